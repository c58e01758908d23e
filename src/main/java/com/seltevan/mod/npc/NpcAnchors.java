package com.seltevan.mod.npc;

import com.seltevan.mod.block.NpcAnchorBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.FluidTags;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Everything that has to agree about where an NPC lives.
 *
 * <p>Everything is re-read from config on every call.
 */
public final class NpcAnchors {

    private NpcAnchors() {}

    /**
     * The anchor for {@code npcId}, <em>checked against the world</em> — or
     * {@code null}, which means "this NPC has no anchor here".
     *
     * <p>The index is a record of intent; this checks that the anchor block is
     * still there and still belongs to {@code npcId}.
     */
    @Nullable
    public static BlockPos anchorFor(ServerLevel level, @Nullable String npcId) {
        if (npcId == null) {
            return null;
        }
        // Reading the index is cheap: it is fetched from level storage, not rebuilt.
        NpcAnchorIndex index = NpcAnchorIndex.of(level);
        BlockPos pos = index.get(npcId);
        if (pos == null) {
            return null;
        }
        // The read-back guard.
        BlockState state = level.m_8055_(pos);
        // The block must be an anchor block and its property must name this exact id; an anchor
        // that was broken or re-assigned to someone else both fail here.
        if (state.m_60734_() instanceof NpcAnchorBlock
                && state.m_61143_(NpcAnchorBlock.NPC).id().equals(npcId)) {
            return pos;
        }
        // Correct the index, not just the answer, so the next caller does not
        // have to rediscover it.
        index.forget(npcId);
        return null;
    }

    /** Where to stand, relative to the anchor block, clamped to the configured maximum offset. */
    public static BlockPos offset() {
        // Every offset axis is clamped to plus or minus this cap, so with cap 10 a configured X of
        // 25 becomes 10 and -40 becomes -10.
        int cap = read(SelteVanCommonConfig.ANCHOR_MAX_OFFSET, 10);
        return new BlockPos(
                clamp(read(SelteVanCommonConfig.ANCHOR_OFFSET_X, 0), cap),
                clamp(read(SelteVanCommonConfig.ANCHOR_OFFSET_Y, 1), cap),
                clamp(read(SelteVanCommonConfig.ANCHOR_OFFSET_Z, 0), cap));
    }

    /**
     * The radius (blocks from the anchor's target) inside which an NPC may wander — or
     * {@code 0} for "no fence", which is also returned when territory is disabled.
     */
    public static int territoryRadius() {
        if (!readBool(SelteVanCommonConfig.ANCHOR_TERRITORY, false)) {
            return 0;
        }
        // A negative radius is read as 0, which also means no fence.
        return Math.max(0, read(SelteVanCommonConfig.ANCHOR_TERRITORY_RADIUS, 0));
    }

    /**
     * Pull {@code npcId} back inside its perimeter.
     *
     * <p>Within {@code radius} the NPC is left alone. Beyond twice the radius it is
     * teleported home; in between it is walked home.
     */
    public static void keepInTerritory(ServerLevel level, String npcId, BlockPos anchor) {
        int radius = territoryRadius();
        if (radius <= 0) {
            return;
        }
        PathfinderMob npc = com.seltevan.mod.npc.NpcPresence.find(level, npcId);
        // A null result also covers an NPC that is outside the island bounds, which is never
        // pulled back from here.
        if (npc == null || npc.m_5448_() != null || npc.m_21523_() || npc.m_20159_()) {
            return; // it has a target, is leashed, or is riding something
        }
        BlockPos home = target(anchor);
        // Distance is horizontal only: the NPC's own Y is used, so height differences never
        // trigger a pull.
        double dist = Math.sqrt(npc.m_20275_(home.m_123341_() + 0.5, npc.m_20186_(), home.m_123343_() + 0.5));
        if (dist <= radius) {
            return; // still inside — wander, undisturbed
        }
        // With radius 8, an NPC 12 blocks out is walked home and one 17 blocks out is teleported.
        if (dist > radius * 2.0) {
            // The current path is stopped first so it does not keep walking away after the
            // teleport.
            npc.m_21573_().m_26573_();
            npc.m_6021_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5);
            return;
        }
        npc.m_21573_().m_26519_(home.m_123341_() + 0.5, home.m_123342_(), home.m_123343_() + 0.5, 1.0);
    }

    /** Where an NPC stands around {@code anchor}. */
    public static BlockPos target(BlockPos anchor) {
        return anchor.m_121955_(offset());
    }

    /**
     * Where an NPC should rematerialize on {@code level}: the target of its anchor
     * block, or a fixed fallback point when that block is not there.
     */
    public static Vec3 spawnFor(ServerLevel level, @Nullable String npcId) {
        BlockPos anchor = anchorFor(level, npcId);
        if (anchor == null) {
            // With no valid anchor, every NPC falls back to this same point.
            return new Vec3(67.5, 171.0, 57.5);
        }
        BlockPos at = target(anchor);
        return new Vec3(at.m_123341_() + 0.5, at.m_123342_(), at.m_123343_() + 0.5);
    }

    /** Whether {@code npcId} can be made to stand at its anchor's target. */
    public enum Safety { READY, PRESENT, BLOCKED }

    /**
     * PRESENT wins over everything else: a living NPC is never reported as blocked.
     */
    public static Safety safety(ServerLevel level, String npcId, BlockPos self) {
        if (NpcPresence.alive(level, npcId)) {
            return Safety.PRESENT;
        }
        BlockPos live = anchorFor(level, npcId);
        // Without a valid recorded anchor, the calling block is used as the anchor to test.
        BlockPos from = live != null ? live : self;
        return survivable(level, target(from)) ? Safety.READY : Safety.BLOCKED;
    }

    /**
     * Does the recorded anchor for {@code npcId} <em>belong to this block right
     * now</em>? Reads the block in the world, not entity presence.
     */
    public static boolean holds(ServerLevel level, String npcId, BlockPos self) {
        return self.equals(anchorFor(level, npcId));
    }

    /** Adopt an orphan: if {@code npcId} has no valid recorded home, it is this one. */
    public static void reclaimIfOrphan(ServerLevel level, String npcId, BlockPos self) {
        // Only replaces an entry that is missing or fails the world check, so a live anchor
        // elsewhere is never stolen.
        if (anchorFor(level, npcId) == null) {
            NpcAnchorIndex.of(level).set(npcId, self);
        }
    }

    public static boolean survivable(ServerLevel level, BlockPos at) {
        // The head block at Y+1 must also be inside the build height, which is why the top layer
        // is excluded too.
        if (at.m_123342_() < level.m_141937_() || at.m_123342_() >= level.m_151558_() - 1) {
            return false;
        }
        BlockPos head = at.m_7494_();
        // Both the feet and head cells need an empty collision shape so the NPC is not stuck in a
        // block.
        if (!level.m_8055_(at).m_60812_(level, at).m_83281_()
                || !level.m_8055_(head).m_60812_(level, head).m_83281_()) {
            return false;
        }
        return isHarmless(level, at);
    }

    /** Harm that is not a collision: full submersion, hazardous blocks, or lava at feet or head. */
    private static boolean isHarmless(ServerLevel level, BlockPos at) {
        BlockPos head = at.m_7494_();
        // Water at the feet alone is allowed; only water at both cells counts as drowning.
        if (level.m_6425_(at).m_205070_(FluidTags.f_13131_)
                && level.m_6425_(head).m_205070_(FluidTags.f_13131_)) {
            return false; // fully submerged
        }
        for (BlockPos p : new BlockPos[] {at, head}) {
            BlockState state = level.m_8055_(p);
            if (state.m_60713_(Blocks.f_50083_)
                    || state.m_60713_(Blocks.f_50084_)
                    || state.m_60713_(Blocks.f_50683_)
                    || state.m_60713_(Blocks.f_50684_)
                    || state.m_60713_(Blocks.f_50450_)
                    || state.m_60713_(Blocks.f_50685_)
                    || level.m_6425_(p).m_205070_(FluidTags.f_13132_)) {
                return false;
            }
        }
        return true;
    }

    /** A value, not a throw: the config may not be loaded yet. */
    private static int read(net.minecraftforge.common.ForgeConfigSpec.IntValue value, int fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    private static boolean readBool(net.minecraftforge.common.ForgeConfigSpec.BooleanValue value, boolean fallback) {
        try {
            return value.get();
        } catch (IllegalStateException notLoadedYet) {
            return fallback;
        }
    }

    private static int clamp(int v, int cap) {
        return Math.max(-cap, Math.min(cap, v));
    }
}
