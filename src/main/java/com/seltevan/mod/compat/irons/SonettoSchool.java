/*
 * Declares the SONETTO school for Iron's Spells through Forge deferred registers: two ranged
 * attributes, a SchoolType tying them to the focus tag, a coloured name, a cast sound and the
 * damage key, three spells and one mob effect. Entries are built from suppliers only when their
 * register fires. register(modBus) attaches the four registers to the mod bus and adds both
 * attributes to every entity type through EntityAttributeModificationEvent. It also hooks the
 * tick, stop and hurt listeners on the Forge bus and sets GlasfederItem.PEN, so pen casting relies
 * on register having run.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.item.GlasfederItem;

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
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The SONETTO spell school: its attributes, school type, spells and effect, plus the event hooks they need.
 */
public final class SonettoSchool {
    private SonettoSchool() {
    }

    /**
     * Shared id for the school; SchoolType receives it as its identifier.
     */
    public static final ResourceLocation SONETTO = new ResourceLocation("seltevan", "sonetto");
    /**
     * Passed to SchoolType as the school's focus item tag.
     */
    public static final TagKey<Item> FOCUS = ItemTags.create(new ResourceLocation("seltevan", "sonetto_focus"));
    /**
     * A ResourceKey registers nothing by itself; the SchoolType only gets this key for its damage
     * type.
     */
    public static final ResourceKey<DamageType> DAMAGE =
            ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("seltevan", "sonetto_magic"));

    /** School text colour (RGB). */
    public static final int COLOUR = 0xF0A860;

    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "seltevan");
    /**
     * Default 1.0, clamped to the range -100 to 100; the resist attribute below uses the same
     * bounds.
     */
    public static final RegistryObject<Attribute> SONETTO_SPELL_POWER = ATTRIBUTES.register("sonetto_spell_power", () ->
            new MagicRangedAttribute("attribute.seltevan.sonetto_spell_power", 1.0D, -100.0D, 100.0D).m_22084_(true));
    public static final RegistryObject<Attribute> SONETTO_MAGIC_RESIST = ATTRIBUTES.register("sonetto_magic_resist", () ->
            new MagicRangedAttribute("attribute.seltevan.sonetto_magic_resist", 1.0D, -100.0D, 100.0D).m_22084_(true));

    private static final DeferredRegister<SchoolType> SCHOOLS =
            DeferredRegister.create(SchoolRegistry.SCHOOL_REGISTRY_KEY, "seltevan");
    /**
     * The supplier passes the attribute RegistryObjects, not their values, and styles the name
     * text with COLOUR.
     */
    public static final RegistryObject<SchoolType> SCHOOL = SCHOOLS.register("sonetto", () ->
            new SchoolType(SONETTO, FOCUS,
                    Component.m_237115_("school.seltevan.sonetto")
                            .m_130948_(Style.f_131099_.m_178520_(COLOUR)),
                    SONETTO_SPELL_POWER, SONETTO_MAGIC_RESIST,
                    () -> SoundEvents.f_144243_, DAMAGE));

    private static final DeferredRegister<AbstractSpell> SPELLS =
            DeferredRegister.create(SpellRegistry.SPELL_REGISTRY_KEY, "seltevan");
    /**
     * Each spell is built from its constructor reference when the spell registry fires, one
     * instance per entry.
     */
    public static final RegistryObject<AbstractSpell> COMMANDMENT_V = SPELLS.register("commandment_v", SonettoSpells.Commandment::new);
    public static final RegistryObject<AbstractSpell> EXHORTATION_IX = SPELLS.register("exhortation_ix", SonettoSpells.Exhortation::new);
    public static final RegistryObject<AbstractSpell> UNRESTRICTED_CHANT = SPELLS.register("unrestricted_chant", SonettoSpells.Chant::new);

    private static final DeferredRegister<MobEffect> EFFECTS =
            DeferredRegister.create(ForgeRegistries.MOB_EFFECTS, "seltevan");
    public static final RegistryObject<MobEffect> EXHORTATION = EFFECTS.register("exhortation", ExhortationEffect::new);

    /**
     * Call once, with the mod event bus, before registry events fire, or the deferred entries are
     * never added.
     */
    static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        SCHOOLS.register(modBus);
        SPELLS.register(modBus);
        EFFECTS.register(modBus);
        // The attribute event goes on the mod bus, while the tick, stop and hurt events below go
        // on the global Forge bus.
        modBus.addListener(SonettoSchool::attributes);
        MinecraftForge.EVENT_BUS.addListener(SonettoSpells::serverTick);
        MinecraftForge.EVENT_BUS.addListener(SonettoSpells::serverStopped);
        MinecraftForge.EVENT_BUS.addListener(ExhortationEffect::onHurt);

        // the pen item casts through this school's spells
        GlasfederItem.PEN = SonettoSpells::castFromPen;
    }

    /**
     * Adds both attributes with their default values to every entity type the event lists, players
     * and mobs alike, so getSpellPower and the resist lookup find them on any caster or target.
     */
    private static void attributes(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(type -> {
            event.add(type, SONETTO_SPELL_POWER.get());
            event.add(type, SONETTO_MAGIC_RESIST.get());
        });
    }
}
