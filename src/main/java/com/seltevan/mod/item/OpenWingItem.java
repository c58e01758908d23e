/*
 * Curio item that adds to Iron's Spellbooks nature spell power while it sits in the euphoria slot.
 * The bonus comes from getAttributeModifiers, and canEquip refuses every other slot. The tooltip
 * lists flavor text, the bonus and the rank ladder from RANK_LABELS via EuphoriaRank, in the same
 * layout as OmnipresentPeaceItem. No state is kept.
 */
package com.seltevan.mod.item;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;

import top.theillusivec4.curios.api.SlotContext;
import top.theillusivec4.curios.api.type.capability.ICurioItem;

/**
 * Open Wing — a Euphoria curio.
 *
 * While worn in the euphoria slot it adds +15% Nature spell power (when the
 * Iron's Spellbooks attribute is registered); its rank ladder is shown in the tooltip.
 */
public class OpenWingItem extends Item implements ICurioItem {

    /**
     * Resolved through the Forge attribute registry at call time. If no loaded mod provides this
     * attribute, the lookup yields null and no modifier is produced.
     */
    private static final ResourceLocation NATURE_POWER =
        new ResourceLocation("irons_spellbooks", "nature_spell_power");

    // Unique UUID for the nature spell power attribute modifier
    private static final UUID NATURE_POWER_UUID =
        UUID.fromString("b4d1f7a2-6c83-4e95-9f21-7a3e8d2c1b64");

    public OpenWingItem(Properties properties) {
        super(properties);
    }

    /**
     * Returns a fresh multimap on each call, holding either nothing or one ADDITION modifier of
     * 0.15. That modifier is keyed by the fixed NATURE_POWER_UUID rather than the uuid argument.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(
            SlotContext slotContext, UUID uuid, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> modifiers = HashMultimap.create();

        // +15% Nature spell power, only if the attribute exists
        Attribute naturePower = ForgeRegistries.ATTRIBUTES.getValue(NATURE_POWER);
        if (naturePower != null) {
            modifiers.put(naturePower, new AttributeModifier(
                    NATURE_POWER_UUID,
                    "open_wing_nature_power",
                    0.15,
                    AttributeModifier.Operation.ADDITION));
        }

        return modifiers;
    }

    /**
     * Four rank descriptions in ladder order, passed as-is to EuphoriaRank.appendRankTooltip. The
     * § codes set each line's color.
     */
    private static final String[] RANK_LABELS = {
        "§2[Hag's Bane] hits curse foes — they take +5% dmg (stack) & Poison",
        "§a[Ancient Ritual] builds Moxie → a poison burst on the cursed foe",
        "§6[Genesis] hits on cursed foes deal extra Nature damage per stack",
        "§5[Ending Pose] Moxie surges faster - the burst becomes [Blight]"
    };

    /**
     * Flavor and bonus lines come first and the rank ladder last. The +15% figure is text only and
     * must be kept in step with the 0.15 modifier by hand.
     */
    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltipComponents, TooltipFlag isAdvanced) {
        tooltipComponents.add(Component.m_237113_("§2§oThe witch spreads her open wing —").m_130940_(ChatFormatting.ITALIC));
        tooltipComponents.add(Component.m_237113_("§7§oand the marsh remembers every name she curses.").m_130940_(ChatFormatting.ITALIC));
        tooltipComponents.add(Component.m_237113_(" "));
        tooltipComponents.add(Component.m_237113_("§5[Curios: Euphoria]"));
        tooltipComponents.add(Component.m_237113_("§7  §2+15% Nature spell power"));
        EuphoriaRank.appendRankTooltip(stack, tooltipComponents, RANK_LABELS);
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        return true;
    }

    /** Euphoria slot only. */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Only the euphoria slot accepts this item. The literal is compared first, so a null
        // identifier yields false.
        return "euphoria".equals(slotContext.identifier());
    }

    /** Allows equipping by right-click. */
    @Override public boolean canRightClickEquip(ItemStack stack) { return true; }

}
