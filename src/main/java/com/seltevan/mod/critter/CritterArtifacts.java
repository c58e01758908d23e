package com.seltevan.mod.critter;

import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.item.CritterArtifactItem;
import com.seltevan.mod.item.KeeperArtifactItem;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.item.PackLeaderCharmItem;

import java.util.Collection;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.particles.BlockParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.DamageTypeTags;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.state.BlockState;

/**
 * The behaviour of a worn {@link CritterArtifactItem}: permanent tags reconcile as attribute
 * modifiers, periodic effects are refreshed on reconcile, and in-world effects are called from the
 * entity's events.
 *
 * <p>Every function re-reads the live {@link CarbunclewEntity#artifact()} stack, so swapping the
 * item travels with the critter.
 */
public final class CritterArtifacts {

    private CritterArtifacts() {}

    /**
     * Each modifier has its own fixed UUID so reconcile can find, compare and remove exactly the
     * one it added; two modifiers sharing a UUID would overwrite each other on the same attribute.
     */
    private static final UUID SERRATED_UUID = UUID.fromString("7d2c1b8e-3f4a-4e61-9b27-5c8a0e6d4f11");
    private static final UUID IRON_ARMOUR_UUID = UUID.fromString("7d2c1b8e-3f4a-4e61-9b27-5c8a0e6d4f12");
    private static final UUID IRON_TOUGH_UUID = UUID.fromString("7d2c1b8e-3f4a-4e61-9b27-5c8a0e6d4f13");
    private static final UUID PACK_LEADER_UUID = UUID.fromString("7d2c1b8e-3f4a-4e61-9b27-5c8a0e6d4f14");

    /**
     * Stored on the worn stack's own tag, so the cooldown travels with the item rather than with
     * the critter.
     */
    private static final String READY_AT = "WoundReadyAt";
    private static final String NEXT_DIG = "NextDig";

    /** The artifact worn, or {@code null} if the snout is empty or holds something else. */
    @Nullable
    public static CritterArtifact kindOf(ItemStack stack) {
        return stack.m_41720_() instanceof CritterArtifactItem artifact ? artifact.kind() : null;
    }

    // --- Tag modifiers -------------------------------------------------------------------------

    /** Reconciles every permanent artifact tag against what is currently equipped. */
    public static void reconcile(CarbunclewEntity critter) {
        // An untamed critter is treated as wearing nothing, so every tag modifier below is cleared
        // to zero.
        CritterArtifact kind = critter.isTamed() ? kindOf(critter.artifact()) : null;

        set(critter, Attributes.f_22281_, SERRATED_UUID, "Serrated Tag", kind == CritterArtifact.SERRATED ? 0.2D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);
        set(critter, Attributes.f_22284_, IRON_ARMOUR_UUID, "Iron Tag", kind == CritterArtifact.IRON ? 4.0D : 0.0D,
                AttributeModifier.Operation.ADDITION);
        set(critter, Attributes.f_22285_, IRON_TOUGH_UUID, "Iron Tag", kind == CritterArtifact.IRON ? 2.0D : 0.0D,
                AttributeModifier.Operation.ADDITION);

        // Pack Leader Charm: while the owner wears it, every keeper critter fights 10% harder.
        boolean charm = critter.isTamed() && PackLeaderCharmItem.worn(critter.getOwnerPlayer());
        set(critter, Attributes.f_22281_, PACK_LEADER_UUID, "Pack Leader Charm", charm ? 0.1D : 0.0D,
                AttributeModifier.Operation.MULTIPLY_TOTAL);

        // Tonic: steady regeneration and a little speed.
        if (kind == CritterArtifact.TONIC) {
            // Effects last 60 ticks and are re-applied on each reconcile, so they lapse about
            // three seconds after the artifact comes off.
            critter.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 60, 0, true, false));
            critter.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, true, false));
        }
        // Effects last a few seconds, so they lapse once the conditions stop holding.
        harmony(critter);

        // Ember Tag grants fire resistance.
        if (kind == CritterArtifact.EMBER) {
            critter.m_7292_(new MobEffectInstance(MobEffects.f_19607_, 60, 0, true, false));
        }
        // Bubble and Truffle run on every reconcile; each keeps its own timing or range checks
        // inside.
        if (kind == CritterArtifact.BUBBLE)
            bubble(critter);
        // Truffle Rig: digs up something now and then.
        if (kind == CritterArtifact.TRUFFLE)
            truffle(critter);

        // Runs after every modifier above has been set, so the refreshed multiplier sees the final
        // attack values.
        critter.refreshAttackMultiplier();
    }

    /** The live artifact, or {@code null}. The one read every hook below goes through. */
    @Nullable
    public static CritterArtifact worn(CarbunclewEntity critter) {
        return critter.isTamed() ? kindOf(critter.artifact()) : null;
    }

    // --- Harmony Tag -----------------------------------------------------------------------------

    /** While the keeper wears the Harmony artifact, speeds up the critter near them and the keeper close by. */
    private static void harmony(CarbunclewEntity critter) {
        // Compared squared against fan² and anchor² so no square root is needed; 16 blocks is 256
        // and 8 blocks is 64.
        Player owner = critter.isTamed() ? critter.getOwnerPlayer() : null;
        if (owner == null || owner.m_9236_() != critter.m_9236_()
                || !KeeperArtifactItem.worn(owner, KeeperArtifactItem.Kind.HARMONY))
            return;
        double dist = owner.m_20280_(critter);
        double fan = 16.0;
        double anchor = 8.0;
        // A keeper critter within fan range of the keeper gets Speed.
        if (dist <= fan * fan)
            critter.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, true, false));
        // The keeper gets Speed too while the critter is within anchor range.
        if (dist <= anchor * anchor)
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19596_, 60, 0, true, true));
    }

    // --- On-hit and on-hurt ---------------------------------------------------------------------

    /** Ember Tag sets the target alight for a few seconds. */
    public static void onHit(CarbunclewEntity critter, LivingEntity target) {
        // Only the server sets fire and sends particles; on the client this returns at once.
        if (worn(critter) != CritterArtifact.EMBER || !(critter.m_9236_() instanceof ServerLevel level))
            return;
        target.m_20254_(3);
        level.m_8767_(ParticleTypes.f_123744_, target.m_20185_(), target.m_20186_() + target.m_20206_() * 0.5,
                target.m_20189_(), 6, 0.2, 0.3, 0.2, 0.01);
        level.m_5594_(null, critter.m_20183_(), SoundEvents.f_11699_, SoundSource.NEUTRAL, 0.35F, 1.9F);
    }

    /** Thorn Tag sends a share of the blow back at the attacker, as a mob attack from the critter.
     *  The critter itself and its owner are spared. */
    public static void thorns(CarbunclewEntity critter, DamageSource source, float damageTaken) {
        if (worn(critter) != CritterArtifact.THORN || damageTaken <= 0.0F)
            return;
        // Damage carrying this tag is never reflected, so a reflected blow cannot bounce back
        // again.
        if (source.m_269533_(DamageTypeTags.f_268640_))
            return;
        // The owner is matched by UUID, so the owner is spared even when not loaded as a player.
        if (!(source.m_7639_() instanceof LivingEntity attacker) || attacker == critter
                || attacker.m_20148_().equals(critter.getOwnerUUID()))
            return;
        if (!(critter.m_9236_() instanceof ServerLevel level))
            return;
        // Reflects 30% of the damage taken, e.g. 10 taken sends 3 back; feedback plays only if the
        // attacker actually took it.
        if (attacker.m_6469_(critter.m_269291_().m_269374_(critter), damageTaken * 0.3F)) {
            level.m_8767_(ParticleTypes.f_123797_, attacker.m_20185_(),
                    attacker.m_20186_() + attacker.m_20206_() * 0.6, attacker.m_20189_(), 8, 0.25, 0.3, 0.25, 0.1);
            level.m_5594_(null, attacker.m_20183_(), SoundEvents.f_12511_, SoundSource.NEUTRAL, 0.8F, 1.0F);
        }
    }

    // --- Clockwork Heart --------------------------------------------------------------------------

    /** Ticks left until the heart's next wind-up; 0 means it is ready. */
    public static long clockworkTicksLeft(ItemStack heart, long gameTime) {
        // A stack with no tag reads as ready at tick 0.
        long readyAt = heart.m_41782_() ? heart.m_41783_().m_128454_(READY_AT) : 0L;
        // A stamp more than the 6000-tick cooldown ahead, for example from a world whose clock
        // went back, counts as ready so the heart is never stuck.
        long left = readyAt - gameTime;
        // A stamp further ahead than the full cooldown is treated as ready.
        return left > 6000L ? 0L : Math.max(0L, left);
    }

    /** A critter that would fall is wound up instead. Returns true when the wind-up took the hit. */
    public static boolean cheatDeath(CarbunclewEntity critter, DamageSource source) {
        // Damage carrying this tag is never cheated, so the heart cannot block it.
        if (worn(critter) != CritterArtifact.CLOCKWORK || source.m_269533_(DamageTypeTags.f_268738_))
            return false;
        if (!(critter.m_9236_() instanceof ServerLevel level))
            return false;
        ItemStack heart = critter.artifact();
        long now = level.m_46467_();
        if (clockworkTicksLeft(heart, now) > 0L)
            return false;
        // The cooldown is stamped before healing, so a second lethal hit in the same tick finds
        // the heart not ready.
        heart.m_41784_().m_128356_(READY_AT, now + 6000L);
        // Sets health to 30% of max rather than adding to it; with 40 max health it lands at 12.
        critter.m_21153_(critter.m_21233_() * 0.3F);
        critter.m_7292_(new MobEffectInstance(MobEffects.f_19605_, 100, 1));
        critter.m_7292_(new MobEffectInstance(MobEffects.f_19617_, 100, 1));
        // Entity event 35 plays the totem-of-undying burst on clients.
        level.m_7605_(critter, (byte) 35); // totem burst
        level.m_5594_(null, critter.m_20183_(), SoundEvents.f_12211_.m_203334_(), SoundSource.NEUTRAL, 1.0F, 0.6F);
        Player owner = critter.getOwnerPlayer();
        if (owner != null)
            owner.m_5661_(Component.m_237113_("§6"
                    + CritterSquad.nameOf(critter) + "§7's Clockwork Heart winds it back."),
                    true);
        return true;
    }

    // --- Truffle Rig ------------------------------------------------------------------------------

    /** Weighted dig table: item, weight, minimum count, maximum count. */
    private static final Object[][] TRUFFLES = {
            { Items.f_42499_, 20, 1, 3 },
            { Items.f_42404_, 14, 1, 3 },
            { Items.f_42484_, 10, 1, 2 },
            { Items.f_42413_, 10, 1, 2 },
            { Items.f_42749_, 12, 2, 5 },
            { Items.f_42587_, 12, 2, 5 },
            { Items.f_41952_, 6, 1, 2 },
            { Items.f_151079_, 5, 1, 2 },
            { Items.f_42616_, 4, 1, 1 },
            { Items.f_42415_, 1, 1, 1 },
    };

    /** A following critter on the ground digs up something whenever its wait runs out. */
    private static void truffle(CarbunclewEntity critter) {
        // Digs only for a critter that is following and on the ground, and only on the server.
        if (critter.isStaying() || !critter.m_20096_() || !(critter.m_9236_() instanceof ServerLevel level))
            return;
        ItemStack snout = critter.artifact();
        long now = level.m_46467_();
        // Writing the stamp creates the stack tag if missing, so the first call always starts a
        // wait.
        CompoundTag tag = snout.m_41784_();
        long next = tag.m_128454_(NEXT_DIG);
        // No stamp yet, or one further ahead than any wait: start a fresh wait from now.
        if (next == 0L || next - now > 7200L) {
            tag.m_128356_(NEXT_DIG, now + nextWait(critter));
            return;
        }
        if (now < next)
            return;
        // The next wait is stamped before the roll, so a failure below cannot cause a dig on every
        // tick.
        tag.m_128356_(NEXT_DIG, now + nextWait(critter));
        ItemStack found = roll(critter);
        // Overrides the roll: 5 in 40 Critter's Dusts, 1 in 40 a Storm Fragment.
        int special = critter.m_217043_().m_188503_(40);
        if (special < 5)
            found = new ItemStack(ModItems.CRITTERS_DUSTS.get());
        else if (special == 5)
            found = new ItemStack(ModItems.STORM_FRAGMENT.get());
        // Spawned slightly above the critter so it drops to the ground.
        critter.m_5552_(found, 0.2F);
        BlockState ground = level
                .m_8055_(critter.m_20183_().m_7495_());
        level.m_8767_(new BlockParticleOption(
                ParticleTypes.f_123794_, ground), critter.m_20185_(), critter.m_20186_() + 0.1,
                critter.m_20189_(), 24, 0.3, 0.05, 0.3, 0.1);
        level.m_5594_(null, critter.m_20183_(), SoundEvents.f_144206_, SoundSource.NEUTRAL, 1.0F, 1.2F);
        level.m_5594_(null, critter.m_20183_(), SoundEvents.f_271438_, SoundSource.NEUTRAL, 0.7F, 1.4F);
        critter.triggerAnim("main", "attack"); // the snout dipping
        Player owner = critter.getOwnerPlayer();
        // 1024 is 32 blocks squared; a farther owner gets no message.
        if (owner != null && owner.m_20280_(critter) < 1024.0)
            owner.m_5661_(Component.m_237113_("§6" + CritterSquad.nameOf(critter)
                    + "§7 dug up ").m_7220_(found.m_41786_().m_6881_()
                            .m_130940_(ChatFormatting.WHITE)), true);
    }

    /** Ticks until the next dig: between 3600 and 7200. */
    private static int nextWait(CarbunclewEntity critter) {
        // The bound is exclusive, so 3601 gives 0–3600 and the wait is 3600–7200 inclusive.
        return 3600 + critter.m_217043_().m_188503_(3601);
    }

    /**
     * Weighted pick: with the current total of 94, pick falls in 0–93 and each entry claims a band
     * as wide as its weight.
     */
    private static ItemStack roll(CarbunclewEntity critter) {
        int total = 0;
        for (Object[] t : TRUFFLES)
            total += (int) t[1];
        // The total is recomputed on every call, so entries can be edited without a separate
        // constant to keep in step.
        int pick = critter.m_217043_().m_188503_(total);
        for (Object[] t : TRUFFLES) {
            pick -= (int) t[1];
            if (pick < 0) {
                int lo = (int) t[2];
                // Count is uniform in lo..hi inclusive, e.g. 2..5 gives 2, 3, 4 or 5.
                int hi = (int) t[3];
                return new ItemStack((Item) t[0],
                        lo + critter.m_217043_().m_188503_(hi - lo + 1));
            }
        }
        // Reached only if the bands do not cover the roll; with positive weights they always do.
        return new ItemStack(Items.f_42499_);
    }

    /** Bubble Tag: water breathing and Dolphin's Grace for the wearer, and water breathing for a
     *  submerged keeper within 8 blocks. Everything lapses a few seconds after the tag comes off. */
    private static void bubble(CarbunclewEntity critter) {
        critter.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 60, 0, true, false));
        critter.m_7292_(new MobEffectInstance(MobEffects.f_19593_, 60, 0, true, false));
        if (!(critter.m_9236_() instanceof ServerLevel level))
            return;
        if (critter.m_20069_())
            level.m_8767_(ParticleTypes.f_123795_, critter.m_20185_(), critter.m_20186_() + 0.6,
                    critter.m_20189_(), 6, 0.25, 0.3, 0.25, 0.02);
        Player owner = critter.getOwnerPlayer();
        // 64 is 8 blocks squared, and the keeper must be underwater.
        if (owner != null && owner.m_5842_() && owner.m_20280_(critter) <= 64.0) {
            owner.m_7292_(new MobEffectInstance(MobEffects.f_19608_, 60, 0, true, true));
            level.m_8767_(ParticleTypes.f_123772_, owner.m_20185_(), owner.m_20188_(), owner.m_20189_(),
                    4, 0.2, 0.2, 0.2, 0.02);
        }
    }

    // --- Clover Charm -----------------------------------------------------------------------------

    /** True for a kill made by a keeper critter wearing the charm. */
    public static boolean lucky(@Nullable Entity killer) {
        return killer instanceof CarbunclewEntity critter && worn(critter) == CritterArtifact.CLOVER;
    }

    /**
     * Adjusts the drops of a clover kill: half the time one of the drops is duplicated, and one
     * time in twenty a bonus item is added.
     */
    public static void luckyDrops(CarbunclewEntity critter, LivingEntity dead, Collection<ItemEntity> drops) {
        if (!(critter.m_9236_() instanceof ServerLevel level))
            return;
        boolean lucky = false;
        // Empty drops skip duplication but can still get the one-in-twenty bonus.
        if (!drops.isEmpty() && critter.m_217043_().m_188501_() < 0.5F) {
            // The drop is chosen uniformly by skipping a random count of entries in the
            // collection.
            ItemEntity pick = drops.stream().skip(critter.m_217043_().m_188503_(drops.size())).findFirst().orElse(null);
            if (pick != null) {
                // The stack is copied, so the duplicate does not share the item with the original
                // drop.
                drops.add(new ItemEntity(level, dead.m_20185_(), dead.m_20186_(), dead.m_20189_(),
                        pick.m_32055_().m_41777_()));
                lucky = true;
            }
        }
        if (critter.m_217043_().m_188501_() < 0.05F) {
            drops.add(new ItemEntity(level, dead.m_20185_(), dead.m_20186_(), dead.m_20189_(),
                    new ItemStack(Items.f_42616_)));
            lucky = true;
        }
        if (lucky) {
            level.m_8767_(ParticleTypes.f_123748_, dead.m_20185_(), dead.m_20186_() + dead.m_20206_() * 0.5,
                    dead.m_20189_(), 10, 0.4, 0.4, 0.4, 0.0);
            level.m_5594_(null, dead.m_20183_(), SoundEvents.f_144243_, SoundSource.NEUTRAL, 0.8F, 1.6F);
        }
    }

    // --- Lifesteal Fang -----------------------------------------------------------------------------

    /** The fang heals its bearer by a fifth of the damage it deals. */
    public static void lifesteal(CarbunclewEntity critter, float damageDone) {
        // Unlike the other hooks, this reads the artifact without the tamed check that worn()
        // applies.
        if (damageDone <= 0.0F || kindOf(critter.artifact()) != CritterArtifact.CRIMSON)
            return;
        critter.m_5634_(damageDone * 0.2F);
    }

    // --- Attribute modifier plumbing ------------------------------------------------------------------

    /**
     * Sets a modifier to {@code amount}, or clears it when the amount is zero. Idempotent: an
     * unchanged modifier is left alone, so re-applying does not churn the attribute.
     */
    private static void set(CarbunclewEntity critter, Attribute attribute, UUID id, String name, double amount,
            AttributeModifier.Operation operation) {
        AttributeInstance inst = critter.m_21051_(attribute);
        if (inst == null)
            return;
        AttributeModifier have = inst.m_22111_(id);
        // An exact match is left untouched, so repeated reconciles do not remove and re-add the
        // modifier.
        if (have != null && have.m_22218_() == amount)
            return;
        if (have != null)
            inst.m_22120_(id);
        // A zero amount removes the modifier, which also keeps a zero from sitting on the
        // attribute.
        if (amount != 0.0D)
            inst.m_22118_(new AttributeModifier(id, name, amount, operation));
    }
}
