/*
 * Single armor material constant whose per-piece durability and defense come from arrays indexed
 * by the ordinal of ArmorItem.Type, in helmet, chestplate, leggings, boots order. The repair
 * ingredient is built through a supplier, so ModItems.ARCANIST_CLOTH is read only when the
 * ingredient is requested.
 */
package com.seltevan.mod.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Arcanist Uniform armor material, repaired with Arcanist cloth.
 */
public enum ArcanistArmorMaterial implements ArmorMaterial {

    /**
     * Toughness and knockback resistance are both zero, so this material contributes only defense
     * points.
     */
    ARCANIST(
        "arcanist",       // name
        12,               // durability multiplier
        new int[]{ 2, 4, 5, 2 }, // HELMET, CHESTPLATE, LEGGINGS, BOOTS defense
        15,                // enchantability
        SoundEvents.f_11678_, // equip sound
        0.0F,             // toughness
        0.0F              // knockback resistance
    );

    /**
     * Base durability per piece, multiplied by durabilityMultiplier: helmet 13 × 12 = 156,
     * chestplate 180, leggings 192, boots 132.
     */
    private static final int[] TYPE_DURABILITY = { 13, 15, 16, 11 }; // HELMET, CHESTPLATE, LEGGINGS, BOOTS
    private final String name;
    private final int durabilityMultiplier;
    private final int[] typeDefense;
    private final int enchantmentValue;
    private final SoundEvent sound;
    private final float toughness;
    private final float knockbackResistance;
    private final Supplier<Ingredient> repairIngredient;

    ArcanistArmorMaterial(String name, int durability, int[] defense,
                          int enchant, SoundEvent sound,
                          float toughness, float knockback) {
        this.name                 = name;
        this.durabilityMultiplier = durability;
        this.typeDefense          = defense;
        this.enchantmentValue     = enchant;
        this.sound                = sound;
        this.toughness            = toughness;
        this.knockbackResistance  = knockback;
        // Each call to the supplier builds a new Ingredient from the cloth item rather than
        // keeping one.
        this.repairIngredient     = () ->
            Ingredient.m_43929_(ModItems.ARCANIST_CLOTH.get());
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        return TYPE_DURABILITY[type.ordinal()] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Defense for the piece's Type ordinal, e.g. 5 for leggings.
        return typeDefense[type.ordinal()];
    }

    @Override
    public int m_6646_() {
        return enchantmentValue;
    }

    @Override
    public SoundEvent m_7344_() {
        return sound;
    }

    @Override
    public Ingredient m_6230_() {
        return repairIngredient.get();
    }

    @Override
    public String m_6082_() {
        // Namespaced so armor textures resolve under the seltevan namespace.
        return "seltevan:" + name;
    }

    @Override
    public float m_6651_() {
        return toughness;
    }

    @Override
    public float m_6649_() {
        return knockbackResistance;
    }
}
