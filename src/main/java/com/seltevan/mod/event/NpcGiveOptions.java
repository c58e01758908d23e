package com.seltevan.mod.event;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.WrappedKeepsakeItem;

import net.minecraft.tags.ItemTags;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * What gifts an NPC can accept from the player, and how to find them on the player. Lookups check
 * the held hands first, then the inventory. The SPECIAL gift is Sonetto's Arcanist ID, but only
 * until her aura is unlocked, or the NPC's favourite item.
 */
public final class NpcGiveOptions {

    public enum Kind { FLOWER, KEEPSAKE, SPECIAL }

    private NpcGiveOptions() {}

    /** A givable flower: a flower-tagged stack, minus one excluded item. */
    public static boolean isFlower(ItemStack st) {
        return !st.m_41619_() && st.m_204117_(ItemTags.f_13149_) && !st.m_150930_(Items.f_41951_);
    }

    /** A keepsake worth giving: a sealed wrapped keepsake. */
    public static boolean isGiftableKeepsake(ItemStack st) {
        return !st.m_41619_() && st.m_41720_() instanceof com.seltevan.mod.item.WrappedKeepsakeItem
                && com.seltevan.mod.item.WrappedKeepsakeItem.isSealed(st);
    }

    /** The item that acts as this NPC's story key — Sonetto's Arcanist ID. */
    public static Item storyItem(String npc) {
        // Only Sonetto has a story key; every other NPC gets null, which callers must check before
        // comparing stacks.
        return "sonetto".equals(npc) ? ModItems.ARCANIST_ID.get() : null;
    }

    /** Whether the key is still worth giving — only before her aura is unlocked. */
    public static boolean storyItemUseful(Player p, String npc) {
        if (!"sonetto".equals(npc)) return false;
        return !com.seltevan.mod.arcanist.ArcanistData.isAuraUnlocked(p);
    }

    /**
     * A one-tap give (the SPECIAL slot): either the Arcanist ID Sonetto still needs, or this
     * NPC's favourite.
     */
    public static boolean isSpecial(Player p, String npc, ItemStack st) {
        // An empty stack is never special, so an empty hand can't satisfy the SPECIAL lookup.
        if (st.m_41619_()) return false;
        Item story = storyItem(npc);
        // The Arcanist ID counts only while the aura is still locked; after that it falls through
        // to the favourite check like any other item.
        if (story != null && st.m_150930_(story) && storyItemUseful(p, npc)) return true; // the Arcanist ID
        return com.seltevan.mod.event.NpcGifts.isFavorite(npc, st);                     // this NPC's favourite
    }

    /**
     * The story item specifically — the Arcanist ID, only until her aura is unlocked.
     */
    public static boolean isStoryItem(Player p, String npc, ItemStack st) {
        Item story = storyItem(npc);
        return story != null && !st.m_41619_() && st.m_150930_(story) && storyItemUseful(p, npc);
    }

    /** A stack of {@code kind}, held hands first then the inventory; may be empty. */
    public static ItemStack find(Player p, String npc, Kind kind) {
        return switch (kind) {
            case FLOWER -> firstMatching(p, NpcGiveOptions::isFlower);
            // Keepsakes are not first-match: an inventory search picks the lowest tier so the
            // cheapest sealed keepsake goes first.
            case KEEPSAKE -> cheapestKeepsake(p);
            case SPECIAL -> firstMatching(p, st -> isSpecial(p, npc, st));
        };
    }

    /** Whether the player is carrying any stack of {@code kind}. */
    public static boolean has(Player p, String npc, Kind kind) {
        return !find(p, npc, kind).m_41619_();
    }

    /**
     * Hands are checked before slots, so a held match always wins over an identical stack in the
     * inventory. Returns the shared empty stack when nothing matches.
     */
    private static ItemStack firstMatching(Player p, java.util.function.Predicate<ItemStack> ok) {
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack st = p.m_21120_(h);
            if (ok.test(st)) return st;
        }
        Inventory inv = p.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (ok.test(st)) return st;
        }
        return ItemStack.f_41583_;
    }

    /**
     * A giftable keepsake held in hand wins outright; otherwise the lowest-tier one in the inventory.
     */
    private static ItemStack cheapestKeepsake(Player p) {
        for (InteractionHand h : InteractionHand.values()) {
            ItemStack st = p.m_21120_(h);
            if (isGiftableKeepsake(st)) return st;
        }
        Inventory inv = p.m_150109_();
        ItemStack best = ItemStack.f_41583_;
        // Starts above any real tier so the first giftable keepsake always becomes the best; ties
        // keep the earliest slot.
        int bestTier = Integer.MAX_VALUE;
        for (int i = 0; i < inv.m_6643_(); i++) {
            ItemStack st = inv.m_8020_(i);
            if (!isGiftableKeepsake(st)) continue;
            int tier = com.seltevan.mod.item.WrappedKeepsakeItem.tier(st);
            if (tier < bestTier) { bestTier = tier; best = st; }
        }
        return best;
    }

    /** Bond gained by giving {@code keepsake} — higher tiers are worth more. */
    public static int keepsakeAmount(ItemStack keepsake) {
        // Tier is floored at 1, so a tier 0 or negative keepsake still earns one tier's worth;
        // e.g. tier 3 with 5 per tier gives 15.
        return Math.max(1, com.seltevan.mod.item.WrappedKeepsakeItem.tier(keepsake))
                * AffinityData.keepsakeAmountPerTier();
    }

    /** Consume one of the gifted stack, unless the player has instabuild. */
    public static void consume(Player p, ItemStack found) {
        // The returned stack is the live one from the hand or inventory, so shrinking it removes
        // the item from the player directly.
        if (found.m_41619_() || p.m_150110_().f_35937_) return;
        found.m_41774_(1);
    }
}
