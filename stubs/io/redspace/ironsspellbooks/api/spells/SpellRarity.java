// Plain stand-in for Iron's Spells 'n Spellbooks: spell rarities, lowest first.
package io.redspace.ironsspellbooks.api.spells;

public enum SpellRarity {
    COMMON,
    UNCOMMON,
    RARE,
    EPIC,
    LEGENDARY;

    public int getValue() {
        return ordinal();
    }
}
