package com.seltevan.mod.client.sound;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;

public final class Muffle {
    private Muffle() {
    }

    /**
     * Each source gives a volume factor; 1 means no muffling.
     */
    private static float syndrome = 1f;
    private static float rite = 1f;
    private static float applied = 1f;

    public static void syndrome(float level) {
        syndrome = level;
        apply();
    }

    public static void rite(float level) {
        rite = level;
        apply();
    }

    /**
     * Returns the muffling factor for one sound; at or near full volume, or for null, it returns 1
     * without checking the id.
     */
    public static float factor(SoundInstance sound) {
        if (applied >= 0.999f || sound == null) {
            return 1f;
        }
        ResourceLocation id = sound.m_7904_();
        // Rite, fate and syndrome ring sounds are never muffled.
        if (id != null && "seltevan".equals(id.m_135827_())
                && (id.m_135815_().startsWith("rite.") || id.m_135815_().startsWith("fate.")
                || id.m_135815_().equals("storm.syndrome_ring"))) {
            return 1f;
        }
        return applied;
    }

    private static void apply() {
        // The stronger muffle wins and is floored at 0.15, so sounds never go fully silent; e.g.
        // syndrome 0.4 and rite 0.9 give 0.4.
        float next = Math.max(0.15f, Math.min(syndrome, rite));
        // Snap back to exactly 1 when nearly released.
        if (next >= 0.995f) {
            next = 1f;
        }
        // Skip tiny changes, but always let the final step back to 1 through.
        if (Math.abs(next - applied) < 0.02f && (next != 1f || applied >= 1f)) {
            return;
        }
        applied = next;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.m_91106_() != null) {
            // Re-apply the ambient volume so playing sounds pick up the new factor.
            mc.m_91106_().m_120358_(SoundSource.AMBIENT,
                    mc.f_91066_.m_92147_(SoundSource.AMBIENT));
        }
    }
}
