package com.seltevan.mod.npc;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * The persistent index of every NPC's home, saved with the level.
 *
 * <p>It stores only {@code NpcId → BlockPos}, never a {@code UUID} and never an entity
 * reference. An anchor is a block, so the record is exactly as durable as the block.
 *
 * <p>There is one instance per level, kept in that level's data storage.
 */
public class NpcAnchorIndex extends SavedData {

    /**
     * Key under which this index is stored in the level's data storage; renaming it orphans every
     * saved anchor.
     */
    private static final String NAME = "seltevan_npc_anchors";

    private final Map<String, BlockPos> anchors = new HashMap<>();

    /** The index backing {@code level}. */
    public static NpcAnchorIndex of(ServerLevel level) {
        // Loads the saved copy if one exists, otherwise creates an empty index; either way the
        // same instance is returned on later calls for this level.
        return level.m_8895_()
                .m_164861_(NpcAnchorIndex::load, NpcAnchorIndex::new, NAME);
    }

    /** The recorded anchor for {@code npcId}, or {@code null} if none is recorded. */
    @Nullable
    public BlockPos get(String npcId) {
        return this.anchors.get(npcId);
    }

    /** Record {@code npcId}'s anchor. Idempotent — re-recording the same place stays clean. */
    public void set(String npcId, BlockPos pos) {
        // Stores an immutable copy so a mutable position passed in cannot change the entry after
        // it is recorded.
        BlockPos was = this.anchors.put(npcId, pos.m_7949_());
        // Only a changed value marks the index dirty, so re-recording the same place does not
        // force a save.
        if (!pos.equals(was)) {
            this.m_77762_();
        }
    }

    /** Forget {@code npcId}'s anchor. */
    public void forget(String npcId) {
        if (this.anchors.remove(npcId) != null) {
            this.m_77762_();
        }
    }

    /**
     * Forget whichever NPC was anchored at {@code pos}.
     *
     * <p>Clearing by position removes a stale entry without needing to know
     * <em>which</em> id it belonged to.
     */
    public void forgetAt(BlockPos pos) {
        // Removes every entry at that position, so if two ids somehow share one block, both are
        // forgotten.
        if (this.anchors.values().removeIf(p -> p.equals(pos))) {
            this.m_77762_();
        }
    }

    /** Every recorded anchor — read-only. */
    public Map<String, BlockPos> all() {
        return Collections.unmodifiableMap(this.anchors);
    }

    // ---------------------------------------------------------------------
    // Persistence — each position is stored as a packed long.
    // ---------------------------------------------------------------------

    public static NpcAnchorIndex load(CompoundTag tag) {
        NpcAnchorIndex index = new NpcAnchorIndex();
        for (String id : tag.m_128431_()) {
            // Each key is an NPC id and each value is the packed long written by the save method;
            // any other tag shape here ends up as a wrong position.
            index.anchors.put(id, BlockPos.m_122022_(tag.m_128454_(id)));
        }
        return index;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        // Ids become tag keys directly, so an id is limited to whatever a compound tag key can
        // hold.
        this.anchors.forEach((id, pos) -> tag.m_128356_(id, pos.m_121878_()));
        return tag;
    }
}
