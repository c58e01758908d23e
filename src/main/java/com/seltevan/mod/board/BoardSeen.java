package com.seltevan.mod.board;

import com.seltevan.mod.network.BoardSeenPacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;

/**
 * Server-authoritative "which board year has this player already seen" record,
 * mirrored to the client. The year (not a boolean) is stored, so once the board
 * rolls forward the stored year no longer matches the current one.
 *
 * <p>Stored in the player's persistent NBT.
 */
public final class BoardSeen {

    private static final String KEY = "seltevan.boardSeenYear";

    private BoardSeen() {}

    /** The year this player last sat at the board. 0 if they never have. */
    public static int seenYear(Player p) {
        return p.getPersistentData().m_128451_(KEY);
    }

    /** Stamp the given year as seen and push the change to the client. */
    public static void markSeen(ServerPlayer p, int year) {
        // Comparing first means a repeat visit in the same year writes nothing and sends no
        // packet; a new year overwrites the old value.
        if (seenYear(p) == year) return; // already recorded — stay quiet on re-open
        p.getPersistentData().m_128405_(KEY, year);
        sync(p);
    }

    /** Send the current state to the client. */
    public static void sync(ServerPlayer p) {
        ModNetwork.sendToPlayer(p, new BoardSeenPacket(seenYear(p)));
    }

    /** Forget the record entirely and send that to the client. */
    public static void forget(ServerPlayer p) {
        // After removal seenYear reads 0 again, so the packet sent by sync carries 0, the same as
        // a player who never sat.
        p.getPersistentData().m_128473_(KEY);
        sync(p);
    }
}
