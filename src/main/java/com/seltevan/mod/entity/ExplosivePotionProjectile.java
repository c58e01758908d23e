/*
 * A thrown item projectile that explodes on the server when it hits something, or once its fuse
 * passes MAX_FUSE ticks, and is discarded right after. The blast is built directly as an Explosion
 * and run through both of its phases. It is then sent as a packet to each player within 64 blocks
 * so their clients can play it. The fuse count is saved and loaded with the entity, so a reloaded
 * projectile resumes its countdown instead of starting over.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.item.ModItems;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.game.ClientboundExplodePacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;

/**
 * Explosive Potion throwable projectile — arcs and explodes on impact, or
 * once its fuse runs out.
 *
 * <p>Explosion power 2.5, sets fires and destroys blocks.</p>
 */
public class ExplosivePotionProjectile extends ThrowableItemProjectile {

    /**
     * Counts server ticks since launch; nothing resets it, it is only incremented, saved and
     * loaded.
     */
    private int fuseTime = 0;
    private static final int MAX_FUSE = 60; // 3 seconds

    public ExplosivePotionProjectile(EntityType<? extends ExplosivePotionProjectile> entityType, Level level) {
        super(entityType, level);
    }

    public ExplosivePotionProjectile(Level level, LivingEntity shooter) {
        super(ModEntities.EXPLOSIVE_POTION_PROJECTILE.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return ModItems.EXPLOSIVE_POTION.get();
    }

    @Override
    protected void m_6532_(HitResult result) {
        super.m_6532_(result);
        if (!this.m_9236_().f_46443_) {
            this.explode();
            this.m_146870_();
        }
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        // Stops if the parent tick already removed the projectile, for example after an impact, so
        // the fuse cannot set off a second blast.
        if (this.m_213877_()) return;
        if (!this.m_9236_().f_46443_) {
            this.fuseTime++;
            // The check is strictly greater than, so with MAX_FUSE at 60 the blast comes on the
            // 61st counted tick.
            if (this.fuseTime > MAX_FUSE) {
                this.explode();
                this.m_146870_();
            }
        }
    }

    private void explode() {
        if (this.m_9236_() instanceof ServerLevel serverLevel) {
            Explosion explosion = new Explosion(serverLevel, null,
                    this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    2.5f, true, Explosion.BlockInteraction.DESTROY);
            explosion.m_46061_();
            explosion.m_46075_(true);
            // Nearby clients replay the blast for sound, particles and knockback.
            for (ServerPlayer player : serverLevel.m_6907_()) {
                // 4096 is 64 squared, so only players within 64 blocks get the packet. Each of
                // them gets its own knockback from the explosion's per-player map.
                if (player.m_20275_(this.m_20185_(), this.m_20186_(), this.m_20189_()) < 4096.0D) {
                    player.f_8906_.m_9829_(new ClientboundExplodePacket(
                            this.m_20185_(), this.m_20186_(), this.m_20189_(), 2.5f,
                            explosion.m_46081_(), explosion.m_46078_().get(player)));
                }
            }
        }
    }

    @Override
    public void m_7380_(CompoundTag tag) {
        super.m_7380_(tag);
        tag.m_128405_("FuseTime", this.fuseTime);
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        this.fuseTime = tag.m_128451_("FuseTime");
    }
}
