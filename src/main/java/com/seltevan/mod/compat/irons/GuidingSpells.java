/*
 * Defines four Iron's Spellbooks spells for the Guiding school and a helper that casts two of them
 * from a staff. Each spell sets its mana and power scaling in its constructor, lifts its minimum
 * level through getMinLevel and getMinLevelForRarity, and reports its numbers through
 * getUniqueInfo. On a server level, each spell's onCast hands an aimed point (or, for Descent, the
 * caster) to a GuidingSkills effect and then calls the parent onCast. The size helpers, such as
 * count and circle, feed both the tooltip and the cast, so the shown figures match what happens.
 * castFromStaff looks a spell up by its registered id and starts it at STAFF_LEVEL.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.guiding.GuidingSkills;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The Guiding One's spells in the Guiding school: three epic spells and
 * one legendary ultimate, plus the hook her staff casts through.
 */
final class GuidingSpells {

    /**
     * Holds only static members and nested spell classes, so it is never instantiated.
     */
    private GuidingSpells() {
    }

    /** The level the staff casts its spells at. */
    static final int STAFF_LEVEL = 7;
    /** The lowest level her epic spells are kept at. */
    static final int START = 7;
    /** The lowest level her ultimate is kept at. */
    static final int ULTIMATE_START = 9;

    /** A burst of stars thrown at the aimed point. */
    static final class Phantasm extends InkSpell {

        Phantasm() {
            // The id string must equal the path castFromStaff builds for the star burst, or a
            // staff cast of it returns false.
            super("sublime_phantasm", GuidingSchool.GUIDING, SpellRarity.EPIC,
                    10, 1.5D);
            // Per-level scaling for mana cost and spell power; the resulting power is both the
            // tooltip damage and the value handed to the starbursts.
            this.baseManaCost = 40;
            this.manaCostPerLevel = 3;
            this.baseSpellPower = 5;
            this.spellPowerPerLevel = 1;
        }

        /* The caster's tint is not applied to this spell. */
        @Override
        protected boolean tinted() {
            return false;
        }

        /** Never offered below the staff's level. */
        public int getMinLevel() {
            return STAFF_LEVEL;
        }

        /**
         * A non-positive parent result passes through unchanged; any other result is lifted to at
         * least STAFF_LEVEL, so a parent value of 3 becomes 7 and a value of 9 stays 9.
         */
        @Override
        public int getMinLevelForRarity(SpellRarity rarity) {
            int level = super.getMinLevelForRarity(rarity);
            return level <= 0 ? level : Math.max(STAFF_LEVEL, level);
        }

        /** Three stars, plus one more for every three levels. */
        static int count(int level) {
            // Integer division: level 7 gives 3 + 2 = 5 stars, level 10 gives 6, and level 0 gives
            // 3.
            return 3 + level / 3;
        }

        /**
         * The projectile count comes from the same count helper onCast uses, so the tooltip number
         * is the number fired.
         */
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(
                    info("damage", getSpellPower(spellLevel, caster)),
                    info("projectile_count", count(spellLevel)));
        }

        @Override
        public Optional<SoundEvent> getCastFinishSound() {
            return Optional.of(SoundEvents.f_276532_);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            // Effects run only on a server level; on a client level the call still falls through
            // to the parent onCast.
            if (level instanceof ServerLevel server) {
                // Passes the aimed point, the star count, the full spell power and this spell's
                // own damage source.
                GuidingSkills.starbursts(server, entity, GuidingSkills.aim(entity),
                        count(spellLevel), getSpellPower(spellLevel, entity),
                        getDamageSource(entity));
            }
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    /** A beam from the sky at the aimed point. */
    static final class Murmurs extends InkSpell {

        Murmurs() {
            // Same registration pattern as Phantasm; this is the id castFromStaff picks when beam
            // is true.
            super("murmurs_of_reality", GuidingSchool.GUIDING, SpellRarity.EPIC,
                    10, 24.0D);
            this.baseManaCost = 250;
            this.manaCostPerLevel = 15;
            this.baseSpellPower = 40;
            this.spellPowerPerLevel = 3;
        }

        @Override
        protected boolean tinted() {
            return false;
        }

        public int getMinLevel() {
            return STAFF_LEVEL;
        }

        @Override
        public int getMinLevelForRarity(SpellRarity rarity) {
            int level = super.getMinLevelForRarity(rarity);
            return level <= 0 ? level : Math.max(STAFF_LEVEL, level);
        }

        /** Three blocks, plus a tenth of a block per level. */
        static float circle(int level) {
            // Level 7 gives 3.7 blocks and level 10 gives 4.0, as a float with no rounding.
            return 3F + 0.1F * level;
        }

        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(
                    info("damage", getSpellPower(spellLevel, caster)),
                    info("radius", circle(spellLevel)));
        }

        @Override
        public Optional<SoundEvent> getCastFinishSound() {
            return Optional.of(SoundEvents.f_11736_);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            if (level instanceof ServerLevel server) {
                // Read once so both damage figures come from the same power value.
                float damage = getSpellPower(spellLevel, entity);
                // Sends 28% of the power alongside the full power (a power of 100 sends 28 and
                // 100), together with the circle radius at the aimed point.
                GuidingSkills.skyBeam(server, entity, GuidingSkills.aim(entity),
                        circle(spellLevel), damage * 0.28F, damage,
                        getDamageSource(entity));
            }
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    /** The glitch at the aimed point. */
    static final class Glitch extends InkSpell {

        Glitch() {
            super("the_glitch", GuidingSchool.GUIDING, SpellRarity.EPIC,
                    10, 12.0D);
            this.baseManaCost = 120;
            this.manaCostPerLevel = 8;
            this.baseSpellPower = 15;
            this.spellPowerPerLevel = 2;
        }

        @Override
        protected boolean tinted() {
            return false;
        }

        public int getMinLevel() {
            return STAFF_LEVEL;
        }

        @Override
        public int getMinLevelForRarity(SpellRarity rarity) {
            int level = super.getMinLevelForRarity(rarity);
            return level <= 0 ? level : Math.max(STAFF_LEVEL, level);
        }

        /**
         * Glitch has no size helper, so its tooltip shows damage alone.
         */
        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(info("damage", getSpellPower(spellLevel, caster)));
        }

        @Override
        public Optional<SoundEvent> getCastFinishSound() {
            return Optional.of(SoundEvents.f_11852_);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            if (level instanceof ServerLevel server) {
                // Only the aimed point and the raw spell power are passed; no level-based size
                // reaches this effect.
                GuidingSkills.glitch(server, entity, GuidingSkills.aim(entity),
                        getSpellPower(spellLevel, entity),
                        getDamageSource(entity));
            }
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    /** Her legendary ultimate, centred on the caster. */
    static final class Descent extends InkSpell {

        Descent() {
            // Legendary rarity; its level floors use ULTIMATE_START instead of STAFF_LEVEL.
            super("descent_after_vanishing", GuidingSchool.GUIDING, SpellRarity.LEGENDARY,
                    10, 90.0D);
            this.baseManaCost = 450;
            this.manaCostPerLevel = 25;
            this.baseSpellPower = 16;
            this.spellPowerPerLevel = 2;
        }

        @Override
        protected boolean tinted() {
            return false;
        }

        public int getMinLevel() {
            return ULTIMATE_START;
        }

        @Override
        public int getMinLevelForRarity(SpellRarity rarity) {
            // Same clamp as the epic spells but at 9: a parent value of 5 becomes 9, and a
            // non-positive value passes through.
            int level = super.getMinLevelForRarity(rarity);
            return level <= 0 ? level : Math.max(ULTIMATE_START, level);
        }

        /** Fourteen blocks, plus one per level. */
        static float radius(int level) {
            // Level 9 gives 23 blocks and level 10 gives 24.
            return 14F + level;
        }

        public List<MutableComponent> getUniqueInfo(int spellLevel, LivingEntity caster) {
            return List.of(
                    info("damage", getSpellPower(spellLevel, caster)),
                    info("radius", radius(spellLevel)));
        }

        @Override
        public Optional<SoundEvent> getCastFinishSound() {
            return Optional.of(SoundEvents.f_215772_);
        }

        @Override
        public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
            if (level instanceof ServerLevel server) {
                // Centred on the caster, so no aim call is made.
                GuidingSkills.descent(server, entity, radius(spellLevel),
                        getSpellPower(spellLevel, entity),
                        getDamageSource(entity));
            }
            super.onCast(level, spellLevel, entity, source, data);
        }
    }

    /**
     * Casts the beam or the star burst from the staff in the main hand, at
     * {@link #STAFF_LEVEL}. Returns false if the spell is not registered.
     */
    static boolean castFromStaff(ServerPlayer player, ItemStack staff, boolean beam) {
        // Picks the beam spell when beam is true and the star burst otherwise, by its registered
        // id.
        AbstractSpell spell = SpellRegistry.getSpell(
                new ResourceLocation("seltevan", beam ? "murmurs_of_reality" : "sublime_phantasm"));
        // Guards against both a null result and the registry's empty spell, so a missing
        // registration returns false instead of casting.
        if (spell == null || spell == SpellRegistry.none()) {
            return false;
        }
        // Casts at STAFF_LEVEL with the staff stack from the main-hand slot, reported as a
        // spellbook cast source, and returns whatever the cast attempt reports.
        return spell.attemptInitiateCast(staff, STAFF_LEVEL, player.m_9236_(), player, CastSource.SPELLBOOK, true, "mainhand");
    }
}
