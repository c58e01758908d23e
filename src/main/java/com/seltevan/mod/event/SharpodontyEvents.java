/*
 * Forge event handlers that move the mod's Sharpodonty currency. The lowest-priority death handler
 * does one of two things. It takes a configured percentage from a dying server player, halved
 * while a passive is active. Otherwise, it pays the killing server player a random amount from a
 * configured range for a Manus or for an entity flagged as a storm mob. Login, respawn and
 * dimension change all call one routine. That routine records the online players in the year data
 * and resends currency, island presence and board state to the player.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.board.BoardSeen;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.Manus;
import com.seltevan.mod.money.Sharpodonty;
import com.seltevan.mod.year.YearData;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Ferryman, at his trade.
 *
 * <p>Killing a Manus or a storm mob pays a little Sharpodonty. Dying costs a
 * configured percentage of what the player carries.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SharpodontyEvents {

    private SharpodontyEvents() {}

    /**
     * Pays out on Manus and storm mob kills, and takes the cut on a player's
     * death. Runs at the lowest priority.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onKill(LivingDeathEvent event) {
        LivingEntity died = event.getEntity();

        // A dying player pays the Ferryman.
        if (died instanceof ServerPlayer dying) {
            payTheFerryman(dying);
            return;
        }

        // Killing other players pays nothing.
        if (died instanceof Player) {
            return;
        }
        // Only a death whose damage source credits a server player pays out; environmental deaths
        // and non-player killers stop here.
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) {
            return;
        }

        int min;
        int max;
        if (Manus.is(died)) {
            min = SelteVanCommonConfig.SHARP_MANUS_MIN.get();
            max = SelteVanCommonConfig.SHARP_MANUS_MAX.get();
        } else if (died.getPersistentData().m_128471_("seltevan.stormMob")) {
            min = SelteVanCommonConfig.SHARP_STORM_MIN.get();
            max = SelteVanCommonConfig.SHARP_STORM_MAX.get();
        } else {
            return;
        }
        // A misconfigured range collapses to min; for example min 5 and max 2 always pays 5.
        if (max < min) {
            max = min;
        }
        // A zero or negative ceiling disables the reward entirely.
        if (max <= 0) {
            return;
        }

        // With min 2 and max 5 the draw has 4 possible offsets, so the payout is 2, 3, 4 or 5.
        int amount = min + killer.m_217043_().m_188503_(max - min + 1);
        Sharpodonty.add(killer, amount);
    }

    private static void payTheFerryman(ServerPlayer dying) {
        int percent = SelteVanCommonConfig.SHARP_DEATH_LOSS_PERCENT.get();
        // Policy holders get a friendlier Ferryman: half the usual cut.
        boolean covered = PassiveData.isActive(dying, "sotheby_800");
        if (covered) {
            // Integer division rounds down, so a 25% loss becomes 12% and a 1% loss becomes 0%.
            percent = percent / 2;
        }
        int lost = Sharpodonty.takePercent(dying, percent);
        // Nothing lost means no chat messages, including the policy note.
        if (lost <= 0) {
            return;
        }
        dying.m_213846_(Component.m_237110_("seltevan.sharpodonty.lost", lost)
                .m_130940_(ChatFormatting.DARK_RED));
        if (covered) {
            dying.m_213846_(Component.m_237113_("§6[Sotheby] §7Your policy covered the rest. Do try to read it sometime."));
        }
    }

    @SubscribeEvent
    public static void onLogin(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncDisplayState(sp);
        }
    }

    @SubscribeEvent
    public static void onRespawn(PlayerEvent.PlayerRespawnEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncDisplayState(sp);
        }
    }

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (event.getEntity() instanceof ServerPlayer sp) {
            syncDisplayState(sp);
        }
    }

    private static void syncDisplayState(ServerPlayer sp) {
        MinecraftServer server = sp.m_20194_();
        if (server != null) {
            // The whole online player list is noted, not just the player being synced.
            YearData.get(server).notePlayers(server.m_6846_().m_11309_());
        }
        Sharpodonty.sync(sp);
        IslandPresence.sync(sp);
        BoardSeen.sync(sp);
    }
}
