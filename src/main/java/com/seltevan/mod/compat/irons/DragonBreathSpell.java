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
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Dragon Breath. Spawns an {@link InkSigilEntity} breath in front of the
 * caster along its look direction, running for {@link #TICKS} ticks and
 * dealing damage derived from the caster's spell power.
 */
class DragonBreathSpell extends InkSpell {

    /** Breath duration in ticks. */
    static final int TICKS = 22;

    /** Flame reach in blocks. */
    static float reach(int level) {
        // For example, level 4 gives 8 blocks.
        return 6f + 0.5f * level;
    }

    DragonBreathSpell() {
        // Arguments are passed straight to InkSpell; their meaning is defined there.
        super("dragon_breath", SpellRarity.RARE, 6, 12D);
        this.baseManaCost = 45;
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 4;
        this.spellPowerPerLevel = 1;
    }

    /** Per-pulse damage, from the caster's spell power. */
    private float pulse(int level, LivingEntity caster) {
        // Half of the spell power per pulse; with base power 4 plus 1 per level, this tracks
        // getSpellPower.
        return getSpellPower(level, caster) * 0.5f;
    }

    @Override
    protected boolean tinted() {
        return false;
    }

    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(
            info("damage", pulse(level, caster)),
            info("distance", reach(level)),
            info("effect_length", TICKS / 20D));
    }

    /** Flame sound ({@code ModSounds.DRAGON_BREATH}). */
    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.DRAGON_BREATH.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource castSource, MagicData playerMagicData) {
        Vec3 look = entity.m_20154_();
        // The breath starts 0.6 blocks ahead of the eye position along the look vector, so it does
        // not begin inside the caster.
        InkSigilEntity.breath(level, entity,
                entity.m_146892_().m_82549_(look.m_82490_(0.6)), look,
                reach(spellLevel), TICKS, pulse(spellLevel, entity)).spell(getSpellId());
        // The base class runs after the sigil is spawned.
        super.onCast(level, spellLevel, entity, castSource, playerMagicData);
    }
}
