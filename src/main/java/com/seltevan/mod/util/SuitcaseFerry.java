package com.seltevan.mod.util;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.IslandFollower;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.animal.Animal;
import net.minecraft.world.entity.animal.horse.AbstractHorse;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;

/**
 * The Suitcase Ferry: shift-use the suitcase on an animal to send it to the Island. Animals owned
 * by another player are refused; unowned animals and your own may be sent.
 */
public final class SuitcaseFerry {
    private SuitcaseFerry() {}

    /** Cooldown put on the suitcase after a successful ferry, in ticks. */
    public static final int COOLDOWN_TICKS = 10;

    private static final String SENT = "message.seltevan.suitcase_ferry.sent";
    private static final String ALREADY_HOME = "message.seltevan.suitcase_ferry.already_home";
    private static final String NO_ISLAND = "message.seltevan.suitcase_ferry.no_island";
    private static final String NOT_AN_ANIMAL = "message.seltevan.suitcase_ferry.not_an_animal";
    private static final String NOT_YOURS = "message.seltevan.suitcase_ferry.not_yours";
    private static final String OCCUPIED = "message.seltevan.suitcase_ferry.occupied";
    private static final String FAILED = "message.seltevan.suitcase_ferry.failed";

    /**
     * Shift-right-click with the suitcase, aimed at a living entity.
     * PASS when the ferry does not apply; FAIL with a message when it is refused;
     * SUCCESS when the animal was sent.
     */
    public static InteractionResult tryFerry(Player player, LivingEntity target, Item suitcase) {
        if (target instanceof IslandFollower) return InteractionResult.PASS;
        // Non-sneaking use returns PASS, so normal interactions such as feeding or mounting still
        // work.
        if (!player.m_36341_()) return InteractionResult.PASS; // only while sneaking
        if (player.m_9236_().m_5776_()) return InteractionResult.PASS; // server side only
        if (!(player instanceof ServerPlayer sender)) return InteractionResult.PASS;
        // When the config option is off, the item behaves as if the ferry did not exist (PASS, not
        // FAIL), so no message is sent.
        if (!SelteVanCommonConfig.SUITCASE_FERRY_ANIMALS.get()) return InteractionResult.PASS;

        ServerLevel from = sender.m_284548_();
        if (from.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return refuse(sender, ALREADY_HOME);
        ServerLevel island = from.m_7654_().m_129880_(DimensionPortalBlock.ISLAND_DIM);
        if (island == null) return refuse(sender, NO_ISLAND);

        // Only animals, and never ones that are also enemies (e.g. hoglins).
        if (!(target instanceof Animal) || target instanceof Enemy) {
            return refuse(sender, NOT_AN_ANIMAL);
        }
        UUID owner = ownerOf(target);
        // Unowned animals can be sent by anyone; owned ones only by their owner.
        if (owner != null && !owner.equals(sender.m_20148_())) return refuse(sender, NOT_YOURS);
        // An animal that is carrying a rider is refused rather than having its rider thrown off.
        if (target.m_20160_()) return refuse(sender, OCCUPIED);

        // dismount and drop any leash before crossing
        if (target.m_20159_()) target.m_8127_();
        if (target instanceof Mob mob && mob.m_21523_()) {
            // The leash is dropped as an item at the animal's old spot, so a lead is not lost
            // across dimensions.
            mob.m_21455_(true, true);
        }

        // fixed arrival point on the island
        Entity moved = target.changeDimension(island,
                new FixedPosTeleporter(70.5, 171.0, 57.5));
        // No sound, message or cooldown is applied when the move fails, so the player can retry at
        // once.
        if (moved == null) return refuse(sender, FAILED);

        from.m_5594_(null, sender.m_20183_(), SoundEvents.f_11852_, SoundSource.PLAYERS, 0.6f, 1.4f);
        island.m_5594_(null, moved.m_20183_(), SoundEvents.f_11852_, SoundSource.NEUTRAL, 0.6f, 1.2f);
        sender.m_213846_(Component.m_237110_(SENT, target.m_5446_()));
        // The cooldown is set only after success.
        sender.m_36335_().m_41524_(suitcase, COOLDOWN_TICKS);
        return InteractionResult.SUCCESS;
    }

    /** The owner, if any: tamed animals and tamed horses. Anything else counts as unowned. */
    private static UUID ownerOf(LivingEntity e) {
        // An owner UUID left over on an untamed animal is ignored, so that animal counts as
        // unowned.
        if (e instanceof TamableAnimal t) return t.m_21824_() ? t.m_21805_() : null;
        if (e instanceof AbstractHorse h) return h.m_30614_() ? h.m_21805_() : null;
        return null;
    }

    private static InteractionResult refuse(ServerPlayer p, String key) {
        p.m_213846_(Component.m_237115_(key));
        return InteractionResult.FAIL;
    }

    /** Every lang key the ferry can send. */
    public static final String[] MESSAGES = {
            SENT, ALREADY_HOME, NO_ISLAND, NOT_AN_ANIMAL, NOT_YOURS, OCCUPIED, FAILED
    };
}
