/*
 * Damages and pins down one target: it slows the target hard for ticks(level) ticks, cancels its
 * horizontal and upward motion, then sends an ink effect packet and plays the snare sound at the
 * target. onCast gets its victim from target, which takes a mob caster's own current target and
 * otherwise scans a strip along the caster's look. If no target is found, only the base onCast
 * runs.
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
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ink Snare: damages a single target, slows it heavily and halts its movement,
 * with an ink effect and a sound at the target.
 */
class InkSnareSpell extends InkSpell {

    /**
     * Used both as the search length in target and as the distance shown in the tooltip.
     */
    static final double REACH = 20.0;

    InkSnareSpell() {
        super("ink_snare", SpellRarity.RARE, 6, 12.0);
        this.baseManaCost = 30;
        this.manaCostPerLevel = 4;
        this.baseSpellPower = 3;
        this.spellPowerPerLevel = 1;
    }

    /** Freeze duration in ticks. */
    static int ticks(int level) {
        // Level 1 gives 40 + 10 = 50 ticks, and level 6 gives 100 ticks.
        return 40 + 10 * level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The tooltip shows the freeze in seconds: level 2 gives 60 / 20.0 = 3.0, which info
        // prints as "3".
        return List.of(
                info("damage", getSpellPower(level, caster)),
                info("effect_length", ticks(level) / 20.0),
                info("distance", REACH));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        // Returns no finish sound in place of the base ink cast sound, because onCast plays
        // INK_SNARE at the target's position.
        return Optional.empty();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        LivingEntity target = target(level, entity);
        // target returns null when nothing qualifies, so a cast with no victim still reaches
        // super.onCast below.
        if (target != null) {
            int ticks = ticks(spellLevel);
            target.m_6469_(getDamageSource(entity), getSpellPower(spellLevel, entity));
            // Strong slowness, then stop horizontal motion and any upward motion.
            target.m_147207_(new MobEffectInstance(MobEffects.f_19597_, ticks, 6, false, false, true), entity);
            // Math.min keeps a fall but cancels a rise: an upward speed of 0.4 becomes 0, while
            // -0.3 is kept.
            target.m_20334_(0, Math.min(0, target.m_20184_().f_82480_), 0);
            target.f_19864_ = true;
            // Kind 2 packet carrying the target's id, the freeze length in ticks, the caster's id
            // and the tint, which tint makes 0 for non-players.
            ModNetwork.sendToTrackingAndSelf(target, new InkFxPacket((byte) 2,
                    target.m_19879_(), ticks, Vec3.f_82478_, Vec3.f_82478_, entity.m_19879_(), tint(entity)));
            level.m_6263_(null, target.m_20185_(), target.m_20186_(), target.m_20189_(),
                    ModSounds.INK_SNARE.get(), SoundSource.PLAYERS, 1f, 1f);
        }
        // Runs whether or not a target was hit.
        super.onCast(level, spellLevel, entity, source, data);
    }

    /** A mob's current target; otherwise the nearest visible foe along the caster's look within REACH. */
    @Nullable
    private static LivingEntity target(Level level, LivingEntity caster) {
        // A mob caster skips the reach, line-of-sight and canHurt checks below, and may return
        // null if it has no target.
        if (caster instanceof Mob mob) return mob.m_5448_();
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        LivingEntity best = null;
        double bestAlong = Double.MAX_VALUE;
        // The box spans from the eye to 20 blocks along the look and is grown by 2 blocks on every
        // side, so it also takes in entities behind the caster or to the side; the checks below
        // drop those.
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(eye, eye.m_82549_(look.m_82490_(REACH))).m_82400_(2.0),
                e -> InkMagic.canHurt(caster, e))) {
            // Vector from the caster's eye to the candidate's mid-height.
            Vec3 to = e.m_20182_().m_82520_(0, e.m_20206_() * 0.5, 0).m_82546_(eye);
            // Projection of that vector onto the look direction, in blocks along the ray.
            double along = to.m_82526_(look);
            // Drops candidates behind the eye or past REACH, which the inflated box can still
            // return.
            if (along < 0 || along > REACH) continue;
            // Perpendicular distance from the candidate's centre to the look ray.
            double off = (to.m_82546_(look.m_82490_(along))).m_82553_();
            // The tolerance grows with the candidate's width: width 0.6 allows 1.6 blocks off the
            // ray. The smallest along wins, so the nearest match on the ray is picked, and the
            // line-of-sight test runs last.
            if (off < 1.0 + e.m_20205_() && along < bestAlong && caster.m_142582_(e)) {
                best = e;
                bestAlong = along;
            }
        }
        return best;
    }
}
