package com.seltevan.mod.depth;

import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.mixin.PaintingAccessor;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.decoration.Painting;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameRules;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;

import org.jetbrains.annotations.Nullable;

/**
 * The mural: a {@link Painting} that always shows the myth mural variant.
 * Players who step into it are taken down to the Depth of Myth.
 */
public class MythMuralEntity extends Painting {

    /** How far the mural's box is grown when checking for players stepping in. */
    private static final double STEP_IN_REACH = 0.15;

    /** Ticks since this mural was created or loaded. */
    public int muralTicks;

    public MythMuralEntity(EntityType<? extends Painting> type, Level level) {
        super(type, level);
        // Forced on construction and on load, so saved data can never give a different variant.
        forceVariant();
    }

    @Override
    public void m_7378_(CompoundTag tag) {
        super.m_7378_(tag);
        forceVariant();
        // re-apply the facing after loading
        m_6022_(f_31699_);
    }

    private void forceVariant() {
        ((PaintingAccessor) this).seltevan$setVariant(ModPaintings.MYTH_MURAL.getHolder().orElseThrow());
    }

    /** Hang it on the face of the block it's placed against. */
    public static MythMuralEntity hang(Level level, BlockPos pos, Direction facing) {
        MythMuralEntity mural = new MythMuralEntity(ModEntities.MYTH_MURAL.get(), level);
        mural.f_31698_ = pos;
        mural.m_6022_(facing);
        return mural;
    }

    public Direction facing() {
        return f_31699_;
    }

    /** The box a player must touch to step in: the mural's bounds, grown by {@link #STEP_IN_REACH}. */
    public AABB canvas() {
        return m_20191_().m_82400_(STEP_IN_REACH);
    }

    @Override
    public void m_8119_() {
        super.m_8119_();
        muralTicks++;

        // Travel only happens on the server and never from a removed mural.
        if (m_9236_().m_5776_() || m_213877_()) return;

        for (ServerPlayer sp : m_9236_().m_45976_(ServerPlayer.class, canvas()))
            DepthOfMythTravel.enterThroughMural(sp, this);
    }

    /** Drops the mural item when broken, unless the game rule forbids it or a creative player broke it. */
    @Override
    public void m_5553_(@Nullable Entity breaker) {
        // With the drop rule off, even the break sound is skipped.
        if (!m_9236_().m_46469_().m_46207_(GameRules.f_46137_)) return;
        m_5496_(SoundEvents.f_12175_, 1.0F, 1.0F);
        if (breaker instanceof Player p && p.m_150110_().f_35937_) return;
        m_19998_(ModItems.MYTH_MURAL.get());
    }

    @Override
    public ItemStack m_142340_() {
        return new ItemStack(ModItems.MYTH_MURAL.get());
    }
}
