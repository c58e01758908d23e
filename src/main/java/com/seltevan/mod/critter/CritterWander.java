/*
 * Gives each server player, at the end of its tick, a periodic chance to spawn one untamed critter
 * near them. The attempt runs through a row of gates: a staggered timer, a chance roll, a cap on
 * nearby untamed critters, a random spot on a ring around the player, a height check, a
 * biome-weighted species draw via choose(), and the species' spawn rules. Any gate that fails ends
 * the attempt silently until the next period. Species ties each entity type to its two biome tags.
 */
package com.seltevan.mod.critter;

import com.seltevan.mod.config.SelteVanCommonConfig;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.ModEntities;

import java.util.List;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Critters drift into the world on their own.  Every 30 seconds each player
 * gets a configured chance that a wild critter appears 24 to 48 blocks away,
 * of a species picked by the biome's tags.  A biome with no matching tag
 * spawns nothing.
 *
 * The trickle is capped per player (counted in the neighbourhood, tamed
 * critters excluded), and spawning goes through the critters' own placement
 * rules.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class CritterWander {

    private static final int EVERY = 600;        // ticks between attempts per player
    /**
     * Amount the player's bounding box is grown on every side to find the untamed critters that
     * count toward the cap.
     */
    private static final int NEAR = 64;
    private static final int MIN_DIST = 24;
    private static final int MAX_DIST = 48;

    /**
     * Both tags are built from one id by species(), so a species and its tags always share a name.
     */
    private record Species(
            Supplier<? extends EntityType<? extends CarbunclewEntity>> type,
            TagKey<Biome> home, TagKey<Biome> fringe
    ) {}

    /**
     * List order is the order choose() walks the weights, so reordering shifts which roll picks
     * which species.
     */
    private static final List<Species> SPECIES = List.of(
            species(ModEntities.CARBUNCLEW::get, "carbunclew"),
            species(ModEntities.MUSHROOM_LION::get, "mushroom_lion"),
            species(ModEntities.STEAMPUNK_OWL::get, "steampunk_owl"),
            species(ModEntities.ALIEN_SNAIL::get, "alien_snail"),
            species(ModEntities.SLIME_CAT::get, "slime_cat"),
            species(ModEntities.SKULL_PLANT::get, "skull_plant"));

    private CritterWander() {} // static host only

    private static Species species(Supplier<? extends EntityType<? extends CarbunclewEntity>> type,
                                   String id) {
        // For id "slime_cat" this gives the tags seltevan:has_slime_cat and
        // seltevan:has_slime_cat_fringe.
        return new Species(type,
                TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("seltevan", "has_" + id)),
                TagKey.m_203882_(Registries.f_256952_, new ResourceLocation("seltevan", "has_" + id + "_fringe")));
    }

    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.player instanceof ServerPlayer player)) return;
        // Adding the entity id staggers players across the period: a player with id 7 fires when
        // the tick count is 593, 1193, and so on, so players don't all fire on the same tick.
        if (player.m_5833_() || (player.f_19797_ + player.m_19879_()) % EVERY != 0) return;
        double chance = SelteVanCommonConfig.CRITTER_WANDER_CHANCE.get();
        RandomSource random = player.m_217043_();
        // A chance of 0 or below turns wandering off; with 0.25 a roll of 0.3 ends the attempt
        // here.
        if (chance <= 0.0 || random.m_188500_() >= chance) return;

        ServerLevel level = player.m_284548_();
        int cap = SelteVanCommonConfig.CRITTER_WANDER_CAP.get();
        List<CarbunclewEntity> colony = level.m_6443_(CarbunclewEntity.class,
                player.m_20191_().m_82400_(NEAR),
                critter -> !critter.isTamed());
        // A cap of 0 or below blocks every spawn; tamed critters are never counted.
        if (colony.size() >= cap) return;

        double angle = random.m_188500_() * (float) (Math.PI * 2.0);
        // Distance falls in [24, 48), so together with the angle the spot lies on a ring around
        // the player.
        double dist = MIN_DIST + random.m_188500_() * (MAX_DIST - MIN_DIST);
        int x = Mth.m_14107_(player.m_20185_() + Math.cos(angle) * dist);
        int z = Mth.m_14107_(player.m_20189_() + Math.sin(angle) * dist);
        if (!level.m_46805_(new BlockPos(x, 0, z))) return;
        BlockPos pos = new BlockPos(x, level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z), z);
        // skip spots far above or below the player
        if (Math.abs(pos.m_123342_() - player.m_20186_()) > 32) return;

        // choose() returns null when the biome carries none of the species tags.
        Species pick = choose(level.m_204166_(pos), random);
        if (pick == null) return;
        EntityType<? extends CarbunclewEntity> type = pick.type().get();
        if (!CarbunclewEntity.checkCarbunclewSpawnRules(type, level, MobSpawnType.NATURAL, pos, random)) return;
        if (!level.m_45772_(type.m_20585_(x + 0.5, pos.m_123342_(), z + 0.5))) return;
        CarbunclewEntity critter = type.m_20615_(level);
        if (critter == null) return;
        // Centres the critter on the block and gives it a random yaw with level pitch.
        critter.m_7678_(x + 0.5, pos.m_123342_(), z + 0.5, random.m_188501_() * 360.0f, 0.0f);
        critter.m_6518_(level, level.m_6436_(pos), MobSpawnType.NATURAL, null, null);
        level.m_7967_(critter);
    }

    /** Species draw weighted by the biome — its home tag outweighs its fringe. */
    private static Species choose(Holder<Biome> biome, RandomSource random) {
        int total = 0;
        int[] weights = new int[SPECIES.size()];
        for (int i = 0; i < weights.length; i++) {
            Species kind = SPECIES.get(i);
            // Home is worth 3 and fringe 1, so a biome in both tags of a species gives it weight
            // 4.
            weights[i] = (biome.m_203656_(kind.home()) ? 3 : 0) + (biome.m_203656_(kind.fringe()) ? 1 : 0);
            total += weights[i];
        }
        if (total == 0) return null;
        // With weights [3, 0, 1], total is 4: rolls 0 to 2 reach below zero at the first species,
        // and roll 3 only at the third.
        int roll = random.m_188503_(total);
        for (int i = 0; i < weights.length; i++) {
            roll -= weights[i];
            if (roll < 0) return SPECIES.get(i);
        }
        return null;
    }
}
