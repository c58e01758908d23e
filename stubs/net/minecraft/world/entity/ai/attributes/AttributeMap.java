// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

public class AttributeMap {
    private final Map<Attribute, AttributeInstance> instances = new HashMap<>();

    public AttributeMap(AttributeSupplier supplier) {
        if (supplier != null)
            supplier.values().forEach((a, v) -> instances.put(a, new AttributeInstance(a, v)));
    }

    /** Attributes the entity type did not declare start at their default value when first asked for. */
    public AttributeInstance m_22146_(Attribute attribute) { return attribute == null ? null : ensure(attribute); }

    /** Plumbing for the host: the update-attributes packet, the copy's attributes take these base values and modifiers. */
    public void syncTo(AttributeMap copy) {
        instances.forEach((a, i) -> {
            AttributeInstance c = copy.ensure(a);
            c.m_22100_(i.m_22115_());
            for (AttributeModifier m : c.m_22122_()) c.m_22120_(m.m_22209_());
            for (AttributeModifier m : i.m_22122_()) c.m_22118_(m);
        });
    }

    /** Plumbing (used by LivingEntity): adds an instance for an attribute the entity type did not declare (its default value). */
    public AttributeInstance ensure(Attribute attribute) {
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.m_22082_()));
    }
}
