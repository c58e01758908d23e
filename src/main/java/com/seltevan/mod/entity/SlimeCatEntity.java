package com.seltevan.mod.entity;

import com.seltevan.mod.critter.CritterAbilities;
import com.seltevan.mod.critter.CritterArtifacts;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ExperienceOrb;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import software.bernie.geckolib.core.animation.AnimationController;

/**
 * Slime Cat — two roles in one body:
 *
 * <ul>
 *   <li><b>PANSY — Funnel.</b> Pulls nearby loose items and XP orbs
 *       toward its owner while tamed and not staying.</li>
 *   <li><b>IMP — Splash Pounce.</b> Leaps at its target and damages and
 *       knocks up foes around where it lands.</li>
 * </ul>
 *
 * It takes no fall damage.
 */
public class SlimeCatEntity extends CarbunclewEntity {

    // ── BALANCE TUNING ───────────────────────────────────────────
    public static final double POUNCE_MIN = 3.0D;
    public static final double POUNCE_MAX = 8.0D;
    /** Landing knockup ring radius. */
    public static final double SPLASH_RADIUS = 2.5D;
    /** Cast interval in ticks (8 s). */
    public static final int POUNCE_COOLDOWN = 160;
    public static final float SPLASH_DAMAGE = 1.2F;
    /** Item-magnetism radius around the cat. */
    public static final double MAGNET_RADIUS = 5.0D;
    // ─────────────────────────────────────────────────────────────
    // Species stat bias.
    private static final double[] BIAS = {1.0, 0.8, 1.1, 1.1};

    public static final String TRIGGER_LAND = "land";

    /**
     * Starts at 60, so a fresh cat can pounce after 3 s rather than the full 8 s.
     */
    private int pounceCooldown = 60;
    /** Ticks airborne during a pounce; -1 when not pouncing. */
    private int airborne = -1;

    public SlimeCatEntity(EntityType<? extends net.minecraft.world.entity.PathfinderMob> type, Level level) {
        super(type, level);
    }

    @Override
    protected double attackImpactSeconds() { return 0.25; }
    @Override
    protected double attackClipSeconds() { return 0.5; }
    @Override
    public String speciesId() { return "slime_cat"; }
    @Override
    protected double[] speciesBias() { return BIAS; }

    @Override
    protected void registerSpeciesTriggers(software.bernie.geckolib.core.animation.AnimationController<CarbunclewEntity> main) {
        main.triggerableAnim("ability", clip("pounce", false));
        main.triggerableAnim(TRIGGER_LAND, clip("land", false));
    }

    // ─── No fall damage ──────────────────────────────────────────

    @Override
    public boolean m_142535_(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        // Always returns false, so falls never hurt the cat, and that includes the landing of its
        // own pounce.
        return false;
    }

    // ─── SERVER TICK ─────────────────────────────────────────────

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Server only; the cast to ServerLevel below depends on this check.
        if (m_9236_().m_5776_()) return;
        ServerLevel level = (ServerLevel) m_9236_();

        if (airborne >= 0) {
            airborne++;
            // Landed: on ground or in water after a few ticks in the air,
            // or forced after 3 s in flight.
            if ((airborne > 4 && (m_20096_() || m_20069_())) || airborne > 60) {
                land(level);
            }
        } else {
            if (pounceCooldown > 0) {
                pounceCooldown--;
            } else {
                LivingEntity target = m_5448_();
                // The pounce only starts from the ground. If it is blocked, the cooldown stays at
                // zero and the checks run again every tick.
                if (target != null && target.m_6084_() && !isStaying() && m_20096_()) {
                    double d = m_20280_(target);
                    // Both limits are squared: the target must be 3 to 8 blocks away, which is 9
                    // to 64 in squared distance.
                    if (d >= POUNCE_MIN * POUNCE_MIN && d <= POUNCE_MAX * POUNCE_MAX
                            && m_142582_(target)) {
                        leap(level, target);
                    }
                }
            }
        }

        // ── PANSY FUNNEL (passive) ───────────────────────────────
        if (f_19797_ % 5 == 0 && isTamed() && !isStaying()) magnet(level);
    }

    // ─── ABILITY: Splash Pounce ──────────────────────────────────

    private void leap(ServerLevel level, LivingEntity target) {
        pounceCooldown = POUNCE_COOLDOWN;
        airborne = 0;
        triggerAnim("main", "ability");

        // Leap toward the target, horizontal speed scaled by distance.
        Vec3 to = target.m_20182_().m_82546_(m_20182_());
        // This is the horizontal distance only. A target straight above or below leaves flat at 0,
        // and the division below gives NaN, but the minimum-range check makes that need at least 3
        // blocks of pure vertical gap.
        double flat = Math.sqrt(to.f_82479_ * to.f_82479_ + to.f_82481_ * to.f_82481_);
        // Speed is 0.13 per block, capped at 1.1. At 5 blocks it is 0.65; from about 8.5 blocks on
        // it reaches the cap.
        double speed = Math.min(1.1D, flat * 0.13D);
        m_20334_(to.f_82479_ / flat * speed, 0.62D, to.f_82481_ / flat * speed);
        // The velocity is flagged as changed so the leap is sent to clients.
        f_19812_ = true;
        // Pathing is stopped, so the navigator does not overwrite the leap velocity.
        m_21573_().m_26573_();

        m_5496_(SoundEvents.f_12387_, 1.0F, 1.3F);
        level.m_8767_(ParticleTypes.f_123753_,
                m_20185_(), m_20186_() + 0.1, m_20189_(),
                12, 0.3, 0.05, 0.3, 0.05);
    }

    private void land(ServerLevel level) {
        airborne = -1;
        triggerAnim("main", TRIGGER_LAND);
        m_5496_(SoundEvents.f_12390_, 1.2F, 0.8F);
        m_5496_(SoundEvents.f_12388_, 1.0F, 1.1F);

        level.m_8767_(ParticleTypes.f_123753_,
                m_20185_(), m_20186_() + 0.2, m_20189_(),
                40, 1.0, 0.1, 1.0, 0.15);
        // With an attack damage of 4, each foe takes 4 × 1.2 = 4.8 damage.
        float damage = (float) m_21133_(Attributes.f_22281_) * SPLASH_DAMAGE;
        for (LivingEntity foe : CritterAbilities.foesNear(this, SPLASH_RADIUS)) {
            float before = foe.m_21223_();
            if (foe.m_6469_(m_269291_().m_269333_(this), damage)) {
                CritterArtifacts.lifesteal(this, Math.max(0.0F, before - foe.m_21223_()));
                CritterArtifacts.onHit(this, foe);
            }
            // Knock the foe upward.
            Vec3 v = foe.m_20184_();
            // The upward speed is raised to at least 0.55 and never lowered. The knock-up applies
            // even when the hurt call fails, for example against an invulnerable foe.
            foe.m_20334_(v.f_82479_, Math.max(v.f_82480_, 0.55D), v.f_82481_);
            foe.f_19864_ = true;
        }
    }

    // ─── EXPLOIT: Pansy Funnel (passive item magnetism) ──────────

    private void magnet(ServerLevel level) {
        Player owner = getOwnerPlayer();
        // No pull happens for a missing or spectating owner, an owner in another level, or one
        // more than 24 blocks from the cat (576 squared).
        if (owner == null || owner.m_5833_() || owner.m_9236_() != level
                || m_20280_(owner) > 24 * 24) return;

        Vec3 home = owner.m_20182_().m_82520_(0.0, 0.5, 0.0);
        boolean moved = false;

        for (ItemEntity item : level.m_6443_(ItemEntity.class,
                m_20191_().m_82400_(MAGNET_RADIUS),
                e -> e.m_6084_() && !e.m_32063_())) {
            moved |= pull(item, home);
        }
        for (ExperienceOrb orb : level.m_6443_(ExperienceOrb.class,
                m_20191_().m_82400_(MAGNET_RADIUS), Entity::m_6084_)) {
            moved |= pull(orb, home);
        }
        // A faint trail so the funnel reads.
        if (moved && f_19797_ % 20 == 0) {
            level.m_8767_(ParticleTypes.f_123753_,
                    m_20185_(), m_20186_() + 0.8, m_20189_(),
                    3, 0.2, 0.2, 0.2, 0.0);
        }
    }

    /** Pull one loose pickup toward {@code home}. Returns whether it moved. */
    private static boolean pull(Entity e, Vec3 home) {
        Vec3 to = home.m_82546_(e.m_20182_());
        double len = to.m_82553_();
        // Pickups within 1.2 blocks are left alone. This avoids overshoot jitter and a division by
        // a length near zero.
        if (len < 1.2D) return false;
        // The velocity is replaced with a fixed 0.35 per tick toward home plus a small 0.04 lift,
        // whatever the distance.
        e.m_20256_(to.m_82490_(0.35D / len).m_82520_(0.0, 0.04D, 0.0));
        e.f_19864_ = true;
        return true;
    }
}
