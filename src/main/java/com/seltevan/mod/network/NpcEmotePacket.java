/*
 * Tells a client to play an emote on one NPC. The entity's network id, a mood ordinal and a seed
 * go over the buffer, and handle() passes them to NpcEmoteClient on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.NpcEmoteClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** Server -> client: play an emote on one NPC. */
public class NpcEmotePacket {

    private final int entityId;
    private final int mood;   // NpcEmote.Mood ordinal
    /**
     * Passed through unchanged to NpcEmoteClient.show, so every client that receives the packet
     * gets the same value.
     */
    private final int seed;

    public NpcEmotePacket(int entityId, int mood, int seed) {
        this.entityId = entityId;
        this.mood = mood;
        this.seed = seed;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.writeByte(mood);
        buf.writeInt(seed);
    }

    public static NpcEmotePacket decode(FriendlyByteBuf buf) {
        return new NpcEmotePacket(buf.m_130242_(), buf.readByte(), buf.readInt());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // Runs on the main thread and only on the client dist.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NpcEmoteClient.show(entityId, mood, seed)));
        ctx.get().setPacketHandled(true);
    }
}
