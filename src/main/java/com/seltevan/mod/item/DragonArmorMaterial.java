/*
 * Supplies fixed armor numbers for a single enum constant: per-type defense and durability come
 * from two four-entry arrays indexed by the armor type's ordinal, and every other value is a
 * constant.
 */
package com.seltevan.mod.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Armor material for The Dragon.
 */
public enum DragonArmorMaterial implements ArmorMaterial {

    DRAGON;

    private static final int DURABILITY_MULT = 22;

    // Indexed by ArmorItem.Type ordinal.
    private static final int[] TYPE_DEFENSE    = new int[]{ 3, 8, 6, 3 };
    private static final int[] TYPE_DURABILITY = new int[]{ 11, 16, 15, 13 };

    /**
     * Durability is the per-type base times 22, so ordinal 1 gives 16 * 22 = 352 and ordinal 3
     * gives 13 * 22 = 286; a type with ordinal 4 or more would throw
     * ArrayIndexOutOfBoundsException.
     */
    @Override public int m_266425_(ArmorItem.Type type) { return TYPE_DURABILITY[type.ordinal()] * DURABILITY_MULT; }
    @Override public int m_7366_(ArmorItem.Type type)    { return TYPE_DEFENSE[type.ordinal()]; }
    @Override public int m_6646_()                     { return 10; }
    @Override public SoundEvent m_7344_()                    { return SoundEvents.f_11679_; }
    @Override public Ingredient m_6230_()              { return Ingredient.f_43901_; }
    @Override public String m_6082_()                              { return "seltevan:the_dragon"; }
    @Override public float m_6651_()                          { return 3.0f; }   // Netherite
    @Override public float m_6649_()                { return 0.1f; }   // Netherite
}
