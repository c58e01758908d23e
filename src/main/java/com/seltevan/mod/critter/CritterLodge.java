package com.seltevan.mod.critter;

import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.menu.CritterMenu;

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
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.Vec3;

/**
 * The Critter Lodge: one persistent room per player where tamed critters are
 * kept out of the world as NBT snapshots, and from which they can be taken
 * back out into any level.
 *
 * <p>A room entry holds the critter's full entity tag, its name, and a few
 * numbers shown in lists.
 */
public class CritterLodge extends SavedData {

    /** Storage key for the saved data. */
    private static final String NAME = "seltevan_critter_lodge";

    /** Dimension id recorded in the roster for critters that are in the lodge. */
    public static final String LODGE_DIMENSION = "seltevan:lodge";

    /** Most critters one owner may keep in the lodge. */
    public static final int CAPACITY = 20;

    /**
     * One boarded critter: its full entity tag, plus the name and numbers
     * shown in lists.
     */
    public record Stay(UUID id, CompoundTag entity, String name, int level, float health, float maxHealth, int artifact) {}

    /**
     * Keyed by owner UUID; each list keeps boarding order, and collect puts a failed stay back at
     * its old index so that order survives.
     */
    private final Map<UUID, List<Stay>> rooms = new HashMap<>();

    /**
     * Always the overworld's storage, so every level shares one lodge instance.
     */
    public static CritterLodge of(MinecraftServer server) {
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        // Stored on the overworld's data storage.
        return overworld.m_8895_().m_164861_(CritterLodge::load, CritterLodge::new, NAME);
    }

    /**
     * Read-only view of the live list, not a copy; it reflects later boards and collects.
     */
    public List<Stay> stays(UUID owner) {
        return Collections.unmodifiableList(rooms.getOrDefault(owner, List.of()));
    }

    /**
     * Counts only this owner's room; CAPACITY is separate from the roster's configured bond cap.
     */
    public boolean full(UUID owner) {
        return rooms.getOrDefault(owner, List.of()).size() >= CAPACITY;
    }

    /**
     * Put a critter away: snapshot it, record it on the roster as lodged, and
     * remove the entity. Refused (false, nothing changed) when it is dead, not
     * yours, riding or being ridden, the room is full, or it will not
     * serialise.
     */
    public boolean board(ServerPlayer owner, CarbunclewEntity critter) {
        // Riders and mounts are refused because removing one half of a mounted pair would leave
        // the other half behind.
        if (!critter.m_6084_() || !critter.isOwnedBy(owner)
                || critter.m_20159_() || critter.m_20160_() || full(owner.m_20148_())) {
            return false;
        }
        CompoundTag entityTag = new CompoundTag();
        // A false result here means the entity declined to be saved; nothing has been changed yet,
        // so returning false leaves the critter in the world.
        if (!critter.m_20086_(entityTag)) {
            return false;
        }
        Stay stay = new Stay(critter.m_20148_(), entityTag, CritterSquad.nameOf(critter),
                critter.critterLevel(), critter.m_21223_(), critter.m_21233_(),
                critter.artifactKind() == null ? -1 : critter.artifactKind().ordinal());
        // The stay is recorded before the entity is removed, so the snapshot exists by the time
        // the critter leaves the world.
        rooms.computeIfAbsent(owner.m_20148_(), id -> new ArrayList<>()).add(stay);
        m_77762_();
        // The roster keeps the critter bonded, with its dimension set to LODGE_DIMENSION, so it
        // still counts toward the owner's bond cap while boarded.
        CritterRoster.of(owner.m_284548_()).bond(owner.m_20148_(), critter.m_20148_(), stay.name(),
                LODGE_DIMENSION, critter.speciesId());
        // Close the critter's menu for anyone who has it open.
        for (ServerPlayer viewer : owner.m_20194_().m_6846_().m_11314_()) {
            // Compares by identity: only menus bound to this exact entity are closed, before it is
            // discarded.
            if (viewer.f_36096_ instanceof CritterMenu menu
                    && menu.critter() == critter) {
                viewer.m_6915_();
            }
        }
        // Marked before discard so that removal handling can tell boarding apart from death.
        critter.markBoarded();
        critter.m_146870_();
        return true;
    }

    /**
     * Take a boarder out, at {@code at}, in {@code level}. If the critter
     * cannot be added to the level, the stay is put back in the room.
     */
    @Nullable
    public CarbunclewEntity collect(ServerPlayer owner, UUID critterId, ServerLevel level, Vec3 at) {
        // No room at all for this owner reads the same as an unknown critter: null, nothing
        // changed.
        List<Stay> list = rooms.get(owner.m_20148_());
        if (list == null) {
            return null;
        }
        int index = -1;
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).id().equals(critterId)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return null;
        }
        // Removed before the spawn attempt, so the same stay cannot be collected twice.
        Stay stay = list.remove(index);
        m_77762_();
        Entity entity = EntityType.m_20645_(stay.entity(), level, e -> {
            // Keeps the saved yaw but resets pitch to 0.
            e.m_7678_(at.f_82479_, at.f_82480_, at.f_82481_, e.m_146908_(), 0.0F);
            return e;
        });
        // Both checks must pass: the tag has to rebuild a CarbunclewEntity, and the level has to
        // accept it. Otherwise the stay is restored.
        if (entity instanceof CarbunclewEntity critter && level.m_7967_(critter)) {
            // Re-bonding rewrites the roster dimension from the lodge id to the level's id, e.g.
            // "minecraft:overworld".
            CritterRoster.of(level).bond(owner.m_20148_(), critter.m_20148_(),
                    CritterSquad.nameOf(critter), level.m_46472_().m_135782_().toString(),
                    critter.speciesId());
            return critter;
        }
        // Could not add it to the level: put the stay back.
        list.add(index, stay);
        m_77762_();
        return null;
    }

    // --- persistence ---

    public static CritterLodge load(CompoundTag tag) {
        CritterLodge lodge = new CritterLodge();
        // Type 10 is a compound tag; entries of any other type are skipped by the list read.
        ListTag owners = tag.m_128437_("owners", 10);
        for (int i = 0; i < owners.size(); i++) {
            CompoundTag o = owners.m_128728_(i);
            // Owners without a UUID are dropped whole; stays missing an id or an entity tag are
            // dropped one by one.
            if (!o.m_128403_("owner")) {
                continue;
            }
            List<Stay> list = new ArrayList<>();
            ListTag stays = o.m_128437_("stays", 10);
            for (int j = 0; j < stays.size(); j++) {
                CompoundTag s = stays.m_128728_(j);
                if (!s.m_128403_("id") || !s.m_128441_("entity")) {
                    continue;
                }
                list.add(new Stay(s.m_128342_("id"), s.m_128469_("entity"),
                        s.m_128461_("name"), s.m_128451_("level"),
                        s.m_128457_("hp"), s.m_128457_("maxHp"),
                        s.m_128441_("artifact") ? s.m_128451_("artifact") : -1));
            }
            lodge.rooms.put(o.m_128342_("owner"), list);
        }
        return lodge;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag owners = new ListTag();
        rooms.forEach((owner, list) -> {
            // An owner whose room has been emptied disappears from the file, and loads back as
            // having no room.
            if (list.isEmpty()) {
                // Empty rooms are not written.
                return;
            }
            CompoundTag o = new CompoundTag();
            o.m_128362_("owner", owner);
            ListTag stays = new ListTag();
            for (Stay s : list) {
                CompoundTag t = new CompoundTag();
                t.m_128362_("id", s.id());
                t.m_128365_("entity", s.entity());
                t.m_128359_("name", s.name());
                t.m_128405_("level", s.level());
                t.m_128350_("hp", s.health());
                t.m_128350_("maxHp", s.maxHealth());
                t.m_128405_("artifact", s.artifact());
                stays.add(t);
            }
            o.m_128365_("stays", stays);
            owners.add(o);
        });
        tag.m_128365_("owners", owners);
        return tag;
    }
}
