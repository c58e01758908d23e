package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.RegistryObject;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Shared rank (1 to {@link #MAX}) for the Euphoria relics. The rank lives on the item's
 * own NBT, so it follows the stack wherever it goes.
 */
public final class EuphoriaRank {

    public static final int MAX = 4;
    private static final String TAG = "EuphoriaRank";

    private EuphoriaRank() {}

    /** Rank 1..4 for an item; an unranked item reads as rank 1, an empty stack as 0. */
    public static int get(ItemStack stack) {
        if (stack.m_41619_()) return 0;
        CompoundTag tag = stack.m_41783_();
        // A missing tag reads as rank 1. Both stored and missing values are clamped, so a stored 9
        // reads as 4 and a stored 0 reads as 1.
        int r = (tag != null && tag.m_128441_(TAG)) ? tag.m_128451_(TAG) : 1;
        return Mth.m_14045_(r, 1, MAX);
    }

    public static void set(ItemStack stack, int rank) {
        // The stored rank is clamped to 1..4 before writing, so NBT never holds a value outside
        // that range.
        stack.m_41784_().m_128405_(TAG, Mth.m_14045_(rank, 1, MAX));
    }

    /** Raise a stack's rank by one (capped). @return true if it actually rose. */
    public static boolean rankUp(ItemStack stack) {
        int r = get(stack);
        // An empty stack reads as rank 0, and set would then write rank 1 onto it.
        if (r >= MAX) return false;
        set(stack, r + 1);
        return true;
    }

    /**
     * The rank of {@code artifact} if {@code living} wears it as a curio, else 0
     * (also 0 if the lookup fails).
     */
    public static int worn(LivingEntity living, RegistryObject<Item> artifact) {
        try {
            return CuriosApi.getCuriosHelper().findEquippedCurio(artifact.get(), living)
                    .map(t -> get(t.getRight())).orElse(0);
        } catch (Throwable ignored) {
            return 0;
        }
    }

    /**
     * Adds the rank line, then one line per ability label, ticked once the stack's rank
     * reaches that label's position.
     */
    public static void appendRankTooltip(ItemStack stack, List<Component> tooltip,
                                          String[] abilityLabels) {
        int rank = get(stack);
        tooltip.add(Component.m_237113_("§d\u2726 Rank " + rank + " §8/ " + MAX)
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        for (int i = 0; i < abilityLabels.length; i++) {
            // For example, rank 2 ticks the labels R1 and R2 and crosses out R3 and R4. An empty
            // stack reads as rank 0, so nothing is ticked.
            boolean unlocked = rank >= i + 1;
            tooltip.add(Component.m_237113_((unlocked ? "§a  \u2713 §7" : "§8  \u2717 ")
                    + "R" + (i + 1) + " - " + abilityLabels[i]));
        }
    }
}
