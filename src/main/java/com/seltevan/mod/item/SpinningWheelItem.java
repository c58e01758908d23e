package com.seltevan.mod.item;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.block.SpinningWheelBlock;
import com.seltevan.mod.block.entity.SpinningWheelBlockEntity;
import com.seltevan.mod.block.entity.SpinningWheelSite;
import com.seltevan.mod.client.renderer.BlockModelItemRenderer;

import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/** Block item for the Spinning Wheel, with placement rules and a block-model item renderer. */
public class SpinningWheelItem extends TooltipBlockItem {

    public SpinningWheelItem(Block block, Properties props,
                             String nameKey, int lineCount) {
        super(block, props, nameKey, lineCount);
    }

    /**
     * On the server, the wheel may only be placed in the island dimension,
     * only when no other wheel exists there, and only when there is room for it.
     */
    @Override
    public InteractionResult m_40576_(BlockPlaceContext ctx) {
        Player player = ctx.m_43723_();
        // The checks run only on the server. The client goes straight to normal placement and is
        // corrected by the server's result.
        if (ctx.m_43725_() instanceof ServerLevel sl) {
            // Placement is refused in any dimension other than the island.
            if (!sl.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) {
                say(player, "§c§l✗ §7The wheel belongs to the island. It will not stand anywhere else.");
                return InteractionResult.FAIL;
            }

            // One wheel per island.
            BlockPos taken = SpinningWheelSite.get(sl)
                    .occupiedBy(sl, ctx.m_8083_());
            if (taken != null) {
                say(player, String.format(
                        "§c§l✗ §7There is already a wheel on the island, at §f%d, %d, %d§7.",
                        taken.m_123341_(), taken.m_123342_(), taken.m_123343_()));
                return InteractionResult.FAIL;
            }

            // Space is checked last, after the cheaper checks; the footprint is three blocks
            // across and six up.
            if (!SpinningWheelBlock.roomFor(sl, ctx.m_8083_())) {
                say(player, "§c§l✗ §7The wheel needs three blocks across and six up, "
                        + "and something is in the way.");
                return InteractionResult.FAIL;
            }
        }
        // With every rule passed, placement proceeds as for any block item.
        return super.m_40576_(ctx);
    }

    /**
     * Renders the item with the block's own model, using a block entity
     * created at the origin with the wheel's default state.
     */
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(new IClientItemExtensions() {
            // Built lazily on first request and then reused for every render of this item.
            private BlockEntityWithoutLevelRenderer renderer;

            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                if (renderer == null) {
                    renderer = new BlockModelItemRenderer(
                            () -> new SpinningWheelBlockEntity(
                                    BlockPos.f_121853_,
                                    ModBlocks.SPINNING_WHEEL.get()
                                            .m_49966_()));
                }
                return renderer;
            }
        });
    }

    private static void say(Player player, String msg) {
        // The player may be null, for example when a dispenser places the block; the message is
        // then dropped.
        if (player != null) player.m_213846_(
                Component.m_237113_(msg).m_130940_(ChatFormatting.RESET));
    }
}
