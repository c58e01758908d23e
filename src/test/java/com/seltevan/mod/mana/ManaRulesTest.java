/*
 * Checks Mana's arithmetic. The maximum is the base scaled by one plus the bonus multiplier, and
 * setting the maximum solves back for the base. Current mana is held between zero and the maximum,
 * and a negative base gives a maximum of zero. Loading a tag clamps current to the maximum it
 * implies, and a serialize/deserialize round trip keeps the bonus.
 */
package com.seltevan.mod.mana;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import net.minecraft.nbt.CompoundTag;

class ManaRulesTest {

    @Test
    void maximumScalesByTheBonusAndCurrentStaysInside() {
        Mana m = new Mana();
        m.setBonusMultiplier(0.10f);
        // A 0.10 bonus giving 110 means the default base is 100; asking for a maximum of 220 then
        // stores a base of 220 / 1.1 = 200.
        assertEquals(110f, m.getMaxMana(), 1e-4);
        m.setMaxMana(220f);
        assertEquals(200f, m.getBaseMana(), 1e-4);
        m.setCurrentMana(1_000f);
        assertEquals(220f, m.getCurrentMana(), 1e-4);
        m.setCurrentMana(-5f);
        assertEquals(0f, m.getCurrentMana());
        m.setBaseMana(-40f);
        assertEquals(0f, m.getMaxMana());
    }

    @Test
    void loadingClampsCurrentToTheLoadedMaximumAndKeepsMissingFields() {
        CompoundTag tag = new CompoundTag();
        tag.m_128350_("BaseMana", 50f);
        tag.m_128350_("CurrentMana", 90f);
        Mana m = new Mana();
        m.setBonusMultiplier(0.5f);
        m.deserializeNBT(tag);
        // The loaded base of 50 with the 0.5 bonus already set gives a maximum of 75, so the
        // stored current of 90 is cut to 75.
        assertEquals(75f, m.getCurrentMana(), 1e-4);

        Mana copy = new Mana();
        copy.deserializeNBT(m.serializeNBT());
        assertEquals(0.5f, copy.getBonusMultiplier(), 1e-6);
        assertEquals(75f, copy.getCurrentMana(), 1e-4);
    }
}
