/*
 * Runs an island NPC whose right-click either toggles following, when the player crouches, or
 * plays a voice line and opens the Sotheby menu, on the server only. followUUID is its only
 * per-instance state, exposed through the IslandFollower methods. Goals, attributes and the
 * player-damage rule match SonettoEntity's.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.menu.SothebyMenu;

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
 * Sotheby — an island NPC. Right-click opens the Sotheby menu;
 * crouch-right-click toggles Follow. Invulnerable to non-creative
 * players. Does not despawn.
 */
public class SothebyEntity extends PathfinderMob implements IslandFollower {

    /**
     * Null means no follow target; getFollowPlayer resolves it through m_46003_ on each call.
     */
    @Nullable
    private java.util.UUID followUUID;

    public SothebyEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        m_21530_(); // never despawn
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0D)
                .m_22268_(Attributes.f_22279_, 0.25D);
    }

    @Override
    protected void m_8099_() {
        // Two goals share priority 0; FollowSummonerGoal at 1 comes before looking, wandering and
        // the routine at 6.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0D));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));

    }

    // ─── IslandFollower ──────────────────────────────────────────

    @Override
    @Nullable
    public Player getFollowPlayer() {
        return followUUID == null ? null : m_9236_().m_46003_(followUUID);
    }

    @Override
    @Nullable
    public java.util.UUID getFollowUUID() { return followUUID; }

    @Override
    public void setFollowUUID(@Nullable java.util.UUID id) { this.followUUID = id; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Crouching wins over everything else, so the menu is never opened on a crouch-click.
        if (player.m_36341_()) {
            if (!m_9236_().m_5776_()) {
                boolean now = toggleFollow(player);
                // now is the value toggleFollow returned, and it picks the follow or the stay
                // line.
                player.m_213846_(Component.m_237113_(now
                        ? "§8[§6Sotheby§8] §rLead on. I never mind seeing new stock."
                        : "§8[§6Sotheby§8] §rHere will do. The light is good for appraising."));
            }
            return InteractionResult.m_19078_(m_9236_().m_5776_());
        }

        // Every held item takes this path; no item is checked or consumed.
        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            playVoice();
            // Opening is left to SothebyMenu.open, which receives only the player.
            com.seltevan.mod.menu.SothebyMenu.open(sp);
        }
        // Returns the m_19078_ result for the m_5776_ flag whether or not anything ran.
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    private void playVoice() {
        // Pitch is 1.0 plus 0.2 times m_188501_, so 0.5 gives 1.1, a little lower than Sonetto's
        // 1.25 for the same value.
        this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12503_, SoundSource.NEUTRAL,
                0.5F, 1.0F + this.f_19796_.m_188501_() * 0.2F);
    }

    // ─── Invulnerable to non-creative players ────────────────────

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only a Player source with m_7500_ false is refused; a null or non-player m_7639_ goes to
        // super.
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }
}
