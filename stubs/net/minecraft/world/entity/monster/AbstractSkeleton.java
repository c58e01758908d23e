// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class AbstractSkeleton extends Monster implements RangedAttackMob {
    protected AbstractSkeleton(EntityType<? extends AbstractSkeleton> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder m_32166_() { return Monster.m_33035_().m_22268_(Attributes.f_22279_, 0.25); }

    /**
     * Arrow item ignored; damage is velocity × 2 plus under 0.25, lacking the game's difficulty
     * term.
     */
    protected AbstractArrow m_7932_(ItemStack arrow, float velocity) {
        AbstractArrow shot = new AbstractArrow(null, this, m_9236_()) {};
        shot.m_36781_(velocity * 2.0 + m_217043_().m_188500_() * 0.25);
        return shot;
    }
}
