/*
 * Armor piece that maps each equipment slot to a texture path under the seltevan namespace and
 * hands the client a model from ArcanistArmorModel for the slot being drawn. Its tooltip is built
 * from a translation key given at construction plus fixed set-bonus lines. The set bonuses listed
 * in the tooltip are only text here; nothing in this class applies them.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.client.model.ArcanistArmorModel;

import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

/**
 * Arcanist Uniform piece with a custom armor model and set-bonus tooltip.
 */
public class ArcanistArmorItem extends ArmorItem {

    /**
     * Translation key for the first, italic grey tooltip line, supplied to the constructor per
     * piece.
     */
    private final String loreKey;

    public ArcanistArmorItem(ArmorMaterial material, Type type,
                              Properties properties, String loreKey) {
        super(material, type, properties);
        this.loreKey = loreKey;
    }

    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
                                   EquipmentSlot slot, String type) {
        // Leggings use a layer_2 texture while the other pieces use layer_1, and any other slot
        // falls back to the chestplate texture. The type argument is not read, so a slot always
        // yields the same path.
        String piece = switch (slot) {
            case HEAD     -> "arcanist_helmet_layer_1";
            case CHEST    -> "arcanist_chestplate_layer_1";
            case LEGS     -> "arcanist_leggings_layer_2";
            case FEET     -> "arcanist_boots_layer_1";
            default       -> "arcanist_chestplate_layer_1";
        };
        // Example: LEGS gives seltevan:textures/models/armor/arcanist_leggings_layer_2.png.
        return "seltevan:textures/models/armor/" + piece + ".png";
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The model returned ignores the original model passed in and depends only on the slot.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(LivingEntity livingEntity, ItemStack itemStack,
                                                          EquipmentSlot armorSlot, HumanoidModel<?> original) {
                // Use the custom Arcanist Uniform model for the slot.
                return ArcanistArmorModel.get(armorSlot);
            }
        });
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        tooltip.add(Component.m_237115_(loreKey)
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237113_("§3[2/4 Uniform]  §aFoundation Pass"));
        tooltip.add(Component.m_237113_("§7  +15% affinity with the islanders"));
        // Math.round on these float literals yields fixed whole numbers, so the lines read +5%,
        // -35% and -20%, with an 8 block radius.
        tooltip.add(Component.m_237113_("§7  +"+Math.round(5.0f)+"% Sharpodonty from Quest Board postings and Manus raids"));
        tooltip.add(Component.m_237113_("§3[4/4 Uniform]  §aPeace and Light"));
        tooltip.add(Component.m_237113_("§7  -"+Math.round(35.0f)+"% damage while you have Storm Syndrome"));
        tooltip.add(Component.m_237113_("§7  Allies within "+8+" blocks take -"+Math.round(20.0f)+"% damage in the Storm"));
        tooltip.add(Component.m_237113_("§7  Mana regenerates while worn"));
    }
}
