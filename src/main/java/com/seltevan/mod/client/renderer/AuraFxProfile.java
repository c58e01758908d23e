package com.seltevan.mod.client.renderer;

import com.seltevan.mod.arcanist.AuraColor;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;

/**
 * How each aura visual ({@link AuraColor.Fx}) looks: the mote sprite its particles use, the sigil
 * texture under the bearer, the sigil's size and its spin. Also the shared tint and visibility
 * rules the aura renderers and the mote emitter apply.
 */
public final class AuraFxProfile {
    private AuraFxProfile() {}

    /**
     * @param mote   sprite name of the motes ({@code textures/aura/mote/<mote>.png})
     * @param sigil  the sigil texture
     * @param radius multiplier on the sigil's base radius
     * @param spin   sigil spin in degrees per tick
     */
    public record Profile(String mote, ResourceLocation sigil, float radius, float spin) {}

    /**
     * Keyed by Fx; any Fx not put in the static block falls back to DEFAULT through of().
     */
    private static final Map<AuraColor.Fx, Profile> PROFILES = new EnumMap<>(AuraColor.Fx.class);

    static {
        // A negative spin turns the sigil the other way.
        put(AuraColor.Fx.MOTES, "mote", 1.00f, 0.6f);
        put(AuraColor.Fx.EMBER, "flame", 1.10f, 1.2f);
        put(AuraColor.Fx.VOID, "shard", 1.05f, -0.8f);
        put(AuraColor.Fx.HALO, "spark", 1.15f, 0.5f);
        put(AuraColor.Fx.PRISM, "shard", 1.10f, 1.0f);
        put(AuraColor.Fx.BLOOM, "petal", 1.10f, 0.4f);
        put(AuraColor.Fx.ORBIT, "ring", 1.20f, 1.6f);
        put(AuraColor.Fx.SHROUD, "ash", 1.05f, -0.5f);
        put(AuraColor.Fx.TIDE, "mote", 1.00f, 0.7f);
        put(AuraColor.Fx.HARVEST, "petal", 1.00f, 0.5f);
        put(AuraColor.Fx.RIME, "shard", 1.00f, 0.4f);
        put(AuraColor.Fx.WARD, "feather", 1.05f, 0.3f);
        put(AuraColor.Fx.FORGE, "spark", 1.00f, 0.9f);
        put(AuraColor.Fx.SANDGLASS, "mote", 1.05f, -0.3f);
        put(AuraColor.Fx.LANTERN, "flame", 1.00f, 0.5f);
        put(AuraColor.Fx.SURGE, "bolt", 1.10f, 1.4f);
        put(AuraColor.Fx.BLOT, "ash", 1.00f, -0.6f);
        put(AuraColor.Fx.REWIND, "rune", 1.15f, -1.0f);
        put(AuraColor.Fx.KNELL, "rune", 1.20f, 0.35f);
        put(AuraColor.Fx.SELF, "feather", 1.30f, 0.8f);
    }

    private static void put(AuraColor.Fx fx, String mote, float radius, float spin) {
        // The sigil file comes from the constant's name in lower case. SANDGLASS, for example,
        // gives sigil_sandglass.png. Locale.ROOT keeps the result the same under any system
        // language.
        String name = fx.name().toLowerCase(java.util.Locale.ROOT);
        PROFILES.put(fx, new Profile(mote,
                new ResourceLocation("seltevan", "textures/aura/sigil_" + name + ".png"), radius, spin));
    }

    /**
     * Matches the MOTES entry, so a missing Fx looks like plain motes.
     */
    private static final Profile DEFAULT = new Profile("mote",
            new ResourceLocation("seltevan", "textures/aura/sigil_motes.png"), 1.0f, 0.6f);

    /** The profile of {@code fx}; the plain motes profile for null. */
    public static Profile of(AuraColor.Fx fx) {
        if (fx == null) return DEFAULT;
        return PROFILES.getOrDefault(fx, DEFAULT);
    }

    /** Nested sigil rings by tier: rare 1, epic 2, legendary 3, mythic 4. */
    public static int ringsFor(AuraColor.Tier tier) {
        if (tier == null) return 1;
        // The count follows Tier's declaration order, with the first constant getting 1;
        // reordering Tier changes the counts.
        return tier.ordinal() + 1;
    }

    /**
     * The colour lifted toward white so dark auras (ink, obsidian) still read as light under
     * additive blending: each channel gains a quarter of its distance to 255.
     */
    public static int litTint(int rgb) {
        // Integer division means black becomes 0x3F3F3F and white stays 0xFFFFFF. Any alpha bits
        // are dropped from the result.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        r += (255 - r) / 4;
        g += (255 - g) / 4;
        b += (255 - b) / 4;
        return (r << 16) | (g << 8) | b;
    }

    /** In first person the local player's own aura is drawn faint, so it never fills the view. */
    public static final float FIRST_PERSON_SELF = 0.35f;

    /** Alpha factor for an aura on {@code player} as seen from the current camera. */
    public static float viewFactor(Player player) {
        Minecraft mc = Minecraft.m_91087_();
        // A null player, or anyone other than the local player, always gets 1.
        if (player != null && player == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
            return FIRST_PERSON_SELF;
        }
        return 1f;
    }
}
