/*
 * Gives the player a server-side snapshot of critters when the item is used. The server walks
 * every entity in the overworld and keeps the live CarbunclewEntity ones as blips. It sorts them
 * nearest first only when the player is in the overworld, trims them to MAX_ROWS and sends them in
 * one packet. It then plays a ping and puts the item on cooldown; the client side only reports the
 * result.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.network.CritterRadarPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * The critter radar. Using it sends the player every live critter in the
 * overworld, nearest first when the player is there, capped at
 * {@link #MAX_ROWS}.
 */
public class CritterRadarItem extends Item {

    /**
     * The most blips sent in one use; extra critters are dropped from the packet.
     */
    public static final int MAX_ROWS = 200;

    public CritterRadarItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        if (!level.m_5776_() && player instanceof ServerPlayer server) {
            ServerLevel overworld = server.f_8924_.m_129783_();
            // This compares level objects, so it is true only when the player is in this exact
            // overworld instance.
            boolean overworldSighted = server.m_9236_() == overworld;

            // Every live critter in the overworld, whatever its distance.
            List<CritterRadarPacket.Blip> blips = new ArrayList<>();
            // This is a walk over the whole entity list, not a radius search, so its cost grows
            // with the number of overworld entities.
            for (Entity entity : overworld.m_8583_()) {
                if (entity instanceof CarbunclewEntity carbunclew && carbunclew.m_6084_()) {
                    // A critter without a custom name sends an empty string, so the name field is
                    // never null.
                    blips.add(new CritterRadarPacket.Blip(
                            carbunclew.m_20148_(),
                            carbunclew.speciesId(),
                            carbunclew.m_8077_() && carbunclew.m_7770_() != null
                                    ? carbunclew.m_7770_().getString() : "",
                            carbunclew.m_146903_(),
                            carbunclew.m_146904_(),
                            carbunclew.m_146907_(),
                            carbunclew.isTamed(),
                            carbunclew.isOwnedBy(server),
                            carbunclew.m_21223_(),
                            carbunclew.m_21233_()));
                }
            }
            if (overworldSighted) {
                // Distance means something only when the player shares the overworld. From other
                // dimensions the list stays in entity iteration order.
                blips.sort(Comparator.comparingDouble(
                        screen -> server.m_20275_(screen.x(), screen.y(), screen.z())));
            }
            if (blips.size() > MAX_ROWS) {
                // Trimming after sorting keeps the 200 nearest. The copy into a new list means the
                // packet does not hold a view of the larger list.
                blips = new ArrayList<>(blips.subList(0, MAX_ROWS));
            }

            ModNetwork.sendToPlayer(server, new CritterRadarPacket(overworldSighted, blips));
            // Radar ping.
            level.m_5594_(null, server.m_20183_(), SoundEvents.f_12170_.m_203334_(),
                    SoundSource.PLAYERS, 0.45F, 1.8F);
            // The 40-tick cooldown applies to this item for this player only.
            server.m_36335_().m_41524_(this, 40); // 2s
            return InteractionResultHolder.m_19090_(stack);
        }
        // The client, and any player that is not a ServerPlayer, reach this line without scanning
        // or sending anything.
        return InteractionResultHolder.m_19092_(stack, level.m_5776_());
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip,
                                 TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.critter_radar.tooltip")
                .m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237115_("item.seltevan.critter_radar.tooltip2")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
