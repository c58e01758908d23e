package com.seltevan.mod.event;

import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * Shared particle effects for the EUPHORIA artifacts, so every artifact draws from the
 * same look.
 */
public final class EuphoriaFx {

    private EuphoriaFx() {}

    /** Ring of twelve particles around the feet plus a puff at chest height. */
    public static void pulse(ServerPlayer p, ParticleOptions particle) {
        var l = p.m_9236_();
        // Particle broadcasting needs a ServerLevel; on any other level the effect is skipped
        // quietly.
        if (!(l instanceof ServerLevel lvl)) return;
        for (int i = 0; i < 12; i++) {
            // Twelve even steps of 2π/12 (30°) place the ring at 0.7 blocks around the feet.
            double a = (Math.PI * 2 / 12) * i;
            lvl.m_8767_(particle,
                    p.m_20185_() + Math.cos(a) * 0.7, p.m_20186_() + 0.15, p.m_20189_() + Math.sin(a) * 0.7,
                    1, 0.0, 0.04, 0.0, 0.0);
        }
        lvl.m_8767_(ParticleTypes.f_123809_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 8, 0.35, 0.55, 0.35, 0.6);
    }

    /** pulse() plus a flash + shell. Variants differ by the passed {@code particle}. */
    public static void burst(ServerPlayer p, ParticleOptions particle) {
        var l = p.m_9236_();
        if (!(l instanceof ServerLevel lvl)) return;
        // burst draws the full pulse first, then adds a one-particle flash and a 16-particle shell
        // at chest height.
        pulse(p, particle);
        lvl.m_8767_(ParticleTypes.f_123747_,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 1, 0.0, 0.0, 0.0, 0.0);
        lvl.m_8767_(particle,
                p.m_20185_(), p.m_20186_() + 1.0, p.m_20189_(), 16, 0.4, 0.6, 0.4, 0.08);
    }
}
