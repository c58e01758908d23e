package com.seltevan.mod.network;

import com.seltevan.mod.client.screen.StormConfirmScreen;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

/**
 * S→C: a Critical Point was used on a Spinning Wheel; ask the player to confirm the storm. The
 * answer comes back as a {@link StormSummonPacket} for the same wheel.
 */
public class StormConfirmPacket {

    private final BlockPos wheel;

    public StormConfirmPacket(BlockPos wheel) {
        // The client only shows the prompt. The same position comes back in StormSummonPacket, and
        // the server checks it again there.
        this.wheel = wheel;
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130064_(wheel);
    }

    public static StormConfirmPacket decode(FriendlyByteBuf buf) {
        return new StormConfirmPacket(buf.m_130135_());
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT,
                () -> () -> StormConfirmScreen.open(wheel)));
        ctx.get().setPacketHandled(true);
    }
}
