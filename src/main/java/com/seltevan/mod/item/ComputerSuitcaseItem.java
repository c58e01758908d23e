/*
 * Limits a block item to one dimension. Placement compares the level's dimension key with a fixed
 * key for seltevan:island_dim. Anywhere else placement fails, and the server side also tells the
 * player why; inside that dimension the normal block placement runs. The tooltip adds fixed lore
 * lines before the base item's own lines.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

/**
 * Computer Suitcase - block item that can only be placed in the
 * Island Dimension (seltevan:island_dim).
 */
public class ComputerSuitcaseItem extends BlockItem {

    /**
     * The key is built once from the dimension registry and the seltevan:island_dim location, and
     * it is matched with equals.
     */
    private static final ResourceKey<Level> ISLAND_DIM = ResourceKey.m_135785_(
            Registries.f_256858_, new ResourceLocation("seltevan", "island_dim"));

    public ComputerSuitcaseItem(Block block, Properties properties) {
        super(block, properties);
    }

    @Override
    public InteractionResult m_40576_(BlockPlaceContext context) {
        Level level = context.m_43725_();

        // Only place in Island Dimension
        if (!level.m_46472_().equals(ISLAND_DIM)) {
            // Messages are sent only from the server side so the player sees them once. The client
            // just fails quietly, and a placement with no player sends nothing.
            if (!level.m_5776_()) {
                Player player = context.m_43723_();
                if (player != null) {
                    player.m_213846_(Component.m_237113_(
                            "§c[Suitcase] §7The Computer Suitcase is bound to the §5Island Dimension§7."));
                    player.m_213846_(Component.m_237113_(
                            "§8It cannot be deployed in this timeline."));
                }
            }
            // FAIL is returned on both sides, so no block is placed outside the island dimension.
            return InteractionResult.FAIL;
        }

        // Inside the island dimension, all placement rules come from the base block item.
        return super.m_40576_(context);
    }

    @Override
    public void m_7373_(ItemStack stack, Level level,
            List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237113_("§7A quantum processor sealed inside a").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("§7reinforced arcanist suitcase.").m_130940_(ChatFormatting.GRAY));
        tooltip.add(Component.m_237113_("§8Processes multiple timelines at once.").m_130940_(ChatFormatting.DARK_GRAY));
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_("§5⬧ Island Dimension only").m_130940_(ChatFormatting.DARK_PURPLE));
        tooltip.add(Component.m_237113_("§8Requires Diamond Pickaxe to mine.").m_130940_(ChatFormatting.DARK_GRAY));
        // The base item's tooltip lines come after the lore lines.
        super.m_7373_(stack, level, tooltip, flag);
    }
}
