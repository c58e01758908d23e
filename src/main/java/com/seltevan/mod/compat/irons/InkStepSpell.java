/*
 * Dashes the caster forward: it flattens the look direction, finds the furthest spot the caster's
 * box fits up to distance(level) blocks, damages every hurtable entity near the path, then
 * teleports the caster there. It also clears the caster's fall distance and sends an ink trail
 * packet between the two points. If the landing spot is one block or less from the start, nothing
 * moves or is hurt and only the base onCast runs.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkMagic;
import com.seltevan.mod.network.InkFxPacket;
import com.seltevan.mod.network.ModNetwork;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Ink Step: a short teleport toward where the caster looks, damaging foes along
 * the path and leaving an ink trail.
 */
class InkStepSpell extends InkSpell {

    InkStepSpell() {
        super("ink_step", SpellRarity.UNCOMMON, 6, 6.0);
        this.baseManaCost = 20;
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
    }

    /** Step length in blocks, capped at 12. */
    static double distance(int level) {
        // Level 1 gives 7 blocks and level 6 gives 12, so within max level 6 the cap is only met,
        // never exceeded.
        return Math.min(12, 6 + level);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(
                info("damage", getSpellPower(level, caster)),
                info("distance", distance(level)));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.INK_STEP.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        Vec3 from = entity.m_20182_();
        Vec3 look = entity.m_20154_();
        // Scaling the vertical part by 0.35 and renormalising keeps a steep look mostly
        // horizontal: (0.6, 0.8, 0) becomes (0.6, 0.28, 0), which normalises to about (0.906,
        // 0.423, 0).
        Vec3 dir = new Vec3(look.f_82479_, look.f_82480_ * 0.35, look.f_82481_).m_82541_();
        Vec3 to = land(level, entity, from, dir, distance(spellLevel));
        // Compares the squared distance with 1, so a landing within one block of the start counts
        // as no step.
        if (to.m_82557_(from) > 1.0) {
            float damage = getSpellPower(spellLevel, entity);
            // The candidate box is the path's bounds padded by 1 block horizontally and 1.5
            // vertically, and is narrowed below by the segment distance.
            AABB sweep = new AABB(from, to).m_82377_(1.0, 1.5, 1.0);
            for (LivingEntity e : level.m_6443_(LivingEntity.class, sweep, e -> InkMagic.canHurt(entity, e))) {
                // Measures each entity's mid-height against the path raised 1 block; within 1.4
                // blocks it takes damage.
                if (distanceToSegment(e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0),
                        from.m_82520_(0, 1, 0), to.m_82520_(0, 1, 0)) < 1.4) {
                    e.m_6469_(getDamageSource(entity), damage);
                }
            }
            // Teleports only after the sweep, so the sweep uses the original start point.
            entity.m_6021_(to.f_82479_, to.f_82480_, to.f_82481_);
            entity.m_183634_(); // clear fall distance
            // The ink trail, tinted with the caster's aura.
            ModNetwork.sendToTrackingAndSelf(entity, new InkFxPacket((byte) 1,
                    entity.m_19879_(), 0, from, to, -1, tint(entity)));
        }
        super.onCast(level, spellLevel, entity, source, data);
    }

    /** Furthest clear point along the step direction (stops ~0.6 short of a wall hit). */
    private static Vec3 land(Level level, LivingEntity entity, Vec3 from, Vec3 dir, double reach) {
        // The wall ray starts at the caster's mid-height, not at its feet.
        Vec3 eye = from.m_82520_(0, entity.m_20206_() * 0.5, 0);
        BlockHitResult hit = level.m_45547_(new ClipContext(
                eye, eye.m_82549_(dir.m_82490_(reach)),
                ClipContext.Block.COLLIDER,
                ClipContext.Fluid.NONE, entity));
        // On a block hit it backs off 0.6 from the hit point: a hit 5.0 blocks away gives 4.4.
        double free = hit.m_6662_() == HitResult.Type.MISS
                ? reach : hit.m_82450_().m_82554_(eye) - 0.6;
        // Steps back 0.5 at a time, testing the caster's box shifted by the offset for collisions.
        // From 4.4 it tries 4.4, 3.9, down to 0.9, and falls back to from if none fits.
        for (double d = Math.max(0, free); d > 0.5; d -= 0.5) {
            Vec3 p = from.m_82549_(dir.m_82490_(d));
            if (level.m_45756_(entity, entity.m_20191_().m_82383_(p.m_82546_(from)))) return p;
        }
        return from;
    }

    private static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        Vec3 ab = b.m_82546_(a);
        // t is the projection clamped to [0, 1], and the 1e-6 floor avoids dividing by zero on a
        // zero-length segment. With a = (0,0,0), b = (4,0,0) and p = (6,1,0), t = 24/16 = 1.5 is
        // clamped to 1, giving sqrt(5) ≈ 2.24.
        double t = Math.max(0, Math.min(1, p.m_82546_(a).m_82526_(ab) / Math.max(1e-6, ab.m_82556_())));
        return p.m_82554_(a.m_82549_(ab.m_82490_(t)));
    }
}
