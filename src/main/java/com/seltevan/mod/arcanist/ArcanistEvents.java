/*
 * Forge event handlers, registered on the game bus by the subscriber annotation, apply aura perks
 * to deaths, falls, damage, healing, mob targeting and lightning, and run periodic island and
 * player upkeep. The combat handlers read aura state through ArcanistData, AuraResonance and the
 * two passive classes, and they only change or cancel the event in hand. The server tick scans the
 * island dimension and stores which NPCs are there in the overworld's IslandNpcData. The player
 * tick asks IslandPresence about each NPC name to grant bonuses, and sends an ArcanistSyncPacket
 * every 20 of the player's ticks. The only state held in this class is the reflection guard.
 */
package com.seltevan.mod.arcanist;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.LilyaEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.SothebyEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.event.IslandPresence;
import com.seltevan.mod.mana.ManaProvider;
import com.seltevan.mod.network.ArcanistSyncPacket;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.npc.NpcPresence;

import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityStruckByLightningEvent;
import net.minecraftforge.event.entity.living.LivingChangeTargetEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.living.LivingFallEvent;
import net.minecraftforge.event.entity.living.LivingHealEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * World and combat hooks for aura perks, island NPC presence and Arcanist sync.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public class ArcanistEvents {

    /**
     * The Retrograde check runs before anything else, because a death it cancels must not also
     * award EXP. After that, only non-player deaths whose damage source resolves to a ServerPlayer
     * count. The two EXP bonuses are independent, so a storm mob killed while the aura is active
     * gives both amounts, and a config value of 0 or less turns its bonus off.
     */
    @SubscribeEvent
    public static void onMobKilled(LivingDeathEvent event) {
        // Retrograde: a dying player is rewound instead, and the aura ends.
        if (event.getEntity() instanceof ServerPlayer dying
                && SpecialAuraPassives.rewind(dying)) {
            event.setCanceled(true);
            // Ends the aura as soon as it has saved the player, so the save uses the aura up; the
            // death is already cancelled, so the player stays alive.
            ArcanistData.forceDeactivateAura(dying);
            return;
        }
        // Player deaths give no kill EXP, whoever caused them.
        if (event.getEntity() instanceof Player) return;
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;

        // Mob kills while the killer's aura is active.
        int auraKill = SelteVanCommonConfig.EXP_AURA_MOB_KILL.get();
        if (auraKill > 0 && ArcanistData.isAuraActive(killer)) {
            ArcanistData.addExp(killer, auraKill);
        }

        // Storm mob kill, flagged in the mob's persistent data.
        int stormKill = SelteVanCommonConfig.EXP_STORM_MOB_KILL.get();
        if (stormKill > 0 && event.getEntity().getPersistentData().m_128471_("seltevan.stormMob")) {
            ArcanistData.addExp(killer, stormKill);
        }
    }

    /**
     * Special perks are checked first and simply cancel the fall; a plain perk also zeroes the
     * distance before cancelling. With neither, an active aura lowers the fall by 4 blocks,
     * clamped at 0: a 10-block fall is handled as 6, and a 3-block fall as 0.
     */
    @SubscribeEvent
    public static void onLivingFall(LivingFallEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        if (!ArcanistData.isAuraActive(player)) return;

        if (SpecialAuraPassives.negatesFall(player)) {
            event.setCanceled(true);
            return;
        }

        if (PlainAuraPassives.negatesFall(player)) {
            event.setDistance(0f);
            event.setCanceled(true);
        } else {
            // Any active aura shaves 4 blocks off the fall.
            event.setDistance(Math.max(0f, event.getDistance() - 4f));
        }
    }

    /** Re-entrancy guard for Silver reflection (we apply our own damage back). */
    private static boolean reflecting = false;

    /**
     * Order matters here. Lifesteal runs for any victim and reads the amount before this handler
     * changes it. The handler then returns unless the victim is a ServerPlayer, so Red, Bulwark
     * and Silver only act on damage that a player takes.
     */
    @SubscribeEvent
    public static void onLivingHurt(LivingHurtEvent event) {
        // Bloodletting resonance: a lifesteal portion of outgoing player damage.
        if (event.getSource().m_7639_() instanceof ServerPlayer attacker
                && attacker != event.getEntity()
                && AuraResonance.has(attacker, AuraResonance.Pair.BLOODLETTING)) {
            // Heals a fixed fraction of the damage as dealt, before the victim-side multipliers
            // below; the check above excludes self-inflicted damage.
            float healed = event.getAmount() * ArcanistData.RESONANCE_LIFESTEAL;
            if (healed > 0f) attacker.m_5634_(healed);
        }
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        // Red aura drawback: incoming damage doubled.
        if (ArcanistData.isRedAuraActive(player)) {
            // Red and Bulwark both multiply, so their order doesn't change the result: 10 damage
            // becomes 20 under Red, then 20 × (1 − RESONANCE_BULWARK).
            event.setAmount(event.getAmount() * 2f);
        }
        // Bulwark resonance: reduced incoming damage.
        if (AuraResonance.has(player, AuraResonance.Pair.BULWARK)) {
            event.setAmount(event.getAmount() * (1f - ArcanistData.RESONANCE_BULWARK));
        }

        // Silver: reflect a portion of the damage taken back onto the attacker.
        if (!reflecting && ArcanistData.isSilverAuraActive(player)
                && event.getSource().m_7639_() instanceof LivingEntity attacker
                && attacker != player) {
            // Reflection uses the amount after Red and Bulwark have adjusted it: 10 incoming
            // damage with only Red active reflects 30% of 20, i.e. 6.
            float reflected = event.getAmount() * 0.30f;
            if (reflected > 0f) {
                // The flag is set around the damage call so that, if hurting the attacker fires
                // this handler again (an attacker who also has Silver, for example), it doesn't
                // reflect back in a loop; the finally block resets it even when the call throws.
                reflecting = true;
                try {
                    attacker.m_6469_(player.m_269291_().m_269374_(player), reflected);
                } finally {
                    reflecting = false;
                }
            }
        }
    }

    /**
     * Requiem cancels the heal outright and skips the multipliers. Otherwise the aura multiplier
     * and the Verdant doubling exclude each other, and the Vertin bonus stacks on either: a
     * 4-point heal while Verdant-buffed, with Vertin present, becomes 4 × 2 × 1.10 = 8.8.
     */
    @SubscribeEvent
    public static void onLivingHeal(LivingHealEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Requiem: healing is cancelled entirely.
        if (SpecialAuraPassives.blocksHealing(player)) {
            event.setCanceled(true);
            return;
        }

        float mult = 1f;
        if (ArcanistData.isAuraActive(player)) mult *= (float) ArcanistData.AURA_HEAL_MULT;
        else if (ArcanistData.isVerdantBuffed(player)) mult *= 2f;

        boolean vertin = player.m_20194_() != null
                && IslandPresence.activeFor(player, "vertin");
        if (vertin) mult *= 1.10f; // Vertin on the island: +10% healing taken

        // Leaves the event untouched when no bonus applied.
        if (mult != 1f) event.setAmount(event.getAmount() * mult);
    }

    /**
     * Refusal is measured on the targeting mob's f_19797_ value. With a beat of 100, a new player
     * target is refused while that value mod 100 is 0–19 and allowed for the other 80; a beat of
     * exactly 20 refuses every time.
     */
    @SubscribeEvent
    public static void onChangeTarget(LivingChangeTargetEvent event) {
        // Ink: mobs lose your trail on a repeating beat.
        if (!(event.getNewTarget() instanceof ServerPlayer target)) return;
        if (!SpecialAuraPassives.losesPursuers(target)) return;
        int beat = Math.max(20, SpecialAuraPassives.INK_FORGET_TICKS);
        if ((event.getEntity().f_19797_) % beat < 20) event.setCanceled(true);
    }

    @SubscribeEvent
    public static void onStruckByLightning(EntityStruckByLightningEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer player)) return;
        // Cerulean: lightning ignores you.
        if (SpecialAuraPassives.ignoresLightning(player)) {
            event.setCanceled(true);
        }
    }

    /** Area of the island that is scanned for NPCs. */
    private static final AABB ISLAND_BOUNDS =
            new AABB(-820, -64, -820, 820, 320, 820);

    /**
     * Runs only in the END phase and when m_129921_() is a multiple of 20. It skips everything
     * when either level is missing or the island has no players, so the stored presence stays as
     * last written while the island is empty.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        MinecraftServer server = ServerLifecycleHooks.getCurrentServer();
        if (server == null || server.m_129921_() % 20 != 0) return;

        ServerLevel island = server.m_129880_(DimensionPortalBlock.ISLAND_DIM);
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        // Only scan while someone is on the island; the result is stored on the overworld.
        if (island == null || overworld == null || island.m_6907_().isEmpty()) return;

        // Which NPCs are currently on the island; one whose home spot is not loaded can't be seen,
        // so it keeps its recorded presence.
        boolean vertin   = !island.m_45976_(VertinEntity.class,   ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "vertin");
        boolean sonetto  = !island.m_45976_(SonettoEntity.class,  ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "sonetto");
        boolean matilda  = !island.m_45976_(MatildaEntity.class,  ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "matilda");
        boolean druvis   = !island.m_45976_(DruvisEntity.class,   ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "druvis");
        boolean regulus  = !island.m_45976_(RegulusEntity.class,  ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "regulus");
        boolean lilya    = !island.m_45976_(LilyaEntity.class,    ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "lilya");
        boolean sotheby  = !island.m_45976_(SothebyEntity.class,  ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "sotheby");
        boolean newbabel = !island.m_45976_(NewbabelEntity.class, ISLAND_BOUNDS).isEmpty()
                || NpcPresence.presentUnseen(island, "newbabel");

        IslandNpcData data = IslandNpcData.get(overworld);
        // seed receives the data before the new flags are written below, so it still sees the
        // previous scan's presence.
        IslandRollCall.seed(island, data,
                IslandRollCall.roster(vertin, sonetto, matilda, druvis, regulus, lilya, sotheby, newbabel));
        // Save only when the presence changed.
        if (data.vertin        != vertin
                || data.sonetto  != sonetto
                || data.matilda  != matilda
                || data.druvis   != druvis
                || data.regulus  != regulus
                || data.lilya    != lilya
                || data.sotheby  != sotheby
                || data.newbabel != newbabel) {
            // Writes all eight flags together and marks the data dirty once, even if only one flag
            // changed.
            data.vertin   = vertin;
            data.sonetto  = sonetto;
            data.matilda  = matilda;
            data.druvis   = druvis;
            data.regulus  = regulus;
            data.lilya    = lilya;
            data.sotheby  = sotheby;
            data.newbabel = newbabel;
            data.m_77762_();
        }
    }

    /**
     * Aura ticking runs on every player tick. The rest of the upkeep is spread over the player's
     * f_19797_ value: air every 3, Verdant mana every 5, and Eon mastery, mana regen and sync
     * every 20. Only ServerPlayer instances are handled.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer player)) return;

        ArcanistData.tickAura(player);

        // Regulus on the island: air refills faster while underwater.
        if (player.m_5842_() && player.m_20146_() < player.m_6062_() && player.f_19797_ % 3 == 0
                && player.m_20194_() != null && IslandPresence.activeFor(player, "regulus")) {
            // Adds 2 air every third tick on top of the normal refill, capped at the maximum; the
            // condition above skips it once air is already full.
            player.m_20301_(Math.min(player.m_6062_(), player.m_20146_() + 2));
        }

        if (player.f_19797_ % 5 == 0) {
            ArcanistData.updateVerdantMana(player);
        }
        if (player.f_19797_ % 20 == 0) {
            ArcanistData.ensureEonMastery(player);
        }
        if (player.f_19797_ % 20 == 0) {
            int level = ArcanistData.getLevel(player);
            // The level bonus is a fraction of max mana per second, and Sonetto's presence adds
            // 0.10 to it.
            float manaRegen = ArcanistData.getManaRegenBonus(level);
            // Sonetto on the island: +10% mana regeneration.
            if (player.m_20194_() != null && IslandPresence.activeFor(player, "sonetto")) {
                manaRegen += 0.10f;
            }

            // Regen a fraction of max mana once per second.
            if (manaRegen > 0) {
                // Copied into a final local because manaRegen is reassigned above and the lambda
                // needs an effectively final value.
                final float totalBonus = manaRegen;
                ManaProvider.getMana(player).ifPresent(manaComp -> {
                    if (manaComp.getCurrentMana() < manaComp.getMaxMana()) {
                        // Example: a level bonus of 0.05 plus Sonetto's 0.10 gives 0.15; with 200
                        // max mana and 180 current, 180 + 30 is capped to 200.
                        manaComp.setCurrentMana(Math.min(manaComp.getMaxMana(),
                                manaComp.getCurrentMana() + (totalBonus * manaComp.getMaxMana())));
                    }
                });
            }

            // Presence is computed once here for the packet; the Druvis and Regulus flags also
            // drive their own server-side effects right after.
            boolean vertin    = player.m_20194_() != null && IslandPresence.activeFor(player, "vertin");
            boolean sonetto   = player.m_20194_() != null && IslandPresence.activeFor(player, "sonetto");
            boolean matilda   = player.m_20194_() != null && IslandPresence.activeFor(player, "matilda");
            boolean druvis    = player.m_20194_() != null && IslandPresence.activeFor(player, "druvis");
            ArcanistData.setDruvisMana(player, druvis);
            boolean regulus   = player.m_20194_() != null && IslandPresence.activeFor(player, "regulus");
            ArcanistData.updateRegulusSwim(player, regulus);
            // Sent every 20 ticks whether or not anything changed; the Lilya flag is computed
            // inline only for the packet.
            ModNetwork.sendToPlayer(player, new ArcanistSyncPacket(
                    level, ArcanistData.getExp(player),
                    ArcanistData.getDamageBonusPercent(level),
                    ArcanistData.getManaRegenPercent(level), vertin, sonetto, matilda, druvis, regulus,
                    ArcanistData.isAuraUnlocked(player),
                    ArcanistData.wearsVertinHatServer(player),
                    ArcanistData.wearsArcanistId(player),
                    player.m_20194_() != null && IslandPresence.activeFor(player, "lilya")));
        }
    }
}
