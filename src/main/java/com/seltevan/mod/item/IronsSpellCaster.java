package com.seltevan.mod.item;

import com.seltevan.mod.SelteVanMod;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

/**
 * The bridge to Iron's Spellbooks, by reflection.
 *
 * This casts THROUGH Iron's (SpellSelectionManager -> AbstractSpell.attemptInitiateCast) rather
 * than building spells ourselves, so mana and cooldown checks stay inside Iron's.
 *
 * If the API cannot be bound we warn and cast nothing, never something that *looks* like a spell.
 */
public final class IronsSpellCaster {

    /**
     * resolved runs the binding once; ok stays false if any piece could not be bound; warned
     * limits warnOnce to a single log line in total.
     */
    private static boolean resolved, ok, warned;
    private static java.lang.reflect.Constructor<?> ssmCtor;
    private static java.lang.reflect.Method getSelectedSpellData, getSpell, getLevel, attemptInitiateCast;
    private static Object castSourceSpellbook;

    private IronsSpellCaster() {}

    /**
     * Casts the spell the player has selected, through Iron's own attemptInitiateCast.
     *
     * @return true if a spell really began.
     */
    public static boolean castSelected(ServerPlayer player, ItemStack staff) {
        if (!ModList.get().isLoaded("irons_spellbooks")) return false;
        resolve();
        // Once resolution has failed, every later cast returns false without trying again.
        if (!ok) return false;
        try {
            // A fresh selection manager is built for each cast, so the current selection is always
            // read.
            Object ssm = ssmCtor.newInstance(player);
            Object spellData = getSelectedSpellData.invoke(ssm);
            if (spellData == null) return false;
            Object spell = getSpell.invoke(spellData);
            int lvl = (int) getLevel.invoke(spellData);
            // A level of 0 or below means nothing usable is selected.
            if (spell == null || lvl <= 0) return false;
            Object[] args = buildArgs(attemptInitiateCast, staff, lvl, player);
            if (args == null) return false;
            Object result = attemptInitiateCast.invoke(spell, args);
            // Only a genuine Boolean true counts as a started cast; null or any other type counts
            // as failure.
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            warnOnce("cast failed: " + t);
            return false;
        }
    }

    /**
     * Builds attemptInitiateCast's argument list BY TYPE, not by position. Each parameter is
     * filled from what it IS; a parameter we do not recognise aborts the cast instead of being
     * filled with something invented.
     */
    private static Object[] buildArgs(java.lang.reflect.Method m, ItemStack staff, int level,
            ServerPlayer player) {
        var types = m.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // Order matters: the exact-type checks come before the wider instance checks, so an
            // int parameter is always the spell level and never mistaken for anything else.
            if (t == ItemStack.class) args[i] = staff;
            else if (t == int.class) args[i] = level;
            else if (t == net.minecraft.world.level.Level.class) args[i] = player.m_9236_();
            else if (t.isAssignableFrom(ServerPlayer.class) && (t == Player.class || t == LivingEntity.class))
                args[i] = player;
            else if (t.isInstance(castSourceSpellbook)) args[i] = castSourceSpellbook;
            else if (t == boolean.class) args[i] = Boolean.TRUE;
            else if (t == String.class) args[i] = "mainhand";
            else {
                // Shares the one-shot warned flag, so after any earlier warning this reason is
                // never logged.
                warnOnce("attemptInitiateCast has an unhandled parameter type: " + t.getName()
                        + " — refusing to cast rather than guess a value");
                return null;
            }
        }
        return args;
    }

    private static synchronized void resolve() {
        if (resolved) return;
        // Set before the lookups, so a failed resolve is never retried while the game runs.
        resolved = true;
        try {
            var ssmCls = Class.forName("io.redspace.ironsspellbooks.api.magic.SpellSelectionManager");
            var spellDataCls = Class.forName("io.redspace.ironsspellbooks.api.spells.SpellData");
            var spellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            var castSrcCls = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");

            // Tries the Player constructor first and falls back to a LivingEntity one.
            try { ssmCtor = ssmCls.getConstructor(Player.class); }
            catch (NoSuchMethodException e) { ssmCtor = ssmCls.getConstructor(LivingEntity.class); }
            getSelectedSpellData = ssmCls.getMethod("getSelectedSpellData");
            getSpell = spellDataCls.getMethod("getSpell");
            getLevel = spellDataCls.getMethod("getLevel");
            for (var m : spellCls.getMethods()) {
                // The first public attemptInitiateCast returning boolean is taken; with overloads,
                // the one chosen follows getMethods() order.
                if (m.getName().equals("attemptInitiateCast") && m.getReturnType() == boolean.class) {
                    attemptInitiateCast = m; break;
                }
            }
            for (Object c : castSrcCls.getEnumConstants()) {
                if (((Enum<?>) c).name().equals("SPELLBOOK")) { castSourceSpellbook = c; break; }
            }
            if (attemptInitiateCast == null || castSourceSpellbook == null) {
                ok = false;
                warnOnce("Iron's Spellbooks is present but attemptInitiateCast/CastSource.SPELLBOOK could not be found"
                        + " — the staff will not cast. This is deliberate: casting through onCast() instead would"
                        + " skip the mana and cooldown checks.");
                return;
            }
            SelteVanMod.LOGGER.info("[Glasfeder] bound to {}", attemptInitiateCast);
            ok = true;
        } catch (Throwable t) {
            ok = false;
            SelteVanMod.LOGGER.warn("[Glasfeder] Iron's Spellbooks cast API not resolved: {}", t.toString());
        }
    }

    // ── Mana ────────────────────────────────────────────────────────────────────
    //
    // Read and spent through Iron's own MagicData, by reflection.

    private static boolean manaResolved;
    private static java.lang.reflect.Method getPlayerMagicData, getMana, setMana;

    /** A spell being cast, as read from Iron's synced data. */
    public record ClientCast(String spell, int level) {}

    // Reflected reads of Iron's synced casting state on the client.
    private static java.lang.reflect.Method syncedData, syncedIsCasting, syncedSpellId, syncedSpellLevel;
    private static java.lang.reflect.Method localCompletion;
    private static boolean castViewResolved;

    /**
     * Reads, on the CLIENT, the spell the given entity is casting. Null when it casts nothing
     * or Iron's cannot be read. Pure reflection, so the pack need not carry Iron's.
     */
    public static ClientCast clientCast(LivingEntity who) {
        // Returns null on every failure, so callers cannot tell an idle entity from unreadable
        // Iron's state.
        if (!ModList.get().isLoaded("irons_spellbooks")) return null;
        resolveCastView();
        if (syncedData == null) return null;
        try {
            Object data = syncedData.invoke(null, who);
            // The casting flag is checked before the spell id is read.
            if (data == null || !(boolean) syncedIsCasting.invoke(data)) return null;
            Object id = syncedSpellId.invoke(data);
            return id == null ? null : new ClientCast(id.toString(),
                    (int) syncedSpellLevel.invoke(data));
        } catch (Throwable t) {
            return null; // an unreadable cast state counts as no cast
        }
    }

    /**
     * The local player's cast completion as Iron's reports it.
     *
     * @return the completion, or -1 when Iron's is absent or cannot be read.
     */
    public static float clientCastCompletion() {
        if (!ModList.get().isLoaded("irons_spellbooks")) return -1.0f;
        resolveCastView();
        if (localCompletion == null) return -1.0f;
        try {
            return (float) localCompletion.invoke(null);
        } catch (Throwable t) {
            return -1.0f;
        }
    }

    private static synchronized void resolveCastView() {
        if (castViewResolved) return;
        castViewResolved = true;
        try {
            var client = Class.forName("io.redspace.ironsspellbooks.player.ClientMagicData");
            var synced = Class.forName("io.redspace.ironsspellbooks.capabilities.magic.SyncedSpellData");
            syncedData = client.getMethod("getSyncedSpellData", LivingEntity.class);
            syncedIsCasting = synced.getMethod("isCasting");
            syncedSpellId = synced.getMethod("getCastingSpellId");
            syncedSpellLevel = synced.getMethod("getCastingSpellLevel");
            localCompletion = client.getMethod("getCastCompletionPercent");
        } catch (Throwable t) {
            // Only these two are cleared; the checks above key on them, so the other lookups are
            // never used without them.
            syncedData = null;
            localCompletion = null;
            warnOnce("Iron's cast state could not be read on this client: " + t);
        }
    }

    /**
     * Clamps at zero and reports success even when the write fails. It never resolves the mana
     * methods itself, so it depends on hasMana having run first.
     */
    private static boolean takeMana(ServerPlayer player, float cost) {
        if (!ModList.get().isLoaded("irons_spellbooks")) return true;
        // Creative mode and a cost of zero or below are free.
        if (player.m_7500_() || cost <= 0) return true;
        if (getPlayerMagicData == null) return true;
        try {
            Object data = getPlayerMagicData.invoke(null, player);
            float mana = (float) getMana.invoke(data);
            setMana.invoke(data, Math.max(0f, mana - cost));
            return true;
        } catch (Throwable t) {
            warnOnce("mana could not be spent: " + t);
            return true;
        }
    }

    /** Checks and then spends the mana cost. False when the player has too little. */
    public static boolean spendMana(ServerPlayer player, float cost) {
        // Check and spend are two separate reflective reads with nothing locking between them.
        if (!hasMana(player, cost)) return false;
        return takeMana(player, cost);
    }

    /** Whether the player has enough mana; tells the player when not. Creative and free casts always pass. */
    public static boolean hasMana(ServerPlayer player, float cost) {
        if (!ModList.get().isLoaded("irons_spellbooks")) return true;
        if (player.m_7500_() || cost <= 0) return true;
        resolveMana();
        // If the mana API could not be bound, every cast is free.
        if (getPlayerMagicData == null) return true;
        try {
            Object data = getPlayerMagicData.invoke(null, player);
            float mana = (float) getMana.invoke(data);
            // The amounts shown to the player are truncated to whole numbers.
            if (mana >= cost) return true;
            player.m_5661_(Component.m_237110_("item.seltevan.staff.no_mana",
                    (int) mana, (int) cost).m_130940_(ChatFormatting.DARK_AQUA), true);
            return false;
        } catch (Throwable t) {
            warnOnce("mana could not be read: " + t);
            // An unreadable mana value lets the cast through rather than blocking it.
            return true;
        }
    }

    /**
     * synchronized together with the flag means a single lookup attempt, even when threads race.
     */
    private static synchronized void resolveMana() {
        if (manaResolved) return;
        manaResolved = true;
        try {
            var magicData = Class.forName("io.redspace.ironsspellbooks.api.magic.MagicData");
            getPlayerMagicData = magicData.getMethod("getPlayerMagicData", LivingEntity.class);
            getMana = magicData.getMethod("getMana");
            setMana = magicData.getMethod("setMana", float.class);
        } catch (Throwable t) {
            getPlayerMagicData = null;
            SelteVanMod.LOGGER.warn(
                    "[Staff] Iron's Spellbooks mana API not resolved; staff casts stay free: {}", t.toString());
        }
    }

    private static void warnOnce(String msg) {
        if (warned) return;
        warned = true;
        SelteVanMod.LOGGER.warn("[Glasfeder] {}", msg);
    }
}
