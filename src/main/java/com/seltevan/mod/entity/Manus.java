package com.seltevan.mod.entity;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

/**
 * Manus membership: an entity is a manus when its type is in the
 * {@code seltevan:manus} entity type tag.
 */
public final class Manus {

    /**
     * Entity type tag seltevan:manus; membership is decided by the data pack, not by class.
     */
    public static final TagKey<EntityType<?>> TAG =
            TagKey.m_203882_(Registries.f_256939_, new ResourceLocation("seltevan", "manus"));

    private Manus() {}

    public static boolean is(Entity entity) {
        // A null entity is never a manus.
        return entity != null && entity.m_6095_().m_204039_(TAG);
    }
}
