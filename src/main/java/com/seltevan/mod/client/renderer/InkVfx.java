/*
 * Keeps short-lived ink effects in capped static lists and draws them, together with effects read
 * live from nearby orb, sigil, fighter and breathing entities, in one pass per rendered frame. The
 * entry points burst, erupt, fx and fighter stamp each record with a tick counted from when the
 * current level was first seen. The render handler compares that stamp with a fractional current
 * time to animate, fade and finally drop each record. Every entry point and the handler first call
 * ready(), which empties all stored state whenever the level object changes. Drawing goes through
 * Frame, which hands out glow buffers and notes whether any was used, and through a small set of
 * quad primitives that all end in vertex(). The shared buffers are flushed once at the end of the
 * frame, and only if something asked for one.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.entity.AnimusEntity;
import com.seltevan.mod.entity.InkOrbEntity;
import com.seltevan.mod.entity.InkSigilEntity;
import com.seltevan.mod.entity.LarvaEntity;
import com.seltevan.mod.entity.ManusFighter;
import com.seltevan.mod.entity.MaskedFollowerAmazonEntity;
import com.seltevan.mod.entity.VeiledAcolyteEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Quaternionf;
import org.joml.Vector3f;

/**
 * Client-side ink effects: orbs, sigils, bursts, eruptions, fighter strikes and the held effects sent
 * by the server, all drawn as glowing quads after the translucent blocks.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class InkVfx {
    private InkVfx() {}

    private static final ResourceLocation ORB = tex("flask_orb");
    private static final ResourceLocation RING = tex("flask_ring");
    private static final ResourceLocation CROWN = tex("flask_crown");
    private static final ResourceLocation SWIRL = tex("ink_swirl");
    private static final ResourceLocation SIGIL = tex("ink_sigil");
    private static final ResourceLocation ARC = tex("ink_arc");
    private static final ResourceLocation POOL_GLOW = tex("ink_pool_glow");
    private static final ResourceLocation POOL = tex("ink_pool");
    /**
     * ALL fixes the order of the glow render types that buffers() places after slot 0. POOL is
     * left out because it is drawn with its own separate type in that first slot.
     */
    private static final ResourceLocation[] ALL = {ORB, RING, CROWN, SWIRL, SIGIL, ARC, POOL_GLOW};

    /**
     * Maps a short name to a PNG under textures/aura in the seltevan namespace. For example,
     * "ink_arc" becomes seltevan:textures/aura/ink_arc.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }

    /**
     * Created on first use by buffers() and then kept. onRenderLevel writes into its source and
     * flushes it at the end of the frame.
     */
    private static VfxBuffers buffers;

    /** The pool's solid type first, then one glow type per texture; flushed once per world frame. */
    private static VfxBuffers buffers() {
        // Built only once. With seven textures in ALL the array has eight entries: index 0 for
        // POOL's type, then indices 1 to 7 for the glow types in the same order as ALL.
        if (buffers == null) {
            RenderType[] types = new RenderType[ALL.length + 1];
            types[0] = RenderType.m_110473_(POOL);
            for (int i = 0; i < ALL.length; i++) {
                types[i + 1] = AuraRenderType.GLOW.apply(ALL[i]);
            }
            buffers = new VfxBuffers(types);
        }
        return buffers;
    }

    private static final double RANGE = 96.0;

    // ---- The ink's own colours ----
    public static final float[] VIOLET = {0.62f, 0.42f, 1.0f};
    /**
     * Every built-in colour has its brightest channel at 1, the same form that tinted() returns. A
     * server tint and a built-in colour can therefore be used interchangeably wherever a float[]
     * colour is taken.
     */
    public static final float[] BLUE = {0.30f, 0.52f, 1.0f};
    public static final float[] RED = {1.0f, 0.14f, 0.22f};
    public static final float[] CYAN = {0.35f, 0.85f, 1.0f};
    public static final float[] DRAGON = {0.80f, 0.34f, 1.0f};
    public static final float[] RUNE = {0.62f, 0.30f, 1.0f};

    // ---------------- Effect records ----------------

    /** A one-shot burst; {@code owner} is the entity id a reel draws back to, or -1. */
    private record Burst(Vec3 at, float[] c, long born, int seed, float size, byte kind, int owner) {}

    /**
     * kind selects the branch in drawErupt, and radius scales its rings and walls. seed feeds the
     * droplet and spark randoms, so a given eruption keeps the same pattern every frame.
     */
    private record Erupt(Vec3 at, byte kind, float radius, long born, int seed, float[] c) {} // reuses sigil kinds

    /**
     * yaw is in degrees and goes through forward(). upright replaces the quad's horizontal side
     * vector with straight up.
     */
    private record Arc(Vec3 at, float yaw, boolean upright, float[] c, long born, float size) {}

    /** A lunge's wake: the points are collected from the living fighter while it runs. */
    private record Lunge(int id, long born, List<Vec3> points) {}

    /** Ink left under a fighter's feet, drying out over time. */
    private record Puddle(Vec3 at, float size, float spin, long born) {}

    /** An effect held on entity {@code id} until tick {@code until}; {@code other} is a linked entity id or -1. */
    private record Held(int id, long born, long until, int other, float[] c) {}

    /** An ink step from one point to another. */
    private record Step(Vec3 from, Vec3 to, long born, int seed, float[] c) {}

    /** The lantern's blast: a flash and a cone of streaks along {@code reach}. */
    private record Flare(Vec3 at, Vec3 reach, long born, int seed, float[] c) {}

    /** A rising column under an entity. */
    private record Lift(int id, Vec3 from, float height, long born, float[] c) {}

    /**
     * add() keeps each list at no more than CAP entries. An entry leaves when onRenderLevel finds
     * it past its drawn life or its entity gone, or when ready() clears everything on a level
     * change.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();
    private static final List<Erupt> ERUPTS = new ArrayList<>();
    private static final List<Arc> ARCS = new ArrayList<>();
    private static final List<Lunge> LUNGES = new ArrayList<>();
    private static final List<Puddle> PUDDLES = new ArrayList<>();
    /**
     * VEILS, SNARES, MENDS and GLIDES hold at most one entry per entity id, because fx removes any
     * existing entry for that id before adding the new one.
     */
    private static final List<Held> VEILS = new ArrayList<>();
    private static final List<Held> SNARES = new ArrayList<>();
    private static final List<Step> STEPS = new ArrayList<>();
    private static final List<Held> MENDS = new ArrayList<>();
    private static final List<Flare> FLARES = new ArrayList<>();
    private static final List<Lift> LIFTS = new ArrayList<>();
    /** The tick each breathing entity started charging, by id. */
    private static final Map<Integer, Long> BREATHS = new HashMap<>();
    /** Where each fighter last left a puddle. */
    private static final Map<Integer, Vec3> LAST_PUDDLE = new HashMap<>();
    /** The move each fighter is charging and the tick it began. */
    private static final Map<Integer, long[]> MOVES = new HashMap<>();

    /**
     * The limit applies to each list separately, not to all lists together. With 48 entries held,
     * the 49th add first drops the entry at index 0, which is the oldest.
     */
    private static final int CAP = 48;
    /**
     * ready() compares this by identity. A different ClientLevel object counts as a new level, and
     * every stored effect is dropped.
     */
    private static ClientLevel seen;
    /** Game time when {@link #seen} was set; effect times are measured from it so they stay small as floats. */
    private static long origin;
    /**
     * The lifetime of a lift, in ticks. It is shared by the drop test in onRenderLevel and by the
     * progress t in drawLift.
     */
    private static final float LIFT_TICKS = 30f;

    /**
     * Records a burst at the orb's position for this tick. The colour is the orb's tint, or its
     * kind's colour when the tint is 0, the size comes from size(kind), and the orb's id seeds the
     * droplets. The owner's id is kept so that a reel (kind 4) can find the owner's hand later;
     * with no owner it is -1.
     */
    public static void burst(InkOrbEntity orb) {
        if (!ready()) return;
        Entity owner = orb.m_19749_();
        add(BURSTS, new Burst(orb.m_20182_(), tinted(orb.tint(), colour(orb.kind())),
                now(), orb.m_19879_(), size(orb.kind()), orb.kind(), owner == null ? -1 : owner.m_19879_()));
    }

    /**
     * The sigil's kind and radius drive drawErupt. The colour follows sigilColour(kind) unless a
     * tint is set, and the sigil's id seeds the particle randoms.
     */
    public static void erupt(InkSigilEntity sigil) {
        if (!ready()) return;
        add(ERUPTS, new Erupt(sigil.m_20182_(), sigil.kind(), sigil.radius(),
                now(), sigil.m_19879_(), tinted(sigil.tint(), sigilColour(sigil.kind()))));
    }

    /**
     * Starts an effect of the given kind for entity {@code id}: 0 veil, 1 step, 2 snare, 3 mend,
     * 4 flare, 5 lift, 6 glide. A tint of 0 keeps the effect's own colours.
     */
    public static void fx(byte kind, int id, int ticks, Vec3 a, Vec3 b, int other, int tint) {
        if (!ready()) return;
        long now = now();
        // c stays null when there is no tint. The draw methods read null as "use your own
        // colours", and second() then returns its body colour.
        float[] c = tint == 0 ? null : tinted(tint, null);
        if (kind == 0) {
            VEILS.removeIf(h -> h.id == id);            // a recast restarts the effect
            add(VEILS, new Held(id, now, now + ticks, other, c));
        } else if (kind == 2) {
            SNARES.removeIf(h -> h.id == id);
            add(SNARES, new Held(id, now, now + ticks, other, c));
        } else if (kind == 3) {
            MENDS.removeIf(h -> h.id == id);
            add(MENDS, new Held(id, now, now + ticks, other, c));
        } else if (kind == 1) {
            // A step gets no held entry; it plays for 16 ticks from its two stored points. A
            // kind-2 burst of size 1.1 marks the landing 0.6 above b. The id serves as the random
            // seed for both records.
            add(STEPS, new Step(a, b, now, id, c));
            add(BURSTS, new Burst(b.m_82520_(0, 0.6, 0), c != null ? c : CYAN, now, id, 1.1f, (byte) 2, -1));
        } else if (kind == 4) {
            // a is the flare's origin and b its reach vector. The length of b sets how far the
            // streaks go.
            add(FLARES, new Flare(a, b, now, id, c != null ? c : LANTERN));
        } else if (kind == 5) {
            // Here ticks is stored as the column's height, not as a duration; every lift lives
            // LIFT_TICKS.
            add(LIFTS, new Lift(id, a, ticks, now, c));
        } else if (kind == 6) {
            // A glide ignores other and always stores -1 for it.
            GLIDES.removeIf(h -> h.id == id);
            add(GLIDES, new Held(id, now, now + ticks, -1, c));
        }
    }

    /** A fighter's strike: 92 starts a lunge, 93 a forward burst, anything else an arc (91 is heavy). */
    public static void fighter(ManusFighter f, byte id) {
        if (!ready()) return;
        // This angle, in degrees, places the id-93 burst 1.3 ahead of the fighter and 1.1 up, and
        // is also stored as the arc's yaw.
        Vec3 fwd = forward(f.f_20883_);
        if (id == 92) {
            // The lunge starts with an empty list. drawLunge fills it from the live fighter during
            // its first 10 ticks.
            add(LUNGES, new Lunge(f.m_19879_(), now(), new ArrayList<>()));
        } else if (id == 93) {
            add(BURSTS, new Burst(f.m_20182_().m_82549_(fwd.m_82490_(1.3)).m_82520_(0, 1.1, 0), BLUE, now(),
                    f.m_19879_(), 0.9f, (byte) 1, -1));
        } else {
            // Worked cases. Id 91 on a larva gives a red, upright arc at 0.45 of the fighter's
            // m_20206_ value, with size 1.1. Id 91 on any other fighter gives a blue, flat arc at
            // 0.62, with size 1.5. Any other id gives a flat arc at 0.62 with size 1.0, violet for
            // a larva and blue otherwise.
            boolean heavy = id == 91;
            boolean larva = f instanceof LarvaEntity;
            float[] c = larva ? (heavy ? RED : VIOLET) : BLUE;
            Vec3 at = f.m_20182_().m_82520_(0, f.m_20206_() * (heavy && larva ? 0.45 : 0.62), 0);
            add(ARCS, new Arc(at, f.f_20883_, heavy && larva, c, now(), heavy ? (larva ? 1.1f : 1.5f) : 1.0f));
        }
    }

    /**
     * These static fields are declared further down, but Java initialises static fields before any
     * method of the class can run. fx, drawFlare and ready() therefore always see them set.
     */
    private static final List<Held> GLIDES = new ArrayList<>();
    public static final float[] LANTERN = {0.80f, 0.48f, 1.0f};

    /** A canopy of ribs over a gliding entity, with motes falling from its rim. */
    private static void drawGlide(Frame fr, Entity e, Held h, float partial) {
        // Fades in over 5 ticks and out over the last 10. Once no time is left, k is not positive
        // and nothing is drawn.
        float k = presence(h, fr.now, 5f, 10f);
        if (k <= 0) return;
        float[] c = h.c != null ? h.c : BLUE;
        float[] c2 = second(h.c, VIOLET);
        // The opening takes 6 ticks. At 3 ticks open is 0.5 before the ease-out; the ease-out
        // gives 1 − 0.5 × 0.5 = 0.75, so rim is 1.4 × 0.75 = 1.05.
        float open = Mth.m_14036_((fr.now - h.born) / 6f, 0, 1);
        open = 1 - (1 - open) * (1 - open);                     // ease-out
        // base is taken relative to the camera, so every point built from it can go straight to
        // the primitives.
        Vec3 base = lerp(e, partial).m_82546_(fr.cam);
        float hgt = e.m_20206_();
        Vec3 crown = base.m_82520_(0, hgt + 1.1, 0);
        float rim = 1.4f * open;
        float rimY = hgt + 0.45f;
        float sway = 0.08f * Mth.m_14031_(fr.now * 0.2f);
        VertexConsumer glow = fr.vc(ORB);
        // The ribs: bowed from the crown down to the rim, alternating colours.
        int ribs = 8;
        // Each of the 8 ribs is six segments from the crown down to the rim. Height runs from hgt
        // + 1.1 to rimY along f², and the starting angle advances with time, so the whole canopy
        // turns slowly.
        for (int i = 0; i < ribs; i++) {
            float a = i * (float) (Math.PI * 2) / ribs + fr.now * 0.03f;
            Vec3 prev = crown;
            for (int j = 1; j <= 6; j++) {
                float f = j / 6f;
                float rr = rim * Mth.m_14031_(f * (float) Math.PI / 2);
                float yy = Mth.m_14179_(f * f, (float) (hgt + 1.1), rimY) + sway * f;
                Vec3 p = base.m_82520_(Math.cos(a) * rr, yy, Math.sin(a) * rr);
                ribbon(glow, fr.m, prev, p, 0.05f, 0.04f, 0.8f * k, 0.8f * k, (i % 2 == 0) ? c : c2);
                prev = p;
            }
        }
        flat(fr.vc(SWIRL), fr.m, base.m_82520_(0, hgt + 0.85, 0), rim * 0.9f, fr.now * 0.05f, scale(c, 0.35f * k));
        flat(fr.vc(RING), fr.m, base.m_82520_(0, rimY, 0), rim * 1.05f, 0, scale(c2, 0.7f * k));
        billboard(glow, fr.m, fr.facing, crown, 0.30f, 0, hot(c2, 0.8f * k));
        // Motes falling from the rim.
        Random r = new Random(e.m_19879_() * 13L);
        for (int i = 0; i < 10; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            float cyc = (fr.now * 0.06f + (float) r.nextDouble()) % 1f;
            Vec3 q = base.m_82520_(Math.cos(a) * rim, rimY - cyc * 1.6, Math.sin(a) * rim);
            billboard(glow, fr.m, fr.facing, q, 0.06f, 0, scale(c, k * (1 - cyc)));
        }
    }

    /** Fades a held effect in over {@code in} ticks and out over the last {@code out}. */
    private static float presence(Held h, float now, float in, float out) {
        // The smaller of the fade-in and fade-out ratios wins. For example, with in 5, out 10,
        // born 0 and until 40: at now 2 the ratios are 0.4 and 3.8, giving 0.4; at now 35 they are
        // 7 and 0.5, giving 0.5.
        return Mth.m_14036_(Math.min((now - h.born) / in, (h.until - now) / out), 0, 1);
    }

    /** A veil around its holder: three strands winding up the body, with a turning swirl inside. */
    private static void drawVeil(Frame fr, Entity e, Held h, float partial, ClientLevel level) {
        // Fades in over 6 ticks and out over the last 20.
        float k = presence(h, fr.now, 6f, 20f);
        if (k <= 0) return;
        Vec3 base = lerp(e, partial);
        float hgt = e.m_20206_();
        // rad grows with the entity's m_20205_ value; 0.6 gives 0.7. The pool under the veil is
        // 1.4 times that radius, and is drawn only while m_20096_ is true.
        float rad = e.m_20205_() * 0.75f + 0.25f;
        if (e.m_20096_()) drawPool(fr, level, base, rad * 1.4f, e.m_19879_(), 0.8f * k, 0.4f * k);
        VertexConsumer glow = fr.vc(ORB);
        int strands = 3;
        // Even-numbered strands wind one way and odd-numbered strands the other. Each spans 1.6π
        // of turn from foot to top, with its start angle offset by a third of a circle.
        for (int r = 0; r < strands; r++) {
            float dirn = (r % 2 == 0) ? 1 : -1;
            float phase = r * (float) (Math.PI * 2) / strands + fr.now * 0.09f * dirn;
            Vec3 prev = null;
            for (int i = 0; i <= 12; i++) {
                float t = i / 12f;
                float a = phase + t * (float) Math.PI * 1.6f * dirn;
                float rr = rad * (1 - 0.25f * Mth.m_14031_(t * (float) Math.PI));   // pinched at the middle
                // Points are made relative to the camera here, because ribbon needs them in that
                // form to work out its width direction.
                Vec3 p = base.m_82520_(Math.cos(a) * rr,
                        0.10 + t * hgt * 0.95, Math.sin(a) * rr).m_82546_(fr.cam);
                if (prev != null) {
                    float w = 0.09f * Mth.m_14031_(t * (float) Math.PI) + 0.02f;
                    // Every third point switches to the second colour, so each strand is striped
                    // rather than a single colour.
                    ribbon(glow, fr.m, prev, p, w, w, 0.7f * k, 0.7f * k,
                            (i % 3 == 0) ? second(h.c, VIOLET) : (h.c != null ? h.c : BLUE));
                }
                prev = p;
            }
        }
        // The veil's body: a faint turning swirl.
        float sh = 0.5f + 0.5f * Mth.m_14031_(fr.now * 0.25f);
        // The swirl sits at 0.55 of hgt and its half-size is 0.7 hgt. sh takes its brightness
        // between 0.6 and 1.0 of 0.18 × k.
        billboard(fr.vc(SWIRL), fr.m, fr.facing, base.m_82520_(0, hgt * 0.55, 0).m_82546_(fr.cam),
                hgt * 0.7f, fr.now * 0.04f, scale(h.c != null ? h.c : BLUE, 0.18f * k * (0.6f + 0.4f * sh)));
        // The first ticks: a hot swirl opening up.
        float age = fr.now - h.born;
        // For the first 8 ticks a second swirl opens from 0.4 hgt to the full hgt while cooling
        // from hot to nothing. At age 4, f is 0.5 and the size is 0.7 hgt.
        if (age < 8f) {
            float f = 1 - age / 8f;
            billboard(fr.vc(SWIRL), fr.m, fr.facing, base.m_82520_(0, hgt * 0.5, 0).m_82546_(fr.cam),
                    hgt * (0.4f + 0.6f * (1 - f)), age * 0.4f, hot(second(h.c, VIOLET), f));
        }
    }

    /** A snare: six tendrils curling up around the held entity over a pool. */
    private static void drawSnare(Frame fr, Entity e, Held h, float partial, ClientLevel level) {
        float grow = Mth.m_14036_((fr.now - h.born) / 5f, 0, 1);
        float stay = Mth.m_14036_((h.until - fr.now) / 8f, 0, 1);
        float k = Math.min(grow, stay);                             // rise in 5, fade out 8
        if (k <= 0) return;
        Vec3 base = lerp(e, partial);
        // Unlike in presence(), the fade also shrinks the tendrils, because hgt is multiplied by
        // k. At 2.5 ticks, with k at 0.5, they stand half as tall.
        float hgt = e.m_20206_() * 0.85f * k;
        float rad = e.m_20205_() * 0.5f + 0.35f;
        drawPool(fr, level, base, rad * 1.6f, e.m_19879_() * 0.7f, 0.9f * k, 0.5f * k);
        VertexConsumer glow = fr.vc(ORB);
        int strands = 6;
        for (int n = 0; n < strands; n++) {
            // Adding the entity id to the start angle gives each snared entity its own fixed
            // tendril layout. The strands are spaced a sixth of a circle apart.
            float a0 = n * (float) (Math.PI * 2) / strands + e.m_19879_();
            Vec3 prev = null;
            for (int i = 0; i <= 8; i++) {
                float t = i / 8f;
                float sway = 0.12f * Mth.m_14031_(fr.now * 0.2f + n * 1.3f + t * 4f);
                // curl grows with t², pulling the tip in to 1 − 0.8 × 0.7 = 0.44 of rad. sway then
                // adds a time-varying amount to both the radius and the angle.
                float curl = t * t * 0.8f;
                float rr = rad * (1 - curl * 0.7f) + sway;
                float a = a0 + t * 0.9f + sway;
                Vec3 p = base.m_82520_(Math.cos(a) * rr, t * hgt, Math.sin(a) * rr).m_82546_(fr.cam);
                if (prev != null) {
                    float w = 0.10f * (1 - t) + 0.02f;              // thinning to the tip
                    ribbon(glow, fr.m, prev, p, w, w * 0.8f, 0.85f * k, 0.6f * k,
                            (t < 0.5f) ? (h.c != null ? h.c : BLUE) : second(h.c, VIOLET));
                }
                prev = p;
            }
        }
        flat(fr.vc(RING), fr.m, base.m_82546_(fr.cam).m_82520_(0, 0.04, 0), rad * 1.7f, 0,
                scale(h.c != null ? h.c : BLUE, 0.5f * k));
    }

    /** An ink step: a ribbon from where they stood to where they landed, with fading gates along it. */
    private static void drawStep(Frame fr, Step st, float age) {
        float t = age / 16f;
        // k follows (1 − t)². At age 8 of 16, t is 0.5 and k is 0.25, so the outer ribbon narrows
        // from 0.6 to 0.1875 wide at a.
        float k = (1 - t) * (1 - t);
        Vec3 a = st.from.m_82520_(0, 0.9, 0).m_82546_(fr.cam);
        Vec3 b = st.to.m_82520_(0, 0.9, 0).m_82546_(fr.cam);
        VertexConsumer glow = fr.vc(ORB);
        float[] main = st.c != null ? st.c : CYAN;
        float[] sec = second(st.c, VIOLET);
        ribbon(glow, fr.m, a, b, 0.55f * k + 0.05f, 0.35f * k + 0.05f, 0.9f * k, 1.1f * k, main);
        ribbon(glow, fr.m, a, b, 0.12f, 0.10f, k, k, hot(sec, 1f));     // the hot core down the middle
        // Upright gates along the path.
        int n = 4;
        for (int i = 1; i <= n; i++) {
            // With four gates, f is 0.2, 0.4, 0.6 and 0.8. The first gate's brightness is 1.4k −
            // 0.48, so it is gone once k is below about 0.34; the last lasts until k is below
            // about 0.09.
            float f = i / (float) (n + 1);
            float gk = Mth.m_14036_(k * 1.4f - (1 - f) * 0.6f, 0, 1);   // gates near the start fade first
            if (gk <= 0) continue;
            Vec3 g = st.from.m_82549_(st.to.m_82546_(st.from).m_82490_(f)).m_82546_(fr.cam);
            ribbon(glow, fr.m, g, g.m_82520_(0, 1.8, 0), 0.28f, 0.18f, 0.6f * gk, 0.2f * gk, sec);
        }
        // The ring at the starting point spreads from 0.4 to 1.6 as k falls to 0.
        flat(fr.vc(RING), fr.m, st.from.m_82546_(fr.cam).m_82520_(0, 0.05, 0), 0.4f + 1.2f * (1 - k), 0, scale(sec, k));
    }

    /** A rain sigil: a dark cloud overhead and drops falling to splash on the ground below. */
    private static void drawRain(Frame fr, InkSigilEntity s, float partial) {
        // drawPool needs a level for its lighting. This method reads the current client level
        // itself rather than receiving it.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        float r = s.radius();
        float age = s.f_19797_ + partial;
        // Fades in over 10 ticks and out over the last 15 before the fuse. The clock is the
        // sigil's own tick count plus partial, not the shared now.
        float k = Mth.m_14036_(Math.min(age / 10f, (s.fuse() - age) / 15f), 0, 1);
        if (k <= 0) return;
        Vec3 ground = lerp(s, partial);
        float[] rc = tinted(s.tint(), BLUE);
        float high = 4.5f;                                  // cloud height
        Vec3 cloud = ground.m_82520_(0, high, 0);
        // Two dark pool layers at slightly different sizes, turning opposite ways, form the cloud.
        // A glow lies just under the cloud and a faint sigil on the ground.
        drawPoolAt(fr, level, cloud, r * 1.25f, fr.now * 0.01f, 0.85f * k);
        drawPoolAt(fr, level, cloud.m_82520_(0, 0.12, 0), r * 1.05f, -fr.now * 0.015f + 1.3f, 0.7f * k);
        flat(fr.vc(POOL_GLOW), fr.m, cloud.m_82546_(fr.cam).m_82520_(0, -0.02, 0), r * 1.2f, fr.now * 0.01f,
                scale(rc, 0.5f * k));
        flat(fr.vc(SIGIL), fr.m, ground.m_82546_(fr.cam).m_82520_(0, 0.04, 0), r, fr.now * 0.01f, scale(rc, 0.3f * k));
        VertexConsumer glow = fr.vc(ORB);
        VertexConsumer ring = fr.vc(RING);
        // r of 2 gives 12 drops. An r below about 0.58 gives none.
        int drops = (int) (r * r * 3);                     // density scales with the footprint
        Random rng = new Random(s.m_19879_() * 97L);
        for (int i = 0; i < drops; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double rad = Math.sqrt(rng.nextDouble()) * r;   // uniform over the disc
            float off = rng.nextFloat() * 9f;               // per-drop phase
            float cyc = ((age + off) % 9f) / 9f;            // fall for most of the cycle, splash for the rest
            Vec3 p = ground.m_82520_(Math.cos(ang) * rad, 0, Math.sin(ang) * rad);
            // For 85% of its 9-tick cycle a drop falls from high to the ground as a short streak.
            // For the last 15%, about 1.35 ticks, it becomes a ring spreading from 0.08 to 0.38.
            if (cyc < 0.85f) {
                float y = high * (1 - cyc / 0.85f);
                Vec3 head = p.m_82520_(0, y, 0).m_82546_(fr.cam);
                ribbon(glow, fr.m, head, head.m_82520_(0, 0.7, 0), 0.03f, 0.01f, 0.9f * k, 0, rc);
            } else {
                float t = (cyc - 0.85f) / 0.15f;            // the splash: a spreading, fading ring
                flat(ring, fr.m, p.m_82546_(fr.cam).m_82520_(0, 0.05, 0), 0.08f + 0.30f * t, 0,
                        scale(rc, 0.8f * k * (1 - t)));
            }
        }
    }

    /** {@link #drawPool} without the glow layer. */
    private static void drawPoolAt(Frame fr, ClientLevel level, Vec3 world, float size, float spin, float dark) {
        // A glow of 0 scales the colour of drawPool's glow quad to black, while the dark quad is
        // drawn as usual.
        drawPool(fr, level, world, size, spin, dark, 0);
    }

    // ---------------- Per-frame rendering ----------------

    private static final class Frame {
        final MultiBufferSource buffer;
        final Matrix4f m;
        final Quaternionf facing;
        final Vec3 cam;
        final float now;
        boolean drew;

        Frame(MultiBufferSource buffer, Matrix4f m, Quaternionf facing, Vec3 cam, float now) {
            this.buffer = buffer;
            this.m = m;
            this.facing = facing;
            this.cam = cam;
            this.now = now;
        }

        VertexConsumer vc(ResourceLocation t) {
            // Asking for a buffer marks the frame as drawn even if no vertex follows. Every
            // texture passed here is wrapped in the glow type.
            drew = true;
            return buffer.m_6299_(AuraRenderType.GLOW.apply(t));
        }
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Runs once per rendered frame, at the stage after translucent blocks; every other stage
        // returns straight away.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        // Besides needing a level, this resets all stored effects if the level object has changed
        // since the last call.
        if (!ready()) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        float partial = event.getPartialTick();
        // `now` is fractional. The level tick since the level was seen plus the partial tick gives
        // smooth motion between ticks, while effect births are stamped with whole ticks.
        float now = (float) now() + partial;
        PoseStack pose = event.getPoseStack();
        MultiBufferSource.BufferSource buffer = buffers().source();
        Matrix4f m = pose.m_85850_().m_252922_();
        Quaternionf facing = camera.m_253121_();
        Frame fr = new Frame(buffer, m, facing, cam, now);

        // Entity-driven effects (orbs, sigils, fighters and breathers) are found in a box sized
        // 192 around the camera. Effects held in the lists get no range check.
        AABB near = AABB.m_165882_(cam, 192, 192, 192);
        for (InkOrbEntity orb : level.m_45976_(InkOrbEntity.class, near)) {
            if (!orb.m_213877_()) drawOrb(fr, orb, partial);
        }
        for (InkSigilEntity s : level.m_45976_(InkSigilEntity.class, near)) {
            if (!s.m_213877_()) drawSigil(fr, s, partial);
        }
        // Fighters: move charges, ink under their feet, and a mending acolyte's threads.
        for (ManusFighter f : level.m_45976_(ManusFighter.class, near)) {
            drawCharge(fr, f, partial);
            if (f.standsInInk()) drawFeet(fr, f, partial, level);
            // A mending acolyte draws threads to its ally every frame, as long as mendingId is
            // non-negative and the ally is found in the level.
            if (f instanceof VeiledAcolyteEntity acolyte && acolyte.mendingId() >= 0) {
                Entity ally = level.m_6815_(acolyte.mendingId());
                if (ally != null) drawThreads(fr, acolyte, ally, partial, BLUE, 1f);
            }
        }
        // Breath charges at the mouth.
        for (MaskedFollowerAmazonEntity am : level.m_45976_(MaskedFollowerAmazonEntity.class, near)) {
            drawBreathCharge(fr, am, partial);
        }
        // Forgets charge start times for breathers whose ids no longer resolve. drawBreathCharge
        // removes an entry itself when a breather's phase leaves 1.
        BREATHS.keySet().removeIf(id -> level.m_6815_(id) == null);
        Iterator<Held> mendIt = MENDS.iterator();
        while (mendIt.hasNext()) {
            Held h = mendIt.next();
            Entity e = level.m_6815_(h.id);
            // A mend also ends early when its target is missing or no longer alive, not only when
            // its time runs out.
            if (e == null || !e.m_6084_() || now > h.until) { mendIt.remove(); continue; }
            drawMend(fr, e, h, partial, level);
        }
        Iterator<Flare> flareIt = FLARES.iterator();
        while (flareIt.hasNext()) {
            Flare fl = flareIt.next();
            float age = now - fl.born;
            // Each timed list drops entries older than their drawn life. An entry stamped later
            // than now is dropped as well.
            if (age > 12 || age < 0) { flareIt.remove(); continue; }
            drawFlare(fr, fl, age);
        }
        // Forget entities that are gone.
        MOVES.keySet().removeIf(id -> level.m_6815_(id) == null);
        LAST_PUDDLE.keySet().removeIf(id -> level.m_6815_(id) == null);
        // Puddles are drawn before veils, snares and the other list effects, so within this pass
        // their quads are written first.
        Iterator<Puddle> puddleIt = PUDDLES.iterator();
        while (puddleIt.hasNext()) {
            Puddle p = puddleIt.next();
            float age = now - p.born;
            if (age > 80 || age < 0) { puddleIt.remove(); continue; }     // dries out over 80 ticks
            // k falls from 1 to 0 over 80 ticks. Size eases to 70% while darkness follows k² and
            // glow 0.35 k². At 40 ticks, size is 0.85 of the original and darkness is 0.25.
            float k = 1 - age / 80f;
            drawPool(fr, level, p.at, p.size * (0.7f + 0.3f * k), p.spin, k * k, 0.35f * k * k);
        }

        Iterator<Held> veilIt = VEILS.iterator();
        while (veilIt.hasNext()) {
            Held h = veilIt.next();
            Entity e = level.m_6815_(h.id);
            // A veil only needs its entity to be found; unlike snares and mends, it is not checked
            // for being alive.
            if (e == null || now > h.until) { veilIt.remove(); continue; }
            drawVeil(fr, e, h, partial, level);
        }
        Iterator<Held> snareIt = SNARES.iterator();
        while (snareIt.hasNext()) {
            Held h = snareIt.next();
            Entity e = level.m_6815_(h.id);
            if (e == null || !e.m_6084_() || now > h.until) { snareIt.remove(); continue; }
            drawSnare(fr, e, h, partial, level);
        }
        Iterator<Lift> liftIt = LIFTS.iterator();
        while (liftIt.hasNext()) {
            Lift l = liftIt.next();
            float age = now - l.born;
            if (age > LIFT_TICKS || age < 0) { liftIt.remove(); continue; }
            drawLift(fr, l, age, level.m_6815_(l.id), partial);
        }
        Iterator<Held> glideIt = GLIDES.iterator();
        while (glideIt.hasNext()) {
            Held h = glideIt.next();
            Entity e = level.m_6815_(h.id);
            // A glide ends on time, or when m_20096_ is true more than 3 ticks after it began.
            // Within those first 3 ticks a glide that starts on the ground is kept.
            if (e == null || now > h.until || (e.m_20096_() && now - h.born > 3)) {
                glideIt.remove(); continue;      // landing ends the glide
            }
            drawGlide(fr, e, h, partial);
        }
        Iterator<Step> stepIt = STEPS.iterator();
        while (stepIt.hasNext()) {
            Step st = stepIt.next();
            float age = now - st.born;
            if (age > 16 || age < 0) { stepIt.remove(); continue; }
            drawStep(fr, st, age);
        }

        Iterator<Burst> burstIt = BURSTS.iterator();
        while (burstIt.hasNext()) {
            Burst b = burstIt.next();
            float age = now - b.born;
            // 14 ticks is the longest burst life. Reels (kind 4) stop drawing after 8 ticks and
            // splinters (kind 3) after 9, but both stay in the list until 14.
            if (age > 14 || age < 0) { burstIt.remove(); continue; }
            drawBurst(fr, b, age, level, partial);
        }

        Iterator<Erupt> eruptIt = ERUPTS.iterator();
        while (eruptIt.hasNext()) {
            Erupt e = eruptIt.next();
            float age = now - e.born;
            if (age > 22 || age < 0) { eruptIt.remove(); continue; }
            drawErupt(fr, e, age);
        }

        Iterator<Arc> arcIt = ARCS.iterator();
        while (arcIt.hasNext()) {
            Arc a = arcIt.next();
            float age = now - a.born;
            if (age > 7 || age < 0) { arcIt.remove(); continue; }
            drawArc(fr, a, age);
        }

        Iterator<Lunge> lungeIt = LUNGES.iterator();
        while (lungeIt.hasNext()) {
            Lunge l = lungeIt.next();
            float age = now - l.born;
            if (age > 18 || age < 0) { lungeIt.remove(); continue; }
            // The entity is looked up each frame and may be null. drawLunge then stops adding
            // points but still draws the points it already has.
            drawLunge(fr, l, age, level.m_6815_(l.id), partial);
        }

        // Flushes only if some draw method asked for a buffer this frame.
        if (fr.drew) buffers().flush();
    }

    // ---------------- Drawing ----------------

    /** The lantern's blast: a flash at the origin and a cone of streaks along the reach. */
    private static void drawFlare(Frame fr, Flare fl, float age) {
        float t = age / 12f;
        // k follows (1 − t)² over 12 ticks; at age 6 it is 0.25.
        float k = (1 - t) * (1 - t);
        Vec3 at = fl.at.m_82546_(fr.cam);
        Vec3 dir = fl.reach.m_82541_();
        double len = fl.reach.m_82553_();
        VertexConsumer glow = fr.vc(ORB);
        // The flash, cooling within 5 ticks.
        if (age < 5f) {
            float f = 1 - age / 5f;
            billboard(glow, fr.m, fr.facing, at, 1.2f + 2.5f * (1 - f), 0, hot(fl.c, f));
            billboard(glow, fr.m, fr.facing, at, 0.6f, 0, new float[]{f, f, f});
        }
        // The streaks, scattered in a cone around the reach.
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        // When the first side vector comes out almost zero, a fixed x axis is used instead. up is
        // then built from side and dir, so the cone always has two cross axes.
        side = side.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();
        // The largest offset across the unit direction is tan 50° × 0.9, about 1.07. The square
        // root spreads offsets evenly over the disc rather than bunching them at the centre.
        double spread = Math.tan(Math.toRadians(50)) * 0.9;
        Random rng = new Random(fl.seed * 37L);
        // The shared reach grows from 35% to 100% of len over 3 ticks. Each streak then takes
        // 60–100% of it, a fraction fixed by the seeded random.
        double reach = len * (0.35 + 0.65 * Math.min(1.0, age / 3.0));
        for (int i = 0; i < 18; i++) {
            double ang = rng.nextDouble() * Math.PI * 2;
            double off = Math.sqrt(rng.nextDouble()) * spread;
            Vec3 d = dir.m_82549_(side.m_82490_(Math.cos(ang) * off))
                    .m_82549_(up.m_82490_(Math.sin(ang) * off))
                    .m_82541_();
            Vec3 tip = at.m_82549_(d.m_82490_(reach * (0.6 + 0.4 * rng.nextDouble())));
            ribbon(glow, fr.m, at, tip, 0.12f, 0.35f, k, 0.0f, fl.c);
        }
    }

    /** A burst: a flash, a swirl and ring spreading out, and droplets thrown outward. */
    private static void drawBurst(Frame fr, Burst b, float age, ClientLevel level, float partial) {
        // Kinds 3 and 4 are handed off entirely. Every other kind is drawn as the flash, bloom and
        // droplets below.
        if (b.kind == 3) { drawSplinter(fr, b, age); return; }
        if (b.kind == 4) { drawReel(fr, b, age, level.m_6815_(b.owner), partial); return; }
        float t = age / 14f;
        float[] c = b.c;
        Vec3 at = b.at.m_82546_(fr.cam);
        // spread eases out while fade falls. At t 0.5 spread is already 0.875 while fade is 0.25,
        // so the bloom is almost full size by the time it is dim.
        float spread = 1 - (1 - t) * (1 - t) * (1 - t);            // fast out, slow in
        float fade = (1 - t) * (1 - t);
        VertexConsumer glow = fr.vc(ORB);

        // 1. The flash: a hot knot that cools as it dies.
        if (age < 5) {
            float f = 1 - age / 5f;
            billboard(glow, fr.m, fr.facing, at, (0.5f + 1.3f * (1 - f)) * b.size, 0, hot(c, f));
        }
        // 2. The bloom: a turning swirl and a spreading ring.
        billboard(fr.vc(SWIRL), fr.m, fr.facing, at, (0.4f + 0.9f * spread) * b.size, age * 0.25f + b.seed, scale(c, fade));
        flat(fr.vc(RING), fr.m, at, (0.3f + 1.1f * spread) * b.size, 0, scale(c, fade));

        // 3. Droplets on ballistic paths.
        Random rng = new Random(b.seed * 31L + 11L);
        int n = 9;
        for (int i = 0; i < n; i++) {
            // The nine droplets are spaced evenly round the circle, each jittered by up to 0.6 of
            // a slot.
            double ang = Math.PI * 2 * (i + rng.nextDouble() * 0.6) / n;
            double out = (0.08 + rng.nextDouble() * 0.08) * b.size;
            double up = 0.10 + rng.nextDouble() * 0.12;
            double pitch = rng.nextDouble() - 0.3;
            // Sideways travel grows linearly with age. Height gains up × pitch × 1.5 per tick and
            // loses 0.02 per tick squared; pitch runs from −0.3 to 0.7, so some droplets head
            // downward from the start.
            Vec3 p = at.m_82520_(Math.cos(ang) * out * age,
                    up * pitch * age * 1.5 - 0.02 * age * age, Math.sin(ang) * out * age);
            billboard(glow, fr.m, fr.facing, p, 0.10f * b.size, 0, scale(c, 0.9f * (1 - t)));
        }
    }

    /** A reel: a knot where the hook landed and a chain drawing back toward the owner's hand. */
    private static void drawReel(Frame fr, Burst b, float age, Entity owner, float partial) {
        // A reel draws for 8 of a burst's 14 ticks, with a hot knot only in the first 3.
        if (age > 8) return;
        float t = age / 8f;
        VertexConsumer glow = fr.vc(ORB);
        if (age < 3) {
            billboard(glow, fr.m, fr.facing, b.at.m_82546_(fr.cam), 0.6f, 0, hot(b.c, 1f - age / 3f));
        }
        if (owner == null) return;
        // The hand point is 0.62 of the owner's m_20206_ value above its interpolated position,
        // the same point drawHook uses.
        Vec3 hand = lerp(owner, partial).m_82520_(0, owner.m_20206_() * 0.62, 0);
        // t walks the chain's far end from the hook back to the hand. At age 4, t is 0.5 and the
        // chain spans from the hand to the halfway point; at 8 it has shrunk to the hand.
        Vec3 end = b.at.m_82549_(hand.m_82546_(b.at).m_82490_(t));   // the end walking back to the hand
        chain(glow, fr, hand, end, b.c, 1f - t, 0);
    }

    /** The binder's hook in flight, chained to its owner's hand. */
    private static void drawHook(Frame fr, InkOrbEntity orb, float partial) {
        float[] c = tinted(orb.tint(), RUNE);
        Vec3 head = lerp(orb, partial);
        Entity owner = orb.m_19749_();
        VertexConsumer glow = fr.vc(ORB);
        billboard(glow, fr.m, fr.facing, head.m_82546_(fr.cam), 0.3f, 0, scale(c, 0.8f));
        billboard(fr.vc(SWIRL), fr.m, fr.facing, head.m_82546_(fr.cam), 0.22f, fr.now * 0.8f, hot(c, 1f));
        if (owner == null) return;
        Vec3 hand = lerp(owner, partial).m_82520_(0, owner.m_20206_() * 0.62, 0);
        // While the hook flies, the chain sags by up to 0.35 and is drawn at full strength;
        // drawReel draws it fading with no sag.
        chain(glow, fr, hand, head, c, 1f, 0.35f);
    }

    /** A chain of links between two world points, sagging in the middle by up to {@code sag}. */
    private static void chain(VertexConsumer glow, Frame fr, Vec3 a, Vec3 b, float[] c, float k, float sag) {
        double len = a.m_82554_(b);
        // One link per 0.28 blocks, with at least two: a length of 2.8 gives 10 links. The sag
        // follows a half sine peaking mid-chain and scales down below 6 blocks, so sag 0.35 over 3
        // blocks dips 0.175 at the middle.
        int links = Math.max(2, (int) (len / 0.28));
        Vec3 prev = a.m_82546_(fr.cam);
        for (int i = 1; i <= links; i++) {
            double t = i / (double) links;
            Vec3 p = a.m_82549_(b.m_82546_(a).m_82490_(t))
                    .m_82520_(0, -sag * Math.sin(Math.PI * t) * Math.min(1.0, len / 6.0), 0);
            Vec3 rel = p.m_82546_(fr.cam);
            ribbon(glow, fr.m, prev, rel, 0.04f, 0.04f, 0.5f * k, 0.5f * k, c);
            // Even links get a larger hot bead and odd links a smaller dimmer one, which gives the
            // chain its alternating look.
            billboard(glow, fr.m, fr.facing, rel, i % 2 == 0 ? 0.07f : 0.05f, 0,
                    i % 2 == 0 ? hot(c, k) : scale(c, 0.6f * k));
            prev = rel;
        }
    }

    /** Threads of motes flowing from one entity to another, with a pulsing knot at the receiving end. */
    private static void drawThreads(Frame fr, Entity from, Entity to, float partial, float[] c, float k) {
        // ManusEliteRenderer.point may return null. The threads then start at 0.6 of from's
        // m_20206_ value above its interpolated position.
        Vec3 bone = ManusEliteRenderer.point(from, partial);
        Vec3 a = bone != null ? bone : lerp(from, partial).m_82520_(0, from.m_20206_() * 0.6, 0);
        Vec3 b = lerp(to, partial).m_82520_(0, to.m_20206_() * 0.55, 0);
        Vec3 ab = b.m_82546_(a);
        double len = ab.m_82553_();
        // Entities less than 0.3 apart get no threads and no knot.
        if (len < 0.3) return;
        Vec3 side = ab.m_82537_(new Vec3(0, 1, 0));
        side = side.m_82556_() < 1e-4 ? new Vec3(1, 0, 0) : side.m_82541_();
        VertexConsumer glow = fr.vc(ORB);
        int stitches = 3;
        for (int s = 0; s < stitches; s++) {
            // The three stitches bow by −0.5, 0 and 0.5 times a distance factor, so the outer two
            // bend to either side of the middle one. At 2 blocks apart the factor is 0.5, and from
            // 4 blocks on it is 1.
            double bow = (s - 1) * 0.5 * Math.min(1.0, len / 4.0);   // bow grows with distance
            for (int i = 0; i < 6; i++) {
                // Each of the six motes per stitch has a t that wraps from 0 to 1, so motes stream
                // from a to b and start over. They arc up and sideways most at the middle.
                float t = (fr.now * 0.05f + i / 6f + s * 0.11f) % 1f;
                double arc = Math.sin(Math.PI * t);
                Vec3 p = a.m_82549_(ab.m_82490_(t))
                        .m_82549_(side.m_82490_(bow * arc))
                        .m_82520_(0, 0.5 * arc * Math.min(1.0, len / 4.0), 0);
                billboard(glow, fr.m, fr.facing, p.m_82546_(fr.cam), 0.06f + 0.03f * (float) arc, 0, scale(c, 0.9f * k));
            }
        }
        // The receiving end: a pulsing knot with a turning swirl in it.
        float pulse = 0.5f + 0.5f * Mth.m_14031_(fr.now * 0.35f);
        billboard(glow, fr.m, fr.facing, b.m_82546_(fr.cam), to.m_20205_() + 0.4f, 0,
                scale(c, (0.25f + 0.20f * pulse) * k));
        billboard(fr.vc(SWIRL), fr.m, fr.facing, b.m_82546_(fr.cam), to.m_20205_() * 0.8f + 0.2f,
                fr.now * 0.05f, scale(second(c, c), 0.35f * k));
    }

    /**
     * While a live mender other than the target exists, threads run from it for the first 30
     * ticks. Otherwise, and after that, only a pulsing knot and rising motes show on the target.
     */
    private static void drawMend(Frame fr, Entity e, Held h, float partial, ClientLevel level) {
        float k = presence(h, fr.now, 4f, 12f);
        if (k <= 0) return;
        float[] c = h.c != null ? h.c : BLUE;
        // Threads from the mender for the first 30 ticks, while it is still there.
        Entity from = h.other >= 0 ? level.m_6815_(h.other) : null;
        long fade = 30;
        if (from == null || from == e || fr.now - h.born >= fade) {
            // No threads: a pulsing knot on the target with motes rising around it.
            Vec3 b = lerp(e, partial).m_82520_(0, e.m_20206_() * 0.55, 0);
            float pulse = 0.5f + 0.5f * Mth.m_14031_(fr.now * 0.3f);
            billboard(fr.vc(ORB), fr.m, fr.facing, b.m_82546_(fr.cam), e.m_20205_() + 0.3f, 0,
                    scale(c, (0.2f + 0.15f * pulse) * k));
            // The Random is seeded by the target's id, so the six motes keep their angles. Each
            // rises to 1.1 of the target's m_20206_ value, fading as it goes.
            Random rng = new Random(e.m_19879_() * 23L);
            for (int i = 0; i < 6; i++) {
                float cyc = (fr.now * 0.04f + i / 6f) % 1f;
                double ang = rng.nextDouble() * Math.PI * 2;
                Vec3 q = lerp(e, partial).m_82520_(Math.cos(ang) * 0.45, cyc * e.m_20206_() * 1.1, Math.sin(ang) * 0.45);
                billboard(fr.vc(ORB), fr.m, fr.facing, q.m_82546_(fr.cam), 0.05f, 0, scale(c, k * (1 - cyc)));
            }
            return;
        }
        // The threads fade out over their last 10 ticks.
        float gate = Mth.m_14036_((fade - (fr.now - h.born)) / 10f, 0, 1);
        drawThreads(fr, from, e, partial, c, k * gate);
    }

    /** A strike arc: a textured quad in front of the fighter, upright for the larva's heavy slam. */
    private static void drawArc(Frame fr, Arc a, float age) {
        float t = age / 7f;
        // k follows (1 − t)^1.5 over 7 ticks; at t 0.5 it is about 0.35. The quad grows from 0.9
        // to 1.15 of size as it fades.
        float k = (float) Math.pow(1 - t, 1.5);               // flash in, thin fast
        float size = a.size * (0.9f + 0.25f * t);
        Vec3 f = forward(a.yaw);
        // For a flat arc, side is f turned a quarter turn in the ground plane; for an upright one
        // it is straight up. The quad starts 0.2 behind at and reaches 1.7 × size to each side and
        // 1.7 × size forward.
        Vec3 side = a.upright ? new Vec3(0, 1, 0) : new Vec3(-f.f_82481_, 0, f.f_82479_);
        Vec3 o = a.at.m_82546_(fr.cam).m_82546_(f.m_82490_(0.2));
        double w = 1.7 * size;
        double d = 1.7 * size;
        Vec3 nl = o.m_82546_(side.m_82490_(w));
        Vec3 nr = o.m_82549_(side.m_82490_(w));
        Vec3 fl = nl.m_82549_(f.m_82490_(d));
        Vec3 frr = nr.m_82549_(f.m_82490_(d));
        VertexConsumer vc = fr.vc(ARC);
        float[] col = scale(a.c, k * 1.2f);
        // The texture's v runs from 1 at the near edge to 0 at the far edge, and u runs across the
        // side vector.
        vertex(vc, fr.m, nl, 0, 1, col);
        vertex(vc, fr.m, nr, 1, 1, col);
        vertex(vc, fr.m, frr, 1, 0, col);
        vertex(vc, fr.m, fl, 0, 0, col);
    }

    private static void drawSigil(Frame fr, InkSigilEntity s, float partial) {
        // Kind 3 draws nothing while armed, and kinds 4 and 5 have their own drawers. Every other
        // kind shows the arming circle below.
        if (s.kind() == 3) return;
        if (s.kind() == 4) { drawRain(fr, s, partial); return; }
        if (s.kind() == 5) { drawBreath(fr, s, partial); return; }
        float r = s.radius();
        float age = s.f_19797_ + partial;
        // Past its fuse, a lingering sigil is drawn as a spent well.
        if (s.linger() > 0 && age > s.fuse()) {
            drawSpentWell(fr, s, age - s.fuse(), partial);
            return;
        }
        // p is fuse progress from 0 to 1. The Math.max keeps a fuse of 0 from dividing by zero.
        float p = Mth.m_14036_(age / Math.max(1, s.fuse()), 0, 1);
        float[] c = tinted(s.tint(), sigilColour(s.kind()));

        Vec3 at = lerp(s, partial).m_82546_(fr.cam).m_82520_(0, 0.04, 0);
        float in = Math.min(1f, age / 4f);
        // Only past 70% of the fuse does flick become nonzero, adding up to ±0.2 to the
        // brightness, faster as p grows. in brings everything up over the first 4 ticks.
        float flick = p > 0.7f ? 0.2f * Mth.m_14031_(fr.now * (1.2f + 2f * p)) : 0f;
        float k = in * (0.35f + 0.65f * p + flick);

        // Kind 1 holds still; kind 2 spins backwards and faster.
        float spin = s.kind() == 1 ? 0 : fr.now * 0.02f * (s.kind() == 2 ? -2 : 1);
        flat(fr.vc(SIGIL), fr.m, at, r, spin, scale(c, k));
        // A glow opening from the centre as the fuse burns.
        flat(fr.vc(ORB), fr.m, at.m_82520_(0, 0.01, 0), Math.max(0.05f, r * p), 0, scale(c, 0.45f * in));
        // The wall rising as it arms; kind 6 keeps it low.
        wall(fr.vc(CROWN), fr.m, at, r, (s.kind() == 6 ? 0.06f : 0.12f) + 0.3f * p, 24, scale(c, 0.55f * k));
        if (s.kind() == 2) {
            // Motes drifting up from the circle.
            VertexConsumer glow = fr.vc(ORB);
            // The Random is seeded by the sigil's id, so the twelve motes keep their angles and
            // radii and only their phases advance.
            Random rng = new Random(s.m_19879_() * 17L);
            for (int i = 0; i < 12; i++) {
                double ang = rng.nextDouble() * Math.PI * 2;
                double rad = r * (0.3 + 0.7 * rng.nextDouble());
                float cyc = (age * 0.05f + (float) rng.nextDouble()) % 1f;
                Vec3 q = at.m_82520_(Math.cos(ang + fr.now * 0.03) * rad, cyc * 2.2, Math.sin(ang + fr.now * 0.03) * rad);
                billboard(glow, fr.m, fr.facing, q, 0.09f, 0, scale(c, in * (1 - cyc)));
            }
        }
    }

    /** A spent sigil lingering: a dark pool, a faint slow sigil, a small ring and rising dust. */
    private static void drawSpentWell(Frame fr, InkSigilEntity s, float spent, float partial) {
        // spent counts ticks past the fuse. The well fades in over 6 ticks and out over the last
        // 15 of its linger time.
        float k = Mth.m_14036_(Math.min(spent / 6f, (s.linger() - spent) / 15f), 0, 1);   // fade in, fade out
        if (k <= 0) return;
        float r = s.radius();
        float[] c = tinted(s.tint(), sigilColour(s.kind()));
        Vec3 world = lerp(s, partial);
        drawPool(fr, Minecraft.m_91087_().f_91073_, world, r * 1.15f, s.m_19879_(), 0.75f * k, 0.25f * k);
        Vec3 at = world.m_82546_(fr.cam).m_82520_(0, 0.05, 0);
        float breath = 0.6f + 0.4f * Mth.m_14031_(fr.now * 0.18f);
        flat(fr.vc(SIGIL), fr.m, at, r, -fr.now * 0.01f, scale(c, 0.35f * k * breath));
        flat(fr.vc(RING), fr.m, at.m_82520_(0, 0.01, 0), r * (0.35f + 0.1f * breath), 0, scale(second(c, VIOLET), 0.5f * k));
        VertexConsumer glow = fr.vc(ORB);
        Random rng = new Random(s.m_19879_() * 31L);
        for (int i = 0; i < 10; i++) {                          // dust drifting up and fading
            double ang = rng.nextDouble() * Math.PI * 2;
            double rad = r * 0.45 * rng.nextDouble();
            float cyc = (fr.now * 0.045f + (float) rng.nextDouble()) % 1f;
            Vec3 q = at.m_82520_(Math.cos(ang) * rad, cyc * 1.6, Math.sin(ang) * rad);
            billboard(glow, fr.m, fr.facing, q, 0.07f, 0, scale(i % 3 == 0 ? second(c, VIOLET) : c, k * (1 - cyc)));
        }
    }

    /** A lift: a column rising from the origin, helices winding up it, sparks, and streaks under the lifted entity. */
    private static void drawLift(Frame fr, Lift l, float age, Entity e, float partial) {
        // Without a tint the column is blue with violet accents; with one, the accent is the tint
        // mixed toward white.
        float[] c = l.c != null ? l.c : BLUE;
        float[] c2 = second(l.c, VIOLET);
        float t = age / LIFT_TICKS;
        Vec3 base = l.from.m_82546_(fr.cam).m_82520_(0, 0.05, 0);
        // Rise over the first 7 ticks, then fade over the last 70% of the life.
        float rise = Math.min(1f, age / 7f);
        // The column shoots up with an ease-out and reaches l.height at 7 ticks. At 3.5 ticks rise
        // is 0.5 and jet is 0.75 of the height.
        float jet = Math.min(l.height, l.height * (1 - (1 - rise) * (1 - rise)));
        // k holds at 1 for the first 30% of the 30 ticks, then falls linearly. At age 21, t is 0.7
        // and k is 1 − 0.4/0.7, about 0.43. thin narrows the column to 20% of its width by the
        // end.
        float k = t < 0.3f ? 1f : 1f - (t - 0.3f) / 0.7f;
        float thin = 1f - t * 0.8f;
        wall(fr.vc(CROWN), fr.m, base, 0.55f * thin, jet, 16, scale(c, 0.8f * k));
        wall(fr.vc(CROWN), fr.m, base, 0.22f * thin, jet * 1.05f, 12, hot(c2, k));
        VertexConsumer glow = fr.vc(ORB);
        for (int s = 0; s < 3; s++) {
            Vec3 prev = null;
            for (int i = 0; i <= 16; i++) {
                float f = i / 16f;
                // Three helices a third of a circle apart each wind 5 radians up the column. They
                // narrow from 0.7 to 0.35 of thin, and time subtracts from the angle so they spin.
                float a = s * (float) (Math.PI * 2) / 3f + f * 5f - fr.now * 0.35f;
                float rr = (0.7f - 0.35f * f) * thin;
                Vec3 p = base.m_82520_(Math.cos(a) * rr, f * jet, Math.sin(a) * rr);
                if (prev != null) {
                    ribbon(glow, fr.m, prev, p, 0.07f * (1 - f) + 0.02f, 0.07f * (1 - f) + 0.02f, k,
                            k * (1 - f * 0.5f), s == 0 ? c2 : c);
                }
                prev = p;
            }
        }
        // The ground ring spreads from 0.6 to 3.8 with an ease-out while its brightness falls from
        // 1.2 to 0.
        flat(fr.vc(RING), fr.m, base, 0.6f + 3.2f * (1 - (1 - t) * (1 - t)), 0,
                scale(c, (1 - t) * 1.2f));
        if (age < 6f) {
            billboard(glow, fr.m, fr.facing, base.m_82520_(0, 0.6, 0), 1.0f + age * 0.35f, age * 0.3f,
                    hot(c, 1 - age / 6f));
        }
        // Sparks thrown up and out on ballistic paths.
        Random r = new Random(l.id * 7919L + l.born);
        for (int i = 0; i < 18; i++) {
            double a = r.nextDouble() * Math.PI * 2;
            double u = 0.08 + r.nextDouble() * 0.12;
            double up = 0.25 + r.nextDouble() * 0.35;
            double x = Math.cos(a) * u * age, z = Math.sin(a) * u * age;
            // Each spark climbs at up per tick and loses 0.03 per tick squared. A spark is skipped
            // once it falls more than 0.2 below the base.
            double y = up * age - 0.03 * age * age;
            if (y < -0.2) continue;
            billboard(glow, fr.m, fr.facing, base.m_82520_(x, y, z),
                    0.07f + 0.04f * (float) r.nextDouble(), 0, scale((i % 4 == 0) ? c2 : c, 1 - t));
        }
        // Streaks from the lifted entity's feet back down toward the origin.
        if (e != null && age < 22f) {
            Vec3 feet = lerp(e, partial).m_82546_(fr.cam);
            float tk = 1f - age / 22f;
            for (int spoke = 0; spoke < 4; spoke++) {
                double a = spoke * ((float) Math.PI / 2) + e.m_19879_();
                Vec3 top = feet.m_82520_(Math.cos(a) * 0.25, 0.10, Math.sin(a) * 0.25);
                Vec3 end = top.m_82520_(0, -Math.min(4.0, feet.f_82480_ - base.f_82480_), 0)
                        .m_82520_(Math.cos(a) * 0.30, 0, Math.sin(a) * 0.30);
                ribbon(glow, fr.m, top, end, 0.12f, 0.01f, tk, 0, (spoke % 2 == 0) ? c : c2);
            }
        }
    }

    /** A breath: puffs and ember streaks travelling out along the sigil's facing in a cone. */
    private static void drawBreath(Frame fr, InkSigilEntity s, float partial) {
        float age = s.f_19797_ + partial;
        // Fades in over 3 ticks and out over the last 5 before the fuse.
        float k = Mth.m_14036_(Math.min(age / 3f, (s.fuse() - age) / 5f), 0, 1);
        if (k <= 0) return;
        float[] c = tinted(s.tint(), DRAGON);
        Vec3 origin = lerp(s, partial);
        Vec3 dir = Vec3.m_82498_(s.m_146909_(), s.m_146908_());
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 1e-4) side = new Vec3(1, 0, 0);
        side = side.m_82541_();
        Vec3 up = side.m_82537_(dir).m_82541_();
        float len = s.radius();
        // The cone's edge lies tan 35° × 0.85, about 0.60, off the axis per block of travel.
        double spread = Math.tan(Math.toRadians(35)) * 0.85;
        VertexConsumer glow = fr.vc(ORB);
        VertexConsumer swirl = fr.vc(SWIRL);
        // One seeded Random feeds both loops in turn. Changing the puff count or the order of its
        // draws shifts every ember's position too.
        Random rng = new Random(s.m_19879_() * 71L);
        // The plume: puffs streaming along the cone, growing and cooling as they go.
        for (int i = 0; i < 26; i++) {
            float speed = 0.07f + rng.nextFloat() * 0.03f;
            // Each of the 26 puffs wraps t from 0 to 1 at its own speed between 0.07 and 0.10 per
            // tick. At a given t it sits t × len along the cone, its offset scaled by spread × t ×
            // len, grows from 0.20 to 1.10, and shifts from hot toward 0.55 of c.
            float t = ((age * speed) + i / 26f) % 1f;
            double ang = rng.nextDouble() * Math.PI * 2;
            double off = Math.sqrt(rng.nextDouble()) * spread * t * len;
            double wob = 0.15 * Math.sin(fr.now * 0.4 + i);
            Vec3 p = origin.m_82549_(dir.m_82490_(t * len))
                    .m_82549_(side.m_82490_(Math.cos(ang) * off + wob))
                    .m_82549_(up.m_82490_(Math.sin(ang) * off + t * 0.4));      // curling up as it goes
            float size = 0.20f + 0.90f * t;
            float heat = 1 - t;
            float[] col = mix(hot(c, 1), scale(c, 0.55f), t);
            billboard(swirl, fr.m, fr.facing, p.m_82546_(fr.cam), size, fr.now * 0.2f + i,
                    scale(col, k * (0.5f + 0.5f * heat)));
            if (i % 3 == 0) {
                billboard(glow, fr.m, fr.facing, p.m_82546_(fr.cam), size * 1.3f, 0,
                        scale(c, 0.3f * k * heat));
            }
        }
        // Ember streaks riding with the plume.
        for (int i = 0; i < 10; i++) {
            // The ten embers share one speed of 0.13 per tick and run to 1.1 × len. Each is a
            // short streak trailing 0.4 back along dir.
            float t = ((age * 0.13f) + i / 10f) % 1f;
            double ang = rng.nextDouble() * Math.PI * 2;
            double off = spread * len * t * rng.nextDouble();
            Vec3 p = origin.m_82549_(dir.m_82490_(t * len * 1.1))
                    .m_82549_(side.m_82490_(Math.cos(ang) * off))
                    .m_82549_(up.m_82490_(Math.sin(ang) * off));
            Vec3 rel = p.m_82546_(fr.cam);
            ribbon(glow, fr.m, rel, rel.m_82546_(dir.m_82490_(0.4)), 0.03f, 0.005f, k * (1 - t), 0, hot(c, 1));
        }
        // The bright knot at the mouth.
        billboard(glow, fr.m, fr.facing, origin.m_82546_(fr.cam), 0.5f + 0.1f * Mth.m_14031_(fr.now), 0, hot(c, 0.9f * k));
    }

    /** A breath charging: a growing bead at the mouth with motes drawn in, while the breath phase is 1. */
    private static void drawBreathCharge(Frame fr, MaskedFollowerAmazonEntity am, float partial) {
        int phase = am.breathPhase();
        // Any phase other than 1 forgets the start tick, so the next charge starts building from
        // zero.
        if (phase != 1) { BREATHS.remove(am.m_19879_()); return; }
        // The first frame seen in phase 1 records the whole tick it began; later frames measure p
        // from it, reaching 1 after 20 ticks.
        long born = BREATHS.computeIfAbsent(am.m_19879_(), id -> (long) Math.floor(fr.now));
        float p = Mth.m_14036_((fr.now - born) / 20f, 0, 1);        // builds over 20 ticks
        float yaw = Mth.m_14189_(partial, am.f_20886_, am.f_20885_);
        // The bead sits 0.35 ahead of the mouth along the interpolated facing, just above
        // m_20192_.
        Vec3 mouth = lerp(am, partial).m_82520_(0, am.m_20192_() + 0.05, 0).m_82549_(forward(yaw).m_82490_(0.35));
        Vec3 rel = mouth.m_82546_(fr.cam);
        VertexConsumer glow = fr.vc(ORB);
        billboard(glow, fr.m, fr.facing, rel, 0.20f + 0.5f * p, 0, scale(DRAGON, 0.4f + 0.6f * p));
        billboard(fr.vc(SWIRL), fr.m, fr.facing, rel, 0.15f + 0.4f * p, fr.now * 0.6f, hot(DRAGON, p));
        // Motes drawn in toward the mouth.
        Random rng = new Random(am.m_19879_() * 19L);
        for (int i = 0; i < 8; i++) {
            // Motes move inward from 1.4 away to the mouth over each cycle, brightening as they
            // close in. The seeded Random fixes each mote's direction.
            float cyc = (fr.now * 0.08f + i / 8f) % 1f;
            double ang = rng.nextDouble() * Math.PI * 2;
            double el = rng.nextDouble() - 0.5;
            double d = 1.4 * (1 - cyc);
            Vec3 q = mouth.m_82520_(Math.cos(ang) * d, el * d, Math.sin(ang) * d).m_82546_(fr.cam);
            billboard(glow, fr.m, fr.facing, q, 0.05f, 0, scale(DRAGON, p * cyc));
        }
    }

    /** An orb in flight: a trailing ribbon, a halo, a turning swirl and a hot core. */
    private static void drawOrb(Frame fr, InkOrbEntity orb, float partial) {
        // Kind 3 becomes a dart and kind 4 a hook. Every other kind is drawn as a round orb.
        if (orb.kind() == 3) { drawDart(fr, orb, partial); return; }
        if (orb.kind() == 4) { drawHook(fr, orb, partial); return; }
        float[] c = tinted(orb.tint(), colour(orb.kind()));
        float s = size(orb.kind());
        Vec3 at = lerp(orb, partial).m_82546_(fr.cam);
        VertexConsumer glow = fr.vc(ORB);
        // The trail: ribbons through the orb's trail points, thinning toward the tail.
        Vec3 prev = at;
        // The trail runs from the current position through each stored trail point and stops at
        // the first null. Width and brightness taper by eighths, so segment 0 starts at 0.20 × s
        // wide and 0.6 bright.
        for (int i = 0; i < orb.trailCount(); i++) {
            Vec3 p = orb.trailPoint(i);
            if (p == null) break;
            p = p.m_82546_(fr.cam);
            float t0 = i / 8f, t1 = (i + 1) / 8f;
            ribbon(glow, fr.m, prev, p, 0.20f * s * (1 - t0), 0.20f * s * (1 - t1),
                    0.6f * (1 - t0), 0.6f * (1 - t1), c);
            prev = p;
        }
        // Adding the orb's id to the phase keeps orbs side by side from pulsing in step; the halo
        // varies by ±14%.
        float pulse = 1f + 0.14f * Mth.m_14031_(fr.now * 0.8f + orb.m_19879_());
        billboard(glow, fr.m, fr.facing, at, 0.55f * s * pulse, 0, scale(c, 0.55f));
        billboard(fr.vc(SWIRL), fr.m, fr.facing, at, 0.40f * s, fr.now * 0.35f + orb.m_19879_(), scale(c, 1f));
        billboard(glow, fr.m, fr.facing, at, 0.16f * s, 0, hot(c, 1f));
        // For the first 4 ticks of the orb's own age, a hot flash grows from 0.5 to 1.3 times s
        // while it fades.
        if (orb.f_19797_ + partial < 4) {                     // launch flash
            float k = 1 - (orb.f_19797_ + partial) / 4f;
            billboard(glow, fr.m, fr.facing, at, (0.5f + 0.8f * (1 - k)) * s, 0, hot(c, k));
        }
    }

    /** A dart in flight: a streak along its velocity with two small side beads. */
    private static void drawDart(Frame fr, InkOrbEntity orb, float partial) {
        float[] c = tinted(orb.tint(), CYAN);
        Vec3 at = lerp(orb, partial).m_82546_(fr.cam);
        Vec3 v = orb.m_20184_();
        // With almost no velocity there is no direction for the streak, so nothing is drawn.
        if (v.m_82556_() < 1e-6) return;
        Vec3 dir = v.m_82541_();
        VertexConsumer glow = fr.vc(ORB);
        Vec3 tail = at.m_82546_(dir.m_82490_(1.6));
        ribbon(glow, fr.m, at, tail, 0.09f, 0.01f, 1f, 0f, c);
        ribbon(glow, fr.m, at, at.m_82546_(dir.m_82490_(0.7)), 0.03f, 0.005f, 1f, 0.2f, hot(c, 1f));
        billboard(glow, fr.m, fr.facing, at, 0.16f, 0, hot(c, 1f));
        billboard(glow, fr.m, fr.facing, at, 0.32f, 0, scale(c, 0.35f));
        // Two beads either side of the shaft, wobbling.
        Vec3 side = dir.m_82537_(new Vec3(0, 1, 0));
        if (side.m_82556_() < 1e-4) side = new Vec3(1, 0, 0);
        side = side.m_82541_();
        float wob = Mth.m_14031_(fr.now * 1.3f + orb.m_19879_());
        for (int s = -1; s <= 1; s += 2) {
            // Two beads sit 0.9 behind the head, one on each side of the shaft, about 0.12 out;
            // their spacing wobbles by ±30% with time.
            Vec3 p = at.m_82546_(dir.m_82490_(0.9)).m_82549_(side.m_82490_(0.12 * s * (1 + 0.3 * wob)));
            billboard(glow, fr.m, fr.facing, p, 0.05f, 0, scale(c, 0.7f));
        }
        if (orb.f_19797_ + partial < 3) {
            float k = 1 - (orb.f_19797_ + partial) / 3f;
            billboard(glow, fr.m, fr.facing, at, 0.4f, 0, hot(c, k));
        }
    }

    /** A splinter burst: hot shards snapping outward from a flash. */
    private static void drawSplinter(Frame fr, Burst b, float age) {
        // A splinter draws for 9 ticks, with its flash only in the first 3.
        if (age > 9) return;
        float t = age / 9f;
        float[] c = b.c;
        Vec3 at = b.at.m_82546_(fr.cam);
        VertexConsumer glow = fr.vc(ORB);
        if (age < 3) {
            billboard(glow, fr.m, fr.facing, at, 0.35f + 0.4f * (age / 3f), 0, hot(c, 1 - age / 3f));
        }
        Random rng = new Random(b.seed * 41L + 5L);
        for (int i = 0; i < 9; i++) {
            // Gaussian directions biased upward by 0.2 on y tilt the nine shards, on average,
            // above the horizontal. The seed keeps them fixed across frames.
            Vec3 d = new Vec3(rng.nextGaussian(), rng.nextGaussian() * 0.8 + 0.2, rng.nextGaussian()).m_82541_();
            // Each shard runs from 45% to 100% of its reach, and the reach eases out to 0.5–1.1
            // over the 9 ticks.
            double reach = (0.5 + rng.nextDouble() * 0.6) * (1 - (1 - t) * (1 - t));
            Vec3 tip = at.m_82549_(d.m_82490_(reach));
            Vec3 root = at.m_82549_(d.m_82490_(reach * 0.45));
            ribbon(glow, fr.m, tip, root, 0.03f, 0.01f, 1 - t, 0f, hot(c, 1f));
        }
    }

    /** A brighter, whitened version of a colour, scaled by {@code k}. */
    private static float[] hot(float[] c, float k) {
        // Each channel is moved 55% of the way toward 1 before scaling. BLUE {0.30, 0.52, 1.0}
        // with k 1 gives about {0.685, 0.784, 1.0}.
        return new float[] {(0.55f + 0.45f * c[0]) * k, (0.55f + 0.45f * c[1]) * k, (0.55f + 0.45f * c[2]) * k};
    }

    /**
     * A move charging: a glow gathering at the fighter's bone (or a fixed point on its body) over the
     * move's span, tracked from the tick the move began.
     */
    private static void drawCharge(Frame fr, ManusFighter f, float partial) {
        // The start tick is kept in MOVES because only the current move number is read from the
        // fighter.
        int move = f.currentMove();
        long[] rec = MOVES.get(f.m_19879_());
        if (move < 0) { MOVES.remove(f.m_19879_()); return; }
        // A new record is made when none exists or the move number differs, so moving straight
        // from one move to another restarts the charge.
        if (rec == null || rec[0] != move) {
            rec = new long[] {move, (long) Math.floor(fr.now)};
            MOVES.put(f.m_19879_(), rec);
        }
        float age = fr.now - rec[1];
        float yaw = Mth.m_14189_(partial, f.f_20884_, f.f_20883_);
        Vec3 fwd = forward(yaw);
        Vec3 right = new Vec3(-fwd.f_82481_, 0, fwd.f_82479_);
        Vec3 base = lerp(f, partial);

        Vec3 at = null;
        Vec3 bone = ManusEliteRenderer.point(f, partial);
        float[] c = VIOLET;
        float span = 0, half = 0.45f;
        // Each fighter type gives its charging moves a span in ticks, a colour, a half-size and an
        // anchor. The bone point from ManusEliteRenderer is used where available, otherwise a
        // fixed offset from the body. The larva's move 2 always uses its fixed point above the
        // head.
        if (f instanceof AnimusEntity) {
            if (move == 0)      { span = 14; }
            else if (move == 1) { span = 18; }
            else if (move == 2) { span = 14; c = BLUE; }
            at = bone != null ? bone
                    : base.m_82520_(0, 2.3, 0).m_82549_(right.m_82490_(0.45)).m_82549_(fwd.m_82490_(0.4));
        } else if (f instanceof VeiledAcolyteEntity) {
            if (move == 0)      { span = 14; }
            c = BLUE; half = 0.3f;
            at = bone != null ? bone
                    : base.m_82520_(0, 1.7, 0).m_82549_(right.m_82490_(0.35)).m_82549_(fwd.m_82490_(0.5));
        } else if (f instanceof LarvaEntity) {
            if (move == 1) {
                span = 12; c = RED; half = 0.3f;
                at = bone != null ? bone
                        : base.m_82520_(0, f.m_20192_() - 0.05, 0).m_82549_(fwd.m_82490_(0.33));
            } else if (move == 2) {
                span = 18; c = VIOLET; half = 0.5f;
                at = base.m_82520_(0, 2.9, 0).m_82549_(fwd.m_82490_(0.1));
            }
        }
        // Moves without a span or anchor draw nothing, and a charge stops one tick after its span.
        // With span 14 it shows for ages 0 to 15.
        if (at == null || span <= 0 || age > span + 1) return;

        // Over the span, the outer glow grows from 0.4 to 1.2 of half and brightens from 0.3 to
        // 0.9, while the hot core grows from nothing.
        float p = Mth.m_14036_(age / span, 0, 1);
        Vec3 rel = at.m_82546_(fr.cam);
        VertexConsumer glow = fr.vc(ORB);
        billboard(glow, fr.m, fr.facing, rel, half * (0.4f + 0.8f * p), 0, scale(c, 0.3f + 0.6f * p));
        billboard(fr.vc(SWIRL), fr.m, fr.facing, rel, half * (0.3f + 0.6f * p), -fr.now * 0.5f, scale(c, p));
        billboard(glow, fr.m, fr.facing, rel, half * 0.3f * p, 0, hot(c, p));
    }

    /** Ink under a fighter standing in it: a breathing pool, drips from the hem, and puddles left behind. */
    private static void drawFeet(Frame fr, ManusFighter f, float partial, ClientLevel level) {
        // Only drawn while m_20096_ is true, so no pool, drips or puddles appear in the air.
        if (!f.m_20096_()) return;
        boolean animus = f instanceof AnimusEntity;
        float size = animus ? 1.15f : 0.75f;
        Vec3 base = lerp(f, partial);
        float breathe = 1f + 0.05f * Mth.m_14031_(fr.now * 0.08f + f.m_19879_());
        drawPool(fr, level, base, size * breathe, f.m_19879_() * 1.7f, 1f,
                0.45f + 0.15f * Mth.m_14031_(fr.now * 0.13f));
        VertexConsumer glow = fr.vc(ORB);
        VertexConsumer ring = fr.vc(RING);
        int drops = animus ? 5 : 3;
        for (int i = 0; i < drops; i++) {
            // Each drop's Random is seeded from the fighter's id and the drop's index and
            // re-created every frame. The drop therefore keeps its period, phase offset and spot
            // on the hem.
            Random rng = new Random(f.m_19879_() * 131L + i * 17L);
            float period = 22 + rng.nextInt(18);
            // The period is 22 to 39 ticks. cyc is the phase within it, shifted per drop by a
            // random part of the period.
            float cyc = (fr.now + rng.nextFloat() * period) % period / period;
            double ang = rng.nextDouble() * Math.PI * 2;
            double rad = (animus ? 0.34 : 0.26) + rng.nextDouble() * 0.08;
            Vec3 hem = base.m_82520_(Math.cos(ang) * rad, (animus ? 0.45 : 0.35) * (1 - cyc * cyc),
                    Math.sin(ang) * rad).m_82546_(fr.cam);
            if (cyc < 0.85f) {
                billboard(glow, fr.m, fr.facing, hem, 0.06f, 0, scale(BLUE, 0.9f));
            } else {
                float t = (cyc - 0.85f) / 0.15f;            // the splash
                flat(ring, fr.m, hem.m_82520_(0, 0.03, 0), 0.08f + 0.25f * t, 0, scale(BLUE, 0.8f * (1 - t)));
            }
        }
        // Leave a puddle each time the fighter has moved far enough from the last one.
        Vec3 last = LAST_PUDDLE.get(f.m_19879_());
        // On the first call no puddle is added; the position is only recorded. After that, a
        // puddle is left each time the gap from the last spot exceeds 0.9 for the animus or 0.6
        // for other fighters.
        if (last == null || last.m_82557_(base) > (animus ? 0.9 : 0.6)) {
            LAST_PUDDLE.put(f.m_19879_(), base);
            if (last != null) {
                // Seeding from the level tick and the fighter's id gives each new puddle a
                // different fixed rotation.
                float spin = (float) (new Random(level.m_46467_() * 7L + f.m_19879_()).nextDouble() * Math.PI * 2);
                add(PUDDLES, new Puddle(base, size * 0.7f, spin, now()));
            }
        }
    }

    private static void drawPool(Frame fr, ClientLevel level, Vec3 world, float size, float spin,
                                 float coverage, float glow) {
        // A lit, solid ink quad just above the ground, with a glow layer on top.
        Vec3 at = world.m_82546_(fr.cam).m_82520_(0, 0.02, 0);
        int light = LevelRenderer.m_109541_(level,
                BlockPos.m_274561_(world.f_82479_, world.f_82480_ + 0.1, world.f_82481_));
        // The solid ink uses POOL's own render type instead of the glow type, so its colour stays
        // white and its alpha carries coverage.
        VertexConsumer ink = fr.buffer.m_6299_(RenderType.m_110473_(POOL));
        fr.drew = true;
        double cs = Math.cos(spin) * size, sn = Math.sin(spin) * size;
        // The four corners are the unrotated square of half-size size turned by spin, the same
        // layout flat() uses, with UVs from (0,0) to (1,1).
        double[][] corners = {
                {-cs + sn, -sn - cs, 0, 0}, {-cs - sn, -sn + cs, 0, 1},
                {cs - sn, sn + cs, 1, 1}, {cs + sn, sn - cs, 1, 0}};
        for (double[] cn : corners) {
            ink.m_252986_(fr.m, (float) (at.f_82479_ + cn[0]), (float) at.f_82480_, (float) (at.f_82481_ + cn[1]))
                    .m_85950_(1f, 1f, 1f, Mth.m_14036_(coverage, 0, 1))
                    .m_7421_((float) cn[2], (float) cn[3]).m_86008_(OverlayTexture.f_118083_)
                    .m_85969_(light).m_5601_(0f, 1f, 0f).m_5752_();
        }
        // The glow sits 0.005 above the dark quad with the same size and spin; it is always blue,
        // with brightness set by glow.
        flat(fr.vc(POOL_GLOW), fr.m, at.m_82520_(0, 0.005, 0), size, spin, scale(BLUE, glow));
    }

    private static Vec3 forward(float yawDeg) {
        float yaw = yawDeg * ((float) Math.PI / 180f);
        return new Vec3(-Mth.m_14031_(yaw), 0, Mth.m_14089_(yaw));
    }

    /** A lunge's wake: points collected from the living fighter for 10 ticks, then fading. */
    private static void drawLunge(Frame fr, Lunge l, float age, Entity e, float partial) {
        // Points are only gathered during the first 10 ticks while the fighter exists, and only
        // when the new point has moved beyond 0.04 from the last.
        if (e != null && age < 10) {
            Vec3 p = lerp(e, partial).m_82520_(0, e.m_20206_() * 0.55, 0);
            if (l.points.isEmpty() || l.points.get(l.points.size() - 1).m_82557_(p) > 0.04) {
                l.points.add(p);
            }
        }
        int n = l.points.size();
        if (n < 2) return;
        // The wake holds full strength for 10 ticks, then fades over the last 8 of its 18.
        float fade = age < 10 ? 1f : 1 - (age - 10) / 8f;
        VertexConsumer glow = fr.vc(ORB);
        for (int i = 1; i < n; i++) {
            // Width and brightness grow from 0 at the oldest point to full at the newest, so the
            // wake tapers to a tail. Colour shifts from violet at the tail to red at the head.
            float a0 = (float) (i - 1) / (n - 1), a1 = (float) i / (n - 1);
            float[] c = mix(RED, VIOLET, 1 - a1);
            ribbon(glow, fr.m, l.points.get(i - 1).m_82546_(fr.cam), l.points.get(i).m_82546_(fr.cam),
                    0.55f * a0, 0.55f * a1, 0.8f * a0 * fade, 0.8f * a1 * fade, c);
        }
    }

    private static Vec3 lerp(Entity e, float partial) {
        return new Vec3(Mth.m_14139_(partial, e.f_19790_, e.m_20185_()),
                Mth.m_14139_(partial, e.f_19791_, e.m_20186_()), Mth.m_14139_(partial, e.f_19792_, e.m_20189_()));
    }

    // ---- colours ----

    private static float[] colour(byte kind) {
        // Kind 4 is the rune colour and kind 3 cyan. Kind 1 is blue, and every other kind violet.
        if (kind == 4) return RUNE;
        return kind == 3 ? CYAN : (kind == 1 ? BLUE : VIOLET);
    }

    /** Normalises an RGB tint so its brightest channel is 1; a tint of 0 returns {@code def}. */
    static float[] tinted(int rgb, float[] def) {
        if (rgb == 0) return def;
        // Dividing by the brightest channel keeps hue but not brightness. 0x804020 gives about
        // {0.502, 0.251, 0.125} and becomes {1, 0.5, 0.25}. The 0.05 floor keeps very dark tints
        // finite: 0x010101 becomes about 0.078 per channel.
        float r = (rgb >> 16 & 0xFF) / 255f, g = (rgb >> 8 & 0xFF) / 255f, b = (rgb & 0xFF) / 255f;
        float lum = Math.max(0.05f, Math.max(r, Math.max(g, b)));
        return new float[]{r / lum, g / lum, b / lum};
    }

    /** The second colour of a two-colour effect: the tint mixed toward white, or {@code body} without a tint. */
    private static float[] second(float[] tint, float[] body) {
        // With a tint, the second colour is 35% of the way to white; without one, it is the body
        // colour as given.
        return tint == null ? body : mix(tint, new float[]{1f, 1f, 1f}, 0.35f);
    }

    private static float size(byte kind) {
        // Dart kind 3 is 0.60, kind 1 is 0.70 and kind 2 is 0.90; any other kind is full size.
        if (kind == 3) return 0.60f;
        return kind == 1 ? 0.70f : (kind == 2 ? 0.90f : 1f);
    }

    private static float[] sigilColour(byte kind) {
        // Kind 3 is the lantern colour and kind 5 dragon. Kind 1 is red and kind 2 violet; every
        // other kind is blue.
        if (kind == 3) return LANTERN;
        if (kind == 5) return DRAGON;
        return kind == 1 ? RED : (kind == 2 ? VIOLET : BLUE);
    }

    private static long now() {
        // Counting from origin keeps times small, so the float now in onRenderLevel keeps sub-tick
        // precision.
        return Minecraft.m_91087_().f_91073_.m_46467_() - origin;
    }

    /** False without a level; clears all effects when the level changes. */
    private static boolean ready() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return false;
        // Every list and map is cleared here, so ids and tick stamps from an old level never reach
        // the new one. origin is reset so times start again from zero.
        if (seen != mc.f_91073_) {
            BURSTS.clear();
            ERUPTS.clear();
            ARCS.clear();
            LUNGES.clear();
            MOVES.clear();
            PUDDLES.clear();
            LAST_PUDDLE.clear();
            VEILS.clear();
            SNARES.clear();
            STEPS.clear();
            MENDS.clear();
            FLARES.clear();
            BREATHS.clear();
            LIFTS.clear();
            GLIDES.clear();
            seen = mc.f_91073_;
            origin = mc.f_91073_.m_46467_();
        }
        return true;
    }

    /** Adds to a list, dropping the oldest entry once it holds {@link #CAP}. */
    private static <T> void add(List<T> list, T t) {
        // Drops index 0 because entries are appended in time order, so index 0 is the oldest.
        if (list.size() >= CAP) list.remove(0);
        list.add(t);
    }

    /** A sigil going off. Kinds 4 and 5 draw nothing here. */
    private static void drawErupt(Frame fr, Erupt e, float age) {
        // Rain and breath sigils have no eruption of their own.
        if (e.kind == 4 || e.kind == 5) return;
        float[] c = e.c;
        Vec3 at = e.at.m_82546_(fr.cam).m_82520_(0, 0.05, 0);
        float r = e.radius;
        VertexConsumer glow = fr.vc(ORB);

        // Kind 3 sends a ring and a low wall out to the radius, easing out over 20 ticks. At age
        // 10 the front is at 0.75 r, and it never shrinks below 0.3.
        if (e.kind == 3) {
            // A ring and wall spreading out to the radius.
            if (age > 20) return;
            float t = age / 20f;
            float front = r * (1 - (1 - t) * (1 - t));
            float fade = 1 - t;
            flat(fr.vc(RING), fr.m, at, Math.max(0.3f, front), 0, scale(c, 1.1f * fade));
            wall(fr.vc(CROWN), fr.m, at, Math.max(0.3f, front), 1.6f * fade, 40, scale(c, 0.55f * fade));
            if (age < 6) {
                float f = 1 - age / 6f;
                billboard(glow, fr.m, fr.facing, at.m_82520_(0, 1.3, 0), 0.8f + 2.2f * (1 - f), 0, hot(c, f));
            }
            return;
        }

        // Kind 1 lasts 14 ticks: a ring and wall spread from 0.4 r to 1.25 r while a still sigil
        // and a hot flash fade.
        if (e.kind == 1) {
            if (age > 14) return;
            float t = age / 14f;
            float spread = 1 - (1 - t) * (1 - t);               // ease-out
            float fade = (1 - t) * (1 - t);
            flat(fr.vc(RING), fr.m, at, r * (0.4f + 0.85f * spread), 0, scale(c, 1.2f * fade));
            flat(fr.vc(SIGIL), fr.m, at, r, 0, scale(c, fade));
            wall(fr.vc(CROWN), fr.m, at, r * (0.4f + 0.85f * spread), 1.1f * (1 - t), 28, scale(c, 0.8f * fade));
            if (age < 5) {
                float f = 1 - age / 5f;
                billboard(glow, fr.m, fr.facing, at.m_82520_(0, 0.4, 0), 1.0f + 1.8f * (1 - f), 0, hot(c, f));
            }
            return;
        }

        // Kind 6 is a narrow column that rises to its peak and falls back to the ground by about
        // 0.71 of its 14 ticks. A second, hot core column is drawn inside it.
        if (e.kind == 6) {
            // A narrow column shooting up and falling back, with sparks.
            if (age > 14) return;
            float t = age / 14f;
            float rise = Mth.m_14031_((float) Math.PI * Math.min(1f, t * 1.4f));
            float fade = 1 - t;
            wall(fr.vc(CROWN), fr.m, at, 0.35f + 0.2f * t, 3.6f * rise, 12, scale(c, 1.1f * fade));
            wall(fr.vc(CROWN), fr.m, at, 0.18f, 4.2f * rise, 8, hot(c, fade));
            flat(fr.vc(RING), fr.m, at, r * (0.8f + 0.6f * t), 0, scale(c, fade));
            Random rng = new Random(e.seed * 13L);
            for (int i = 0; i < 8; i++) {
                double ang = rng.nextDouble() * Math.PI * 2;
                // The sparks ride the column's height plus a ballistic arc and are never drawn
                // below at; they spread out 0.06 per tick.
                double y = 3.4 * rise + 0.3 * age - 0.05 * age * age;
                double out = 0.06 * age;
                billboard(glow, fr.m, fr.facing,
                        at.m_82520_(Math.cos(ang) * out, Math.max(0.0, y), Math.sin(ang) * out), 0.1f, 0,
                        scale(c, 0.9f * fade));
            }
            if (age < 4) {
                billboard(glow, fr.m, fr.facing, at.m_82520_(0, 0.4, 0), 0.8f, 0, hot(c, 1 - age / 4f));
            }
            return;
        }

        // The rest: a column rising out of the circle with droplets thrown up; kind 2 is smaller and shorter.
        boolean raise = e.kind == 2;
        float life = raise ? 18f : 20f;
        if (age > life) return;
        float t = age / life;
        float fade = (1 - t) * (1 - t);
        float rise = Mth.m_14031_((float) Math.PI * Math.min(1f, t * 1.2f));
        float colR = raise ? Math.max(0.35f, r * 0.45f) : r * (0.55f + 0.25f * t);
        wall(fr.vc(CROWN), fr.m, at, colR, (raise ? 2.6f : 3.2f) * rise, 18, scale(c, 0.9f * fade));
        flat(fr.vc(RING), fr.m, at, r * (1 + 0.3f * t), 0, scale(c, fade));
        flat(fr.vc(SWIRL), fr.m, at, r * 0.9f, age * 0.3f, scale(c, fade));
        if (age < 5) {
            float f = 1 - age / 5f;
            billboard(glow, fr.m, fr.facing, at.m_82520_(0, 0.6, 0), r * (0.6f + 0.8f * (1 - f)), 0, hot(c, f));
        }
        Random rng = new Random(e.seed * 29L + 3L);
        int n = raise ? 8 : 16;
        for (int i = 0; i < n; i++) {
            double ang = Math.PI * 2 * (i + rng.nextDouble() * 0.7) / n;
            double out = 0.03 + rng.nextDouble() * 0.06;
            double up = 0.22 + rng.nextDouble() * 0.18;
            // Each droplet climbs at up per tick and loses 0.025 per tick squared. Droplets more
            // than 0.05 below at are skipped.
            double y = up * age - 0.025 * age * age;
            if (y < -0.05) continue;
            double rad = r * 0.5 * rng.nextDouble();
            // Droplets start at a random radius within half of r and move outward by out per tick.
            Vec3 q = at.m_82520_(Math.cos(ang) * (rad + out * age), y, Math.sin(ang) * (rad + out * age));
            billboard(glow, fr.m, fr.facing, q, 0.12f, 0, scale(c, 0.9f * (1 - t)));
        }
    }

    private static float[] scale(float[] c, float k) {
        return new float[] {c[0] * k, c[1] * k, c[2] * k};
    }

    private static float[] mix(float[] a, float[] b, float t) {
        return new float[] {Mth.m_14179_(t, a[0], b[0]), Mth.m_14179_(t, a[1], b[1]), Mth.m_14179_(t, a[2], b[2])};
    }

    // ---- primitives ----

    /** A camera-facing quad of half-size {@code half}, rolled by {@code roll} radians. */
    private static void billboard(VertexConsumer vc, Matrix4f m, Quaternionf facing, Vec3 at, float half, float roll,
                                  float[] c) {
        // roll turns the square within the camera's plane; facing then turns that plane to face
        // the camera.
        float cs = Mth.m_14089_(roll) * half;
        float sn = Mth.m_14031_(roll) * half;
        Vector3f[] corners = {new Vector3f(-cs + sn, -sn - cs, 0), new Vector3f(cs + sn, sn - cs, 0),
                new Vector3f(cs - sn, sn + cs, 0), new Vector3f(-cs - sn, -sn + cs, 0)};
        float[][] uv = {{0, 1}, {1, 1}, {1, 0}, {0, 0}};
        for (int i = 0; i < 4; i++) {
            corners[i].rotate(facing);
            vertex(vc, m, at.f_82479_ + corners[i].x(), at.f_82480_ + corners[i].y(), at.f_82481_ + corners[i].z(),
                    uv[i][0], uv[i][1], c);
        }
    }

    /** A horizontal quad of half-size {@code rad}, spun by {@code spin} radians. */
    private static void flat(VertexConsumer vc, Matrix4f m, Vec3 at, float rad, float spin, float[] c) {
        // The corners come from a square of half-size rad rotated by spin about the vertical. With
        // spin 0, the corners are (−rad, −rad), (−rad, +rad), (+rad, +rad) and (+rad, −rad) in x
        // and z.
        double cs = Math.cos(spin) * rad;
        double sn = Math.sin(spin) * rad;
        vertex(vc, m, at.f_82479_ - cs + sn, at.f_82480_, at.f_82481_ - sn - cs, 0, 0, c);
        vertex(vc, m, at.f_82479_ - cs - sn, at.f_82480_, at.f_82481_ - sn + cs, 0, 1, c);
        vertex(vc, m, at.f_82479_ + cs - sn, at.f_82480_, at.f_82481_ + sn + cs, 1, 1, c);
        vertex(vc, m, at.f_82479_ + cs + sn, at.f_82480_, at.f_82481_ + sn - cs, 1, 0, c);
    }

    /** An open cylinder of {@code panels} quads; skipped when too low to see. */
    private static void wall(VertexConsumer vc, Matrix4f m, Vec3 at, float rad, float height, int panels, float[] c) {
        // Walls of 0.01 or lower are skipped, so columns that have collapsed to nothing draw no
        // panels.
        if (height <= 0.01f) return;
        for (int i = 0; i < panels; i++) {
            // Each panel spans one equal slice of the circle, with v 1 at the bottom and 0 at the
            // top. With 24 panels each covers 15°.
            double a0 = (float) (Math.PI * 2) * i / panels;
            double a1 = (float) (Math.PI * 2) * (i + 1) / panels;
            double x0 = Math.cos(a0) * rad;
            double z0 = Math.sin(a0) * rad;
            double x1 = Math.cos(a1) * rad;
            double z1 = Math.sin(a1) * rad;
            vertex(vc, m, at.f_82479_ + x0, at.f_82480_, at.f_82481_ + z0, 0, 1, c);
            vertex(vc, m, at.f_82479_ + x1, at.f_82480_, at.f_82481_ + z1, 1, 1, c);
            vertex(vc, m, at.f_82479_ + x1, at.f_82480_ + height, at.f_82481_ + z1, 1, 0, c);
            vertex(vc, m, at.f_82479_ + x0, at.f_82480_ + height, at.f_82481_ + z0, 0, 0, c);
        }
    }

    /** A strip from {@code a} to {@code b} (camera-relative), widths and brightness varying along it. */
    private static void ribbon(VertexConsumer vc, Matrix4f m, Vec3 a, Vec3 b, float wa, float wb, float ka, float kb,
                               float[] c) {
        Vec3 along = b.m_82546_(a);
        // A zero-length strip has no direction, so it is skipped.
        if (along.m_82556_() < 1e-6) return;
        // Widen across the view direction to the strip's midpoint.
        Vec3 side = along.m_82537_(a.m_82549_(b).m_82490_(0.5)).m_82541_();
        // A side vector that does not come out finite is not drawn, rather than writing broken
        // vertices.
        if (!Double.isFinite(side.f_82479_)) return;
        Vec3 sa = side.m_82490_(wa);
        Vec3 sb = side.m_82490_(wb);
        // Every vertex uses v 0.5, so only the middle row of the texture is sampled and u runs
        // across the strip's width.
        vertex(vc, m, a.f_82479_ - sa.f_82479_, a.f_82480_ - sa.f_82480_, a.f_82481_ - sa.f_82481_, 0, 0.5f,
                scale(c, ka));
        vertex(vc, m, b.f_82479_ - sb.f_82479_, b.f_82480_ - sb.f_82480_, b.f_82481_ - sb.f_82481_, 0, 0.5f,
                scale(c, kb));
        vertex(vc, m, b.f_82479_ + sb.f_82479_, b.f_82480_ + sb.f_82480_, b.f_82481_ + sb.f_82481_, 1, 0.5f,
                scale(c, kb));
        vertex(vc, m, a.f_82479_ + sa.f_82479_, a.f_82480_ + sa.f_82480_, a.f_82481_ + sa.f_82481_, 1, 0.5f,
                scale(c, ka));
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Vec3 p, float u, float v, float[] c) {
        vertex(vc, m, p.f_82479_, p.f_82480_, p.f_82481_, u, v, c);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, double x, double y, double z, float u, float v, float[] c) {
        // Each channel is clamped to 0–1 here, so brightness factors above 1 in scale() and ribbon
        // saturate instead of overflowing. Alpha is always 1, and the same light value is used for
        // every glow vertex.
        vc.m_252986_(m, (float) x, (float) y, (float) z)
                .m_85950_(Mth.m_14036_(c[0], 0, 1), Mth.m_14036_(c[1], 0, 1), Mth.m_14036_(c[2], 0, 1), 1f)
                .m_7421_(u, v).m_86008_(OverlayTexture.f_118083_)
                .m_85969_(15728880).m_5601_(0f, 1f, 0f).m_5752_();
    }
}
