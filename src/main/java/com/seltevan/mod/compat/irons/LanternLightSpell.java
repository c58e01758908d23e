/*
 * Reveals living entities around the caster and opens a sigil at the caster's feet. onCast takes
 * the radius from spell power, capped at 48, and the duration from the level. It gathers every
 * other entity within that sphere, removes one effect from each and gives each a glowing effect
 * sourced to the caster. Last it opens an InkSigilEntity with the same radius. getUniqueInfo
 * reports the same radius and seconds that onCast uses.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkSigilEntity;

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
import net.minecraft.world.level.Level;

/**
 * Lantern Light — every living entity around the caster loses invisibility and glows for a while,
 * and a sigil opens at the caster's feet.
 */
class LanternLightSpell extends InkSpell {

    LanternLightSpell() {
        super("lantern_light", SpellRarity.RARE, 5, 30.0);
        baseManaCost = 25;
        manaCostPerLevel = 5;
        baseSpellPower = 12;
        spellPowerPerLevel = 4;
    }

    /**
     * Example: spell power 20 gives radius 20; spell power 60 is cut to 48.
     */
    private float radius(int level, LivingEntity caster) {
        // radius follows spell power, capped at 48 blocks
        return Math.min(48f, getSpellPower(level, caster));
    }

    /**
     * Level 1 gives 10 seconds; level 5 gives 18.
     */
    private static int seconds(int level) {
        return 8 + 2 * level;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(info("radius", radius(level, caster)), info("effect_length", seconds(level)));
    }

    @Override
    protected boolean tinted() {
        return false; // not ink-tinted
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.LANTERN_LIGHT.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        float r = radius(spellLevel, entity);
        // Seconds to ticks at 20 per second: level 5 gives 18 × 20 = 360 ticks.
        int ticks = seconds(spellLevel) * 20;
        // The query box is the caster's box grown by r on every side, a cube. The filter keeps
        // only entities within r by comparing squared distance to r*r, which needs no square root.
        // It also drops the caster and any entity failing m_6084_.
        for (LivingEntity e : level.m_6443_(LivingEntity.class, entity.m_20191_().m_82400_(r),
                other -> other != entity && other.m_6084_() && other.m_20280_(entity) <= r * r)) {
            // strip invisibility and mark with glowing
            e.m_21195_(MobEffects.f_19609_);
            // Amplifier 0, with ambient and visible false and the icon shown; the caster is passed
            // as the effect's source.
            e.m_147207_(new MobEffectInstance(MobEffects.f_19619_, ticks, 0, false, false, true), entity);
        }
        // Same argument order as InkWellSpell's well, but with zero power and a null effect, and
        // the sigil's radius matches the reveal area r.
        InkSigilEntity.open(level, entity, entity.m_20182_(), (byte) 3, r, 1, 0.0F, null);
        super.onCast(level, spellLevel, entity, source, playerMagicData);
    }
}
