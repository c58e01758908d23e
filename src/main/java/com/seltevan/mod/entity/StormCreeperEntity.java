package com.seltevan.mod.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Storm Creeper — triple health. Its explosion destroys no blocks; instead it
 * lifts the living entities it catches and throws out a burst of particles.
 */
@Mod.EventBusSubscriber(modid = "seltevan")
public class StormCreeperEntity extends Creeper {

    /** 3× health. */
    public static final double HEALTH_MULT = 3;

    /** Duration of the lift effect, ticks (= 2 s). */
    public static final int LIFT_TICKS = 40;

    public StormCreeperEntity(EntityType<? extends Creeper> type, Level level) {
        super(type, level);
    }

    /**
     * Sets max health to 60, three times the vanilla creeper's 20.
     */
    public static AttributeSupplier.Builder m_32318_() {
        return Creeper.m_32318_()
                .m_22268_(Attributes.f_22276_, 60.0);
    }

    /**
     * Clears the block damage of a Storm Creeper's explosion and applies the lift
     * to every living entity it hit.
     */
    @SubscribeEvent
    public static void onDetonate(ExplosionEvent.Detonate event) {
        Entity boom = event.getExplosion().getExploder();
        // Only explosions whose exploder is this creeper type, on the server, are altered.
        if (!(boom instanceof StormCreeperEntity) || !(event.getLevel() instanceof ServerLevel level)) return;

        // Never block damage, only throw what the blast caught.
        event.getAffectedBlocks().clear();
        // The creeper itself is excluded from the lift effect.
        for (Entity e : event.getAffectedEntities()) {
            if (e instanceof LivingEntity le && e != boom)
                le.m_147207_(new MobEffectInstance(MobEffects.f_19620_, LIFT_TICKS, 1), boom); // 2.0 s
        }

        // The 60-particle burst is centred a block above the creeper's feet.
        level.m_8767_(ParticleTypes.f_123789_, boom.m_20185_(), boom.m_20186_() + 1.0, boom.m_20189_(),
                60, 1.2, 1.5, 1.2, 0.25);
    }

    /**
     * Spawn placement hook; all Storm mobs share the same gate.
     */
    public static boolean checkStormCreeperSpawnRules(EntityType<StormCreeperEntity> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        return StormSpawns.checkSpawn(level, reason, pos, random);
    }
}
