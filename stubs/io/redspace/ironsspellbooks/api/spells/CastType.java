// Plain stand-in for Iron's Spells 'n Spellbooks: how a spell is cast.
package io.redspace.ironsspellbooks.api.spells;

public enum CastType {
    NONE,
    INSTANT,
    LONG,
    CONTINUOUS
}
