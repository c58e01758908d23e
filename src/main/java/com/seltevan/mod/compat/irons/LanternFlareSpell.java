/*
 * Fires a charged flash for the Iron's Spells framework: the LONG cast type holds the caster for
 * castTime ticks while the start sound plays, then onCast hands the caster's eye position, look
 * vector, RANGE, level-scaled spell power and the caster's damage source to
 * LanternBearerEntity.flash. The flash runs only on the server, while super.onCast runs on both
 * sides. No finish sound plays, and tinted() returning false keeps the ink tint off this spell.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.LanternBearerEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/** Lantern Flare — a charged flash fired along the caster's look. */
class LanternFlareSpell extends InkSpell {
    /**
     * One constant feeds both the flash reach and the "distance" info line, so the tooltip and the
     * effect always agree.
     */
    static final double RANGE = 10.0;

    LanternFlareSpell() {
        super("lantern_flare", SpellRarity.UNCOMMON, 5, 15.0);
        baseManaCost = 25;
        manaCostPerLevel = 4;
        baseSpellPower = 2;
        spellPowerPerLevel = 1;
        // castTime is in ticks; at 20 ticks per second, 20 gives the one-second charge.
        castTime = 20; // 1s charge
    }

    @Override
    public CastType getCastType() {
        return CastType.LONG;
    }

    @Override
    protected boolean tinted() {
        return false; // not ink-tinted
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The damage line shows the same getSpellPower value for this level and caster that onCast
        // passes to the flash.
        return List.of(info("damage", getSpellPower(level, caster)), info("distance", RANGE));
    }

    @Override
    public Optional<SoundEvent> getCastStartSound() {
        return Optional.of(ModSounds.LANTERN_FLARE.get());
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        // flash needs a ServerLevel, so a client-side call skips it; super.onCast still runs
        // either way.
        if (level instanceof ServerLevel server) {
            LanternBearerEntity.flash(server, entity, entity.m_146892_(), entity.m_20154_(),
                    RANGE, getSpellPower(spellLevel, entity), getDamageSource(entity), 0);
        }
        super.onCast(level, spellLevel, entity, source, playerMagicData);
    }
}
