/*
 * Fires a horizontal fan of count(level) InkOrbEntity shots centred on the caster's look. Each
 * shot gets half the spell power, speed 1.25 and a life of 40, and all leave from one point just
 * ahead of the eyes. Each direction is the look vector rotated about the vertical axis by a
 * multiple of SPREAD.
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
 * Ink Volley: a horizontal fan of {@link InkOrbEntity} shots, each dealing half
 * the spell power; the shot count scales with level.
 */
class InkVolleySpell extends InkSpell {

    private static final float SPREAD = 12f; // degrees between the fan spokes

    InkVolleySpell() {
        super("ink_volley", SpellRarity.UNCOMMON, 8, 6.0);
        this.baseManaCost = 30;
        this.manaCostPerLevel = 4;
        this.baseSpellPower = 8;
        this.spellPowerPerLevel = 1;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.MANUS_INK_VOLLEY.get());
    }

    /** Shots per volley: 3, +1 every three levels, capped at 5. */
    static int count(int level) {
        // Level 1 gives 3 shots, level 4 gives 4, and levels 7 and 8 give 5.
        return Math.min(5, 3 + (level - 1) / 3);
    }

    private float damage(int level, LivingEntity caster) {
        // Spell power 10 gives 5 damage per orb, and this halved value is also what the tooltip
        // shows.
        return getSpellPower(level, caster) * 0.5f;
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(
                info("damage", damage(level, caster)),
                info("projectile_count", count(level)));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        Vec3 look = entity.m_20154_();
        Vec3 from = entity.m_146892_().m_82520_(0, -0.15, 0).m_82549_(look.m_82490_(0.7));
        int n = count(spellLevel);
        for (int i = 0; i < n; i++) {
            // Offsets are centred on the look: n = 4 gives -1.5, -0.5, 0.5 and 1.5 spokes, which
            // is -18°, -6°, 6° and 18°, converted to radians.
            float r = (i - (n - 1) / 2f) * SPREAD * 0.017453292F;
            double c = Math.cos(r), s = Math.sin(r);
            // Rotates x and z about the vertical axis and keeps y, so pitch is shared by every
            // shot. Renormalising then fixes the speed at 1.25.
            Vec3 dir = new Vec3(look.f_82479_ * c - look.f_82481_ * s, look.f_82480_,
                    look.f_82479_ * s + look.f_82481_ * c);
            InkOrbEntity.fire(level, entity, from, dir.m_82541_().m_82490_(1.25), (byte) 3,
                    damage(spellLevel, entity), 40, null).spell(getSpellId()).tint(tint(entity));
        }
        super.onCast(level, spellLevel, entity, source, data);
    }
}
