package com.seltevan.mod.block.entity;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.WheelSitePacket;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Where the level's spinning wheel stands, saved with the level and sent to clients whenever
 * it changes.
 */
public class SpinningWheelSite extends SavedData {

    private static final String NAME = "seltevan_spinning_wheel";

    @Nullable
    private BlockPos pos;

    public static SpinningWheelSite get(ServerLevel level) {
        // There is one site per level, stored under NAME and created empty when absent.
        return level.m_8895_().m_164861_(SpinningWheelSite::load, SpinningWheelSite::new, NAME);
    }

    public static SpinningWheelSite load(CompoundTag tag) {
        SpinningWheelSite data = new SpinningWheelSite();
        // A missing X means no site. Y and Z are only read when X is present.
        if (tag.m_128441_("X")) {
            data.pos = new BlockPos(tag.m_128451_("X"), tag.m_128451_("Y"), tag.m_128451_("Z"));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        if (pos != null) {
            tag.m_128405_("X", pos.m_123341_());
            tag.m_128405_("Y", pos.m_123342_());
            tag.m_128405_("Z", pos.m_123343_());
        }
        return tag;
    }

    @Nullable
    public BlockPos occupiedBy(ServerLevel level, @Nullable BlockPos ignoring) {
        if (pos == null) return null;
        if (pos.equals(ignoring)) return null;
        // A loaded position that no longer holds a wheel is cleared; an unloaded one is
        // assumed to still hold it.
        if (level.m_46749_(pos)
                && !(level.m_8055_(pos).m_60734_() instanceof SpinningWheelBlock)) {
            pos = null;
            // The cleared site is marked dirty so that it is saved. Clients are not told here.
            m_77762_();
            return null;
        }
        return pos;
    }

    /** The stored position, without checking the world. */
    @Nullable
    public BlockPos raw() {
        return pos;
    }

    /** Records the wheel at {@code at} and tells every client. */
    public void claim(ServerLevel level, BlockPos at) {
        pos = at.m_7949_();
        m_77762_();
        broadcast(level);
    }

    /** Clears the site if it is {@code at}, and tells every client. */
    public void release(ServerLevel level, BlockPos at) {
        // Only the wheel at the stored position can release the site; other positions leave it
        // untouched.
        if (pos != null && pos.equals(at)) {
            pos = null;
            m_77762_();
            broadcast(level);
        }
    }

    public void broadcast(ServerLevel level) {
        ModNetwork.sendToAll(
                new WheelSitePacket(pos));
    }

    /** Sends the island's wheel site to one player. */
    public static void tell(ServerPlayer player) {
        var server = player.m_20194_();
        if (server == null) return;
        var island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        // When the island level is not loaded, null is sent.
        BlockPos at = island == null ? null : get(island).raw();
        ModNetwork.sendToPlayer(player,
                new WheelSitePacket(at));
    }
}
