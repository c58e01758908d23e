package com.seltevan.mod.entity;

import com.seltevan.mod.SelteVanMod;

import java.lang.reflect.Method;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.fml.ModList;

/**
 * The single door through which a Storm mob casts.
 *
 * The Iron's Spellbooks mob-casting API is resolved by reflection, so the mod runs
 * without Iron's Spellbooks installed, and an API that cannot be bound only turns
 * the spells off: the Storm mobs still spawn and fight, and a single warning is logged.
 */
public final class StormSpellBridge {

    private StormSpellBridge() {}

    private static boolean resolved;
    private static boolean ok;
    private static boolean warned;
    private static Method getSpell;          // SpellRegistry.getSpell(ResourceLocation)
    private static Method attemptInitiateCast;
    private static Object castSourceMob;     // CastSource.MOB

    /** Cast {@code spellId} if the mob has a target. Returns true if a cast began. */
    public static boolean cast(Mob caster, String spellId, int spellLevel) {
        // Checked on every cast, before resolving, so reflection is never tried when the mod is
        // absent.
        if (!ModList.get().isLoaded("irons_spellbooks")) return false;
        // Resolution runs once; a failure leaves ok false for the rest of the run.
        resolve();
        if (!ok) return false;
        LivingEntity target = caster.m_5448_();
        if (target == null) return false;
        return doCast(caster, spellId, spellLevel);
    }

    private static boolean doCast(Mob caster, String spellId, int spellLevel) {
        try {
            // An invalid id string throws from ResourceLocation and is caught below as a failed
            // cast.
            Object spell = getSpell.invoke(null, new ResourceLocation(spellId));
            if (spell == null) return false;
            // Build the arguments to fit attemptInitiateCast's parameter list rather than assume one shape.
            Object[] args = buildArgs(caster, spell, spellLevel);
            if (args == null) return false;
            Object result = attemptInitiateCast.invoke(spell, args);
            // Anything other than a true Boolean counts as no cast.
            return result instanceof Boolean b && b;
        } catch (Throwable t) {
            // Only the first warning of the run is logged; later failures are silent.
            warnOnce("cast failed for " + spellId + ": " + t);
            return false;
        }
    }

    private static Object[] buildArgs(Mob caster, Object spell, int spellLevel) throws Exception {
        // Each parameter is filled by type, so reordered or optional parameters still bind when
        // their types are known.
        Class<?>[] types = attemptInitiateCast.getParameterTypes();
        Object[] args = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            Class<?> t = types[i];
            // Every int parameter receives the spell level, and every boolean receives true.
            if (t == int.class) args[i] = spellLevel;
            else if (t == Level.class) args[i] = caster.m_9236_();
            else if (t.isAssignableFrom(Mob.class)) args[i] = caster;
            else if (t.isInstance(castSourceMob)) args[i] = castSourceMob;
            else if (t == boolean.class) args[i] = Boolean.TRUE;
            else if (t == String.class) args[i] = "mainhand";
            else if (t == ItemStack.class) args[i] = ItemStack.f_41583_;
            else {
                // A parameter type with no known value cannot be filled safely.
                warnOnce("attemptInitiateCast has an unhandled parameter type: " + t.getName() + " — refusing to cast rather than guess a value");
                // Null makes doCast report no cast without invoking.
                return null;
            }
        }
        return args;
    }

    private static synchronized void resolve() {
        // Guarded by synchronized so concurrent callers resolve only once.
        if (resolved) return;
        // Set before the lookups so a throwing lookup is not retried.
        resolved = true;
        try {
            Class<?> registry = Class.forName("io.redspace.ironsspellbooks.registries.SpellRegistry");
            Class<?> spellCls = Class.forName("io.redspace.ironsspellbooks.api.spells.AbstractSpell");
            Class<?> castSrc = Class.forName("io.redspace.ironsspellbooks.api.spells.CastSource");

            // getSpell taking a single ResourceLocation.
            for (Method m : registry.getMethods()) {
                if (!m.getName().equals("getSpell") || m.getParameterCount() != 1) continue;
                if (m.getParameterTypes()[0] == ResourceLocation.class) { getSpell = m; break; }
            }
            for (Method m : spellCls.getMethods()) {
                // Takes the first public match returning boolean; overload order from getMethods
                // is not fixed.
                if (m.getName().equals("attemptInitiateCast") && m.getReturnType() == boolean.class) { attemptInitiateCast = m; break; }
            }
            // CastSource.MOB looked up by enum name, not by ordinal.
            for (Object c : castSrc.getEnumConstants()) {
                if (((Enum<?>) c).name().equals("MOB")) { castSourceMob = c; break; }
            }
            // All three handles are required; any one missing disables casting.
            ok = getSpell != null && attemptInitiateCast != null && castSourceMob != null;
            if (ok) SelteVanMod.LOGGER.info("[Storm] mob spellcasting bound to {}", attemptInitiateCast);
            else warnOnce("Iron's Spellbooks is present but the mob cast API could not be resolved — "
                    + "Storm monsters will spawn and fight without their spell.");
        } catch (Throwable t) {
            ok = false;
            warnOnce("Iron's Spellbooks mob cast API not resolved: " + t);
        }
    }

    private static void warnOnce(String msg) {
        // One warning per run, shared by resolve and cast failures.
        if (warned) return;
        warned = true;
        SelteVanMod.LOGGER.warn("[Storm] {}", msg);
    }
}
