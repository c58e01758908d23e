// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.decoration;

import net.minecraft.core.Holder;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class Painting extends HangingEntity {
    private Holder<PaintingVariant> variant;

    public Painting(EntityType<? extends Painting> type, Level level) {
        super(type, level);
    }

    private void setVariant(Holder<PaintingVariant> variant) { this.variant = variant; }

    public Holder<PaintingVariant> m_28554_() { return variant; }
    public int m_7076_() { return variant == null ? 16 : variant.m_203334_().width(); }
    public int m_7068_() { return variant == null ? 16 : variant.m_203334_().height(); }
}
