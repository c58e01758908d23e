// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.effect;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    /**
     * The modifier UUIDs in this class are not the ones Minecraft uses for these effects.
     */
    public static final MobEffect f_19596_ = reg("speed", MobEffectCategory.BENEFICIAL, 0x33EBFF)
            .m_19472_(Attributes.f_22279_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0001", 0.2, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19597_ = reg("slowness", MobEffectCategory.HARMFUL, 0x8BAFE0)
            .m_19472_(Attributes.f_22279_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0002", -0.15, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19598_ = reg("haste", MobEffectCategory.BENEFICIAL, 0xD9C043)
            .m_19472_(Attributes.f_22283_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0003", 0.1, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19599_ = reg("mining_fatigue", MobEffectCategory.HARMFUL, 0x4A4217)
            .m_19472_(Attributes.f_22283_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0004", -0.1, AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19600_ = reg("strength", MobEffectCategory.BENEFICIAL, 0xFFC700)
            .m_19472_(Attributes.f_22281_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0005", 3.0, AttributeModifier.Operation.ADDITION);
    /**
     * This is a plain MobEffect here, so m_8093_ is false and applying it deals no damage; in
     * Minecraft, instant damage is an instantaneous effect that hurts the target at once.
     */
    public static final MobEffect f_19602_ = reg("instant_damage", MobEffectCategory.HARMFUL, 0xA9656A);
    public static final MobEffect f_19603_ = reg("jump_boost", MobEffectCategory.BENEFICIAL, 0xFDFF84);
    public static final MobEffect f_19604_ = reg("nausea", MobEffectCategory.HARMFUL, 0x551D4A);
    public static final MobEffect f_19605_ = reg("regeneration", MobEffectCategory.BENEFICIAL, 0xCD5CAB);
    public static final MobEffect f_19606_ = reg("resistance", MobEffectCategory.BENEFICIAL, 0x9146F0);
    public static final MobEffect f_19607_ = reg("fire_resistance", MobEffectCategory.BENEFICIAL, 0xFF9900);
    public static final MobEffect f_19608_ = reg("water_breathing", MobEffectCategory.BENEFICIAL, 0x98DAC0);
    public static final MobEffect f_19609_ = reg("invisibility", MobEffectCategory.BENEFICIAL, 0xF6F6F6);
    public static final MobEffect f_19610_ = reg("blindness", MobEffectCategory.HARMFUL, 0x1F1F23);
    public static final MobEffect f_19611_ = reg("night_vision", MobEffectCategory.BENEFICIAL, 0xC2FF66);
    public static final MobEffect f_19612_ = reg("hunger", MobEffectCategory.HARMFUL, 0x587653);
    public static final MobEffect f_19613_ = reg("weakness", MobEffectCategory.HARMFUL, 0x484D48)
            .m_19472_(Attributes.f_22281_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0006", -4.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = reg("poison", MobEffectCategory.HARMFUL, 0x87A363);
    public static final MobEffect f_19615_ = reg("wither", MobEffectCategory.HARMFUL, 0x736156);
    public static final MobEffect f_19617_ = reg("absorption", MobEffectCategory.BENEFICIAL, 0x2552A5);
    /**
     * This is BENEFICIAL here because the stub's category enum has no NEUTRAL; Minecraft marks
     * glowing as NEUTRAL, so m_19486_ answers differently.
     */
    public static final MobEffect f_19619_ = reg("glowing", MobEffectCategory.BENEFICIAL, 0x94A061);
    public static final MobEffect f_19620_ = reg("levitation", MobEffectCategory.HARMFUL, 0xCEFFFF);
    public static final MobEffect f_19621_ = reg("luck", MobEffectCategory.BENEFICIAL, 0x59C106)
            .m_19472_(Attributes.f_22286_, "5a2f7f0e-9d3c-4a63-8a3e-0d6c9b1f0007", 1.0, AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19591_ = reg("slow_falling", MobEffectCategory.BENEFICIAL, 0xF3CFB9);
    public static final MobEffect f_19592_ = reg("conduit_power", MobEffectCategory.BENEFICIAL, 0x1DC2D1);
    public static final MobEffect f_19593_ = reg("dolphins_grace", MobEffectCategory.BENEFICIAL, 0x88A3BE);
    public static final MobEffect f_216964_ = reg("darkness", MobEffectCategory.HARMFUL, 0x292721);

    private static MobEffect reg(String name, MobEffectCategory category, int color) {
        return BuiltInRegistries.f_256974_.register(new ResourceLocation("minecraft", name), new MobEffect(category, color));
    }
}
