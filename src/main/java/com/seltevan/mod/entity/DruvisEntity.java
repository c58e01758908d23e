/*
 * Defines a non-hostile mob that is kept from despawning, runs goals for healing, following, zone
 * return, wandering and a routine, and responds when a player uses it. Sneak-use toggles following
 * on the server and reports the new state in chat; plain use plays two sounds and opens the
 * workshop menu. The followed player is stored only as a UUID, and each lookup resolves it against
 * the current level. Damage from players who are not in creative is refused.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.menu.DruvisMenu;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.SimpleMenuProvider;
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
import net.minecraftforge.network.NetworkHooks;

/**
 * Druvis — peaceful NPC. Wanders, heals wounded players, can follow a player
 * and opens his workshop menu on interaction. Only creative players can hurt him.
 */
public class DruvisEntity extends PathfinderMob implements IslandFollower {

    /** UUID of the player Druvis is currently tailing (null = staying put). */
    @Nullable
    private UUID followUUID;

    public DruvisEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Never despawns.
        this.m_21530_();
    }

    /**
     * Returns false at any distance, so how far away players are never makes him eligible for
     * removal.
     */
    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0) // 10 hearts
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    /**
     * Lower numbers win. Float and zone return share 0. Healing and following share 1 and both
     * claim movement and look, so whichever of the two starts first keeps control until it stops.
     */
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new DruvisHealGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));
    }

    // --- IslandFollower ---
    @Override @Nullable
    public Player getFollowPlayer() {
        // A null UUID means he stays put. Otherwise the lookup gives null whenever that player is
        // not in his level, and the follow goal treats that as nothing to follow.
        if (this.followUUID == null) return null;
        return this.m_9236_().m_46003_(this.followUUID);
    }
    @Override @Nullable
    public UUID getFollowUUID() { return this.followUUID; }
    @Override
    public void setFollowUUID(@Nullable UUID id) { this.followUUID = id; }

    // --- Interaction: sneak = follow/stay, open = workshop ---
    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Sneak-use toggles following, but the toggle and the chat message happen only on the
        // server. Both sides return the same side-aware success result.
        if (player.m_36341_()) {
            if (!this.m_9236_().m_5776_()) {
                // True picks the follow message and false picks the stay message.
                boolean now = toggleFollow(player);
                player.m_213846_(Component.m_237113_(now
                        ? "§8[§aDruvis§8] §rI'll follow you."
                        : "§8[§aDruvis§8] §rI'll stay here."));
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        // The screen can only be opened for a server-side player, so on the client the sounds and
        // the menu are skipped.
        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            this.playVoice();
            this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                    net.minecraft.sounds.SoundEvents.f_144243_, net.minecraft.sounds.SoundSource.NEUTRAL, 0.8f, 1.1f);
            NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                    (id, inv, p) -> new DruvisMenu(id, inv),
                    Component.m_237113_("§2Druvis's Workshop")));
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** Plays his voice with a slightly randomised pitch. */
    private void playVoice() {
        // Pitch is 0.9 plus a random fraction of 0.3, so it lands between 0.9 and just under 1.2.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12503_, SoundSource.NEUTRAL,
                0.5f, 0.9f + this.f_19796_.m_188501_() * 0.3f);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only a player who is not in creative is turned away, and returning false leaves him
        // unharmed. Creative players and sources with no player behind them go through normally.
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) return false;
        return super.m_6469_(source, amount);
    }
}
