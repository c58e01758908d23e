/*
 * Sends a map of NPC id to walk-zone box from server to client: encode writes the entry count,
 * then each id followed by six doubles, and decode rebuilds the map in that same order. handle
 * then hands the whole map to ZoneClientCache on the client's game thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.ZoneClientCache;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: every NPC walk zone on the island, by NPC id. */
public class ZoneSyncPacket {

    private final Map<String, AABB> zones;

    public ZoneSyncPacket(Map<String, AABB> zones) {
        this.zones = zones;
    }

    public void encode(FriendlyByteBuf buf) {
        // The count goes first so decode knows how many id-and-box records follow; an empty map
        // sends just a zero.
        buf.m_130130_(zones.size());
        for (Map.Entry<String, AABB> e : zones.entrySet()) {
            AABB b = e.getValue();
            buf.m_130070_(e.getKey());
            // The six box fields are written in the order decode passes its six reads to the AABB
            // constructor, so reordering either side alone shifts every later value.
            buf.writeDouble(b.f_82288_);
            buf.writeDouble(b.f_82289_);
            buf.writeDouble(b.f_82290_);
            buf.writeDouble(b.f_82291_);
            buf.writeDouble(b.f_82292_);
            buf.writeDouble(b.f_82293_);
        }
    }

    public static ZoneSyncPacket decode(FriendlyByteBuf buf) {
        int n = buf.m_130242_();
        // LinkedHashMap keeps the wire order; if the same id came twice, the later box would
        // replace the earlier.
        Map<String, AABB> zones = new LinkedHashMap<>();
        for (int i = 0; i < n; i++) {
            String id = buf.m_130277_();
            zones.put(id, new AABB(buf.readDouble(), buf.readDouble(), buf.readDouble(),
                    buf.readDouble(), buf.readDouble(), buf.readDouble()));
        }
        return new ZoneSyncPacket(zones);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // The decoded map itself is what gets passed to the cache.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> ZoneClientCache.set(zones)));
        ctx.get().setPacketHandled(true);
    }
}
