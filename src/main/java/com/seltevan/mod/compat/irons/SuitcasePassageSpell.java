package com.seltevan.mod.compat.irons;

import com.seltevan.mod.util.SuitcaseCrossing;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;

/**
 * Suitcase Passage: after a five-second cast the reader crosses between the Island and the world
 * ({@link SuitcaseCrossing}). Sneaking during the cast draws the circle: everything living inside
 * it comes along, bosses aside. The circle costs {@link #CIRCLE_MANA} more mana, unless the cast
 * comes from a scroll.
 */
class SuitcasePassageSpell extends InkSpell {

    /** The Ender school of Iron's Spellbooks. */
    static final ResourceLocation ENDER = new ResourceLocation("irons_spellbooks", "ender");
    /** Extra mana the circle takes. */
    static final int CIRCLE_MANA = 60;

    /**
     * The spell id, school and rarity go to the InkSpell constructor; the last two arguments are
     * used as InkSpell defines them.
     */
    SuitcasePassageSpell() {
        super("suitcase_passage", ENDER, SpellRarity.UNCOMMON, 5, 60.0);
        this.baseManaCost = 40;
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 1;
        this.spellPowerPerLevel = 1;
        // The cast length comes from SuitcaseCrossing's own constant, so the spell and the
        // crossing always agree on it.
        this.castTime = SuitcaseCrossing.PASSAGE_CAST_TICKS;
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
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The tooltip radius uses the same passageRadius call as onCast, so the radius shown is
        // the radius used at that level.
        return List.of(info("radius", SuitcaseCrossing.passageRadius(level)));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        // Only a server player that SuitcaseCrossing allows to cross goes anywhere; any other
        // caster skips straight to super.onCast.
        if (entity instanceof ServerPlayer reader && SuitcaseCrossing.canCross(reader)) {
            float radius = SuitcaseCrossing.passageRadius(spellLevel);
            // An empty company means the reader crosses alone. It stays empty when not sneaking or
            // when the circle cannot be paid for.
            List<LivingEntity> company = List.of();
            if (reader.m_6144_()) {
                // The circle is paid for on top of the spell, except from a scroll or in creative.
                boolean free = source == CastSource.SCROLL || reader.m_7500_();
                // Without MagicData the circle counts as unaffordable unless it is free. The test
                // is >=, so exactly 60 mana pays: 75 mana leaves 15.
                if (free || (data != null && data.getMana() >= CIRCLE_MANA)) {
                    // The mana is taken before the circle is gathered, so it is spent even if
                    // nobody stands inside.
                    if (!free) data.setMana(data.getMana() - CIRCLE_MANA);
                    company = SuitcaseCrossing.circle(reader, radius);
                } else {
                    reader.m_5661_(Component.m_237113_("\u00a77Not enough mana for the circle \u2014 you cross alone."), true);
                }
            }
            // The radius is passed even when the company is empty.
            SuitcaseCrossing.cross(reader, company, radius);
        }
        // This runs for every caster, including those that could not cross.
        super.onCast(level, spellLevel, entity, source, data);
    }
}
