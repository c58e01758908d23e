package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Rules that apply only on the island.
 *
 * <p>Fall damage there is switchable in the common config; when it is off,
 * falls on the island are cancelled entirely.
 *
 * <p>Building a new Nether or End portal on the island is refused unless the
 * config allows it.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class IslandRules {

    private IslandRules() {}

    @SubscribeEvent
    public static void onIslandFall(LivingFallEvent event) {
        // When fall damage is on, the event is left alone in every dimension.
        if (SelteVanCommonConfig.ISLAND_FALL_DAMAGE.get()) return;
        // Only the server decides whether the fall is cancelled.
        if (event.getEntity().m_9236_().m_5776_()) return;
        if (!event.getEntity().m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        event.setCanceled(true);
    }

    /**
     * Refuses lighting obsidian with a flint and steel or fire charge, and placing an
     * ender eye into an end portal frame, on the island unless the config allows it.
     * The player is told why.
     */
    @SubscribeEvent
    public static void onIslandPortalIgnite(PlayerInteractEvent.RightClickBlock event) {
        if (event.getLevel().m_5776_()) return;
        if (!event.getLevel().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        ItemStack held = event.getItemStack();

        // Both igniters share one check, so the obsidian test below covers either item.
        boolean igniter = held.m_150930_(Items.f_42409_)
                || held.m_150930_(Items.f_42613_);
        // The obsidian test runs last, so it is only reached for an igniter when Nether portals
        // are off.
        if (igniter && !SelteVanCommonConfig.ISLAND_NETHER_PORTALS.get()
                && nextToObsidian(event)) {
            event.setCanceled(true);
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rThe island will not hold a way to the Nether. §8Ask the keeper to allow it in the settings."));
            return;
        }

        // The check is on the clicked block only, so an eye used anywhere else on the island is
        // left alone.
        if (held.m_150930_(Items.f_42545_)
                && event.getLevel().m_8055_(event.getPos()).m_60713_(Blocks.f_50258_)
                && !SelteVanCommonConfig.ISLAND_END_PORTALS.get()) {
            event.setCanceled(true);
            sp.m_213846_(Component.m_237113_(
                    "§5[Timekeeper] §rThe eye will not settle here. §8The island refuses a way to the End."));
        }
    }

    /**
     * True when the clicked block is obsidian or the block on the clicked face is, so lighting
     * fire beside a frame is refused as well as clicking the frame itself.
     */
    private static boolean nextToObsidian(PlayerInteractEvent.RightClickBlock e) {
        return e.getLevel().m_8055_(e.getPos()).m_60713_(Blocks.f_50080_)
                || e.getLevel().m_8055_(e.getPos().m_121945_(e.getFace())).m_60713_(Blocks.f_50080_);
    }
}
