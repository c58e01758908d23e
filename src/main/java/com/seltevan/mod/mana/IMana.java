/*
 * Declares a player's mana as base amount, bonus multiplier, current amount and maximum; the
 * annotation has Forge register it as a capability type.
 */
package com.seltevan.mod.mana;

import net.minecraftforge.common.capabilities.AutoRegisterCapability;

@AutoRegisterCapability
public interface IMana {
    float getBaseMana();
    float getBonusMultiplier();
    float getCurrentMana();
    float getMaxMana();
    void setBaseMana(float value);
    void setBonusMultiplier(float value);
    void setCurrentMana(float value);
    void setMaxMana(float value);
}
