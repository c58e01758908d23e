package com.seltevan.mod.item;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import top.theillusivec4.curios.api.CuriosApi;
import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Pack Leader Charm — a single-stack curio. While worn, the wearer's bonded critters
 * deal +10% attack damage; {@link #worn} reports whether the charm is equipped.
 */
public class PackLeaderCharmItem extends Item implements ICurioItem {

    /**
     * The max stack size is forced to 1 whatever Properties the caller passes.
     */
    public PackLeaderCharmItem(Properties p) { super(p.m_41487_(1)); }

    /** True while any Curios slot of the entity holds the charm. */
    public static boolean worn(@Nullable LivingEntity wearer) {
        // A null wearer counts as not worn rather than throwing; the check looks in every slot
        // because canEquip allows any slot.
        return wearer != null && CuriosApi.getCuriosHelper()
                .findEquippedCurio(ModItems.PACK_LEADER_CHARM.get(), wearer).isPresent();
    }

    @Override public boolean hasCurioCapability(ItemStack stack) { return true; }

    /** Any slot. */
    @Override public boolean canEquip(SlotContext slotContext, ItemStack stack) { return true; }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tip, TooltipFlag flag) {
        tip.add(Component.m_237113_("§5[Curios: Charm]"));
        // Math.round(10.0) prints "10", not "10.0"; this text does not read the bonus from
        // anywhere else, so it must be updated by hand.
        tip.add(Component.m_237113_("Your critters deal +" + Math.round(10.0) + "% attack damage")
            .m_130940_(ChatFormatting.GRAY));
        tip.add(Component.m_237113_("Every critter bonded to you, wherever it is fighting.")
            .m_130940_(ChatFormatting.DARK_GRAY));
    }
}
