/*
 * Turns a tossed Black Substance item into a guiding puddle. When the item's block lies in a
 * guiding camp, one puddle is spawned at the camp centre. Nothing is placed if a live puddle is
 * already near that centre or if GuidingArrival reports the camp as occupied. placePuddle also
 * works on its own for any level accessor.
 */
package com.seltevan.mod.guiding;

import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.item.ModItems;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.entity.item.ItemTossEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Tossing Black Substance at a guiding camp places a puddle at the camp's
 * centre, unless one is already there or the camp is occupied.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuidingSummoning {

    private GuidingSummoning() {}

    public static final int OFFERING = 19;

    @SubscribeEvent
    public static void onToss(ItemTossEvent event) {
        ItemEntity item = event.getEntity();
        // Any other item, or any toss on the client side, is ignored.
        if (!item.m_32055_().m_150930_(ModItems.BLACK_SUBSTANCE.get())) return;
        if (!(item.m_9236_() instanceof ServerLevel level)) return;

        // A null centre means the item is not inside a camp.
        BlockPos centre = GuidingCamp.centreAt(level, item.m_20183_());
        if (centre == null || puddleAt(level, centre) != null) return;
        if (GuidingArrival.campOccupied(level, centre)) return;
        placePuddle(level, centre);
    }

    @Nullable
    static GuidingPuddleEntity puddleAt(ServerLevel level, BlockPos centre) {
        // The search box is the centre block grown by 4 in every direction, a 9-block cube. The
        // first live puddle found counts.
        return level.m_6443_(GuidingPuddleEntity.class,
                new AABB(centre).m_82400_(4.0), e -> e.m_6084_()).stream().findFirst().orElse(null);
    }

    /** Spawns a puddle centred on the given block. */
    @Nullable
    public static GuidingPuddleEntity placePuddle(ServerLevelAccessor level, BlockPos centre) {
        // The entity is created on the accessor's underlying level but added through the accessor
        // itself.
        GuidingPuddleEntity puddle = ModEntities.GUIDING_PUDDLE.get().m_20615_(level.m_6018_());
        // Entity creation can return null, in which case nothing is spawned and null is returned.
        if (puddle == null) return null;
        // The puddle stands at the horizontal middle of the block, on its bottom face, with zero
        // rotation.
        puddle.m_7678_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5, 0f, 0f);
        level.m_7967_(puddle);
        return puddle;
    }
}
