/*
 * Fires a single InkOrbEntity from just below and in front of the caster's eyes, moving at SPEED
 * along the look for LIFE ticks. The orb carries the spell's power as damage, the spell id and the
 * caster's tint.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkOrbEntity;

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
 * Ink Tether: fires a fast, short-lived damaging {@link InkOrbEntity} along the
 * caster's look.
 */
class InkTetherSpell extends InkSpell {

    /**
     * Orb lifetime in ticks.
     */
    static final int LIFE = 15;
    /**
     * Orb speed per tick; the tooltip distance is SPEED × LIFE = 1.4 × 15 = 21 blocks.
     */
    static final double SPEED = 1.4;

    InkTetherSpell() {
        super("ink_tether", SpellRarity.UNCOMMON, 5, 5.0);
        this.baseManaCost = 20;
        this.manaCostPerLevel = 3;
        this.baseSpellPower = 3;
        this.spellPowerPerLevel = 1;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(
                info("damage", getSpellPower(level, caster)),
                info("distance", SPEED * LIFE));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.INK_TETHER.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        Vec3 look = entity.m_20154_();
        // The spawn point is 0.2 below the eyes and 0.6 along the look; kind 4 and LIFE go to
        // fire, and spell and tint are chained onto the returned orb.
        InkOrbEntity.fire(level, entity, entity.m_146892_().m_82520_(0, -0.2, 0).m_82549_(look.m_82490_(0.6)),
                look.m_82490_(SPEED), (byte) 4, getSpellPower(spellLevel, entity), LIFE, null)
                .spell(getSpellId()).tint(tint(entity));
        super.onCast(level, spellLevel, entity, source, data);
    }
}
