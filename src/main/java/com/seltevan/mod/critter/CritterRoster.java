/*
 * Keeps, for each owner UUID, a list of bonded critters and saves it as world data in NBT form.
 * `of` always looks up the store on the overworld's data storage when that level exists, so calls
 * made from any dimension share one roster. `bond` adds or updates entries and `release` removes
 * them, and both mark the data dirty only when something changed, so `m_7176_` writes it out.
 * `load` reads the same owners/pets layout back. `atCap` compares the count against the configured
 * capacity, and a capacity of zero or less means there is no cap.
 */
package com.seltevan.mod.critter;

import com.seltevan.mod.config.SelteVanCommonConfig;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Every critter each player has bonded, with the name, last known dimension
 * and species of each.
 *
 * <p>Bonding itself ignores the cap; callers check {@link #atCap} before a
 * new bond.
 */
public class CritterRoster extends SavedData {

    private static final String NAME = "seltevan_critter_roster";

    /** One bonded critter: id, name, last known dimension id and species. */
    public record Entry(UUID id, String name, String dimension, String species) {}

    private final Map<UUID, List<Entry>> byOwner = new HashMap<>();

    public static CritterRoster of(ServerLevel anyLevel) {
        MinecraftServer server = anyLevel.m_7654_();
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        // If the overworld lookup returns null, the calling level's own storage is used instead,
        // so that level holds a separate roster.
        ServerLevel host = overworld != null ? overworld : anyLevel;
        return host.m_8895_().m_164861_(CritterRoster::load, CritterRoster::new, NAME);
    }

    /** The server-configured cap; 10 while the config is not loaded yet. */
    public static int capacity() {
        try {
            // Reading the config value before the config is loaded throws IllegalStateException,
            // which is caught below.
            return SelteVanCommonConfig.CRITTER_PET_CAP.get();
        } catch (IllegalStateException notLoadedYet) {
            return 10;
        }
    }

    public int count(UUID owner) {
        return byOwner.getOrDefault(owner, List.of()).size();
    }

    public boolean atCap(UUID owner) {
        int cap = capacity();
        // A cap of zero or less turns the limit off. With cap 0 the result is false even at 50
        // entries; with cap 10 and 10 entries it is true.
        return cap > 0 && count(owner) >= cap;
    }

    public List<Entry> entries(UUID owner) {
        // Returns a read-only view of the live list, so it reflects later bonds. An unknown owner
        // gets an empty list, and no entry is created for them.
        return Collections.unmodifiableList(byOwner.getOrDefault(owner, List.of()));
    }

    /** Adds or updates the critter's entry; ignores the cap. */
    public void bond(UUID owner, UUID critter, String name, String dimension, String species) {
        List<Entry> list = byOwner.computeIfAbsent(owner, id -> new ArrayList<>());
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(critter)) {
                Entry was = list.get(i);
                // An unchanged entry returns without marking the data dirty, so repeated refreshes
                // from `touch` or `order` do not trigger saves.
                if (was.name().equals(name) && was.dimension().equals(dimension) && was.species().equals(species)) {
                    return;
                }
                // Replacing the entry in place keeps the critter's position in the owner's list.
                list.set(i, new Entry(critter, name, dimension, species));
                m_77762_();
                return;
            }
        }
        // A critter not yet in the list is appended at the end, and no cap check is made here.
        list.add(new Entry(critter, name, dimension, species));
        m_77762_();
    }

    /**
     * Removes {@code critter} from whichever owner's list holds it and returns
     * that owner, or null if no list held it.
     */
    @Nullable
    public UUID release(UUID critter) {
        // Searches every owner and stops at the first list that held the id. `removeIf` drops
        // every entry with that id from that list.
        for (Map.Entry<UUID, List<Entry>> e : byOwner.entrySet()) {
            if (e.getValue().removeIf(entry -> entry.id().equals(critter))) {
                m_77762_();
                return e.getKey();
            }
        }
        return null;
    }

    public static CritterRoster load(CompoundTag tag) {
        CritterRoster roster = new CritterRoster();
        ListTag owners = tag.m_128437_("owners", 10);
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag o = owners.m_128728_(i);
            // Owner records without a UUID are skipped. If two records share an owner, the later
            // `put` replaces the earlier list.
            if (!o.m_128403_("owner")) {
                continue;
            }
            UUID owner = o.m_128342_("owner");
            List<Entry> list = new ArrayList<>();
            ListTag pets = o.m_128437_("pets", 10);
            for (int j = 0; j < pets.size(); j++) {
                CompoundTag p = pets.m_128728_(j);
                if (!p.m_128403_("id")) {
                    continue;
                }
                // Entries saved without a species default to carbunclew.
                list.add(new Entry(p.m_128342_("id"), p.m_128461_("name"),
                        p.m_128461_("dim"), p.m_128441_("species") ? p.m_128461_("species") : "carbunclew"));
            }
            roster.byOwner.put(owner, list);
        }
        return roster;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag owners = new ListTag();
        byOwner.forEach((owner, list) -> {
            // Owners with empty lists are not written. After a reload they are simply absent,
            // which `count` still reads as 0.
            if (list.isEmpty()) {
                return;
            }
            CompoundTag o = new CompoundTag();
            o.m_128362_("owner", owner);
            ListTag pets = new ListTag();
            for (Entry e : list) {
                CompoundTag p = new CompoundTag();
                p.m_128362_("id", e.id());
                p.m_128359_("name", e.name());
                p.m_128359_("dim", e.dimension());
                p.m_128359_("species", e.species());
                pets.add(p);
            }
            o.m_128365_("pets", pets);
            owners.add(o);
        });
        tag.m_128365_("owners", owners);
        return tag;
    }
}
