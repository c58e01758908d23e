package com.seltevan.mod.arcanist;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;

import org.joml.Vector3f;

/**
 * The particle and sound ceremony played when an Arcanist's aura is rolled.
 *
 * <p>The ceremony <em>escalates</em> with the aura's rarity tier: more dust,
 * more particles and more sounds for each rank. Everything plays at the
 * player's position, so anyone nearby sees and hears it.
 *
 * <p>Purely cosmetic: it changes no aura or player state.
 */
public final class AuraRollFx {

    /** Base radius of the dust rings. */
    private static final double RING_R = 1.15;

    private AuraRollFx() {}

    /** The reveal, tiered by rarity. */
    public static void play(ServerPlayer p, AuraColor c) {
        // Particles and sounds can only be sent from a server level, so anything else does
        // nothing.
        if (!(p.m_9236_() instanceof ServerLevel sl)) return;

        AuraColor.Tier t = c.tier;
        // Maps tiers to 0 to 3; every tier below epic shares rank 0, so the ceremony only
        // escalates from epic up.
        int rank = t == AuraColor.Tier.MYTHIC ? 3
                : t == AuraColor.Tier.LEGENDARY ? 2
                : t == AuraColor.Tier.EPIC ? 1 : 0;
        double px = p.m_20185_();
        double py = p.m_20186_();
        double pz = p.m_20189_();
        // Dust scale grows 0.35 per rank, for example 1.0 below epic and 2.05 at mythic.
        DustParticleOptions dust = dust(c.color, 1.0f + rank * 0.35f);

        // always: a ring at the feet and a column of dust in the aura's colour
        ring(sl, dust, px, py, pz, 20 + rank * 12, RING_R + rank * 0.25);
        // Column count grows 8 per rank, from 10 below epic to 34 at mythic.
        column(sl, dust, px, py, pz, 10 + rank * 8);

        if (rank == 0) {
            // below epic
            sl.m_8767_(ParticleTypes.f_123809_, px, py + 1.4, pz,
                    14, 0.5, 0.6, 0.5, 0.4);
        } else if (rank == 1) {
            // epic
            sl.m_8767_(ParticleTypes.f_123810_, px, py + 1.0, pz,
                    18, 0.45, 0.8, 0.45, 0.07);
            sl.m_8767_(ParticleTypes.f_123809_, px, py + 1.6, pz,
                    24, 0.6, 0.7, 0.6, 0.6);
            sl.m_8767_(ParticleTypes.f_175830_, px, py + 1.0, pz,
                    12, 0.5, 0.7, 0.5, 0.05);
        } else if (rank == 2) {
            // legendary — a burst plus a second, wider ring
            sl.m_8767_(ParticleTypes.f_123747_, px, py + 1.2, pz,
                    1, 0.0, 0.0, 0.0, 0.0);
            sl.m_8767_(ParticleTypes.f_123815_, px, py + 1.2, pz,
                    40, 0.6, 0.9, 0.6, 0.18);
            sl.m_8767_(ParticleTypes.f_123767_, px, py + 1.2, pz,
                    30, 0.5, 0.8, 0.5, 0.4);
            sl.m_8767_(ParticleTypes.f_123810_, px, py + 1.0, pz,
                    24, 0.5, 1.0, 0.5, 0.12);
            // The wider ring is raised 0.9 blocks so it does not overlap the ring at the feet.
            ring(sl, dust, px, py + 0.9, pz, 32, 2.1 * RING_R);
        } else {
            // mythic — a bigger burst, a climbing helix and two raised rings
            sl.m_8767_(ParticleTypes.f_123747_, px, py + 1.2, pz,
                    2, 0.3, 0.4, 0.3, 0.0);
            sl.m_8767_(ParticleTypes.f_123815_, px, py + 1.3, pz,
                    70, 0.9, 1.2, 0.9, 0.25);
            sl.m_8767_(ParticleTypes.f_123767_, px, py + 1.3, pz,
                    60, 0.8, 1.1, 0.8, 0.6);
            sl.m_8767_(ParticleTypes.f_123810_, px, py + 1.0, pz,
                    40, 0.7, 1.2, 0.7, 0.16);
            helix(sl, dust, px, py, pz, 48);
            ring(sl, dust, px, py + 0.9, pz, 40, 2.4 * RING_R);
            ring(sl, dust, px, py + 1.8, pz, 40, 1.6 * RING_R);
        }

        // sounds matching the reveal's rank, played at the player
        fanfare(sl, p, rank);
    }

    /** Sounds matched to reveal rarity. */
    private static void fanfare(ServerLevel sl, ServerPlayer p, int rank) {
        if (rank == 0) {
            at(sl, p, SoundEvents.f_144243_, 0.8f, 1.15f);
        } else if (rank == 1) {
            at(sl, p, SoundEvents.f_276532_, 1.0f, 1.2f);
            at(sl, p, SoundEvents.f_11739_, 0.7f, 1.35f);
        } else if (rank == 2) {
            // This sound is held as a reference, so its value is read and cast before playing it.
            at(sl, p, SoundEvents.f_12355_.m_203334_(), 0.55f, 1.35f);
            at(sl, p, SoundEvents.f_12513_, 0.9f, 1.1f);
            at(sl, p, SoundEvents.f_11930_, 0.8f, 1.2f);
            at(sl, p, SoundEvents.f_276532_, 1.0f, 1.4f);
        } else {
            at(sl, p, SoundEvents.f_11894_, 0.45f, 1.6f);
            at(sl, p, SoundEvents.f_12355_.m_203334_(), 0.7f, 1.1f);
            at(sl, p, SoundEvents.f_12513_, 1.0f, 0.95f);
            at(sl, p, SoundEvents.f_11930_, 0.9f, 1.3f);
        }
    }

    /** A public sound at the player's position — heard by everyone nearby. */
    private static void at(ServerLevel sl, ServerPlayer p, SoundEvent s, float vol, float pitch) {
        // A null player makes the sound play for everyone in range, including the Arcanist
        // themself.
        sl.m_6263_(null, p.m_20185_(), p.m_20186_(), p.m_20189_(),
                s, SoundSource.PLAYERS, vol, pitch);
    }

    /** A level ring of dust just above height {@code y}. */
    private static void ring(ServerLevel sl, ParticleOptions opts, double x, double y, double z,
                             int points, double radius) {
        for (int i = 0; i < points; i++) {
            // Points are spaced evenly, so 20 points sit 18 degrees apart.
            double a = i * (Math.PI * 2 / points);
            double ox = Math.cos(a);
            double oz = Math.sin(a);
            // The outward speed follows the ring direction, so the dust drifts away from the
            // centre.
            sl.m_8767_(opts, x + ox * radius, y + 0.15, z + oz * radius, 1, ox * 0.1, 0.05, oz * 0.1, 0.1);
        }
    }

    /** A tight column of dust rising from the feet. */
    private static void column(ServerLevel sl, ParticleOptions opts, double x, double y, double z, int count) {
        sl.m_8767_(opts, x, y + 1.1, z, count, 0.28, 0.9, 0.28, 0.12);
    }

    /** Two intertwined dust spirals climbing the Arcanist. */
    private static void helix(ServerLevel sl, ParticleOptions opts, double x, double y, double z, int steps) {
        for (int i = 0; i < steps; i++) {
            // t runs from 0 up to just under 1, so the helix never quite reaches its top height.
            double t = (double) i / steps;
            // Six pi over the climb gives three full turns.
            double a = t * Math.PI * 6;
            // Radius shrinks from 0.85 to about 0.5 over the climb of about 2.4 blocks.
            double r = 0.85 - t * 0.35; // narrows as it climbs
            for (int arm = 0; arm < 2; arm++) {
                // The two arms are offset by half a turn so they sit on opposite sides.
                double off = arm * Math.PI;
                sl.m_8767_(opts, x + Math.cos(a + off) * r, y + 0.15 + t * 2.4, z + Math.sin(a + off) * r,
                        1, 0.0, 0.02, 0.0, 0.02);
            }
        }
    }

    private static DustParticleOptions dust(int rgb, float scale) {
        // Splits a packed 0xRRGGBB int into channels from 0 to 1; 0xFF8000 becomes 1.0, about 0.5,
        // 0.0.
        return new DustParticleOptions(new Vector3f(
                ((rgb >> 16) & 0xFF) / 255f,
                ((rgb >> 8) & 0xFF) / 255f,
                (rgb & 0xFF) / 255f), scale);
    }
}
