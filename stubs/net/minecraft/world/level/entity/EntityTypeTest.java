// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.entity;

import javax.annotation.Nullable;

public interface EntityTypeTest<B, T extends B> {
    static <B, T extends B> EntityTypeTest<B, T> m_156916_(Class<T> clazz) {
        return new EntityTypeTest<B, T>() {
            @Nullable
            @Override
            public T m_141992_(B entity) { return clazz.isInstance(entity) ? clazz.cast(entity) : null; }

            @Override
            public Class<? extends B> m_142225_() { return clazz; }
        };
    }

    @Nullable
    T m_141992_(B entity);

    Class<? extends B> m_142225_();
}
