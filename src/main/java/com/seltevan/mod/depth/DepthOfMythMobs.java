/*
 * Spawns and strengthens mobs in the Depth of Myth through Forge events sharing two
 * persistent-data keys. Every 40 ticks each player may get one mob from a weighted pool, placed 16
 * to 32 blocks away, if fewer manifested mobs than a depth-scaled cap lie within 48 blocks.
 * manifest tags a mob and adds depth-scaled attribute modifiers, and onFinalizeSpawn does the same
 * for hostile mobs arriving by other routes. The tag then gates the particles and the bonus drops,
 * and non-hostile spawns from most sources are cancelled.
 */
package com.seltevan.mod.depth;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.item.ModItems;

import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.navigation.GroundPathNavigation;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.ForgeEventFactory;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.living.LivingDropsEvent;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.MobSpawnEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Mob spawning in the Depth of Myth: hostile mobs are manifested with depth-scaled stats,
 * non-hostile spawns of most kinds are cancelled, and a small pool is spawned near players
 * with chance and cap lerped by depth. Manifested mobs emit particles and may drop extra
 * items when a player hit them recently.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class DepthOfMythMobs {
    /**
     * Persistent-data key set to true by manifest; isManifested, the particle handler and the drop
     * handler all read it.
     */
    private static final String MANIFESTED = "seltevan.mythManifested";
    /**
     * Records the depth a mob was scaled for; it is written in manifest and not read back in this
     * class.
     */
    private static final String MOB_DEPTH = "seltevan.mythDepth";

    public static boolean isManifested(Mob mob) {
        return mob.getPersistentData().m_128471_(MANIFESTED);
    }

    /** Attribute modifier ids applied on manifestation. */
    private static final UUID HEALTH_ID = UUID.fromString(
            "7c0e4b52-31a9-4f0e-9d1b-6a2f8e3c5d10");
    /**
     * Each stat uses a fixed id so modify can tell a modifier is already present and never stack a
     * second one.
     */
    private static final UUID DAMAGE_ID = UUID.fromString(
            "7c0e4b52-31a9-4f0e-9d1b-6a2f8e3c5d11");
    private static final UUID FOLLOW_ID = UUID.fromString(
            "7c0e4b52-31a9-4f0e-9d1b-6a2f8e3c5d12");
    private static final UUID SPEED_ID = UUID.fromString(
            "7c0e4b52-31a9-4f0e-9d1b-6a2f8e3c5d13");
    /** Weighted pool of types spawned near players. */
    private static final List<EntityType<? extends Mob>> POOL = List.of(
            EntityType.f_20501_, EntityType.f_20501_, EntityType.f_20501_, EntityType.f_20501_,
            EntityType.f_20524_, EntityType.f_20524_, EntityType.f_20524_,
            EntityType.f_20479_, EntityType.f_20479_, EntityType.f_20479_,
            EntityType.f_20558_, EntityType.f_20558_);
    /**
     * Period in level ticks between spawn passes.
     */
    private static final int SPAWN_INTERVAL = 40;
    /**
     * Spawn distance is drawn uniformly between these two bounds.
     */
    private static final int SPAWN_MIN_DIST = 16;
    private static final int SPAWN_MAX_DIST = 32;
    /**
     * Radius around the player's bounding box in which manifested mobs count against the cap.
     */
    private static final double CAP_RADIUS = 48.0;

    private DepthOfMythMobs() {
    }

    /* ---------------- terrain spawning ---------------- */

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END
                || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // The level clock modulo SPAWN_INTERVAL lets only one tick in forty pass.
        if (!DepthOfMyth.isIn(level) || level.m_46467_() % SPAWN_INTERVAL != 0) {
            return;
        }
        if (level.m_46791_() == Difficulty.PEACEFUL) {
            return;
        }
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_5833_()) {
                continue;
            }
            trySpawnNear(level, player);
        }
    }

    private static void trySpawnNear(ServerLevel level, ServerPlayer player) {
        // Depths below 10 are raised to 10, the same floor depthNear uses.
        int depth = Math.max(10, DepthProgress.depth(player));
        float fraction = DepthOfMyth.fraction(depth);
        RandomSource random = level.m_213780_();
        // Roll fails when the draw in [0,1) reaches the interpolated chance, so a chance of 0
        // never spawns and 1 always passes.
        double chance = lerp(SelteVanCommonConfig.DEPTH_SPAWN_CHANCE_TOP.get(),
                SelteVanCommonConfig.DEPTH_SPAWN_CHANCE_FLOOR.get(), fraction);
        if (random.m_188500_() >= chance) {
            return;
        }
        // Math.round rounds halves up, so an interpolated cap of 3.5 becomes 4.
        int cap = (int) Math.round(lerp(
                SelteVanCommonConfig.DEPTH_MOB_CAP_TOP.get(),
                SelteVanCommonConfig.DEPTH_MOB_CAP_FLOOR.get(), fraction));
        // Only manifested mobs are counted, so ordinary mobs nearby never block a spawn.
        int nearby = level.m_6443_(Mob.class,
                player.m_20191_().m_82400_(CAP_RADIUS),
                DepthOfMythMobs::isManifested).size();
        if (nearby >= cap) {
            return;
        }
        double angle = random.m_188500_() * Math.PI * 2.0;
        // With angle 0 and dist 20 the offset is x + 20, z + 0; offsets always fall between 16 and
        // 32 blocks.
        double dist = SPAWN_MIN_DIST + random.m_188500_() * (SPAWN_MAX_DIST - SPAWN_MIN_DIST);
        int x = player.m_146903_() + (int) Math.round(Math.cos(angle) * dist);
        int z = player.m_146907_() + (int) Math.round(Math.sin(angle) * dist);
        if (!level.m_46805_(new BlockPos(x, 0, z))) {
            return; // never spawn into unloaded chunks
        }
        // The OCEAN_FLOOR heightmap puts the mob on the seabed beneath any water column, not on
        // the water surface.
        BlockPos pos = new BlockPos(x, level.m_6924_(
                Heightmap.Types.OCEAN_FLOOR, x, z), z);
        // Each of the 12 entries is equally likely, so a type listed four times is picked one time
        // in three.
        Mob mob = POOL.get(random.m_188503_(POOL.size())).m_20615_(level);
        if (mob == null) {
            return;
        }
        // Centers the mob in its block and gives it a random yaw.
        mob.m_7678_(pos.m_123341_() + 0.5, pos.m_123342_(), pos.m_123343_() + 0.5,
                random.m_188501_() * 360.0F, 0.0F);
        // A site where the mob would collide with terrain is skipped
        if (!level.m_45786_(mob)) {
            // The rejected mob was never added to the level; it is discarded before returning.
            mob.m_146870_();
            return;
        }
        // Manifesting before the finalize event sets the tag, so onFinalizeSpawn skips rescaling
        // this mob with depthNear. Because the type is EVENT, a pool mob that is not an Enemy
        // would be cancelled there.
        manifest(mob, depth);
        ForgeEventFactory.onFinalizeSpawn(mob, level, level.m_6436_(pos),
                MobSpawnType.EVENT, null, null);
        // Any finalize listener can cancel the spawn; the mob is then never added.
        if (mob.isSpawnCancelled()) {
            return;
        }
        level.m_47205_(mob);
    }

    /* ---------------- spawn filtering + manifestation ---------------- */

    @SubscribeEvent
    public static void onFinalizeSpawn(MobSpawnEvent.FinalizeSpawn event) {
        ServerLevel level = event.getLevel().m_6018_();
        if (!DepthOfMyth.isIn(level)) {
            return;
        }
        Mob mob = event.getEntity();
        // Hostile mobs are never cancelled here, whatever the spawn source.
        if (mob instanceof Enemy) {
            // Already tagged mobs keep their first scaling.
            if (!isManifested(mob)) {
                manifest(mob, depthNear(level, mob));
            }
            return;
        }
        // Non-hostile mobs from these spawn sources are cancelled; others pass untouched
        switch (event.getSpawnType()) {
            // Other sources, such as breeding or spawn eggs, fall to the empty default branch and
            // pass unchanged.
            case NATURAL, CHUNK_GENERATION, STRUCTURE, PATROL, EVENT, REINFORCEMENT,
                    SPAWNER, JOCKEY ->
                    event.setSpawnCancelled(true);
            default -> {
            }
        }
    }

    private static int depthNear(ServerLevel level, Mob mob) {
        // Uses the nearest player within 128 blocks; with none in range the depth falls back to
        // 10.
        Player nearest = level.m_45930_(mob, 128.0);
        return nearest == null
                ? 10
                : Math.max(10, DepthProgress.depth(nearest));
    }

    /** Scales a mob's stats by {@code depth} and sets its tag + name. */
    static void manifest(Mob mob, int depth) {
        CompoundTag data = mob.getPersistentData();
        data.m_128379_(MANIFESTED, true);
        data.m_128405_(MOB_DEPTH, depth);
        mob.m_6593_(Component.m_237110_("entity.seltevan.myth_manifested",
                mob.m_6095_().m_20676_()));
        mob.m_20340_(false);
        float fraction = DepthOfMyth.fraction(depth);
        // Health and damage share one MULTIPLY_BASE amount: with a floor power of 1.5 at fraction
        // 0.5, power is 0.75 and a base health of 20 becomes 35.
        double power = SelteVanCommonConfig.DEPTH_MOB_POWER_FLOOR.get() * fraction;
        modify(mob, Attributes.f_22276_, HEALTH_ID, power);
        modify(mob, Attributes.f_22281_, DAMAGE_ID, power);
        // Follow range runs from half at fraction 0 to +50% at fraction 1; at exactly 0.5 the
        // amount is 0 and modify adds nothing.
        modify(mob, Attributes.f_22277_, FOLLOW_ID, -0.5 + fraction);
        // Speed gains up to 20% of its base at fraction 1.
        modify(mob, Attributes.f_22279_, SPEED_ID, 0.2 * fraction);
        // Runs after the modifiers so the mob starts at its raised maximum health.
        mob.m_21153_(mob.m_21233_());
    }

    private static void modify(Mob mob, Attribute attribute, UUID id, double amount) {
        AttributeInstance instance = mob.m_21051_(attribute);
        // Returns early when the mob lacks the attribute, the amount is zero, or this id is
        // already applied, so repeated calls add nothing.
        if (instance == null || amount == 0.0 || instance.m_22111_(id) != null) {
            return;
        }
        instance.m_22125_(new AttributeModifier(id, "Myth manifested",
                amount, AttributeModifier.Operation.MULTIPLY_BASE));
    }

    @SubscribeEvent
    public static void onJoin(EntityJoinLevelEvent event) {
        if (event.getLevel().m_5776_()
                || !DepthOfMyth.isIn(event.getLevel())) {
            return;
        }
        if (event.getEntity() instanceof Mob mob
                && mob.m_21573_() instanceof GroundPathNavigation nav) {
            // Ground navigation here may not plan paths by floating
            nav.m_7008_(false);
        }
    }

    /* ---------------- manifested particles ---------------- */

    @SubscribeEvent
    public static void onLivingTick(LivingEvent.LivingTickEvent event) {
        // Counting the mob's ticks modulo 10 limits emission to one tick in ten.
        if (!(event.getEntity() instanceof Mob mob) || mob.f_19797_ % 10 != 0) {
            return;
        }
        if (!(mob.m_9236_() instanceof ServerLevel level)
                || !DepthOfMyth.isIn(level) || !isManifested(mob)) {
            return;
        }
        // Emits 2 particles at 60% of the mob's height, spread 0.3 horizontally and 0.4
        // vertically, with zero speed.
        level.m_8767_(ParticleTypes.f_175827_, mob.m_20185_(),
                mob.m_20186_() + mob.m_20206_() * 0.6, mob.m_20189_(),
                2, 0.3, 0.4, 0.3, 0.0);
    }

    /* ---------------- loot discipline ---------------- */

    @SubscribeEvent
    public static void onDrops(LivingDropsEvent event) {
        if (!(event.getEntity() instanceof Mob mob) || !isManifested(mob)) {
            return;
        }
        if (!event.isRecentlyHit()) {
            return; // only when a player hit it recently
        }
        RandomSource random = mob.m_217043_();
        // Each looting level adds 0.1: a base of 0.05 with looting 2 gives 0.25. Values of 1 or
        // more always drop.
        double fragment = SelteVanCommonConfig.DEPTH_FRAGMENT_DROP_CHANCE.get()
                + 0.1 * event.getLootingLevel();
        if (random.m_188500_() < fragment) {
            drop(event, mob, new ItemStack((ItemLike) ModItems.MURAL_FRAGMENT.get()));
        }
        // Independent second roll, so a single kill can yield both items.
        if (random.m_188500_() < SelteVanCommonConfig.DEPTH_RAINDROP_DROP_CHANCE.get()) {
            drop(event, mob, new ItemStack((ItemLike) ModItems.RISING_RAINDROP.get()));
        }
    }

    private static void drop(LivingDropsEvent event, Mob mob, ItemStack stack) {
        ItemEntity item = new ItemEntity(mob.m_9236_(), mob.m_20185_(), mob.m_20186_(), mob.m_20189_(), stack);
        item.m_32060_();
        // Added to the event's drop list rather than the world, so later handlers of the event see
        // it.
        event.getDrops().add(item);
    }

    private static double lerp(double from, double to, float t) {
        // t = 0 yields from and t = 1 yields to; with from 2, to 6 and t 0.25 the result is 3.
        return from + (to - from) * t;
    }
}
