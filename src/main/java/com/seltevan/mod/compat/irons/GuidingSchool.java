/*
 * Declares the Guiding school like FateSchool: an id, a focus tag, a damage type key, two ranged
 * attributes, the school and four spells, each group held in its own deferred register. Nothing is
 * live until register attaches those registers to the mod event bus. That call also adds the
 * attribute listener and points GuidingSkills.STAFF at GuidingSpells.castFromStaff, so staff
 * casting in the guiding skills reaches the spell code only after register has run.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.guiding.GuidingSkills;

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
import net.minecraft.sounds.SoundEvents;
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
 * The Guiding school for Iron's Spellbooks: attributes, the school and its
 * four spells (Sublime Phantasm, Murmurs of Reality, The Glitch, Descent
 * after Vanishing), all registered through {@link #register}.
 */
public final class GuidingSchool {
    private GuidingSchool() {}

    public static final ResourceLocation GUIDING = new ResourceLocation("seltevan", "guiding");
    public static final TagKey<Item> FOCUS = ItemTags.create(new ResourceLocation("seltevan", "guiding_focus"));
    /**
     * Only the key is created; this class registers no damage type under it.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
        new ResourceLocation("seltevan", "guiding_magic"));
    /** The Guiding school's display tint. */
    public static final int COLOUR = 0x3F6BFF;

    private static final DeferredRegister<Attribute> ATTRIBUTES =
        DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "seltevan");
    /**
     * Default 1, bounded -100 to 100; both attributes are passed to SCHOOL in
     * power-then-resistance order.
     */
    public static final RegistryObject<Attribute> GUIDING_SPELL_POWER = ATTRIBUTES.register("guiding_spell_power",
        () -> new MagicRangedAttribute("attribute.seltevan.guiding_spell_power", 1, -100, 100).m_22084_(true));
    public static final RegistryObject<Attribute> GUIDING_MAGIC_RESIST = ATTRIBUTES.register("guiding_magic_resist",
        () -> new MagicRangedAttribute("attribute.seltevan.guiding_magic_resist", 1, -100, 100).m_22084_(true));

    private static final DeferredRegister<SchoolType> SCHOOLS =
        DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "seltevan");
    /**
     * Unlike Fate, the cast sound is a vanilla SoundEvents entry wrapped in a lambda so it fits
     * the same slot Fate fills with ModSounds.FATE_WHEEL.
     */
    public static final RegistryObject<SchoolType> SCHOOL = SCHOOLS.register("guiding", () ->
        new SchoolType(GUIDING, FOCUS,
            Component.m_237115_("school.seltevan.guiding").m_130948_(Style.f_131099_.m_178520_(COLOUR)),
            GUIDING_SPELL_POWER, GUIDING_MAGIC_RESIST, () -> SoundEvents.f_276532_, DAMAGE));

    private static final DeferredRegister<AbstractSpell> SPELLS =
        DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "seltevan");
    /**
     * Each spell is constructed from GuidingSpells only when the spell registry fires, so these
     * registry names are the ids Iron's sees, not the class names.
     */
    public static final RegistryObject<AbstractSpell> SUBLIME_PHANTASM =
        SPELLS.register("sublime_phantasm", GuidingSpells.Phantasm::new);
    public static final RegistryObject<AbstractSpell> MURMURS_OF_REALITY =
        SPELLS.register("murmurs_of_reality", GuidingSpells.Murmurs::new);
    public static final RegistryObject<AbstractSpell> THE_GLITCH =
        SPELLS.register("the_glitch", GuidingSpells.Glitch::new);
    public static final RegistryObject<AbstractSpell> DESCENT_AFTER_VANISHING =
        SPELLS.register("descent_after_vanishing", GuidingSpells.Descent::new);

    /**
     * Needs to run before registry events fire; the STAFF assignment replaces whatever hook
     * GuidingSkills held before, so the last caller wins.
     */
    static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        SCHOOLS.register(modBus);
        SPELLS.register(modBus);
        modBus.addListener(GuidingSchool::attributes);
        // Hook staff casting into the guiding skills.
        GuidingSkills.STAFF = GuidingSpells::castFromStaff;
    }

    /**
     * Mirrors FateSchool.attributes: every entity type the event lists gets both Guiding
     * attributes, and get works here because attributes are registered before this event.
     */
    private static void attributes(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(type -> {
            event.add(type, GUIDING_SPELL_POWER.get());
            event.add(type, GUIDING_MAGIC_RESIST.get());
        });
    }
}
