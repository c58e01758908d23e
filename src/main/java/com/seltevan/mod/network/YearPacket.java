package com.seltevan.mod.network;

import com.seltevan.mod.client.data.YearClientData;
import com.seltevan.mod.config.SelteVanCommonConfig;

import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * Server → client: the year changed (or is being synced). Carries the
 * old and new year so the client can animate the number rolling over,
 * plus an {@code animate} flag.
 */
public class YearPacket {

    private final int from;
    private final int to;
    private final boolean animate;

    public YearPacket(int from, int to, boolean animate) {
        this.from = from;
        this.to = to;
        this.animate = animate;
    }

    /** Sync the HUD to a year, no animation. */
    public static YearPacket sync(int year) {
        // from equals to, so there is nothing to roll over, and animate is off.
        return new YearPacket(year, year, false);
    }

    /** Broadcast to every online player. When {@code animate} is set,
     *  each player also gets a temporary effect lasting the configured
     *  year-immunity ticks, granted here at the broadcast. */
    public static void announce(MinecraftServer server, int from, int to, boolean animate) {
        if (server == null) return;
        // No immunity effect when animate is off, or when the configured ticks are 0 or less.
        int immunity = animate
                ? SelteVanCommonConfig.YEAR_IMMUNITY_TICKS.get() : 0;
        for (ServerPlayer p : server.m_6846_().m_11314_()) {
            // The effect is granted before the packet is sent, so it is active when the client
            // starts the animation.
            if (immunity > 0) {
                // Ambient, no particles, no icon.
                p.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                        immunity, 4, true, false, false));
            }
            // Each online player gets their own packet instance.
            ModNetwork.sendToPlayer(p, new YearPacket(from, to, animate));
        }
    }

    public void encode(FriendlyByteBuf buf) {
        // Field order is from, to, animate. Decode reads them in the same order.
        buf.m_130130_(from);
        buf.m_130130_(to);
        buf.writeBoolean(animate);
    }

    public static YearPacket decode(FriendlyByteBuf buf) {
        return new YearPacket(buf.m_130242_(), buf.m_130242_(), buf.readBoolean());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() ->
                DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                        YearClientData.accept(from, to, animate)));
        ctx.get().setPacketHandled(true);
    }
}
