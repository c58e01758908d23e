/*
 * Builds fifteen box parts from a fixed table and places them around a GuidingCreationEntity. Each
 * part holds a horizontal offset, a bottom offset and its own size. placeAll recomputes every
 * position from the parent's current position and m_146908_ angle, so parts follow the parent only
 * when it is called again. A hit reaches the parent's hurtByPart unless the part's m_6673_ returns
 * true. m_6087_ and m_142340_ defer to the parent, and parts save no data.
 */
package com.seltevan.mod.guiding;

import com.seltevan.mod.entity.GuidingCreationEntity;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.util.Mth;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.entity.PartEntity;

/**
 * Box-shaped collision and damage volumes laid out around the creation. Damage that the part is
 * not invulnerable to is forwarded to the body.
 */
public class GuidingPart extends PartEntity<GuidingCreationEntity> {
    /** Per part: name, local x, local z, bottom offset, width, height. */
    private static final Object[][] LAYOUT = {
            {"knee_right",     -8.3, 16.5,  0.0, 8.0, 10.0},
            {"knee_left",       8.3, 16.5,  0.0, 8.0, 10.0},
            {"thigh_right",    -8.4,  6.0,  2.0, 9.0, 15.0},
            {"thigh_left",      8.4,  6.0,  2.0, 9.0, 15.0},
            {"foot_right",     -7.8,-16.0,  0.0, 8.0,  7.0},
            {"foot_left",       7.8,-16.0,  0.0, 8.0,  7.0},
            {"hand_right",    -18.4,-17.5,  0.0, 7.0,  3.0},
            {"hand_left",      18.4,-17.5,  0.0, 7.0,  3.0},
            {"forearm_right", -17.9,-13.6,  3.0, 6.0, 28.0},
            {"forearm_left",   17.9,-13.6,  3.0, 6.0, 28.0},
            {"upper_arm_right",-16.7,-13.2, 30.0, 7.0, 22.0},
            {"upper_arm_left", 16.7,-13.2, 30.0, 7.0, 22.0},
            {"hips",            0.0, -6.0, 10.0,22.0, 18.0},
            {"torso",           0.0, -8.0, 26.0,18.0, 20.0},
            {"chest",           0.0, -3.0, 44.0,22.0, 12.0}
    };

    /**
     * Taken from the first column of LAYOUT and not read elsewhere in this class.
     */
    public final String name;
    private final double localX;
    private final double localZ;
    /**
     * Height of the part's base above the parent's y before sink is subtracted.
     */
    private final double bottom;
    /**
     * m_6972_ returns this for every pose, and hitY reads its f_20378_.
     */
    private final EntityDimensions size;

    public static GuidingPart[] createAll(GuidingCreationEntity her) {
        GuidingPart[] parts = new GuidingPart[LAYOUT.length];
        for (int i = 0; i < LAYOUT.length; i++) {
            Object[] l = LAYOUT[i];
            // Cells are cast by column position: the boxed doubles unbox, and width and height
            // narrow to float (8.0 becomes 8.0f). A row with a wrong type or order throws
            // ClassCastException here.
            parts[i] = new GuidingPart(her, (String) l[0], (double) l[1], (double) l[2],
                    (double) l[3], (float) (double) l[4], (float) (double) l[5]);
        }
        return parts;
    }

    private GuidingPart(GuidingCreationEntity her, String name,
                        double x, double z, double bottom, float width, float height) {
        super(her);
        this.name = name;
        this.localX = x;
        this.localZ = z;
        this.bottom = bottom;
        this.size = EntityDimensions.m_20395_(width, height);
        m_6210_();
    }

    /** Rotate the local layout by the owner's yaw and place each part at its bottom offset minus sink. */
    public static void placeAll(GuidingCreationEntity her, GuidingPart[] parts, float sink) {
        // Rotates by the parent's angle. At 90 degrees c is 0 and s is 1, so knee_left (8.3, 16.5)
        // lands 16.5 toward negative x and 8.3 toward positive z from the parent. At 0 degrees the
        // offsets apply unchanged.
        double yaw = Math.toRadians(her.m_146908_());
        double c = Math.cos(yaw);
        double s = Math.sin(yaw);
        for (GuidingPart p : parts) {
            double x = her.m_20185_() + p.localX * c - p.localZ * s;
            double z = her.m_20189_() + p.localX * s + p.localZ * c;
            // sink lowers all parts equally: the chest, with bottom 44 and sink 10, sits 34 above
            // the parent's y.
            double y = her.m_20186_() + p.bottom - sink;
            // The current position is copied into f_19854_–f_19856_ and f_19790_–f_19792_ before
            // m_6034_ moves the part, so those fields hold the placement from the previous call.
            p.f_19854_ = p.m_20185_();
            p.f_19855_ = p.m_20186_();
            p.f_19856_ = p.m_20189_();
            p.f_19790_ = p.f_19854_;
            p.f_19791_ = p.f_19855_;
            p.f_19792_ = p.f_19856_;
            p.m_6034_(x, y, z);
        }
    }

    @Override
    public boolean m_6087_() {
        return this.getParent().canBeStruck();
    }

    @Override
    public boolean m_6469_(DamageSource source, float amount) {
        // m_6673_ is checked first, so a rejected source never reaches hurtByPart. Otherwise the
        // parent's answer is returned.
        return !this.m_6673_(source)
                && this.getParent().hurtByPart(this, source, amount);
    }

    @Override
    public boolean m_7306_(Entity entity) {
        // Counts the parent as the same entity as this part.
        return this == entity || this.getParent() == entity;
    }

    @Override
    @Nullable
    public ItemStack m_142340_() {
        return this.getParent().m_142340_();
    }

    @Override
    public EntityDimensions m_6972_(Pose pose) {
        return this.size;
    }

    @Override
    public boolean m_142391_() {
        return false;
    }

    @Override
    protected void m_8097_() { }

    @Override
    protected void m_7378_(CompoundTag tag) { }

    @Override
    protected void m_7380_(CompoundTag tag) { }

    /** Y for hit effects: part base plus 60% of its height, kept between 1 and 6 blocks up. */
    public double hitY() {
        // A forearm of height 28 gives 16.8, clamped to 6. A hand of height 3 gives 1.8.
        return this.m_20186_() + Mth.m_14008_(this.size.f_20378_ * 0.6, 1.0, 6.0);
    }
}
