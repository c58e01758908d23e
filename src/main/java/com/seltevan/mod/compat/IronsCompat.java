package com.seltevan.mod.compat;

import com.seltevan.mod.SelteVanMod;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Integration helpers for <b>Iron's Spellbooks</b>: presence check, attribute
 * lookup and a startup diagnostic.
 */
public final class IronsCompat {
    public static final String MODID = "irons_spellbooks";

    private IronsCompat() {}

    /** Is Iron's Spellbooks present? (cheap, safe to call everywhere). */
    public static boolean loaded() {
        return ModList.get().isLoaded(MODID);
    }

    /** Resolve an Iron's attribute (e.g. "spell_power") from the registry, or {@code null}. */
    public static Attribute attribute(String path) {
        // Returns null when the attribute is not registered, for instance when the mod is absent.
        return ForgeRegistries.ATTRIBUTES.getValue(new ResourceLocation(MODID, path));
    }

    /** Soft check whether a class can be loaded. */
    public static boolean classExists(String fqn) {
        // Catches Throwable so that linkage errors, not only ClassNotFoundException, count as
        // missing.
        try { Class.forName(fqn); return true; } catch (Throwable t) { return false; }
    }

    private static boolean logged = false;

    /**
     * One-time startup diagnostic: is Iron's present, are the attributes we
     * read registered, and are the API classes we link against resolvable?
     */
    public static void logStatus() {
        // The flag is a plain static with no synchronisation, so callers should run this from a
        // single thread.
        if (logged) return;
        logged = true;
        var L = SelteVanMod.LOGGER;
        L.info("[SelteVan/IS] ───── Iron's Spellbooks interop check ─────");
        L.info("[SelteVan/IS] mod loaded (ModList): {}", loaded());
        // Attribute and class probes are skipped when the mod is absent, since every one would
        // report MISSING.
        if (!loaded()) {
            L.info("[SelteVan/IS] IS absent — spell power / mana / casting features are no-ops.");
            return;
        }
        // These names must match the attributes read elsewhere, or the diagnostic says nothing
        // about real use.
        String[] attrs = {"spell_power", "ice_spell_power", "fire_spell_power", "max_mana", "mana_regen"};
        for (String a : attrs) {
            L.info("[SelteVan/IS] attribute {}:{} -> {}", MODID, a,
                attribute(a) != null ? "FOUND" : "MISSING");
        }
        String[] classes = {
            "io.redspace.ironsspellbooks.api.magic.SpellSelectionManager",
            "io.redspace.ironsspellbooks.api.magic.MagicData",
            "io.redspace.ironsspellbooks.api.spells.AbstractSpell",
            "io.redspace.ironsspellbooks.api.spells.CastSource"
        };
        for (String c : classes) {
            L.info("[SelteVan/IS] class {} -> {}", c, classExists(c) ? "FOUND" : "MISSING");
        }
        L.info("[SelteVan/IS] ─────────────────────────────────────────");
    }
}
