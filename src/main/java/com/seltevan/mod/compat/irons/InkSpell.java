package com.seltevan.mod.compat.irons;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.client.sound.ModSounds;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.Optional;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Shared base for the ink spells: instant casts with no cast time, tinted with
 *  the caster's arcanist aura colour. */
abstract class InkSpell extends AbstractSpell {

    /**
     * Namespaced under "seltevan", so each subclass only passes the short path such as
     * "ink_step".
     */
    private final ResourceLocation id;
    private final DefaultConfig config;

    InkSpell(String id, SpellRarity rarity, int maxLevel, double cooldownSeconds) {
        // Spells that do not name a school default to the ink school.
        this(id, InkSchool.INK, rarity, maxLevel, cooldownSeconds);
    }

    InkSpell(String id, ResourceLocation school, SpellRarity rarity, int maxLevel, double cooldownSeconds) {
        this.id = new ResourceLocation("seltevan", id);
        this.config = new DefaultConfig()
                .setMinRarity(rarity)
                .setSchoolResource(school)
                .setMaxLevel(maxLevel)
                .setCooldownSeconds(cooldownSeconds)
                .build();
        // A zero cast time matches the INSTANT cast type below.
        this.castTime = 0;
    }

    @Override public ResourceLocation getSpellResource() { return id; }
    @Override public DefaultConfig getDefaultConfig() { return config; }
    @Override public CastType getCastType() { return CastType.INSTANT; }

    @Override public Optional<SoundEvent> getCastStartSound() { return Optional.empty(); }
    /**
     * Subclasses override this with their own sound, or with empty to play one elsewhere.
     */
    @Override public Optional<SoundEvent> getCastFinishSound() { return Optional.of(ModSounds.MANUS_INK_CAST.get()); }

    /** Whether this spell's effects carry the caster's aura tint. */
    protected boolean tinted() {
        // Subclasses return false to send 0 for the tint and drop the aura colour.
        return true;
    }

    /** The caster's aura colour, or 0 (no tint) for non-players or when this spell
     *  opted out. */
    protected int tint(LivingEntity caster) {
        // Only players have arcanist data; mobs always get 0.
        if (tinted() && caster instanceof Player p) {
            return ArcanistData.getAuraColor(p).color;
        }
        return 0;
    }

    /** Tooltip line, rounding whole numbers clean (8 not 8.0). */
    static MutableComponent info(String key, double value) {
        // 8.0 shows as "8" and 2.5 as "2.5"; other fractions are shown to one decimal.
        String n = value == Math.rint(value) ? String.valueOf((long) value) : String.format("%.1f", value);
        // The key is looked up under Iron's Spellbooks' ui namespace, so it reuses that mod's
        // tooltip strings.
        return Component.m_237110_("ui.irons_spellbooks." + key, n);
    }
}
