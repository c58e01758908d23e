package com.seltevan.mod.network;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C — an entity was unmade by the storm. Only the entity's id and a kind byte ({@link #MOB} or
 * {@link #PLAYER}) travel; the client plays the matching death effect.
 */
public class StormUnmadePacket {
    /**
     * These values are the kind byte on the wire; renumbering them changes what older senders
     * mean.
     */
    public static final byte MOB = 0;
    public static final byte PLAYER = 1;

    private final int entityId;
    private final byte kind;

    public StormUnmadePacket(int entityId, byte kind) {
        this.entityId = entityId;
        this.kind = kind;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeByte(kind);
    }

    public static StormUnmadePacket decode(FriendlyByteBuf buf) {
        // The kind byte is passed through unchecked, so a value other than MOB or PLAYER reaches
        // the client handler as is.
        return new StormUnmadePacket(buf.m_130242_(), buf.readByte());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> com.seltevan.mod.client.death.MobDeathVfx.stormUnmade(entityId, kind)));
        ctx.get().setPacketHandled(true);
    }
}
