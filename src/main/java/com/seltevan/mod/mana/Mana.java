/*
 * Holds one player's mana, deriving the maximum from base and multiplier instead of storing it,
 * and keeps current mana between zero and that maximum on set and on load.
 */
package com.seltevan.mod.mana;

import net.minecraft.nbt.CompoundTag;

public class Mana implements IMana {
    private float baseMana = 100.0f;
    private float bonusMultiplier = 0.0f;
    private float currentMana = 100.0f;

    public float getBaseMana() { return baseMana; }
    public float getBonusMultiplier() { return bonusMultiplier; }
    public float getCurrentMana() { return currentMana; }
    /**
     * Example: base 100 with multiplier 0.10 gives 110.
     */
    public float getMaxMana() { return baseMana * (1.0f + bonusMultiplier); }

    public void setBaseMana(float value) { baseMana = Math.max(0.0f, value); }
    public void setBonusMultiplier(float value) { bonusMultiplier = value; }
    public void setCurrentMana(float value) { currentMana = Math.max(0.0f, Math.min(value, getMaxMana())); }
    /**
     * Back-solves the base, so 110 with multiplier 0.10 stores base 100; current mana is not
     * re-clamped here.
     */
    public void setMaxMana(float value) { baseMana = Math.max(0.0f, value / (1.0f + bonusMultiplier)); }

    public CompoundTag serializeNBT() {
        CompoundTag nbt = new CompoundTag();
        nbt.m_128350_("BaseMana", baseMana);
        nbt.m_128350_("BonusMultiplier", bonusMultiplier);
        nbt.m_128350_("CurrentMana", currentMana);
        return nbt;
    }

    public void deserializeNBT(CompoundTag nbt) {
        if (nbt.m_128441_("BaseMana")) baseMana = nbt.m_128457_("BaseMana");
        if (nbt.m_128441_("BonusMultiplier")) bonusMultiplier = nbt.m_128457_("BonusMultiplier");
        if (nbt.m_128441_("CurrentMana")) currentMana = nbt.m_128457_("CurrentMana");
        // Missing keys keep their values; the clamp runs after all three reads so it uses the
        // loaded maximum.
        currentMana = Math.max(0.0f, Math.min(currentMana, getMaxMana()));
    }
}
