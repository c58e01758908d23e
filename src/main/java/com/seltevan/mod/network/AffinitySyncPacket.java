/*
 * Carries one player's affinity toward every NPC from server to client as two parallel arrays,
 * with a name and a value at each index. forPlayer fills the values by calling AffinityData.get
 * once per name in AffinityData.ALL_NPCS. encode writes a count and then the name/value pairs, and
 * decode reads them back with a capped count. handle passes both arrays to
 * AffinityClientData.acceptFromServer on the client.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.AffinityClientData;
import com.seltevan.mod.event.AffinityData;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/** S→C: a snapshot of every NPC's affinity. */
public class AffinitySyncPacket {

    private final String[] npcs;
    private final int[] values;

    public AffinitySyncPacket(String[] npcs, int[] values) {
        this.npcs = npcs;
        this.values = values;
    }

    public static AffinitySyncPacket forPlayer(ServerPlayer p) {
        // names is the ALL_NPCS array itself, not a copy, so the packet shares it.
        String[] names = AffinityData.ALL_NPCS;
        int[] vals = new int[names.length];
        for (int i = 0; i < names.length; i++) {
            vals[i] = AffinityData.get(p, names[i]);
        }
        return new AffinitySyncPacket(names, vals);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(npcs.length);
        for (int i = 0; i < npcs.length; i++) {
            buf.m_130072_(npcs[i], 32);
            buf.m_130130_(values[i]);
        }
    }

    public static AffinitySyncPacket decode(FriendlyByteBuf buf) {
        // The count is clamped to the range 0..64. A count of 100 builds arrays of 64 and reads 64
        // pairs, and a negative count gives empty arrays.
        int n = Math.max(0, Math.min(64, buf.m_130242_()));
        String[] names = new String[n];
        int[] vals = new int[n];
        for (int i = 0; i < n; i++) {
            names[i] = buf.m_130136_(32);
            vals[i] = buf.m_130242_();
        }
        return new AffinitySyncPacket(names, vals);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(
                Dist.CLIENT, () -> () -> AffinityClientData.acceptFromServer(npcs, values)));
        ctx.get().setPacketHandled(true);
    }
}
