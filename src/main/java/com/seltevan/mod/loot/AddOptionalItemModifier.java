package com.seltevan.mod.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Global loot modifier that adds a single item to the drop list only if a
 * resource location key resolves to a registered item.
 *
 * If the referenced item does not exist (or resolves to air),
 * the modifier silently passes the drop list through unchanged.
 *
 * JSON fields:
 * <pre>
 * {
 *   "type": "seltevan:add_optional_item",
 *   "item": item id,
 *   "chance": drop chance
 * }
 * </pre>
 *
 * Chance is optional; defaults to 1.0 (always drop if item exists).
 */
public class AddOptionalItemModifier extends LootModifier {

    /** codecStart prepends the `conditions` field. */
    public static final Supplier<Codec<AddOptionalItemModifier>> CODEC = Suppliers.memoize(
            () -> RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(ResourceLocation.f_135803_.fieldOf("item").forGetter(m -> m.item))
                    .and(Codec.FLOAT.optionalFieldOf("chance", 1.0f).forGetter(m -> m.chance))
                    .apply(inst, AddOptionalItemModifier::new)));

    private final ResourceLocation item;
    private final float chance;

    /**
     * The null fallback is for direct construction only; the codec already supplies 1.0 when
     * chance is absent.
     */
    protected AddOptionalItemModifier(LootItemCondition[] conditions, ResourceLocation item,
                                      Float chance) {
        super(conditions);
        this.item   = item;
        this.chance = chance == null ? 1.0f : chance;
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot,
                                                 LootContext context) {
        // A missing key leaves the drops untouched, so the JSON can name an item that may not be
        // registered.
        if (!ForgeRegistries.ITEMS.containsKey(item)) return generatedLoot;
        Item found = ForgeRegistries.ITEMS.getValue(item);
        // Air is rejected as well, since an ItemStack of air would be an empty stack in the drop
        // list.
        if (found == null || found == Items.f_41852_) return generatedLoot;

        // At chance 1.0 or higher no random number is drawn. Otherwise a float in [0, 1) is
        // compared, so 0.25 keeps the item on about one roll in four.
        if (chance < 1.0f && context.m_230907_().m_188501_() >= chance) return generatedLoot;

        generatedLoot.add(new ItemStack(found));
        return generatedLoot;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() {
        return CODEC.get();
    }
}
