package com.seltevan.mod.client.storm;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.TerrainParticle;
import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.world.level.block.state.BlockState;

/**
 * A small fragment of a block that the Storm lifts off the ground. It trembles in place for a
 * moment, flickers and greys, then rises with the wind, shrinking and fading as it goes.
 *
 * <p>Built on {@link TerrainParticle}, so a fragment keeps the texture and tint of the block it
 * came from.
 */
public class StormFragmentParticle extends TerrainParticle {

    /**
     * Live fragments, counted up on spawn and down once on removal ({@link #m_107274_}).
     */
    static int live = 0;

    /**
     * Spawn position, kept so the trembling phase jitters around a fixed point instead of
     * wandering.
     */
    private final double homeX;
    private final double homeY;
    private final double homeZ;
    /** The colour this fragment started with. */
    private final float baseR;
    private final float baseG;
    private final float baseB;
    private final float baseSize;
    private final float flicker;
    /**
     * Guards the live counter so a second removal call never decrements it twice.
     */
    private boolean counted = true;

    StormFragmentParticle(ClientLevel level, double x, double y, double z, BlockState state,
                          BlockPos pos) {
        super(level, x, y, z, 0, 0, 0, state, pos);
        this.f_107217_ = 0.0D;
        this.f_107216_ = 0.0D;
        this.f_107215_ = 0.0D;
        this.f_107226_ = 0.0F;
        this.f_172258_ = 1.0F;
        this.f_107219_ = false;
        this.homeX = x;
        this.homeY = y;
        this.homeZ = z;
        // Lifetime in ticks, 50 to 89 inclusive, since the bound of 40 is exclusive.
        this.f_107225_ = 50 + this.f_107223_.m_188503_(40);
        this.baseSize = 0.05F + this.f_107223_.m_188501_() * 0.07F;
        this.f_107663_ = this.baseSize;
        this.baseR = this.f_107227_;
        this.baseG = this.f_107228_;
        this.baseB = this.f_107229_;
        // Random phase in radians (0 to 2π) so fragments spawned together do not flicker in step.
        this.flicker = this.f_107223_.m_188501_() * 6.2831855F;
        live++;
    }

    @Override
    public void m_5989_() {
        // Position history first, so rendering interpolates between ticks.
        this.f_107209_ = this.f_107212_;
        this.f_107210_ = this.f_107213_;
        this.f_107211_ = this.f_107214_;

        // Age is compared before the increment, so the fragment ages for exactly its lifetime
        // before breaking down.
        if (this.f_107224_++ >= this.f_107225_) {
            breakDown();
            m_107274_();
            return;
        }

        // Age as a fraction of life: gathering below 0.2, torn loose up to 0.45, rising after
        // that.
        float t = (float) this.f_107224_ / this.f_107225_;
        if (t < 0.2F) {
            // Gathering: it trembles around its home spot before it goes anywhere.
            m_107264_(this.homeX + (this.f_107223_.m_188501_() - 0.5F) * 0.012F, this.homeY,
                    this.homeZ + (this.f_107223_.m_188501_() - 0.5F) * 0.012F);
            return;
        }
        if (t < 0.45F) {
            // Torn loose: the colour flickers and drains halfway toward grey while it starts to rise.
            float k = (t - 0.2F) / 0.25F;
            float w = Mth.m_14031_(this.f_107224_ * 1.3F + this.flicker);
            float grey = (this.baseR + this.baseG + this.baseB) / 3.0F;
            float lift = k * 0.5F;
            // Red and blue swing in opposite directions with the same wave, and the result is
            // clamped to 0 to 1 so the flicker cannot push a channel out of range.
            this.f_107227_ = Mth.m_14036_(Mth.m_14179_(lift, this.baseR, grey) * (1.0F + 0.22F * w), 0.0F, 1.0F);
            this.f_107228_ = Mth.m_14036_(Mth.m_14179_(lift, this.baseG, grey)
                    * (1.0F + 0.08F * Mth.m_14031_(this.f_107224_ * 0.9F + this.flicker)), 0.0F, 1.0F);
            this.f_107229_ = Mth.m_14036_(Mth.m_14179_(lift, this.baseB, grey) * (1.0F - 0.2F * w), 0.0F, 1.0F);
            this.f_107216_ = 0.002F;
        } else {
            // Progress through the last phase, from 0 at t = 0.45 to 1 at death.
            float k = (t - 0.45F) / 0.55F;
            // Shrinking and fading while it climbs faster and the wind carries it sideways.
            this.f_107663_ = this.baseSize * (1.0F - 0.75F * k);
            // Alpha falls as 1 − k², slowly at first; at k = 0.5 it is still 0.75.
            this.f_107230_ = 1.0F - k * k;
            // Climb speed grows faster after t = 0.75 and is capped at 0.09 per tick.
            this.f_107216_ = Math.min(this.f_107216_ + (t > 0.75F ? 0.003F : 0.0012F), 0.09F);
            this.f_107215_ = StormVfx.windX() * 0.7F;
            this.f_107217_ = StormVfx.windZ() * 0.7F;
        }
        m_6257_(this.f_107215_, this.f_107216_, this.f_107217_);
    }

    /**
     * At the end of its life, one fragment in three leaves a fine-dust mote behind, tinted a little
     * darker than the block colour.
     */
    private void breakDown() {
        if (this.f_107223_.m_188503_(3) != 0) {
            return;
        }
        // Each channel is scaled by 200 rather than 255, which darkens it; a base of 1.0 gives 200
        // (0xC8).
        int rgb = ((int) (this.baseR * 200) << 16) | ((int) (this.baseG * 200) << 8)
                | (int) (this.baseB * 200);
        StormVfxSpawner.addMote(this.f_107208_, this.f_107212_, this.f_107213_, this.f_107214_,
                StormMoteParticle.Kind.FINE_DUST, rgb);
    }

    @Override
    public void m_107274_() {
        if (this.counted) {
            this.counted = false;
            // Floored at zero so the counter never goes negative.
            live = Math.max(0, live - 1);
        }
        super.m_107274_();
    }
}
