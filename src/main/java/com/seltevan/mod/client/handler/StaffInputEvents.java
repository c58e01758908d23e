package com.seltevan.mod.client.handler;

import com.seltevan.mod.item.AnimusStaffItem;
import com.seltevan.mod.item.GlasfederItem;
import com.seltevan.mod.item.GuidingStaffItem;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StaffCastPacket;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.InputEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Turns a main-hand left click with a staff (or a writing Glasfeder) into a
 * cast request to the server instead of a vanilla attack.
 */
@Mod.EventBusSubscriber(modid = "seltevan",
        bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class StaffInputEvents {

    private StaffInputEvents() {}

    /** Debounce by game tick: at most one cast request per tick. */
    private static long lastAsk = Long.MIN_VALUE;


    @SubscribeEvent
    public static void onClick(InputEvent.InteractionKeyMappingTriggered event) {
        if (!event.isAttack() || event.getHand() != InteractionHand.MAIN_HAND) {
            return;
        }
        Minecraft mc = Minecraft.m_91087_();
        LocalPlayer player = mc.f_91074_;
        if (player == null || mc.f_91073_ == null) {
            return;
        }
        ItemStack stack = player.m_21205_();
        boolean animus = stack.m_41720_() instanceof AnimusStaffItem;
        boolean guiding = stack.m_41720_() instanceof GuidingStaffItem;
        // The Glasfeder only seizes the click while it writes.
        boolean pen = stack.m_41720_() instanceof GlasfederItem && GlasfederItem.writes();
        if (!animus && !guiding && !pen) {
            return;
        }
        // Seized outright: no vanilla attack and no swing from the key press.
        event.setCanceled(true);
        event.setSwingHand(false);

        // Sampled once and passed both to the readiness check and the packet, so both see the same
        // sneak state.
        boolean well = player.m_6144_();
        long now = mc.f_91073_.m_46467_();
        // The debounce check sits after the cancel, so a second click in the same tick is still
        // swallowed but sends no packet.
        if (now == lastAsk) {
            return;
        }
        // The Animus Staff only asks the server once it is ready.
        if (animus && !AnimusStaffItem.ready(stack, mc.f_91073_, well)) {
            return;
        }
        // The Guiding Staff and the Glasfeder send nothing while on cooldown.
        if (guiding || pen) {
            if (player.m_36335_().m_41519_(stack.m_41720_())) {
                return;
            }
        }
        // Stamped only when a packet is actually sent; a click refused for readiness or cooldown
        // leaves the tick open for a retry.
        lastAsk = now;
        ModNetwork.sendToServer(new StaffCastPacket(well));
        // The swing comes from here rather than the key press, so the arm moves only when a cast
        // request went out.
        player.m_6674_(InteractionHand.MAIN_HAND);
    }
}
