/*
 * Carries a six-value storm forecast from server to client. The constructor captures the values,
 * and encode writes them in field order. Decode reads them back in that same order, and handle
 * hands them to StormAlmanacClient.setForecast on the client's main thread.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.data.StormAlmanacClient;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C — the Storm Almanac's forecast: whether storms are enabled, whether one is active, whether
 * Vertin is present, the storm chance, the Vertin bonus and the cooldown.
 */
public class StormForecastPacket {
    private final boolean enabled;
    private final boolean stormActive;
    /** Whether Vertin is present just now. */
    private final boolean vertinHere;
    private final float chance;
    private final float vertinBonus;
    private final int cooldown;

    public StormForecastPacket(boolean enabled, boolean stormActive, boolean vertinHere, float chance,
            float vertinBonus, int cooldown) {
        this.enabled = enabled;
        this.stormActive = stormActive;
        this.vertinHere = vertinHere;
        this.chance = chance;
        this.vertinBonus = vertinBonus;
        this.cooldown = cooldown;
    }

    /**
     * The wire order is fixed, because decode reads its constructor arguments in exactly this
     * sequence. Reordering or adding a write here without the matching read in decode shifts every
     * later value.
     */
    public void encode(FriendlyByteBuf buf) {
        buf.writeBoolean(enabled);
        buf.writeBoolean(stormActive);
        buf.writeBoolean(vertinHere);
        buf.writeFloat(chance);
        buf.writeFloat(vertinBonus);
        // The cooldown is written with m_130130_, and decode reads it back with m_130242_, so the
        // two calls must stay paired.
        buf.m_130130_(cooldown);
    }

    public static StormForecastPacket decode(FriendlyByteBuf buf) {
        return new StormForecastPacket(buf.readBoolean(), buf.readBoolean(), buf.readBoolean(), buf.readFloat(),
                buf.readFloat(), buf.m_130242_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        // enqueueWork defers the update from the network thread to the main thread. DistExecutor
        // runs the inner lambda only on the client dist, so a dedicated server never reaches
        // StormAlmanacClient.
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> StormAlmanacClient.setForecast(enabled, stormActive, vertinHere, chance, vertinBonus, cooldown)));
        ctx.get().setPacketHandled(true);
    }
}
