/*
 * Defines Ms. NewBabel as a mob that keeps the player she follows as a stored UUID and runs a goal
 * list of floating, following, zone return, wandering, looking and the idle routine. Crouch-using
 * her toggles following on the server and answers in chat. A plain use on the server plays a voice
 * cue and then opens her menu. Damage credited to a non-creative player is refused, and all other
 * damage goes through the normal mob handling.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.menu.NewbabelMenu;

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
 * Ms. NewBabel, a non-combat NPC: no attack goals, never despawns, and
 * non-creative players can't hurt her.
 */
public class NewbabelEntity extends PathfinderMob implements IslandFollower {

    /**
     * Only the UUID is kept, so getFollowPlayer looks the player up again on every call and gets
     * null while that player is not in this level.
     */
    @Nullable private UUID followUUID;

    public NewbabelEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Marks her persistent so that normal despawning skips her.
        this.m_21530_();
    }

    /**
     * Returning false means distance from players never causes her removal.
     */
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        // Max health 20 and movement speed 0.25, laid over the base mob attributes.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected void m_8099_() {
        // Lower numbers take precedence. The float goal and NpcZoneReturnGoal share priority 0,
        // and the return goal declares no flags, so it neither blocks nor waits on the others.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        // Priority 6 is the lowest here, so the routine, which claims move and look, starts only
        // when no higher running goal already holds those controls.
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));
    }

    @Override @Nullable public Player getFollowPlayer() {
        return followUUID == null ? null : this.m_9236_().m_46003_(followUUID);
    }
    @Override @Nullable public UUID getFollowUUID() { return followUUID; }
    @Override public void setFollowUUID(@Nullable UUID id) { this.followUUID = id; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Crouch-use toggles the follow order; plain use opens her menu.
        if (player.m_36341_()) {
            // The follow state changes only on the server; the client just returns the sided
            // result below.
            if (!this.m_9236_().m_5776_()) {
                // The returned flag is the new follow state, and it picks which reply she sends.
                boolean now = this.toggleFollow(player);
                player.m_213846_(Component.m_237113_(now
                        ? "§8[§dMs. NewBabel§8] §rOf course. Mind the little ones underfoot."
                        : "§8[§dMs. NewBabel§8] §rI'll wait here. The lodge won't run itself."));
            }
            // Returning here keeps a crouch-use from also opening the menu.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        // The menu opens only on the server and only for a ServerPlayer.
        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            playVoice();
            NewbabelMenu.open(sp, this);
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** Short voice cue when the menu opens. */
    private void playVoice() {
        // Volume is 0.45 and pitch ranges from 1.25 to 1.40, driven by a random float in [0,1).
        // The null player lets everyone nearby hear it, including the one who clicked.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12503_, SoundSource.NEUTRAL,
                0.45F, 1.25F + this.f_19796_.m_188501_() * 0.15F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A non-creative player credited with the damage gets false and does no harm. Mobs,
        // sources with no entity, and creative players get normal handling.
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }
}
