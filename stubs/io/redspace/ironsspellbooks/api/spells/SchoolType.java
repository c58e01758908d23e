// Plain stand-in for Iron's Spells 'n Spellbooks: a school of magic with its attributes, sound and damage type.
package io.redspace.ironsspellbooks.api.spells;

import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.tags.TagKey;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;

/**
 * Only the power attribute and the damage type can be read back. The focus tag, display name,
 * resistance attribute and cast sound are stored but have no getter, unlike Iron's Spells, whose
 * school type also exposes its id and display name.
 */
public class SchoolType {
    private final ResourceLocation id;
    private final TagKey<Item> focus;
    private final Component displayName;
    private final Supplier<Attribute> powerAttribute;
    private final Supplier<Attribute> resistanceAttribute;
    private final Supplier<SoundEvent> defaultCastSound;
    private final ResourceKey<DamageType> damageType;

    public SchoolType(ResourceLocation id, TagKey<Item> focus, Component displayName, Supplier<Attribute> powerAttribute,
            Supplier<Attribute> resistanceAttribute, Supplier<SoundEvent> defaultCastSound, ResourceKey<DamageType> damageType) {
        this.id = id;
        this.focus = focus;
        this.displayName = displayName;
        this.powerAttribute = powerAttribute;
        this.resistanceAttribute = resistanceAttribute;
        this.defaultCastSound = defaultCastSound;
        this.damageType = damageType;
    }

    public Attribute getPowerAttribute() { return powerAttribute.get(); }

    public ResourceKey<DamageType> getDamageType() { return damageType; }
}
