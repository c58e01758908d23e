/*
 * Attaches one Mana instance to an entity as a Forge capability and persists it: getCapability
 * hands the instance out only for MANA_CAPABILITY, and the NBT methods delegate to Mana's own
 * serializer.
 */
package com.seltevan.mod.mana;

import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.CapabilityManager;
import net.minecraftforge.common.capabilities.CapabilityToken;
import net.minecraftforge.common.capabilities.ICapabilityProvider;
import net.minecraftforge.common.util.INBTSerializable;
import net.minecraftforge.common.util.LazyOptional;

public class ManaProvider implements ICapabilityProvider, INBTSerializable<CompoundTag> {
    /**
     * Forge resolves the capability from the generic type captured by the anonymous token.
     */
    public static final Capability<IMana> MANA_CAPABILITY = CapabilityManager.get(new CapabilityToken<>(){});

    public static final ResourceLocation ID = new ResourceLocation("seltevan", "mana");

    private final IMana mana = new Mana();
    /**
     * Built once, so every lookup returns the same wrapper around the same Mana.
     */
    private final LazyOptional<IMana> optional = LazyOptional.of(() -> mana);

    @Nonnull
    @Override
    public <T> LazyOptional<T> getCapability(@Nonnull Capability<T> cap, @Nullable Direction side) {
        return MANA_CAPABILITY.orEmpty(cap, optional);
    }

    @Override
    public CompoundTag serializeNBT() {
        // The cast holds because the final field is always assigned a new Mana.
        return ((Mana) mana).serializeNBT();
    }

    @Override
    public void deserializeNBT(CompoundTag nbt) {
        ((Mana) mana).deserializeNBT(nbt);
    }

    public static Optional<IMana> getMana(Entity entity) {
        // Empty when no provider was attached, as for entities that onAttachCapabilities skips
        // because they are not players.
        return entity.getCapability(MANA_CAPABILITY).resolve();
    }
}
