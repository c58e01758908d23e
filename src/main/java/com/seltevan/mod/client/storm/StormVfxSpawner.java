package com.seltevan.mod.client.storm;

import com.seltevan.mod.client.data.DoveClientState;
import com.seltevan.mod.config.SelteVanClientConfig;

import java.util.Arrays;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.ParticleStatus;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;

/**
 * The storm's adaptive particle director.
 *
 * <p>Called once per client tick by {@link StormVfx}. It owns *how many* particles exist
 * and *where* they appear; the particles themselves ({@link StormRainParticle},
 * {@link StormMoteParticle}, {@link StormFragmentParticle}) are deliberately dumb.</p>
 *
 * <p><b>The budget is global, not per-source.</b> The quality tier sets a ceiling, the user's
 * "maximum storm particles" setting caps it, and the Particle Status option scales the result.</p>
 *
 * <h3>Velocity, not "is-moving"</h3>
 * <p>Camera speed comes from the camera's own position delta, once per tick. Spawns are led
 * along it, so rain keeps appearing where the camera is going.</p>
 */
final class StormVfxSpawner {

    private StormVfxSpawner() {}

    private static final RandomSource R = RandomSource.m_216327_();

    // ── rates ──────────────────────────────────────────────────────────────

    /**
     * Steady-state targets as fractions of the global budget. Steady state, not spawn rate:
     * every species is lifetime-limited, so these are also the species' eventual shares.
     */
    private static final float RAIN_SHARE = 0.90F;
    private static final float MOTE_SHARE = 0.08F;
    private static final float FRAGMENT_SHARE = 0.02F;

    /**
     * Spawn credit carried between ticks, per layer. Without it a 1.25x overdrive on a 2-slot
     * layer still floors to 2, and with it the layer averages 2.5. The carrying is what makes
     * it a rate.
     */
    private static final float[] RAIN_CARRY = new float[StormRainParticle.Layer.values().length];
    private static Vec3 lastCam;
    private static double velX;
    private static double velY;
    private static double velZ;
    private static Vec3 camNow = Vec3.f_82478_;

    // ── budgets ────────────────────────────────────────────────────────────

    private static int ceiling(SelteVanClientConfig.StormVfxQuality q) {
        return switch (q) {
            case LOW -> 600;
            case MEDIUM -> 1500;
            case HIGH -> 3000;
            case ULTRA -> 4600;
        };
    }

    /** Share of the rain budget per layer. */
    private static float share(SelteVanClientConfig.StormVfxQuality q, StormRainParticle.Layer layer) {
        return switch (q) {
            case LOW -> layer == StormRainParticle.Layer.MID ? 1F : 0F;
            case MEDIUM -> switch (layer) {
                case BACK -> 0.30F;
                case MID -> 0.58F;
                case FORE -> 0.12F;
            };
            default -> switch (layer) {
                case BACK -> 0.55F;
                case MID -> 0.36F;
                case FORE -> 0.09F;
            };
        };
    }

    /** Rain density by intensity: stippled at a drizzle, a sill at the line, a sheet at a crisis. */
    private static float rainDensity(float intensity) {
        // Piecewise linear and continuous. It gives 0.20 at 0.25, 0.75 at 0.65 and 1.0 at 1.0.
        // Example: 0.45 gives 0.20 + 0.55*0.5 = 0.475.
        if (intensity <= 0.25F) return 0.20F * intensity / 0.25F;
        if (intensity <= 0.65F) return 0.20F + 0.55F * (intensity - 0.25F) / (0.65F - 0.25F);
        return 0.75F + 0.25F * (intensity - 0.65F) / (1F - 0.65F);
    }

    // ── lifecycle ──────────────────────────────────────────────────────────

    /** Count from zero again. */
    static void forgetAll() {
        // Live counts and carried credit are zeroed together. lastCam is cleared as well, so the
        // first tick afterwards cannot read a stale delta as velocity.
        Arrays.fill(StormRainParticle.LIVE, 0);
        StormMoteParticle.live = 0;
        StormFragmentParticle.live = 0;
        Arrays.fill(RAIN_CARRY, 0);
        lastCam = null;
        velX = velY = velZ = 0;
    }

    /** Read the camera's position delta. Run once per tick, before anything samples the velocity. */
    private static void track(Vec3 cam) {
        if (lastCam != null) {
            double dx = cam.f_82479_ - lastCam.f_82479_;
            double dy = cam.f_82480_ - lastCam.f_82480_;
            double dz = cam.f_82481_ - lastCam.f_82481_;
            // The threshold is compared squared, which avoids a square root. 32² = 1024.
            if (dx * dx + dy * dy + dz * dz > 32.0 * 32.0) {
                velX = velY = velZ = 0; // a jump this large is treated as a teleport, not travel
            } else {
                // This is an exponential moving average with factor 0.30, so a sudden change in
                // speed reaches about 66% after three ticks.
                velX += (dx - velX) * 0.30;
                velY += (dy - velY) * 0.30;
                velZ += (dz - velZ) * 0.30;
            }
        }
        // Both are updated even after a teleport, so the next tick measures from the new position.
        lastCam = cam;
        camNow = cam;
    }

    /** The camera's position a beat from now, carried along its own velocity, and capped. */
    private static Vec3 lead(Vec3 cam, float ticks, float cap) {
        double ox = velX * ticks;
        double oy = velY * ticks;
        double oz = velZ * ticks;
        double len = Math.sqrt(ox * ox + oy * oy + oz * oz);
        // Scaling all three components by the same factor keeps the lead's direction and limits
        // only its length.
        if (len > cap) {
            double k = cap / len;
            ox *= k;
            oy *= k;
            oz *= k;
        }
        return cam.m_82520_(ox, oy, oz);
    }

    private static double groundSpeed() {
        return Math.sqrt(velX * velX + velZ * velZ);
    }

    /**
     * Whether a drop has been left behind by the camera: too far above or below it, far
     * outside its layer's range, or outside the near ring and not ahead of the camera's motion.
     */
    static boolean leftBehind(StormRainParticle.Layer layer, double x, double y, double z) {
        double dx = x - camNow.f_82479_;
        double dz = z - camNow.f_82481_;
        double d2 = dx * dx + dz * dz;
        if (Math.abs(y - camNow.f_82480_) > 56.0) return true;
        // Example: layer.max 20 gives far = 54 and edge = 27 blocks, measured horizontally from
        // the camera.
        double far = layer.max * 2.4 + 6.0;
        if (d2 > far * far) return true;
        double edge = layer.max * 1.2 + 3.0;
        if (d2 <= edge * edge) return false;
        // A camera at rest has zero velocity, so the dot product is 0 and every drop beyond the
        // near ring counts as left behind. Drops moving sideways to the travel count as behind
        // too.
        return dx * velX + dz * velZ <= 0; // beyond the near ring, only what is ahead is kept
    }

    // ── the tick ───────────────────────────────────────────────────────────

    /** One tick's worth of everything. */
    static void tick(Minecraft mc, ClientLevel level, float intensity) {
        // The surge flag is taken before the early return below, so a surge raised while intensity
        // is near zero is discarded rather than held for a later tick.
        boolean surge = StormVfx.takeSurge(); // always drain it, even when nothing is spawned

        // Particle Status scales the budget down rather than switching the storm off.
        if (intensity < 0.005F) return;
        ParticleStatus status = mc.f_91066_.m_231929_().m_231551_();
        float setting = status == ParticleStatus.ALL ? 1F : status == ParticleStatus.DECREASED ? 0.5F : 0.2F;

        var q = StormVfx.quality();
        // Example: HIGH gives a ceiling of 3000. With a user cap of 2000 and DECREASED particles,
        // the budget is round(2000 * 0.5) = 1000, of which rain gets 900.
        int budget = Math.round(Math.min(ceiling(q),
                (int) SelteVanClientConfig.STORM_VFX_MAX_PARTICLES.get()) * setting);

        Camera camera = mc.f_91063_.m_109153_();
        Vec3 cam = camera.m_90583_();
        track(cam);

        // ── rain: every tick, topped up per depth layer ──
        rain(level, camera, cam, q, budget * RAIN_SHARE, rainDensity(intensity));
        if (surge) surge(level, cam, budget * RAIN_SHARE * 0.12F);

        // ── motes: not on LOW, thinner on MEDIUM ──
        if (q != SelteVanClientConfig.StormVfxQuality.LOW) {
            float moteDensity = Mth.m_14036_(intensity / 0.65F, 0F, 1F)
                    * (q == SelteVanClientConfig.StormVfxQuality.MEDIUM ? 0.4F : 1F);
            motes(level, cam, q, budget * MOTE_SHARE * moteDensity, intensity);
        }

        // ── fragments: only on HIGH and ULTRA, above 0.65 intensity, where the world dissolves ──
        if ((q == SelteVanClientConfig.StormVfxQuality.HIGH || q == SelteVanClientConfig.StormVfxQuality.ULTRA)
                && intensity > 0.65F && StormVfx.dissolvesHere(level)) {
            // k runs from 0 at 0.65 to 1 at full intensity. Example: 0.825 gives k = 0.5, which
            // scales the fragment share by 0.65.
            float k = (intensity - 0.65F) / (1F - 0.65F);
            fragments(level, cam, budget * FRAGMENT_SHARE * (0.3F + 0.7F * k));
        }
    }

    // ── streaks ────────────────────────────────────────────────────────────

    private static void rain(ClientLevel level, Camera camera, Vec3 cam,
                             SelteVanClientConfig.StormVfxQuality q, float budget, float density) {
        for (var layer : StormRainParticle.Layer.values()) {
            // LOW puts the whole share into MID, so BACK and FORE get a wanted value of 0 and are
            // skipped here.
            float wanted = budget * share(q, layer) * density;
            if (wanted < 1) continue;
            int live = StormRainParticle.LIVE[layer.ordinal()];
            if (live >= wanted) continue;

            // Spawn faster while the camera travels over the ground, up to four times the
            // resting rate, so the layer refills as drops are left behind.
            float churn = 1F + (float) Math.min(3D, groundSpeed() * layer.meanLife() / Math.max(4F, layer.max));
            // Credit grows by wanted/meanLife per tick, which refills a layer at about one
            // lifetime's worth of drops. The 1.25 overdrive and churn multiply that. Example:
            // ground speed 0.5 blocks/tick, meanLife 40, max 20 gives 0.5*40/20 = 1, so churn is
            // 2.
            RAIN_CARRY[layer.ordinal()] += wanted / layer.meanLife() * 1.25F * churn;
            // Room stops the layer from going over its target within this tick. Credit the room
            // blocks stays carried, up to the cap below.
            int room = (int) wanted - live;
            while (RAIN_CARRY[layer.ordinal()] >= 1F && room-- > 0) {
                RAIN_CARRY[layer.ordinal()] -= 1F;
                // One FORE drop in eight is placed in front of the camera rather than on the ring.
                boolean inView = layer == StormRainParticle.Layer.FORE && R.m_188503_(8) == 0;
                drop(level, camera, cam, layer, q == SelteVanClientConfig.StormVfxQuality.ULTRA, inView);
            }
            // Cap the carried credit so it cannot pile up.
            RAIN_CARRY[layer.ordinal()] = Math.min(RAIN_CARRY[layer.ordinal()], 4F);
        }
    }

    private static void drop(ClientLevel level, Camera camera, Vec3 eye,
                             StormRainParticle.Layer layer, boolean wide, boolean inView) {
        // The lead distance is capped at 1.2 times the layer's radius, so fast travel cannot push
        // the ring off the region that leftBehind keeps.
        Vec3 cam = lead(eye, inView ? 8F : layer.meanLife() * 0.5F, layer.max * 1.2F);
        double x;
        double z;
        double y;

        if (inView) {
            // Close in front of the camera, within 50 degrees either side of where it faces.
            float yaw = (float) Math.toRadians(camera.m_90590_()
                    + (R.m_188501_() - 0.5F) * 100F);
            float d = 1.2F + R.m_188501_() * 1.8F;
            x = cam.f_82479_ - Mth.m_14031_(yaw) * d;
            z = cam.f_82481_ + Mth.m_14089_(yaw) * d;
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z));
            // A drop is skipped when the ground in front is more than a block above the camera.
            if (ground > cam.f_82480_ + 1.0D) return;
            // The drop is never placed below the surface, so even near the ground it starts 0.05
            // above it.
            y = Math.max(ground + 0.05D, cam.f_82480_ - 1.4D - R.m_188501_() * 1.2D);
        } else {
            // Horizontal: a ring between the layer's inner and outer radius. On ULTRA the BACK
            // ring reaches ten blocks further out.
            float max = layer == StormRainParticle.Layer.BACK && wide ? layer.max + 10F : layer.max;
            float ang = R.m_188501_() * 6.2831855F;
            // Lerping between the squared radii and then taking the root spreads drops evenly over
            // the ring's area instead of crowding them at the inner radius. Example: min 4, max 20
            // draws r² uniformly from 16 to 400.
            float d = Mth.m_14116_(Mth.m_14179_(R.m_188501_(), layer.min * layer.min, max * max));
            x = cam.f_82479_ + Mth.m_14089_(ang) * d;
            z = cam.f_82481_ + Mth.m_14031_(ang) * d;
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z));
            if (ground > cam.f_82480_ + 20.0D) return; // no point spending a drop under a roof

            // Vertical: a column around the camera, so there is always rain to fall.
            double below = layer == StormRainParticle.Layer.BACK ? 20D : 14D;
            double above = layer == StormRainParticle.Layer.BACK ? 28D : 18D;
            double lo = Math.max(ground, cam.f_82480_ - below);
            double hi = cam.f_82480_ + above;
            // Empty when the ground lies above the top of the column, for example under a high
            // roof, so no drop is spawned.
            if (lo >= hi) return;

            // Some are born at the surface instead and read as drops landing on it.
            boolean fromGround = ground >= cam.f_82480_ - below && R.m_188501_() < 0.4F;
            y = fromGround ? ground + 0.05D : lo + R.m_188500_() * (hi - lo);
        }
        Minecraft.m_91087_().f_91061_.m_107344_(
                new StormRainParticle(level, x, y, z, layer, 1F));
    }

    /** A burst of splashes on the ground around the camera when a surge arrives. */
    private static void surge(ClientLevel level, Vec3 cam, float count) {
        // Example: a budget of 1000 gives 1000 * 0.9 * 0.12 = 108 splashes. The cap of 160 only
        // applies on larger budgets.
        int n = Math.min(160, Math.round(count));
        for (int i = 0; i < n; i++) {
            float ang = R.m_188501_() * 6.2831855F;
            float d = 2F + R.m_188501_() * 12F;
            double x = cam.f_82479_ + Mth.m_14089_(ang) * d;
            double z = cam.f_82481_ + Mth.m_14031_(ang) * d;
            int ground = level.m_6924_(Heightmap.Types.MOTION_BLOCKING, Mth.m_14107_(x), Mth.m_14107_(z));
            // Columns that are roofed or far below are skipped without a retry, so fewer than n
            // splashes may appear.
            if (ground > cam.f_82480_ + 6D || ground < cam.f_82480_ - 16D) continue;
            var layer = d < 5F ? StormRainParticle.Layer.FORE : StormRainParticle.Layer.MID;
            Minecraft.m_91087_().f_91061_.m_107344_(
                    new StormRainParticle(level, x, ground + 0.05D, z, layer, 1.6F));
        }
    }

    // ── motes ──────────────────────────────────────────────────────────────

    private static void motes(ClientLevel level, Vec3 eye, SelteVanClientConfig.StormVfxQuality q,
                              float wanted, float intensity) {
        if (StormMoteParticle.live >= wanted) return;
        Vec3 cam = lead(eye, 20F, 14F);
        // The number of attempts scales with the target. Example: wanted 240 gives 4 placements
        // per tick, and at least one is always tried. The loop also stops as soon as the live
        // count reaches the target.
        int tries = Math.max(1, Math.round(wanted / 60F));
        for (int i = 0; i < tries && StormMoteParticle.live < wanted; i++) {
            // Mist appears above a drizzle, on HIGH and ULTRA only.
            boolean mist = intensity > 0.25F && q != SelteVanClientConfig.StormVfxQuality.MEDIUM
                    && R.m_188503_(q == SelteVanClientConfig.StormVfxQuality.ULTRA ? 5 : 8) == 0;

            float ang = R.m_188501_() * 6.2831855F;
            // Mist uses a farther ring, 10 to 28 blocks, than the other motes, 3 to 14.
            float d = mist ? 10F + R.m_188501_() * 18F : 3F + R.m_188501_() * 11F;
            double x = cam.f_82479_ + Mth.m_14089_(ang) * d;
            double z = cam.f_82481_ + Mth.m_14031_(ang) * d;
            BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274561_(x, 0, z));
            if (top.m_123342_() > cam.f_82480_ + 12D || top.m_123342_() < cam.f_82480_ - 20D) continue;
            BlockPos under = top.m_7495_();
            BlockState state = level.m_8055_(under);

            if (mist) {
                addMote(level, x, top.m_123342_() + 0.5D + R.m_188501_() * 3F, z,
                        StormMoteParticle.Kind.MIST, 0xB4C3CC);
                continue;
            }
            double y = top.m_123342_() + 0.05D + R.m_188501_() * 0.6F;

            if (!state.m_60819_().m_76178_()) {
                // Open water: a droplet on the wind.
                addMote(level, x, top.m_123342_() + 0.02D, z, StormMoteParticle.Kind.DROPLET, 0x9CB8CC);
            } else if ((state.m_204336_(BlockTags.f_13035_) || state.m_60713_(Blocks.f_50440_)) && R.m_188503_(3) == 0) {
                // Foliage: a biome-tinted leaf, one time in three.
                addMote(level, x, y, z, StormMoteParticle.Kind.LEAF, BiomeColors.m_108804_(level, under));
            } else if (!state.m_60795_()) {
                // Dust, tinted by the block's map colour.
                int colour = state.m_284242_(level, under).f_283871_;
                addMote(level, x, y, z,
                        R.m_188499_() ? StormMoteParticle.Kind.DUST : StormMoteParticle.Kind.FINE_DUST,
                        colour == 0 ? 0x9A9A9A : colour);
            }
        }
    }

    static void addMote(ClientLevel level, double x, double y, double z,
                        StormMoteParticle.Kind kind, int rgb) {
        Minecraft.m_91087_().f_91061_.m_107344_(new StormMoteParticle(level, x, y, z, kind, rgb));
    }

    // ── fragments ──────────────────────────────────────────────────────────

    private static void fragments(ClientLevel level, Vec3 eye, float wanted) {
        if (StormFragmentParticle.live >= wanted) return;
        Vec3 cam = lead(eye, 16F, 12F);
        // At most one impact column is picked per tick, so fragments ramp up slowly even when far
        // under target.
        float ang = R.m_188501_() * 6.2831855F;
        float d = 4F + R.m_188501_() * 10F;
        double x = cam.f_82479_ + Mth.m_14089_(ang) * d;
        double z = cam.f_82481_ + Mth.m_14031_(ang) * d;

        // No fragments from a sheltered column.
        if (DoveClientState.isSheltered(Mth.m_14107_(x), Mth.m_14107_(z))) return;

        BlockPos top = level.m_5452_(Heightmap.Types.MOTION_BLOCKING, BlockPos.m_274561_(x, 0, z));
        if (top.m_123342_() > cam.f_82480_ + 10D || top.m_123342_() < cam.f_82480_ - 16D) return;
        BlockPos under = top.m_7495_();
        BlockState state = level.m_8055_(under);
        // Air, fluid-bearing blocks and one specific excluded block yield no fragments.
        if (state.m_60795_() || !state.m_60819_().m_76178_() || state.m_60713_(Blocks.f_50752_)) return;

        // One impact, several shards: one to three per hit.
        int n = 1 + R.m_188503_(3);
        for (int i = 0; i < n; i++) {
            // Shards stay 0.1 to 0.9 inside the block's column, so none start on a block edge.
            double fx = Mth.m_14107_(x) + 0.1D + R.m_188501_() * 0.8F;
            double fz = Mth.m_14107_(z) + 0.1D + R.m_188501_() * 0.8F;
            Minecraft.m_91087_().f_91061_.m_107344_(
                    new StormFragmentParticle(level, fx, top.m_123342_() + 0.03D, fz, state, under));
        }
    }

}
