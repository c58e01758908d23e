package com.seltevan.mod.item;

import com.seltevan.mod.arcanist.IslandNpcData;
import com.seltevan.mod.client.data.StormAlmanacClient;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormForecastPacket;
import com.seltevan.mod.stormmod.ModGameRules;
import com.seltevan.mod.stormmod.StormMod;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;

/**
 * The Storm Almanac: right-click to toggle a screen that tells you whether
 * storms are enabled and active, whether Vertin is on the island, and today's
 * storm chance.
 *
 * The client toggles the screen; the server answers the use with one
 * {@link StormForecastPacket} carrying the current numbers.
 */
public class StormAlmanacItem extends Item {

    public StormAlmanacItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);

        // The client only toggles the screen; the forecast data comes from the server's packet.
        if (level.f_46443_) {
            // Toggle the almanac screen.
            DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () ->
                    StormAlmanacClient.toggle());
            // Both sides return a success result, the client with hand swing, the server without,
            // so the screen toggles once per use.
            return InteractionResultHolder.m_19092_(stack, true);
        }

        if (player instanceof ServerPlayer sp) {
            MinecraftServer server = sp.m_20194_();
            // All storm state is read from the overworld whatever dimension the player is in; each
            // value falls back to false or 0 when the server or overworld is missing.
            ServerLevel overworld = server == null ? null : server.m_129880_(Level.f_46428_);

            boolean stormActive = overworld != null
                    && StormMod.StormWeatherHandler.isStormActive(overworld);
            boolean enabled = overworld != null
                    && overworld.m_46469_().m_46207_(ModGameRules.DO_STORM_SPAWN);

            boolean vertin = server != null
                    && IslandNpcData.vertinOnIsland(server);

            // Base config chance plus the configured Vertin bonus only when Vertin is present.
            float base = SelteVanCommonConfig.STORM_DAILY_CHANCE.get().floatValue();
            float bonus = SelteVanCommonConfig.STORM_VERTIN_BONUS.get().floatValue();
            // For example, a base of 0.2 with a bonus of 0.1 gives 0.3 when Vertin is present and
            // 0.2 otherwise. The bonus is still sent on its own either way.
            float chance = base + (vertin ? bonus : 0f);

            StormMod.StormData data = overworld == null
                    ? null
                    : StormMod.StormData.get(overworld);
            int cooldown = data == null ? 0 : data.getStormCooldown();

            ModNetwork.sendToPlayer(sp, new StormForecastPacket(
                    enabled, stormActive, vertin, chance, bonus, cooldown));

            // Brief item cooldown after each use.
            sp.m_36335_().m_41524_(this, 5);
        }
        return InteractionResultHolder.m_19092_(stack, false);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.storm_almanac.tooltip"));
        tooltip.add(Component.m_237115_("item.seltevan.storm_almanac.tooltip2"));
        tooltip.add(Component.m_237115_("item.seltevan.storm_almanac.tooltip3"));
    }
}
