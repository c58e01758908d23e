package com.seltevan.mod.network;

import com.seltevan.mod.client.renderer.StormLiftRenderer;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C — the blocks that one storm's <b>lift phase</b> raises off the surface, to be drawn by
 * {@link com.seltevan.mod.client.renderer.StormLiftRenderer}.
 * <p>
 * The payload is an origin block position plus, for every lifted block, its offset from that origin
 * and the exact {@link BlockState} to render there, a seed for the client's animation, and an
 * optional burst point.
 * <p>
 * Offsets are stored one signed byte per axis; entries whose offset doesn't fit are not sent.
 */
public class StormLiftPacket {
    /** Largest offset per axis that fits a signed byte on the wire; anything beyond this is dropped. */
    private static final int MAX_OFFSET = 127;

    private final BlockPos origin;
    private final List<BlockPos> offsets;
    private final List<BlockState> states;
    private final long seed;

    /** World-space point the lift bursts from, or {@code null} for none. */
    @javax.annotation.Nullable
    private final net.minecraft.world.phys.Vec3 burst;

    /** Without a burst point. */
    public StormLiftPacket(BlockPos origin, List<BlockPos> positions, List<BlockState> states, long seed) {
        this(origin, positions, states, seed, null);
    }

    public StormLiftPacket(BlockPos origin, List<BlockPos> positions, List<BlockState> states, long seed,
            @javax.annotation.Nullable net.minecraft.world.phys.Vec3 burst) {
        this.burst = burst;
        this.origin = origin;
        this.states = states;
        this.offsets = new ArrayList<>(positions.size());
        // Positions are stored relative to the origin, e.g. origin (100,64,100) and block
        // (103,70,98) give offset (3,6,-2).
        for (BlockPos pos : positions) offsets.add(pos.m_121996_(origin));
        this.seed = seed;
    }

    /** Wraps a decoded offset list, which is already origin-relative. */
    private StormLiftPacket(BlockPos origin, long seed, List<BlockPos> offsets, List<BlockState> states,
            @javax.annotation.Nullable net.minecraft.world.phys.Vec3 burst) {
        this.burst = burst;
        this.origin = origin;
        this.seed = seed;
        this.offsets = offsets;
        this.states = states;
    }

    /** World position the offsets are relative to. */
    public BlockPos origin() { return origin; }

    /** Offsets of the lifted blocks from {@link #origin()}. */
    public List<BlockPos> offsets() { return offsets; }

    /** The block states of {@link #offsets()}, index-aligned. */
    public List<BlockState> states() { return states; }

    /** Seed for the client's deterministic animation. */
    public long seed() { return seed; }

    /** The burst point, or null if there is none. */
    @javax.annotation.Nullable
    public net.minecraft.world.phys.Vec3 burst() { return burst; }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(origin);
        buf.writeLong(seed);
        // A presence flag precedes the burst so decode knows whether three floats follow.
        buf.writeBoolean(burst != null);
        if (burst != null) {
            // The burst point is narrowed to float, so far-out coordinates lose some precision on
            // the client.
            buf.writeFloat((float) burst.f_82479_);
            buf.writeFloat((float) burst.f_82480_);
            buf.writeFloat((float) burst.f_82481_);
        }
        // Only ship entries that have a state and whose offsets fit a signed byte.
        List<Integer> writable = new ArrayList<>(offsets.size());
        // Iterating to the shorter list keeps offsets and states paired; surplus entries in the
        // longer list are never sent.
        for (int i = 0; i < offsets.size() && i < states.size(); i++) {
            BlockPos off = offsets.get(i);
            // An offset of 127 is kept and 128 is dropped; -128 would fit a byte but is dropped
            // too, because the check uses the absolute value.
            if (Math.abs(off.m_123341_()) <= MAX_OFFSET && Math.abs(off.m_123342_()) <= MAX_OFFSET
                    && Math.abs(off.m_123343_()) <= MAX_OFFSET) {
                writable.add(i);
            }
        }
        // The count is written after filtering, so it matches exactly the entries that follow.
        buf.m_130130_(writable.size());
        for (int i : writable) {
            BlockPos off = offsets.get(i);
            buf.writeByte(off.m_123341_());
            buf.writeByte(off.m_123342_());
            buf.writeByte(off.m_123343_());
            // States travel as their numeric block-state id, which the client maps back with the
            // same registry.
            buf.m_130130_(Block.m_49956_(states.get(i)));
        }
    }

    public static StormLiftPacket decode(FriendlyByteBuf buf) {
        BlockPos origin = buf.m_130135_();
        long seed = buf.readLong();
        net.minecraft.world.phys.Vec3 burst = buf.readBoolean()
                ? new net.minecraft.world.phys.Vec3(buf.readFloat(), buf.readFloat(), buf.readFloat()) : null;
        int count = buf.m_130242_();
        List<BlockPos> offsets = new ArrayList<>(count);
        List<BlockState> states = new ArrayList<>(count);
        for (int i = 0; i < count; i++) {
            // readByte sign-extends, so a written -2 comes back as -2, not 254.
            int x = buf.readByte();
            int y = buf.readByte();
            int z = buf.readByte();
            offsets.add(new BlockPos(x, y, z));
            states.add(Block.m_49803_(buf.m_130242_()));
        }
        // The private constructor is used because these offsets are already relative and must not
        // be subtracted from the origin again.
        return new StormLiftPacket(origin, seed, offsets, states, burst);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> StormLiftRenderer.accept(this)));
        ctx.get().setPacketHandled(true);
    }
}
