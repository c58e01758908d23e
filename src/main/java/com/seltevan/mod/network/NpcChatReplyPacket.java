package com.seltevan.mod.network;

import com.seltevan.mod.event.NpcChat;
import com.seltevan.mod.event.NpcEmote;
import com.seltevan.mod.event.NpcGesture;
import com.seltevan.mod.event.NpcGestures;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.network.NetworkEvent;

/**
 * Serverbound: a pick in the open-ended chat. The player sends only an index and the round it
 * answers; the session resolves the option. When the session is finished, the wrap-up closes the
 * chat; otherwise the next question goes out.
 */
public class NpcChatReplyPacket {
    private final int index;
    private final int round;

    public NpcChatReplyPacket(int index, int round) {
        this.index = index;
        this.round = round;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(index);
        buf.m_130130_(round);
    }

    public static NpcChatReplyPacket decode(FriendlyByteBuf buf) {
        return new NpcChatReplyPacket(buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            ServerPlayer p = ctx.get().getSender();
            if (p == null) {
                return;
            }
            NpcChat.Session s = NpcChat.get(p);
            if (s == null || s.roundNumber() != round) {
                // Comparing rounds drops replies that are late or sent twice once the session has
                // moved on.
                return;                 // answer to a question that is no longer on the table
            }
            // Range is rechecked on every answer, not only when the chat opened.
            Entity npc = NpcDialogueActionPacket.findNearbyNpc(p, s.npc);
            if (npc == null) {
                NpcChat.end(p);         // walked away mid-chat — the session ends
                // An ellipsis line is sent so the client's dialogue view closes out instead of
                // waiting on a question that will not come.
                ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, s.npc, "\u2026"));
                return;
            }

            // The option comes from the session on the server; the client only supplies an index,
            // and a null result means it was refused.
            NpcChat.Option chosen = NpcChat.answer(p, index);
            if (chosen == null) {
                return;                 // index rejected
            }

            // The face settles on the whole conversation once it is over, and on the single topic
            // while it is not.
            NpcEmote.Mood face = s.finished() ? moodFor(s.score()) : moodFor(chosen.delta());
            if (face != null) {
                NpcEmote.trigger(npc, face);
            }
            // A good answer: the head nods.
            if ((s.finished() ? s.score() : chosen.delta()) > 0) {
                NpcGestures.trigger(npc, NpcGesture.NOD, p);
            }

            if (s.finished()) {
                // The session is ended before the closing packet goes out, so a further reply for
                // this session is dropped at the null check.
                NpcChat.end(p);
                // The reply, then the closing remark on the whole conversation.
                ModNetwork.sendToPlayer(p, OpenDialoguePacket.to(p, s.npc,
                        chosen.reply() + " \u00a78\u2014 " + NpcChat.closing(s.npc, s.score())));
            } else {
                ModNetwork.sendToPlayer(p, NpcChatPacket.of(s, chosen.reply()));
            }
        });
        ctx.get().setPacketHandled(true);
    }

    /** The face a value earns: talk when positive, upset when negative, none at zero. */
    private static NpcEmote.Mood moodFor(int value) {
        if (value > 0) return NpcEmote.Mood.TALK;
        if (value < 0) return NpcEmote.Mood.UPSET;
        return null;
    }
}
