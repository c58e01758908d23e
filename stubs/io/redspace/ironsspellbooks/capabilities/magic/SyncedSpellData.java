// Plain stand-in for Iron's Spells 'n Spellbooks: what the client knows of an entity's cast in progress.
package io.redspace.ironsspellbooks.capabilities.magic;

public class SyncedSpellData {
    private final String castingSpellId;
    private final int castingSpellLevel;

    public SyncedSpellData(String castingSpellId, int castingSpellLevel) {
        this.castingSpellId = castingSpellId;
        this.castingSpellLevel = castingSpellLevel;
    }

    public boolean isCasting() { return !castingSpellId.isEmpty(); }

    public String getCastingSpellId() { return castingSpellId; }

    public int getCastingSpellLevel() { return castingSpellLevel; }
}
