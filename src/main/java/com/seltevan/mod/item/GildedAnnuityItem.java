/*
 * Supplies the block item for the Gilded Annuity with a client render hook. Tooltip setup is
 * passed to TooltipBlockItem, and the item is drawn by a BlockModelItemRenderer fed a block entity
 * built from the block's default state.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.block.entity.GildedAnnuityBlockEntity;
import com.seltevan.mod.client.renderer.BlockModelItemRenderer;

import java.util.function.Consumer;

import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Block item for the Gilded Annuity, rendered through {@link BlockModelItemRenderer}. */
public class GildedAnnuityItem extends TooltipBlockItem {
    public GildedAnnuityItem(Block block, Item.Properties properties, String baseKey, int lines) {
        super(block, properties, baseKey, lines);
    }

    /** Client-only — renders the item from a standalone block entity built with the
     *  block's default state. */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Created on first request and reused for later calls, so each extensions instance
                // holds one renderer.
                if (renderer == null) {
                    // The supplier builds a new GildedAnnuityBlockEntity each time it is called,
                    // from only the fixed position BlockPos.f_121853_ and the default state.
                    renderer = new BlockModelItemRenderer(
                            () -> new GildedAnnuityBlockEntity(
                                    BlockPos.f_121853_,
                                    ModBlocks.GILDED_ANNUITY.get().m_49966_()));
                }
                return renderer;
            }
        });
    }
}
