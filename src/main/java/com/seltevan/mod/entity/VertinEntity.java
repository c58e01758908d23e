/*
 * Implements a persistent, non-despawning NPC that players can tell to follow them, hand a soul
 * hourglass to for one stored revive, or open a trade screen with. Interaction checks sneaking
 * first (follow toggle), then an hourglass deposit, then the trade menu, and each case returns
 * early. The follow link is a player UUID held here and resolved through getFollowPlayer on each
 * call, while FollowHatHolderGoal separately pulls Vertin toward a nearby player holding the
 * Vertin hat. Each tick the server puts the portal item back in the off hand and empties the main
 * hand.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.item.ModItems;

import java.util.EnumSet;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class VertinEntity extends PathfinderMob implements IslandFollower {

    /**
     * Player to follow, or null when staying put; it is turned into a live Player only when asked
     * for.
     */
    @Nullable
    private UUID followUUID;

    public VertinEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Hand items never drop; Vertin is persistent.
        this.m_21409_(net.minecraft.world.entity.EquipmentSlot.OFFHAND, 0F);
        this.m_21409_(net.minecraft.world.entity.EquipmentSlot.MAINHAND, 0F);
        this.m_21530_();
    }

    @Override
    public boolean m_6785_(double distanceToClosestPlayer) {
        return false; // never despawns when far from players
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.m_21552_()
                .m_22268_(Attributes.f_22276_, 20.0)
                .m_22268_(Attributes.f_22279_, 0.25);
    }

    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        // Two goals share priority 0 (FloatGoal and NpcZoneReturnGoal, the latter added further
        // down), and following the summoner at 1 comes before following a hat holder at 2.
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0));
        this.f_21345_.m_25352_(2, new FollowHatHolderGoal(this));
        this.f_21345_.m_25352_(3, new LookAtPlayerGoal(this, Player.class, 8.0f));
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(4, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(5, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));
    }

    @Nullable
    @Override
    public Player getFollowPlayer() {
        // Returns null when no UUID is set or when that player is not in this level.
        return this.followUUID == null ? null : this.m_9236_().m_46003_(this.followUUID);
    }

    @Nullable
    @Override
    public UUID getFollowUUID() {
        return this.followUUID;
    }

    @Override
    public void setFollowUUID(@Nullable UUID id) {
        this.followUUID = id;
    }

    @Override
    public void m_8107_() {
        super.m_8107_();
        // Server-side only: puts the portal item back if the off hand holds anything else and
        // empties a non-empty main hand, so anything placed in either hand is overwritten rather
        // than kept.
        if (!this.m_9236_().m_5776_()) {
            if (!this.m_21206_().m_150930_(ModItems.DIMENSION_PORTAL_ITEM.get())) {
                this.m_21008_(net.minecraft.world.InteractionHand.OFF_HAND, new ItemStack(ModItems.DIMENSION_PORTAL_ITEM.get()));
            }
            if (!this.m_21205_().m_41619_()) {
                this.m_21008_(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.f_41583_);
            }
        }
    }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Sneak-use toggles following; the chat reply is sent only from the server, and the result
        // value mirrors the side.
        if (player.m_36341_()) {
            if (!this.m_9236_().m_5776_()) {
                boolean now = toggleFollow(player);
                player.m_213846_(net.minecraft.network.chat.Component.m_237113_(now
                        ? "§8[§7Vertin§8] §rI'll follow you."
                        : "§8[§7Vertin§8] §rI'll stay here."));
            }
            return InteractionResult.m_19078_(this.m_9236_().m_5776_());
        }
        // A held hourglass is taken only when the interaction runs on the server and the player is
        // a ServerPlayer.
        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer depositor) {
            // Handing over a soul hourglass: Vertin keeps one for a single revive,
            // only in single-player hardcore worlds.
            net.minecraft.world.item.ItemStack held = player.m_21120_(hand);
            if (held.m_150930_(ModItems.SOUL_HOURGLASS.get())) {
                net.minecraft.server.MinecraftServer server = depositor.m_20194_();
                boolean soloHardcore = server != null && server.m_129792_()
                        && this.m_9236_().m_6106_().m_5466_();
                if (!soloHardcore) {
                    player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                            "§8[§7Vertin§8] §rThat power only stirs in a §cclone, hardcore §rworld."));
                } else {
                    com.seltevan.mod.event.VertinSoulData data =
                            com.seltevan.mod.event.VertinSoulData.get(server);
                    // The flag comes from VertinSoulData for the whole server, so while it is set
                    // a second deposit is refused and the stack left untouched.
                    if (data.hasHourglass()) {
                        player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                                "§8[§7Vertin§8] §rI already keep one safe for you."));
                    } else {
                        // Takes exactly one item from the held stack before setting the flag, so
                        // the rest of a larger stack stays in hand.
                        held.m_41774_(1);
                        data.setHasHourglass(true);
                        player.m_213846_(net.minecraft.network.chat.Component.m_237113_(
                                "§8[§7Vertin§8] §rIf you fall, I will bring you back to the island. Once."));
                    }
                }
                // Once an hourglass is held, the interaction ends here whether the deposit was
                // accepted or refused, so the trade screen does not open.
                return InteractionResult.m_19078_(false);
            }
        }
        // Any other server-side use opens the trade menu, writing this entity's id into the
        // screen-open buffer.
        if (!this.m_9236_().m_5776_() && player instanceof net.minecraft.server.level.ServerPlayer sp) {
            playVoice();
            VertinEntity self = this;
            net.minecraftforge.network.NetworkHooks.openScreen(sp, new net.minecraft.world.SimpleMenuProvider(
                    (id, inv, p) -> new com.seltevan.mod.menu.VertinTradeMenu(id, p, self),
                    net.minecraft.network.chat.Component.m_237113_("§7Vertin")),
                    buf -> buf.writeInt(this.m_19879_()));
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /** Plays Vertin's voice when the trade screen opens. */
    private void playVoice() {
        // The null player sends the sound to everyone nearby, and the pitch varies randomly
        // between 0.8 and 1.2.
        this.m_9236_().m_6263_(null, this.m_20185_(), this.m_20186_(), this.m_20189_(),
                net.minecraft.sounds.SoundEvents.f_12503_,
                net.minecraft.sounds.SoundSource.NEUTRAL, 0.5f,
                0.8f + this.f_19796_.m_188501_() * 0.4f);
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) {
            return false; // players outside creative mode cannot hurt Vertin
        }
        // Damage from non-players and from creative-mode players goes through normal handling.
        return super.m_6469_(source, amount);
    }

    /**
     * Starts when the nearest player within 12 blocks holds the hat in either hand, and continues
     * until they stop holding it, are removed, or move beyond 24 blocks.
     */
    private static class FollowHatHolderGoal extends Goal {
        private final VertinEntity vertin;
        private Player target;
        private static final double RANGE = 12.0;
        /**
         * Squared stop distance of 6.25, so Vertin halts within 2.5 blocks.
         */
        private static final double STOP_SQ = 2.5 * 2.5;
        /**
         * 12 × 12 × 4 = 576, which is 24 blocks squared: twice the start range before the goal
         * gives up.
         */
        private static final double MAX_SQ = RANGE * RANGE * 4;

        FollowHatHolderGoal(VertinEntity vertin) {
            this.vertin = vertin;
            // The MOVE flag keeps other movement goals from running at the same time as this one.
            this.m_7021_(EnumSet.of(Goal.Flag.MOVE));
        }

        @Override
        public boolean m_8036_() {
            if (this.vertin.m_9236_().m_5776_()) return false;
            // Only the single nearest player is checked, so a hat holder standing behind a closer
            // player without a hat is ignored.
            Player p = this.vertin.m_9236_().m_45930_(this.vertin, RANGE);
            if (p != null && this.isHoldingHat(p)) {
                this.target = p;
                return true;
            }
            return false;
        }

        @Override
        public boolean m_8045_() {
            return this.target != null && !this.target.m_213877_() && this.vertin.m_20280_(this.target) < MAX_SQ && this.isHoldingHat(this.target);
        }

        @Override
        public void m_8037_() {
            if (this.target == null) return;
            this.vertin.m_21563_().m_24960_(this.target, 30.0f, 30.0f);
            // Paths toward the player while farther than 2.5 blocks and stops otherwise, so Vertin
            // waits at that distance instead of pushing into them.
            if (this.vertin.m_20280_(this.target) > STOP_SQ) {
                this.vertin.m_21573_().m_5624_(this.target, 1.0);
            } else {
                this.vertin.m_21573_().m_26573_();
            }
        }

        @Override
        public void m_8041_() {
            // Clearing the target and stopping navigation keeps Vertin from walking on toward the
            // last hat holder after the goal ends.
            this.target = null;
            this.vertin.m_21573_().m_26573_();
        }

        private boolean isHoldingHat(Player player) {
            return player.m_21120_(InteractionHand.MAIN_HAND).m_150930_(ModItems.VERTIN_HAT.get())
                    || player.m_21120_(InteractionHand.OFF_HAND).m_150930_(ModItems.VERTIN_HAT.get());
        }
    }
}
