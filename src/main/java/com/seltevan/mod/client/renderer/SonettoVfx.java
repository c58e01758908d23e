/*
 * Client-only visual and sound effects for three spells, plus a faint ambient glow around nearby
 * players who hold one of those scrolls. Network-driven calls to fx create Spell objects and
 * append them to a shared static list. The client tick drives their timed sounds and particle
 * motes, and the render pass after translucent blocks draws their geometry, then drops each spell
 * once its over() test passes. Every spell measures time in game ticks since its birth, so tick
 * and draw stay in step, and draw adds the partial tick for smooth motion. The shared list is
 * cleared whenever the client level object changes, so spells never cross into another world.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.client.death.DeathMote;
import com.seltevan.mod.client.sound.ModSounds;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Matrix4f;

/**
 * <b>Les Vers du Sonetto.</b> Effets visuels et sonores des sorts de Sonetto.
 *
 * <p>Command forme un cercle devant le lanceur puis frappe sa cible. Exhortation fait fleurir
 * une rose au sol et trace une chaine doree vers chaque allie ; chaque allie sonne une note
 * d'une gamme ascendante. The Unrestricted Chant leve des cercles et des etoiles reliees par des
 * fils, puis les libere sur ses cibles.
 *
 * <p>Les cibles et leurs delais viennent des parametres de {@link #fx}.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SonettoVfx {
    private SonettoVfx() {}

    /**
     * Builds a texture location in the seltevan namespace under textures/aura, so "sonetto_star"
     * resolves to textures/aura/sonetto_star.png.
     */
    private static ResourceLocation tex(String name) {
        return new ResourceLocation("seltevan", "textures/aura/" + name + ".png");
    }

    /**
     * Eleven sprite sheets shared by every effect below; each one also gets its own glow render
     * type in buffers().
     */
    private static final ResourceLocation COMMAND = tex("sonetto_command");
    private static final ResourceLocation STAFF = tex("sonetto_staff");
    private static final ResourceLocation ROSE = tex("sonetto_rose");
    private static final ResourceLocation ORRERY = tex("sonetto_orrery");
    private static final ResourceLocation GLYPHS = tex("sonetto_glyphs");
    private static final ResourceLocation STAR = tex("sonetto_star");
    private static final ResourceLocation SHARD = tex("sonetto_shard");
    private static final ResourceLocation HALO = tex("sonetto_halo");
    private static final ResourceLocation ORB = tex("flask_orb");
    private static final ResourceLocation SHOCK = tex("fate_shock");
    private static final ResourceLocation CROWN = tex("flask_crown");

    /** Les couleurs de Sonetto : or, lumiere d'etoile, azur, blanc pale. */
    static final float[] GOLD = {1.0f, 0.84f, 0.52f};
    static final float[] STARLIGHT = {0.88f, 0.93f, 1.0f};
    static final float[] AZURE = {0.5f, 0.66f, 1.0f};
    static final float[] PALE = {1.0f, 0.95f, 0.84f};

    /** L'or des grains. */
    private static final int MOTE_GOLD = 0xFFD98A;

    /** L'etincelle claire des grains. */
    private static final int MOTE_STAR = 0xE6EEFF;

    /** L'azur des grains. */
    private static final int MOTE_AZURE = 0x9DB8FF;

    // ============================================================ rendu

    private static VfxBuffers buffers;

    /**
     * Lazily creates the buffer set on first use, from the render thread, and keeps it for later
     * frames. The list passes a glow render type for all eleven texture constants, so any texture
     * given to Frame.vc has a matching type.
     */
    private static VfxBuffers buffers() {
        if (buffers == null) {
            buffers = new VfxBuffers(
                    glow(SHOCK), glow(HALO),
                    glow(ORRERY), glow(ROSE), glow(STAFF), glow(COMMAND), glow(CROWN),
                    glow(SHARD), glow(GLYPHS), glow(ORB), glow(STAR));
        }
        return buffers;
    }

    /**
     * Every effect draws with the same glow render type, parameterised only by its texture.
     */
    private static RenderType glow(ResourceLocation t) {
        return AuraRenderType.GLOW.apply(t);
    }

    /**
     * Per-frame drawing context built once in onRenderLevel: the buffer source, the pose matrix,
     * the camera rotation and position, the level and the partial tick. It is handed to every draw
     * method so they share one camera.
     */
    private record Frame(MultiBufferSource buf, Matrix4f mat, org.joml.Quaternionf cam,
                         net.minecraft.world.phys.Vec3 camPos, net.minecraft.client.multiplayer.ClientLevel level, float partial) {
        /**
         * Gets the vertex consumer for this texture's glow type from the frame's buffer source.
         */
        VertexConsumer vc(ResourceLocation t) { return buf.m_6299_(glow(t)); }
        /**
         * Converts a world point to a camera-relative one by subtracting the camera position.
         * Every world position must pass through here before it reaches a GlowDraw call, because
         * the pose matrix comes from a camera-relative pose stack.
         */
        net.minecraft.world.phys.Vec3 rel(net.minecraft.world.phys.Vec3 world) { return world.m_82546_(camPos); }
    }

    // ============================================================ un sort en vol

    private abstract static class Spell {
        /**
         * The caster id and level come from the fx packet. Level is clamped, so later lookups such
         * as GLYPH_RING and the ring tables can index by it without a range check.
         */
        final int caster, level;
        final boolean scroll, pen;
        final long born;
        final int seed;
        final net.minecraft.world.phys.Vec3 origin;

        /**
         * The flags byte carries bit 1 for scroll and bit 2 for pen. The birth time is the client
         * game time when fx ran, and every animation clock is measured from it.
         */
        Spell(int caster, int level, byte flags, net.minecraft.world.phys.Vec3 origin, long born) {
            this.caster = caster;
            // Clamps the level to 1..4, so a packet level of 0 draws as level 1 and a level of 9
            // draws as level 4.
            this.level = net.minecraft.util.Mth.m_14045_(level, 1, 4);
            this.scroll = (flags & 1) != 0;
            this.pen = (flags & 2) != 0;
            this.origin = origin;
            this.born = born;
            // Deterministic seed for hashed jitter, so glyph cells and star layouts stay the same
            // from frame to frame. For example, caster 5 born at tick 1000 gives 5*31+1000 = 1155.
            // Born is truncated to int, and overflow just yields another seed.
            this.seed = caster * 31 + (int) born;
        }

        /**
         * Called each render frame with the current game time. Returning true removes the spell
         * from SPELLS in onRenderLevel; nothing else removes it.
         */
        abstract boolean over(long now);

        /**
         * Draws the spell at fractional age t, which is ticks since birth plus the partial tick.
         */
        abstract void draw(Frame f, float t);

        /**
         * Called once per client tick with the integer age. Subclasses compare t with exact tick
         * numbers to fire sounds and motes once.
         */
        void tick(net.minecraft.client.multiplayer.ClientLevel level, int t) {}
    }

    /**
     * The live spells, shared by fx, the tick handler and the render handler; all of them run on
     * the client thread.
     */
    private static final List<Spell> SPELLS = new ArrayList<>();
    /**
     * The level the SPELLS list belongs to; a different level object means the world changed and
     * the list is cleared.
     */
    private static net.minecraft.client.multiplayer.ClientLevel seen;

    // ============================================================ declenchement

    public static void fx(byte kind, int caster, int level, byte flags, net.minecraft.world.phys.Vec3 origin,
                          net.minecraft.world.phys.Vec3 aim, float radius, int ticks, int[] ids, byte[] delays) {
        // Entry point for one effect event. Kind 0 is Command, 1 Exhortation, 2 begins a Chant, 3
        // cancels it and 4 releases it; any other kind is ignored because the switch has no
        // default.
        var mc = net.minecraft.client.Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        // Spells from a previous world would point at entity ids that mean nothing in the new
        // level, so they are dropped before a new one is added.
        if (seen != mc.f_91073_) { SPELLS.clear(); seen = mc.f_91073_; }
        long now = mc.f_91073_.m_46467_();
        switch (kind) {
            // Command only needs the first id as its target; an empty id array yields -1, and
            // impact() then falls back to the aim point.
            case 0 -> SPELLS.add(new Command(caster, level, flags, origin, aim,
                    ids.length > 0 ? ids[0] : -1, now));
            case 1 -> SPELLS.add(new Exhort(caster, level, flags, origin, radius, ticks, ids, now));
            case 2 -> {
                // un seul recueil a la fois par lanceur
                SPELLS.removeIf(s -> {
                    if (s instanceof Chant c && c.caster == caster && c.releasedAt < 0) {
                        c.hush();
                        return true;
                    }
                    return false;
                });
                SPELLS.add(new Chant(caster, level, flags, origin, now));
            }
            case 3 -> {
                // A cancel keeps the Chant in the list so draw can fade it out. over() then
                // removes it 14 ticks after cancelledAt, and tick() stops spawning motes for it.
                for (Spell s : SPELLS) if (s instanceof Chant c && c.caster == caster && c.releasedAt < 0 && c.cancelledAt < 0) {
                    c.cancelledAt = now;
                    c.hush();
                }
            }
            // Release targets the most recent unreleased, uncancelled Chant of this caster, since
            // the loop keeps the last match.
            case 4 -> {
                Chant held = null;
                for (Spell s : SPELLS)
                    if (s instanceof Chant c && c.caster == caster && c.releasedAt < 0 && c.cancelledAt < 0) held = c;
                if (held == null) { // aucun recueil en cours : on en fabrique un, ne juste avant la liberation
                    // Born 50 ticks in the past, so castClock reads 50 at release: the end of the
                    // 30-to-50 build-up window, and the rings and stars appear fully formed.
                    // Because release follows at once, tick never enters the chant branch for this
                    // Chant and no gather sound starts.
                    held = new Chant(caster, level, flags, origin, now - 50);
                    SPELLS.add(held);
                }
                // Release freezes the clock and stores the release point, the radius, the target
                // ids and their delays for both tick and draw.
                held.release(now, origin, radius, ids, delays);
            }
        }
    }

    // ============================================================ tick

    @SubscribeEvent
    public static void onClientTick(TickEvent.ClientTickEvent event) {
        // Runs once per tick, at the END phase only, so each spell sees each integer age once per
        // client tick.
        if (event.phase != TickEvent.Phase.END) return;
        var mc = net.minecraft.client.Minecraft.m_91087_();
        var level = mc.f_91073_;
        // With no level, both the spells and the ambient drifts are dropped, so nothing from a
        // closed world is drawn on return.
        if (level == null) { SPELLS.clear(); DRIFTS.clear(); return; }
        // While the game is paused, spells get no ticks, so the exact-tick sounds and motes wait
        // until play resumes.
        if (mc.m_91104_()) return;
        long now = level.m_46467_();
        // Age is game time minus birth, cast to int; a spell created this tick gets t = 0 and
        // fires its opening sound.
        for (Spell s : SPELLS) s.tick(level, (int) (now - s.born));
        // Refreshes the ambient scroll-holder state that drawAmbient reads on the next frame.
        ambient(mc, level, now);
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Effects are drawn once per frame, after translucent blocks, so the additive glow sits
        // over water and glass.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        var mc = net.minecraft.client.Minecraft.m_91087_();
        var level = mc.f_91073_;
        // Skips all work when there is nothing to draw. anyHolder is set by the tick handler, so
        // ambient glows still get a pass with no spell alive.
        if (level == null || (SPELLS.isEmpty() && DRIFTS.isEmpty() && !anyHolder)) return;
        // Same world-change guard as fx, for a level swap with no fx call in between.
        if (seen != level) { SPELLS.clear(); seen = level; }
        var camera = event.getCamera();
        var pose = event.getPoseStack();
        // The pose matrix and camera rotation are read once here and shared by every sprite, disc
        // and ribbon this frame.
        Frame f = new Frame(buffers().source(), pose.m_85850_().m_252922_(), camera.m_253121_(),
                camera.m_90583_(), level, event.getPartialTick());
        long now = level.m_46467_();
        var it = SPELLS.iterator();
        while (it.hasNext()) {
            Spell s = it.next();
            // Expiry is checked here rather than in the tick, so a spell is removed on the first
            // frame its over() holds.
            if (s.over(now)) { it.remove(); continue; }
            // 4096*4.0 = 16384, the square of 128, so spells whose origin is more than 128 blocks
            // from the camera are skipped but kept.
            if (s.origin.m_82557_(f.camPos) > 4096 * 4.0) continue; // 128 blocs
            // The draw clock adds the partial tick to the integer age, so animations advance
            // smoothly between ticks.
            s.draw(f, (now - s.born) + f.partial);
        }
        // Ambient glyphs and hand glows share the frame and are flushed with the spell geometry
        // below.
        drawAmbient(f, now);
        // Flushes every buffered glow type after all effects have been queued into it.
        buffers().flush();
    }

    // ============================================================ geometrie partagee

    /** La main du lanceur, du cote du bras principal ; a la premiere personne, devant la camera. */
    static net.minecraft.world.phys.Vec3 hand(Entity e, float partial) {
        var mc = net.minecraft.client.Minecraft.m_91087_();
        // Non-players count as right-handed; a player uses the main arm setting.
        boolean right = !(e instanceof Player p) || p.m_5737_() == HumanoidArm.RIGHT;
        // The local player in first person uses camera axes, because the body-yaw estimate below
        // would put the hand behind or inside the view.
        if (e == mc.f_91074_ && mc.f_91066_.m_92176_().m_90612_()) {
            var cam = mc.f_91063_.m_109153_();
            var look = cam.m_253058_();
            var up = cam.m_253028_();
            var left = cam.m_252775_();
            // The left vector times a negative factor moves right, so a right-handed hand sits
            // 0.32 to the right, 0.6 ahead and 0.22 below the eye.
            float side = right ? -0.32f : 0.32f;
            return cam.m_90583_()
                    .m_82520_(look.x * 0.6 + left.x * side - up.x * 0.22,
                         look.y * 0.6 + left.y * side - up.y * 0.22,
                         look.z * 0.6 + left.z * side - up.z * 0.22);
        }
        // Living entities use their interpolated body yaw rather than head yaw, so the hand
        // follows the torso; degrees become radians through π/180.
        float yaw = (e instanceof LivingEntity l
                ? net.minecraft.util.Mth.m_14189_(partial, l.f_20884_, l.f_20883_) : e.m_146908_()) * 0.017453292F;
        // With yaw 0 the forward vector is (0,0,1) and the right vector is (-1,0,0), so a right
        // hand lands at x-0.36, z+0.32 from the body axis.
        var fwd = new net.minecraft.world.phys.Vec3(-net.minecraft.util.Mth.m_14031_(yaw), 0, net.minecraft.util.Mth.m_14089_(yaw));
        var rightV = new net.minecraft.world.phys.Vec3(-net.minecraft.util.Mth.m_14089_(yaw), 0, -net.minecraft.util.Mth.m_14031_(yaw));
        // 0.58 of the bounding-box height matches chest(), so glyphs rising from the hand start at
        // about chest level.
        return e.m_20318_(partial).m_82520_(0, e.m_20206_() * 0.58, 0)
                .m_82549_(fwd.m_82490_(0.32)).m_82549_(rightV.m_82490_(right ? 0.36 : -0.36));
    }

    /** Le poitrail de l'entite. */
    static net.minecraft.world.phys.Vec3 chest(Entity e, float partial) {
        // Same 0.58 height factor as hand(), with no sideways offset; used as the aim point for
        // strikes, chains and blessings.
        return e.m_20318_(partial).m_82520_(0, e.m_20206_() * 0.58, 0);
    }

    private static void glyph(Frame f, net.minecraft.world.phys.Vec3 at, float half, int cell, float[] c) {
        // Picks one of 16 cells in a 4×4 glyph sheet; floorMod keeps negative hash values in
        // range, so -1 becomes cell 15. For example, cell 6 gives column 2 and row 1, so u0 =
        // 0.504 and v0 = 0.254, and the 0.242 span leaves a small inset against bleeding from
        // neighbouring cells.
        int k = Math.floorMod(cell, 16);
        float u0 = (k % 4) / 4f + 0.004f;
        float v0 = (k / 4) / 4f + 0.004f;
        GlowDraw.sprite(f.vc(GLYPHS), f.mat, f.cam, f.rel(at), half, 0, u0, v0, u0 + 0.242f, v0 + 0.242f, c);
    }

    /** Des glyphes qui montent de la main du lanceur vers {@code to}. */
    private static void rising(Frame f, Spell s, float t, net.minecraft.world.phys.Vec3 to, int count, float over) {
        // After 1.3×over ticks no glyph can still be visible, so the hand lookup is skipped
        // entirely.
        if (t > over * 1.3f) return;
        Entity e = f.level.m_6815_(s.caster);
        if (e == null) return;
        net.minecraft.world.phys.Vec3 from = hand(e, f.partial);
        // Casting from a scroll doubles the glyph count.
        int n = s.scroll ? count * 2 : count;
        for (int i = 0; i < n; i++) {
            // Glyph starts are spread over the first 40% of the window. With over = 6 and n = 3,
            // they start at ticks 0, 0.8 and 1.6.
            float t0 = i * (over * 0.4f / n);
            // Each glyph travels in 0.62×over ticks (3.72 for over = 6) and lingers until x = 1.25
            // before it disappears.
            float x = (t - t0) / (over * 0.62f);
            if (x <= 0 || x >= 1.25f) continue;
            // u is clamped to 1, so a glyph that has arrived holds at the target during its fade.
            float u = GlowDraw.smooth(Math.min(1f, x));
            int h = GlowDraw.hash(s.seed, 700 + i, 0);
            // le glyphe s'ecarte de la trajectoire puis la rejoint : un arc
            net.minecraft.world.phys.Vec3 sway = new net.minecraft.world.phys.Vec3(
                    (GlowDraw.unit(h) - 0.5) * 0.7, 0.25 + GlowDraw.unit(GlowDraw.hash(h, 1, 0)) * 0.5,
                    (GlowDraw.unit(GlowDraw.hash(h, 2, 0)) - 0.5) * 0.7);
            // sin(πu) is zero at both ends, so the hashed sideways offset bends the middle of the
            // path into an arc while the start and end stay on the hand and the target.
            net.minecraft.world.phys.Vec3 p = from.m_165921_(to, u).m_82549_(sway.m_82490_(Math.sin(Math.PI * u)));
            // Brightness ramps up over the first quarter of travel and falls linearly to zero
            // between x = 1 and 1.25.
            float k = Math.min(1f, x * 4) * (x > 1 ? (1.25f - x) / 0.25f : 1f);
            glyph(f, p, 0.065f, h, GlowDraw.hot(GOLD, 0.95f * k));
        }
        // et de l'or luit a la main tant que les glyphes montent
        float g = GlowDraw.fade(t, over * 0.45f, over) * (s.scroll ? 0.6f : 0.32f);
        GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, f.rel(from), s.scroll ? 0.3f : 0.2f, 0,
                GlowDraw.scale(GOLD, g));
        if (s.scroll && t < over)
            GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, f.rel(from), 0.22f, t * 0.1f,
                    GlowDraw.hot(PALE, 0.5f * GlowDraw.fade(t, over * 0.5f, over)));
    }

    /**
     * Le rapport de hauteur d'une note en demi-tons ; 12 donne la hauteur normale.
     */
    private static float note(int semitones) {
        // Equal-tempered pitch ratio with 12 as the unison: 12 gives 1.0, 24 gives 2.0 and 6 gives
        // about 0.707.
        return (float) Math.pow(2.0, (semitones - 12) / 12.0);
    }

    /**
     * Semitone steps for the ascending notes. Exhortation plays them per ally, and Chant shifts
     * them down 6 or reads them in reverse; indices are taken modulo its nine entries where they
     * can exceed them.
     */
    private static final int[] SCALE = {6, 8, 10, 13, 15, 18, 20, 22, 25};

    private static void sound(net.minecraft.client.multiplayer.ClientLevel level,
                              net.minecraft.world.phys.Vec3 at, net.minecraft.sounds.SoundEvent s, float volume, float pitch) {
        // Plays a local client-side sound in the players category, with no distance delay.
        level.m_7785_(at.f_82479_, at.f_82480_, at.f_82481_, s, net.minecraft.sounds.SoundSource.PLAYERS, volume, pitch, false);
    }

    /**
     * One random source shared by all mote and sound jitter; its results are not seeded per spell,
     * so particles differ each cast while the hashed layouts stay fixed.
     */
    private static final net.minecraft.util.RandomSource R = net.minecraft.util.RandomSource.m_216327_();

    /** Un grain d'or, par DeathMote. */
    private static void mote(net.minecraft.client.multiplayer.ClientLevel level, net.minecraft.world.phys.Vec3 p,
                             double vx, double vy, double vz, int rgb, float size, int life) {
        // Every particle here goes through DeathMote's GOLD kind, tinted by rgb, with size and
        // lifetime in ticks.
        DeathMote.spawn(level, p.f_82479_, p.f_82480_, p.f_82481_, vx, vy, vz, DeathMote.Kind.GOLD, rgb, size, life);
    }

    // ============================================================ Command

    private static final class Command extends Spell {
        /**
         * The aim point is the fallback when the target is missing or dead; the target is -1 when
         * fx received no ids.
         */
        final net.minecraft.world.phys.Vec3 aim;
        final int target;

        Command(int caster, int level, byte flags, net.minecraft.world.phys.Vec3 origin,
                net.minecraft.world.phys.Vec3 aim, int target, long born) {
            super(caster, level, flags, origin, born);
            this.aim = aim;
            this.target = target;
        }

        // S : le tick ou le coup part

        private static final int S = 8;

        /**
         * The strike fires at tick 8, and the 18 extra ticks let the impact and shards fade, so
         * the spell lives 27 ticks.
         */
        @Override
        boolean over(long now) { return now - born > S + 18; }

        /** Le point de l'ordre : la cible vivante si elle est la, sinon la ou elle fut donnee. */
        net.minecraft.world.phys.Vec3 impact(net.minecraft.client.multiplayer.ClientLevel level, float partial) {
            // Re-resolved every call, so the beam and sparks follow a moving target and snap to
            // the aim point the moment it dies.
            if (target >= 0) {
                Entity e = level.m_6815_(target);
                if (e != null && e.m_6084_()) return chest(e, partial);
            }
            return aim;
        }

        @Override
        void tick(net.minecraft.client.multiplayer.ClientLevel level, int t) {
            // In this method `level` is the client level parameter and `this.level` is the spell
            // level; the form sound's pitch rises by 0.05 per level, up to 1.15 at level 4.
            if (t == 0) sound(level, origin, ModSounds.SONETTO_GLYPH.get(), 0.45f, 1.0f);
            if (t == 1) sound(level, origin, ModSounds.SONETTO_COMMAND_FORM.get(), 0.7f, 0.95f + 0.05f * this.level);
            // le coup part
            if (t == S) {
                // Ticks have no partial, so the impact point is taken at partial 0.
                net.minecraft.world.phys.Vec3 p = impact(level, 0);
                sound(level, origin, ModSounds.SONETTO_COMMAND_RELEASE.get(), 0.9f, 1.0f);
                // The burst lies in the plane perpendicular to the flight direction. When the
                // target coincides with the origin, UP is used so the plane is still defined.
                net.minecraft.world.phys.Vec3[] pl = GlowDraw.plane(
                        p.m_82546_(origin).m_82556_() < 1e-4 ? GlowDraw.UP : p.m_82546_(origin));
                // Levels 1 to 4 give 11, 16, 21 or 26 sparks; every third one is azure.
                int n = 6 + 5 * this.level;
                for (int i = 0; i < n; i++) {
                    // Speeds run from 0.08 to 0.18 blocks per tick in a random in-plane direction,
                    // with a small upward bias added below.
                    double a = R.m_188500_() * 6.2831855F, sp = 0.08 + R.m_188500_() * 0.1;
                    net.minecraft.world.phys.Vec3 d = GlowDraw.on(net.minecraft.world.phys.Vec3.f_82478_, pl, 1, a);
                    mote(level, p, d.f_82479_ * sp, d.f_82480_ * sp + 0.01, d.f_82481_ * sp, i % 3 == 0 ? MOTE_AZURE : MOTE_GOLD,
                            0.03f, 10 + R.m_188503_(8));
                }
            }
            // The impact sound lands one tick after the release sound; levels 3 and 4 add lower,
            // quieter echoes at ticks S+3 and S+5.
            if (t == S + 1) sound(level, impact(level, 0), ModSounds.SONETTO_COMMAND_IMPACT.get(), 0.9f, 1.0f);
            if (t == S + 3 && this.level >= 3)
                sound(level, impact(level, 0), ModSounds.SONETTO_COMMAND_IMPACT.get(), 0.6f, 0.75f);
            if (t == S + 5 && this.level >= 4)
                sound(level, impact(level, 0), ModSounds.SONETTO_COMMAND_IMPACT.get(), 0.5f, 0.6f);
        }

        /**
         * Radius factors of the glyph rings, one per group of five glyphs. A level-4 spell draws
         * 20 glyphs, so ring indices 0 to 3 fit these four entries because of the level clamp.
         */
        private static final float[] GLYPH_RING = {0.72f, 0.52f, 0.34f, 0.92f};

        @Override
        void draw(Frame f, float t) {
            int lv = level;
            // Size factor per level: 1.0, 1.18, 1.36 or 1.54.
            float rs = 1.0f + 0.18f * (lv - 1);

            // a la premiere personne, l'origine se decale vers le bas et sur le cote de la camera
            net.minecraft.world.phys.Vec3 o = origin;
            float mine = 1.0f;
            var mc = net.minecraft.client.Minecraft.m_91087_();
            // For the local caster in first person, the circle is pushed 0.45 right and 0.3 down
            // from the camera and dimmed to 0.55, so it does not fill the view.
            if (mc.f_91074_ != null && mc.f_91074_.m_19879_() == caster && mc.f_91066_.m_92176_().m_90612_()) {
                var cam = mc.f_91063_.m_109153_();
                var left = cam.m_252775_();
                var up = cam.m_253028_();
                o = o.m_82520_(-left.x * 0.45 - up.x * 0.3, -left.y * 0.45 - up.y * 0.3, -left.z * 0.45 - up.z * 0.3);
                mine = 0.55f;
            }
            net.minecraft.world.phys.Vec3 p = impact(f.level, f.partial);
            net.minecraft.world.phys.Vec3 dir = p.m_82546_(o);
            // A zero-length direction falls back to +Z so the circle plane stays well defined.
            dir = dir.m_82556_() < 1e-4 ? new net.minecraft.world.phys.Vec3(0, 0, 1) : dir.m_82541_();
            net.minecraft.world.phys.Vec3[] pl = GlowDraw.plane(dir);

            // ---- les glyphes montent de la main vers l'origine
            rising(f, this, t, o, 2 + lv, 6);

            // ---- le cercle apparait, se resserre avant le coup, puis s'ouvre et s'efface
            float appear = GlowDraw.grow(t, 1, 5);
            // The circle scales from 45% to full size as appear grows over ticks 1 to 5.
            float sc = 0.45f + 0.55f * GlowDraw.easeOut(appear);
            float alpha = appear;
            float after = t - S;                              // les ticks depuis le coup
            if (t >= 6.5f && after < 0) {                    // juste avant le coup : ca se compacte
                // Between tick 6.5 and the strike at 8, the circle tightens to 62% of its size,
                // which reads as charging.
                sc *= net.minecraft.util.Mth.m_14179_(GlowDraw.smooth((t - 6.5f) / 1.5f), 1.0f, 0.62f);
            }
            if (after >= 0) {                                // et le cercle s'ouvre
                // After the strike, the circle grows from 0.62 to 1.52 over 5 ticks while its
                // alpha falls with the square of a 6-tick fade.
                sc = 0.62f + 0.9f * GlowDraw.easeOut(after / 5f);
                float k = GlowDraw.fade(after, 0, 6);
                alpha *= k * k;
            }
            // The spin angle accelerates quadratically: 0.4+1.28 = 1.68 radians at tick 8.
            float spin = 0.05f * t + 0.02f * t * t;
            float bright = (0.75f + 0.55f * GlowDraw.grow(t, 3, 8)) * mine;
            // In first person the circle is also drawn at 70% size.
            float half = 0.75f * rs * sc * (mine < 1 ? 0.7f : 1.0f);

            net.minecraft.world.phys.Vec3 or = f.rel(o);
            GlowDraw.disc(f.vc(COMMAND), f.mat, or, pl, spin, half, GlowDraw.scale(GOLD, alpha * bright));

            // ---- les cercles supplementaires, selon le niveau
            if (lv >= 2)
                GlowDraw.disc(f.vc(STAFF), f.mat, or, pl, -spin * 0.7f + 0.4f, 1.02f * rs * sc,
                        GlowDraw.scale(STARLIGHT, alpha * 0.55f * GlowDraw.grow(t, 2, 6)));
            if (lv >= 3)
                GlowDraw.disc(f.vc(COMMAND), f.mat, or, pl, spin * 0.4f + 1.1f, 1.34f * rs * sc,
                        GlowDraw.scale(AZURE, alpha * 0.45f * GlowDraw.grow(t, 3, 7)));
            if (lv >= 4)
                GlowDraw.disc(f.vc(ORRERY), f.mat, or, pl, -spin * 0.25f, 1.62f * rs * sc,
                        GlowDraw.scale(GOLD, alpha * 0.35f * GlowDraw.grow(t, 3.5f, 7) * mine));

            // des glyphes apparaissent sur le cercle, puis sont tires vers le centre
            float pull = GlowDraw.smooth((t - 6) / 2f);
            // Five glyphs per level, appearing one after another between ticks 2 and 5; at level
            // 2, glyph i starts at 2 + i×0.3.
            for (int i = 0; i < 5 * lv; i++) {
                int ring = i / 5, k = i % 5;
                float t0 = 2 + i * (3f / (5 * lv));
                float g = GlowDraw.grow(t, t0, t0 + 1);
                if (g <= 0) continue;
                // Before the strike, pull draws the glyphs inward from tick 6 to 8. After it, they
                // sit at 20% of their ring and drift upward 0.035 per tick while fading.
                float r = half * GLYPH_RING[ring] * (after < 0 ? 1 - pull : 0.2f);
                double a = spin + k * 6.2831855F / 5 + ring * Math.PI / 5 + Math.PI / 2;
                net.minecraft.world.phys.Vec3 at = GlowDraw.on(o, pl, r, a);
                float kk = g;
                if (after >= 0) { at = at.m_82520_(0, after * 0.035, 0); kk *= GlowDraw.fade(after, 0, 6); }
                glyph(f, at, 0.075f * rs, GlowDraw.hash(seed, i, 1), GlowDraw.hot(GOLD, 0.9f * kk * mine));
            }

            // ---- la charge, au coeur
            if (t > 3 && after < 0.5f) {
                // The charge appears from tick 3 to 5 and is gone by S+0.5, just after the beam
                // starts.
                float c = GlowDraw.grow(t, 3, 5) * GlowDraw.fade(t, S - 0.3f, S + 0.5f);
                // Each of the five ribbons runs from the core to a point that moves up to 80% of
                // the way inward as `in` grows over ticks 4 to 8.
                float in = GlowDraw.smooth((t - 4) / 4f);
                var orb = f.vc(ORB);
                for (int k = 0; k < 5; k++) {
                    net.minecraft.world.phys.Vec3 a = GlowDraw.on(o, pl, 0.62f * half,
                            spin + k * 6.2831855F / 5 + Math.PI / 2);
                    GlowDraw.ribbon(orb, f.mat, f.rel(a.m_165921_(o, in * 0.8)), or,
                            0.012f * rs, 0.026f * rs, 0.3f * c, c, GlowDraw.hot(GOLD, 1f));
                }
                // Linking point k to point k+2 on the five-point circle traces a pentagram.
                if (lv >= 3) { // au niveau 3, une etoile a cinq branches relie les points
                    float link = GlowDraw.grow(t, 3, 6) * 0.35f;
                    for (int k = 0; k < 5; k++) {
                        net.minecraft.world.phys.Vec3 a = GlowDraw.on(o, pl, 0.62f * half,
                                spin + k * 6.2831855F / 5 + Math.PI / 2);
                        net.minecraft.world.phys.Vec3 b = GlowDraw.on(o, pl, 0.62f * half,
                                spin + (k + 2) * 6.2831855F / 5 + Math.PI / 2);
                        GlowDraw.ribbon(orb, f.mat, f.rel(a), f.rel(b), 0.01f, 0.01f, link, link, AZURE);
                    }
                }
            }
            // The core grows from 0.06 to 0.20 times rs, then shrinks to 70% at full brightness
            // just before the strike. After it, the core swells up to 4× over 3 ticks while its
            // brightness fades over 4.
            float core = (0.06f + 0.14f * GlowDraw.grow(t, 2, 7)) * rs;
            float coreB = 0.6f + 0.4f * GlowDraw.grow(t, 2, 8);
            if (t >= 6.5f && after < 0) { core *= 0.7f; coreB = 1.4f; } // il se charge
            if (after >= 0) { core *= 1 + 3 * GlowDraw.easeOut(after / 3f); coreB = 1.4f * GlowDraw.fade(after, 0, 4); }
            GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, or, core * 1.8f, 0, GlowDraw.hot(PALE, coreB * mine));
            GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, or, core * 3.2f, t * 0.08f,
                    GlowDraw.hot(PALE, coreB * 0.8f * mine));

            // ---- le rayon, de l'origine au point
            if (after >= 0 && after < 3.5f) {
                // The beam lasts 3.5 ticks with a steep fall-off: halfway, at 1.75 ticks, it is at
                // 0.5^1.5 ≈ 0.35.
                float k = (float) Math.pow(1 - after / 3.5f, 1.5);
                var orb = f.vc(ORB);
                GlowDraw.ribbon(orb, f.mat, or, f.rel(p), 0.13f * rs, 0.1f * rs, 0.55f * k, 0.55f * k, GOLD);
                GlowDraw.ribbon(orb, f.mat, or, f.rel(p), 0.035f * rs, 0.03f * rs, k, k, GlowDraw.hot(PALE, 1));
            }

            // ---- l'impact
            float hit = t - (S + 0.5f);
            // The impact clock starts half a tick after the strike, matching the one-tick delay of
            // the impact sound.
            if (hit >= 0) impact(f, p, dir, hit, rs, lv);

            // ---- des eclats s'eloignent du cercle
            if (after > 1 && after < 12) {
                // Outward shards fly from tick S+1 to S+12 and move away as the circle radius
                // grows by 14% per tick.
                float k = GlowDraw.fade(after, 1, 12);
                var shard = f.vc(SHARD);
                // Five shards at level 1 and ten from level 2 on, evenly spaced around the circle.
                for (int i = 0; i < 5 * Math.min(2, lv); i++) {
                    double a = spin + i * 6.2831855F / (5 * Math.min(2, lv)) + 0.3;
                    net.minecraft.world.phys.Vec3 c = GlowDraw.on(o, pl, 0.64f * rs * (1 + after * 0.14f), a);
                    net.minecraft.world.phys.Vec3 tan = GlowDraw.on(net.minecraft.world.phys.Vec3.f_82478_,
                            pl, 1, a + Math.PI / 2).m_82490_(0.12 * rs);
                    GlowDraw.strip(shard, f.mat, f.rel(c.m_82546_(tan)), f.rel(c.m_82549_(tan)), 0.03f * rs,
                            GlowDraw.scale(GOLD, 0.8f * k));
                }
            }
        }

        /** L'impact, selon le niveau : eclat, onde, eclats, trait, et des cercles en plus aux niveaux 3 et 4. */
        private void impact(Frame f, net.minecraft.world.phys.Vec3 p, net.minecraft.world.phys.Vec3 dir, float x, float rs, int lv) {
            // x is ticks since impact; each layer below has its own window, and all of them end
            // before the spell expires at about x = 17.5.
            var pl = GlowDraw.plane(dir);
            var pr = f.rel(p);
            if (x < 3.5f) {
                // The star flash and the gold orb fade quadratically over 3.5 ticks.
                float k = (1 - x / 3.5f) * (1 - x / 3.5f);
                GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, pr, (0.6f + 0.25f * lv) * rs * (1 + x * 0.15f),
                        0.7853982F, GlowDraw.hot(PALE, 1.2f * k));
                GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, pr, 0.45f * rs, 0, GlowDraw.scale(GOLD, k));
            }
            // The shockwave disc runs 7 ticks; it opens from 0.15 to (0.8+0.3×level)×rs and dims
            // quadratically.
            float y = x / 7f;
            if (y < 1) GlowDraw.disc(f.vc(SHOCK), f.mat, pr, pl, 0,
                    net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(y), 0.15f, (0.8f + 0.3f * lv) * rs),
                    GlowDraw.scale(PALE, (1 - y) * (1 - y) * (0.8f + 0.1f * lv)));
            // Shards scatter over 10 ticks.
            float z = x / 10f;   // les eclats s'eparpillent
            if (z < 1) {
                var shard = f.vc(SHARD);
                // Six shards at level 1, up to fifteen at level 4. Each direction is a hashed
                // in-plane angle tilted along dir by between -0.1 and +0.3, so the spray leans
                // forward.
                for (int i = 0; i < 3 + 3 * lv; i++) {
                    int h = GlowDraw.hash(seed, 300 + i, 0);
                    var d = GlowDraw.on(net.minecraft.world.phys.Vec3.f_82478_, pl, 1, GlowDraw.unit(h) * 6.2831855F)
                            .m_82549_(dir.m_82490_(GlowDraw.unit(GlowDraw.hash(h, 3, 0)) * 0.4 - 0.1)).m_82541_();
                    // Each shard starts 0.25 out and moves out further with easeOut(z) while its
                    // length shrinks to 40%.
                    var c = p.m_82549_(d.m_82490_(0.25 + (0.8 + 0.25 * lv) * rs * GlowDraw.easeOut(z)));
                    var len = d.m_82490_(0.16 * rs * (1 - 0.6 * z));
                    GlowDraw.strip(shard, f.mat, f.rel(c.m_82546_(len)), f.rel(c.m_82549_(len)), 0.035f * rs,
                            GlowDraw.scale(i % 3 == 0 ? AZURE : GOLD, (float) Math.pow(1 - z, 1.5)));
                }
            }
            if (x < 4) { // le trait d'impact, en or
                // A tapered gold streak trails back along the incoming direction, 1.4×rs long and
                // shrinking to nothing over 4 ticks.
                float len = 1.4f * rs * (1 - x / 4);
                GlowDraw.ribbon(f.vc(ORB), f.mat, f.rel(p.m_82546_(dir.m_82490_(len))), pr,
                        0.01f, 0.06f * rs, 0, 0.8f * (1 - x / 4), GlowDraw.hot(GOLD, 1));
            }
            if (lv >= 3 && x > 1.5f && x < 8) { // niveau 3 : une onde qui se repand
                // Level 3 adds a spinning wave from x = 1.5 to 8, with five stars riding its edge.
                float w = (x - 1.5f) / 6.5f;
                GlowDraw.disc(f.vc(COMMAND), f.mat, pr, pl, w * 1.5f,
                        net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(w), 0.3f, 1.2f) * rs,
                        GlowDraw.hot(GOLD, (float) Math.pow(1 - w, 1.5) * 1.1f));
                for (int k = 0; k < 5; k++) { // cinq etoiles au bord de l'onde
                    var s = GlowDraw.on(p, pl, 0.9f * GlowDraw.easeOut(w) * rs,
                            k * 6.2831855F / 5 + Math.PI / 2 + w * 1.5f);
                    GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, f.rel(s), 0.18f * (1 - w), 0, GlowDraw.hot(PALE, 1 - w));
                }
            }
            if (lv >= 4 && x > 3.5f && x < 11) { // niveau 4 : deux cercles de plus
                // Level 4 adds two counter-rotating circles from x = 3.5 to 11.
                float w = (x - 3.5f) / 7.5f;
                GlowDraw.disc(f.vc(COMMAND), f.mat, pr, pl, -w * 1.2f,
                        net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(w), 0.5f, 1.8f) * rs,
                        GlowDraw.hot(AZURE, (float) Math.pow(1 - w, 1.5)));
                GlowDraw.disc(f.vc(STAFF), f.mat, pr, pl, w, net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(w), 0.4f, 1.4f) * rs,
                        GlowDraw.scale(STARLIGHT, 0.6f * (1 - w)));
            }
        }
    }

    // ============================================================ Exhort

    private static final class Exhort extends Spell {
        /**
         * The stored radius is at least 2 and the duration at least 40 ticks; the ally ids are
         * kept in the order fx received them.
         */
        final float radius;
        final int duration;
        final int[] allies;

        Exhort(int caster, int level, byte flags, net.minecraft.world.phys.Vec3 origin, float radius,
               int duration, int[] allies, long born) {
            super(caster, level, flags, origin, born);
            // Clamping the duration to 40 keeps blessed()'s fade window of duration-40 to duration
            // non-negative.
            this.radius = Math.max(2, radius);
            this.duration = Math.max(40, duration);
            this.allies = allies;
        }

        // l'allie i est atteint au tick 16 + 2i

        int arrive(int i) { return 16 + i * 2; }

        @Override
        boolean over(long now) {
            // The spell ends 10 ticks after the last ally's blessing expires. With 3 allies and a
            // duration of 100: 16+6+100+10 = 132 ticks.
            return now - born > arrive(allies.length) + duration + 10;
        }

        /** La rose fleurit, et chaque allie atteint sonne sa note. */
        @Override
        void tick(net.minecraft.client.multiplayer.ClientLevel level, int t) {
            if (t == 0) sound(level, origin, ModSounds.SONETTO_GLYPH.get(), 0.45f, 1.0f);
            if (t == 2) sound(level, origin, ModSounds.SONETTO_EXHORT_BLOOM.get(), 0.8f, 1.0f);
            // During ticks 4 to 25, two pollen motes per tick rise from the ground disc.
            if (t > 3 && t < 26) {
                for (int i = 0; i < 2; i++) { // du pollen dore monte du cercle
                    double a = R.m_188500_() * 6.2831855F;
                    // The square root of a uniform draw spreads the pollen evenly over the disc
                    // area instead of clustering it at the centre.
                    double d = Math.sqrt(R.m_188500_()) * radius;
                    mote(level, origin.m_82520_(Math.cos(a) * d, 0.1, Math.sin(a) * d), 0,
                            0.02 + R.m_188500_() * 0.02, 0, R.m_188503_(3) == 0 ? MOTE_AZURE : MOTE_GOLD,
                            0.02f, 30 + R.m_188503_(20));
                }
            }
            // Allies missing from the client level are skipped, but their index still sets their
            // arrival tick and note.
            for (int i = 0; i < allies.length; i++) {
                Entity a = level.m_6815_(allies[i]);
                if (a == null) continue;
                // x is the ally's own clock, zero on the tick the chain reaches it.
                int x = t - arrive(i);
                if (x == 0) {
                    // The note climbs with the ally index: ally 0 plays step 6 (≈0.707) and ally 2
                    // plays step 10 (≈0.891); indices past 8 wrap to the start of the scale.
                    sound(level, a.m_20182_(), ModSounds.SONETTO_EXHORT_BLESS.get(), 0.6f, note(SCALE[i % SCALE.length]));
                    for (int k = 0; k < 10; k++) { // des grains jaillissent aux pieds de l'allie
                        double ang = R.m_188500_() * 6.2831855F, d = 0.3 + R.m_188500_() * 0.4;
                        mote(level, a.m_20182_().m_82520_(Math.cos(ang) * d, 0.1, Math.sin(ang) * d), 0,
                                0.05 + R.m_188500_() * 0.05, 0, k % 3 == 0 ? MOTE_STAR : MOTE_GOLD,
                                0.025f, 20 + R.m_188503_(12));
                    }
                } else if (x > 14 && x < duration && (x + i * 5) % 16 == 0) {
                    // From x = 15 to the end of the duration, each ally gets one chest mote every
                    // 16 ticks. The offset i×5 staggers the allies so their motes do not appear
                    // together.
                    mote(level, chest(a, 0).m_82520_((R.m_188500_() - 0.5) * 0.6, 0,
                            (R.m_188500_() - 0.5) * 0.6), 0, 0.015, 0, MOTE_GOLD, 0.018f, 30);
                }
            }
        }

        @Override
        void draw(Frame f, float t) {
            // When the caster is not in the level, the heart falls back to 1.1 above the origin;
            // the ground point sits 0.04 up to avoid z-fighting with the floor.
            int lv = level;
            float r = radius;
            Entity me = f.level.m_6815_(caster);
            net.minecraft.world.phys.Vec3 heart = me != null ? chest(me, f.partial)
                    : origin.m_82520_(0, 1.1, 0);
            net.minecraft.world.phys.Vec3 ground = origin.m_82520_(0, 0.04, 0);
            net.minecraft.world.phys.Vec3 gr = f.rel(ground);
            rising(f, this, t, heart.m_82520_(0, 1.1, 0), 2 + lv, 8);
            // All ground circles share this fade from tick 26 to 44; ally marks follow their own,
            // longer clock.
            float end = GlowDraw.fade(t, 26, 44);

            // le noyau dore au poitrail
            GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, f.rel(heart), 0.3f, 0, GlowDraw.scale(GOLD,
                    0.35f * GlowDraw.grow(t, 0, 6) * GlowDraw.fade(t, 18, 30)));

            // la rose s'ouvre : halo, rose, puis le grand cercle
            float s1 = GlowDraw.grow(t, 2, 6), s2 = GlowDraw.grow(t, 5, 10), s3 = GlowDraw.grow(t, 9, 14);
            // The rose turns 0.012 radians per tick and opens from 85% to full size between ticks
            // 5 and 10.
            float roseSpin = 0.012f * t;
            // At radius 5 the rose is 3 blocks across its half-width; the circles below use the
            // full radius.
            float rose = r * 0.6f * (0.85f + 0.15f * GlowDraw.easeOut(s2));
            GlowDraw.disc(f.vc(HALO), f.mat, gr, GlowDraw.LEVEL, 0, 1.2f * (0.85f + 0.15f * GlowDraw.easeOut(s1)),
                    GlowDraw.scale(GOLD, 0.55f * s1 * end));
            GlowDraw.disc(f.vc(ROSE), f.mat, gr, GlowDraw.LEVEL, roseSpin, rose,
                    GlowDraw.scale(GOLD, 0.7f * s2 * end));
            if (lv >= 2) // niveau 2 : le cercle etoile, a contre-sens
                GlowDraw.disc(f.vc(STAFF), f.mat, gr, GlowDraw.LEVEL, -0.007f * t, r * (0.9f + 0.1f * GlowDraw.easeOut(s3)),
                        GlowDraw.scale(STARLIGHT, 0.55f * s3 * end));
            else
                GlowDraw.disc(f.vc(HALO), f.mat, gr, GlowDraw.LEVEL, 0, r * (0.9f + 0.1f * GlowDraw.easeOut(s3)),
                        GlowDraw.scale(STARLIGHT, 0.35f * s3 * end));
            // niveau 3 : une seconde rose, en azur, a contre-sens
            if (lv >= 3) GlowDraw.disc(f.vc(ROSE), f.mat, f.rel(ground.m_82520_(0, 0.02, 0)), GlowDraw.LEVEL,
                    -0.02f * t + 0.35f, r * 0.42f, GlowDraw.scale(AZURE, 0.45f * s2 * end));
            // niveau 4 : le cercle de Command, large, sous la rose
            if (lv >= 4) GlowDraw.disc(f.vc(COMMAND), f.mat, f.rel(ground.m_82520_(0, 0.01, 0)), GlowDraw.LEVEL,
                    0.004f * t, r * 1.12f, GlowDraw.scale(AZURE, 0.4f * s3 * end));
            var star = f.vc(STAR);
            // After tick 26 the rose stars lift 0.02 blocks per tick, and the outer ring stars
            // 1.3× faster.
            float drift = Math.max(0, t - 26) * 0.02f; // apres 26 ticks, les etoiles s'elevent
            for (int k = 0; k < 9; k++) { // les etoiles de la rose
                // Nine stars 40° apart, starting at 90°, so they close the full circle and turn
                // with the rose.
                double a = Math.toRadians(90 + 40 * k) + roseSpin;
                net.minecraft.world.phys.Vec3 at = GlowDraw.on(ground, GlowDraw.LEVEL, rose * 0.88, a).m_82520_(0, 0.12 + drift, 0);
                float tw = 0.7f + 0.3f * net.minecraft.util.Mth.m_14031_(t * 0.3f + k);
                GlowDraw.sprite(star, f.mat, f.cam, f.rel(at), 0.1f, 0, GlowDraw.hot(PALE, s2 * end * tw));
                if (lv >= 2) { // des etoiles sur le cercle exterieur
                    net.minecraft.world.phys.Vec3 out = GlowDraw.on(ground, GlowDraw.LEVEL, r * 0.93, a + 0.35 - 0.007f * t)
                            .m_82520_(0, 0.1 + drift * 1.3, 0);
                    GlowDraw.sprite(star, f.mat, f.cam, f.rel(out), 0.08f, 0, GlowDraw.hot(STARLIGHT, s3 * end * (1.3f - tw)));
                }
            }
            // l'impulsion d'ouverture : l'anneau s'etend et se dissout
            float w = (t - 8) / 10f;
            // Between ticks 8 and 18, a pale ring sweeps from 0.6 blocks out to the full radius
            // while fading.
            if (w >= 0 && w < 1)
                GlowDraw.disc(f.vc(HALO), f.mat, f.rel(ground.m_82520_(0, 0.03, 0)), GlowDraw.LEVEL, 0,
                        net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(w), 0.6f, r), GlowDraw.scale(PALE, 0.5f * (1 - w)));

            // la chaine jusqu'a chaque allie
            for (int i = 0; i < allies.length; i++) {
                Entity a = f.level.m_6815_(allies[i]);
                if (a == null) continue;
                float x = t - arrive(i);
                // The caster gets no chain to itself, but still receives the blessing mark if
                // listed among the allies.
                if (a != me) thread(f, heart, chest(a, f.partial), x, i);
                // The blessing is drawn only once the chain has arrived.
                if (x >= 0) blessed(f, a, x, i);
            }
        }

        /** Le fil dore du lanceur a l'allie : un arc qui se trace, puis s'efface. */
        private void thread(Frame f, net.minecraft.world.phys.Vec3 from, net.minecraft.world.phys.Vec3 to, float x, int i) {
            // The chain starts growing 7 ticks before the ally's arrival tick; u is the fraction
            // of the curve drawn.
            float u = GlowDraw.smooth((x + 7) / 7f);
            if (u <= 0) return;
            // fort au lancer, puis s'efface seul
            float keep = x < 0 ? 1f : x < 60 ? net.minecraft.util.Mth.m_14179_(x / 60f, 0.5f, 0.12f)
                    : Math.max(0, 0.12f * (1 - (x - 60) / 60f));
            // keep holds at 1 while the chain travels, falls from 0.5 to 0.12 over 60 ticks, then
            // falls linearly to 0 at x = 120. For example, x = 30 gives 0.31. Nothing is drawn
            // once keep is at or below 0.003.
            if (keep <= 0.003f) return;
            // The control point rises 1 block plus 15% of the distance above the midpoint; allies
            // 10 blocks apart arc 2.5 above it.
            net.minecraft.world.phys.Vec3 ctrl = from.m_165921_(to, 0.5).m_82520_(0, 1.0 + from.m_82554_(to) * 0.15, 0);
            var orb = f.vc(ORB);
            // The drawn part is split into 14 straight ribbons that alternate gold and starlight.
            int n = 14;
            net.minecraft.world.phys.Vec3 prev = from;
            for (int j = 1; j <= n; j++) {
                float s = u * j / n;
                net.minecraft.world.phys.Vec3 q = bezier(from, ctrl, to, s);
                // While the chain travels, brightness grows toward the tip as (s/u)³, so the
                // leading end is brightest.
                float ka = x < 0 ? 0.25f + 0.75f * (float) Math.pow(s / u, 3) : keep;
                GlowDraw.ribbon(orb, f.mat, f.rel(prev), f.rel(q), 0.022f, 0.022f,
                        ka * 0.55f, ka * 0.55f, j % 2 == 0 ? GOLD : STARLIGHT);
                prev = q;
            }
            // The spinning star and gold orb mark the chain's head only before it arrives.
            if (x < 0) { // la braise au bout
                net.minecraft.world.phys.Vec3 head = bezier(from, ctrl, to, u);
                GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, f.rel(head), 0.17f, x * 0.2f, GlowDraw.hot(PALE, 1));
                GlowDraw.sprite(orb, f.mat, f.cam, f.rel(head), 0.28f, 0, GlowDraw.scale(GOLD, 0.7f));
            }
        }

        private static net.minecraft.world.phys.Vec3 bezier(net.minecraft.world.phys.Vec3 a, net.minecraft.world.phys.Vec3 c,
                                                            net.minecraft.world.phys.Vec3 b, float s) {
            // Quadratic Bézier by de Casteljau: lerp a→c and c→b at s, then lerp between them at
            // s; s = 0 gives a and s = 1 gives b.
            return a.m_165921_(c, s).m_165921_(c.m_165921_(b, s), s);
        }

        /** La marque sur l'allie : l'eclat au poitrail, l'aureole au sol, le glyphe au-dessus de la tete. */
        private void blessed(Frame f, Entity a, float x, int i) {
            net.minecraft.world.phys.Vec3 feet = a.m_20318_(f.partial);
            net.minecraft.world.phys.Vec3 heart = chest(a, f.partial);
            net.minecraft.world.phys.Vec3 head = feet.m_82520_(0, a.m_20206_() + 0.3, 0);
            // fort au debut, discret ensuite, et tout s'efface a la fin de la duree
            float kp = x < 14 ? 1f : net.minecraft.util.Mth.m_14179_(GlowDraw.smooth((x - 14) / 100f), 0.45f, 0.18f);
            // The fade over the last 40 ticks of the duration multiplies every layer, so all of an
            // ally's marks go out together.
            kp *= GlowDraw.fade(x, duration - 40, duration);
            // Nothing is drawn once the combined strength is at or below 0.003.
            if (kp <= 0.003f) return;
            // Sizes scale with the entity's width, but never below 0.8 blocks, so small mobs still
            // show a readable halo.
            float width = Math.max(0.8f, a.m_20205_() * 1.4f);
            // le coup au coeur qui marque
            if (x < 5)
                GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, f.rel(heart), 0.5f, 0,
                        GlowDraw.hot(PALE, (1 - x / 5) * (1 - x / 5)));
            // l'aureole, aux pieds
            float ring = net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(x / 8f), 0.3f, 0.85f) * width;
            // After tick 14, kp starts at 0.45. Dividing by 0.45 rescales the later strengths to 1
            // at that point, so the halo, aura and glyph settle from their opening values instead
            // of jumping.
            float rb = x < 12 ? net.minecraft.util.Mth.m_14179_(x / 12f, 0.9f, 0.4f) : 0.4f * kp / 0.45f;
            GlowDraw.disc(f.vc(HALO), f.mat, f.rel(feet.m_82520_(0, 0.05, 0)), GlowDraw.LEVEL, x * 0.02f,
                    ring, GlowDraw.scale(GOLD, rb));
            // les 14 premiers ticks : une colonne de lumiere autour de l'allie
            if (x < 14)
                GlowDraw.column(f.vc(CROWN), f.mat, f.rel(feet), 0.45f * width, 2.0f * GlowDraw.easeOut(x / 5f),
                        GlowDraw.scale(GOLD, 0.45f * (1 - x / 14f)));
            // le halo du corps
            float aura = x < 14 ? 0.25f * (1 - x / 14f) + 0.06f : 0.06f * kp / 0.45f;
            // The aura fades from 0.31 to 0.06 over the first 14 ticks, then follows kp.
            GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, f.rel(heart), 0.9f, 0, GlowDraw.scale(STARLIGHT, aura));
            // un glyphe tourne au-dessus de la tete
            float gk = GlowDraw.grow(x, 2, 5) * (x < 14 ? 0.9f : 0.35f * kp / 0.45f);
            // Each ally's glyph starts at a different phase (+i radians) and circles 0.18 from the
            // head axis.
            double ga = x * 0.05 + i;
            var gp = head.m_82520_(Math.cos(ga) * 0.18, 0.05 * Math.sin(x * 0.1), Math.sin(ga) * 0.18);
            glyph(f, gp, 0.075f * (0.6f + 0.4f * GlowDraw.grow(x, 2, 5)),
                    GlowDraw.hash(seed, 900 + i, 0), GlowDraw.hot(GOLD, gk));
            // une etoile tourne autour de l'allie
            if (x > 6) {
                double sa = x * 0.08 + i * 1.3;
                net.minecraft.world.phys.Vec3 sp = feet.m_82520_(Math.cos(sa) * 0.6 * width,
                        1.0 + 0.25 * Math.sin(x * 0.05), Math.sin(sa) * 0.6 * width);
                GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, f.rel(sp), 0.07f, x * 0.03f, GlowDraw.hot(PALE, 0.7f * kp));
            }
        }
    }

    // ============================================================ The Unrestricted Chant

    private static final class Chant extends Spell {
        /**
         * Both times are -1 until set, and every phase test reads their sign. releaseAt, radius,
         * targets and delays are overwritten by release().
         */
        long releasedAt = -1;
        long cancelledAt = -1;
        net.minecraft.world.phys.Vec3 releaseAt;
        float radius;
        int[] targets = new int[0];
        byte[] delays = new byte[0];
        /**
         * Field initialisers run after the Spell constructor, so this reads the clamped level: 12,
         * 16, 20 or 24 stars, always a multiple of four.
         */
        final int stars = 8 + 4 * level;
        /**
         * Pairs of star indices joined by threads, built once in the constructor.
         */
        final int[][] edges;
        /** Le son de la lecture, tenu jusqu'a la liberation ou l'annulation. */
        net.minecraft.client.resources.sounds.SoundInstance gather;

        /**
         * Scale is 1.0, 1.15, 1.3 or 1.45, applied to rings, star layout and sprite sizes.
         */
        final float scale = 1f + 0.15f * (level - 1);

        Chant(int caster, int level, byte flags, net.minecraft.world.phys.Vec3 origin, long born) {
            super(caster, level, flags, origin, born);
            // Pre-release radius is 10 to 16 by level; release() replaces it with the packet's
            // value.
            this.radius = 10 + 2 * (this.level - 1);
            // chaque groupe de quatre etoiles est relie par quatre fils
            java.util.List<int[]> e = new java.util.ArrayList<>();
            // Each group g..g+3 gets edges 0-1, 1-2, 2-3 and 1-3, a path with one branch. Twelve
            // stars give three groups and twelve edges; each group of stars is a whole number of
            // fours, so none is left out.
            for (int g = 0; g + 3 < stars; g += 4) {
                e.add(new int[] {g, g + 1});
                e.add(new int[] {g + 1, g + 2});
                e.add(new int[] {g + 2, g + 3});
                e.add(new int[] {g + 1, g + 3});
            }
            this.edges = e.toArray(new int[0][]);
        }

        /** Coupe le son de la lecture — a la liberation, a l'annulation ou au remplacement. */
        void hush() {
            // Stops the looping gather sound and clears the reference, so a second call does
            // nothing.
            if (gather != null) net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120399_(gather);
            gather = null;
        }

        /** Fige le recueil au point de liberation et retient ses cibles et leurs delais. */
        void release(long now, net.minecraft.world.phys.Vec3 at, float radius, int[] ids, byte[] delays) {
            // Stopping the sound here silences the gather loop on the release tick.
            hush();
            this.releasedAt = now;
            this.releaseAt = at;
            this.radius = radius;
            // The arrays are stored as given and read in parallel; tick and draw stop at the
            // shorter of the two.
            this.targets = ids;
            this.delays = delays;
        }

        @Override
        boolean over(long now) {
            // Cancellation wins over release: a cancelled Chant lives 14 more ticks, enough for
            // the 10-tick fade in draw.
            if (cancelledAt >= 0) return now - cancelledAt > 14;
            // A released Chant lasts 86 ticks past release, covering the 5-tick delay before the
            // explosion and the field fade that ends at x = 45.
            if (releasedAt >= 0) return now - releasedAt > 80 + 6;
            // plafond de securite : si la liberation n'arrive jamais,
            // le recueil meurt seul au lieu de scintiller a jamais.
            return now - born > 250;
        }

        /**
         * L'horloge de lecture : elle s'arrete a la liberation.
         */
        float castClock(float t) {
            // Freezes the build-up at the release age. A Chant released at age 60 keeps drawing
            // its rings as of c = 60 however long it lingers.
            return releasedAt >= 0 ? Math.min(t, releasedAt - born) : t;
        }

        static float spinClock(float c) {
            // x runs 0..1 as c goes from 30 to 50.
            float x = net.minecraft.util.Mth.m_14036_((c - 30) / 20f, 0, 1);
            // Below 30 the clock equals c. From 30 to 50 it gains 60×(x³ − x⁴/2), adding 30 by c =
            // 50, and after 50 it runs 4× faster. For example, c = 40 gives about 45.6, c = 50
            // gives 80 and c = 60 gives 120.
            return c + 60 * (x * x * x - 0.5f * x * x * x * x) + 3 * Math.max(0, c - 50);
        }

        /** L'ancre : le lanceur tant que le chant dure, puis le point de liberation. */
        net.minecraft.world.phys.Vec3 anchor(Frame f) {
            // After release the whole formation stays at the release point even if the caster
            // moves.
            if (releasedAt >= 0) return releaseAt;
            Entity e = f.level.m_6815_(caster);
            return e != null ? e.m_20318_(f.partial) : origin;
        }

        /** La position d'une etoile, qui tourne autour de l'ancre avec le chant. */
        net.minecraft.world.phys.Vec3 star(int i, net.minecraft.world.phys.Vec3 anchor, float c) {
            // les etoiles viennent par groupes de quatre
            int g = i / 4, groups = Math.max(1, stars / 4);
            // Groups are spaced evenly around the circle, each with a hashed angular jitter of up
            // to 0.6 radians.
            double gTheta = g * 6.2831855F / groups + GlowDraw.unit(GlowDraw.hash(seed, 40 + g, 0)) * 0.6;
            // Each group has a hashed base height of (2.2 + 2.6·unit)×scale, so its four stars
            // cluster at similar heights.
            double gy = (2.2 + 2.6 * GlowDraw.unit(GlowDraw.hash(seed, 41 + g, 0))) * scale;
            // les etoiles tournent avec l'horloge du chant
            double theta = gTheta + (GlowDraw.unit(GlowDraw.hash(seed, 50 + i, 0)) - 0.5) * 0.9
                    + 0.004 * spinClock(c) * 3;
            // Each star's distance from the anchor is (3.8 + 2.6·unit)×scale, and its height
            // varies by ±1.1×scale around the group's.
            double rho = (3.8 + 2.6 * GlowDraw.unit(GlowDraw.hash(seed, 51 + i, 0))) * scale;
            double y = gy + (GlowDraw.unit(GlowDraw.hash(seed, 52 + i, 0)) - 0.5) * 2.2 * scale;
            return anchor.m_82520_(Math.cos(theta) * rho, y, Math.sin(theta) * rho);
        }

        net.minecraft.world.phys.Vec3[] ringPlane(int k, float c) {
            // un axe aleatoire par sort, qui tourne lentement
            double phi = GlowDraw.unit(GlowDraw.hash(seed, 7, 0)) * 6.2831855F + c * 0.003;
            var axis = new net.minecraft.world.phys.Vec3(Math.cos(phi), 0, Math.sin(phi));
            var cross = new net.minecraft.world.phys.Vec3(-Math.sin(phi), 0, Math.cos(phi));
            // Ring 0 lies flat, rings 1 and 2 tilt by 0.41 and 1.22 radians about perpendicular
            // axes, ring 3 stands upright and spins with the clock, and ring 4 leans 0.3 about the
            // diagonal.
            return switch (k) {
                case 0 -> GlowDraw.LEVEL;                              // a plat
                case 1 -> GlowDraw.plane(GlowDraw.turn(GlowDraw.UP, axis, 0.41f));
                case 2 -> GlowDraw.plane(GlowDraw.turn(GlowDraw.UP, cross, 1.22f));
                case 3 -> GlowDraw.plane(new net.minecraft.world.phys.Vec3(Math.cos(c * 0.03), 0, Math.sin(c * 0.03)));
                default -> GlowDraw.plane(GlowDraw.turn(GlowDraw.UP,
                        axis.m_82549_(cross).m_82541_(), 0.3f));       // le cinquieme cercle, en biais
            };
        }

        // les cercles du chant, le premier a plat sous le coeur
        static final ResourceLocation[] RING_SHEET = {ORRERY, COMMAND, STAFF, ORRERY, STAFF};
        /**
         * These per-ring tables have five entries each, indexed by ring up to rings()-1. RING_FROM
         * is the appearance tick, RING_PACE the spin rate, RING_K the brightness and RING_GOES
         * when the ring departs after the explosion.
         */
        static final float[] RING_HALF = {3.6f, 2.7f, 3.0f, 1.15f, 4.3f};
        static final float[] RING_FROM = {6, 9, 12, 14, 16};
        static final float[] RING_PACE = {0.01f, -0.018f, 0.014f, 0.05f, -0.008f};
        static final float[][] RING_COLOUR = {GOLD, AZURE, STARLIGHT, GOLD, STARLIGHT};
        static final float[] RING_K = {0.6f, 0.55f, 0.5f, 0.7f, 0.4f};
        static final float[] RING_GOES = {7, 15, 11, 19, 4};

        /** Quatre cercles, cinq au niveau 4. */
        int rings() { return level >= 4 ? 5 : 4; }

        @Override
        void tick(net.minecraft.client.multiplayer.ClientLevel level, int t) {
            // A cancelled Chant makes no sound and spawns no particles; only the fade in draw
            // remains.
            if (cancelledAt >= 0) return;
            // During the chant, effects follow the caster's feet, or the origin when the caster is
            // not in the level.
            if (releasedAt < 0) {   // pendant le chant
                Entity e = level.m_6815_(caster);
                net.minecraft.world.phys.Vec3 at = e != null ? e.m_20182_() : origin;
                if (t == 0) {
                    sound(level, at, ModSounds.SONETTO_GLYPH.get(), 0.45f, 0.9f);
                    // The gather loop is created only on the tick-0 call; hush() stops it on
                    // release, cancel or replacement.
                    gather = new net.minecraft.client.resources.sounds.SimpleSoundInstance(
                            ModSounds.SONETTO_CHANT_GATHER.get(), net.minecraft.sounds.SoundSource.PLAYERS, 0.9f, 1f,
                            net.minecraft.client.resources.sounds.SoundInstance.m_235150_(), at.f_82479_, at.f_82480_, at.f_82481_);
                    // The sound manager owns the playing instance; the field keeps it so hush()
                    // can stop it later.
                    net.minecraft.client.Minecraft.m_91087_().m_91106_().m_120367_(gather);
                }
                // une note a chaque cercle qui apparait, en montant la gamme
                for (int k = 0; k < rings(); k++)
                    if (t == (int) RING_FROM[k])
                        sound(level, at, ModSounds.SONETTO_CHANT_STAR.get(), 0.35f, note(SCALE[k] - 6));
                // un tintement pour chaque etoile qui apparait
                for (int i = 0; i < stars; i++)
                    if (t == 18 + (int) (i * (12f / stars)))
                        sound(level, at, ModSounds.SONETTO_CHANT_STAR.get(), 0.25f, 0.9f + R.m_188501_() * 0.5f);
                // de 30 a 50, la gamme monte d'une note tous les trois ticks
                if (t >= 30 && t <= 50 && t % 3 == 0)
                    sound(level, at, ModSounds.SONETTO_CHANT_STAR.get(), 0.3f + 0.05f * ((t - 30) / 3),
                            note(SCALE[Math.min(SCALE.length - 1, (t - 30) / 3)]));
                // Motes per tick: one every third tick before tick 8, one per tick until 30, then
                // one more every 5 ticks, reaching 5 at tick 50.
                int n = t < 8 ? (t % 3 == 0 ? 1 : 0) : t < 30 ? 1 : 1 + (t - 30) / 5;
                for (int i = 0; i < n; i++) { // des grains autour du lanceur
                    double a = R.m_188500_() * 6.2831855F;
                    // Early motes stay within 0.8 blocks; from tick 8 they spawn 3 to 6 blocks
                    // out, where the rings are.
                    double d = t < 8 ? 0.8 : 3.0 + R.m_188500_() * 3.0;
                    net.minecraft.world.phys.Vec3 p = at.m_82520_(Math.cos(a) * d,
                            0.5 + R.m_188500_() * (t < 8 ? 1.2 : 4.0), Math.sin(a) * d);
                    // avant 30 ticks les grains montent ; ensuite ils sont tires vers le coeur
                    net.minecraft.world.phys.Vec3 v = t < 30 ? new net.minecraft.world.phys.Vec3(0, 0.01, 0)
                            : at.m_82520_(0, 1.1, 0).m_82546_(p).m_82490_(0.05);
                    // From tick 30, velocity is 5% of the offset to the point 1.1 above the
                    // caster, so motes converge on the core.
                    mote(level, p, v.f_82479_, v.f_82480_, v.f_82481_, R.m_188503_(3) == 0 ? MOTE_AZURE : MOTE_STAR,
                            0.022f, 18 + R.m_188503_(10));
                }
                return;
            }
            // apres la liberation : l'explosion a +5, puis chaque cible a son delai
            int r = t - (int) (releasedAt - born);
            // The release-phase age r starts at zero on the release tick; 1.15 up matches the core
            // height used in draw.
            net.minecraft.world.phys.Vec3 at = releaseAt.m_82520_(0, 1.15, 0);
            // The explosion sound and 50 motes fire 5 ticks after release, matching x = 0 in draw.
            if (r == 5) {
                sound(level, at, ModSounds.SONETTO_CHANT_RELEASE.get(), 1.0f, 1.0f);
                for (int i = 0; i < 50; i++) { // l'explosion doree
                    double a = R.m_188500_() * 6.2831855F, up = R.m_188500_() * 0.2 - 0.02, sp = 0.15 + R.m_188500_() * 0.25;
                    mote(level, at, Math.cos(a) * sp, up, Math.sin(a) * sp,
                            i % 4 == 0 ? MOTE_AZURE : (i % 2 == 0 ? MOTE_STAR : MOTE_GOLD),
                            0.035f, 30 + R.m_188503_(30));
                }
            }
            // une note et des grains pour chaque cible, a son delai
            for (int i = 0; i < targets.length && i < delays.length; i++) {
                // The strike fires when r equals the byte delay; for each target, the tick's r and
                // draw's y = x+5−delay agree.
                if (r == delays[i]) {
                    Entity e = level.m_6815_(targets[i]);
                    if (e != null) {
                        // Strike notes descend the scale from its top: target 0 plays step 19
                        // (≈1.498) and target 1 step 16 (≈1.26); the index wraps after nine
                        // targets.
                        sound(level, e.m_20182_(), ModSounds.SONETTO_CHANT_STRIKE.get(), 0.7f,
                                note(SCALE[SCALE.length - 1 - i % SCALE.length] - 6));
                        for (int k = 0; k < 8; k++) {
                            double a = R.m_188500_() * 6.2831855F, sp = 0.05 + R.m_188500_() * 0.08;
                            mote(level, e.m_20182_().m_82520_(0, 0.2, 0), Math.cos(a) * sp,
                                    0.06 + R.m_188500_() * 0.06, Math.sin(a) * sp,
                                    k % 2 == 0 ? MOTE_STAR : MOTE_GOLD, 0.03f, 16 + R.m_188503_(10));
                        }
                    }
                }
            }
            // et quelques grains flottent encore dans la zone
            if (r > 30 && r < 70 && R.m_188503_(3) == 0) {
                // From r = 31 to 69, about one tick in three adds a slow star mote within 60% of
                // the field radius.
                double a = R.m_188500_() * 6.2831855F, d = R.m_188500_() * radius * 0.6;
                mote(level, releaseAt.m_82520_(Math.cos(a) * d, 0.3 + R.m_188500_() * 3.0, Math.sin(a) * d),
                        0, 0.012, 0, MOTE_STAR, 0.014f, 40);
            }
        }

        @Override
        void draw(Frame f, float t) {
            // c is the frozen chant clock; r is ticks since release, or -1 before it.
            float c = castClock(t);
            float r = releasedAt >= 0 ? (t - (releasedAt - born)) : -1; // ticks depuis la liberation
            float x = r - 5;                                  // l'explosion a +5
            // Cancellation fades everything to zero over 10 ticks from cancelledAt; otherwise gone
            // stays 1.
            float gone = cancelledAt >= 0 ? GlowDraw.fade(t - (cancelledAt - born), 0, 10) : 1; // l'abandon
            // b rises over clock 30 to 50 and brightens the rings, stars, threads and core.
            float b = GlowDraw.grow(c, 30, 50);               // la montee, de 30 a 50
            // hush is 1 only in the 5 ticks between release and explosion, and it turns off the
            // heart glow.
            float hush = releasedAt >= 0 && x < 0 ? 1 : 0;    // entre la liberation et l'explosion

            net.minecraft.world.phys.Vec3 anchor = anchor(f);
            net.minecraft.world.phys.Vec3 core = anchor.m_82520_(0, 1.15, 0);
            net.minecraft.world.phys.Vec3 cr = f.rel(core);
            float sc = scale;
            // Glyphs rise only during the chant, toward a point 1.3 above the core, using the
            // frozen clock.
            if (releasedAt < 0) rising(f, this, c, core.m_82520_(0, 1.3, 0), 4, 10);
            GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, cr, 0.25f, 0,
                    GlowDraw.scale(GOLD, 0.15f * GlowDraw.grow(c, 0, 6) * gone * (1 - hush)));

            // les cercles apparaissent un a un
            float spin = spinClock(c);
            // Four rings, or five at level 4; each appears over 10 clock ticks from its RING_FROM
            // entry.
            for (int k = 0; k < rings(); k++) {
                float appear = GlowDraw.grow(c, RING_FROM[k], RING_FROM[k] + 10);
                if (appear <= 0) continue;
                // Brightness runs from 0.6× to 1.3× of RING_K as b rises, times the cancel fade.
                float bright = RING_K[k] * appear * (0.6f + 0.7f * b) * gone;
                float half = RING_HALF[k] * sc * (0.7f + 0.3f * GlowDraw.easeOut(appear));
                // A cancelled ring also shrinks to 60% as it fades.
                if (cancelledAt >= 0) half *= 0.6f + 0.4f * gone;
                // avant l'explosion, les cercles s'eteignent presque ; ensuite ils flambent et partent
                if (releasedAt >= 0) {
                    // Before the explosion, rings fall to 10% brightness.
                    if (x < 0) bright *= 0.1f;
                    else {
                        // After the explosion, each ring flares up to 2.2× over 4 ticks, then
                        // departs from RING_GOES[k] over 14 ticks: it dims with (1-d)² and grows
                        // 25%.
                        float d = GlowDraw.grow(x, RING_GOES[k], RING_GOES[k] + 14);
                        bright *= (1 + 1.2f * GlowDraw.fade(x, 0, 4)) * (1 - d) * (1 - d);
                        half *= 1 + 0.25f * d;
                    }
                }
                // Planes depend on the frozen clock, so after release the rings keep the tilt they
                // had.
                net.minecraft.world.phys.Vec3[] pl = ringPlane(k, c);
                var back = f.vc(RING_SHEET[k]);
                // Ring 0 sits 0.35 below the core; the others are centred on it.
                net.minecraft.world.phys.Vec3 at = k == 0 ? core.m_82520_(0, -0.35, 0) : core;
                float ang = RING_PACE[k] * spin;
                GlowDraw.disc(back, f.mat, f.rel(at), pl, ang, half, GlowDraw.scale(RING_COLOUR[k], bright));
                // des planetes sur le cercle
                int planets = k == 0 ? 4 : k == 3 ? 0 : k == 4 ? 5 : 3 - k / 2;
                // Planets per ring, by index: 4, 3, 2, 0 and 5. For ring 3 the loop does not run,
                // so the zero divisor in the angle is never reached.
                for (int q = 0; q < planets; q++) {
                    var p = GlowDraw.on(at, pl, half * 0.915f, ang + q * 6.2831855F / planets + k);
                    GlowDraw.sprite(f.vc(STAR), f.mat, f.cam, f.rel(p), 0.1f * sc, c * 0.05f,
                            GlowDraw.hot(PALE, bright * 1.2f));
                }
                // le cercle du bas, pendant le chant : six fils d'or vers le coeur, et huit glyphes
                if (k == 0 && releasedAt < 0) {
                    // Six faint gold spokes join the flat ring to the core, 60° apart.
                    for (int q = 0; q < 6; q++) {
                        var end = GlowDraw.on(at, pl, half * 0.85f, ang + q * 3.1415927F / 3);
                        GlowDraw.ribbon(f.vc(ORB), f.mat, cr, f.rel(end), 0.008f, 0.008f,
                                0.18f * bright, 0.05f * bright, GOLD);
                    }
                    for (int q = 0; q < 8; q++) {
                        float ga = GlowDraw.grow(c, 16 + q, 20 + q) * gone;
                        if (ga <= 0) continue;
                        // The eight glyphs appear one per tick from clock 16 on, and close in to
                        // 60% of their radius between 44 and 50.
                        float gr = half * 0.72f * (1 - 0.4f * GlowDraw.grow(c, 44, 50));
                        var gp = GlowDraw.on(at, pl, gr, spin * 0.02f + q * 3.1415927F / 4)
                                .m_82520_(0, 0.15 * Math.sin(c * 0.1 + q), 0);
                        glyph(f, gp, 0.1f * sc, GlowDraw.hash(seed, 800 + q, 0), GlowDraw.hot(GOLD, 0.85f * ga * (0.7f + 0.6f * b)));
                    }
                }
            }

            // les etoiles
            var star = f.vc(STAR);
            var orb = f.vc(ORB);
            // Star positions are saved before any are skipped, so every edge below finds both
            // endpoints even when a star is dark.
            net.minecraft.world.phys.Vec3[] pos = new net.minecraft.world.phys.Vec3[stars];
            float[] lit = new float[stars];
            for (int i = 0; i < stars; i++) {
                // Stars appear between clock 18 and 30; for 12 stars, one per tick.
                float ci = 18 + i * (12f / stars);
                float a = GlowDraw.grow(c, ci, ci + 2) * gone;
                net.minecraft.world.phys.Vec3 p = star(i, anchor, c);
                float k = a;
                if (releasedAt >= 0) {
                    if (x < 0) k *= 0.2f; // avant l'explosion, elles s'eteignent presque
                    else {             // apres, elles flambent puis s'eteignent une a une
                        // Each star goes out at a hashed moment from x = 25 onward, over 10 ticks,
                        // so they go dark one by one.
                        float leave = 25 + 40 * GlowDraw.unit(GlowDraw.hash(seed, 60 + i, 0));
                        k *= (0.8f + 1.8f * GlowDraw.fade(x, 0, 5)) * GlowDraw.fade(x, leave, leave + 10);
                        // et elles montent
                        p = p.m_82520_(0, 0.012 * Math.pow(Math.max(0.0f, x), 1.2), 0);
                    }
                }
                // Positions include the post-release rise, so threads break where the stars are.
                pos[i] = p; lit[i] = k;
                // Dark stars are not drawn, but their positions are already stored.
                if (k <= 0.003f) continue;
                float pop = 1 + 1.5f * GlowDraw.fade(c, ci, ci + 3) * a;
                // Twinkle speed rises with the build-up, from 0.3 to 1.2 radians per tick.
                float tw = 0.75f + 0.25f * net.minecraft.util.Mth.m_14031_(c * (0.3f + 0.9f * b) + i * 1.7f);
                // elles rapetissent apres 25 ticks
                float size = 0.14f * sc * pop * ((releasedAt >= 0 && x > 25)
                        ? Math.max(0.3f, 1 - (x - 25) / 50f) : 1f);
                GlowDraw.sprite(star, f.mat, f.cam, f.rel(p), size, c * 0.01f + i,
                        GlowDraw.hot(STARLIGHT, k * tw * (0.8f + 0.6f * b)));
                GlowDraw.sprite(orb, f.mat, f.cam, f.rel(p), size * 1.8f, 0,
                        GlowDraw.scale(AZURE, 0.25f * k));
            }
            // les fils entre les etoiles
            for (int e = 0; e < edges.length; e++) {
                // Each edge grows over 4 clock ticks, starting at 24 plus half a tick per edge
                // index.
                int i = edges[e][0], j = edges[e][1];
                // After the explosion, growth is already full, so only the phase branches below
                // decide what is drawn.
                float g = net.minecraft.util.Mth.m_14036_((c - (24 + e * 0.5f)) / 4f, 0, 1) * gone;
                if (g <= 0) continue;
                net.minecraft.world.phys.Vec3 a = pos[i], bb = pos[j];
                // During the chant the ribbon reaches only fraction g of the way to the second
                // star.
                if (releasedAt < 0) {   // pendant le chant, le fil se trace
                    float k = 0.45f * (0.7f + 0.5f * b);
                    GlowDraw.ribbon(orb, f.mat, f.rel(a), f.rel(a.m_165921_(bb, g)), 0.012f, 0.012f, k, k, STARLIGHT);
                } else if (x < 0) {
                    // Between release and explosion the full thread shows faintly.
                    GlowDraw.ribbon(orb, f.mat, f.rel(a), f.rel(bb), 0.01f, 0.01f, 0.07f, 0.07f, STARLIGHT);
                } else if (x < 16) {   // le fil se brise : deux moities qui s'ecartent du milieu
                    // For 16 ticks after the explosion, the thread splits at its midpoint. The
                    // halves slide apart 0.05 blocks per tick and taper toward the break; after 16
                    // nothing is drawn.
                    net.minecraft.world.phys.Vec3 mid = a.m_165921_(bb, 0.5);
                    net.minecraft.world.phys.Vec3 oa = a.m_82546_(mid).m_82541_().m_82490_(0.05 * x);
                    net.minecraft.world.phys.Vec3 ob = bb.m_82546_(mid).m_82541_().m_82490_(0.05 * x);
                    float k = 0.9f * GlowDraw.fade(x, 0, 16);
                    GlowDraw.ribbon(orb, f.mat, f.rel(a.m_82549_(oa)), f.rel(mid.m_82549_(oa)), 0.012f, 0.004f, k, 0.2f * k, STARLIGHT);
                    GlowDraw.ribbon(orb, f.mat, f.rel(mid.m_82549_(ob)), f.rel(bb.m_82549_(ob)), 0.004f, 0.012f, 0.2f * k, k, STARLIGHT);
                }
            }

            // apres 40 ticks, des traits d'or filent de chaque etoile vers le coeur
            if (releasedAt < 0 && c > 40) {
                float k = GlowDraw.grow(c, 40, 44) * gone;
                for (int i = 0; i < stars; i++) {
                    // Each streak cycles every ≈8.3 clock ticks (1/0.12), offset 0.37 per star,
                    // and spans 18% of the path to the core.
                    float u = (c * 0.12f + i * 0.37f) % 1f;
                    net.minecraft.world.phys.Vec3 a = pos[i].m_165921_(core, u), bb = pos[i].m_165921_(core, Math.min(1, u + 0.18f));
                    GlowDraw.ribbon(orb, f.mat, f.rel(a), f.rel(bb), 0.01f, 0.02f, 0.2f * k, 0.8f * k, GOLD);
                }
            }

            // le coeur du chant
            if (releasedAt < 0) {
                // The core grows from 0.18 to 0.68×scale as b rises.
                float size = (0.18f + 0.5f * b) * sc;
                GlowDraw.sprite(orb, f.mat, f.cam, cr, size, 0, GlowDraw.hot(PALE, (0.5f + 0.9f * b) * GlowDraw.grow(c, 4, 14) * gone));
                GlowDraw.sprite(star, f.mat, f.cam, cr, (0.6f + 1.4f * b) * sc, c * 0.02f,
                        GlowDraw.hot(PALE, (0.4f + 0.8f * b) * GlowDraw.grow(c, 8, 18) * gone));
            } else if (x < 0) {
                // entre la liberation et l'explosion : un point blanc
                GlowDraw.sprite(orb, f.mat, f.cam, cr, 0.14f * sc, 0, GlowDraw.hot(PALE, 1.6f));
                GlowDraw.sprite(star, f.mat, f.cam, cr, 0.5f * sc, 0, GlowDraw.hot(PALE, 1.2f));
            } else release(f, anchor, core, x, sc);
        }

        /** L'explosion du chant, puis les coups sur chaque cible. */
        private void release(Frame f, net.minecraft.world.phys.Vec3 anchor, net.minecraft.world.phys.Vec3 core, float x, float sc) {
            var cr = f.rel(core);
            var orb = f.vc(ORB);
            var star = f.vc(STAR);
            int lv = level;

            // un flash
            if (x < 4) {
                // The flash covers 7 to 9 blocks×scale and fades within 4 ticks.
                float k = 1 - x / 4;
                GlowDraw.sprite(orb, f.mat, f.cam, cr, 7.0f * sc, 0, GlowDraw.hot(PALE, k * k));
                GlowDraw.sprite(star, f.mat, f.cam, cr, 9.0f * sc, 0.2f, GlowDraw.hot(PALE, k));
            }
            // une boule d'or qui grandit et s'eteint
            if (x < 10) {
                // The gold ball swells from 0.5 to 3.1×scale over 10 ticks while dimming
                // quadratically.
                float k = 1 - x / 10;
                GlowDraw.sprite(orb, f.mat, f.cam, cr, (0.5f + 2.6f * GlowDraw.easeOut(x / 10)) * sc, 0,
                        GlowDraw.hot(GOLD, k * k));
            }
            // The shock ring reaches 1.05× the release radius in 12 ticks.
            float z = x / 12f;   // l'onde de choc
            if (z < 1)
                GlowDraw.disc(f.vc(SHOCK), f.mat, cr, GlowDraw.LEVEL, 0,
                        net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(z), 0.5f, radius * 1.05f),
                        GlowDraw.scale(PALE, (float) Math.pow(1 - z, 1.6)));
            // des traits de lumiere rayonnent du coeur
            float zb = x / 10f;
            if (zb < 1) {
                // 18 rays at level 1 up to 30 at level 4, each with a hashed elevation between
                // -0.15 and 0.6 radians.
                int n = 14 + 4 * lv;
                for (int i = 0; i < n; i++) {
                    int h = GlowDraw.hash(seed, 400 + i, 0);
                    double theta = i * 6.2831855F / n + (GlowDraw.unit(h) - 0.5) * 0.3;
                    double el = -0.15 + 0.75 * GlowDraw.unit(GlowDraw.hash(h, 1, 0));
                    net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                            Math.cos(theta) * Math.cos(el), Math.sin(el), Math.sin(theta) * Math.cos(el));
                    float len = (5f + 6f * GlowDraw.unit(GlowDraw.hash(h, 2, 0))) * sc;
                    // The tail trails the head by 0.35 of the window, so each ray is a moving
                    // streak rather than a line from the core.
                    float head = GlowDraw.easeOut(zb) * len, tail = GlowDraw.easeOut(Math.max(0, zb - 0.35f)) * len;
                    float k = (1 - zb) * (1 - zb);
                    GlowDraw.ribbon(orb, f.mat, f.rel(core.m_82549_(d.m_82490_(tail))), f.rel(core.m_82549_(d.m_82490_(head))),
                            0.07f * sc, 0.02f * sc, 0.4f * k, k, GlowDraw.hot(i % 2 == 0 ? GOLD : STARLIGHT, 1));
                }
            }
            // des etoiles s'eparpillent et montent
            float zs = x / 22f;
            if (zs < 1) {
                // 24 scattered stars at level 1 up to 48 at level 4; over 22 ticks they fly out,
                // rise 0.6 blocks and shrink to 30%.
                for (int i = 0; i < 16 + 8 * lv; i++) {
                    int h = GlowDraw.hash(seed, 500 + i, 0);
                    double theta = GlowDraw.unit(h) * 6.2831855F;
                    double el = -0.2 + 1.0 * GlowDraw.unit(GlowDraw.hash(h, 1, 0));
                    net.minecraft.world.phys.Vec3 d = new net.minecraft.world.phys.Vec3(
                            Math.cos(theta) * Math.cos(el), Math.sin(el), Math.sin(theta) * Math.cos(el));
                    // Distance out is the hashed (1.5 + 5·unit)×scale, eased in over the window.
                    var p = core.m_82549_(d.m_82490_((1.5 + 5.0 * GlowDraw.unit(GlowDraw.hash(h, 2, 0))) * sc * GlowDraw.easeOut(zs))).m_82520_(0, 0.6 * zs, 0);
                    GlowDraw.sprite(star, f.mat, f.cam, f.rel(p), 0.16f * sc * (1 - 0.7f * zs),
                            x * 0.2f + i, GlowDraw.hot(i % 3 == 0 ? AZURE : PALE, 1 - zs));
                }
            }
            // l'onde au sol
            float zw = (x - 3) / 18f;
            // The ground wave runs from x = 3 to 21, spreading from 1 block to the release radius.
            if (zw >= 0 && zw < 1)
                GlowDraw.disc(f.vc(HALO), f.mat, f.rel(anchor.m_82520_(0, 0.05, 0)), GlowDraw.LEVEL, 0,
                        net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(zw), 1.0f, radius), GlowDraw.scale(GOLD, 0.6f * (1 - zw)));
            // deux cercles au sol, a contre-sens, tant que dure le champ
            float field = GlowDraw.grow(x, 0, 5) * GlowDraw.fade(x, 28, 45);
            // The two field circles fade in over 5 ticks and out between x = 28 and 45, before
            // over() removes the spell at 81.
            if (field > 0) {
                var g = f.rel(anchor.m_82520_(0, 0.06, 0));
                GlowDraw.disc(f.vc(ORRERY), f.mat, g, GlowDraw.LEVEL, 0.004f * x, radius * 1.05f,
                        GlowDraw.scale(GOLD, 0.45f * field));
                GlowDraw.disc(f.vc(STAFF), f.mat, f.rel(anchor.m_82520_(0, 0.07, 0)), GlowDraw.LEVEL, -0.006f * x,
                        radius * 0.6f, GlowDraw.scale(AZURE, 0.4f * field));
            }
            // chaque cible, a son delai : un fil d'etoile qui descend sur elle,
            // puis une onde qui s'etend a ses pieds
            int r0 = 5;
            // Targets without a delay entry, and delays without a target, are ignored.
            for (int i = 0; i < targets.length && i < delays.length; i++) {
                // y equals the tick's r minus the delay, so the visual starts on the tick the
                // strike sound plays and lasts 12 ticks.
                float y = x + r0 - delays[i];   // avant zero, le fil n'est pas encore descendu
                if (y < 0 || y > 12) continue;
                Entity e = f.level.m_6815_(targets[i]);
                if (e == null) continue;
                net.minecraft.world.phys.Vec3 feet = e.m_20318_(f.partial);
                net.minecraft.world.phys.Vec3 heart = chest(e, f.partial);
                // castClock(MAX_VALUE) returns the frozen release age, so the thread starts from
                // where star i%stars is drawn, including its rise.
                net.minecraft.world.phys.Vec3 from = star(i % stars, anchor, castClock(Float.MAX_VALUE))
                        .m_82520_(0, 0.012 * Math.pow(Math.max(0.0f, x), 1.2), 0);
                if (y < 4) { // le fil d'etoile
                    float k = (float) Math.pow(1 - y / 4, 1.5);
                    GlowDraw.ribbon(orb, f.mat, f.rel(from), f.rel(heart), 0.02f, 0.1f, 0.6f * k, 1 * k,
                            GlowDraw.hot(STARLIGHT, 1));
                    GlowDraw.sprite(star, f.mat, f.cam, f.rel(from), 0.4f * sc, 0, GlowDraw.hot(PALE, k));
                }
                // The target's shock ring spans 8 ticks; the star thread lasts 4 and the column
                // and flash 5.
                float w = y / 8f;
                if (w < 1)
                    GlowDraw.disc(f.vc(SHOCK), f.mat, f.rel(feet.m_82520_(0, 0.06, 0)), GlowDraw.LEVEL, 0,
                            net.minecraft.util.Mth.m_14179_(GlowDraw.easeOut(w), 0.3f, 1.4f), GlowDraw.scale(PALE, (1 - w) * (1 - w)));
                if (y < 5) {
                    float k = 1 - y / 5;
                    GlowDraw.sprite(star, f.mat, f.cam, f.rel(heart), 1.0f, 0.7853982F, GlowDraw.hot(PALE, k));
                    GlowDraw.column(f.vc(CROWN), f.mat, f.rel(feet), 0.15f, 3.0f, GlowDraw.scale(GOLD, 0.7f * k));
                }
            }
        }
    }

    // ============================================================ l'ambiance

    private record Drift(net.minecraft.world.phys.Vec3 at, long born, int cell) {}

    /**
     * Short-lived glyphs that float up from scroll holders; a drift is dropped 30 ticks after its
     * birth.
     */
    private static final List<Drift> DRIFTS = new ArrayList<>();
    /**
     * Set by the tick handler and read by the next render, so hand glows can draw even when no
     * spell is alive.
     */
    private static boolean anyHolder;

    /**
     * Le sort Sonetto inscrit sur un parchemin, lu depuis l'id du premier sort de son conteneur.
     *
     * @param stack l'item examiné ; le résultat vaut {@code -1} s'il n'est pas un parchemin Sonetto.
     * @return l'index du sort, ou {@code -1}.
     */
    static int sonettoSpellOf(ItemStack stack) {
        // An empty stack or one with no tag counts as no Sonetto scroll.
        if (stack.m_41619_() || !stack.m_41782_()) return -1;
        // Reads the spell container compound and its "data" list of compound entries (tag type
        // 10); a missing key yields an empty list and falls through to -1.
        var data = stack.m_41783_().m_128469_("irons_spellbooks:spell_container").m_128437_("data", 10);
        if (data.isEmpty()) return -1;
        // Only the first entry's id is checked; any other spell id yields -1.
        return switch (data.m_128728_(0).m_128461_("id")) {
            case "seltevan:commandment_v" -> 0;
            case "seltevan:exhortation_ix" -> 1;
            case "seltevan:unrestricted_chant" -> 2;
            default -> -1;
        };
    }

    /**
     * Le sort du parchemin tenu : main principale d'abord, à défaut la secondaire.
     *
     * @return l'index du sort, ou {@code -1} s'il ne tient pas un parchemin.
     */
    private static int heldSpell(net.minecraft.world.entity.player.Player p) {
        // The main hand wins when both hands hold Sonetto scrolls.
        int main = sonettoSpellOf(p.m_21205_());
        return main >= 0 ? main : sonettoSpellOf(p.m_21206_());
    }

    private static boolean holdsScroll(net.minecraft.world.entity.player.Player p) {
        return heldSpell(p) >= 0;
    }

    /**
     * Autour des joueurs proches qui tiennent un parchemin : quelques grains d'or montent de la
     * main, et parfois un glyphe s'en detache.
     */
    private static void ambient(net.minecraft.client.Minecraft mc,
                                net.minecraft.client.multiplayer.ClientLevel level, long now) {
        // Drifts older than 30 ticks are pruned here, the same age at which drawAmbient's fade
        // reaches zero.
        DRIFTS.removeIf(d -> now - d.born > 30);
        // Reset every tick, so it turns false as soon as no nearby player holds a scroll.
        anyHolder = false;
        for (var p : level.m_6907_()) {
            if (!holdsScroll(p)) continue;
            // Players beyond 48 blocks of the local player get no motes or drifts; with no local
            // player the check is skipped.
            if (mc.f_91074_ != null && p.m_20280_(mc.f_91074_) > 48 * 48.0) continue;
            anyHolder = true;
            net.minecraft.world.phys.Vec3 h = hand(p, 0);
            // Each holder has a 1-in-8 chance per tick of a mote at the hand, and a 1-in-90 chance
            // of a drifting glyph with a random cell from 0 to 15.
            if (R.m_188503_(8) == 0)
                mote(level, h.m_82520_((R.m_188500_() - 0.5) * 0.25, (R.m_188500_() - 0.5) * 0.2,
                                (R.m_188500_() - 0.5) * 0.25), 0, 0.008 + R.m_188500_() * 0.008, 0,
                        R.m_188499_() ? MOTE_GOLD : MOTE_STAR, 0.012f, 18 + R.m_188503_(10));
            if (R.m_188503_(90) == 0) // parfois un glyphe s'en detache et monte
                DRIFTS.add(new Drift(h.m_82520_((R.m_188500_() - 0.5) * 0.2, 0.05, (R.m_188500_() - 0.5) * 0.2), now, R.m_188503_(16)));
        }
    }

    private static void drawAmbient(Frame f, long now) {
        for (Drift d : DRIFTS) {
            // x runs 0..1 over the drift's 30-tick life.
            float x = ((now - d.born) + f.partial) / 30f;
            // Brightness ramps up over the first fifth and then falls linearly. At x = 0.1:
            // 0.5×0.9 = 0.45; at x = 0.2: 1×0.8 = 0.8.
            float k = Math.min(1, x * 5) * (1 - x);
            glyph(f, d.at.m_82520_(0, 0.3 * GlowDraw.easeOut(x), 0), 0.045f, d.cell, GlowDraw.hot(GOLD, 0.8f * k));
        }
        // When no holder was seen on the last tick, the player scan is skipped.
        if (!anyHolder) return;
        for (var p : f.level.m_6907_()) {
            // Here distance is measured from the camera rather than from the local player, again
            // within 48 blocks.
            if (!holdsScroll(p) || p.m_20238_(f.camPos) > 48 * 48.0) continue;
            // Tint by spell index: 1 is starlight, 2 is azure, and 0 falls to the default gold.
            float[] col = switch (heldSpell(p)) {
                case 1 -> STARLIGHT;
                case 2 -> AZURE;
                default -> GOLD;
            };
            // une lueur a la main, teintee selon le sort ; elle pulse a peine
            float pulse = 0.1f + 0.04f * net.minecraft.util.Mth.m_14031_((now + f.partial) * 0.15f + p.m_19879_());
            GlowDraw.sprite(f.vc(ORB), f.mat, f.cam, f.rel(hand(p, f.partial)), 0.14f, 0,
                    GlowDraw.scale(col, pulse));
        }
    }
}
