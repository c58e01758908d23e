package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.death.DeathMote;
import com.seltevan.mod.client.screen.ThreadRiteScreen;
import com.seltevan.mod.client.sound.ModSounds;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * World-space effects for the Thread Eternal rite: the spinning rune array, the golden
 * thread down to the ground, and how the rite ends — the return with its burst and
 * light column, or the snap.
 *
 * <p>Drawn as unlit, full-bright translucent quads through {@link AuraRenderType#GLOW},
 * sampling textures whose color is multiplied in per vertex.
 *
 * <p>The caster's own rite reads {@link ThreadRiteScreen}'s live progress, tension and
 * strain.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class FateVfx {
    private FateVfx() {}

    // textures/aura; the color multiply controls the tint
    private static final ResourceLocation ORB = tex("flask_orb");     // soft orb: core, haze and threads
    private static final ResourceLocation RING = tex("flask_ring");
    private static final ResourceLocation CROWN = tex("flask_crown");  // the reveal's light column
    private static final ResourceLocation WHEEL = tex("fate_wheel");
    private static final ResourceLocation OUTER = tex("fate_ring_outer");
    private static final ResourceLocation MID = tex("fate_ring_mid");
    private static final ResourceLocation INNER = tex("fate_ring_inner");
    private static final ResourceLocation GLYPHS = tex("fate_glyphs");   // a 4x4 glyph atlas
    private static final ResourceLocation STAR = tex("fate_star");
    private static final ResourceLocation SHOCK = tex("fate_shock");     // shockwave rings

    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }

    // ---- color language -----------------------------------------------------------
    // one gold family; SNAPPED tints it toward red
    public static final float[] GOLD = {1.0f, 0.78f, 0.28f};
    public static final float[] THREAD = {1.0f, 0.90f, 0.35f};   // the golden thread itself
    public static final float[] SNAPPED = {1.0f, 0.38f, 0.2f};    // the thread snapping or straining
    private static final float[] PALE = {1.0f, 0.93f, 0.72f};
    private static final float[] AMBER = {0.95f, 0.58f, 0.2f};

    // ---- stage timings, in ticks -------------------------------------------------------
    private static final int MAX_PULL = 800;    // the pull ceiling
    private static final int RETURN_TICKS = 110; // lifetime of the return
    private static final int SNAP_TICKS = 36;   // lifetime of the snap
    private static final int STOP = 7;          // the lunge ends; the spin stops
    private static final int FLASH = 12;        // the impact flash
    private static final int L_WHEEL = 0, L_INNER = 1, L_MID = 2, L_OUTER = 3; // the array layers
    private static final ResourceLocation[] LAYER_TEX = {WHEEL, INNER, MID, OUTER};
    private static final float[] REST = {0.05f, 0.10f, 0.035f, 0.012f};       // resting turn speed
    private static final float[] SURGE = {0.20f, 0.24f, 0.09f, 0.03f};        // added off the live spin energy
    private static final float[] DIR = {1f, 1f, -1f, 1f};                    // spin directions
    // half-size of each layer's disc
    private static final float[] HALF = {1.25f, 1.10f, 1.95f, 2.50f};
    private static final float[] RING_AT = {0.80f, 0.86f, 0.82f, 0.955f}; // where each ring sits, as a fraction of HALF
    // staggered appearance windows, in ticks of age
    private static final int[][] APPEAR = {{8, 22}, {5, 18}, {10, 24}, {15, 30}};
    // and the dissolve on the return: outside-in
    private static final int[] DISSOLVE = {19, 24, 19, 14}; // starts; each layer fades over 14 ticks
    private static final int DISSOLVE_TICKS = 14;
    private static final int CORE_GOES = 30;    // the core starts fading
    /**
     * Snap fade start per layer in ticks: index 1, the inner layer, starts at 0, the wheel and mid
     * at 6, and the outer at 12.
     */
    private static final int[] SNAP_ORDER = {6, 0, 6, 12};   // innermost tears first, then outward
    // scale of the array when cast over a real player
    private static final float REAL_SCALE = 1.5f;
    private static final double HUB_HEIGHT = 2.6;

    private static final int GLYPH_COUNT = 10;
    private static final int STREAKS = 20;   // spiral streaks
    private static final int STARS = 28;     // burst star motes

    // ---- state and rendering --------------------------------------------------------

    private static final class Rite {
        final long born;
        final int seed;

        byte state = 0;
        long endedAt;
        // fate engine state; the render side reads it every frame
        Vec3 at = Vec3.f_82478_;     // burst / reveal point (the thrown thread's target)
        Vec3 hub;                    // the overhead anchor of the array
        Vec3 ground;                 // the thread's lower end, on the ground
        Vec3 facing;                 // horizontal facing — the whole frame turns with it
        boolean real;                // true: cast over a real player
        Vec3 anchor;                 // fixed invocation point; null = follow the caster's facing

        boolean mine;                // the local player's own rite: the live input owns it
        int thrown;                  // bitmask of one-shot mote bursts already spawned
        // per-layer angles, integrated each client tick from the spin velocity
        final float[] ang = new float[4], prev = new float[4], vel = new float[4];
        float energy, prevEnergy;  // spin energy 0→1
        float flow, prevFlow;      // spiral stream flow, advanced with energy

        Rite(long born, int seed) {
            this.born = born;
            this.seed = seed;
            // Start angles come from the seed hash, so each rite's layers begin at their own
            // angles and match across frames.
            for (int i = 0; i < 4; i++)
                ang[i] = prev[i] = (hash(seed, i, 0) & 1023) / 1023f * (float) (Math.PI * 2);
        }
    }

    private static final Map<Integer, Rite> RITES = new HashMap<>();
    private static ClientLevel seen;
    private static VfxBuffers buffers;

    /**
     * Built lazily on first render, since render types and buffers need a running client.
     */
    private static VfxBuffers buffers() {
        if (buffers == null) {
            buffers = new VfxBuffers(glow(SHOCK), glow(OUTER), glow(MID), glow(INNER),
                    glow(WHEEL), glow(RING), glow(CROWN), glow(GLYPHS), glow(ORB), glow(STAR));
        }
        return buffers;
    }

    private static RenderType glow(net.minecraft.resources.ResourceLocation tex) {
        return AuraRenderType.GLOW.apply(tex);
    }

    /**
     * Client-side effect hook. Kind 0 starts a rite at an anchor point, 3 starts one over
     * a real player with its hub at {@code at}; 1 (the return) and 2 (the snap) end the
     * caster's rite, with {@code at} as the target point.
     */
    public static void fx(byte kind, int caster, Vec3 at) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // A new ClientLevel means a world or dimension change, so every old rite is dropped before
        // the new one is recorded.
        if (seen != mc.f_91073_) {
            RITES.clear();
            seen = mc.f_91073_;
        }
        long now = mc.f_91073_.m_46467_();

        if (kind == 0) {
            Rite r = new Rite(now, caster);
            r.anchor = at;
            RITES.put(caster, r);
            return;
        }
        if (kind == 3) {
            Rite r = new Rite(now, caster);
            r.real = true;
            r.hub = at;
            r.facing = new Vec3(0, 0, 1);
            // The ground sits 2.65 below the hub; toward() later recomputes it from the hub
            // height.
            r.ground = at.m_82492_(0, 2.65f, 0);
            RITES.put(caster, r);
            return;
        }

        // An end event for a rite never started here (joined mid-rite, or cleared by a level
        // change) still gets a record, backdated 40 ticks so the layers and glyphs count as
        // already shown.
        Rite r = RITES.computeIfAbsent(caster, id -> new Rite(now - 40, id));
        r.state = kind;
        r.endedAt = now;
        r.at = at;
        // The caster's own client skips these sounds; only other players' ends are played here, at
        // the hub if one was placed, else at the target.
        if (mc.f_91074_ != null && caster != mc.f_91074_.m_19879_()) {
            Vec3 where = r.hub != null ? r.hub : at;
            if (kind == 1)
                mc.f_91073_.m_7785_(where.f_82479_, where.f_82480_, where.f_82481_,
                        ModSounds.RITE_RISE.get(),
                        SoundSource.PLAYERS, 0.8f, 1.0f, false);
            else if (kind == 2)
                mc.f_91073_.m_7785_(where.f_82479_, where.f_82480_, where.f_82481_,
                        ModSounds.RITE_FRAY.get(),
                        SoundSource.PLAYERS, 0.9f, 0.6f, false);
        }
    }

    /** Random source for the motes. */
    private static final RandomSource MOTES = RandomSource.m_216327_();

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent e) {
        if (e.phase != TickEvent.Phase.END || RITES.isEmpty()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel lvl = mc.f_91073_;
        if (lvl == null || mc.m_91104_() || seen != lvl) return;
        long now = lvl.m_46467_();
        for (var en : RITES.entrySet()) {
            Rite r = en.getValue();
            // Only the local player's rite with a non-negative live tension counts as live; a
            // negative tension means the rite screen holds no input for it.
            boolean mine = mc.f_91074_ != null && en.getKey() == mc.f_91074_.m_19879_()
                    && ThreadRiteScreen.liveTension >= 0;
            // Sticky: once the live input has owned the rite, it keeps full target energy after
            // the screen closes instead of the observers' wind-up.
            if (mine) r.mine = true;
            spin(r, now, mine);
            motes(lvl, r, now, mine);
        }
    }

    // ---- the spin force ---------------------------------------------------------------
    // Each layer's angular velocity relaxes toward a target that grows with the spin
    // energy. The return's lunge spins it hard, then stops it dead; the snap winds it down.

    private static void spin(Rite r, long now, boolean mine) {
        float target;
        if (r.state == 0) {
            target = mine ? Mth.m_14036_(ThreadRiteScreen.liveProgress, 0f, 1f)
                    : (r.mine ? 1f : 0.2f + 0.5f * smooth((now - r.born) / 300f)); // others' slow wind-up
        } else {
            target = r.state == 1 ? 1f : 0f;
        }
        r.prevEnergy = r.energy;
        // Exponential approach at 6% of the gap per tick; from 0 toward 1, energy passes about
        // 0.46 after 10 ticks and 0.95 after 50.
        r.energy += (target - r.energy) * 0.06f;

        float tension = mine
                ? ThreadRiteScreen.liveTension : 0.5f;
        long since = now - r.endedAt;
        float surge = 0f;
        for (int i = 0; i < 4; i++) {
            r.prev[i] = r.ang[i];
            float want = DIR[i] * (REST[i] + SURGE[i] * r.energy);
            // Tension 0 gives 0.6 of the wheel's speed, tension 1 gives 1.4.
            if (i == L_WHEEL) want *= (0.6f + 0.8f * tension); // tension speeds the wheel
            float ease = 0.08f;
            if (r.state == 1) {
                if (since < STOP) {
                    want *= 3.5f; ease = 0.35f; surge = 1f; // the lunge: spin hard
                } else {
                    // ease 1 sets velocity straight to zero, so the array freezes on the first
                    // tick after STOP.
                    want = 0; ease = 1f; // then stop dead
                }
            } else if (r.state == 2) {
                want = 0; ease = 0.12f; // the snap winds it down
            }
            r.vel[i] += (want - r.vel[i]) * ease;
            r.ang[i] += r.vel[i];
            // Wrapping by whole turns leaves sin and cos unchanged; prev shifts by the same k so
            // the partial-tick lerp between prev and ang stays continuous.
            if (Math.abs(r.ang[i]) > 1000f) { // keep floats precise: cancel whole turns
                float k = (float) (Math.PI * 2) * Math.round(r.ang[i] / (float) (Math.PI * 2));
                r.ang[i] -= k;
                r.prev[i] -= k;
            }
        }
        // spiral flow: lazy while waiting, streaming as energy builds, surging on the lunge
        r.prevFlow = r.flow;
        // Flow advances one cycle per 40 ticks at rest, per 24 at full energy, and per 12 during
        // the lunge; the divisor never falls below 12.
        r.flow += 1f / (40f - 16f * r.energy - 12f * surge);
    }

    // ---- motes ----------------------------------------------------------------------------

    private static void motes(ClientLevel lvl, Rite r, long now, boolean mine) {
        // Hub, ground and facing are only filled in by the render pass once the caster is visible,
        // so mote spawns wait until then.
        boolean placed = r.hub != null && r.ground != null && r.facing != null;
        float s = r.real ? REAL_SCALE : 1f;
        if (r.state == 0) {
            if (!placed) return;
            float near = mine ? 0.3f + 0.7f * Mth.m_14036_(ThreadRiteScreen.liveProgress, 0f, 1f) : 0.5f;
            // rising motes, denser as the pull fills
            if (MOTES.m_188501_() < 0.6f * near) {
                // anywhere along the whole thread
                double t = MOTES.m_188500_();
                Vec3 p = r.ground.m_82549_(r.hub.m_82546_(r.ground).m_82490_(t));
                p = p.m_82520_((MOTES.m_188500_() - 0.5) * 0.15, 0, (MOTES.m_188500_() - 0.5) * 0.15);
                mote(lvl, p, 0, 0.02 + MOTES.m_188500_() * 0.02, 0,
                        DeathMote.Kind.GOLD, 0xFFC860, 0.03f, 20);
            }
            // gold motes rising at the foot of the thread
            if (MOTES.m_188501_() < 0.3f * near) {
                mote(lvl, r.ground.m_82520_((MOTES.m_188500_() - 0.5) * 0.8, 0.05,
                        (MOTES.m_188500_() - 0.5) * 0.8), 0, 0.03, 0,
                        DeathMote.Kind.GOLD, 0xFFE8A0, 0.025f, 26);
            }
            // gold motes drifting in the outer layer's plane
            if (now - r.born > 20 && MOTES.m_188501_() < 0.2f + 0.35f * r.energy) {
                Vec3[] b = basis(r, L_OUTER, now - r.born, 0f);
                double th = MOTES.m_188500_() * Math.PI * 2;
                double rad = Math.sqrt(MOTES.m_188500_()) * 2.2 * s;
                Vec3 p = r.hub.m_82549_(b[0].m_82490_(Math.cos(th) * rad)).m_82549_(b[1].m_82490_(Math.sin(th) * rad));
                mote(lvl, p, (MOTES.m_188500_() - 0.5) * 0.006, 0.004 + MOTES.m_188500_() * 0.006,
                        (MOTES.m_188500_() - 0.5) * 0.006,
                        DeathMote.Kind.GOLD, 0xFFE4A8, 0.018f, 30 + MOTES.m_188503_(30));
            }
            return;
        }
        long since = now - r.endedAt;
        if (r.state == 1) {
            // the impact: a flash at the hub
            if (placed && since >= FLASH && (r.thrown & 1) == 0) {
                r.thrown |= 1;
                mote(lvl, r.hub, 0, 0, 0, DeathMote.Kind.FLASH, 0xFFF4D8, 2.4f * s, 5);
                // gold sprays out of the hub
                for (int k = 0; k < 40; k++) {
                    Vec3 d = sphere(MOTES);
                    double sp = (0.16 + MOTES.m_188500_() * 0.22) * s;
                    mote(lvl, r.hub, d.f_82479_ * sp, d.f_82480_ * sp * 0.8 + 0.02, d.f_82481_ * sp,
                            DeathMote.Kind.GOLD, k % 3 == 0 ? 0xFFF6DC : 0xFFC860, 0.035f, 30 + MOTES.m_188503_(30));
                }
            }
            // layered dissolution: each layer sheds its own shell as it fades
            for (int i = 1; i <= 3; i++) {
                // Bits 3 to 5 mark layers 1 to 3 shedding; bits 0 and 1 are the hub and target
                // bursts, and bit 2 is never used.
                int bit = 1 << (2 + i);
                if (placed && since >= DISSOLVE[i] && (r.thrown & bit) == 0) {
                    r.thrown |= bit;
                    shed(lvl, r, i, now, i == L_OUTER ? 0xE09030 : 0xFFC860, false);
                }
            }
            // Bit 1: the target burst does not need a placed hub, since it uses the target point.
            if (since >= FLASH && (r.thrown & 2) == 0) {
                r.thrown |= 2;
                for (int k = 0; k < 24; k++) {
                    mote(lvl, r.at.m_82520_((MOTES.m_188500_() - 0.5) * 0.9,
                            MOTES.m_188500_() * 0.5, (MOTES.m_188500_() - 0.5) * 0.9),
                            0, 0.06 + MOTES.m_188500_() * 0.08, 0, DeathMote.Kind.GOLD, 0xFFF0C0, 0.03f, 30 + MOTES.m_188503_(20));
                }
            }
            if (since > 42 && since < 100 && MOTES.m_188501_() < 0.3f) {
                // motes rising in a ring around the reveal point
                double th = MOTES.m_188500_() * Math.PI * 2;
                mote(lvl, r.at.m_82520_(Math.cos(th) * 0.8, 0.1 + MOTES.m_188500_() * 0.6, Math.sin(th) * 0.8),
                        0, 0.01 + MOTES.m_188500_() * 0.012, 0,
                        DeathMote.Kind.GOLD, 0xFFE8B0, 0.02f, 40);
            }
        } else if (r.state == 2 && placed && (r.thrown & 1) == 0) {
            r.thrown |= 1;
            // the snap: a red flash at the thread's middle and embers flying out
            Vec3 mid = r.hub.m_82549_(r.ground.m_82546_(r.hub).m_82490_(0.5));
            mote(lvl, mid, 0, 0, 0, DeathMote.Kind.FLASH, 0xFF6040, 0.8f, 4);
            for (int k = 0; k < 18; k++) {
                double a = MOTES.m_188500_() * Math.PI * 2;
                double sp = 0.04 + MOTES.m_188500_() * 0.08;
                mote(lvl, mid, Math.cos(a) * sp, (MOTES.m_188500_() - 0.3) * 0.08, Math.sin(a) * sp,
                        DeathMote.Kind.EMBER, 0xFF5A30, 0.03f, 14 + MOTES.m_188503_(12));
            }
            for (int i = 1; i <= 3; i++) shed(lvl, r, i, now, 0xFF7040, true);
        }
    }

    /** A layer's rune shell thinning and lifting away. {@code fall} = the snap: under gravity. */
    private static void shed(ClientLevel lvl, Rite r, int layer, long now, int rgb, boolean fall) {
        Vec3[] b = basis(r, layer, now - r.born, 0f);
        // The shell is emitted at the same radius the ring stars ride, scaled for real players.
        double rad = HALF[layer] * RING_AT[layer] * (r.real ? REAL_SCALE : 1f);
        int n = layer == L_OUTER ? 14 : 10;
        for (int k = 0; k < n; k++) {
            double th = MOTES.m_188500_() * Math.PI * 2;
            Vec3 out = b[0].m_82490_(Math.cos(th)).m_82549_(b[1].m_82490_(Math.sin(th)));
            Vec3 p = r.hub.m_82549_(out.m_82490_(rad));
            double sp = fall ? 0.01 : 0.03 + MOTES.m_188500_() * 0.04;
            mote(lvl, p, out.f_82479_ * sp, fall ? -0.04 - MOTES.m_188500_() * 0.03 : out.f_82480_ * sp - 0.01,
                    out.f_82481_ * sp, DeathMote.Kind.EMBER, rgb, 0.028f, 16 + MOTES.m_188503_(14));
        }
    }

    private static void mote(ClientLevel lvl, Vec3 p, double vx, double vy, double vz,
                             DeathMote.Kind kind, int rgb, float size, int life) {
        DeathMote.spawn(lvl, p.f_82479_, p.f_82480_, p.f_82481_, vx, vy, vz, kind, rgb, size, life);
    }

    private static Vec3 sphere(RandomSource rnd) {
        double z = rnd.m_188500_() * 2 - 1;
        double a = rnd.m_188500_() * Math.PI * 2;
        double q = Math.sqrt(1 - z * z);
        return new Vec3(q * Math.cos(a), z, q * Math.sin(a));
    }

    // ---- rendering ----------------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel lvl = mc.f_91073_;
        if (lvl == null || RITES.isEmpty()) return;
        // Same level-change reset as in fx; the frame is skipped so no rite from the old level is
        // drawn against the new camera.
        if (seen != lvl) {
            RITES.clear();
            seen = lvl;
            return;
        }
        Camera cam = e.getCamera();
        Vec3 camPos = cam.m_90583_();
        float partial = e.getPartialTick();
        long gt = lvl.m_46467_();
        PoseStack pose = e.getPoseStack();
        var source = buffers().source();
        Matrix4f m = pose.m_85850_().m_252922_();
        Quaternionf face = cam.m_253121_();

        boolean drew = false;
        var it = RITES.entrySet().iterator();
        while (it.hasNext()) {
            var en = it.next();
            Rite r = en.getValue();
            Entity caster = lvl.m_6815_(en.getKey());
            boolean ended = r.state != 0;
            // Ticks since birth including partial tick; drives appearance windows and pulsing for
            // every state.
            float now = (gt - r.born) + partial;       // ticks since the rite began
            float since = ended ? (gt - r.endedAt) + partial : now;
            // drop rites whose timeline has run out
            if ((!ended && since > MAX_PULL)
                    || (r.state == 1 && since > RETURN_TICKS)
                    || (r.state == 2 && since > SNAP_TICKS)) {
                it.remove();
                continue;
            }
            // Placement is frozen once the rite ends, so the return and snap play where the array
            // last stood.
            if (caster != null && !ended) {
                if (r.real) toward(r, caster, partial);
                else if (r.anchor != null) anchored(r, caster, partial);
                else place(r, caster, partial); // follow the caster's facing
            }
            if (r.state == 1) {
                drew = true;
                reveal(source, m, face, camPos, r, since);
            }
            if (r.hub != null && r.facing != null) {
                drew = true;
                boolean mine = caster == mc.f_91074_ && ThreadRiteScreen.liveTension >= 0;
                float tension = mine ? ThreadRiteScreen.liveTension : 0.45f + 0.10f * Mth.m_14031_(now * 0.07f);
                float fray = mine ? ThreadRiteScreen.liveStrain : 0f;
                draw(source, m, face, camPos, r, now, partial, since, tension, fray);
            }
        }
        // Rites draw into shared buffers; flushing here ends every batch before the frame moves
        // on.
        if (drew) buffers().flush(); // flush now — nothing may carry across frames
    }

    /** Follows the caster: ahead of them along their body facing. */
    private static void place(Rite r, Entity caster, float partial) {
        Vec3 fwd = forward(caster, partial);
        Vec3 base = new Vec3(Mth.m_14139_(partial, caster.f_19790_, caster.m_20185_()),
                Mth.m_14139_(partial, caster.f_19791_, caster.m_20186_()),
                Mth.m_14139_(partial, caster.f_19792_, caster.m_20189_()));
        r.facing = fwd;
        // ahead of the caster, raised overhead
        r.hub = base.m_82549_(fwd.m_82490_(2.8)).m_82520_(0, 2.6, 0);
        r.ground = base.m_82549_(fwd.m_82490_(2.8)).m_82520_(0, 0.05, 0);
    }

    /** Observers have no transmitted aim ray; keep the already-received invocation point. */
    private static void anchored(Rite r, Entity caster, float partial) {
        Vec3 feet = new Vec3(Mth.m_14139_(partial, caster.f_19790_, caster.m_20185_()), 0,
                Mth.m_14139_(partial, caster.f_19792_, caster.m_20189_()));
        Vec3 flat = new Vec3(r.anchor.f_82479_, 0, r.anchor.f_82481_).m_82546_(feet);
        // Caster standing on the anchor gives no usable direction; fall back to the body facing.
        r.facing = flat.m_82556_() < 1.0E-4 ? forward(caster, partial)
                : flat.m_82541_();
        r.hub = r.anchor.m_82520_(0, 2.6, 0);
        r.ground = r.anchor.m_82520_(0, 0.05, 0);
    }

    /** The caster's body facing, flattened to the horizontal. */
    private static Vec3 forward(Entity caster, float partial) {
        float yaw = (caster instanceof LivingEntity le
                ? Mth.m_14189_(partial, le.f_20884_, le.f_20883_) : caster.m_146908_()) * 0.017453292f;
        return new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
    }

    /** The real-player seat: the thread's foot reaches toward the caster. */
    private static void toward(Rite r, Entity caster, float partial) {
        Vec3 feet = new Vec3(Mth.m_14139_(partial, caster.f_19790_, caster.m_20185_()),
                Mth.m_14139_(partial, caster.f_19791_, caster.m_20186_()),
                Mth.m_14139_(partial, caster.f_19792_, caster.m_20189_()));
        Vec3 flat = new Vec3(feet.f_82479_ - r.hub.f_82479_, 0, feet.f_82481_ - r.hub.f_82481_);
        // If the caster is right under the hub, a fixed +Z direction stands in to avoid
        // normalizing a zero vector.
        Vec3 dir = flat.m_82556_() < 1.0E-4 ? new Vec3(0, 0, 1) : flat.m_82541_();
        r.facing = dir.m_82490_(-1); // faces away from the caster
        // The foot leans toward the caster by 60% of the horizontal distance, capped at 1.5
        // blocks: 2 blocks away gives 1.2.
        double reach = Math.min(1.5, Math.sqrt(flat.m_82556_()) * 0.6);
        double floor = r.hub.f_82480_ - 2.7f;
        r.ground = new Vec3(r.hub.f_82479_ + dir.f_82479_ * reach, floor + 0.05, r.hub.f_82481_ + dir.f_82481_ * reach);
    }

    /**
     * The frame of a layer's disc: two in-plane axes and the normal. Each layer tilts
     * with its own slow wobble; {@code droop} tips it further about the side axis.
     */
    private static Vec3[] basis(Rite r, int layer, float now, float droop) {
        Vec3 f = r.facing;
        // Right is degenerate if facing is vertical; every setter here makes facing horizontal, so
        // the cross with UP is nonzero.
        Vec3 right = f.m_82537_(UP).m_82541_();
        Vec3 n;
        if (layer == L_WHEEL) {
            n = f;                              // the wheel faces along the forward direction
        } else if (!r.real) {
            // planes tilted off the forward direction
            n = switch (layer) {
                case L_OUTER -> turn(f, UP, 0.10f * Mth.m_14031_(now * 0.011f));
                case L_MID -> turn(turn(f, right, 0.42f + 0.06f * Mth.m_14031_(now * 0.013f)),
                        UP, 0.17f * Mth.m_14031_(now * 0.009f + 2f));
                default /* L_INNER */ ->
                        turn(turn(f, UP, -0.49f + 0.10f * Mth.m_14031_(now * 0.02f)),
                                right, 0.14f * Mth.m_14031_(now * 0.017f + 1f));
            };
        } else {
            // over a real player: planes tilted off the vertical
            n = switch (layer) {
                case L_OUTER -> turn(UP, f, 0.24f + 0.05f * Mth.m_14031_(now * 0.011f));
                case L_MID -> turn(turn(UP, right, 0.52f + 0.05f * Mth.m_14031_(now * 0.013f)),
                        f, 0.10f * Mth.m_14031_(now * 0.009f));
                default /* L_INNER */ ->
                        turn(turn(UP, f, -0.66f + 0.08f * Mth.m_14031_(now * 0.02f)),
                                right, 0.14f * Mth.m_14031_(now * 0.017f));
            };
        }
        if (droop != 0) n = turn(n, right, droop);
        // Gram-Schmidt step: right loses its component along the tilted normal so right, up2 and n
        // stay orthonormal.
        right = right.m_82546_(n.m_82490_(right.m_82526_(n))).m_82541_(); // re-orthogonalize after tilting
        Vec3 up2 = n.m_82537_(right).m_82541_();
        return new Vec3[]{right, up2, n};
    }

    private static final Vec3 UP = new Vec3(0, 1, 0);
    private static final Vec3[] LEVEL = {new Vec3(1, 0, 0), new Vec3(0, 0, 1), UP};

    /** Rodrigues: rotate v around unit axis k. */
    private static Vec3 turn(Vec3 v, Vec3 k, float angle) {
        double c = Math.cos(angle), s = Math.sin(angle);
        // Rodrigues' formula v cos + (k x v) sin + k (k.v)(1 - cos); k must be unit length or the
        // result is scaled.
        return v.m_82490_(c).m_82549_(k.m_82537_(v).m_82490_(s)).m_82549_(k.m_82490_(k.m_82526_(v) * (1 - c)));
    }

    private static void draw(MultiBufferSource source, Matrix4f m, Quaternionf face,
                             Vec3 camPos, Rite r, float now, float partial, float since,
                             float tension, float fray) {
        VertexConsumer orb = source.m_6299_(glow(ORB));
        VertexConsumer star = source.m_6299_(glow(STAR));
        Vec3 hub = r.hub.m_82546_(camPos);
        Vec3 ground = r.ground.m_82546_(camPos);
        Vec3 right = r.facing.m_82537_(UP).m_82541_();
        float age = now;
        float e = Mth.m_14179_(partial, r.prevEnergy, r.energy);
        float s = r.real ? REAL_SCALE : 1f; // the array, scaled up around a real player

        // the phase this frame is in
        boolean ret = r.state == 1, snap = r.state == 2;
        float snapT = snap ? since / SNAP_TICKS : 0;
        // Surge ramps 0 to 1 over the STOP ticks of the lunge, then is 0.
        float surge = ret && since < STOP ? since / STOP : 0;
        float hush = 1f, recoil = 0f, punch = 1f;
        if (ret && since >= STOP) {
            float t = since - STOP;
            // A damped oscillation: the angle kicks back about 0.16 rad against the spin and
            // settles within a few ticks.
            recoil = -0.16f * (float) Math.exp(-t / 1.8f) * Mth.m_14089_(t * 1.7f); // recoil snaps against the spin
            punch = 1f - 0.06f * (float) Math.exp(-t / 2.0f); // a brief shrink
            // dim briefly before the flash, then flare
            hush = since < FLASH ? Mth.m_14179_(smooth(t / 5f), 1f, 0.18f)
                    : 1f + 0.9f * (float) Math.exp(-(since - FLASH) / 3.0f);
        }
        float lift = 1f + 0.6f * surge;

        // the layers: built planes, per-layer appearance, then stars, core, glyphs
        float[] alpha = new float[4], scale = new float[4], angle = new float[4];
        Vec3[][] plane = new Vec3[4][];
        for (int i = 0; i < 4; i++) {
            plane[i] = basis(r, i, now, snap ? 0.45f * snapT * snapT : 0f);
            float k = grow(age, APPEAR[i][0], APPEAR[i][1]);
            float sc = 0.6f + 0.4f * easeOut(k);
            float fade = 1f;
            if (ret && since >= FLASH) {            // layered dissolution: outside-in
                float d = Mth.m_14036_((since - DISSOLVE[i]) / (float) DISSOLVE_TICKS, 0f, 1f);
                // Squared fade: a layer halfway through its dissolve window shows at 25% alpha.
                fade = (1f - d) * (1f - d);
                sc *= 1f + 0.3f * easeOut(d);       // the shell loosens as it thins
            } else if (snap) {                       // the snap: layers fade in order
                fade = 1f - Mth.m_14036_((since - SNAP_ORDER[i]) / (float) DISSOLVE_TICKS, 0f, 1f);
                sc *= 1f - 0.12f * snapT;
            }
            float a = k * fade * hush * lift;
            // At full fray (1.0) about four of every nine time steps per layer drop to 35% alpha;
            // below 0.5 never.
            if (fray > 0.5f && ((int) (now * 1.3f) + i * 7) % 9 < (fray - 0.5f) * 8f) a *= 0.35f; // fraying flicker
            float ang = Mth.m_14179_(partial, r.prev[i], r.ang[i]) + DIR[i] * recoil;
            if (snap) ang += 0.3f * (1f - snapT) * Mth.m_14031_(since * 1.9f + i);
            if (fray > 0f) ang += fray * 0.05f * Mth.m_14031_(now * 3.1f + i * 2); // strained: off-beat twitch
            alpha[i] = a; scale[i] = sc * punch; angle[i] = ang;
            // The wheel layer is never drawn over a real player, though its alpha, scale and angle
            // are still recorded for the later passes.
            if (a < 0.003f || (i == L_WHEEL && r.real)) continue;
            float[] c = switch (i) {
                case L_INNER -> scale(PALE, 0.7f + 0.3f * e);
                case L_MID -> scale(GOLD, 0.6f + 0.25f * e);
                case L_OUTER -> scale(AMBER, 0.55f + 0.2f * e); // the amber rim
                default -> scale(GOLD, 0.8f + 0.15f * e);
            };
            c = mix(c, SNAPPED, snap ? Math.min(1f, snapT * 2f) : fray * 0.8f);
            disc(source.m_6299_(glow(LAYER_TEX[i])), m, hub, plane[i], ang,
                    HALF[i] * s * scale[i], scale(c, a));
        }
        // three stars riding each ring
        for (int i = L_INNER; i <= L_OUTER; i++) {
            if (alpha[i] < 0.01f) continue;
            float rad = HALF[i] * RING_AT[i] * s * scale[i];
            for (int q = 0; q < 3; q++) {
                float th = angle[i] * 1.15f + q * (float) (Math.PI * 2) / 3f + i;
                Vec3 p = hub.m_82549_(plane[i][0].m_82490_(Mth.m_14089_(th) * rad))
                        .m_82549_(plane[i][1].m_82490_(Mth.m_14031_(th) * rad));
                float tw = 0.6f + 0.4f * Mth.m_14031_(now * 0.4f + q * 2 + i);
                billboard(star, m, face, p, 0.10f * s, now * 0.05f + q,
                        hot(PALE, 0.8f * alpha[i] * tw));
            }
        }
        // the core: pulses while drawing, swells on the lunge, shrinks at the stop, fades
        // with the dissolve, and flickers out on a snap
        float coreK = grow(age, 0, 10);
        float pulse = 1f + 0.12f * Mth.m_14031_(now * 0.9f)
                + 0.07f * Mth.m_14031_(now * 2.3f + 1.3f)
                + fray * 0.2f * Mth.m_14031_(now * 5.1f); // strain: irregular shiver
        float core = (0.22f + 0.22f * e) * pulse * s;
        float coreB = 0.55f + 0.45f * e;
        float halo = hush * lift;
        if (ret) {
            if (since < STOP) { core *= 1f + 1.2f * surge; coreB = 1f; }
            else if (since < FLASH) { core = 0.10f * s; coreB = 1f; } // stopped: a small bright point
            else {
                // After FLASH the core holds at 0.16 then fades linearly between ticks 30 and 42
                // since the end, matching CORE_GOES.
                float d = Mth.m_14036_((since - CORE_GOES) / 12f, 0f, 1f);
                core = 0.16f * s * (1f - d);
                coreB = 1f - d;
                halo *= 1f - d;
            }
        } else if (snap) {
            coreB *= (1f - snapT) * ((int) (now * 2f) % 3 == 0 ? 0.3f : 1f); // flicker out
            halo *= 1f - snapT;
        }
        if (coreB > 0.003f) {
            billboard(orb, m, face, hub, core, 0f, hot(PALE, coreB * coreK));
            billboard(star, m, face, hub, core * 2.6f, now * 0.02f, hot(PALE, 0.7f * coreB * coreK));
        }
        // gold haze around the core
        billboard(orb, m, face, hub, (1.4f + 1.4f * e) * s, 0f, scale(GOLD, (0.10f + 0.18f * e) * coreK * halo));
        // the glyphs ride the outer layer's plane
        glyphs(source.m_6299_(glow(GLYPHS)), m, face, hub, r, plane[L_OUTER], now, age,
                since, angle[L_OUTER], hush * lift, fray, s);
        // The spiral draws while pulling and through the lunge tick STOP, never on a snap.
        if (!snap && (!ret || since < STOP + 1)) // the spiral ends just after the stop
            spiral(orb, m, hub, r, plane[L_OUTER], partial, age, e, surge, s);

        float appear = Mth.m_14036_(age / 10f, 0f, 1f); // the thread's own draw-in
        if (r.state == 0) {
            // while pulling: the thread from hub to ground, with a pulsing ring at its foot
            float[] tc = mix(THREAD, SNAPPED, fray);
            thread(orb, m, hub, ground, right, now, 1f, tension, fray, scale(tc, appear));
            float pulseG = 0.5f + 0.5f * Mth.m_14031_(now * 0.25f);
            flat(source.m_6299_(glow(RING)), m, ground, 0.6f + 0.15f * pulseG,
                    scale(THREAD, 0.5f * appear));
            billboard(orb, m, face, ground.m_82520_(0, 0.25, 0), 0.35f + 0.10f * pulseG,
                    0f, scale(THREAD, 0.5f * appear));
        } else if (ret) {
            // the thread reels up from the ground into the hub, then the burst
            float t = Mth.m_14036_(since / (float) STOP, 0f, 1f);
            // t squared: the reeling end starts slow and accelerates into the hub, reaching it at
            // STOP.
            Vec3 end = ground.m_82549_(hub.m_82546_(ground).m_82490_(t * t));
            if (t < 1f) {
                thread(orb, m, hub, end, right, now, 1f, 1f, 0f, THREAD);
                billboard(orb, m, face, end, 0.45f, 0f, hot(THREAD, 1f)); // the rising end
            }
            burst(source, orb, star, m, face, r, hub, ground, plane[L_OUTER], since, s);
        } else { // SNAP
            // the thread parts in the middle: the upper half whips up into the hub,
            // the lower half swings aside and falls to the ground
            float t = Mth.m_14036_(since / (float) FLASH, 0f, 1f);
            Vec3 mid = hub.m_82549_(ground.m_82546_(hub).m_82490_(0.5));
            // over peaks at 1.25 mid-way, so the upper half overshoots and is clamped to the hub
            // by the min.
            float over = 1f + 0.25f * Mth.m_14031_(t * (float) Math.PI);
            Vec3 upperEnd = mid.m_82549_(hub.m_82546_(mid).m_82490_(Math.min(1f, t * over)));
            Vec3 lowerEnd = mid.m_82549_(ground.m_82546_(mid).m_82490_(t))
                    .m_82549_(right.m_82490_(0.4 * Mth.m_14031_(t * (float) Math.PI)));
            float k = 1f - snapT;
            if (t < 1f) thread(orb, m, hub, upperEnd, right, now, k, 1f, 1f, SNAPPED);
            thread(orb, m, lowerEnd, ground, right, now, k, 0f, 1f, scale(THREAD, 0.7f));
            if (since < 6f) { // a red flash at the cut
                billboard(orb, m, face, mid, 0.5f + 1.2f * (since / 6f), 0f,
                        hot(SNAPPED, 1f - since / 6f));
            }
        }
    }

    /**
     * Glyphs circling the hub in the given plane, each fading in and out on its own cycle
     * and reshuffled every cycle. They scatter on the return and fall away on a snap.
     */
    private static void glyphs(VertexConsumer vc, Matrix4f m, Quaternionf face, Vec3 hub, Rite r,
                               Vec3[] plane, float now, float age, float since, float spin,
                               float bright, float fray, float s) {
        boolean ret = r.state == 1, snap = r.state == 2;
        if (snap) {
            if (since > 20) return;         // the scatter takes them all
        }
        for (int g = 0; g < GLYPH_COUNT; g++) {
            // each glyph on its own cycle length, so the cycles stay out of step
            float period = 60f + (g * 23) % 40f;
            float ph = (age + g * 37f) / period; // staggered cycles
            int cycle = Mth.m_14143_(ph);
            float f = ph - cycle;
            int h = hash(r.seed, g, cycle);       // reshuffled each cycle
            // fades in and out over each cycle
            float vis = Mth.m_14031_((float) Math.PI * f);
            // The squared sine fade reaches zero at both ends of each cycle, so the reshuffle at a
            // cycle boundary is never visible.
            vis = vis * vis * grow(age, 22 + g * 3, 32 + g * 3) * bright; // staggered first appearance
            float rad = (1.62f + 0.28f * f + 0.08f * Mth.m_14031_(now * 0.05f + g)) * s;
            if (ret && since >= FLASH) {          // snatched away into the burst
                float d = Mth.m_14036_((since - FLASH) / 12f, 0f, 1f);
                vis *= 1f - d;
                rad *= 1f + 0.8f * easeOut(d);    // flung outward
            }
            if (snap) vis *= 1f - since / 20f;   // and faded by the snap
            if (fray > 0.4f && ((h >>> 3) + (int) now) % 7 < (fray - 0.4f) * 6f) vis *= 0.3f; // strain flicker
            if (vis < 0.004f) continue;
            float th = g * (float) (Math.PI * 2) / GLYPH_COUNT
                    + ((h >>> 8) & 255) / 255f * 0.5f + spin * 1.3f + f * 0.35f;
            float depth = (((h >>> 16) & 255) / 255f - 0.5f) * 0.30f * s;        // scatter off the plane
            Vec3 p = hub.m_82549_(plane[0].m_82490_(Mth.m_14089_(th) * rad)).m_82549_(plane[1].m_82490_(Mth.m_14031_(th) * rad))
                    .m_82549_(plane[2].m_82490_(depth));
            if (snap) p = p.m_82520_(0, -0.008 * since * since, 0); // pulled down
            // floorMod keeps the atlas cell in 0..15 even for negative hashes; the 0.004 inset and
            // 0.242 span keep samples inside the 0.25 cell.
            int cell = Math.floorMod(h, 16);
            float u0 = (cell % 4) / 4f + 0.004f, v0 = (cell / 4) / 4f + 0.004f;
            float size = (0.14f + 0.05f * (((h >>> 4) & 15) / 15f)) * s; // size variety
            sprite(vc, m, face, p, size, 0f, u0, v0, u0 + 0.242f, v0 + 0.242f, hot(GOLD, vis));
        }
    }

    /** Streaks spiralling inward to the hub in the given plane; more of them as energy builds. */
    private static void spiral(VertexConsumer vc, Matrix4f m, Vec3 hub, Rite r, Vec3[] plane,
                               float partial, float age, float e, float surge, float s) {
        float count = 4f + 10f * e + 6f * surge; // streams flood in as the energy climbs
        float flow = Mth.m_14179_(partial, r.prevFlow, r.flow);
        float shown = grow(age, 20f, 40f);   // the spiral arrives with the form
        for (int j = 0; j < STREAKS; j++) {
            // With count 4.6, streaks 0 to 3 show fully, streak 4 at 60%, and the loop stops
            // there.
            float vis = Mth.m_14036_(count - j, 0f, 1f) * shown;
            if (vis <= 0) break;
            float ph = flow + j * 0.618034f; // golden-ratio stagger
            int cycle = Mth.m_14143_(ph);
            float f = ph - cycle;
            int h = hash(r.seed, 100 + j, cycle);
            float a0 = ((h & 1023) / 1023f) * (float) (Math.PI * 2);
            float turns = 1.1f + ((h >>> 10) & 255) / 255f * 0.6f; // each streak its own tightness
            float r0 = (2.3f + ((h >>> 18) & 63) / 63f * 0.5f) * s;
            // a short tail of segments behind each head, brightening toward the head
            Vec3 last = null; float lastK = 0f;
            for (int q = 0; q <= 4; q++) {
                // Five samples trail the head back by 0.1 of a cycle; samples before the cycle
                // start are skipped.
                float ff = f - 0.1f * (4 - q) / 4f;
                if (ff < 0) continue;
                // Radius shrinks from r0 toward 0.08 s as the streak travels inward; the floor
                // keeps it off the exact hub.
                float rad = r0 * (float) Math.pow(1f - ff, 1.4) + 0.08f * s;
                float th = a0 - ff * turns * (float) (Math.PI * 2);
                Vec3 p = hub.m_82549_(plane[0].m_82490_(Mth.m_14089_(th) * rad)).m_82549_(plane[1].m_82490_(Mth.m_14031_(th) * rad));
                float k = vis * Mth.m_14031_((float) Math.PI * ff) * (0.35f + 0.65f * ff) * (q / 4f);
                if (last != null) ribbon(vc, m, last, p, 0.008f + 0.006f * q, 0.014f + 0.006f * q, lastK, k, hot(PALE, 1f));
                last = p; lastK = k;
            }
        }
    }

    /** The detonation: flash, nova, shards, shockwaves and rising star motes. */
    private static void burst(MultiBufferSource source, VertexConsumer orb, VertexConsumer star,
                              Matrix4f m, Quaternionf face, Rite r, Vec3 hub, Vec3 ground,
                              Vec3[] plane, float since, float s) {
        float t = since - FLASH;
        if (t < 0) return;
        // the flash
        if (t < 5) {
            float f = 1f - t / 5f;
            billboard(orb, m, face, hub, (3.5f + 2.5f * (1f - f)) * s, 0f, hot(PALE, f * f));
            billboard(star, m, face, hub, 4.5f * s * (0.6f + 0.4f * f), 0.3f, hot(PALE, f));
        }
        // the nova: a bright sphere that blooms, thins and vanishes
        if (t < 12) {
            float x = t / 12f;
            billboard(orb, m, face, hub, (0.5f + 2.4f * easeOut(x)) * s, 0f,
                    hot(GOLD, (1f - x) * (1f - x) * 0.9f));
        }
        // shards: 14 fanning in the ring plane, the rest in random directions
        if (t < 14) {
            // A fixed seed per rite makes the shard directions and lengths identical every frame,
            // so they animate instead of flickering.
            Random rng = new Random(r.seed * 31L + 7L);
            float x = t / 12f;
            for (int q = 0; q < 22; q++) {
                float th = q * (float) (Math.PI * 2) / 14f + rng.nextFloat() * 0.2f;
                Vec3 d = q < 14
                        ? plane[0].m_82490_(Mth.m_14089_(th)).m_82549_(plane[1].m_82490_(Mth.m_14031_(th)))
                        : new Vec3(rng.nextGaussian(), rng.nextGaussian(), rng.nextGaussian()).m_82541_();
                float len = (2.5f + rng.nextFloat() * 3.5f) * s;
                // Shards stop at x 1, i.e. t 12; the t < 14 window is wider, but random draws
                // still run so the sequence stays aligned.
                if (x > 1f) continue;
                // a head advancing outward with a trailing tail
                float head = 0.3f * s + len * easeOut(x);
                float tail = 0.3f * s + len * easeOut(Math.max(0f, x - 0.3f));
                float k = (1f - x) * (1f - x) * (q < 14 ? 1f : 0.6f);
                ribbon(orb, m, hub.m_82549_(d.m_82490_(tail)), hub.m_82549_(d.m_82490_(head)),
                        (0.09f * (1f - x) + 0.01f) * s, 0.02f * s, 0.3f * k, k, hot(PALE, 1f));
            }
        }
        // shockwaves: in the ring plane, level at the hub, and along the ground
        VertexConsumer shock = source.m_6299_(glow(SHOCK));
        wave(shock, m, hub, plane, t, 14f, 0.6f * s, 6.5f * s, 1f);
        wave(shock, m, hub, LEVEL, t - 3, 18f, 0.6f * s, 8.5f * s, 0.7f);
        // the ground sheet spreading along the floor
        wave(shock, m, new Vec3(hub.f_82479_, ground.f_82480_ + 0.06, hub.f_82481_), LEVEL, t - 5, 20f, 0.5f * s, 6f * s, 0.8f);
        // rising star motes, seeded per rite
        Random rng = new Random(r.seed * 131L + 3L);
        for (int q = 0; q < STARS; q++) {
            float born = (q % 10) * 1.2f, life = 30f + rng.nextFloat() * 30f;
            Vec3 d = new Vec3(rng.nextGaussian(), rng.nextGaussian() * 0.7 + 0.3, rng.nextGaussian())
                    .m_82541_();
            // every mote starts at the hub and drifts out from it
            float reach = (1.2f + rng.nextFloat() * 2.8f) * s;
            float size = (0.08f + rng.nextFloat() * 0.12f) * s; // sizes vary
            float tw = rng.nextFloat() * 6f;                    // twinkle phase
            float tt = t - born;
            if (tt < 0 || tt > life) continue;
            float x = tt / life;
            // Outward drift saturates at reach with a 5-tick time constant while a constant rise
            // of 0.035 per tick lifts it.
            Vec3 p = hub.m_82549_(d.m_82490_(reach * (1 - Math.exp(-tt / 5f)))).m_82520_(0, 0.035f * tt, 0);
            float k = Mth.m_14036_(tt / 2f, 0f, 1f) * (1 - x)
                    * (0.55f + 0.45f * Mth.m_14031_(tt * 0.7f + tw));
            billboard(star, m, face, p, size, tt * 0.05f + tw, hot(PALE, k));
        }
    }

    private static void wave(VertexConsumer vc, Matrix4f m, Vec3 at, Vec3[] plane,
                             float t, float len, float from, float to, float k) {
        if (t < 0 || t > len) return;
        float x = t / len;
        disc(vc, m, at, plane, 0, Mth.m_14179_(easeOut(x), from, to), scale(PALE, k * (1 - x) * (1 - x)));
    }

    // ---- the reveal: a column of light rising from the target point ---------------------

    private static void reveal(MultiBufferSource source, Matrix4f m, Quaternionf face,
                               Vec3 camPos, Rite r, float since) {
        Vec3 at = r.at.m_82546_(camPos);
        // Reveals more than 96 blocks from the camera are skipped.
        if (at.m_82556_() > 96d * 96d) return;

        float t = since - FLASH;
        if (t < 0) { // before the flash: a gold ring closing in on the point
            float k = since / (float) FLASH;
            flat(source.m_6299_(glow(RING)), m, at.m_82520_(0, 0.05, 0), 0.4f + 0.6f * (1 - k),
                    scale(GOLD, 0.4f * k));
            return;
        }
        // the column of light
        VertexConsumer crown = source.m_6299_(glow(CROWN));
        VertexConsumer orb = source.m_6299_(glow(ORB));
        float slam = Mth.m_14036_(t / 2f, 0f, 1f);
        float thin = Mth.m_14036_((t - 3) / 40f, 0f, 1f);
        float k = slam * (1 - thin) * (1 - thin);
        float rad = Mth.m_14179_(easeOut(thin), 0.95f, 0.18f);
        float height = 7f * easeOut(slam);
        column(crown, m, at, rad, height, scale(GOLD, k));
        column(crown, m, at, rad * 0.45f, height + 1f, hot(PALE, k));
        float body = Mth.m_14036_(1f - t / 26f, 0f, 1f);
        billboard(orb, m, face, at.m_82520_(0, 1.0, 0), 1.1f, 0f, hot(PALE, body * body * slam));
        wave(source.m_6299_(glow(SHOCK)), m, at.m_82520_(0, 0.06, 0), LEVEL, t - 1, 20f, 0.4f, 4.5f, 0.9f);
        // a ring settling under it
        float settle = Mth.m_14036_(1f - (t - 10) / 70f, 0f, 1f);
        flat(source.m_6299_(glow(RING)), m, at.m_82520_(0, 0.05, 0),
                0.9f + 0.2f * Mth.m_14031_(t * 0.1f),
                scale(GOLD, 0.45f * settle * Mth.m_14036_(t / 4f, 0f, 1f)));
        // six stars spiralling up the column
        if (t > 20) {
            VertexConsumer star = source.m_6299_(glow(STAR));
            for (int q = 0; q < 6; q++) {
                float tt = (t - 20) - q * 4f;
                if (tt < 0 || tt > 60) continue;
                float x = tt / 60f;
                float th = q * (float) (Math.PI * 2) / 6f + tt * 0.05f;
                Vec3 p = at.m_82520_(Mth.m_14089_(th) * 0.75, 0.3 + x * 1.8, Mth.m_14031_(th) * 0.75);
                billboard(star, m, face, p, 0.09f, tt * 0.04f,
                        hot(PALE, Mth.m_14031_((float) Math.PI * x) * 0.8f));
            }
        }
    }

    // ---- drawing primitives -------------------------------------------------------------

    /** A glowing thread from a to b, bowing sideways with slack and crackling with fray; {@code k} scales its brightness. */
    private static void thread(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, Vec3 right,
                               float now, float k, float tension, float fray, float[] c) {
        int n = 16;
        Vec3 prev = a;
        for (int i = 1; i <= n; i++) {
            float t = i / (float) n;
            double bow = Math.sin(Math.PI * t);
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_(t)).m_82549_(right.m_82490_(bow
                    * ((1 - tension) * 0.35 * Mth.m_14031_(now * 0.08f)
                    + fray * 0.06 * Mth.m_14031_(now * 2.3f + i)))); // strain: traveling crackle
            ribbon(vc, m, prev, p, 0.06f, 0.06f, 0.8f * k, 0.8f * k, c); // outer glow
            ribbon(vc, m, prev, p, 0.018f, 0.018f, k, k, hot(c, 1f));    // hot core
            prev = p;
        }
    }

    private static void disc(VertexConsumer vc, Matrix4f m, Vec3 at, Vec3[] b,
                             float spin, float half, float[] c) {
        // Spin rotates the quad inside the plane spanned by b[0] and b[1]; half is the distance
        // from the center to each edge.
        double cs = Math.cos(spin) * half, sn = Math.sin(spin) * half;
        Vec3 u = b[0].m_82490_(cs).m_82549_(b[1].m_82490_(sn));
        Vec3 v = b[0].m_82490_(-sn).m_82549_(b[1].m_82490_(cs));
        vertex(vc, m, at.m_82546_(u).m_82546_(v), 0, 1, c);
        vertex(vc, m, at.m_82549_(u).m_82546_(v), 1, 1, c);
        vertex(vc, m, at.m_82549_(u).m_82549_(v), 1, 0, c);
        vertex(vc, m, at.m_82546_(u).m_82549_(v), 0, 0, c);
    }

    private static void column(VertexConsumer vc, Matrix4f m, Vec3 at, float rad, float height, float[] c) {
        if (height <= 0.01f) return;
        int panels = 16;
        for (int i = 0; i < panels; i++) {
            double a0 = (float) (Math.PI * 2) * i / panels, a1 = (float) (Math.PI * 2) * (i + 1) / panels;
            Vec3 p0 = at.m_82520_(Math.cos(a0) * rad, 0, Math.sin(a0) * rad);
            Vec3 p1 = at.m_82520_(Math.cos(a1) * rad, 0, Math.sin(a1) * rad);
            vertex(vc, m, p0, 0, 1, c);
            vertex(vc, m, p1, 1, 1, c);
            vertex(vc, m, p1.m_82520_(0, height, 0), 1, 0, c);
            vertex(vc, m, p0.m_82520_(0, height, 0), 0, 0, c);
        }
    }

    private static void flat(VertexConsumer vc, Matrix4f m, Vec3 at, float rad, float[] c) {
        vertex(vc, m, at.m_82520_(-rad, 0, -rad), 0, 0, c);
        vertex(vc, m, at.m_82520_(-rad, 0, rad), 0, 1, c);
        vertex(vc, m, at.m_82520_(rad, 0, rad), 1, 1, c);
        vertex(vc, m, at.m_82520_(rad, 0, -rad), 1, 0, c);
    }

    private static void billboard(VertexConsumer vc, Matrix4f m, Quaternionf face, Vec3 at,
                                  float half, float roll, float[] c) {
        sprite(vc, m, face, at, half, roll, 0f, 0f, 1f, 1f, c);
    }

    private static void sprite(VertexConsumer vc, Matrix4f m, Quaternionf face, Vec3 at,
                               float half, float roll, float u0, float v0, float u1, float v1,
                               float[] c) {
        float cs = Mth.m_14089_(roll) * half, sn = Mth.m_14031_(roll) * half;
        // Corners run counter-clockwise in camera space; rotating by the camera's orientation
        // makes the quad face the viewer.
        float[][] xy = {{-1, -1}, {1, -1}, {1, 1}, {-1, 1}};
        float[][] uv = {{u0, v1}, {u1, v1}, {u1, v0}, {u0, v0}};
        for (int i = 0; i < 4; i++) {
            Vector3f o = new Vector3f(xy[i][0] * cs - xy[i][1] * sn, xy[i][0] * sn + xy[i][1] * cs, 0);
            o.rotate(face);
            vertex(vc, m, at.m_82520_(o.x(), o.y(), o.z()), uv[i][0], uv[i][1], c);
        }
    }

    /** Camera-facing ribbon from a to b. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b,
                               float wa, float wb, float ka, float kb, float[] c) {
        Vec3 along = b.m_82546_(a);
        if (along.m_82556_() < 1e-6) return;
        // The width axis is the cross of the segment with the view ray to its midpoint; both are
        // camera-relative, so the ribbon faces the camera.
        Vec3 s = along.m_82537_(a.m_82549_(b).m_82490_(0.5)).m_82541_();
        // Guards against a segment pointing straight at the camera, where the cross is zero and
        // normalizing gives NaN.
        if (!Double.isFinite(s.f_82479_)) return;
        vertex(vc, m, a.m_82546_(s.m_82490_(wa)), 0, 0.5f, scale(c, ka));
        vertex(vc, m, b.m_82546_(s.m_82490_(wb)), 0, 0.5f, scale(c, kb));
        vertex(vc, m, b.m_82549_(s.m_82490_(wb)), 1, 0.5f, scale(c, kb));
        vertex(vc, m, a.m_82549_(s.m_82490_(wa)), 1, 0.5f, scale(c, ka));
    }

    private static float smooth(float x) {
        x = Mth.m_14036_(x, 0f, 1f);
        return x * x * (3 - 2 * x);
    }

    /** 0→1 over the window, eased — the layers' appearance curve. */
    private static float grow(float t, float from, float to) {
        return smooth((t - from) / (to - from));
    }

    private static float easeOut(float x) {
        x = 1f - Mth.m_14036_(x, 0f, 1f);
        return 1f - x * x * x;
    }

    private static int hash(int seed, int a, int b) {
        // Integer overflow in the multiplies is intended; the shifts and multiplies mix every
        // input bit, so neighbouring seeds, layers or cycles give unrelated values. Callers slice
        // distinct bit ranges out of one result.
        int h = seed * 0x9E3779B1 + a * 0x85EBCA6B + b * 0xC2B2AE35;
        h ^= h >>> 16; h *= 0x7FEB352D; h ^= h >>> 15; h *= 0x846CA68B; h ^= h >>> 16;
        return h;
    }

    private static float[] scale(float[] c, float k) {
        return new float[]{c[0] * k, c[1] * k, c[2] * k};
    }

    /** Pulls a color toward white, then scales it by {@code k}. */
    private static float[] hot(float[] c, float k) {
        return new float[]{(0.55f + 0.45f * c[0]) * k, (0.55f + 0.45f * c[1]) * k, (0.55f + 0.45f * c[2]) * k};
    }

    private static float[] mix(float[] a, float[] b, float t) {
        return new float[]{Mth.m_14179_(t, a[0], b[0]), Mth.m_14179_(t, a[1], b[1]), Mth.m_14179_(t, a[2], b[2])};
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v, float[] c) {
        // Colors are clamped because hot and hush can push channels above 1; alpha is fixed at 1
        // and brightness lives in the color, under full-bright light.
        vc.m_252986_(m, (float) p.f_82479_, (float) p.f_82480_, (float) p.f_82481_)
                .m_85950_(Mth.m_14036_(c[0], 0f, 1f), Mth.m_14036_(c[1], 0f, 1f), Mth.m_14036_(c[2], 0f, 1f), 1f)
                .m_7421_(u, v)
                .m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880)
                .m_5601_(0, 1, 0)
                .m_5752_();
    }
}
