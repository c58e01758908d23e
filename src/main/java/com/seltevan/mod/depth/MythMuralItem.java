package com.seltevan.mod.depth;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;

/**
 * Myth Mural: right-click the side of a block to hang a {@link MythMuralEntity}
 * on it. The mural is shifted along the wall to the nearest position where it
 * still fits; a wall with no room at all refuses.
 */
public class MythMuralItem extends Item {

    public MythMuralItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Direction face = context.m_43719_();
        // Only horizontal faces take a mural; floors and ceilings fail before any entity is built.
        if (!face.m_122434_().m_122479_()) {
            return InteractionResult.FAIL;
        }
        BlockPos front = context.m_8083_().m_121945_(face);
        Player player = context.m_43723_();
        ItemStack stack = context.m_43722_();
        // A null player (e.g. a dispenser-style use) skips the edit-permission check.
        if (player != null && !player.m_36204_(front, face, stack)) {
            return InteractionResult.FAIL;
        }

        Level level = context.m_43725_();
        MythMuralEntity painting = bestFit(level, front, face);
        if (painting == null) {
            if (player != null && !level.m_5776_()) {
                player.m_5661_(
                        Component.m_237115_("item.seltevan.myth_mural.no_room"), true);
            }
            // CONSUME rather than FAIL, so the click is spent on a full wall but no item is used.
            return InteractionResult.CONSUME;
        }
        // The entity is only spawned on the server; the client just shrinks its stack copy.
        if (!level.m_5776_()) {
            painting.m_7084_();
            level.m_220400_(player, GameEvent.f_157810_, painting.m_20182_());
            level.m_7967_(painting);
        }
        // Shrinks on both sides so the client view matches without waiting for a sync.
        stack.m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    /** Tries every offset along the wall that still covers the targeted block,
        and returns the placeable mural closest to a centred hang, or null when
        none of them fits. */
    static MythMuralEntity bestFit(Level level, BlockPos front, Direction face) {
        // The probe only supplies the mural's size; it is never added to the level.
        MythMuralEntity probe = MythMuralEntity.hang(level, front, face);
        // Pixel size to blocks, at least one: a 32x16 mural gives 2 wide, 1 tall.
        int cellsWide = Math.max(1, probe.m_7076_() / 16);
        int cellsTall = Math.max(1, probe.m_7068_() / 16);

        // Integer division truncates toward zero, so widths 1 and 2 give 0, width 3 gives -1,
        // width 4 gives -1.
        int kMin = (cellsWide - 1) / -2;
        int lMin = (cellsTall - 1) / -2;
        // Centre of the offset range; for width 4, kMin -1 gives kMid 0.5, so two offsets tie.
        double kMid = kMin + (cellsWide - 1) / 2.0;
        double lMid = lMin + (cellsTall - 1) / 2.0;
        Direction along = face.m_122428_();

        MythMuralEntity best = null;
        double bestDist = Double.MAX_VALUE;
        for (int k = kMin; k < kMin + cellsWide; k++) {
            for (int l = lMin; l < lMin + cellsTall; l++) {
                double dist = (k - kMid) * (k - kMid) + (l - lMid) * (l - lMid);
                // Strict compare skips offsets no closer than the current best, so on a tie the
                // first one found wins.
                if (dist >= bestDist) {
                    continue;
                }
                // Shifting the anchor by minus the offset keeps the targeted block inside the
                // mural.
                BlockPos pos = front.m_5484_(along, -k).m_5484_(Direction.UP, -l);
                MythMuralEntity candidate = MythMuralEntity.hang(level, pos, face);
                // Only survivable placements count; the loop keeps going to look for a more
                // central one.
                if (candidate.m_7088_()) {
                    best = candidate;
                    bestDist = dist;
                }
            }
        }
        return best;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.myth_mural.tooltip"));
    }
}
