// Plain stand-in for Iron's Spells 'n Spellbooks: the magic attributes the seltevan mod reads (by field or by id).
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.attribute.MagicRangedAttribute;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.event.entity.EntityAttributeModificationEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers only ten attributes under the irons_spellbooks namespace and adds each one to every
 * entity type. Iron's Spells itself defines more, such as blood and eldritch spell power and
 * cooldown reduction.
 */
public final class AttributeRegistry {
    private AttributeRegistry() {}

    private static final DeferredRegister<Attribute> ATTRIBUTES =
            DeferredRegister.create(ForgeRegistries.ATTRIBUTES, "irons_spellbooks");

    public static final RegistryObject<Attribute> MAX_MANA = create("max_mana", 100.0D, 0.0D, 1000000.0D);
    public static final RegistryObject<Attribute> MANA_REGEN = create("mana_regen", 1.0D, 0.0D, 100.0D);
    public static final RegistryObject<Attribute> SPELL_POWER = create("spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> FIRE_SPELL_POWER = create("fire_spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> ICE_SPELL_POWER = create("ice_spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> LIGHTNING_SPELL_POWER = create("lightning_spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> HOLY_SPELL_POWER = create("holy_spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> ENDER_SPELL_POWER = create("ender_spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> EVOCATION_SPELL_POWER = create("evocation_spell_power", 1.0D, -100.0D, 100.0D);
    public static final RegistryObject<Attribute> NATURE_SPELL_POWER = create("nature_spell_power", 1.0D, -100.0D, 100.0D);

    private static RegistryObject<Attribute> create(String id, double defaultValue, double min, double max) {
        return ATTRIBUTES.register(id, () ->
                new MagicRangedAttribute("attribute.irons_spellbooks." + id, defaultValue, min, max).m_22084_(true));
    }

    /** Host plumbing (as the Iron's mod does at construction): registers the attributes and gives them to every entity type. */
    public static void register(IEventBus modBus) {
        ATTRIBUTES.register(modBus);
        modBus.addListener(AttributeRegistry::addToEntities);
    }

    private static void addToEntities(EntityAttributeModificationEvent event) {
        event.getTypes().forEach(type -> ATTRIBUTES.getEntries().forEach(attr -> event.add(type, attr.get())));
    }
}
