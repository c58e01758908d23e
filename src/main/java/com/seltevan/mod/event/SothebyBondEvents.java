package com.seltevan.mod.event;

import com.seltevan.mod.money.Sharpodonty;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.brewing.PlayerBrewedPotionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Sotheby's Bond.
 *
 * While Sotheby is present, every brewed potion pays Sharpodonty (a standing
 * order), doubled at affinity tier 2. The first payment is explained once in
 * chat. Also exposes the tier-based purse and price bonus percentages.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class SothebyBondEvents {

    private SothebyBondEvents() {}

    /** Sharpodonty paid per brew. */
    public static final int STANDING_ORDER = 3;
    /**
     * At tier 2 each brew pays 3 times 2, so 6.
     */
    public static final int TIER2_ORDER_MULTIPLIER = 2;
    /**
     * Tier 1 gives no price bonus; only tier 2 raises prices.
     */
    public static final int TIER1_PRICE_BONUS = 0;
    public static final int TIER2_PRICE_BONUS = 25;
    public static final int TIER1_PURSE_BONUS = 50;
    public static final int TIER2_PURSE_BONUS = 100;

    private static final String KEY_TOLD = "seltevan.sotheby.order_told";

    public static boolean present(Player player) {
        return IslandPresence.activeFor(player, "sotheby");
    }

    private static boolean tier(Player player, int threshold) {
        return AffinityData.hasTier(player, "sotheby", threshold);
    }

    public static int purseBonusPercent(Player player) {
        // Tier 2 is tested first so a player at both tiers gets the higher bonus.
        if (tier(player, AffinityData.tier2()))
            return TIER2_PURSE_BONUS;
        if (tier(player, AffinityData.tier1()))
            return TIER1_PURSE_BONUS;
        return 0;
    }

    public static int priceBonusPercent(Player player) {
        if (tier(player, AffinityData.tier2()))
            return TIER2_PRICE_BONUS;
        if (tier(player, AffinityData.tier1()))
            return TIER1_PRICE_BONUS;
        return 0;
    }

    /** Pays the standing order for each brewed potion while Sotheby is present. */
    @SubscribeEvent
    public static void onBrewed(PlayerBrewedPotionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player) || !present(player))
            return;
        // Paid per brew event.
        int pay = STANDING_ORDER;
        if (tier(player, AffinityData.tier2()))
            pay *= TIER2_ORDER_MULTIPLIER;
        Sharpodonty.add(player, pay);

        // The standing order is explained once, on the first paid brew.
        if (shouldExplain(player))
            explain(player);
    }

    public static boolean shouldExplain(ServerPlayer player) {
        // The flag lives in the player's persistent data, so the explanation is shown once per
        // player.
        if (player.getPersistentData().m_128471_(KEY_TOLD))
            return false;
        // Calling this marks the player as told; a true result must be followed by explain or the
        // message is never shown.
        player.getPersistentData().m_128379_(KEY_TOLD, true);
        return true;
    }

    public static void explain(ServerPlayer player) {
        player.m_213846_(Component.m_237113_("§8[§6Sotheby§8] §rI have a standing order on anything you brew. "
                + "The coin is already yours — do not thank me, it is business.")
                .m_130940_(ChatFormatting.RESET));
    }

}
