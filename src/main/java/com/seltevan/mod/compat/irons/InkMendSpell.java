/*
 * Heals one target with an instant heal and a short regeneration effect, then sends an effect
 * packet and plays a sound at that target. onCast first picks the target through looked, which
 * scans a box along the caster's view for the nearest visible, living, non-hostile entity and
 * falls back to the caster. REACH bounds both that scan and the tooltip distance, and TICKS sets
 * both the effect length and the packet's duration.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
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
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A mend: an instant heal plus three seconds of regeneration (level II
 * from spell level 4).
 *
 * <p>It heals the ally the caster is looking at, or the caster when no
 * ally is in sight.
 */
class InkMendSpell extends InkSpell {
    static final double REACH = 12.0D;
    /**
     * 60 ticks is three seconds at twenty ticks a second; the tooltip's hard-coded 3.0 depends on
     * this value.
     */
    static final int TICKS = 60;

    InkMendSpell() {
        // The last argument is REACH plus 3, 15 here, so it follows any change to REACH.
        super("ink_mend", SpellRarity.UNCOMMON, 6, REACH + 3.0D);
        this.baseManaCost = 30;
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 1;
    }

    private float heal(int spellLevel, LivingEntity caster) {
        // Half the spell power: a power of 10 heals 5 health points.
        return this.getSpellPower(spellLevel, caster) * 0.5F;
    }

    public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
        return List.of(
                this.info("healing", this.heal(spellLevel, caster)),
                this.info("effect_length", 3.0D),
                this.info("distance", REACH));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        LivingEntity who = looked(level, entity);
        who.m_5634_(this.heal(spellLevel, entity));
        // Amplifier 1 (level II) from spell level 4 up, else 0; the flags make the effect
        // non-ambient, without particles and with its icon shown, and the caster is named as its
        // source.
        who.m_147207_(new MobEffectInstance(MobEffects.f_19605_, TICKS,
                spellLevel >= 4 ? 1 : 0, false, false, true), entity);

        // Tells those tracking the target, and the target itself, to play effect kind 3 on it for
        // TICKS, carrying the caster's id and tint.
        ModNetwork.sendToTrackingAndSelf(who, new InkFxPacket((byte) 3, who.m_19879_(), TICKS,
                Vec3.f_82478_, Vec3.f_82478_, entity.m_19879_(), this.tint(entity)));
        // A null player means no one is skipped, so the caster hears the sound too.
        level.m_6263_(null, who.m_20185_(), who.m_20186_(), who.m_20189_(), ModSounds.INK_MEND.get(), SoundSource.PLAYERS, 1.0F, 1.0F);
        super.onCast(level, spellLevel, entity, source, playerMagicData);
    }

    /** The nearest visible non-hostile entity along the caster's look, else the caster. */
    private static LivingEntity looked(Level level, LivingEntity caster) {
        Vec3 eye = caster.m_146892_();
        Vec3 look = caster.m_20154_();
        LivingEntity best = caster;
        double bestAlong = Double.MAX_VALUE;
        for (LivingEntity e : level.m_6443_(LivingEntity.class,
                new AABB(eye, eye.m_82549_(look.m_82490_(REACH))).m_82400_(1.5D),
                e -> e != caster && e.m_6084_() && !(e instanceof Enemy))) {
            // Vector from the eye to the entity's mid-height; its dot product with the unit look
            // vector is its distance along the ray.
            Vec3 to = e.m_20182_().m_82520_(0.0D, e.m_20206_() * 0.5D, 0.0D).m_82546_(eye);
            double along = to.m_82526_(look);
            // The inflated box also returns entities behind the eye or past REACH, so they are
            // dropped here.
            if (along < 0.0D || along > REACH) {
                continue;
            }
            // Accepts an entity whose distance from the ray is below 0.8 plus its width; for
            // example, 1 block off the ray with width 0.6 passes (1 < 1.4). Among those, the
            // smallest along wins, but only if the caster has line of sight to it.
            if (to.m_82546_(look.m_82490_(along)).m_82553_() < 0.8D + e.m_20205_()
                    && along < bestAlong && caster.m_142582_(e)) {
                best = e;
                bestAlong = along;
            }
        }
        return best;
    }
}
