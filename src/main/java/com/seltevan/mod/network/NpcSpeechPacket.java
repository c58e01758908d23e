/*
 * Sends a speech bubble for one NPC to a client as the entity's network id plus a line of text,
 * and handle() shows it through NpcSpeechClient on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.NpcSpeechClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server -> client: a speech bubble over an NPC. Carries primitives only (the entity's network id
 * + a short line), never an Entity reference.
 */
public class NpcSpeechPacket {

    /**
     * Limit shared by encode and decode; a line longer than 96 characters makes the write fail, so
     * callers must keep lines short.
     */
    private static final int MAX_CHARS = 96;

    private final int entityId;
    private final String line;

    public NpcSpeechPacket(int entityId, String line) {
        this.entityId = entityId;
        this.line = line;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(entityId);
        buf.m_130072_(line, MAX_CHARS);
    }

    public static NpcSpeechPacket decode(FriendlyByteBuf buf) {
        // The id is read before the line, matching the write order in encode().
        return new NpcSpeechPacket(buf.m_130242_(), buf.m_130136_(MAX_CHARS));
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> NpcSpeechClient.show(entityId, line)));
        ctx.get().setPacketHandled(true);
    }
}
