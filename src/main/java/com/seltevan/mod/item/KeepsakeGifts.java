package com.seltevan.mod.item;

import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;

/**
 * Keepsake gift values: {@link #points} per item, and the tier and bonus health derived from it.
 *
 * <p>To retune a single reward, edit its {@link #TABLE} row.</p>
 */
public final class KeepsakeGifts {
    /**
     * Static helpers only; never instantiated.
     */
    private KeepsakeGifts() {}

    /** Highest tier a single gift can reach. */
    public static final int MAX_TIER = 5;

    /** Points per whole heart of bonus max health. */
    public static final int DRAGON_EGG_POINTS = 10;

    /** Fixed point values for specific items. */
    private static final Map<Item, Integer> TABLE = Map.ofEntries(
            Map.entry(Items.f_42416_,          1),
            Map.entry(Items.f_151052_,       1),
            Map.entry(Items.f_151049_,    1),
            Map.entry(Items.f_42417_,            2),
            Map.entry(Items.f_42534_,            1),
            Map.entry(Items.f_42616_,             2),
            Map.entry(Items.f_42415_,          3),
            Map.entry(Items.f_220224_,      3),
            Map.entry(Items.f_42792_,         4),
            Map.entry(Items.f_42747_,       4),
            Map.entry(Items.f_42716_,    4),
            Map.entry(Items.f_42418_,      5),
            Map.entry(Items.f_42686_,          5),
            Map.entry(Items.f_42741_,       5),
            Map.entry(Items.f_42104_,   10)
    );

    /** An item's value in Keepsake points; 0 for an empty stack. */
    public static int points(ItemStack stack) {
        // Empty stacks return before the table lookup so they are never valued by rarity.
        if (stack.m_41619_()) return 0;
        Integer exact = TABLE.get(stack.m_41720_());
        // A table entry overrides rarity, even when lower than the rarity value would be.
        if (exact != null) return exact;
        // Unlisted items are valued by their default rarity.
        return   switch (stack.m_41720_().m_7968_().m_41791_()) {
            case UNCOMMON -> 2;
            case RARE     -> 3;
            case EPIC     -> 4;
            default       -> 1;
        };
    }

    /** The item's points clamped to 1 → {@link #MAX_TIER}; 0 for an empty stack. */
    public static int tier(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        // Always at least 1 for a non-empty stack; a 10-point item still caps at tier 5.
        return Math.max(1, Math.min(MAX_TIER, points(stack)));
    }

    /** Whole hearts this one item grants (points ÷ DRAGON_EGG_POINTS, rounded). */
    public static int bonusHearts(ItemStack stack) {
        // Rounds half up: 4 points gives 0 hearts, 5 gives 1 (0.5 rounds up), 10 gives 1.
        return (int) Math.round((double) points(stack) / DRAGON_EGG_POINTS);
    }

    /** Health points this one item grants: the hearts, doubled. */
    public static double bonusHealth(ItemStack stack) {
        // Two health points per heart, so a 10-point item grants 2.0 health.
        return bonusHearts(stack) * 2D;
    }

    /** Registry id of the stack's item. */
    public static ResourceLocation idOf(ItemStack stack) {
        return BuiltInRegistries.f_257033_.m_7981_(stack.m_41720_());
    }
}
