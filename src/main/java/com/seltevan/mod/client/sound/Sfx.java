/*
 * Each public method maps a game moment to one or more vanilla SoundEvents with fixed or derived
 * pitch and volume, all sent through play. play drops the sound when the client has no sound
 * manager yet. Pitch is often computed: npcPitch gives each listed NPC a fixed pitch, hueTint
 * turns an RGB color into a 0..1 warmth that nudges aura pitches, and index or stage arguments
 * raise pitch linearly. Methods with several play calls layer their sounds, all started in the
 * same call.
 */
package com.seltevan.mod.client.sound;

import com.seltevan.mod.arcanist.AuraColor;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;

// Short UI and feedback sounds, played as UI sound instances.
public final class Sfx {
    private Sfx() {
    }

    /**
     * Names match case-sensitively; null and any unlisted name fall back to 1, which makes
     * closeNpc play at 0.67.
     */
    private static float npcPitch(String npc) {
        if (npc == null) {
            return 1f;
        }
        return switch (npc) {
            case "vertin" -> 1.00f;
            case "matilda" -> 1.12f;
            case "druvis" -> 0.80f;
            case "regulus" -> 1.26f;
            case "sonetto" -> 0.92f;
            default -> 1f;
        };
    }

    /**
     * Takes pitch before volume, the same order it passes them on, so swapping the two at a call
     * site changes the pitch.
     */
    private static void play(SoundEvent sound, float pitch, float volume) {
        Minecraft mc = Minecraft.m_91087_();
        // Drops the sound when called before the sound manager exists, for example early in
        // startup.
        if (mc.m_91106_() == null) {
            return;
        }
        mc.m_91106_().m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, volume));
    }

    // --- widget feedback ---

    public static void click() {
        play(SoundEvents.f_12490_.m_203334_(), 1f, 0.7f);
    }

    public static void select() {
        play(SoundEvents.f_12490_.m_203334_(), 1.5f, 0.4f);
    }

    public static void tab() {
        play(SoundEvents.f_12490_.m_203334_(), 1.25f, 0.5f);
    }

    public static void page() {
        play(SoundEvents.f_11713_, 1f, 0.8f);
    }

    public static void deny() {
        play(SoundEvents.f_12507_, 0.8f, 0.35f);
    }

    public static void reward() {
        play(SoundEvents.f_144243_, 1.35f, 0.7f);
    }

    // --- NPC screens: each npc gets its own pitch. ---

    public static void openNpc(String npc) {
        play(SoundEvents.f_144243_, npcPitch(npc), 0.45f);
    }

    public static void closeNpc(String npc) {
        // Two thirds of the opening pitch: for matilda, 1.12 × 0.67 ≈ 0.75.
        play(SoundEvents.f_144243_, npcPitch(npc) * 0.67f, 0.35f);
    }

    public static void selectNpc(String npc) {
        play(SoundEvents.f_12211_.m_203334_(), npcPitch(npc), 0.4f);
    }

    // --- aura: the dye color shifts the pitch. ---

    public static void auraOn(int colorRgb) {
        float tint = hueTint(colorRgb);
        // Example: pure red 0xFF0000 gives a tint of 0.6, so the pitches are 0.9 and 1.4; pure
        // blue gives 0.1, so 0.775 and 1.15.
        play(SoundEvents.f_11736_, 0.75f + tint * 0.25f, 0.35f);
        play(SoundEvents.f_144243_, 1.1f + tint * 0.5f, 0.55f);
    }

    public static void auraOff(int colorRgb) {
        play(SoundEvents.f_11738_, 0.85f + hueTint(colorRgb) * 0.2f, 0.3f);
    }

    public static void resonance() {
        play(SoundEvents.f_11739_, 1.4f, 0.5f);
        play(SoundEvents.f_276532_, 1f, 0.6f);
    }

    // --- aura roll: one call per stage; higher tiers get bigger sounds. ---

    public static void auraRoll(AuraColor.Tier tier, int colorRgb, int stage) {
        float tint = hueTint(colorRgb);
        // Any tier other than MYTHIC, LEGENDARY or EPIC, including RARE and null, maps to level 0.
        int level = tier == AuraColor.Tier.MYTHIC ? 3
                : tier == AuraColor.Tier.LEGENDARY ? 2
                : tier == AuraColor.Tier.EPIC ? 1 : 0;
        // Level 0 plays nothing for stages other than 0 and 1. The higher levels play their
        // last-stage sounds for any stage that is not 0 or 1, negatives included.
        if (level == 0) {
            if (stage == 0) {
                play(SoundEvents.f_144243_, 1.25f + tint * 0.15f, 0.7f);
            } else if (stage == 1) {
                play(SoundEvents.f_12211_.m_203334_(), 1.5f, 0.35f);
            }
        } else if (level == 1) {
            if (stage == 0) {
                play(SoundEvents.f_144243_, 1.3f + tint * 0.15f, 0.75f);
                play(SoundEvents.f_11739_, 1.35f, 0.45f);
            } else if (stage == 1) {
                play(SoundEvents.f_276532_, 1.2f, 0.6f);
            } else {
                play(SoundEvents.f_12211_.m_203334_(), 1.8f, 0.35f);
            }
        } else if (level == 2) {
            if (stage == 0) {
                play(SoundEvents.f_12513_, 1.1f, 0.85f);
                play(SoundEvents.f_144243_, 1.4f, 0.7f);
            } else if (stage == 1) {
                play(SoundEvents.f_12355_.m_203334_(), 1.35f, 0.55f);
                play(SoundEvents.f_11930_, 1.25f, 0.55f);
            } else {
                play(SoundEvents.f_276532_, 1.45f, 0.7f);
                play(SoundEvents.f_12496_, 1.0f, 0.55f);
            }
        } else {
            if (stage == 0) {
                play(SoundEvents.f_12513_, 0.95f, 1.0f);
                play(SoundEvents.f_11894_, 1.6f, 0.4f);
            } else if (stage == 1) {
                play(SoundEvents.f_12355_.m_203334_(), 1.1f, 0.7f);
                play(SoundEvents.f_11930_, 1.3f, 0.65f);
            } else {
                play(SoundEvents.f_276532_, 1.55f, 0.8f);
                play(SoundEvents.f_12496_, 1.1f, 0.7f);
            }
        }
    }

    // Rare rolls use two stages, all other tiers three.
    public static int auraRollStages(AuraColor.Tier tier) {
        return tier == AuraColor.Tier.RARE ? 2 : 3;
    }

    public static void auraRollWarn() {
        play(SoundEvents.f_12169_.m_203334_(), 0.7f, 0.55f);
        play(SoundEvents.f_11738_, 1.2f, 0.3f);
    }

    // --- garden ---

    public static void plant() {
        play(SoundEvents.f_11839_, 0.9f, 0.7f);
        play(SoundEvents.f_144243_, 0.7f, 0.35f);
    }

    public static void graft() {
        play(SoundEvents.f_144057_, 1.1f, 0.6f);
        play(SoundEvents.f_215740_, 1.3f, 0.4f);
    }

    public static void petal(int index) {
        // Pitch rises 0.15 per index: index 0 gives 0.9, and index 4 gives 1.5.
        play(SoundEvents.f_12456_, 0.9f + index * 0.15f, 0.6f);
    }

    public static void root() {
        play(SoundEvents.f_12632_, 0.6f, 0.5f);
        play(SoundEvents.f_144245_, 0.7f, 0.35f);
    }

    public static void grow(int stage) {
        // Each stage adds 0.07 to the pitch: stage 0 gives 0.85, and stage 5 gives 1.2.
        play(SoundEvents.f_144074_, 0.85f + stage * 0.07f, 0.55f);
    }

    public static void bloom() {
        play(SoundEvents.f_215740_, 1.2f, 0.7f);
        play(SoundEvents.f_144243_, 1.5f, 0.6f);
        play(SoundEvents.f_11739_, 1.3f, 0.35f);
    }

    public static void harvest() {
        play(SoundEvents.f_12457_, 1.0f, 0.7f);
        play(SoundEvents.f_144243_, 1.35f, 0.5f);
    }

    // Red-weighted warmth of a color relative to its brightest channel, in 0..1;
    // black counts as a neutral 0.5.
    private static float hueTint(int rgb) {
        // Reads the low 24 bits as 0xRRGGBB; any alpha in the top byte is ignored.
        int r = (rgb >> 16) & 0xFF;
        int g = (rgb >> 8) & 0xFF;
        int b = rgb & 0xFF;
        int max = Math.max(r, Math.max(g, b));
        if (max == 0) {
            return 0.5f;
        }
        // Every channel is at most max and the weights sum to 1, so the result stays within 0..1.
        // For example, 0x808000 (r = g = 128) gives (76.8 + 38.4) / 128 = 0.9.
        return (r * 0.6f + g * 0.3f + b * 0.1f) / max;
    }
}
