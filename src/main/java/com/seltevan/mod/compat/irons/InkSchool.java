/*
 * Declares the Ink school for Iron's Spellbooks: its two attributes, the school entry that refers
 * to them, and fourteen spells, all held in deferred registers. register must be called with the
 * mod event bus before those registries fire. It attaches the three registers, adds a listener
 * that gives both attributes to entity types, and chains the Fate, Guiding and Sonetto school
 * registration. It then installs the damage-source lookups that ink orbs and sigils call.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkOrbEntity;
import com.seltevan.mod.entity.InkSigilEntity;

import io.redspace.ironsspellbooks.api.attribute.MagicRangedAttribute;
import io.redspace.ironsspellbooks.api.registry.SchoolRegistry;
import io.redspace.ironsspellbooks.api.registry.SpellRegistry;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.SchoolType;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Ink school for Iron's Spellbooks: its attributes, the school itself
 * and its spells.
 */
public final class InkSchool {

    private InkSchool() {
    }

    // ------------------------------------------------------------------
    // The school
    // ------------------------------------------------------------------

    public static final ResourceLocation INK = new ResourceLocation("seltevan", "ink");

    /** Items tagged as a focus for the school. */
    public static final TagKey<Item> FOCUS = ItemTags.create(new ResourceLocation("seltevan", "ink_focus"));

    /**
     * Key in the damage type registry; the school entry passes it on as its damage type.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
            new ResourceLocation("seltevan", "ink_magic"));

    /** The colour of the school's name. */
    public static final int COLOUR = 0x6f7bff;

    /** The school's spell power and magic resistance attributes. */
    private static final DeferredRegister<Attribute> ATTRIBUTES = DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "seltevan");
    /**
     * Default 1 within a range of -100 to 100; the supplier runs only when the attribute registry
     * fires.
     */
    public static final RegistryObject<Attribute> INK_SPELL_POWER = ATTRIBUTES.register("ink_spell_power",
            () -> new MagicRangedAttribute("attribute.seltevan.ink_spell_power", 1, -100, 100).m_22084_(true));
    public static final RegistryObject<Attribute> INK_MAGIC_RESIST = ATTRIBUTES.register("ink_magic_resist",
            () -> new MagicRangedAttribute("attribute.seltevan.ink_magic_resist", 1, -100, 100).m_22084_(true));

    private static final DeferredRegister<SchoolType> SCHOOLS = DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "seltevan");

    /**
     * Binds the school id, focus tag, coloured name, both attributes, cast sound and damage type;
     * the attributes are passed as registry objects, not as resolved values.
     */
    public static final RegistryObject<SchoolType> SCHOOL = SCHOOLS.register("ink",
            () -> new SchoolType(INK, FOCUS,
                    Component.m_237115_("school.seltevan.ink").m_130948_(Style.f_131099_.m_178520_(COLOUR)),
                    INK_SPELL_POWER, INK_MAGIC_RESIST, ModSounds.MANUS_INK_CAST, DAMAGE));

    // ------------------------------------------------------------------
    // The spells
    // ------------------------------------------------------------------

    private static final DeferredRegister<AbstractSpell> SPELLS = DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "seltevan");

    /**
     * The names match the ids the shown spell classes give InkSpell (ink_orb, ink_rain, ink_mend);
     * the damage lookups below resolve a spell by the id it reports, so the two must stay equal.
     */
    public static final RegistryObject<AbstractSpell> INK_ORB = SPELLS.register("ink_orb", InkOrbSpell::new);
    public static final RegistryObject<AbstractSpell> INK_VOLLEY = SPELLS.register("ink_volley", InkVolleySpell::new);
    public static final RegistryObject<AbstractSpell> INK_WELL = SPELLS.register("ink_well", InkWellSpell::new);
    public static final RegistryObject<AbstractSpell> LANTERN_LIGHT = SPELLS.register("lantern_light", LanternLightSpell::new);
    public static final RegistryObject<AbstractSpell> INK_VEIL = SPELLS.register("ink_veil", InkVeilSpell::new);
    public static final RegistryObject<AbstractSpell> INK_STEP = SPELLS.register("ink_step", InkStepSpell::new);
    public static final RegistryObject<AbstractSpell> INK_SNARE = SPELLS.register("ink_snare", InkSnareSpell::new);
    public static final RegistryObject<AbstractSpell> INK_RAIN = SPELLS.register("ink_rain", InkRainSpell::new);
    public static final RegistryObject<AbstractSpell> DRAGON_BREATH = SPELLS.register("dragon_breath", DragonBreathSpell::new);
    public static final RegistryObject<AbstractSpell> INK_TETHER = SPELLS.register("ink_tether", InkTetherSpell::new);
    public static final RegistryObject<AbstractSpell> INK_TIDE = SPELLS.register("ink_tide", InkTideSpell::new);
    public static final RegistryObject<AbstractSpell> LANTERN_FLARE = SPELLS.register("lantern_flare", LanternFlareSpell::new);
    public static final RegistryObject<AbstractSpell> INK_MEND = SPELLS.register("ink_mend", InkMendSpell::new);
    public static final RegistryObject<AbstractSpell> SUITCASE_PASSAGE = SPELLS.register("suitcase_passage", SuitcasePassageSpell::new);

    // ------------------------------------------------------------------
    // Wiring
    // ------------------------------------------------------------------

    /**
     * Registers this school's attributes, school and spells, the Fate,
     * Guiding and Sonetto schools, and the spell damage sources used by
     * ink orbs and sigils.
     */
    public static void register(IEventBus modBus) {
        // Attaching the registers here is what lets Forge fill them; calling get() on their
        // objects before then fails.
        ATTRIBUTES.register(modBus);
        SCHOOLS.register(modBus);
        SPELLS.register(modBus);
        modBus.addListener(InkSchool::attributes);
        // The other schools register through the same bus within this call, so callers invoke only
        // this method.
        FateSchool.register(modBus);
        GuidingSchool.register(modBus);
        SonettoSchool.register(modBus);

        // Static hooks on the entity classes that turn a spell id and owner into that spell's
        // damage source, so damage from orbs and sigils carries the casting spell's source.
        InkOrbEntity.SPELL_DAMAGE =
                (id, owner) -> SpellRegistry.getSpell(id).getDamageSource(owner);
        InkSigilEntity.SPELL_DAMAGE =
                (id, owner) -> SpellRegistry.getSpell(id).getDamageSource(owner);
        SelteVanMod.LOGGER.info("[SelteVan] Iron's Spellbooks found: the Ink, Fate, Guiding One and Sonetto schools are registered");
    }

    /**
     * Adds both attributes to each entity type the event reports, so those entities can hold Ink
     * spell power and Ink magic resistance.
     */
    private static void attributes(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(type -> {
            event.add(type, INK_SPELL_POWER.get());
            event.add(type, INK_MAGIC_RESIST.get());
        });
    }
}
