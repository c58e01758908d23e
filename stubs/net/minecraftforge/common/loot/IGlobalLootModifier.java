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
    // Decodes the "conditions" list: Forge's loot_table_id and vanilla's inverted / any_of around it (what the mod's modifiers use).
    Codec<LootItemCondition[]> LOOT_CONDITIONS_CODEC = new Codec<LootItemCondition[]>() {
        @Override
        public <T> DataResult<Pair<LootItemCondition[], T>> decode(DynamicOps<T> ops, T input) {
            return conditions(ops, input).map(list -> Pair.of(list.toArray(new LootItemCondition[0]), input));
        }
    };

    private static <T> DataResult<List<LootItemCondition>> conditions(DynamicOps<T> ops, T input) {
        return ops.getStream(input).flatMap(stream -> {
            List<LootItemCondition> out = new ArrayList<>();
            for (T element : (Iterable<T>) stream::iterator) {
                DataResult<LootItemCondition> c = condition(ops, element);
                if (c.result().isEmpty()) return DataResult.error(() -> c.errorMessage().orElse("bad loot condition"));
                out.add(c.result().get());
            }
            return DataResult.success(out);
        });
    }

    private static <T> DataResult<LootItemCondition> condition(DynamicOps<T> ops, T element) {
        DataResult<String> type = ops.get(element, "condition").flatMap(ops::getStringValue);
        if (type.result().isEmpty()) return DataResult.error(() -> "loot condition without a \"condition\" type");
        ResourceLocation id = new ResourceLocation(type.result().get());
        if (id.equals(LootTableIdCondition.ID)) {
            DataResult<String> table = ops.get(element, "loot_table_id").flatMap(ops::getStringValue);
            if (table.result().isEmpty()) return DataResult.error(() -> "forge:loot_table_id without loot_table_id");
            return DataResult.success(new LootTableIdCondition(new ResourceLocation(table.result().get())));
        }
        if (id.equals(new ResourceLocation("inverted")))
            return ops.get(element, "term").flatMap(t -> condition(ops, t)).map(c -> (LootItemCondition) ctx -> !c.test(ctx));
        if (id.equals(new ResourceLocation("any_of")))
            return ops.get(element, "terms").flatMap(t -> conditions(ops, t))
                    .map(terms -> (LootItemCondition) ctx -> terms.stream().anyMatch(c -> c.test(ctx)));
        // Any other condition type, including vanilla ones such as random_chance or match_tool, is
        // a decode error in this stub, unlike Forge, whose conditions codec reads every registered
        // loot condition type.
        return DataResult.error(() -> "unsupported loot condition " + id);
    }

    ObjectArrayList<ItemStack> apply(ObjectArrayList<ItemStack> generatedLoot, LootContext context);

    Codec<? extends IGlobalLootModifier> codec();
}
