/*
 * Adds a set number of translated tooltip rows after the normal block item tooltip, building each
 * key from a base key and styling each row from a list of formats.
 */
package com.seltevan.mod.item;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;

public class TooltipBlockItem extends BlockItem {
    private final String baseKey;
    /**
     * Number of rows to add; zero or less adds none.
     */
    private final int lines;
    private final ChatFormatting[] styles;

    public TooltipBlockItem(Block block, Item.Properties properties, String baseKey, int lines, ChatFormatting... styles) {
        super(block, properties);
        this.baseKey = baseKey;
        this.lines = lines;
        // An empty styles list falls back to GRAY for the first row and DARK_GRAY for the rest.
        this.styles = styles.length > 0 ? styles : new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.DARK_GRAY};
    }

    @Override
    public void m_7373_(ItemStack stack, Level level, List<Component> tooltip, TooltipFlag flag) {
        super.m_7373_(stack, level, tooltip, flag);
        for (int i = 0; i < lines; i++) {
            // Row 0 uses baseKey, and row i uses baseKey followed by i + 1, so three rows read
            // baseKey, baseKey2 and baseKey3.
            String key = i == 0 ? baseKey : baseKey + (i + 1);
            // Rows past the end of styles reuse its last entry: with two styles and three rows,
            // the rows get styles 0, 1 and 1.
            tooltip.add(Component.m_237115_(key).m_130940_(styles[Math.min(i, styles.length - 1)]));
        }
    }
}
