package com.seltevan.mod.event;

import com.seltevan.mod.effect.ModEffects;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.stormmod.StormMod;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * The Arcanist uniform's set bonuses, as its tooltip lists them.
 * <ul>
 *     <li>2/4, Foundation Pass: +15% affinity gains with the islanders and +5% Sharpodonty from
 *     Quest Board postings and Manus raids ({@link #passAffinity}, {@link #passDuty}).</li>
 *     <li>4/4, Peace and Light: -35% damage while under Storm Syndrome, and allies within 8
 *     blocks take -20% damage while the Storm rages. The mana regeneration lives in ManaEvents.</li>
 * </ul>
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ArcanistArmorEvents {

    private ArcanistArmorEvents() {}

    private static final float AFFINITY_BONUS = 0.15f;
    private static final float DUTY_BONUS = 0.05f;
    private static final float SYNDROME_REDUCTION = 0.35f;
    private static final float ALLY_REDUCTION = 0.20f;
    private static final double ALLY_RANGE = 8.0;

    /** How many Arcanist pieces {@code player} wears, 0..4. Works on both sides. */
    public static int pieces(Player player) {
        // A null player counts as wearing nothing, so both Foundation Pass helpers return the
        // amount unchanged.
        if (player == null) return 0;
        int n = 0;
        if (wears(player, EquipmentSlot.HEAD, ModItems.ARCANIST_HELMET.get())) n++;
        if (wears(player, EquipmentSlot.CHEST, ModItems.ARCANIST_CHESTPLATE.get())) n++;
        if (wears(player, EquipmentSlot.LEGS, ModItems.ARCANIST_LEGGINGS.get())) n++;
        if (wears(player, EquipmentSlot.FEET, ModItems.ARCANIST_BOOTS.get())) n++;
        return n;
    }

    private static boolean wears(Player player, EquipmentSlot slot, Item item) {
        return player.m_6844_(slot).m_150930_(item);
    }

    /** An affinity gain after the Foundation Pass (+15% with two pieces or more, rounded). */
    public static int passAffinity(Player player, int amount) {
        // Zero and negative amounts pass through, so a loss is never enlarged. Example: 20 becomes
        // 23, but anything up to 3 rounds back to itself (3 × 1.15 = 3.45, which rounds to 3).
        if (amount <= 0 || pieces(player) < 2) return amount;
        return Math.round(amount * (1f + AFFINITY_BONUS));
    }

    /** A Sharpodonty duty reward after the Foundation Pass (+5% with two pieces or more, rounded). */
    public static int passDuty(Player player, int amount) {
        if (amount <= 0 || pieces(player) < 2) return amount;
        // Example: 20 becomes 21, while any amount under 10 rounds back to itself (9 × 1.05 =
        // 9.45, which rounds to 9).
        return Math.round(amount * (1f + DUTY_BONUS));
    }

    /** Peace and Light: the full uniform's damage cuts. */
    @SubscribeEvent
    public static void onHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        // Client-side hurt events are ignored. The ally check needs the server level's player list
        // and its server.
        if (!(victim.m_9236_() instanceof ServerLevel level)) return;
        float amount = event.getAmount();
        if (victim instanceof Player self && pieces(self) >= 4
                && self.m_21023_(ModEffects.STORM_SYNDROME.get())) {
            // Example: 10 damage becomes 6.5.
            amount *= 1f - SYNDROME_REDUCTION;
        }
        // Allies are the players near a full-uniform wearer, the wearer not counting itself.
        if (victim instanceof Player ally && stormRaging(level) && coveredByUniform(level, ally)) {
            // The cuts multiply rather than add: 10 damage becomes 6.5, then 5.2, not 4.5.
            amount *= 1f - ALLY_REDUCTION;
        }
        // The event amount is only written when one of the cuts applied.
        if (amount != event.getAmount()) event.setAmount(amount);
    }

    private static boolean stormRaging(ServerLevel level) {
        // A level without a server counts as no storm. The storm is checked through the server,
        // not through this level.
        return level.m_7654_() != null
                && StormMod.StormWeatherHandler.isStormActive(level.m_7654_().m_129783_());
    }

    private static boolean coveredByUniform(ServerLevel level, Player ally) {
        // Only players in the victim's own level are considered, so a wearer in another dimension
        // never covers an ally.
        for (Player other : level.m_6907_()) {
            // The victim never covers itself; this is what keeps a lone full-uniform wearer from
            // getting the ally cut.
            if (other == ally || other.m_5833_()) continue;
            // Squared distances are compared with 8 × 8 = 64, which avoids a square root. Exactly
            // 8 blocks still counts as in range.
            if (other.m_20280_(ally) > ALLY_RANGE * ALLY_RANGE) continue;
            if (pieces(other) >= 4) return true;
        }
        return false;
    }
}
