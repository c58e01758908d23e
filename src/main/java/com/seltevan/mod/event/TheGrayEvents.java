package com.seltevan.mod.event;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.GrayQuotePacket;
import com.seltevan.mod.network.ModNetwork;

import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.inventory.CraftingMenu;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraftforge.event.ServerChatEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.common.Mod;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.event.CurioChangeEvent;

/**
 * The Gray -- quote dispatcher + event handler.
 *
 * Owns four jobs:
 *
 *   1. Send a random quote to the wearer on the relevant trigger,
 *      subject to a per-trigger 12000-tick cooldown.
 *      - Wearing triggers (CRAFTING, CHAT, SUITCASE):
 *        {@link TickEvent.PlayerTickEvent} -> crafting UI open long enough;
 *        {@link ServerChatEvent} -> any chat while wearing;
 *        {@link PlayerEvent.PlayerChangedDimensionEvent} -> entering the
 *        island dimension.
 *      - State-change triggers (EQUIP, UNEQUIP):
 *        {@link CurioChangeEvent} when The Gray appears in or leaves a
 *        curio slot.
 *
 *   2. Passive Chain Lightning assist. When Iron's Spellbooks is
 *      installed, sample the wearer's mana every tick and, when it
 *      dropped since the last sample, cast a level-7 Chain Lightning
 *      with 50% chance and a 160-tick cooldown per wearer. Resolved by
 *      reflection in {@link #resolve()} so the mod still loads without
 *      Iron's installed.
 *
 *   3. Per-player bookkeeping keyed by UUID, in memory only.
 *
 *   4. {@link #forget(UUID)} to drop all per-player state.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class TheGrayEvents {

    /** Per-category cooldown for quotes, in ticks. */
    private static final int QUOTE_COOLDOWN_TICKS = 12_000;

    /** Ticks the crafting UI must stay open before the CRAFTING quote fires. */
    private static final int CRAFTING_DWELL_ENTRY = 600;

    private TheGrayEvents() {}

    // ----- Per-player state -------------------------------------------

    /** UUID -> last-trigger game-time. Once per category. */
    private static final Map<UUID, Long> lastCrafting = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastChat     = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastSuitcase = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastEquip    = new ConcurrentHashMap<>();
    private static final Map<UUID, Long> lastUnequip  = new ConcurrentHashMap<>();

    /** UUID -> ticks the wearer has been inside a crafting UI.
     * Reset when the UI closes so a fresh open re-arms the dwell
     * gate. */
    private static final Map<UUID, Integer> craftingOpenFor = new ConcurrentHashMap<>();

    // ----- Player-tick handler ----------------------------------------

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        if (!(event.player instanceof ServerPlayer sp)) return;

        // Passive Chain Lightning assist -- mana sampled every tick.
        if (isWearing(sp)) {
            long nowTicks = sp.m_9236_().m_46467_();
            maybeAutoCastChainLightning(sp, nowTicks);
        }

        // Crafting dwell counter -- only a crafting table menu counts; the server
        // cannot tell when the player's own inventory screen is open.
        boolean isCrafting = sp.f_36096_ instanceof CraftingMenu;
        // Taking off The Gray resets the dwell, the same way closing the UI does.
        if (isCrafting && isWearing(sp)) {
            // The counter keeps climbing past CRAFTING_DWELL_ENTRY, so the quote can fire only
            // once per open UI, at exactly 600 ticks.
            int dwell = craftingOpenFor.merge(sp.m_20148_(), 1, Integer::sum);
            if (dwell == CRAFTING_DWELL_ENTRY) {
                speak(sp, GrayQuotes.CRAFTING, lastCrafting);
            }
        } else {
            // Removing the entry, not zeroing it, keeps the map small and re-arms the gate for the
            // next open.
            craftingOpenFor.remove(sp.m_20148_());
        }
    }

    // ----- Chat handler -----------------------------------------------

    @SubscribeEvent
    public static void onChat(ServerChatEvent event) {
        ServerPlayer sp = event.getPlayer();
        if (!isWearing(sp)) return;
        speak(sp, GrayQuotes.CHAT, lastChat);
    }

    // ----- Dimension change -------------------------------------------

    @SubscribeEvent
    public static void onChangedDimension(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        if (!event.getTo().equals(DimensionPortalBlock.ISLAND_DIM)) return;
        if (!isWearing(sp)) return;
        speak(sp, GrayQuotes.SUITCASE, lastSuitcase);
    }

    // ----- EQUIP / UNEQUIP -------------------------------------------
    //
    // Compare the before / after stacks the event carries to tell an
    // equip from an unequip.

    @SubscribeEvent
    public static void onCurioChange(CurioChangeEvent event) {
        var entity = event.getEntity();
        // Server-only.
        if (entity.m_9236_().m_5776_()) return;
        if (!(entity instanceof ServerPlayer sp)) return;

        // An empty stack tests false, so filling an empty slot counts as an equip and emptying the
        // slot counts as an unequip.
        boolean nowWearing = event.getTo().m_150930_(ModItems.THE_GRAY.get());
        boolean wasWearing = event.getFrom().m_150930_(ModItems.THE_GRAY.get());

        // Swapping one Gray for another leaves both flags true, so neither quote fires.
        if (nowWearing && !wasWearing) {
            speak(sp, GrayQuotes.EQUIP, lastEquip);
        } else if (wasWearing && !nowWearing) {
            speak(sp, GrayQuotes.UNEQUIP, lastUnequip);
        }
    }

    // ----- Helpers ----------------------------------------------------

    /** Pick a random quote from the bucket and send it over the network
     * channel. No-op when the bucket is empty or the category is still
     * on cooldown for this player. */
    private static void speak(ServerPlayer sp, List<GrayQuote> bucket, Map<UUID, Long> cooldownCounter) {
        if (bucket.isEmpty()) return;
        long nowTicks = sp.m_9236_().m_46467_();
        Long last = cooldownCounter.get(sp.m_20148_());
        // The cooldown is per player and per category map. For example, a chat quote at tick 1000
        // blocks further chat quotes until tick 13000.
        if (last != null && nowTicks - last < QUOTE_COOLDOWN_TICKS) return;

        // The caller ensures the bucket is non-empty, so the index bound is at least 1.
        GrayQuote q = bucket.get(sp.m_217043_().m_188503_(bucket.size()));
        ModNetwork.sendToPlayer(sp, new GrayQuotePacket(q.id()));
        // The timestamp is stored only after a quote is actually sent, so a blocked call never
        // extends the cooldown.
        cooldownCounter.put(sp.m_20148_(), nowTicks);
    }

    private static boolean isWearing(LivingEntity e) {
        // Any failure in the Curios lookup counts as not wearing.
        try {
            // Any exception or error, even a linkage failure from Curios, is reported as "not
            // wearing" instead of breaking the tick.
            return CuriosApi.getCuriosHelper().findEquippedCurio(ModItems.THE_GRAY.get(), e).isPresent();
        } catch (Throwable t) {
            return false;
        }
    }

    // ----- Iron's Spellbooks Chain Lightning assist (reflection) ------
    //
    // Fires when the wearer's mana dropped since the previous sample,
    // with a 50% chance and a per-wearer cooldown.
    //
    // If Iron's isn't loaded, `available = false` short-circuits the
    // whole flow.
    private static final Map<UUID, Double> lastMana = new ConcurrentHashMap<>();
    private static final Map<UUID, Long>   lastAssist = new ConcurrentHashMap<>();

    /** 50% chance per qualifying tick. */
    private static final double CHAIN_BASE_CHANCE = 0.50;
    /** Spell level of the assisted Chain Lightning. */
    private static final int    CHAIN_LEVEL       = 7;
    /** Cooldown between assists per wearer, in ticks. */
    private static final int    ASSIST_COOLDOWN   = 160;

    private static boolean resolved = false;
    private static boolean available = false;

    private static Object castSourceNone;
    private static Method getPlayerMagicData;
    private static Method getManaMethod;
    private static Method onCastMethod;
    private static Object chainLightningSpell;

    private static void resolve() {
        // Resolution runs once. A failure is never retried, so available stays false until
        // restart.
        if (resolved) return;
        resolved = true;
        if (!ModList.get().isLoaded("irons_spellbooks")) return;
        try {
            Class<?> castSourceCls  = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");
            Class<?> magicDataCls   = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            Class<?> abstractSpellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            // If CastSource has no NONE constant, castSourceNone stays null and the assist stays
            // unavailable.
            for (Object c : castSourceCls.getEnumConstants()) {
                if (((Enum<?>) c).name().equals("NONE")) { castSourceNone = c; break; }
            }
            getPlayerMagicData = magicDataCls.getMethod("getPlayerMagicData", LivingEntity.class);
            // Probe both known names of the mana getter; the first found wins.
            for (String mname : new String[] { "getMana", "getCurrentMana" }) {
                try {
                    getManaMethod = magicDataCls.getMethod(mname);
                    break;
                } catch (NoSuchMethodException ignored) {
                    // Try next alias.
                }
            }
            // Probe onCast with the (Level, int, LivingEntity, CastSource, MagicData) signature.
            onCastMethod = abstractSpellCls.getMethod(
                    "onCast",
                    Level.class, int.class, LivingEntity.class, castSourceCls, magicDataCls);
            chainLightningSpell = Class.forName(
                    "io.redspace.ironsspellbooks.spells.lightning.ChainLightningSpell")
                    .getConstructor().newInstance();
            // This is only reached once every getMethod and constructor call above has succeeded.
            available = castSourceNone != null && getManaMethod != null;
            SelteVanMod.LOGGER.info(
                    "[SelteVan] The Gray: Chain Lightning assist resolved OK "
                            + "(getMana via {})", getManaMethod.getName());
        } catch (Throwable t) {
            available = false;
            SelteVanMod.LOGGER.info(
                    "[SelteVan] The Gray: Iron's Spellbooks Chain Lightning assist "
                            + "unavailable: {}", t.toString());
        }
    }

    private static Double readMana(ServerPlayer sp) {
        resolve();
        if (!available) return null;
        try {
            Object data = getPlayerMagicData.invoke(null, sp);
            Object mana = getManaMethod.invoke(data);
            // The mana getter's return type is not fixed, so it is read as any Number.
            return ((Number) mana).doubleValue();
        } catch (Throwable t) {
            // A null result means "unknown", and the caller treats it the same as Iron's being
            // absent.
            return null;
        }
    }

    private static void maybeAutoCastChainLightning(ServerPlayer sp, long nowTicks) {
        Double curMana = readMana(sp);
        if (curMana == null) return;                            // Iron's absent
        // The current sample is stored before any gate runs, so every tick's comparison uses the
        // previous tick's value.
        Double prevMana = lastMana.put(sp.m_20148_(), curMana);
        // The first sample has nothing to compare with, so it only records a baseline.
        if (prevMana == null) return;                           // first sample
        // A mana drop since the last sample is taken as a cast.
        if (curMana >= prevMana) return;

        // Cooldown gate first -- cheapest check.
        Long lastFire = lastAssist.get(sp.m_20148_());
        // With a 160-tick cooldown, an assist at tick 1000 blocks the next one until tick 1160.
        if (lastFire != null && nowTicks - lastFire < ASSIST_COOLDOWN) return;

        // 50% chance per qualifying tick.
        if (sp.m_217043_().m_188500_() >= CHAIN_BASE_CHANCE) return;

        castChainLightning(sp);
        // The cooldown is stamped even if the reflective cast failed and only logged a warning.
        lastAssist.put(sp.m_20148_(), nowTicks);
        // Re-sample after the cast so the assist's own mana cost isn't
        // seen as a new drop on the next tick.
        Double afterCast = readMana(sp);
        if (afterCast != null) lastMana.put(sp.m_20148_(), afterCast);
        EuphoriaFx.pulse(sp, ParticleTypes.f_175830_);
        SelteVanMod.LOGGER.debug(
                "[SelteVan] The Gray: Chain Lightning assist triggered for {}",
                sp.m_7755_().getString());
    }

    /**
     * Calls onCast directly, with CastSource NONE and the player's magic data. The spell level is
     * fixed at CHAIN_LEVEL.
     */
    private static void castChainLightning(ServerPlayer sp) {
        if (!available) return;
        try {
            Object data = getPlayerMagicData.invoke(null, sp);
            onCastMethod.invoke(
                    chainLightningSpell,
                    sp.m_9236_(),
                    CHAIN_LEVEL,
                    sp,                 // entity
                    castSourceNone,
                    data);
        } catch (Throwable t) {
            SelteVanMod.LOGGER.warn(
                    "[SelteVan] The Gray Chain Lightning cast failed: {}", t.toString());
        }
    }

    /**
     * Drop all of a player's Gray state (quote cooldowns, crafting dwell,
     * mana history, assist timer).
     */
    public static void forget(UUID id) {
        lastCrafting.remove(id);
        lastChat.remove(id);
        lastSuitcase.remove(id);
        lastEquip.remove(id);
        lastUnequip.remove(id);
        craftingOpenFor.remove(id);
        lastMana.remove(id);
        lastAssist.remove(id);
    }
}
