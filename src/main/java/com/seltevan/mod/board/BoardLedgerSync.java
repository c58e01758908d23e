package com.seltevan.mod.board;

import com.seltevan.mod.network.BoardLedgerPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.year.YearData;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;

/**
 * Keeps each client's view of the ledger in step with the server, sending every player the
 * entries for the quests on their own board.
 */
public final class BoardLedgerSync {

	private BoardLedgerSync() {}

	private static BoardLedgerPacket packetFor(ServerPlayer sp) {
		MinecraftServer server = sp.m_20194_();

		// The year is taken from BoardService here, but forget() and reset() take it from
		// YearData.
		int year = BoardService.year(sp);
		BoardLedger ledger = BoardLedger.forYear(server, year);

		Map<String, List<String>> names = new LinkedHashMap<>();
		Map<String, Integer> counts = new HashMap<>();

		// only quests on this player's board are sent
		for (BoardQuest q : BoardService.board(sp)) {
			int n = ledger.countFor(q.key());
			// Quests nobody has done are left out of the packet, so a missing key means zero.
			if (n <= 0) {
				continue;
			}
			names.put(q.key(), ledger.namesFor(q.key()));
			counts.put(q.key(), n);
		}

		return new BoardLedgerPacket(names, counts);
	}

	/** Sends the player the ledger entries for their board. */
	public static void send(ServerPlayer sp) {
		if (sp.m_20194_() == null) {
			return;
		}
		ModNetwork.sendToPlayer(sp, packetFor(sp));
	}

	/** Somebody has just completed a quest, so everyone else finds out now rather than at the next log-in. */
	public static void note(ServerPlayer sp, BoardQuest quest) {
		MinecraftServer server = sp.m_20194_();
		if (server == null) {
			return;
		}

		// Players are recorded by profile name, so a name change shows as a different player.
		BoardLedger.forYear(server, BoardService.year(sp)).note(quest.key(), sp.m_36316_().getName());

		// refresh every online player's view
		for (ServerPlayer other : server.m_6846_().m_11314_()) {
			// Each player gets a packet built from their own board, since boards differ between
			// players.
			ModNetwork.sendToPlayer(other, packetFor(other));
		}
	}

	/** Removes the player's name from this year's ledger and resends it to everyone. */
	public static void forget(ServerPlayer sp) {
		MinecraftServer server = sp.m_20194_();
		if (server == null) {
			return;
		}

		BoardLedger.forYear(server, YearData.get(server).year())
				.forget(sp.m_36316_().getName());

		for (ServerPlayer other : server.m_6846_().m_11314_()) {
			send(other);
		}
	}

	/** Clears this year's ledger and resends it to everyone. */
	public static void reset(MinecraftServer server) {
		BoardLedger.forYear(server, YearData.get(server).year()).clear();

		for (ServerPlayer sp : server.m_6846_().m_11314_()) {
			send(sp);
		}
	}
}
