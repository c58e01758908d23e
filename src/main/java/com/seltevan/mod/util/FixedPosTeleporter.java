package com.seltevan.mod.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.util.ITeleporter;

/**
 * Moves an entity to another dimension and sets it down at fixed coordinates, with no portal
 * search and no portal built.
 */
public class FixedPosTeleporter implements ITeleporter {

    private final double x;
    private final double y;
    private final double z;

    public FixedPosTeleporter(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
    }

    @Override
    public Entity placeEntity(Entity entity, ServerLevel currentWorld, ServerLevel destWorld,
                              float yaw, Function<Boolean, Entity> repositionEntity) {
        // false: no portal is placed on the other side.
        Entity moved = repositionEntity.apply(false);
        if (moved != null) moved.m_6021_(x, y, z);
        return moved;
    }
}
