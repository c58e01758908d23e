/*
 * Defines a Curios item for the hands slot that adds flat amounts to the lightning and fire spell
 * power attributes under the irons_spellbooks namespace. Each bonus applies only if that attribute
 * is found in the registry when Curios asks for the worn stack's modifiers. The tooltip states the
 * bonuses as fixed text.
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
 * Hands-slot curio that adds lightning and fire spell power when those
 * attributes are registered.
 */
public class TheGrayItem extends Item implements ICurioItem {

    /**
     * Attributes are looked up by id, so this class needs no compile-time link to whatever
     * registers them.
     */
    private static final ResourceLocation LIGHTNING_POWER =
            new ResourceLocation("irons_spellbooks", "lightning_spell_power");
    /**
     * Fixed UUIDs give each modifier the same identity every time it is built.
     */
    private static final UUID LIGHTNING_POWER_UUID = UUID.fromString("1d215c3e-0726-4ce8-9cc9-fb0ea2657381");

    private static final ResourceLocation FIRE_POWER =
            new ResourceLocation("irons_spellbooks", "fire_spell_power");
    private static final UUID FIRE_POWER_UUID = UUID.fromString("3f539f7f-e560-43c1-ae03-781e57408747");

    public TheGrayItem(Item.Properties properties) {
        super(properties);
    }

    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(SlotContext slotContext, UUID uuid, ItemStack stack) {
        // A new map is built on each call, and it stays empty when neither attribute is
        // registered.
        Multimap<Attribute, AttributeModifier> map = HashMultimap.create();

        Attribute lightningPower = ForgeRegistries.ATTRIBUTES.getValue(LIGHTNING_POWER);
        // A null lookup means the attribute is not registered, so that bonus is left out instead
        // of failing.
        if (lightningPower != null) {
            // ADDITION adds 0.15 to the attribute, which the tooltip shows as +15%.
            map.put(lightningPower, new AttributeModifier(
                    LIGHTNING_POWER_UUID, "the_gray_lightning_power", 0.15,
                    AttributeModifier.Operation.ADDITION));
        }

        Attribute firePower = ForgeRegistries.ATTRIBUTES.getValue(FIRE_POWER);
        if (firePower != null) {
            map.put(firePower, new AttributeModifier(
                    FIRE_POWER_UUID, "the_gray_fire_power", 0.15,
                    AttributeModifier.Operation.ADDITION));
        }

        return map;
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        // Colour and italics come from the § codes inside the strings, with the ITALIC style
        // applied on top.
        tooltip.add(Component.m_237113_("§8§oan unusual bracelet; its largest crystal shines with a deep, quiet blue. —")
                .m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_("§8§oShe rests in the clasp, and speaks when she pleases —")
                .m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_("§7§oher lightning answers to no one but herself.")
                .m_130940_(ChatFormatting.ITALIC));
        tooltip.add(Component.m_237113_(" "));
        tooltip.add(Component.m_237113_("§5[Curios: Hands]"));
        tooltip.add(Component.m_237113_("§7  §2+15% Lightning spell power"));
        tooltip.add(Component.m_237113_("§7  §2+15% Fire spell power"));
        tooltip.add(Component.m_237113_("§7  §oShe may aid you with her lightning spell when you cast any spell."));
    }

    @Override
    public boolean hasCurioCapability(ItemStack stack) {
        // Curios treats every stack of this item as a curio.
        return true;
    }

    /** Hands slot only. */
    @Override
    public boolean canEquip(SlotContext slotContext, ItemStack stack) {
        // Only the slot identifier "hands" is accepted, and every other slot refuses the item.
        return "hands".equals(slotContext.identifier());
    }

    @Override
    public boolean canRightClickEquip(ItemStack stack) {
        // Allows equipping by right-clicking with the item in hand.
        return true;
    }
}
