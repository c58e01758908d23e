/*
 * Defines Matilda, a passive pathfinding NPC that can follow one player and otherwise moves with
 * the shared NPC goals. The followed player is kept as a nullable UUID and looked up in the level
 * each time it is needed. Shift-interacting toggles following and sends a chat line. A plain
 * interaction opens the info menu tinted with the player's aura colour. Player damage is dropped
 * unless the player passes the m_7500_ check.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.menu.MatildaInfoMenu;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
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

public class MatildaEntity extends PathfinderMob implements IslandFollower {

    /**
     * Null means she follows nobody; FollowSummonerGoal and the IslandFollower methods read this
     * field.
     */
    @Nullable
    private UUID followUUID;

    public MatildaEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        this.m_21530_();
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false;
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        // Shares priority 0 with FloatGoal, so both can run together as long as they claim
        // different flags.
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));
    }

    @Override
    @Nullable
    public Player getFollowPlayer() {
        // Resolves the UUID against the current level on each call. It returns null when no player
        // with that UUID is found there, and also when no UUID is set.
        return this.followUUID == null ? null : this.m_9236_().m_46003_(this.followUUID);
    }

    @Override
    @Nullable
    public UUID getFollowUUID() {
        return this.followUUID;
    }

    @Override
    public void setFollowUUID(@Nullable UUID id) {
        this.followUUID = id;
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        if (player.m_36341_()) {
            if (!this.m_9236_().m_5776_()) {
                // The boolean from toggleFollow picks the reply: true gives the follow line and
                // false the stay line.
                boolean now = this.toggleFollow(player);
                player.m_213846_(Component.m_237113_(now
                        ? "§8[§dMatilda§8] §rI'll follow you."
                        : "§8[§dMatilda§8] §rI'll stay here."));
            }
            // Both branches return the result built from the m_5776_ flag, so client and server
            // give the same answer for the same interaction.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        // Non-shift interact opens Matilda's info menu.
        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            // The menu gets the player's aura colour from ArcanistData, read on the server side at
            // the moment of opening.
            MatildaInfoMenu.open(sp, ArcanistData.getAuraColor(sp));
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** Only players in creative mode can hurt her; other player damage is ignored. */
    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // Only a Player attacker is checked here; damage from any other attacker, or with none,
        // goes on to the normal handling.
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) return false;
        return super.m_6469_(source, amount);
    }
}
