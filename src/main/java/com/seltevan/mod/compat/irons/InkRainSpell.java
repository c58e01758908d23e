/*
 * Places a damaging ink sigil on the ground where the caster aims or, for a mob, at its target.
 * onCast finds the spot with where, then opens the sigil with a radius, duration and per-pulse
 * damage taken from the same helpers the tooltip reads. If no spot is found, no sigil opens, but
 * the parent onCast still runs.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.entity.InkSigilEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Opens one ink sigil on the ground, which pulses damage over its radius
 * for the spell's duration.
 */
class InkRainSpell extends InkSpell {
    /**
     * How far where traces along the caster's look.
     */
    static final double REACH = 24.0D;

    InkRainSpell() {
        super("ink_rain", SpellRarity.RARE, 8, 20.0D);
        this.baseManaCost = 50;
        this.manaCostPerLevel = 6;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 1;
    }

    static float radius(int spellLevel) {
        // Level 1 gives 3.25 blocks and level 8 gives 5.0.
        return 3.0F + 0.25F * spellLevel;
    }

    static int ticks(int spellLevel) {
        // Level 8 gives 160 ticks, which the tooltip divides by 20 to show 8 seconds.
        return 80 + 10 * spellLevel;
    }

    private float pulse(int spellLevel, LivingEntity caster) {
        // Damage of each pulse: half the spell power.
        return this.getSpellPower(spellLevel, caster) * 0.5F;
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                this.info("damage", this.pulse(spellLevel, caster)),
                this.info("radius", radius(spellLevel)),
                this.info("effect_length", ticks(spellLevel) / 20.0D));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        Vec3 at = where(level, entity);
        if (at != null) {
            InkSigilEntity.open(level, entity, at, (byte) 4,
                    radius(spellLevel), ticks(spellLevel), this.pulse(spellLevel, entity), null)
                    .spell(this.getSpellId()).tint(this.tint(entity));
        }
        super.onCast(level, spellLevel, entity, source, playerMagicData);
    }

    /** The target's feet for a mob, else where the caster looks, settled to ground. */
    @Nullable
    private static Vec3 where(Level level, LivingEntity caster) {
        // A mob with a target skips the ray and aims at the target's position.
        if (caster instanceof Mob mob && mob.m_5448_() != null) {
            return mob.m_5448_().m_20182_();
        }
        Vec3 eye = caster.m_146892_();
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(REACH));
        // Traces block collision shapes only and ignores fluids, so water does not stop the ray.
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.m_82425_();
            // A hit on a top face places the sigil in the block above; a hit on any other face
            // uses the neighbour on that face, so it never lands inside the struck block.
            return hit.m_82434_() == Direction.UP
                    ? Vec3.m_82539_(pos.m_7494_())
                    : Vec3.m_82539_(pos.m_121945_(hit.m_82434_()));
        }
        // On a miss, steps down from the block containing the ray's end up to ten times, stopping
        // at the first space whose block below has a collision shape; a drop deeper than that
        // returns null.
        BlockPos p = BlockPos.m_274446_(end);
        for (int i = 0; i < 10; ++i) {
            if (!level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()) {
                return Vec3.m_82539_(p);
            }
            p = p.m_7495_();
        }
        return null;
    }
}
