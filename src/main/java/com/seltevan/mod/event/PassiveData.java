package com.seltevan.mod.event;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.PassiveSyncPacket;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Passive selection + slot logic.
 *
 * <p>1 slot at the start, then 1 more at lv.25 / 50 / 75 (4 total).
 * Each passive has TWO tiers: tier-1 needs its NPC's affinity to reach
 * AffinityData.tier1(), tier-2 needs AffinityData.tier2(). The slot limit blocks
 * <em>selecting</em> a passive, but passives already held keep working.
 *
 * <p>Selection state persists in the player's PersistentData as an NBT string list
 * and follows through the death clone via PlayerPersistEvents' seltevan.* copy.
 */
public final class PassiveData {

    private PassiveData() {}

    /** The full pool — order is presentation order in the selection screen. */
    public static final String[] ALL = {
            "vertin_400", "vertin_800",
            "sonetto_400", "sonetto_800",
            "matilda_400", "matilda_800",
            "druvis_400", "druvis_800",
            "regulus_400", "regulus_800",
            "lilya_400", "lilya_800",
            "sotheby_400", "sotheby_800",
            "newbabel_400", "newbabel_800",
    };

    private static final String KEY = "seltevan.passives";

    /** Equipped passives allowed at this level: 1, +1 per 25/50/75. */
    public static int slots(Player p) {
        int lv = ArcanistData.getLevel(p);
        // Thresholds are inclusive: level 24 gives 1 slot, 25 gives 2, 75 or more gives 4.
        return 1 + (lv >= 25 ? 1 : 0) + (lv >= 50 ? 1 : 0) + (lv >= 75 ? 1 : 0);
    }

    /** The chosen passive set (ids like "vertin_400", order of selection). */
    public static Set<String> selected(Player p) {
        Set<String> out = new LinkedHashSet<>();
        // Type 8 is the NBT string tag id; entries of any other type are ignored and an absent key
        // reads as empty.
        ListTag list = p.getPersistentData().m_128437_(KEY, 8);
        // A LinkedHashSet keeps selection order and drops duplicate entries from the saved list.
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    private static void writeSelected(Player p, Set<String> set) {
        ListTag list = new ListTag();
        for (String s : set) list.add(StringTag.m_129297_(s));
        p.getPersistentData().m_128365_(KEY, list);
    }

    public static boolean isSelected(Player p, String id) {
        return selected(p).contains(id);
    }

    /* ===== Registry helpers (keep the id grammar in one place) ===== */

    /** "druvis_400" → 400 (the tier suffix); dflt if malformed. */
    public static int npc(String id, int dflt) {
        // Anything after the first underscore is parsed; an id with no underscore parses the whole
        // string and falls back to dflt.
        try { return Integer.parseInt(id.substring(id.indexOf('_') + 1)); }
        catch (Exception e) { return dflt; }
    }

    /** "druvis_400" → "druvis". */
    public static String npcOf(String id) {
        int u = id.indexOf('_');
        return u < 0 ? id : id.substring(0, u);
    }

    /** Tier affinity requirement by suffix — 400 → tier1, 800 → tier2. */
    public static int tierOf(String id) {
        int t = npc(id, -1);
        if (t == 400) return AffinityData.tier1();
        if (t == 800) return AffinityData.tier2();
        // An unknown suffix makes the passive impossible to unlock.
        return Integer.MAX_VALUE;
    }

    /** Selectable at all: held affinity reaches the tier. */
    public static boolean unlocked(Player p, String id) {
        return AffinityData.get(p, npcOf(id)) >= tierOf(id);
    }

    /** Effectively active: selected AND still earned (drop below the tier → quiet until re-earned). */
    public static boolean isActive(Player p, String id) {
        return isSelected(p, id) && unlocked(p, id);
    }

    /**
     * Toggle / replace. Result: 1 selected, 0 deselected, -1 unknown or not unlocked (blocked),
     * -2 over the slot limit (blocked).
     */
    public static int toggle(ServerPlayer p, String id) {
        if (!isKnown(id)) return -1;
        Set<String> set = selected(p);
        // Deselecting does not check the unlock or the slot count, so passives kept over the limit
        // can still be dropped.
        if (set.remove(id)) { writeSelected(p, set); return 0; } // deselect is always allowed
        if (!unlocked(p, id)) return -1;
        // Held passives over the limit, e.g. after a level change, are never removed here; only
        // new selections are blocked.
        if (set.size() >= slots(p)) return -2;
        set.add(id);
        writeSelected(p, set);
        return 1;
    }

    public static boolean isKnown(String id) {
        if (id == null) return false;
        for (String a : ALL) if (a.equals(id)) return true;
        return false;
    }

    /** Push the selection + the derived slot count to the client. */
    public static void sync(ServerPlayer p) {
        Set<String> sel = selected(p);
        int mask = 0;
        // The bit index is the position in ALL, so reordering ALL changes how the client reads the
        // mask; 16 ids fit in an int.
        for (int i = 0; i < ALL.length; i++) if (sel.contains(ALL[i])) mask |= (1 << i);
        ModNetwork.sendToPlayer(p,
                new PassiveSyncPacket(mask, slots(p)));
    }

    /* ===== Passive cooldowns (game-time stamps in PersistentData) ===== */

    public static boolean cdReady(Player p, String id, long now, int cdTicks) {
        // A missing stamp reads as 0, so a passive is ready whenever now is at least cdTicks.
        return now - p.getPersistentData().m_128454_("seltevan.pcd." + id) >= cdTicks;
    }

    public static void markCd(Player p, String id, long now) {
        p.getPersistentData().m_128356_("seltevan.pcd." + id, now);
    }

    /** Clears every passive cooldown. */
    public static void resetCooldowns(Player p) {
        for (String id : ALL) p.getPersistentData().m_128473_("seltevan.pcd." + id);
    }
}
