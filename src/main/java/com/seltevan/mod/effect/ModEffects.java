package com.seltevan.mod.effect;

import com.seltevan.mod.arcanist.AuraColor;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Status effects:
 *  - {@link StormSyndromeEffect}
 *  - {@link CorrodeEffect}
 *  - the Arcanist aura set ({@link #ARCANIST_AURA} and one per {@link AuraColor}).
 */
public class ModEffects {
    public static final DeferredRegister<MobEffect> MOB_EFFECTS =
            DeferredRegister.create(
                    ForgeRegistries.MOB_EFFECTS, "seltevan");

    public static final RegistryObject<MobEffect> STORM_SYNDROME =
            MOB_EFFECTS.register("storm_syndrome", StormSyndromeEffect::new);

    public static final RegistryObject<MobEffect> CORRODE =
            MOB_EFFECTS.register("corrode", CorrodeEffect::new);

    public static final RegistryObject<MobEffect> THE_FAITHFUL =
            MOB_EFFECTS.register("the_faithful", TheFaithfulEffect::new);

    /** The plain arcanist mark, used when there is no colour. */
    public static final RegistryObject<MobEffect> ARCANIST_AURA =
            MOB_EFFECTS.register("arcanist_aura", ArcanistAuraEffect::new);

    /** One effect per aura colour, keyed by the colour's key. */
    private static final Map<String, RegistryObject<MobEffect>> BY_COLOUR =
            new HashMap<>();

    static {
        // Runs during class load, so every colour is registered before the register call attaches
        // the registry.
        for (AuraColor c : AuraColor.values()) {
            BY_COLOUR.put(c.key(), MOB_EFFECTS.register("aura_" + c.key(),
                    ArcanistAuraEffect::new));
        }
    }

    /** The mark for {@code colour}, or the plain mark when there is none. */
    public static MobEffect ofColour(AuraColor colour) {
        // A null colour or an unknown key both fall back to the plain mark.
        RegistryObject<MobEffect> ro = colour == null ? null : BY_COLOUR.get(colour.key());
        return ro == null ? ARCANIST_AURA.get() : ro.get();
    }

    /** Drop the whole set of arcanist marks. */
    public static void removeAll(LivingEntity entity) {
        // Removes the plain mark and every colour, whichever one the entity carries.
        entity.m_21195_(ARCANIST_AURA.get());
        for (RegistryObject<MobEffect> ro : BY_COLOUR.values()) {
            entity.m_21195_(ro.get());
        }
    }

    public static void register(IEventBus bus) {
        MOB_EFFECTS.register(bus);
    }

}
