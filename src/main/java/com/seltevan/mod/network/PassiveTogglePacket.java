/*
 * Client-to-server request that names one bond Aspect by its string id. On the server thread the
 * handler asks PassiveData.toggle to flip it, then reports the result as a chat message or a
 * sound, and always resyncs the sender's bond state.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.event.PassiveData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraftforge.network.NetworkEvent;

/**
 * C→S: toggle one bond Aspect on/off. The server decides whether the toggle is
 * allowed; the client only names the Aspect.
 */
public class PassiveTogglePacket {

    private final String id;

    public PassiveTogglePacket(final String id) {
        this.id = id;
    }

    public void encode(final FriendlyByteBuf buf) {
        buf.m_130070_(this.id);
    }

    public static PassiveTogglePacket decode(final FriendlyByteBuf buf) {
        return new PassiveTogglePacket(buf.m_130277_());
    }

    public void handle(final Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> {
            final ServerPlayer p = ctx.get().getSender();
            if (p == null) return;
            // The result selects the reply: -1 and -2 each send their own refusal message, and any
            // other value plays a sound whose pitch is 1.4 when r is 1 and 0.9 otherwise.
            int r = PassiveData.toggle(p, id);
            if (r == -1) p.m_213846_(
                    Component.m_237113_("§c[Bonds] §7Locked — raise affinity to its tier first."));
            else if (r == -2) p.m_213846_(
                    Component.m_237113_("§c[Bonds] §7No free slot — level up (25/50/75) to unlock more."));
            else p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144243_,
                    SoundSource.PLAYERS, 0.6F, r == 1 ? 1.4F : 0.9F);
            // This runs after refusals as well, so the client's view is rewritten from server
            // state whatever the outcome.
            PassiveData.sync(p);
        });
        // The packet is marked handled at once, before the queued work has run.
        ctx.get().setPacketHandled(true);
    }
}
