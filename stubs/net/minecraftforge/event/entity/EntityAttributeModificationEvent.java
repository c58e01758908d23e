// Plain stand-in for Forge: mod-bus event that adds attributes to existing entity types' attribute sets.
package net.minecraftforge.event.entity;

import java.util.Collections;
import java.util.List;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraftforge.eventbus.api.Event;

public class EntityAttributeModificationEvent extends Event {
    private final List<EntityType<? extends LivingEntity>> entityTypes = Collections.unmodifiableList(DefaultAttributes.types());

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute, double value) {
        DefaultAttributes.add(entityType, attribute, value);
    }

    public void add(EntityType<? extends LivingEntity> entityType, Attribute attribute) {
        add(entityType, attribute, attribute.m_22082_());
    }

    public List<EntityType<? extends LivingEntity>> getTypes() {
        return entityTypes;
    }
}
