// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.core.BlockPos;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.level.BlockEvent;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    public Block m_40614_() { return block; }

    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        return m_40576_(new BlockPlaceContext(context));
    }

    public InteractionResult m_40576_(BlockPlaceContext context) {
        if (!context.m_7059_()) return InteractionResult.FAIL;
        BlockState state = placementState(context);
        if (state == null) return InteractionResult.FAIL;
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_();
        level.captureBlockSnapshots(true);
        boolean set = m_7429_(context, state);
        BlockState placed = level.m_8055_(pos);
        if (set && placed.m_60734_() == block) {
            block.m_6402_(level, pos, placed, context.m_43723_(), context.m_43722_());
        }
        List<Map.Entry<BlockPos, BlockState>> replaced = new ArrayList<>(level.captureBlockSnapshots(false).entrySet());
        if (!set) return InteractionResult.FAIL;
        // As Forge's onPlaceItemIntoWorld: the place event, and a cancelled one puts back what was there (latest first).
        BlockState against = level.m_8055_(pos.m_121945_(context.m_43719_().m_122424_()));
        if (MinecraftForge.EVENT_BUS.post(new BlockEvent.EntityPlaceEvent(
                level, pos, level.m_8055_(pos), against, context.m_43723_()))) {
            Collections.reverse(replaced);
            for (Map.Entry<BlockPos, BlockState> e : replaced) level.m_7731_(e.getKey(), e.getValue(), 3);
            return InteractionResult.FAIL;
        }
        // Unlike Minecraft, no place sound, block-entity data from the stack or placement trigger
        // happens before the stack shrinks.
        if (context.m_43723_() == null || !context.m_43723_().m_150110_().f_35937_) context.m_43722_().m_41774_(1);
        return InteractionResult.m_19078_(level.m_5776_());
    }

    private BlockState placementState(BlockPlaceContext context) {
        // Unlike Minecraft, no canPlace check follows, so a state that cannot survive or overlaps
        // an entity is still placed.
        return block.m_5573_(context);
    }

    protected boolean m_7429_(BlockPlaceContext context, BlockState state) {
        return context.m_43725_().m_7731_(context.m_8083_(), state, 11);
    }

    @Override
    public String m_5524_() { return block.m_7705_(); }
}
