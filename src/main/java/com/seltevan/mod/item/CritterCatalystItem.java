/*
 * An evolution catalyst item that stacks to 16 and returns true from its boolean stack override
 * for every stack. Its tooltip comes entirely from the evolution path found for this item, giving
 * the two names, the required level and a note on what carries over.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.critter.CritterEvolution;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/**
 * An evolution catalyst for one {@code CritterEvolution} path. The tooltip
 * names the path and the level the critter needs.
 */
public class CritterCatalystItem extends Item {

    public CritterCatalystItem(Properties properties) {
        super(properties.m_41487_(16));
    }

    @Override
    public boolean m_5812_(ItemStack stack) {
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip,
            TooltipFlag flag) {
        // The path is found by the stack's item. An item with no matching path shows no tooltip
        // lines at all, not even the header.
        CritterEvolution.Path path = CritterEvolution.byCatalyst(stack.m_41720_());
        if (path == null) return;
        tip.add(Component.m_237113_("Evolution catalyst").m_130940_(ChatFormatting.GOLD));
        tip.add(Component.m_237113_(path.fromName() + " -> " + path.intoName())
                .m_130940_(ChatFormatting.LIGHT_PURPLE));
        tip.add(Component.m_237113_("Use on your own " + path.fromName() + " at level " + path.level() + "+")
                .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("It keeps its name, level and roll.")
                .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
