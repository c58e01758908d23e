/*
 * Carries one round of an NPC chat session from server to client. of() flattens the session's
 * current topic into a line of text, option labels, round counters and a special flag. encode()
 * and decode() move these over the buffer in a fixed order, and handle() hands them to
 * DialogueScreen on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.screen.DialogueScreen;
import com.seltevan.mod.event.NpcChat;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the open-ended chat is underway. Carries the line to show (the reaction, if any,
 * followed by the new prompt), the answer choices, and a "round x of y" tell.
 */
public class NpcChatPacket {
    private final String npcId;
    private final String line;
    private final List<String> options;
    private final int round;
    private final int total;
    private final boolean special;

    public NpcChatPacket(String npcId, String line, List<String> options, int round, int total,
                         boolean special) {
        this.npcId = npcId;
        this.line = line;
        this.options = options;
        this.round = round;
        this.total = total;
        this.special = special;
    }

    /** The question this session is now asking; {@code lead} is the reaction that preceded it, or null. */
    public static NpcChatPacket of(NpcChat.Session s, String lead) {
        NpcChat.Topic t = s.current();
        // Labels keep the topic's option order, so the index the client later sends back refers to
        // the same option.
        List<String> labels = new ArrayList<>(4);
        for (NpcChat.Option o : t.options()) {
            labels.add(o.text());
        }
        // A null or empty lead sends the prompt alone; otherwise the reaction comes first, then a
        // space and the § r formatting reset, so the reaction's styling does not carry into the
        // prompt.
        String spoken = (lead == null || lead.isEmpty()) ? t.prompt() : lead + " \u00a7r" + t.prompt();
        return new NpcChatPacket(s.npc, spoken, labels, s.roundNumber(), s.totalRounds(), t.special());
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130070_(npcId);
        buf.m_130070_(line);
        buf.m_130130_(options.size());
        for (String o : options) {
            buf.m_130070_(o);
        }
        buf.m_130130_(round);
        buf.m_130130_(total);
        buf.writeBoolean(special);
    }

    public static NpcChatPacket decode(FriendlyByteBuf buf) {
        String npc = buf.m_130277_();
        String line = buf.m_130277_();
        // The option count is clamped to 0..4, so a count of 7 builds four labels and a negative
        // count builds none.
        int n = Math.min(Math.max(0, buf.m_130242_()), 4);
        List<String> opts = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            opts.add(buf.m_130277_());
        }
        // Java evaluates these arguments left to right, so round, total and special are read in
        // the order encode() wrote them.
        return new NpcChatPacket(npc, line, opts, buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> DialogueScreen.ask(npcId, line, options, round, total, special)));
        ctx.get().setPacketHandled(true);
    }
}
