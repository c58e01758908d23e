/*
 * Sends a UUID and an on/off flag to the client, which records the pair through
 * HofmannClientState.set.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.HofmannClientState;

import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class HofmannProtectPacket {

    private final UUID uuid;
    private final boolean active;

    public HofmannProtectPacket(UUID uuid, boolean active) { this.uuid = uuid; this.active = active; }

    /**
     * The UUID goes first and the flag second; decode reads them in that order.
     */
    public void encode(FriendlyByteBuf buf) { buf.m_130077_(uuid); buf.writeBoolean(active); }

    public static HofmannProtectPacket decode(FriendlyByteBuf buf) {
        return new HofmannProtectPacket(buf.m_130259_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> HofmannClientState.set(uuid, active)));
        ctx.get().setPacketHandled(true);
    }
}
