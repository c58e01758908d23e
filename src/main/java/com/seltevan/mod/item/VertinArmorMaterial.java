/*
 * One enum constant supplies the armor stats the game reads for each piece. Per-piece values come
 * from four-entry arrays indexed by ArmorItem.Type ordinal, so durability is the piece's base
 * value times the shared multiplier.
 */
package com.seltevan.mod.item;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;

public enum VertinArmorMaterial implements ArmorMaterial {

    /**
     * The positional arguments are durability multiplier 33, enchantment value 10, toughness 2.0
     * and no knockback resistance.
     */
    VERTIN("vertin",
            33,
            new int[]{3, 6, 8, 3},
            10,
            SoundEvents.f_11678_,
            2.0F,
            0.0F);

    private static final int[] TYPE_DURABILITY = {13, 15, 16, 11};

    private final String name;
    private final int durabilityMultiplier;
    private final int[] typeDefense;
    private final int enchantmentValue;
    private final SoundEvent sound;
    private final float toughness;
    private final float knockbackResistance;

    VertinArmorMaterial(String name, int durabilityMultiplier, int[] typeDefense,
                        int enchantmentValue, SoundEvent sound, float toughness,
                        float knockbackResistance) {
        this.name = name;
        this.durabilityMultiplier = durabilityMultiplier;
        this.typeDefense = typeDefense;
        this.enchantmentValue = enchantmentValue;
        this.sound = sound;
        this.toughness = toughness;
        this.knockbackResistance = knockbackResistance;
    }

    @Override
    public int m_266425_(ArmorItem.Type type) {
        // For example, the helmet gets 13 × 33 = 429 and the boots get 11 × 33 = 363.
        return TYPE_DURABILITY[type.ordinal()] * durabilityMultiplier;
    }

    @Override
    public int m_7366_(ArmorItem.Type type) {
        // Reads the constructor's array by the same ordinal, so that array needs an entry for each
        // type.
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
        // The repair item is looked up from its registry holder on each call, not when the enum is
        // initialised.
        return Ingredient.m_43929_(new ItemLike[]{ModItems.ARCANIST_CLOTH.get()});
    }

    @Override
    public String m_6082_() {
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
