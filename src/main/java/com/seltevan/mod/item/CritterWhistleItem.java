package com.seltevan.mod.item;

import com.seltevan.mod.client.critter.CritterScreenOpener;
import com.seltevan.mod.critter.CritterMode;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.network.CritterRosterPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The whistle. One item, two uses.
 *
 * <p><b>Right-click</b> opens the roster dial with every critter you own. The roster is
 * built fresh on the server and sent the same instant, so the dial never opens on a
 * stale list.
 *
 * <p><b>Shift-click a creature</b> marks it: the next <i>attack</i> blow sends your
 * critters at it first.
 *
 * <p>{@link #blow} plays the sound, orders everyone you own, and, if you marked one,
 * aims them at it.
 */
public class CritterWhistleItem extends Item {

    private static final String TAG_TARGET = "seltevan.mark";
    private static final String TAG_TARGET_NAME = "seltevan.markName";

    public CritterWhistleItem(Item.Properties properties) {
        super(properties);
    }

    // --- the mark --------------------------------------------------------

    @Override
    public InteractionResult m_6880_(ItemStack stack, Player player, LivingEntity target,
                                     InteractionHand hand) {
        // Marking is a crouch gesture; a plain interact passes through.
        if (!player.m_6144_()) return InteractionResult.PASS;
        // The client returns SUCCESS without marking so its hand swings; only the server writes
        // the mark to the stack's NBT.
        if (player.m_9236_().m_5776_()) return InteractionResult.SUCCESS;
        if (target == player) return InteractionResult.PASS;

        // An owned critter is refused with CONSUME rather than PASS, so the interaction ends here
        // and nothing else handles the same click.
        if (target instanceof CarbunclewEntity critter && critter.isOwnedBy(player)) {
            player.m_213846_(Component.m_237113_(
                    "§c[Whistle] §rThat one is yours. Mark something else."));
            return InteractionResult.CONSUME;
        }

        // The mark is overwritten on each new target, so a whistle only ever holds one mark. It is
        // stored on the stack and travels with it.
        mark(stack, target);
        player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_12215_.m_203334_(),
                SoundSource.PLAYERS, 0.7F, 1.8F);
        player.m_213846_(Component.m_237113_("§b[Whistle] §rMarked §f"
                + target.m_7755_().getString() + "§r. Blow §fattack§r to send them."));
        return InteractionResult.CONSUME;
    }

    /** Stamp a creature onto the whistle. */
    public static void mark(ItemStack stack, LivingEntity target) {
        // The tag is created if absent. The display name is stored alongside the UUID so the
        // tooltip can show it without looking up the entity.
        CompoundTag tag = stack.m_41784_();
        tag.m_128362_(TAG_TARGET, target.m_20148_());
        tag.m_128359_(TAG_TARGET_NAME, target.m_7755_().getString());
    }

    @Nullable
    public static UUID markedId(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // With no tag or no mark this returns null, never a UUID built from missing data.
        return tag != null && tag.m_128403_(TAG_TARGET) ? tag.m_128342_(TAG_TARGET) : null;
    }

    public static String markedName(ItemStack stack) {
        CompoundTag tag = stack.m_41783_();
        // This returns an empty string when nothing is marked; the tooltip uses that to choose its
        // hint line.
        return tag != null ? tag.m_128461_(TAG_TARGET_NAME) : "";
    }

    /** The marked creature, if they are still alive in your world. */
    @Nullable
    public static LivingEntity marked(ServerPlayer player, ItemStack stack) {
        UUID id = markedId(stack);
        // The lookup only covers the player's current level, so a creature marked in another
        // dimension reads as gone.
        if (id == null || !(player.m_9236_() instanceof ServerLevel level)) return null;
        // A dead entity still found by UUID is treated the same as a missing one.
        return level.m_8791_(id) instanceof LivingEntity living && living.m_6084_() ? living : null;
    }

    // --- the dial --------------------------------------------------------

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Off-hand use passes, so holding a whistle in both hands cannot open the dial twice in
        // one click.
        if (hand != InteractionHand.MAIN_HAND) return InteractionResultHolder.m_19098_(stack);   // no double-open

        if (level.m_5776_()) {
            CritterScreenOpener.openWhistle();
        } else if (player instanceof ServerPlayer sp) {
            // The same instant the dial opens, so it can never show a stale roster.
            ModNetwork.sendToPlayer(sp, CritterRosterPacket.of(sp));
            level.m_5594_(null, sp.m_20183_(), SoundEvents.f_12212_.m_203334_(),
                    SoundSource.PLAYERS, 0.35F, 1.6F);
        }
        // This reports success on the client and consume on the server; the stack is never
        // changed.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    // --- the blow --------------------------------------------------------

    /**
     * Orders every critter you own and returns how many answered. An attack blow sends
     * them at the marked creature first, if it is still alive.
     */
    public static int blow(ServerPlayer player, ItemStack stack, CritterMode mode,
                           @Nullable UUID only) {
        if (!(player.m_9236_() instanceof ServerLevel level)) return 0;

        // The mark is consulted only for ATTACK. Any other mode orders with a null target, even if
        // a mark exists.
        LivingEntity target = mode == CritterMode.ATTACK ? marked(player, stack) : null;
        // The order is given before the sound and report, so the report can state how many
        // critters answered.
        int heard = CritterSquad.order(player, mode, only, target);

        CritterSquad.blow(level, player, mode);
        player.m_213846_(CritterSquad.report(heard, mode));
        return heard;
    }

    // --- presentation ----------------------------------------------------

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip,
                        TooltipFlag flag) {
        tip.add(Component.m_237113_("Orders every critter you own.").m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Right-click for the dial.").m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("Attack: they fight what you fight, and monsters.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        tip.add(Component.m_237113_("Never someone's pet, unless it starts it.")
                .m_130940_(ChatFormatting.DARK_GRAY));
        String mark = markedName(stack);
        if (!mark.isEmpty()) {
            tip.add(Component.m_237113_("Marked first: " + mark).m_130940_(ChatFormatting.AQUA));
        } else {
            tip.add(Component.m_237113_("Shift-click something to send them at it first.")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
