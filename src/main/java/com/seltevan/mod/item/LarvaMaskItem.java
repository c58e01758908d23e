/*
 * Defines a helmet-only armor item whose material values come from a private enum with a single
 * constant. Its rendering is redirected: the texture path is a constant, and a client extension
 * supplies the model from LarvaMaskModel.get(). The tooltip is built from translation keys, with
 * the lore in gray italic, then an extra component, then the effect text in dark purple.
 */
package com.seltevan.mod.item;

import com.seltevan.mod.client.model.LarvaMaskModel;

import java.util.List;
import java.util.function.Consumer;

import net.minecraft.ChatFormatting;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

import org.jetbrains.annotations.Nullable;

/**
 * Epic helmet rendered with the custom {@link LarvaMaskModel} and its own armor texture.
 */
public class LarvaMaskItem extends ArmorItem {

    /**
     * EPIC rarity is applied to the supplied properties before they reach the superclass
     * constructor, together with the shared Material.INSTANCE and the HELMET type.
     */
    public LarvaMaskItem(Properties properties) {
        super(Material.INSTANCE, ArmorItem.Type.HELMET, properties.m_41497_(Rarity.EPIC));
    }

    // always the mask's own texture
    @Override
    public String getArmorTexture(ItemStack stack, Entity entity,
                                  EquipmentSlot slot, String type) {
        // The stack, entity, slot and type arguments are all ignored, so every call returns this
        // same path.
        return "seltevan:textures/models/armor/larva_mask.png";
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                        List<Component> tooltip, TooltipFlag flag) {
        // The lore and effect text live in language files under these keys; only the styling is
        // set in code.
        tooltip.add(Component.m_237115_("item.seltevan.larva_mask.lore")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        tooltip.add(Component.m_237119_());
        tooltip.add(Component.m_237115_("item.seltevan.larva_mask.effect")
                .m_130940_(ChatFormatting.DARK_PURPLE));
    }

    // replace the vanilla helmet mesh with the custom model
    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        // The anonymous extension overrides just the humanoid armor model hook; it returns
        // LarvaMaskModel.get() for any entity, stack and slot, and never uses the base model it is
        // given.
        consumer.accept(new IClientItemExtensions() {
            @Override
            public HumanoidModel<?> getHumanoidArmorModel(
                    LivingEntity entity, ItemStack stack,
                    EquipmentSlot slot, HumanoidModel<?> base) {
                return LarvaMaskModel.get();
            }
        });
    }

    /**
     * A package-private enum with one constant, so every LarvaMaskItem shares one material. Each
     * method returns a fixed value, and the methods that take an ArmorItem.Type ignore it, so the
     * result is the same for every type.
     */
    enum Material implements ArmorMaterial {
        INSTANCE;

        @Override public int m_266425_(ArmorItem.Type type) { return 198; }
        @Override public int m_7366_(ArmorItem.Type type) { return 2; }
        @Override public int m_6646_() { return 15; }
        @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
        @Override public Ingredient m_6230_() {
            return Ingredient.m_43929_(Items.f_42714_);
        }
        @Override public String m_6082_() { return "seltevan:larva_mask"; }
        @Override public float m_6651_() { return 0f; }
        @Override public float m_6649_() { return 0f; }
    }
}
