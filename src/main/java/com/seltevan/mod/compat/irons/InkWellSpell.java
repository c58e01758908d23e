package com.seltevan.mod.compat.irons;

import com.seltevan.mod.client.sound.ModSounds;
import com.seltevan.mod.entity.InkSigilEntity;

import io.redspace.ironsspellbooks.api.magic.MagicData;
import io.redspace.ironsspellbooks.api.spells.CastSource;
import io.redspace.ironsspellbooks.api.spells.SpellRarity;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;

/**
 * Ink Well — opens an ink sigil where the caster looks, or at a mob caster's current target.
 */
class InkWellSpell extends InkSpell {
    // how far along the caster's look the well can be placed
    static final double REACH = 24.0;
    /**
     * Ticks the well waits before it goes off, handed to the sigil as its fuse; at 20 ticks a
     * second this is one second.
     */
    static final int FUSE = 20;

    InkWellSpell() {
        super("ink_well", SpellRarity.UNCOMMON, 8, 10.0);
        baseManaCost = 40;
        manaCostPerLevel = 5;
        baseSpellPower = 8;
        spellPowerPerLevel = 1;
    }

    @Override
    public Optional<SoundEvent> getCastFinishSound() {
        return Optional.empty();
    }

    /** Radius of the well's sigil. */
    static float radius(int level) {
        // Grows 0.15 blocks per level: level 1 gives 2.35, level 5 gives 2.95.
        return 2.2f + 0.15f * level;
    }

    /** Lift value handed to the well for player casters. */
    static float lift(int level) {
        // Level is clamped to at least 1, so level 0 or below still yields the base 10; level 5
        // gives 10 + 1.5 * 4 = 16.
        return 10f + 1.5f * (Math.max(1, level) - 1);
    }

    @Override
    public List<MutableComponent> getUniqueInfo(int level, LivingEntity caster) {
        return List.of(info("damage", getSpellPower(level, caster)),
                info("radius", radius(level)),
                info("distance", REACH),
                Component.m_237110_("ui.seltevan.ink.lift", String.format("%.1f", lift(level))));
    }

    @Override
    public void onCast(Level level, int spellLevel, LivingEntity entity, CastSource source, MagicData playerMagicData) {
        // A null spot means nothing is placed and no sound plays, but the base cast step below
        // still runs.
        Vec3 at = where(level, entity);
        if (at != null) {
            InkSigilEntity well = InkSigilEntity
                    .open(level, entity, at, (byte) 0, radius(spellLevel), FUSE,
                            getSpellPower(spellLevel, entity),
                            new MobEffectInstance(MobEffects.f_19597_, 60, spellLevel >= 5 ? 1 : 0))
                    .spell(getSpellId())
                    .tint(tint(entity));
            // Only player casters get the lift; mob-cast wells open without it.
            if (entity instanceof Player) {
                well.lift(lift(spellLevel), 80);
            }
            level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, ModSounds.MANUS_INK_WELL.get(),
                    SoundSource.PLAYERS, 1f, 1.1f);
        }
        // Runs whether or not a well was placed, so a failed placement still counts as a cast.
        super.onCast(level, spellLevel, entity, source, playerMagicData);
    }

    /**
     * Where to place the well: a mob with a target aims at that target; otherwise the spot the caster looks at,
     * cut short by the first block hit. Null = no ground found to place it on.
     */
    @Nullable
    private static Vec3 where(Level level, LivingEntity caster) {
        // A mob's target wins over its look direction, and the well lands on the target's
        // position, not in front of it.
        if (caster instanceof Mob mob && mob.m_5448_() != null) {
            return mob.m_5448_().m_20182_();
        }
        Vec3 eye = caster.m_146892_();
        // End point is REACH blocks along the unit look vector from the eyes.
        Vec3 end = eye.m_82549_(caster.m_20154_().m_82490_(REACH));
        BlockHitResult hit = level.m_45547_(new ClipContext(eye, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, caster));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            BlockPos pos = hit.m_82425_();
            // the block space in front of the face that was hit
            return hit.m_82434_() == Direction.UP
                    ? Vec3.m_82539_(pos.m_7494_())
                    : Vec3.m_82539_(pos.m_121945_(hit.m_82434_()));
        }
        // nothing hit: look up to 8 blocks below the end of the reach for ground to stand on
        BlockPos p = BlockPos.m_274446_(end);
        for (int i = 0; i < 8; i++) {
            // Stops at the first block below whose collision shape is non-empty, so air and other
            // shapeless blocks are passed over.
            if (!level.m_8055_(p.m_7495_()).m_60812_(level, p.m_7495_()).m_83281_()) {
                return Vec3.m_82539_(p);
            }
            p = p.m_7495_();
        }
        // Eight steps down with no solid block found: the caller places nothing.
        return null;
    }
}
