/*
 * Runs four staff attacks on the server. Each one works out ground-level points around a target,
 * sends a VFX packet to nearby players for each visible phase, plays sounds, and damages hittable
 * entities that stand inside vertical cylinders or near line segments. Timing goes through
 * later(), which queues actions in the shared static TIMED list, keyed to the level's game time.
 * onServerTick runs the actions that are due at the end of each server tick, and onServerStopped
 * empties the list. Most delayed actions use positions worked out at call time, but descent
 * rereads the caster's position each time one of its steps runs.
 */
package com.seltevan.mod.guiding;

import com.seltevan.mod.effect.CorrodeEffect;
import com.seltevan.mod.network.GuidingVfxPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Server-side executors for the guiding staff attacks: aiming, damage in
 * cylinders or along lines, VFX packets, sounds and delayed actions run on
 * server ticks.
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public final class GuidingSkills {

    private GuidingSkills() {}

    /** Handles a staff cast by a player. */
    public interface StaffCaster {
        boolean cast(ServerPlayer caster, ItemStack staff, boolean released);
    }

    /**
     * Holder for a StaffCaster implementation; it is public and non-final so that code outside
     * this class assigns it.
     */
    public static StaffCaster STAFF;

    /**
     * Ray length in blocks used by aim; it also bounds how far away a target point can be.
     */
    public static final double REACH = 48.0;
    /**
     * Radius in blocks around the effect position within which players receive VFX packets.
     */
    private static final double VFX_RANGE = 200.0;

    /** The point the caster looks at: the first block hit within REACH, or the end of the reach. */
    public static Vec3 aim(LivingEntity caster) {
        // The ray runs REACH blocks from this start point along the look direction; block
        // colliders stop it and fluids are ignored.
        Vec3 from = caster.m_146892_();
        Vec3 to = from.m_82549_(caster.m_20154_().m_82490_(REACH));
        BlockHitResult hit = caster.m_9236_().m_45547_(
                new ClipContext(from, to, ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        // On a miss the end of the ray is returned, so callers always get a point even when aiming
        // at open air.
        return hit.m_6662_() == HitResult.Type.MISS ? to : hit.m_82450_();
    }

    /** Pixel Star: spread-out burst points around the target, each bursting a few ticks after the previous. */
    public static void starbursts(ServerLevel level, LivingEntity caster, Vec3 center, int count, float damage, DamageSource source) {
        RandomSource random = caster.m_217043_();
        List<Vec3> points = new ArrayList<>();
        points.add(center);
        // Candidates are drawn until count points exist or 60 attempts are used, so crowded rings
        // can yield fewer than count points; count of 0 or 1 still yields just the centre.
        for (int t = 0; points.size() < count && t < 60; t++) {
            double angle = random.m_188500_() * Math.PI * 2.0;
            // Candidate distance from the centre ranges from 2.2 to 5.0 blocks.
            double ring = 2.2 + random.m_188500_() * 2.8;
            Vec3 p = center.m_82520_(Math.cos(angle) * ring, 0.0, Math.sin(angle) * ring);
            boolean apart = true;
            for (Vec3 q : points) {
                // Squared horizontal distance against 5.76 (2.4 squared) rejects any candidate
                // closer than 2.4 blocks to an accepted point.
                if (Mth.m_211589_(q.f_82479_ - p.f_82479_, q.f_82481_ - p.f_82481_) < 5.76) {
                    apart = false;
                    break;
                }
            }
            if (apart) {
                points.add(p);
            }
        }
        // Packet layout is the point count followed by five floats per point (x, ground y, z,
        // warning ticks, delay); for example, 3 points give 16 floats.
        float[] data = new float[1 + points.size() * 5];
        data[0] = points.size();
        for (int i = 0; i < points.size(); i++) {
            Vec3 p = points.get(i);
            // Ground is searched starting from 2 blocks above the centre's height, so every point
            // uses the target's height and not its own.
            double groundY = GuidingAttacks.groundY(level, p.f_82479_, center.f_82480_ + 2.0, p.f_82481_);
            // Points burst in order: the first at 12 ticks, then 15, 18, and so on.
            int delay = 12 + i * 3;
            data[1 + i * 5] = (float) p.f_82479_;
            data[2 + i * 5] = (float) groundY;
            data[3 + i * 5] = (float) p.f_82481_;
            data[4 + i * 5] = 0.0F; // no warning phase
            data[5 + i * 5] = delay;
            later(level, delay, () -> {
                // Each burst hits a cylinder 2.5 blocks wide in radius and 3 blocks tall above the
                // ground point.
                for (LivingEntity e : victims(level, caster, p.f_82479_, groundY, p.f_82481_, 2.5, 3.0)) {
                    e.m_6469_(source, damage);
                }
                Vec3 at = new Vec3(p.f_82479_, groundY + 1.0, p.f_82481_);
                sound(level, at, SoundEvents.f_11930_, 1.6f, 0.8f + random.m_188501_() * 0.2f);
                sound(level, at, SoundEvents.f_144050_, 1.2f, 0.7f);
                sound(level, at, SoundEvents.f_11983_, 0.5f, 1.6f);
            });
        }
        // Kind 0 with the full point list is sent once, so the client shows every burst and its
        // delay up front.
        send(level, caster, center, 0, data);
        sound(level, center, SoundEvents.f_276532_, 1.4f, 1.5f);
        sound(level, center, SoundEvents.f_11739_, 0.7f, 2.0f);
    }

    /** Night Pillar: an immediate thin hit in the circle, then a big hit with knockback 8 ticks later. */
    public static void skyBeam(ServerLevel level, LivingEntity caster, Vec3 pos, float radius, float slam1, float slam2, DamageSource source) {
        // The ground under the target becomes the root of both hits and of both packets.
        double groundY = GuidingAttacks.groundY(level, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_);
        Vec3 root = new Vec3(pos.f_82479_, groundY, pos.f_82481_);
        // The first hit uses slam1 on a cylinder 22 blocks tall, with no knockback.
        for (LivingEntity e : victims(level, caster, root.f_82479_, groundY, root.f_82481_, radius, 22.0)) {
            e.m_6469_(source, slam1);
        }
        // Kind 3 packets differ only in their last float: 0 for this first hit and 1 for the
        // delayed slam.
        send(level, caster, root, 3, (float) root.f_82479_, (float) groundY, (float) root.f_82481_, radius, 0.0F);
        sound(level, root, SoundEvents.f_11736_, 2.5f, 1.8f);
        sound(level, root, SoundEvents.f_12049_, 2.0f, 1.4f);
        later(level, 8, () -> {
            for (LivingEntity e : victims(level, caster, root.f_82479_, groundY, root.f_82481_, radius, 22.0)) {
                // Only entities the damage call reports as hurt get knocked outward from the root.
                if (e.m_6469_(source, slam2)) {
                    push(e, root.f_82479_, root.f_82481_, 1.0, 0.5);
                }
            }
            send(level, caster, root, 3, (float) root.f_82479_, (float) groundY, (float) root.f_82481_, radius, 1.0F);
            sound(level, root, SoundEvents.f_215771_, 4.0f, 0.8f);
            sound(level, root, SoundEvents.f_12089_, 4.0f, 0.7f);
            sound(level, root, SoundEvents.f_11913_, 3.0f, 0.6f);
        });
    }

    /** Glitch Screen: three random lines through the target, 8 ticks apart, each striking 16 ticks after it is shown. */
    public static void glitch(ServerLevel level, LivingEntity caster, Vec3 pos, float damage, DamageSource source) {
        RandomSource random = caster.m_217043_();
        // A single ground height is taken at cast time and used for all three lines.
        double y = GuidingAttacks.groundY(level, pos.f_82479_, pos.f_82480_ + 2.0, pos.f_82481_);
        for (int i = 0; i < 3; i++) {
            // Lines appear at 0, 8 and 16 ticks and strike 16 ticks later, at 16, 24 and 32.
            later(level, i * 8, () -> {
                // The angle is drawn when the line appears, in [0, π); a half turn covers every
                // line direction because each line runs both ways through pos.
                double angle = random.m_188500_() * Math.PI;
                double dx = Math.cos(angle) * 11.0;
                double dz = Math.sin(angle) * 11.0;
                // Endpoints lie 11 blocks either side of pos, so each line is 22 blocks long.
                double sx = pos.f_82479_ - dx;
                double sz = pos.f_82481_ - dz;
                double ex = pos.f_82479_ + dx;
                double ez = pos.f_82481_ + dz;
                // The leading 1.0 and trailing 16.0 go to the client with the endpoints and
                // height; 16 matches the strike delay below.
                send(level, caster, pos, 7, 1.0f, (float) sx, (float) sz, (float) ex, (float) ez, (float) y, 16.0F);
                sound(level, pos, SoundEvents.f_11852_, 1.4f, 0.5f);
                later(level, 16, () -> {
                    // The box is padded by the 1.2 hit width, so it only narrows candidates; the
                    // exact test is the segment distance below.
                    double minX = Math.min(sx, ex) - 1.2, maxX = Math.max(sx, ex) + 1.2;
                    double minZ = Math.min(sz, ez) - 1.2, maxZ = Math.max(sz, ez) + 1.2;
                    // Heights from one block below to ten blocks above the line count.
                    for (LivingEntity e : level.m_6443_(LivingEntity.class, new AABB(minX, y - 1.0, minZ, maxX, y + 10.0, maxZ),
                            e -> hittable(e, caster))) {
                        if (distanceToSegment(e.m_20185_(), e.m_20189_(), sx, sz, ex, ez) <= 1.2) {
                            e.m_6469_(source, damage);
                        }
                    }
                    Vec3 mid = new Vec3(pos.f_82479_, y + 1.0, pos.f_82481_);
                    sound(level, mid, SoundEvents.f_11897_, 2.0f, 0.6f);
                    sound(level, mid, SoundEvents.f_12410_, 2.0f, 0.5f);
                });
            });
        }
    }

    /** Umbra Rain: two tower waves around the caster, then falls on nearby victims and random spots that corrode on hit. */
    public static void descent(ServerLevel level, LivingEntity caster, float radius, float damage, DamageSource source) {
        // The tower top is fixed at 10 blocks above the caster's position at cast time, while
        // victim searches reread the caster's current height.
        Vec3 top = caster.m_20182_().m_82520_(0.0, 10.0, 0.0);
        for (int wave = 1; wave <= 2; wave++) {
            int part = wave;
            // Wave 1 runs at once and wave 2 after 20 ticks; wave 1 deals half damage, wave 2
            // full.
            later(level, (wave - 1) * 20, () -> {
                send(level, caster, top, 5, part, (float) top.f_82479_, (float) top.f_82480_, (float) top.f_82481_, (float) caster.m_20186_());
                sound(level, top, part == 1 ? SoundEvents.f_215771_ : SoundEvents.f_11736_, 6.0f, part == 1 ? 0.7f : 1.4f);
                if (part == 2) sound(level, top, SoundEvents.f_12513_, 3.0f, 0.8f);
                for (LivingEntity e : victims(level, caster, top.f_82479_, caster.m_20186_(), top.f_82481_, radius, 24.0)) {
                    if (e.m_6469_(source, part == 1 ? damage * 0.5F : damage)) {
                        push(e, top.f_82479_, top.f_82481_, 0.6, 0.3);
                    }
                }
            });
        }
        // Falls are planned at 40 ticks, after both waves.
        later(level, 40, () -> {
            List<LivingEntity> found = victims(level, caster, caster.m_20185_(), caster.m_20186_(), caster.m_20189_(), radius, 24.0);
            RandomSource random = caster.m_217043_();
            // Two random spots are added to the victims found, capped at 8; for example, 3 victims
            // give 5 falls and 10 victims give 8, on the first 8 found.
            int count = Math.min(8, found.size() + 2);
            float[] data = new float[1 + count * 5];
            data[0] = count;
            for (int i = 0; i < count; i++) {
                Vec3 p = i < found.size() ? found.get(i).m_20182_()
                        : caster.m_20182_().m_82520_(
                                (random.m_188500_() - 0.5) * radius * 1.4, 0.0, (random.m_188500_() - 0.5) * radius * 1.4);
                double y = GuidingAttacks.groundY(level, p.f_82479_, p.f_82480_ + 2.0, p.f_82481_);
                data[1 + i * 5] = (float) p.f_82479_;
                data[2 + i * 5] = (float) y;
                data[3 + i * 5] = (float) p.f_82481_;
                data[4 + i * 5] = GuidingAttacks.FALL_WARN;
                data[5 + i * 5] = 36.0F;
                // t takes the values 0, 10, 20 and 30, so each spot hits four times at a quarter
                // damage, starting FALL_WARN ticks after planning.
                for (int t = 0; t < 36; t += 10) {
                    later(level, GuidingAttacks.FALL_WARN + t, () -> {
                        for (LivingEntity e : victims(level, caster, p.f_82479_, y, p.f_82481_, 2.4F, 40.0)) {
                            if (e.m_6469_(source, damage * 0.25F)) {
                                // Every hit that lands adds one Corrode stack, so up to four
                                // stacks can come from one spot.
                                CorrodeEffect.addStack(e);
                            }
                        }
                    });
                }
            }
            send(level, caster, caster.m_20182_(), 6, data);
            sound(level, caster.m_20182_().m_82520_(0.0, 30.0, 0.0), SoundEvents.f_12542_, 6.0f, 0.4f);
        });
    }

    /**
     * Shared filter: it excludes entities that fail the liveness check, the caster, armour stands,
     * and players that either player-state check excludes.
     */
    private static boolean hittable(LivingEntity e, LivingEntity caster) {
        if (!e.m_6084_() || e == caster || e instanceof ArmorStand) return false;
        return !(e instanceof Player p && (p.m_7500_() || p.m_5833_()));
    }

    /** Hittable entities inside a vertical cylinder of radius r, from y - 1 to y + tall. */
    private static List<LivingEntity> victims(ServerLevel level, LivingEntity caster, double x, double y, double z, double r, double tall) {
        // The box is only a broad filter; the squared horizontal distance test below trims it to a
        // circle.
        AABB box = new AABB(x - r, y - 1.0, z - r, x + r, y + tall, z + r);
        List<LivingEntity> out = new ArrayList<>();
        for (LivingEntity e : level.m_6443_(LivingEntity.class, box, e -> hittable(e, caster))) {
            if (Mth.m_211589_(e.m_20185_() - x, e.m_20189_() - z) <= r * r) out.add(e);
        }
        return out;
    }

    private static void push(LivingEntity e, double cx, double cz, double horiz, double up) {
        double dx = e.m_20185_() - cx;
        double dz = e.m_20189_() - cz;
        // Direction is the horizontal vector away from the centre, normalised. The 0.05 floor
        // avoids dividing by zero at the centre. An entity 3 east and 4 south of the centre gives
        // d = 5 and a push of (0.6·horiz, up, 0.8·horiz).
        double d = Math.max(0.05, Math.sqrt(dx * dx + dz * dz));
        e.m_5997_(dx / d * horiz, up, dz / d * horiz);
        e.f_19864_ = true;
    }

    /** Distance from (px,pz) to the segment — Glitch's line hit test. */
    private static double distanceToSegment(double px, double pz, double sx, double sz, double ex, double ez) {
        double dx = ex - sx;
        double dz = ez - sz;
        double len2 = dx * dx + dz * dz;
        // t is the projection of the point onto the segment, clamped to [0, 1]; a near-zero-length
        // segment falls back to its start. For segment (0,0)–(10,0), point (5,3) gives t = 0.5 and
        // distance 3, while (-4,3) clamps to t = 0 and distance 5.
        double t = len2 < 1.0E-6 ? 0.0 : Mth.m_14008_(((px - sx) * dx + (pz - sz) * dz) / len2, 0.0, 1.0);
        return Math.sqrt(Mth.m_211589_(px - (sx + dx * t), pz - (sz + dz * t)));
    }

    /**
     * One scheduled action, with the absolute game time of its level at which it becomes due.
     */
    private record Timed(ServerLevel level, long at, Runnable action) {}
    private static final List<Timed> TIMED = new ArrayList<>();

    private static void later(ServerLevel level, int delay, Runnable action) {
        // Due time is the level's current game time plus the delay, so delays count ticks of that
        // level.
        TIMED.add(new Timed(level, level.m_46467_() + delay, action));
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent e) {
        // Actions run only in the END phase, once per server tick.
        if (e.phase != TickEvent.Phase.END || TIMED.isEmpty()) return;
        List<Timed> due = new ArrayList<>();
        // Due entries are moved out first and run afterwards. Actions can then call later()
        // themselves, as glitch does, without changing TIMED while it is being iterated.
        TIMED.removeIf(t -> {
            if (t.level().m_46467_() < t.at()) return false;
            due.add(t);
            return true;
        });
        for (Timed t : due) {
            t.action().run();
        }
    }

    @SubscribeEvent
    public static void onServerStopped(ServerStoppedEvent e) {
        // Drops pending actions so none carry over into the next server session.
        TIMED.clear();
    }

    private static void sound(ServerLevel level, Vec3 pos, SoundEvent sound, float volume, float pitch) {
        // With no player passed, nobody near the position is left out, and every sound is in the
        // players category.
        level.m_6263_(null, pos.f_82479_, pos.f_82480_, pos.f_82481_, sound, SoundSource.PLAYERS, volume, pitch);
    }

    private static void send(ServerLevel level, LivingEntity caster, Vec3 pos, int kind, float... data) {
        // The packet carries the caster's id, an effect kind (0 bursts, 3 beam, 5 tower, 6 falls,
        // 7 line) and its floats, and goes to players within VFX_RANGE of the block at pos.
        ModNetwork.sendToNear(level, BlockPos.m_274446_(pos), VFX_RANGE, new GuidingVfxPacket(caster.m_19879_(), kind, data));
    }
}
