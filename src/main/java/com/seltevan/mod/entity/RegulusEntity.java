/*
 * Defines Regulus with the same persistence, attributes, goal list, UUID-based following and
 * damage rule as NewbabelEntity. Crouch-use toggles following on the server and answers in chat,
 * while a plain use opens his workshop. openWorkshop is public, so other callers can open the
 * screen with a discShop flag. It plays the voice cue and sends the entity id and that flag to the
 * client along with the menu.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.menu.RegulusMenu;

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
 * Regulus, a non-combat NPC: no attack goals, can't be hurt by non-creative
 * players, and never despawns.
 */
public class RegulusEntity extends PathfinderMob implements IslandFollower {

    /**
     * Kept as a UUID only. getFollowPlayer resolves it against this level on each call and returns
     * null while the player is absent.
     */
    @Nullable private UUID followUUID;

    public RegulusEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Persistent, so normal despawn rules skip him.
        this.m_21530_();
    }

    /**
     * Returning false means being far from every player never removes him.
     */
    @Override public boolean m_6785_(double distanceToClosestPlayer) { return false; }

    public static AttributeSupplier.Builder createAttributes() {
        // Max health 20 and movement speed 0.25 over the base mob attributes.
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected void m_8099_() {
        // Floating and NpcZoneReturnGoal share priority 0. The return goal declares no flags, so
        // it never blocks or waits on the others.
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        // The routine is lowest, so any higher goal that is running and claims move or look keeps
        // the routine from starting.
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));
    }

    @Override @Nullable public Player getFollowPlayer() {
        return followUUID == null ? null : this.m_9236_().m_46003_(followUUID);
    }
    @Override @Nullable public UUID getFollowUUID() { return followUUID; }
    @Override public void setFollowUUID(@Nullable UUID id) { this.followUUID = id; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Crouch-use toggles the follow order; plain use opens the workshop.
        if (player.m_36341_()) {
            // Following changes only on the server; the client just returns the sided result.
            if (!this.m_9236_().m_5776_()) {
                // The returned flag is the new follow state, and it picks the reply.
                boolean now = this.toggleFollow(player);
                player.m_213846_(Component.m_237113_(now
                        ? "§8[§eRegulus§8] §rFine, fine — I'll tag along. Try to keep up."
                        : "§8[§eRegulus§8] §rI'll wait right here. Don't miss me too much."));
            }
            // Returning here keeps a crouch-use from also opening the workshop.
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            // A plain use always passes discShop false; other callers of openWorkshop can pass
            // true.
            openWorkshop(sp, false);
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** Open Regulus's workshop; the entity id and {@code discShop} are sent along to the client. */
    public void openWorkshop(ServerPlayer sp, boolean discShop) {
        // The cue plays on every call, before the screen opens.
        playVoice();
        // The provider builds the server-side RegulusMenu from the window id and the player, with
        // a literal colour-coded title.
        NetworkHooks.openScreen(sp,
                new SimpleMenuProvider(
                        (id, inv, p) -> new RegulusMenu(id, p),
                        Component.m_237113_("§eRegulus's Workshop")),
                buf -> {
                    // The int id is written first and the boolean second, so whatever reads this
                    // buffer must read them in that same order.
                    buf.writeInt(this.m_19879_());
                    buf.writeBoolean(discShop);
                });
    }

    /** Short voice cue when the workshop opens. */
    private void playVoice() {
        // Volume is 0.6 and pitch ranges from 1.1 to 1.4, driven by a random float in [0,1). The
        // null player lets everyone nearby hear it.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                SoundEvents.f_12503_, SoundSource.NEUTRAL,
                0.6F, 1.1F + this.f_19796_.m_188501_() * 0.3F);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A non-creative player credited with the damage gets false and does no harm. Other
        // sources and creative players get normal damage handling.
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }
}
