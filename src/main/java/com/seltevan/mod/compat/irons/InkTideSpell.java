/*
 * Lays a line of delayed InkSigilEntity bursts along the caster's horizontal facing. Each point is
 * spaced STEP apart starting 1.5 blocks out; ground snaps it to a standable block, and the first
 * point with no ground ends the line. Each later sigil opens GAP ticks after the one before it.
 * Looking straight up or down places nothing, and only the base onCast runs.
 */
package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkSigilEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ink Tide: a line of staggered {@link InkSigilEntity} ground bursts along the
 * caster's horizontal look, stopping where no ground is found.
 */
class InkTideSpell extends InkSpell {

    static final double STEP = 1.6;
    static final int GAP = 3; // ticks between the paced bursts

    InkTideSpell() {
        super("ink_tide", SpellRarity.RARE, 8, 10.0);
        this.baseManaCost = 45;
        this.manaCostPerLevel = 5;
        this.baseSpellPower = 5;
        this.spellPowerPerLevel = 1;
    }

    /**
     * Integer division adds one burst per two levels: level 1 gives 5, level 3 gives 6 and level 8
     * gives 9. The cap of 10 is not reached by max level 8.
     */
    static int count(int level) {
        return Math.min(10, 5 + level / 2);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        // The tooltip distance is bursts × 1.6: level 1 shows 8 blocks.
        return List.of(
                info("damage", getSpellPower(level, caster)),
                info("distance", count(level) * STEP));
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.of(ModSounds.INK_TIDE.get());
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData data) {
        Vec3 look = entity.m_20154_();
        Vec3 flat = new Vec3(look.f_82479_, 0, look.f_82481_);
        // Skips a near-zero horizontal vector, which normalising could not turn into a usable
        // direction.
        if (flat.m_82556_() > 1.0e-4) {
            Vec3 dir = flat.m_82541_();
            int tint = tint(entity);
            for (int i = 0; i < count(spellLevel); i++) {
                // Burst i sits 1.5 + 1.6·i blocks out: i = 0 is at 1.5 and i = 4 at 7.9.
                Vec3 p = entity.m_20182_().m_82549_(dir.m_82490_(1.5 + i * STEP));
                // Every scan starts from the caster's own feet height, not from the previous
                // burst's ground.
                Vec3 g = ground(level, p.f_82479_, entity.m_20186_(), p.f_82481_);
                // Uses break rather than continue, so a gap or drop ends the line instead of being
                // skipped over.
                if (g == null) break;
                // Farther bursts open later.
                InkSigilEntity.open(level, entity, g, (byte) 6,
                        1.3f, 6 + GAP * i, getSpellPower(spellLevel, entity), null)
                        .spell(getSpellId()).tint(tint);
            }
        }
        super.onCast(level, spellLevel, entity, source, data);
    }

    /** Scans down from two blocks above for a clear block on top of a solid one; null if none within six. */
    @Nullable
    private static Vec3 ground(Level level, double x, double y, double z) {
        // Checks six positions from two blocks above the feet down to three below, taking the
        // first empty block that sits on a block with collision. The result keeps x and z and uses
        // that block's integer y.
        BlockPos p = BlockPos.m_274561_(x, y + 2, z);
        for (int i = 0; i < 6; i++) {
            boolean solidBelow = !level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_();
            boolean clear = level.m_8055_(p).m_60812_(level, p).m_83281_();
            if (solidBelow && clear) return new Vec3(x, p.m_123342_(), z);
            p = p.m_7495_();
        }
        return null;
    }
}
