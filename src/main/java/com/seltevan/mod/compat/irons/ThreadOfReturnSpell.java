package com.seltevan.mod.compat.irons;

import com.seltevan.mod.fate.FateRite;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Thread of Return, the Fate school's spell: opens the revival rite ({@link FateRite#begin}), where
 * the caster chooses a fallen player and pulls them back up the thread. The rite keeps its own
 * two-hour wait on the caster; a refusal (waiting, busy, nobody to bring back) is shown instead.
 */
class ThreadOfReturnSpell extends InkSpell {

    /**
     * The two-hour wait is kept by FateRite, not by anything set in this constructor.
     */
    ThreadOfReturnSpell() {
        super("thread_of_return", FateSchool.FATE, SpellRarity.LEGENDARY, 3, 7200.0);
        this.baseManaCost = 150;
        this.manaCostPerLevel = 25;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 1;
        // A short charge before the thread takes hold.
        this.castTime = 30;
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    protected boolean tinted() {
        return false;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        if (entity instanceof ServerPlayer p) {
            // The rite's own checks come first. A non-null refusal stops the cast from opening the
            // rite at all.
            Component refusal = FateRite.refusal(p);
            if (refusal != null) {
                p.m_5661_(refusal, true);
            } else {
                // The spell level is passed on as given; the rite decides what it changes.
                FateRite.begin(p, spellLevel);
            }
        }
        // This runs whether the rite opened or was refused, and for casters that are not players.
        super.onCast(level, spellLevel, entity, source, data);
    }
}
