/*
 * Passes three integers, bearer, target and ticks, to LanternVfx.reveal on the client. They are
 * written and read in that fixed order.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.renderer.LanternVfx;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class LanternRevealPacket {

    private final int bearer;
    private final int target;
    private final int ticks;

    public LanternRevealPacket(int bearer, int target, int ticks) {
        this.bearer = bearer; this.target = target; this.ticks = ticks;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(bearer); buf.m_130130_(target); buf.m_130130_(ticks);
    }

    public static LanternRevealPacket decode(FriendlyByteBuf buf) {
        // Reads bearer, target and ticks left to right, the order encode wrote them.
        return new LanternRevealPacket(buf.m_130242_(), buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> LanternVfx.reveal(bearer, target, ticks)));
        ctx.get().setPacketHandled(true);
    }
}
