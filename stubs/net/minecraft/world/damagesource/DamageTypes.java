// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

public interface DamageTypes {
    ResourceKey<DamageType> f_268468_ = key("in_fire");
    ResourceKey<DamageType> f_268546_ = key("on_fire");
    ResourceKey<DamageType> f_268631_ = key("lava");
    ResourceKey<DamageType> f_268434_ = key("hot_floor");
    ResourceKey<DamageType> f_268612_ = key("in_wall");
    ResourceKey<DamageType> f_268613_ = key("cramming");
    ResourceKey<DamageType> f_268722_ = key("drown");
    ResourceKey<DamageType> f_268671_ = key("fall");
    ResourceKey<DamageType> f_268576_ = key("fly_into_wall");
    ResourceKey<DamageType> f_286979_ = key("generic_kill");

    /** Plumbing (DamageSources calls it): puts the vanilla damage types the game and the mod refer to into the registry. */
    static void registerAll(MappedRegistry<DamageType> registry) {
        for (String name : new String[] {"in_fire", "on_fire", "lava", "hot_floor", "in_wall", "cramming", "drown", "fall",
                "fly_into_wall", "generic_kill", "generic", "magic", "player_attack", "mob_attack", "indirect_magic", "thrown",
                "mob_projectile", "thorns"}) {
            ResourceLocation id = new ResourceLocation("minecraft", name);
            // Each type gets its registry path as message id and 0.1 exhaustion; Minecraft gives
            // many types other ids, such as inFire, and other exhaustion values, with generic and
            // magic at 0.
            if (!registry.containsKey(id)) registry.register(id, new DamageType(name, 0.1f));
        }
    }

    private static ResourceKey<DamageType> key(String name) {
        return ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
    }
}
