/*
 * Runs a merchant NPC that never despawns and sets up a fixed goal list. Sneak-clicks toggle
 * whether she follows the clicking player, and plain clicks play a voice sound and open her shop.
 * Both of these happen only on the server. The follow target is stored as a UUID and turned back
 * into a player through the level on each lookup. Player damage is refused unless the attacker is
 * in creative mode.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.menu.LilyaMenu;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

/**
 * Lilya - a merchant NPC. Sneak-click toggles whether she follows you; a plain
 * click opens her shop. Only creative players can hurt her.
 */
public class LilyaEntity extends PathfinderMob implements IslandFollower {

    /**
     * Null means she follows no one; the value is set only through setFollowUUID.
     */
    @Nullable private UUID followUUID;

    public LilyaEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        this.m_21530_();              // never despawn
    }

    /**
     * Ignores the distance and always answers false, matching the constructor's never-despawn
     * call.
     */
    @Override public boolean m_6785_(double distSqr) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_().m_22268_(Attributes.f_22276_, 20.0).m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Shares priority 0 with the float goal, so returning to her zone ranks above following
        // (1), wandering (3) and her routine (6).
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));
    }

    @Override @Nullable
    public Player getFollowPlayer() {
        if (followUUID == null) return null;
        // Only the UUID is kept, so a player who is not found in her current level yields null
        // here.
        return m_9236_().m_46003_(followUUID);
    }

    @Override @Nullable
    public UUID getFollowUUID() { return followUUID; }
    @Override public void setFollowUUID(@Nullable UUID uuid) { this.followUUID = uuid; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (player.m_36341_()) {
            // The toggle and its chat reply run only on the server, so the follow state flips once
            // per click rather than once on each side.
            if (!m_9236_().m_5776_()) {
                // Reports the follow state after the flip, which picks the reply: true gives the
                // follow line, false the stay line.
                boolean now = toggleFollow(player);
                player.m_213846_(Component.m_237113_(now ? "§8[§bLilya§8] §rFine. Lead on, I'll keep pace."
                        : "§8[§bLilya§8] §rGood. I was enjoying this spot."));
            }
            return InteractionResult.m_19078_(m_9236_().m_5776_());
        }
        // click without sneaking -> open her shop
        if (!m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            playVoice();
            LilyaMenu.open(sp);
        }
        return InteractionResult.m_19078_(m_9236_().m_5776_());
    }

    private void playVoice() {
        // Pitch is 0.8 plus a random fraction of 0.2, so it varies between 0.8 and 1.0 at half
        // volume.
        m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12503_,
                SoundSource.NEUTRAL, 0.5f, 0.8f + f_19796_.m_188501_() * 0.2f);
    }

    // players outside creative mode can't hurt her
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only player sources are filtered; non-player sources fall through to normal damage
        // handling.
        if (source.m_7639_() instanceof Player p && !p.m_7500_()) return false;
        return super.m_6469_(source, amount);
    }
}
