/*
 * Carries from server to client a list of critter blips plus a flag named fromOverworld, and hands
 * both to CritterRadarClient on the client. Each Blip is written as UUID, species capped at 32,
 * name capped at 64, three block coordinates, tamed and mine flags and two health floats.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.critter.CritterRadarClient;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CritterRadarPacket {

    /**
     * Component order matches the order decode reads fields in, so reordering components means
     * changing encode and decode together.
     */
    public record Blip(UUID id, String species, String name, int x, int y, int z,
                       boolean tamed, boolean mine, float health, float maxHealth) {}

    private final boolean fromOverworld;
    private final List<Blip> blips;

    public CritterRadarPacket(boolean fromOverworld, List<Blip> blips) {
        this.fromOverworld = fromOverworld;
        this.blips = blips;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(fromOverworld);
        buf.m_130130_(blips.size());
        for (Blip b : blips) {
            buf.m_130077_(b.id());
            buf.m_130072_(b.species(), 32);
            buf.m_130072_(b.name(), 64);
            buf.m_130130_(b.x());
            buf.m_130130_(b.y());
            buf.m_130130_(b.z());
            buf.writeBoolean(b.tamed());
            buf.writeBoolean(b.mine());
            buf.writeFloat(b.health());
            buf.writeFloat(b.maxHealth());
        }
    }

    public static CritterRadarPacket decode(FriendlyByteBuf buf) {
        // Holds the value written as fromOverworld.
        boolean here = buf.readBoolean();
        // Caps the count at 1000 before the list is sized, so a large count cannot allocate a huge
        // list.
        int n = Math.min(buf.m_130242_(), 1000);
        List<Blip> blips = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            blips.add(new Blip(
                    buf.m_130259_(),
                    buf.m_130136_(32),
                    buf.m_130136_(64),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.m_130242_(),
                    buf.readBoolean(),
                    buf.readBoolean(),
                    buf.readFloat(),
                    buf.readFloat()));
        }
        return new CritterRadarPacket(here, blips);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The nested supplier runs only on Dist.CLIENT, so the client-only radar class is never
        // touched on a server.
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        CritterRadarClient.accept(fromOverworld, blips)));
        ctx.get().setPacketHandled(true);
    }
}
