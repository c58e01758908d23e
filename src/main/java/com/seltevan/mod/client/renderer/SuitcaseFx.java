/*
 * Drives the client-side effects of the suitcase passage spell in two parts: short world bursts
 * and rigs that follow each caster. fx records a burst stamped with the level's game time and
 * spawns its DeathMote particles at once. The end-phase client tick expires bursts, refreshes
 * CASTS and CIRCLES through trackCasts, emits rising motes around each caster and keeps one
 * looping CastSound per caster. The render hook reads the same state, draws every live burst and
 * caster rig as textured quads into shared VfxBuffers, and flushes them. castProgress and
 * castRadius read only what trackCasts last stored, so rigs, motes and hum all stop once a caster
 * drops out of CASTS.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.death.DeathMote;
import com.seltevan.mod.item.IronsSpellCaster;
import com.seltevan.mod.util.SuitcaseCrossing;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Client-side visuals and sound for the Suitcase passage spell: world-space
 * bursts with their motes, and per-caster rigs and hum while a cast runs.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE,
        value = Dist.CLIENT)
public final class SuitcaseFx {
    /**
     * Holds only static state and event handlers, so it is never instantiated.
     */
    private SuitcaseFx() {}

    /** Effect textures. */
    private static final ResourceLocation HOURGLASS = tex("hourglass");
    private static final ResourceLocation RING = tex("ring_thin");
    private static final ResourceLocation RIPPLE = tex("ripple");
    private static final ResourceLocation GLOW = tex("flask_orb");

    /**
     * Builds a texture path in the seltevan namespace, so "ring_thin" becomes
     * textures/aura/ring_thin.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }

    /** Quad tints. */
    private static final float[] VIOLET = {0.70f, 0.52f, 1.00f};
    /**
     * RGB in 0..1, passed straight to vertex colour along with a per-quad alpha.
     */
    private static final float[] PALE = {0.92f, 0.87f, 1.00f};
    /** Mote colours. */
    private static final int MOTE_VIOLET = 0xB48CFF;
    /**
     * Packed as 0xRRGGBB ints for DeathMote.spawn, unlike the float quad tints above.
     */
    private static final int MOTE_PALE = 0xE6D9FF;
    private static final int MOTE_GOLD = 0xFFD27A;
    private static final int MOTE_DUST = 0x3A3048;

    /**
     * Shared scatter source for burst motes and per-tick caster motes; each CastSound gets its
     * own.
     */
    private static final RandomSource R = RandomSource.m_216327_();

    // ---- world-space bursts ----
    private static final byte PASSAGE = 0;
    private static final byte EXPULSION = 1;
    private static final byte ARRIVAL = 2;
    private static final byte REWIND = 3;

    /** One world-space burst. */
    private record Burst(byte kind, Vec3 at, float size, long born) {
        /**
         * Life in game ticks; the client tick drops a burst once its age exceeds this, and
         * rendering divides age by it to get t, so an EXPULSION 8 ticks old draws at t = 0.5.
         */
        int life() {
            return switch (kind) {
                case PASSAGE -> 26;
                case EXPULSION -> 16;
                case ARRIVAL -> 18;
                case REWIND -> 30;
                default -> 36;
            };
        }
    }

    /**
     * Filled by fx, expired by the client tick, read by rendering, and cleared when the level is
     * gone or changes.
     */
    private static final List<Burst> BURSTS = new ArrayList<>();

    private static VfxBuffers buffers;

    /**
     * Created on first use, with one buffer per effect texture, matching the four render types
     * that onRenderLevel requests from source().
     */
    private static VfxBuffers buffers() {
        if (buffers == null) {
            buffers = new VfxBuffers(AuraRenderType.SIGIL.apply(GLOW),
                    AuraRenderType.SIGIL.apply(RIPPLE),
                    AuraRenderType.SIGIL.apply(RING),
                    AuraRenderType.SIGIL.apply(HOURGLASS));
        }
        return buffers;
    }

    /** Records a burst of the given kind at {@code at} and spawns its motes. */
    public static void fx(byte kind, Vec3 at, float size) {
        // With no level loaded, nothing is recorded and no motes spawn.
        ClientLevel level = Minecraft.m_91087_().f_91073_;
        if (level == null) return;
        // Size is clamped to at least 0.5, though only the default kinds read it; born is the game
        // time used both for expiry and for render age.
        BURSTS.add(new Burst(kind, at, Math.max(0.5f, size), level.m_46467_()));
        switch (kind) {
            case PASSAGE -> {
                // Motes scattering up and outward, then a flash.
                for (int i = 0; i < 18; i++) {
                    // Uniform angle and a start radius up to 0.32; each mote drifts outward along
                    // its own angle while rising, and every fourth one (5 of 18) is gold.
                    float a = R.m_188501_() * ((float) Math.PI * 2f);
                    float rr = R.m_188501_() * 0.32f;
                    mote(level, at.m_82520_(Mth.m_14089_(a) * rr, 0.2, Mth.m_14031_(a) * rr),
                            Mth.m_14089_(a) * 0.01f, 0.04f + R.m_188501_() * 0.05f,
                            Mth.m_14031_(a) * 0.01f, DeathMote.Kind.GOLD,
                            i % 4 == 0 ? MOTE_GOLD : MOTE_VIOLET, 0.03f,
                            22 + R.m_188503_(14));
                }
                // One still flash 0.35 above the centre, size 0.7, lasting 5 ticks.
                mote(level, at.m_82520_(0, 0.35, 0), 0, 0, 0, DeathMote.Kind.FLASH, MOTE_PALE, 0.7f, 5);
            }
            case ARRIVAL -> {
                // Motes drawn in from a ring towards the centre, then a flash.
                for (int i = 0; i < 16; i++) {
                    // Motes start on a band 0.7 to 1.1 out and 0.2 to 0.8 high.
                    float a = R.m_188501_() * ((float) Math.PI * 2f);
                    float rr = 0.7f + R.m_188501_() * 0.4f;
                    Vec3 p = at.m_82520_(Mth.m_14089_(a) * rr, 0.2 + R.m_188501_() * 0.6,
                            Mth.m_14031_(a) * rr);
                    // Velocity is 9% of the offset to a point 0.3 above the centre, so a mote 1.0
                    // out starts with horizontal speed 0.09 pointed inward.
                    Vec3 v = at.m_82520_(0, 0.3, 0).m_82546_(p).m_82490_(0.09);
                    mote(level, p, v.f_82479_, v.f_82480_, v.f_82481_, DeathMote.Kind.GOLD,
                            i % 3 == 0 ? MOTE_GOLD : MOTE_VIOLET, 0.03f, 11);
                }
                mote(level, at.m_82520_(0, 0.3, 0), 0, 0, 0, DeathMote.Kind.FLASH, MOTE_PALE, 0.6f, 6);
            }
            case EXPULSION -> {
                // An even ring of motes pushed outward along the ground.
                for (int i = 0; i < 14; i++) {
                    // Angles are evenly spaced fourteenths of a turn plus up to 0.3 rad of jitter,
                    // so the ring stays even rather than clumping.
                    float a = i / 14f * ((float) Math.PI * 2f) + R.m_188501_() * 0.3f;
                    // Outward speed 0.03 to 0.06 with almost no lift keeps the motes along the
                    // ground; ids 0, 3, 6, 9, 12 are violet gold motes, the rest grey dust.
                    float sp = 0.03f + R.m_188501_() * 0.03f;
                    mote(level, at.m_82520_(Mth.m_14089_(a) * 0.3, 0.12, Mth.m_14031_(a) * 0.3),
                            Mth.m_14089_(a) * sp, 0.002f, Mth.m_14031_(a) * sp,
                            i % 3 == 0 ? DeathMote.Kind.GOLD : DeathMote.Kind.DUST,
                            i % 3 == 0 ? MOTE_VIOLET : MOTE_DUST, 0.035f, 14 + R.m_188503_(8));
                }
            }
            default -> {
                // Motes rising across the whole radius, with a large flash above the centre.
                float r = Math.max(1.2f, size);
                int n = Math.round(24 + r * 10);
                for (int i = 0; i < n; i++) {
                    float a = R.m_188501_() * ((float) Math.PI * 2f);
                    // Square root of a uniform value spreads motes evenly over the disc's area
                    // instead of crowding the centre.
                    float rr = Mth.m_14116_(R.m_188501_()) * r;
                    mote(level, at.m_82520_(Mth.m_14089_(a) * rr, 0.1, Mth.m_14031_(a) * rr),
                            0, 0.05f + R.m_188501_() * 0.08f, 0,
                            DeathMote.Kind.GOLD, i % 5 == 0 ? MOTE_GOLD : MOTE_VIOLET, 0.035f,
                            24 + R.m_188503_(18));
                }
                // Flash grows with the radius: r = 3 gives size 2.0, one block above the centre.
                mote(level, at.m_82520_(0, 1.0, 0), 0, 0, 0, DeathMote.Kind.FLASH, MOTE_PALE,
                        1.4f + r * 0.2f, 6);
            }
        }
    }

    /**
     * Unpacks the position so burst code can pass Vec3 offsets.
     */
    private static void mote(ClientLevel level, Vec3 p, double vx, double vy, double vz,
                             DeathMote.Kind kind, int rgb, float size, int life) {
        DeathMote.spawn(level, p.f_82479_, p.f_82480_, p.f_82481_, vx, vy, vz, kind, rgb, size, life);
    }

    // ---- per-caster cast state ----
    private static final Map<Integer, CastSound> HUMS = new HashMap<>();
    /** entity id -> {start tick, spell level}. */
    private static final Map<Integer, long[]> CASTS = new HashMap<>();
    /** Ids whose caster has crouched during this cast. */
    private static final Set<Integer> CIRCLES = new HashSet<>();

    /**
     * Caster motes and hum are driven here rather than in rendering so they run once per tick, not
     * once per frame.
     */
    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        // Leaving the world drops every burst, cast, circle flag and hum reference, so nothing
        // carries into the next level.
        if (level == null) {
            BURSTS.clear();
            HUMS.clear();
            CASTS.clear();
            CIRCLES.clear();
            return;
        }
        long now = level.m_46467_();
        // Also drops bursts stamped later than the current game time, which happens if game time
        // moves backwards.
        BURSTS.removeIf(b -> now - b.born() > b.life() || now < b.born());
        // While paused, bursts still expire, but casts, motes and hum upkeep wait.
        if (mc.m_91104_()) return;
        // Must run before castProgress below so CASTS reflects this tick's casters.
        trackCasts(level, now);
        for (Player p : level.m_6907_()) {
            float progress = castProgress(p, 0f);
            if (progress < 0) continue;
            float r = castRadius(p);
            boolean circle = CIRCLES.contains(p.m_19879_());
            // Motes rising along the cast radius, drifting inward.
            int n = 1 + (int) (progress * (circle ? 5 : 3));
            for (int i = 0; i < n; i++) {
                float a = R.m_188501_() * ((float) Math.PI * 2f);
                // Circle casts emit right at the rim (0.96 to 1.02 of the radius); others fill the
                // outer half of the disc.
                float rr = circle ? r * (0.96f + R.m_188501_() * 0.06f) : r * (0.5f + R.m_188501_() * 0.5f);
                mote(level, p.m_20182_().m_82520_(Mth.m_14089_(a) * rr, 0.08,
                                Mth.m_14031_(a) * rr),
                        -Mth.m_14089_(a) * 0.004f, 0.03f + R.m_188501_() * 0.04f + progress * 0.03f,
                        -Mth.m_14031_(a) * 0.004f, DeathMote.Kind.GOLD,
                        R.m_188503_(5) == 0 ? MOTE_GOLD : MOTE_VIOLET, 0.028f, 18 + R.m_188503_(12));
            }
            // One hum per entity id; it is handed to the client's sound manager to play as soon as
            // it is created.
            HUMS.computeIfAbsent(p.m_19879_(), id -> {
                CastSound s = new CastSound(p);
                mc.m_91106_().m_120367_(s);
                return s;
            });
        }
        // Finished hums are dropped so the same player's next cast starts a fresh one instead of
        // reusing a stopped sound.
        HUMS.values().removeIf(AbstractTickableSoundInstance::m_7801_);
    }

    /** Tracks cast start tick and level per caster from Iron's client cast
     *  state; crouching during the cast marks it as a circle cast. */
    private static void trackCasts(ClientLevel level, long now) {
        // Ids seen casting this tick, used below to prune both maps.
        java.util.Set<Integer> casting = new java.util.HashSet<>();
        for (Player p : level.m_6907_()) {
            IronsSpellCaster.ClientCast cast = IronsSpellCaster.clientCast(p);
            // Casts of any other spell are ignored and count as not casting.
            if (cast != null && "seltevan:suitcase_passage".equals(cast.spell())) {
                casting.add(p.m_19879_());
                // The start tick is taken only on first sighting, while the spell level is
                // overwritten every tick.
                CASTS.computeIfAbsent(p.m_19879_(), id -> new long[]{now, 1})[1] = cast.level();
                // The circle flag is sticky: crouching once marks the whole cast, even if the
                // player stands up again.
                if (p.m_6144_()) CIRCLES.add(p.m_19879_());
            }
        }
        // Pruning makes a later cast restart with a fresh start tick and no circle flag.
        CASTS.keySet().retainAll(casting);
        CIRCLES.retainAll(casting);
    }

    /** 0..1 progress of a live cast, -1 when the caster isn't casting.
     *  The local player uses Iron's cast completion when it is available. */
    private static float castProgress(Player p, float partialTicks) {
        long[] cast = CASTS.get(p.m_19879_());
        // Untracked players, or players with no level, report -1, which every caller treats as not
        // casting.
        if (cast == null || p.m_9236_() == null) return -1;
        // For the local player, a negative completion from IronsSpellCaster means none is
        // available and falls through to the tick estimate.
        if (p == Minecraft.m_91087_().f_91074_) {
            float own = IronsSpellCaster.clientCastCompletion();
            if (own >= 0) return Mth.m_14036_(own, 0f, 1f);
        }
        // Others are estimated as 100 ticks to completion: 50 ticks in with partial 0.5 gives
        // 0.505, and any cast past 100 ticks stays at 1 until it ends.
        return Mth.m_14036_((p.m_9236_().m_46467_() - cast[0] + partialTicks) / 100f, 0f, 1f);
    }

    /** Circle casts use the passage radius for the cast level; other casts
     *  use a fixed radius around the body. */
    private static float castRadius(Player p) {
        // Only a tracked circle cast scales with the stored spell level; everything else uses
        // 0.95.
        long[] cast = CASTS.get(p.m_19879_());
        return cast != null && CIRCLES.contains(p.m_19879_())
                ? SuitcaseCrossing.passageRadius((int) cast[1]) : 0.95f;
    }

    /** Looping cast hum that follows the caster, growing louder and higher
     *  as the cast progresses. */
    private static final class CastSound extends AbstractTickableSoundInstance {
        /**
         * The caster the hum follows and reads progress from.
         */
        private final Player reader;

        /**
         * Looping, starting near silent at a low pitch at the caster's position; the first tick
         * sets the real values.
         */
        CastSound(Player reader) {
            super(SoundEvents.f_11737_, SoundSource.PLAYERS, RandomSource.m_216327_());
            this.reader = reader;
            this.f_119578_ = true;
            this.f_119579_ = 0;
            this.f_119573_ = 0.01f;
            this.f_119574_ = 0.7f;
            this.f_119575_ = reader.m_20185_();
            this.f_119576_ = reader.m_20186_();
            this.f_119577_ = reader.m_20189_();
        }

        /**
         * Runs each sound tick.
         */
        @Override
        public void m_7788_() {
            float progress = SuitcaseFx.castProgress(reader, 0f);
            // Stops once the caster is removed or castProgress returns -1, after which the client
            // tick drops it from HUMS.
            if (reader.m_213877_() || progress < 0) {
                this.m_119609_();
                return;
            }
            this.f_119575_ = reader.m_20185_();
            // Sits one block above the caster; volume ramps 0.25 to 0.8 and pitch 0.7 to 1.7 as
            // progress goes 0 to 1.
            this.f_119576_ = reader.m_20186_() + 1.0;
            this.f_119577_ = reader.m_20189_();
            this.f_119573_ = 0.25f + 0.55f * progress;
            this.f_119574_ = 0.7f + 1.0f * progress;
        }
    }

    // ---- rendering ----

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawn after translucent blocks, so the effects blend over water and glass already drawn.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        Minecraft mc = Minecraft.m_91087_();
        ClientLevel level = mc.f_91073_;
        if (level == null) return;
        // A new level discards old bursts and rebases the render clock on its game time.
        if (seen != level) {
            BURSTS.clear();
            seen = level;
            origin = level.m_46467_();
        }
        float partial = event.getPartialTick();
        // Measured from the game time the level was seen, so the partial tick survives as a float.
        float now = (float) (level.m_46467_() - origin) + partial;
        // Skips all buffer work in frames with no burst and no active caster.
        boolean casting = false;
        for (Player p : level.m_6907_()) {
            if (castProgress(p, partial) >= 0) {
                casting = true;
                break;
            }
        }
        if (BURSTS.isEmpty() && !casting) return;

        Camera camera = event.getCamera();
        Vec3 cam = camera.m_90583_();
        PoseStack pose = event.getPoseStack();
        // Vertices are passed relative to the camera position and transformed by this pose matrix.
        Matrix4f mat = pose.m_85850_().m_252922_();
        MultiBufferSource.BufferSource source = buffers().source();
        VertexConsumer glow = source.m_6299_(AuraRenderType.SIGIL.apply(GLOW));
        VertexConsumer ripple = source.m_6299_(AuraRenderType.SIGIL.apply(RIPPLE));
        VertexConsumer ring = source.m_6299_(AuraRenderType.SIGIL.apply(RING));
        VertexConsumer glass = source.m_6299_(AuraRenderType.SIGIL.apply(HOURGLASS));

        // World bursts.
        for (Burst b : BURSTS) {
            // born() - origin moves the burst's stamp onto the same base as now; a PASSAGE born 13
            // ticks ago draws at t = 0.5.
            float t = Mth.m_14036_((now - (b.born() - origin)) / b.life(), 0f, 1f);
            Vec3 at = b.at();
            switch (b.kind()) {
                case PASSAGE -> {
                    // A ripple spreading over the ground, a rising hourglass
                    // that turns once, and a short glow column.
                    float out = 1f - (1f - t) * (1f - t);
                    flat(ripple, mat, cam, at.m_82520_(0, 0.04, 0), 0.30f + 1.5f * out,
                            now * 2f, VIOLET, 0.9f * (1f - t) * (1f - t));
                    // The hourglass fades in over the first 20% of t, holds until 60%, then fades
                    // linearly, turning t × 140 degrees.
                    float in = Mth.m_14036_(t / 0.2f, 0f, 1f);
                    float fade = t < 0.6f ? 1f : (1f - t) / 0.4f;
                    flat(glass, mat, cam, at.m_82520_(0, 0.30 + 0.8 * out, 0),
                            0.45f + 0.10f * t, t * 140f, PALE, 0.85f * in * fade);
                    // The glow column reaches its full 1.5 height by t = 0.3 while fading
                    // linearly.
                    column(glow, mat, cam, at, 0.32f, 1.5f * Math.min(1f, t / 0.3f),
                            VIOLET, 0.8f * (1f - t));
                }
                case EXPULSION -> {
                    // The ring shrinks from 1.3 to 0.35, slowly at first, while its sine alpha
                    // peaks at t = 0.5.
                    float in = t * t;
                    flat(ring, mat, cam, at.m_82520_(0, 0.05, 0), 1.3f - 0.95f * in,
                            -now * 3f, VIOLET, 0.85f * Mth.m_14031_(t * (float) Math.PI));
                    flat(glow, mat, cam, at.m_82520_(0, 0.2, 0), 0.55f,
                            0, PALE, 0.5f * (1f - t));
                }
                case ARRIVAL -> {
                    // k runs 1 to 0, so the hourglass collapses from 0.65 to 0.05 while spinning
                    // fast.
                    float k = 1f - t;
                    flat(glass, mat, cam, at.m_82520_(0, 0.30, 0), 0.05f + 0.6f * k * k,
                            now * 18f, PALE, 1f - t * t);
                    // Billboarded so the central glow faces the camera from every angle.
                    billboard(glow, mat, cam, camera, at.m_82520_(0, 0.30, 0), 0.55f * k,
                            VIOLET, k);
                }
                default -> {
                    // Uses the burst's own size, with the same 1.2 floor as the mote spread in fx.
                    float r = Math.max(1.2f, b.size());
                    // REWIND fades out faster than the other wide bursts.
                    float fade = b.kind() == REWIND ? (1f - t) * (1f - t) : 1f - t;
                    flat(glass, mat, cam, at.m_82520_(0, 0.05, 0), r, now * 2.5f, VIOLET,
                            0.9f * fade);
                    // The ripple grows from half the radius to 1.6 times it over the burst.
                    flat(ripple, mat, cam, at.m_82520_(0, 0.07, 0), r * (0.5f + 1.1f * t),
                            -now * 1.5f, PALE, 0.7f * (1f - t));
                    // Column width grows with the radius while its height stays at 3.2.
                    column(glow, mat, cam, at, 0.45f + r * 0.12f, 3.2f, VIOLET, 0.9f * fade);
                }
            }
        }

        // Caster rigs: a spinning glyph and ring under the feet, and a glow
        // column over the last quarter of the cast.
        for (Player p : level.m_6907_()) {
            float progress = castProgress(p, partial);
            if (progress < 0) continue;
            // Interpolated feet position keeps the rig smooth between ticks; the small extra y
            // offsets below stack the layers at distinct heights.
            Vec3 feet = p.m_20318_(partial).m_82520_(0, 0.03, 0);
            boolean circle = CIRCLES.contains(p.m_19879_());
            // The glyph and the ring both follow the cast radius and spin
            // faster as the cast progresses.
            float r = castRadius(p);
            // Spin in degrees: 1.5 per tick at the start of a cast, 6.5 per tick at completion.
            float spin = now * (1.5f + 5.0f * progress);
            flat(glass, mat, cam, feet, r, spin, circle ? VIOLET : PALE, 0.25f + 0.65f * progress);
            flat(ring, mat, cam, feet.m_82520_(0, 0.01, 0), r * 1.04f, -spin * 0.5f,
                    VIOLET, (circle ? 0.55f : 0.3f) + 0.4f * progress);
            // Circle casts add a ripple contracting towards the centre every 20 ticks.
            if (circle) {
                // wave runs 0 to 1 over each 20-tick cycle, shrinking the ripple from r to 0.2r
                // while it brightens.
                float wave = (now % 20) / 20f;
                flat(ripple, mat, cam, feet.m_82520_(0, 0.02, 0), r * (1f - 0.8f * wave),
                        spin * 0.3f, PALE, 0.45f * wave * (0.4f + 0.6f * progress));
            }
            if (progress > 0.75f) {
                // k runs 0 to 1 over progress 0.75 to 1; progress 0.875 gives k = 0.5 and a column
                // 1.2 tall.
                float k = (progress - 0.75f) / 0.25f;
                column(glow, mat, cam, feet, 0.4f + 0.2f * k, 2.4f * k,
                        circle ? VIOLET : PALE, 0.7f * k);
                if (circle) {
                    flat(glow, mat, cam, feet.m_82520_(0, 0.02, 0), r * 1.15f, 0, VIOLET,
                            0.35f * k);
                }
            }
        }
        // All four consumers share one source, so a single flush submits every quad queued this
        // frame.
        buffers().flush();
    }

    // ---- geometry helpers ----

    private static void flat(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 at, float radius,
                             float deg, float[] rgb, float alpha) {
        // Skips quads too faint or too small to see.
        if (alpha <= 0.01f || radius <= 0.01f) return;
        float rad = (float) Math.toRadians(deg % 360f);
        // cs and sn are the rotated half-axes; each corner sits radius × √2 from the centre, so
        // radius is the half-edge of a square turned deg around the vertical axis.
        float cs = Mth.m_14089_(rad) * radius;
        float sn = Mth.m_14031_(rad) * radius;
        float x = (float) (at.f_82479_ - cam.f_82479_);
        float y = (float) (at.f_82480_ - cam.f_82480_);
        float z = (float) (at.f_82481_ - cam.f_82481_);
        vertex(vc, mat, x - cs + sn, y, z - sn - cs, 0f, 0f, rgb, alpha);
        vertex(vc, mat, x - cs - sn, y, z - sn + cs, 0f, 1f, rgb, alpha);
        vertex(vc, mat, x + cs - sn, y, z + sn + cs, 1f, 1f, rgb, alpha);
        vertex(vc, mat, x + cs + sn, y, z + sn - cs, 1f, 0f, rgb, alpha);
    }

    private static void column(VertexConsumer vc, Matrix4f mat, Vec3 cam, Vec3 at, float half,
                               float height, float[] rgb, float alpha) {
        if (alpha <= 0.01f || height <= 0.01f) return;
        // The side vector is perpendicular to the horizontal direction to the camera, so the
        // column faces the viewer about the vertical axis.
        double dx = cam.f_82479_ - at.f_82479_;
        double dz = cam.f_82481_ - at.f_82481_;
        double len = Math.sqrt(dx * dx + dz * dz);
        // With the camera almost straight above, the direction is undefined and the side falls
        // back to the x axis.
        float sx = len < 1e-4 ? half : (float) (-dz / len * half);
        float sz = len < 1e-4 ? 0f : (float) (dx / len * half);
        float x = (float) (at.f_82479_ - cam.f_82479_);
        float y = (float) (at.f_82480_ - cam.f_82480_);
        float z = (float) (at.f_82481_ - cam.f_82481_);
        // The column extends 15% of its height below the anchor point.
        vertex(vc, mat, x - sx, y - height * 0.15f, z - sz, 0f, 1f, rgb, alpha);
        vertex(vc, mat, x + sx, y - height * 0.15f, z + sz, 1f, 1f, rgb, alpha);
        vertex(vc, mat, x + sx, y + height, z + sz, 1f, 0f, rgb, alpha);
        vertex(vc, mat, x - sx, y + height, z - sz, 0f, 0f, rgb, alpha);
    }

    /**
     * Uses the camera's left and up vectors so the quad always faces the camera; half is the
     * half-edge.
     */
    private static void billboard(VertexConsumer vc, Matrix4f mat, Vec3 cam, Camera camera,
                                  Vec3 at, float half, float[] rgb, float alpha) {
        if (alpha <= 0.01f || half <= 0.01f) return;
        Vector3f left = camera.m_252775_();
        Vector3f up = camera.m_253028_();
        float x = (float) (at.f_82479_ - cam.f_82479_);
        float y = (float) (at.f_82480_ - cam.f_82480_);
        float z = (float) (at.f_82481_ - cam.f_82481_);
        float lx = left.x() * half, ly = left.y() * half, lz = left.z() * half;
        float ux = up.x() * half, uy = up.y() * half, uz = up.z() * half;
        vertex(vc, mat, x + lx - ux, y + ly - uy, z + lz - uz, 0f, 1f, rgb, alpha);
        vertex(vc, mat, x - lx - ux, y - ly - uy, z - lz - uz, 1f, 1f, rgb, alpha);
        vertex(vc, mat, x - lx + ux, y - ly + uy, z - lz + uz, 1f, 0f, rgb, alpha);
        vertex(vc, mat, x + lx + ux, y + ly + uy, z + lz + uz, 0f, 0f, rgb, alpha);
    }

    /**
     * Alpha is clamped to 0..1; 0xF000F0 is full-bright packed light, so effects ignore world
     * lighting.
     */
    private static void vertex(VertexConsumer vc, Matrix4f mat, float x, float y, float z,
                               float u, float v, float[] rgb, float alpha) {
        vc.m_252986_(mat, x, y, z)
                .m_85950_(rgb[0], rgb[1], rgb[2], Mth.m_14036_(alpha, 0f, 1f))
                .m_7421_(u, v)
                .m_85969_(0xF000F0)
                .m_5752_();
    }

    /**
     * The level last rendered, compared each frame to detect a level change.
     */
    private static net.minecraft.client.multiplayer.ClientLevel seen;
    /** Game time when {@link #seen} was set. */
    private static long origin;
}
