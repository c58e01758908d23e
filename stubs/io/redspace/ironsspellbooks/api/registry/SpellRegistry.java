// Plain stand-in for Iron's Spells 'n Spellbooks: the key of the spell registry and spell lookup.
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.config.DefaultConfig;
import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import io.redspace.ironsspellbooks.api.spells.CastType;
import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.RegistryManager;

public final class SpellRegistry {
    private SpellRegistry() {}

    public static final ResourceKey<Registry<AbstractSpell>> SPELL_REGISTRY_KEY =
            ResourceKey.m_135788_(new ResourceLocation("irons_spellbooks", "spells"));

    private static final AbstractSpell NONE = new AbstractSpell() {
        private final ResourceLocation id = new ResourceLocation("irons_spellbooks", "none");
        private final DefaultConfig config = new DefaultConfig().setMaxLevel(0).build();

        @Override public ResourceLocation getSpellResource() { return id; }
        @Override public DefaultConfig getDefaultConfig() { return config; }
        @Override public CastType getCastType() { return CastType.NONE; }
    };

    public static AbstractSpell none() {
        return NONE;
    }

    /** The registered spell with this id, or the empty spell. */
    public static AbstractSpell getSpell(ResourceLocation id) {
        AbstractSpell spell = id == null ? null : RegistryManager.ACTIVE.getRegistry(SPELL_REGISTRY_KEY).getValue(id);
        return spell != null ? spell : NONE;
    }

    public static AbstractSpell getSpell(String id) {
        return id == null ? NONE : getSpell(new ResourceLocation(id));
    }
}
