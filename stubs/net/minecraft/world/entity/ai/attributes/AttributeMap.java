// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.ai.attributes;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;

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

    /** Plumbing (LivingEntity's "Attributes", as the game's save): each attribute's registry name and base value. */
    public ListTag save() {
        // Modifiers are neither saved nor loaded here; the game keeps the permanent ones too.
        ListTag list = new ListTag();
        instances.forEach((a, i) -> {
            ResourceLocation name = BuiltInRegistries.f_256951_.m_7981_(a);
            if (name == null) return;
            CompoundTag tag = new CompoundTag();
            tag.m_128359_("Name", name.toString());
            tag.m_128347_("Base", i.m_22115_());
            list.add(tag);
        });
        return list;
    }

    /** Plumbing (as the game's load): sets the base values saved by {@link #save}; unknown names are skipped. */
    public void load(ListTag list) {
        for (int n = 0; n < list.size(); n++) {
            CompoundTag tag = list.m_128728_(n);
            ResourceLocation name = ResourceLocation.m_135820_(tag.m_128461_("Name"));
            Attribute a = name == null ? null : BuiltInRegistries.f_256951_.m_7745_(name);
            if (a != null) ensure(a).m_22100_(tag.m_128459_("Base"));
        }
    }

    /** Plumbing (used by LivingEntity): adds an instance for an attribute the entity type did not declare (its default value). */
    public AttributeInstance ensure(Attribute attribute) {
        // m_22146_ relies on this; the game returns null for attributes the supplier lacks.
        return instances.computeIfAbsent(attribute, a -> new AttributeInstance(a, a.m_22082_()));
    }
}
