// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.MappedRegistry;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;

/** Makes damage sources of the vanilla damage types, whose holders come from the damage type registry. */
public class DamageSources {
    private final Registry<DamageType> types;

    public DamageSources(RegistryAccess access) {
        this.types = access.m_175515_(Registries.f_268580_);
        // This stub fills a mapped registry with the vanilla damage types itself; Minecraft's
        // DamageSources only reads types that are already registered.
        if (types instanceof MappedRegistry<DamageType> mapped) DamageTypes.registerAll(mapped);
    }

    private DamageSource source(String name, Entity direct, Entity causing) {
        ResourceKey<DamageType> key = ResourceKey.m_135785_(Registries.f_268580_, new ResourceLocation("minecraft", name));
        return new DamageSource(types.m_246971_(key), direct, causing);
    }

    /**
     * Each call builds a new source, whereas Minecraft hands back one stored instance for these
     * entity-free types.
     */
    public DamageSource m_269548_() { return source("generic", null, null); }
    public DamageSource m_269425_() { return source("magic", null, null); }
    public DamageSource m_269515_() { return source("fly_into_wall", null, null); }
    public DamageSource m_269075_(Player player) { return source("player_attack", player, player); }
    public DamageSource m_269333_(LivingEntity mob) { return source("mob_attack", mob, mob); }
    public DamageSource m_269104_(Entity direct, Entity causing) { return source("indirect_magic", direct, causing); }
    public DamageSource m_269390_(Entity direct, Entity causing) { return source("thrown", direct, causing); }
    public DamageSource m_269299_(Entity direct, LivingEntity causing) { return source("mob_projectile", direct, causing); }
    public DamageSource m_269374_(Entity entity) { return source("thorns", entity, entity); }
}
