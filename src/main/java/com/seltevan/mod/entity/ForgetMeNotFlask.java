package com.seltevan.mod.entity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.ThrowableItemProjectile;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionUtils;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * A thrown flask carrying potion effects, launched in a high lob whose speed
 * is solved per throw so it lands at the aimed point.
 *
 * <p>On impact the splash runs server-side: each effect is applied to up to
 * {@link #MAX_TARGETS} living entities within {@link #RADIUS}, scaled by a
 * falloff that is full at the flask and zero at the radius. An entity event
 * then tells the client to play the burst.</p>
 */
public class ForgetMeNotFlask extends ThrowableItemProjectile {

    /** Splash radius around the point of impact. */
    public static final double RADIUS = 4.0;

    /** Most victims one flask can strike in a single burst. */
    public static final int MAX_TARGETS = 5;

    /** Launch elevation in degrees above the horizontal. */
    public static final float ARC_PITCH = 64f;

    /** Entity event byte that triggers the client-side burst. */
    public static final byte BURST = 3;

    /** Number of recent client-side positions kept for the trail. */
    public static final int TRAIL = 8;

    /** Run when the burst event is received; does nothing by default. */
    public static Consumer<ForgetMeNotFlask> BURST_HOOK = flask -> {};

    /**
     * Ring buffer of recent positions, newest at index 0; only entries below trailCount are
     * filled, the rest stay null.
     */
    private final Vec3[] trail = new Vec3[TRAIL];

    private int trailCount = 0;

    public ForgetMeNotFlask(EntityType<? extends ForgetMeNotFlask> type, Level level) {
        super(type, level);
    }

    public ForgetMeNotFlask(Level level, LivingEntity shooter) {
        super(ModEntities.FORGET_ME_NOT_FLASK.get(), shooter, level);
    }

    @Override
    protected Item m_7881_() {
        return Items.f_42736_;
    }

    @Override
    protected float m_7139_() {
        return 0.06f;
    }

    /**
     * Throws the flask at a fixed pitch towards the given point. The speed is
     * found by bisection against a simulated flight, so the flask comes down
     * at the target's height at the target's horizontal distance.
     */
    public void lobAt(double x, double y, double z, float inaccuracy) {
        double dx = x - this.m_20185_();
        double dz = z - this.m_20189_();
        double run = Math.sqrt(dx * dx + dz * dz);
        double rise = y - this.m_20186_();
        double pitch = Math.toRadians(ARC_PITCH);

        // Bisection keeps reach(low) short of the run and reach(high) at or past it; 24 halvings
        // shrink the 2.98-wide bracket to under 2e-7. The flask is launched at high, the end that
        // reaches.
        double low = 0.02;
        double high = 3.0;
        for (int i = 0; i < 24; i++) {
            double speed = (low + high) / 2;
            // A speed whose lob never comes down to the target height within 400 ticks returns -1,
            // which counts as short, so bisection raises the speed.
            if (reach(speed, pitch, rise) < run) {
                low = speed;
            } else {
                high = speed;
            }
        }

        // With no horizontal run the direction is undefined; zero keeps it from dividing by almost
        // nothing, and the lob goes nearly straight up.
        double ux = run < 1.0E-3 ? 0 : dx / run;
        double uz = run < 1.0E-3 ? 0 : dz / run;
        // The direction is a unit vector tilted by the pitch; shoot scales it to the solved speed
        // and adds the inaccuracy spread.
        this.m_6686_(ux * Math.cos(pitch), Math.sin(pitch), uz * Math.cos(pitch), (float) high, inaccuracy);
    }

    /**
     * The horizontal distance covered when the descending flask crosses the
     * height {@code rise}, stepping with the projectile's drag and gravity.
     * Returns -1 if that does not happen within 400 ticks.
     */
    private double reach(double speed, double pitch, double rise) {
        // Each step moves first, then applies drag 0.99 and the projectile's own gravity, so this
        // must use m_7139_ to match real flight.
        double h = speed * Math.cos(pitch);
        double v = speed * Math.sin(pitch);
        double s = 0;
        double y = 0;
        for (int step = 0; step < 400; step++) {
            double nx = s + h;
            double ny = y + v;
            h *= 0.99;
            v = v * 0.99 - this.m_7139_();
            // Only a falling crossing counts, so with a target above the launch height the rising
            // pass is ignored and the far, descending landing is chosen.
            if (ny < y && ny <= rise) {
                // Linear interpolation within the tick: e.g. y=2, ny=-1, rise=0 gives portion 2/3
                // of that tick's horizontal step.
                double portion = (y - rise) / (y - ny);
                return s + (nx - s) * Math.max(0, Math.min(1, portion));
            }
            s = nx;
            y = ny;
        }
        return -1;
    }

    public int colour() {
        return PotionUtils.m_43575_(this.m_7846_());
    }

    public int trailCount() {
        return trailCount;
    }

    public net.minecraft.world.phys.Vec3 trailPoint(int index) {
        return trail[index];
    }

    @Override
    public void m_8119_() {
        // The trail is recorded only on the client, where it is drawn; the server never fills it.
        if (this.m_9236_().f_46443_) {
            // Shift the position history (newest first) while the flask is
            // in flight.
            System.arraycopy(trail, 0, trail, 1, TRAIL - 1);
            trail[0] = this.m_20182_();
            trailCount = Math.min(TRAIL, trailCount + 1);
        }
        super.m_8119_();
    }

    @Override
    protected void m_6532_(HitResult hit) {
        super.m_6532_(hit);
        // Effects, sound, and removal happen on the server only; the client learns of the burst
        // through the entity event.
        if (this.m_9236_().f_46443_) {
            return;
        }

        splash();
        // The event is broadcast before the flask is discarded, so clients still have the entity
        // to run BURST_HOOK against.
        this.m_9236_().m_7605_(this, BURST);
        this.m_146870_();
    }

    @Override
    public void m_7822_(byte event) {
        if (event == BURST) {
            ForgetMeNotFlask.BURST_HOOK.accept(this);
        } else {
            super.m_7822_(event);
        }
    }

    /**
     * Applies the brew to up to {@link #MAX_TARGETS} living entities within
     * {@link #RADIUS}, each effect scaled by a falloff that is full at the
     * flask and zero at the radius. Server-side only.
     */
    private void splash() {
        List<MobEffectInstance> effects = new ArrayList<>(PotionUtils.m_43547_(this.m_7846_()));

        // The break sound plays even when the flask holds no effects.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12436_, SoundSource.NEUTRAL, 1.0f,
                0.9f + this.f_19796_.m_188501_() * 0.2f);

        if (effects.isEmpty()) {
            return;
        }

        // The box is half as tall as it is wide; canSplash then trims its corners to a true sphere
        // of RADIUS.
        AABB reach = this.m_20191_().m_82377_(RADIUS, RADIUS / 2, RADIUS);
        List<LivingEntity> caught = new ArrayList<>();
        for (LivingEntity entity : this.m_9236_().m_6443_(LivingEntity.class, reach, this::canSplash)) {
            // Entities beyond the first MAX_TARGETS in query order are left untouched, whatever
            // their distance.
            if (caught.size() >= MAX_TARGETS) {
                break;
            }
            caught.add(entity);
        }
        for (LivingEntity entity : caught) {
            apply(entity, effects);
        }
    }

    private boolean canSplash(LivingEntity entity) {
        return entity.m_6084_() && entity.m_5801_()
                && entity != this.m_19749_()
                && !Manus.is(entity)
                && this.m_20280_(entity) <= RADIUS * RADIUS;
    }

    private void apply(LivingEntity entity, List<MobEffectInstance> effects) {
        double distance = Math.sqrt(this.m_20280_(entity));
        // Linear falloff: an entity 1 block away from a radius-4 flask gets scale 0.75.
        double scale = 1.0 - distance / RADIUS;
        if (scale <= 0.0) {
            return;
        }

        for (MobEffectInstance effect : effects) {
            MobEffect type = effect.m_19544_();
            // Instant effects are applied once with the scale as strength; lasting ones instead
            // get a scaled duration.
            if (type.m_8093_()) {
                type.m_19461_(this, this.m_19749_(), entity, effect.m_19564_(), scale);
            } else {
                // Rounds to nearest: 0.75 of 200 ticks gives 150; results of a second or less are
                // skipped entirely.
                int duration = (int) (scale * effect.m_19557_() + 0.5);
                if (duration <= 20) {
                    continue;
                }
                entity.m_147207_(new MobEffectInstance(type, duration, effect.m_19564_(),
                        effect.m_19571_(), effect.m_19572_()), this.m_19749_());
            }
        }
    }

    /** A flask item carrying the given effect. */
    public static net.minecraft.world.item.ItemStack flaskOf(MobEffectInstance effect) {
        net.minecraft.world.item.ItemStack stack = new net.minecraft.world.item.ItemStack(Items.f_42736_);
        PotionUtils.m_43552_(stack, java.util.List.of(effect));
        return stack;
    }
}
