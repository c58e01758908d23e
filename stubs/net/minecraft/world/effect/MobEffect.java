// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeMap;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;

public class MobEffect {
    private final MobEffectCategory category;
    private final int color;
    private String descriptionId;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    protected MobEffect(MobEffectCategory category, int color) {
        this.category = category;
        this.color = color;
    }

    public MobEffect m_19472_(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), uuid, amount, operation));
        return this;
    }

    /** Applies this effect's attribute modifiers, scaled by the level (amplifier + 1). */
    public void m_6385_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = map.m_22146_(attribute);
            if (instance == null) return;
            instance.m_22120_(template.m_22209_());
            instance.m_22125_(new AttributeModifier(template.m_22209_(), m_19481_() + " " + amplifier,
                    template.m_22218_() * (amplifier + 1), template.m_22217_()));
        });
    }

    /** Takes this effect's attribute modifiers off again. */
    public void m_6386_(LivingEntity entity, AttributeMap map, int amplifier) {
        modifiers.forEach((attribute, template) -> {
            AttributeInstance instance = map.m_22146_(attribute);
            if (instance != null) instance.m_22120_(template.m_22209_());
        });
    }

    public MobEffectCategory m_19483_() { return category; }
    public boolean m_19486_() { return category == MobEffectCategory.BENEFICIAL; }

    /**
     * This does nothing here, so no effect does anything per tick; in Minecraft, vanilla effects
     * such as regeneration, poison and wither heal or hurt on their ticks.
     */
    public void m_6742_(LivingEntity entity, int amplifier) {
    }

    /**
     * This always returns false in the stub; Minecraft returns true on the ticks when effects such
     * as regeneration or poison act.
     */
    public boolean m_6584_(int duration, int amplifier) { return false; }

    public boolean m_8093_() { return false; }

    public void m_19461_(Entity source, Entity indirectSource, LivingEntity target, int amplifier, double health) {
        m_6742_(target, amplifier);
    }

    public String m_19481_() {
        if (descriptionId == null) {
            ResourceLocation key = BuiltInRegistries.f_256974_.m_7981_(this);
            descriptionId = key == null ? "effect.unregistered" : "effect." + key.m_135827_() + "." + key.m_135815_();
        }
        return descriptionId;
    }
}
