package com.seltevan.mod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * A non-block item with auto-numbered tooltip rows. Same convention as
 * {@link TooltipBlockItem}: row 0 = {@code baseKey}, every following row
 * appends {@code 2}, {@code 3}, ... to the base key.
 */
public class TooltipPlainItem extends Item {

    private final String baseKey;
    private final int lines;
    private final ChatFormatting[] styles;

    public TooltipPlainItem(Properties properties, String baseKey, int lines, ChatFormatting... styles) {
        super(properties);
        this.baseKey = baseKey;
        this.lines = lines;
        // With no styles given, the rows default to gray and then dark gray; any rows beyond the
        // given styles reuse the last one.
        this.styles = styles.length > 0 ? styles : new ChatFormatting[]{ChatFormatting.GRAY, ChatFormatting.DARK_GRAY};
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        // Unlike the block items, no superclass tooltip is added first, so these rows are the
        // whole tooltip. A lines value of 0 or less gives an empty tooltip.
        for (int i = 0; i < lines; i++) {
            String key = i == 0 ? baseKey : baseKey + (i + 1);
            tip.add(Component.m_237115_(key).m_130940_(styles[Math.min(i, styles.length - 1)]));
        }
    }
}
