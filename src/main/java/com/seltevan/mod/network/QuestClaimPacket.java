/*
 * Client-to-server request to claim one quest, carrying only its id. On the server thread
 * QuestData.claim decides the payout. A positive payout plays a sound and sends a translated
 * message. A full quest sync is sent back in every case.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.quest.QuestData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: collect the fragments of a completed quest. The packet carries an id only;
 * the server decides what is paid.
 */
public class QuestClaimPacket {

    private final ResourceLocation questId;

    public QuestClaimPacket(final ResourceLocation questId) {
        this.questId = questId;
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.m_130085_(this.questId);
    }

    public static QuestClaimPacket decode(final FriendlyByteBuf buf) {
        return new QuestClaimPacket(buf.m_130281_());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer player = ctx.get().getSender();
            if (player == null) return;

            // A result of zero or less means nothing was paid, so neither the sound nor the
            // message is sent.
            final int paid = QuestData.claim(player, this.questId);
            if (paid > 0) {
                player.m_9236_().m_5594_(null, player.m_20183_(),
                        SoundEvents.f_11871_,
                        SoundSource.PLAYERS, 0.7F, 1.2F);
                // The paid amount is the single argument filled into the translated message.
                player.m_213846_(Component.m_237110_("quest.seltevan.paid", new Object[]{paid}));
            }
            // Resend in both cases so the client's list stays current.
            ModNetwork.sendToPlayer(player, QuestSyncPacket.forPlayer(player));
        });
        // The packet is marked handled right away, while the claim runs later on the server
        // thread.
        ctx.get().setPacketHandled(true);
    }
}
