/*
 * On the server, every fourth f_19797_ the puddle scans a box around itself for live, untracked
 * item entities holding ModItems.BLACK_SUBSTANCE. It starts sinking those within RADIUS
 * horizontally whose m_20096_ is true or that sit at most 0.6 above it. Each tracked item is held
 * in a slow descent with ink particles until SINK_TICKS pass, then removed, and its stack count is
 * added to OFFERED. At a total of 19, if GuidingArrival.campOccupied is false, the puddle calls
 * GuidingArrival.begin and removes itself. Only OFFERED is saved.
 */
package com.seltevan.mod.guiding;

import com.seltevan.mod.item.ModItems;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundAddEntityPacket;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A puddle into which dropped black substances sink; enough offerings begin the guiding's arrival.
 */
public class GuidingPuddleEntity extends Entity {
    public static final double RADIUS = 2.6;
    private static final int SINK_TICKS = 30;
    /**
     * Synced running total. offer caps it at 19 when writing, but m_7378_ restores the saved value
     * without a cap.
     */
    private static final EntityDataAccessor<Integer> OFFERED = SynchedEntityData.m_135353_(
            GuidingPuddleEntity.class, EntityDataSerializers.f_135028_);

    /**
     * Maps an item UUID to the f_19797_ value when sinking began. It lives only in memory, so
     * items that were sinking at save time are not tracked after loading.
     */
    private final Map<UUID, Integer> sinking = new HashMap<>();

    public GuidingPuddleEntity(EntityType<? extends GuidingPuddleEntity> type, Level level) {
        super(type, level);
        this.f_19794_ = true;
        this.m_20242_(true);
    }

    public int offered() {
        return this.f_19804_.m_135370_(OFFERED);
    }

    @Override
    protected void m_8097_() {
        this.f_19804_.m_135372_(OFFERED, 0);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Clients stop here, so all scanning and offering runs on the server only.
        if (!(this.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        if (this.f_19797_ % 4 == 0) {
            // The box reaches RADIUS sideways and 1.5 vertically. Its corners lie outside the
            // circle, so the distance check below trims them.
            AABB area = this.m_20191_().m_82377_(RADIUS, 1.5, RADIUS);
            for (ItemEntity item : level.m_6443_(ItemEntity.class, area,
                    item -> item.m_6084_()
                            && item.m_32055_().m_150930_(ModItems.BLACK_SUBSTANCE.get())
                            && !this.sinking.containsKey(item.m_20148_()))) {
                double dx = item.m_20185_() - this.m_20185_();
                double dz = item.m_20189_() - this.m_20189_();
                // dx 2.0 and dz 2.0 give 8.0, which is more than 6.76, so an item in a box corner
                // is skipped.
                if (dx * dx + dz * dz > RADIUS * RADIUS) {
                    continue;
                }
                if (item.m_20096_() || item.m_20186_() <= this.m_20186_() + 0.6) {
                    this.startSinking(level, item);
                }
            }
        }

        Iterator<Map.Entry<UUID, Integer>> iterator = this.sinking.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<UUID, Integer> sink = iterator.next();
            // Entries whose lookup is not an item entity, or whose m_6084_ is false, are dropped
            // without adding to the count.
            if (!(level.m_8791_(sink.getKey()) instanceof ItemEntity item) || !item.m_6084_()) {
                iterator.remove();
                continue;
            }
            // An item tracked at 100 gets particles at ages 0, 6, 12, 18, 24 and 30, and is
            // consumed on the pass where f_19797_ is 130 or later.
            int age = this.f_19797_ - sink.getValue();
            // Motion is reset on every pass, so the descent stays at a fixed slow rate.
            item.m_20334_(0.0, -0.02, 0.0);
            if (age % 6 == 0) {
                level.m_8767_(GuidingParticles.INK.get(), item.m_20185_(), this.m_20186_() + 0.1,
                        item.m_20189_(), 2, 0.12, 0.02, 0.12, 0.06);
            }
            if (age >= SINK_TICKS) {
                iterator.remove();
                // The whole stack is offered, so a stack of 5 adds 5.
                int count = item.m_32055_().m_41613_();
                item.m_146870_();
                this.offer(level, count);
                // If offer ended in m_146870_ and m_213877_ is now true, the remaining entries are
                // not processed.
                if (this.m_213877_()) {
                    return;
                }
            }
        }
    }

    private void startSinking(ServerLevel level, ItemEntity item) {
        // The item is recorded first, so later scans filter it out. The calls after it halt the
        // item, move it 0.05 above the puddle and play two sounds.
        this.sinking.put(item.m_20148_(), this.f_19797_);
        item.m_20242_(true);
        item.f_19794_ = true;
        item.m_32010_(32767);
        item.m_20256_(Vec3.f_82478_);
        item.m_6034_(item.m_20185_(), this.m_20186_() + 0.05, item.m_20189_());
        level.m_6263_(null, item.m_20185_(), this.m_20186_(), item.m_20189_(),
                SoundEvents.f_11968_, SoundSource.BLOCKS, 1.0f, 0.5f);
        level.m_6263_(null, item.m_20185_(), this.m_20186_(), item.m_20189_(),
                SoundEvents.f_11773_, SoundSource.BLOCKS, 1.2f, 0.6f);
    }

    private void offer(ServerLevel level, int count) {
        int total = this.offered() + count;
        // The stored value caps at 19 but the pitch uses the uncapped total: 15 + 6 = 21 stores 19
        // and plays pitch 0.4 + 0.42 = 0.82.
        this.f_19804_.m_135381_(OFFERED, Math.min(total, 19));
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215753_, SoundSource.BLOCKS, 1.0f, 0.4f + 0.02f * total);
        if (total < 19) {
            return;
        }
        if (GuidingArrival.campOccupied(level, this.m_20183_())) {
            return; // Stay a full puddle; the next offering retries.
        }
        level.m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_215750_, SoundSource.HOSTILE, 3.0f, 0.5f);
        // begin gets this entity's block position, and the puddle then removes itself.
        GuidingArrival.begin(level, this.m_20183_());
        this.m_146870_();
    }

    @Override
    public boolean m_6087_() { return false; }

    @Override
    public boolean m_6094_() { return false; }

    @Override
    public boolean m_6097_() { return false; }

    /**
     * True below 9216, which is 96 times 96.
     */
    @Override
    public boolean m_6783_(double distance) { return distance < 96.0 * 96.0; }

    @Override
    protected void m_7378_(CompoundTag tag) {
        // The loaded value is written as stored, with no cap at 19.
        this.f_19804_.m_135381_(OFFERED, tag.m_128451_("Offered"));
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
        tag.m_128405_("Offered", this.offered());
    }

    @Override
    public Packet<ClientGamePacketListener> m_5654_() {
        return new ClientboundAddEntityPacket(this);
    }
}
