/*
 * Sends the client a passive bitmask and a slot count as two integers, which handle() stores
 * through PassiveClientData.set on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.PassiveClientData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: the passive bitmask + the slot count. */
public class PassiveSyncPacket {

    /**
     * Carried as one int and handed on unchanged; the packet does not check it against slots.
     */
    private final int mask;
    private final int slots;

    public PassiveSyncPacket(int mask, int slots) { this.mask = mask; this.slots = slots; }

    public void encode(FriendlyByteBuf buf) { buf.m_130130_(mask); buf.m_130130_(slots); }

    public static PassiveSyncPacket decode(FriendlyByteBuf buf) {
        return new PassiveSyncPacket(buf.m_130242_(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> PassiveClientData.set(mask, slots)));
        ctx.get().setPacketHandled(true);
    }
}
