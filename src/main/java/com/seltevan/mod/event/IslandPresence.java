package com.seltevan.mod.event;

import com.seltevan.mod.arcanist.IslandNpcData;
import com.seltevan.mod.network.IslandPresenceSyncPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.LinkedHashSet;
import java.util.Set;

import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Per-player "is this character here" state for the island casts.
 *
 * <ul>
 *   <li><b>Physically present</b> comes from the per-character flags in {@link IslandNpcData}.</li>
 *   <li><b>Deliberately dismissed</b> is a per-player persistent-data list of roster keys.
 *       Toggling a dismissal does not despawn anyone.</li>
 * </ul>
 *
 * <p>A character that is on the island and not dismissed is active for that player. The client
 * only receives packed bitmasks.</p>
 */
public final class IslandPresence {
    private IslandPresence() {}

    /** NBT list of roster keys the player has deliberately dismissed. */
    private static final String KEY = "seltevan.presenceOff";

    /**
     * The persisted dismissals, as a set. Read from persistent data on every call.
     */
    public static Set<String> disabled(Player p) {
        Set<String> out = new LinkedHashSet<>();
        // A missing key or a list of another type yields an empty list, so nothing is dismissed.
        ListTag list = p.getPersistentData().m_128437_(KEY, Tag.TAG_STRING);
        for (int i = 0; i < list.size(); i++) out.add(list.m_128778_(i));
        return out;
    }

    private static void write(Player p, Set<String> set) {
        ListTag list = new ListTag();
        for (String s : set) list.add(StringTag.m_129297_(s));
        p.getPersistentData().m_128365_(KEY, list);
    }

    /** Is this character physically on the island right now. */
    public static boolean onIsland(MinecraftServer server, String id) {
        if (server == null) return false;
        return switch (id) {
            case "vertin" -> IslandNpcData.vertinOnIsland(server);
            case "sonetto" -> IslandNpcData.sonettoOnIsland(server);
            case "matilda" -> IslandNpcData.matildaOnIsland(server);
            case "druvis" -> IslandNpcData.druvisOnIsland(server);
            case "regulus" -> IslandNpcData.regulusOnIsland(server);
            case "lilya" -> IslandNpcData.lilyaOnIsland(server);
            case "sotheby" -> IslandNpcData.sothebyOnIsland(server);
            case "newbabel" -> IslandNpcData.newbabelOnIsland(server);
            // Unknown ids are never present on the island.
            default -> false;
        };
    }

    /** Present AND not dismissed. */
    public static boolean activeFor(Player p, String id) {
        return onIsland(p.m_20194_(), id) && !disabled(p).contains(id);
    }

    /**
     * Toggles a dismissal and returns the player's resulting state (true = shown).
     * Unknown ids are ignored and return false. Does NOT touch the character's spawned flag.
     */
    public static boolean toggle(ServerPlayer p, String id) {
        if (!known(id)) return false;
        Set<String> off = disabled(p);
        // Removing an existing dismissal means the character is now shown; otherwise it is added
        // and hidden.
        boolean nowOn = off.remove(id);
        if (!nowOn) off.add(id);
        // The write always happens, then the client is resynced with both masks.
        write(p, off);
        sync(p);
        return nowOn;
    }

    private static boolean known(String id) {
        return switch (id) {
            case "vertin", "sonetto", "matilda", "druvis",
                 "regulus", "lilya", "sotheby", "newbabel" -> true;
            default -> false;
        };
    }

    /**
     * One bit per roster slot. {@code wantDisabled} selects which mask to build: the "here" mask or
     * the dismissed mask.
     */
    public static int mask(Player p, String[] rosterInOrder, boolean wantDisabled) {
        // Dismissals are only read when the dismissed mask is wanted.
        Set<String> off = wantDisabled ? disabled(p) : null;
        MinecraftServer server = p.m_20194_();
        int m = 0;
        for (int i = 0; i < rosterInOrder.length; i++) {
            boolean bit = wantDisabled
                    ? off.contains(rosterInOrder[i])
                    : onIsland(server, rosterInOrder[i]);
            // Bit i follows rosterInOrder[i]; an int holds 32 slots, so a roster longer than that
            // wraps its bits.
            if (bit) m |= 1 << i;
        }
        return m;
    }

    /**
     * Pushes the current presence and dismissal masks to the client.
     */
    public static void sync(ServerPlayer p) {
        // Both masks use the packet's roster order so the client can decode bit positions.
        String[] roster = IslandPresenceSyncPacket.ROSTER;
        ModNetwork.sendToPlayer(p, new IslandPresenceSyncPacket(
                mask(p, roster, false), mask(p, roster, true)));
    }

    /**
     * Undoes every dismissal.
     */
    public static void enableAll(ServerPlayer p) {
        // Removing the key clears every dismissal, including ids no longer on the roster.
        p.getPersistentData().m_128473_(KEY);
        sync(p);
    }
}
