/*
 * Runs an island NPC whose right-click handler routes by input. Crouching toggles following.
 * Otherwise, on the server, the held item chooses between shard EXP, Aura attunement with an
 * Arcanist ID, or the info menu. followUUID is its only per-instance state, read and written
 * through the IslandFollower methods. Damage whose m_7639_ is a Player is refused unless m_7500_
 * is true.
 */
package com.seltevan.mod.entity;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.arcanist.AuraRollFx;
import com.seltevan.mod.event.ProgressData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.menu.ArcanistInfoMenu;
import com.seltevan.mod.menu.AuraRollMenu;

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
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.network.NetworkHooks;

/**
 * Sonetto — an island NPC. Right-click plays a voice line and opens the
 * Arcanist info menu; an Arcanist Shard in hand grants flat Arcanist EXP;
 * the Arcanist ID attunes the Aura Color. Crouch-right-click toggles
 * Follow. Invulnerable to non-creative players. Does not despawn.
 */
public class SonettoEntity extends PathfinderMob implements IslandFollower {

    /**
     * Null means no one is followed; getFollowPlayer looks the player up through m_46003_ on every
     * call instead of holding a Player reference.
     */
    @Nullable private java.util.UUID followUUID;


    /** Flat EXP granted per Arcanist Shard. */
    private static final int SHARD_EXP = 50;

    public SonettoEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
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

    /**
     * FloatGoal and NpcZoneReturnGoal are both registered at priority 0, ahead of following at 1;
     * NpcRoutineGoal at 6 comes last.
     */
    @Override
    protected void m_8099_() {
        this.f_21345_.m_25352_(0, new FloatGoal(this));
        this.f_21345_.m_25352_(1, new FollowSummonerGoal(this, 1.0D));
        this.f_21345_.m_25352_(2, new LookAtPlayerGoal(this, Player.class, 8.0F));
        this.f_21345_.m_25352_(0, new NpcZoneReturnGoal(this));
        this.f_21345_.m_25352_(3, new NpcWanderGoal(this));
        this.f_21345_.m_25352_(4, new RandomLookAroundGoal(this));
        this.f_21345_.m_25352_(6, new NpcRoutineGoal(this));

    }

    // ─── IslandFollower ──────────────────────────────────────────

    @Override @Nullable public Player getFollowPlayer() {
        return followUUID == null ? null : m_9236_().m_46003_(followUUID);
    }
    @Override @Nullable public java.util.UUID getFollowUUID() { return followUUID; }
    @Override public void setFollowUUID(@Nullable java.util.UUID id) { this.followUUID = id; }

    @Override
    public InteractionResult m_6071_(Player player, InteractionHand hand) {
        // Checked before the held item, so a crouching player holding a shard or ID toggles Follow
        // and consumes nothing.
        if (player.m_36341_()) {
            // Crouch-right-click toggles Follow.
            if (!m_9236_().m_5776_()) {
                boolean now = toggleFollow(player);
                player.m_213846_(Component.m_237113_(now
                        ? "§8[§eSonetto§8] §rI'll follow you."
                        : "§8[§eSonetto§8] §rI'll stay here."));
            }
            // Both branches hand m_19078_ the same m_5776_ flag, so the two sides report matching
            // results while the work only runs when that flag is false.
            return InteractionResult.m_19078_(m_9236_().m_5776_());
        }

        if (!this.m_9236_().m_5776_() && player instanceof ServerPlayer sp) {
            ItemStack held = player.m_21120_(hand);
            // Items are tested in order: shard first, then ID. Anything else, including an empty
            // hand, falls through to the menu.
            if (held.m_150930_(ModItems.ARCANIST_SHARD.get())) {
                ArcanistData.addExp(sp, SHARD_EXP);
                // One shard is removed only when the player's m_150110_().f_35937_ is false; the
                // EXP is granted either way.
                if (!sp.m_150110_().f_35937_) held.m_41774_(1);
                playVoice();
                sp.m_5661_(Component.m_237113_(
                        "§b[Sonetto] §f+" + SHARD_EXP + " Arcanist EXP"), true);
            } else if (held.m_150930_(ModItems.ARCANIST_ID.get())) {
                playVoice();
                // The ID is not removed here; attuneWithId sends its own messages, including the
                // already-attuned one.
                attuneWithId(sp);
            } else {
                // The NPC's voice line plays, then the Arcanist info menu opens.
                playVoice();
                NetworkHooks.openScreen(sp, new SimpleMenuProvider(
                        (id, inv, p) -> new com.seltevan.mod.menu.ArcanistInfoMenu(id, inv),
                        Component.m_237113_("§dSonetto")), buf -> {});
            }
        }
        return InteractionResult.m_19078_(this.m_9236_().m_5776_());
    }

    /**
     * Attune the player's Aura Color.
     * Rolls and rewards only while the Aura is still locked.
     *
     * @return true if attuned, false if the Aura was already unlocked
     */
    public static boolean attuneWithId(ServerPlayer sp) {
        // Static so it can run for a player without a Sonetto instance; after one success, later
        // calls stop here because the flag is set below.
        if (ArcanistData.isAuraUnlocked(sp)) {
            sp.m_5661_(Component.m_237113_(
                    "§b[Sonetto] §7Your Arcanist Aura is already attuned."), true);
            return false;
        }
        // Set before rolling, so the Aura already counts as unlocked while the roll is shown.
        ArcanistData.setAuraUnlocked(sp, true);
        // The one rolled value drives the effect, the roll menu and the chat text, so they always
        // agree.
        com.seltevan.mod.arcanist.AuraColor rolled = ArcanistData.rollAuraColor(sp);
        com.seltevan.mod.arcanist.AuraRollFx.play(sp, rolled);
        com.seltevan.mod.menu.AuraRollMenu.open(sp, rolled);
        com.seltevan.mod.event.ProgressData.grant(sp, "npc/aura_attuned");
        sp.m_5661_(Component.m_237113_(
                "§b[Sonetto] §dAura attuned §7— you rolled §f" + rolled.displayName), true);
        return true;
    }

    /** The NPC voice, pitched up with a little random variation. */
    private void playVoice() {
        // Pitch is 1.1 plus 0.3 times m_188501_; a value of 0.5 gives 1.25.
        this.m_9236_().m_6263_(null, m_20185_(), m_20186_(), m_20189_(),
                SoundEvents.f_12503_, SoundSource.NEUTRAL,
                0.5F, 1.1F + this.f_19796_.m_188501_() * 0.3F);
    }

    // ─── Invulnerable to non-creative players ────────────────────

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // A null or non-Player m_7639_ fails the instanceof test and reaches super, as does a
        // player for whom m_7500_ is true.
        if (source.m_7639_() instanceof Player player && !player.m_7500_()) {
            return false;
        }
        return super.m_6469_(source, amount);
    }
}
