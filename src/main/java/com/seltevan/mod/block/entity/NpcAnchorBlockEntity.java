package com.seltevan.mod.block.entity;

import com.seltevan.mod.block.NpcAnchorBlock;
import com.seltevan.mod.npc.NpcAnchors;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Ticks an {@link com.seltevan.mod.block.NpcAnchorBlock}: once a second it re-checks its
 * NPC's safety and updates the block's status to match. While the anchor holds its NPC, the
 * NPC is kept in its territory.
 */
public class NpcAnchorBlockEntity extends BlockEntity {
    /** Check cadence, in ticks. */
    private static final int PERIOD = 20;

    public NpcAnchorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NPC_ANCHOR.get(), pos, state);
    }

    /**
     * Runs only on the server. Each anchor refreshes once every PERIOD ticks.
     */
    public static void serverTick(Level level, BlockPos pos, BlockState state, NpcAnchorBlockEntity be) {
        if (!(level instanceof ServerLevel sl)) return;
        // Adding the position hash staggers anchors across the 20 tick cycle. For example, with
        // hash 7, an anchor refreshes at game time 13, 33, 53 and so on.
        if ((sl.m_46467_() + Math.abs(pos.hashCode())) % PERIOD != 0L) return;
        be.refresh(sl);
    }

    /** Re-derives this anchor's status from the world and its NPC, writing only on change. */
    public void refresh(ServerLevel level) {
        BlockState state = m_58900_();
        // The block may have been replaced while this entity still ticks; nothing is done then.
        if (!(state.m_60734_() instanceof NpcAnchorBlock)) return;
        String npcId = state.m_61143_(NpcAnchorBlock.NPC).id();

        // Reclaiming comes first so that the safety and hold checks below see the reclaimed state.
        NpcAnchors.reclaimIfOrphan(level, npcId, m_58899_());

        NpcAnchorBlock.Status want = NpcAnchorBlock.Status.of(
                NpcAnchors.safety(level, npcId, m_58899_()));

        if (NpcAnchors.holds(level, npcId, m_58899_())) {
            NpcAnchors.keepInTerritory(level, npcId, m_58899_());
        }

        // Writing only on change avoids block updates and client syncs every second. Flag 3
        // notifies neighbours and clients.
        if (state.m_61143_(NpcAnchorBlock.STATUS) == want) return;
        level.m_7731_(m_58899_(), state.m_61124_(NpcAnchorBlock.STATUS, want), 3);
    }
}
