// Plain stand-in for Forge: a global loot modifier, applied to every generated loot list.
package net.minecraftforge.common.loot;

import java.util.ArrayList;
import java.util.List;

import com.mojang.datafixers.util.Pair;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;

public interface IGlobalLootModifier {
    // Decodes the "conditions" list; Forge's own loot_table_id condition is the one known here.
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<LootItemCondition[]>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            return ops.getStream(input).flatMap(stream -> {
                List<LootItemCondition> out = new ArrayList<>();
                for (T element : (Iterable<T>) stream::iterator) {
                    DataResult<String> type = ops.get(element, "condition").flatMap(ops::getStringValue);
                    if (type.result().isEmpty()) return DataResult.error(() -> "loot condition without a \"condition\" type");
                    ResourceLocation id = new ResourceLocation(type.result().get());
                    if (!id.equals(LootTableIdCondition.ID)) {
                        return DataResult.error(() -> "unsupported loot condition " + id);
                    }
                    DataResult<String> table = ops.get(element, "loot_table_id").flatMap(ops::getStringValue);
                    if (table.result().isEmpty()) return DataResult.error(() -> "forge:loot_table_id without loot_table_id");
                    out.add(new LootTableIdCondition(new ResourceLocation(table.result().get())));
                }
                return DataResult.success(Pair.of(out.toArray(new LootItemCondition[0]), input));
            });
        }
    };

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
