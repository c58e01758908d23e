package com.seltevan.mod.board;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Who has completed each board quest this year, and how many times.
 *
 * <p>Kept for one year only: when the year changes the ledger is wiped.</p>
 */
public class BoardLedger extends SavedData {

	private static final String NAME = "seltevan_board_ledger";

	/** How many names are kept per quest; the count keeps going past it. */
	public static final int MAX_NAMES = 8;

	/**
	 * -1 never equals a real year, so a new ledger is set up on its first forYear call.
	 */
	private int year = -1;
	/** key -> who did it, in the order they did it. The count below is kept separately and counts everyone. */
	private final Map<String, List<String>> names = new LinkedHashMap<>();
	private final Map<String, Integer> counts = new LinkedHashMap<>();

	private static BoardLedger raw(MinecraftServer server) {
		return server.m_129783_().m_8895_().m_164861_(BoardLedger::load, BoardLedger::new, NAME);
	}

	/** The ledger for this year, wiping it first if the year has moved on since anyone wrote in it. */
	public static BoardLedger forYear(MinecraftServer server, int year) {
		BoardLedger d = raw(server);
		if (d.year != year) {
			d.year = year;
			d.names.clear();
			d.counts.clear();
			// Marked dirty so the wipe is saved even if nothing is noted afterwards.
			d.m_77762_();
		}
		return d;
	}

	public void note(String key, String name) {
		List<String> list = names.computeIfAbsent(key, k -> new ArrayList<>());

		// a name already on the list is not counted again
		if (list.contains(name)) {
			return;
		}

		counts.merge(key, 1, Integer::sum);

		// Names past the eighth raise the count but are not stored.
		if (list.size() < MAX_NAMES) {
			list.add(name);
		}

		m_77762_();
	}

	public List<String> namesFor(String key) {
		return names.getOrDefault(key, List.of());
	}

	public int countFor(String key) {
		return counts.getOrDefault(key, 0);
	}

	/** Removes a player's name from every entry, lowering those counts by one. */
	public boolean forget(String name) {
		boolean changed = false;

		for (Map.Entry<String, List<String>> e : names.entrySet()) {
			if (e.getValue().remove(name)) {
				changed = true;
				// Once the list has overflowed the count can exceed the names kept, so it is
				// lowered by one but never below the number still listed.
				counts.put(e.getKey(), Math.max(e.getValue().size(), countFor(e.getKey()) - 1));
			}
		}

		if (changed) {
			m_77762_();
		}
		return changed;
	}

	public void clear() {
		names.clear();
		counts.clear();
		m_77762_();
	}

	public static BoardLedger load(CompoundTag tag) {
		BoardLedger d = new BoardLedger();
		// A save with no year loads as -1, and the next forYear call wipes it.
		d.year = tag.m_128441_("year") ? tag.m_128451_("year") : -1;

		ListTag entries = tag.m_128437_("entries", 10); // compound tags
		for (int i = 0; i < entries.size(); i++) {
			CompoundTag e = entries.m_128728_(i);

			String key = e.m_128461_("key");
			// Entries with no key are dropped on load.
			if (key.isEmpty()) {
				continue;
			}

			List<String> list = new ArrayList<>();
			ListTag ns = e.m_128437_("names", 8); // string tags
			for (int j = 0; j < ns.size(); j++) {
				list.add(ns.m_128778_(j));
			}

			d.names.put(key, list);
			// the count is never less than the names kept
			d.counts.put(key, Math.max(e.m_128451_("count"), list.size()));
		}

		return d;
	}

	@Override
	public CompoundTag m_7176_(CompoundTag tag) {
		tag.m_128405_("year", year);

		ListTag entries = new ListTag();
		// Entries are stored by the names map; a count whose key has no name list would not be
		// saved, but note() always creates the list first.
		for (Map.Entry<String, List<String>> e : names.entrySet()) {
			CompoundTag c = new CompoundTag();
			c.m_128359_("key", e.getKey());

			ListTag ns = new ListTag();
			for (String n : e.getValue()) {
				ns.add(StringTag.m_129297_(n));
			}
			c.m_128365_("names", ns);
			c.m_128405_("count", countFor(e.getKey()));

			entries.add(c);
		}

		tag.m_128365_("entries", entries);
		return tag;
	}
}
