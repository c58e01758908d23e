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
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Ink Veil: gives the caster a timed effect, makes nearby mobs targeting the
 * caster drop it, and plays an ink cloud over the caster via {@link InkFxPacket}.
 */
class InkVeilSpell extends InkSpell {

    /** Radius in which mobs targeting the caster forget it. */
    static final double LOSE_RADIUS = 16.0;

    InkVeilSpell() {
        // A 25 s cooldown is long compared with the effect, which lasts at most 20 s.
        super("ink_veil", SpellRarity.UNCOMMON, 5, 25.0);
        this.baseManaCost = 35;
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 1;
    }

    /** Effect length in seconds = spell power, capped at 20. */
    private int seconds(int level, LivingEntity caster) {
        // Spell power is rounded to whole seconds; level 1 with base power 4 gives 4 s.
        return Math.min(20, Math.round(getSpellPower(level, caster)));
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(
                info("effect_length", seconds(level, caster)),
                info("distance", LOSE_RADIUS));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.INK_VEIL.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        int ticks = seconds(spellLevel, entity) * 20;
        // Amplifier 1 from spell level 3 up; the flags hide particles but keep the icon.
        entity.m_7292_(new MobEffectInstance(MobEffects.f_19606_, ticks, spellLevel >= 3 ? 1 : 0, false, false, true));
        for (Mob m : level.m_6443_(Mob.class, entity.m_20191_().m_82400_(LOSE_RADIUS),
                m -> m.m_5448_() == entity)) {
            m.m_6710_(null); // forget the caster
            // Clearing the target alone would leave the current path running toward the caster.
            m.m_21573_().m_26573_(); // stop what they're walking toward
        }
        // Ink cloud over the caster.
        ModNetwork.sendToTrackingAndSelf(entity, new InkFxPacket((byte) 0,
                entity.m_19879_(), ticks, Vec3.f_82478_, Vec3.f_82478_, -1, tint(entity)));
        super.onCast(level, spellLevel, entity, source, data);
    }
}
