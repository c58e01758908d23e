/*
 * Declares the Fate school for Iron's Spellbooks: its id, focus item tag, damage type key and
 * colour, two ranged attributes, the school itself and one spell, Thread of Return. The
 * attributes, school and spell are held in three deferred registers that only take effect once
 * register attaches them to the mod event bus. The same call hooks a listener that adds both
 * attributes to entity types.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;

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

/** Fate school registration for Iron's Spellbooks. */
public final class FateSchool {
    private FateSchool() {}

    public static final ResourceLocation FATE = new ResourceLocation("seltevan", "fate");
    public static final TagKey<Item> FOCUS = ItemTags.create(new ResourceLocation("seltevan", "fate_focus"));
    /**
     * Only the key is created here; this class registers no damage type under it.
     */
    public static final ResourceKey<DamageType> DAMAGE = ResourceKey.m_135785_(Registries.f_268580_,
        new ResourceLocation("seltevan", "fate_magic"));
    public static final int COLOUR = 0xF2C94C;

    private static final DeferredRegister<Attribute> ATTRIBUTES =
        DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "seltevan");
    /**
     * Both attributes default to 1 within -100 to 100, and both are passed to SCHOOL in
     * power-then-resistance order.
     */
    public static final RegistryObject<Attribute> FATE_SPELL_POWER = ATTRIBUTES.register("fate_spell_power",
        () -> new MagicRangedAttribute("attribute.seltevan.fate_spell_power", 1, -100, 100).m_22084_(true));
    public static final RegistryObject<Attribute> FATE_MAGIC_RESIST = ATTRIBUTES.register("fate_magic_resist",
        () -> new MagicRangedAttribute("attribute.seltevan.fate_magic_resist", 1, -100, 100).m_22084_(true));

    private static final DeferredRegister<SchoolType> SCHOOLS =
        DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "seltevan");
    /**
     * Built lazily inside the supplier, so the attribute RegistryObjects and the sound are handed
     * over as references rather than resolved here; the school name is styled in COLOUR.
     */
    public static final RegistryObject<SchoolType> SCHOOL = SCHOOLS.register("fate", () ->
        new SchoolType(FATE, FOCUS,
            Component.m_237115_("school.seltevan.fate").m_130948_(Style.f_131099_.m_178520_(COLOUR)),
            FATE_SPELL_POWER, FATE_MAGIC_RESIST, ModSounds.FATE_WHEEL, DAMAGE));

    private static final DeferredRegister<AbstractSpell> SPELLS =
        DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "seltevan");
    public static final RegistryObject<AbstractSpell> THREAD_OF_RETURN =
        SPELLS.register("thread_of_return", ThreadOfReturnSpell::new);

    /**
     * Needs to run before registry events fire, or none of the entries exist; the three registers
     * do not depend on each other's order.
     */
    static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        SCHOOLS.register(modBus);
        SPELLS.register(modBus);
        modBus.addListener(FateSchool::attributes);
    }

    /**
     * Adds both attributes to every entity type the event reports; get works here because
     * attribute registration finishes before this event fires.
     */
    private static void attributes(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(type -> {
            event.add(type, FATE_SPELL_POWER.get());
            event.add(type, FATE_MAGIC_RESIST.get());
        });
    }
}
