/*
 * A single-stack epic item that applies a timed effect to whatever it hits, and whose tooltip
 * shows a translated lore line, a blank line and a note of the effect.
 */
package com.seltevan.mod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

/** Larva's plated gauntlet: a hit with it poisons the target for 3 seconds. */
public class LarvaGauntletItem extends Item {

    /**
     * 60 ticks is 3 seconds at 20 ticks per second, the figure the tooltip states.
     */
    private static final int POISON_TICKS = 60;

    public LarvaGauntletItem(Properties properties) {
        // One per hand, and epic like the rest of Larva's gear.
        super(properties.m_41487_(1).m_41497_(Rarity.EPIC));
    }

    @Override
    public boolean m_7579_(ItemStack stack, LivingEntity target, LivingEntity attacker) {
        // Added at amplifier 0, the effect's base level, on every hit, with nothing about the
        // attacker checked.
        target.m_7292_(new MobEffectInstance(MobEffects.f_19614_, POISON_TICKS, 0));
        return true;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_("item.seltevan.larva_gauntlet.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Empty component used as a spacer between the gray italic lore and the effect line.
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("§5Poisons for 3 seconds on a hit."));
    }
}
