/*
 * Keeps world-revert state saved with the world: a revert epoch with the game time of the last
 * revert, chunk keys protected from reverts, dove anchor positions, a set of primary doves, and
 * dove names. The fields are loaded from NBT and saved back to it. Chunk and dove add/remove calls
 * mark the data dirty only when a set changes; naming a dove, choosing a primary, and advancing
 * the epoch always mark it.
 */
package com.seltevan.mod.stormmod;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.saveddata.SavedData;

public class WorldRevertData extends SavedData {

    private static final String NAME = "seltevan_world_revert";

    /**
     * Raised only by advanceEpoch; WorldRevertManager also reads it straight from the saved file.
     */
    private int  revertEpoch        = 0;
    private long lastRevertGameTime = 0;
    /**
     * Holds packed ChunkPos longs, while the dove collections hold packed BlockPos longs; the two
     * kinds of key cannot be compared with each other.
     */
    private final Set<Long> protectedChunks = new HashSet<>();
    private final Set<Long> doveAnchors     = new HashSet<>();
    private final Set<Long> primaryDoves    = new HashSet<>();
    private final Map<Long, String> doveNames = new HashMap<>();

    public WorldRevertData() {}

    /**
     * Creates or loads the data from the storage of server.m_129783_() under NAME; that file is
     * the one WorldRevertManager pre-reads.
     */
    public static WorldRevertData get(MinecraftServer server) {
        return server.m_129783_().m_8895_().m_164861_(
                WorldRevertData::load, WorldRevertData::new, NAME);
    }

    /**
     * Missing keys read as 0 or as empty arrays, so a new tag yields epoch 0 and empty sets.
     */
    public static WorldRevertData load(CompoundTag tag) {
        WorldRevertData d = new WorldRevertData();
        d.revertEpoch        = tag.m_128451_("revert_epoch");
        d.lastRevertGameTime = tag.m_128454_("last_revert_game_time");
        for (long packed : tag.m_128467_("protected_chunks")) d.protectedChunks.add(packed);
        for (long packed : tag.m_128467_("dove_anchors"))     d.doveAnchors.add(packed);
        for (long packed : tag.m_128467_("primary_doves"))    d.primaryDoves.add(packed);
        // 10 is the NBT compound type, so only compound entries are read from this list.
        for (Tag entry : tag.m_128437_("dove_names", 10)) {
            CompoundTag c = (CompoundTag) entry;
            d.doveNames.put(c.m_128454_("pos"), c.m_128461_("name"));
        }
        return d;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128405_("revert_epoch",          revertEpoch);
        tag.m_128356_("last_revert_game_time", lastRevertGameTime);
        tag.m_128388_("protected_chunks",
                protectedChunks.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_("dove_anchors",
                doveAnchors.stream().mapToLong(Long::longValue).toArray());
        tag.m_128388_("primary_doves",
                primaryDoves.stream().mapToLong(Long::longValue).toArray());
        ListTag names = new ListTag();
        doveNames.forEach((pos, name) -> {
            CompoundTag c = new CompoundTag();
            c.m_128356_("pos", pos);
            c.m_128359_("name", name);
            names.add(c);
        });
        tag.m_128365_("dove_names", names);
        return tag;
    }

    public Set<Long> protectedChunkKeys() {
        return Collections.unmodifiableSet(protectedChunks);
    }

    public boolean isChunkProtected(ChunkPos pos) {
        return protectedChunks.contains(pos.m_45588_());
    }

    public void protectChunk(ChunkPos pos) {
        if (protectedChunks.add(pos.m_45588_())) m_77762_();
    }

    public void unprotectChunk(ChunkPos pos) {
        if (protectedChunks.remove(pos.m_45588_())) m_77762_();
    }

    public Set<Long> doveAnchorKeys() {
        return Collections.unmodifiableSet(doveAnchors);
    }

    public void addDove(BlockPos pos) {
        if (doveAnchors.add(pos.m_121878_())) m_77762_();
    }

    public void removeDove(BlockPos pos) {
        boolean changed = doveAnchors.remove(pos.m_121878_());
        // Both sets lose the position; the data is marked dirty if either set held it.
        changed |= primaryDoves.remove(pos.m_121878_());
        if (changed) m_77762_();
    }

    public String doveName(BlockPos pos) {
        return doveNames.getOrDefault(pos.m_121878_(), "");
    }

    public void setDoveName(BlockPos pos, String name) {
        // A null name becomes empty, "  Harbor  " becomes "Harbor", longer names are cut to 32
        // characters, and an empty result removes the entry.
        String clean = name == null ? "" : name.trim();
        if (clean.length() > 32) clean = clean.substring(0, 32);
        if (clean.isEmpty()) doveNames.remove(pos.m_121878_());
        else doveNames.put(pos.m_121878_(), clean);
        m_77762_();
    }

    public boolean isPrimaryDove(BlockPos pos) {
        return primaryDoves.contains(pos.m_121878_());
    }

    /**
     * Every listed member loses primary status first, then pos is added, so among those members
     * only pos remains primary, whether or not it was in the list.
     */
    public void setPrimaryDove(BlockPos pos, List<BlockPos> arrayMembers) {
        for (BlockPos member : arrayMembers)
            primaryDoves.remove(member.m_121878_());
        primaryDoves.add(pos.m_121878_());
        m_77762_();
    }

    public int getRevertEpoch() { return revertEpoch; }

    /**
     * The epoch and its game time change together in one dirty mark.
     */
    public void advanceEpoch(long gameTime) {
        revertEpoch++;
        lastRevertGameTime = gameTime;
        m_77762_();
    }
}
