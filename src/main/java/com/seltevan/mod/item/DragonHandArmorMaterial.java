/*
 * Single-constant enum that supplies the armor material used by TheDragonHandArmorItem. Every
 * numeric hook returns zero for any armor type. The other hooks return a fixed sound event, a
 * fixed ingredient constant and the name seltevan:dragon_hand, so no value depends on the type or
 * on any state.
 */
package com.seltevan.mod.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

public enum DragonHandArmorMaterial implements ArmorMaterial {
    INSTANCE;

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return 0;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        return 0;
    }

    @Override
    public int m_6646_() {
        return 0;
    }

    @Override
    public SoundEvent m_7344_() {
        return SoundEvents.f_11678_;
    }

    @Override
    public Ingredient m_6230_() {
        return Ingredient.f_43901_;
    }

    @Override
    public String m_6082_() {
        return "seltevan:dragon_hand";
    }

    @Override
    public float m_6651_() {
        return 0F;
    }

    @Override
    public float m_6649_() {
        return 0F;
    }
}
