package com.seltevan.mod.block;

import com.seltevan.mod.critter.CritterRoster;
import com.seltevan.mod.critter.CritterStats;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.ModEntities;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * The Critter Crate: right-click it and a critter pops out on top of it,
 * tamed to whoever opened it, and the crate is removed.
 *
 *   - The opening is marked with sounds and particles.
 *   - The rolled stats are reported to the player together with a verdict
 *     on their overall quality.
 *
 * The crate stays in place if the player's roster is full or there is no
 * room above it for the critter.
 */
public class CritterCrateBlock extends Block {

    /* Crate body: a 12x11x12 box centred on the block. */
    private static final VoxelShape SHAPE =
            m_49796_(2.0D, 0.0D, 2.0D, 14.0D, 11.0D, 14.0D);

    /* Crates face the player when placed. */
    public static final DirectionProperty FACING = BlockStateProperties.f_61374_;

    /**
     * The default state faces north; placement replaces it with the player's opposite facing.
     */
    public CritterCrateBlock(BlockBehaviour.Properties properties) {
        super(properties);
        m_49959_(f_49792_.m_61090_().m_61124_(FACING, Direction.NORTH));
    }

    /**
     * FACING must be registered here, or setting it in the constructor or on placement fails.
     */
    @Override
    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) {
        builder.m_61104_(FACING);
    }

    @Override
    public BlockState m_5573_(BlockPlaceContext context) {
        // The placer's horizontal facing is reversed so the crate's front points back at the
        // player.
        return m_49966_().m_61124_(FACING, context.m_8125_().m_122424_());
    }

    @Override
    public BlockState m_6843_(BlockState state, Rotation rotation) {
        return state.m_61124_(FACING, rotation.m_55954_(state.m_61143_(FACING)));
    }

    @Override
    public BlockState m_6943_(BlockState state, Mirror mirror) {
        return state.m_60717_(mirror.m_54846_(state.m_61143_(FACING)));
    }

    /* The same box is used for selection and collision. */
    @Override
    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // The client reports success at once so the hand swings; everything else runs on the
        // server.
        if (level.m_5776_()) return InteractionResult.SUCCESS;
        // A non-client level that is not a ServerLevel is left without side effects.
        if (!(level instanceof ServerLevel server)) return InteractionResult.CONSUME;

        /* Capacity is checked before the crate opens, so a full roster
         * keeps the crate. */
        CritterRoster roster = CritterRoster.of(server);
        if (roster.atCap(player.m_20148_())) {
            player.m_213846_(Component.m_237113_("§c[Crate] §rYou are already keeping "
                    + CritterRoster.capacity() + " critters. The crate stays shut."));
            // A dull sound marks the refusal; the crate and roster are untouched.
            server.m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 0.8F, 1.0F);
            return InteractionResult.CONSUME;
        }

        // A null critter means no spawn took place, so nothing has been consumed yet.
        CarbunclewEntity critter = roll(server, pos, player);
        if (critter == null) {
            /* Nowhere to pop: the crate is left in place. */
            player.m_213846_(Component.m_237113_("§c[Crate] §rNo room above the crate for whatever is in it."));
            server.m_5594_(null, pos, SoundEvents.f_11748_, SoundSource.BLOCKS, 0.8F, 0.8F);
            return InteractionResult.CONSUME;
        }

        // Effects play before the crate is removed, while the crate position is still meaningful
        // for sounds.
        celebrate(server, pos, critter);

        // The verdict is computed on the stats with the species taken out, so quality compares
        // critters across species.
        CritterStats.Rolled stats = CritterStats.of(critter);
        /* Report the rolled stats and a verdict on their quality. */
        player.m_213846_(Component.m_237113_(String.format(
                "§6[Crate] §rA critter! §f%.0f§7hp §f%.0f§7df §f%.0f§7atk §f%.2f§7spd §8(%s)",
                stats.health(), stats.armour(), stats.attack(), stats.speed(),
                verdict(CritterStats.quality(critter.withoutSpecies(stats))))));
        /* Remove the crate only now that the critter is safely in the world. */
        level.m_7471_(pos, false);
        // CONSUME on the server after removal; the crate block is gone by this point.
        return InteractionResult.CONSUME;
    }

    /* The crate's roster, from a single nextInt(25): 10 Carbunclew,
     * 3 Mushroom Lion, 3 Steampunk Owl, 3 Alien Snail, 3 Slime Cat,
     * 3 Skull Plant. */
    private static EntityType<? extends CarbunclewEntity> crateSpecies(RandomSource random) {
        // Weights out of 25: 10 Carbunclew (40%), then 3 each (12%) for the other five; changing a
        // threshold shifts every later share.
        int roll = random.m_188503_(25);
        if (roll < 10) return ModEntities.CARBUNCLEW.get();
        if (roll < 13) return ModEntities.MUSHROOM_LION.get();
        if (roll < 16) return ModEntities.STEAMPUNK_OWL.get();
        if (roll < 19) return ModEntities.ALIEN_SNAIL.get();
        if (roll < 22) return ModEntities.SLIME_CAT.get();
        return ModEntities.SKULL_PLANT.get();
    }

    /** Summons the critter sitting on the crate, or null if its cell is blocked. */
    @Nullable
    private static CarbunclewEntity roll(ServerLevel level, BlockPos cratePos, Player player) {
        BlockPos above = cratePos.m_7494_();
        // Only a cell with an empty collision shape counts as room; grass-like blocks with no
        // collision pass, slabs do not.
        if (!level.m_8055_(above).m_60812_(level, above).m_83281_()) return null;

        CarbunclewEntity critter = crateSpecies(level.f_46441_).m_20615_(level);
        // Creation can yield null, which is reported to the player the same way as a blocked cell.
        if (critter == null) return null;

        /* Stand it on top of the crate, turned to face the player who opened it. */
        critter.m_7678_(cratePos.m_123341_() + 0.5D, cratePos.m_123342_() + 1.0D, cratePos.m_123343_() + 0.5D,
                player.m_146908_() + 180.0F, 0.0F);
        // Finalising spawn applies the difficulty at the cell above, where the critter stands.
        critter.m_6518_(level, level.m_6436_(above), MobSpawnType.EVENT, null, null);
        /* Tamed to whoever opened the crate. */
        critter.bondTo(player);
        // If the level refuses the entity, null is returned and the crate stays.
        if (!level.m_7967_(critter)) return null;
        return critter;
    }

    /**
     * Thresholds are checked from highest down; 0.80 or more is "a fine one", below 0.30 "a runt".
     */
    private static String verdict(double quality) {
        if (quality >= 0.80D) return "a fine one";
        if (quality >= 0.55D) return "sturdy";
        if (quality >= 0.30D) return "ordinary";
        return "a runt";
    }

    private static void celebrate(ServerLevel level, BlockPos pos, CarbunclewEntity critter) {
        level.m_5594_(null, pos, SoundEvents.f_11749_, SoundSource.BLOCKS, 0.9F, 1.2F);
        level.m_5594_(null, pos, SoundEvents.f_12275_, SoundSource.BLOCKS, 0.5F, 1.6F);
        level.m_6269_(null, critter, SoundEvents.f_11793_, SoundSource.NEUTRAL, 0.9F, 1.1F);
        level.m_8767_(ParticleTypes.f_123815_,
                pos.m_123341_() + 0.5D, pos.m_123342_() + 0.9D, pos.m_123343_() + 0.5D,
                30, 0.3D, 0.2D, 0.3D, 0.08D);
        level.m_8767_(ParticleTypes.f_123750_,
                critter.m_20185_(), critter.m_20186_() + 0.6D, critter.m_20189_(),
                8, 0.3D, 0.3D, 0.3D, 0.02D);
    }

    /** A faint mote now and then, so a crate reads as inhabited from a few feet off. */
    @Override
    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) {
        // About one tick in six shows a mote, keeping the effect faint.
        if (random.m_188503_(6) != 0) return;
        // The mote spawns within the middle 0.6 of the block on each horizontal axis and drifts
        // upward.
        level.m_7106_(ParticleTypes.f_123797_,
                pos.m_123341_() + 0.2D + random.m_188500_() * 0.6D, pos.m_123342_() + 0.7D,
                pos.m_123343_() + 0.2D + random.m_188500_() * 0.6D,
                0.0D, 0.02D, 0.0D);
    }
}
