package com.seltevan.mod.structure;

import com.seltevan.mod.entity.Manus;
import com.seltevan.mod.entity.ModEntities;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.level.levelgen.structure.PoolElementStructurePiece;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Wakes Manus outposts when a player comes near, and keeps their garrisons replenished.
 *
 * <p>A garrison is placed when a player first approaches an outpost, and a fresh group
 * every {@link #RESTOCK_TICKS} after that, but only if no Manus is left in the old one.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class ManusOutposts {

    private ManusOutposts() {}

    public static final ResourceKey<Structure> OUTPOST = ResourceKey.m_135785_(
            Registries.f_256944_,
            new ResourceLocation("seltevan", "manus_outpost"));

    public static final net.minecraft.tags.TagKey<Structure> OUTPOSTS = net.minecraft.tags.TagKey.m_203882_(
            Registries.f_256944_,
            new ResourceLocation("seltevan", "manus_outposts"));

    /** Ticks between checks for players near an outpost. */
    private static final int CHECK_EVERY = 40;

    /** Blocks. An outpost is dormant until somebody is this close to it. */
    private static final int WAKE_DISTANCE = 24;

    /** Chunks around a player to search for an outpost start. */
    private static final int CHUNK_RADIUS = 5;

    /**
     * Ticks between replacement groups, measured against the world clock; 24000 ticks
     * is one full day/night cycle.
     */
    static final long RESTOCK_TICKS = 24000L;

    @SubscribeEvent
    public static void onLevelTick(TickEvent.LevelTickEvent event) {
        if (event.phase != TickEvent.Phase.END || !(event.level instanceof ServerLevel level)) {
            return;
        }
        // Outposts live in the overworld. Nothing to do elsewhere.
        if (!level.m_46472_().equals(Level.f_46428_)) {
            return;
        }
        // Scans on world ticks divisible by 40, once every two seconds at 20 ticks a second.
        if (level.m_46467_() % CHECK_EVERY != 0) {
            return;
        }

        Structure structure = level.m_9598_().m_175515_(Registries.f_256944_).m_6246_(OUTPOST);
        if (structure == null) {
            return;
        }

        for (ServerPlayer player : level.m_6907_()) {
            // Spectators do not wake the garrison.
            if (player.m_5833_()) {
                continue;
            }
            StructureStart start = nearest(level, structure, player.m_20183_());
            if (start == null) {
                continue;
            }
            BoundingBox box = start.m_73601_();
            BoundingBox near = box.m_191961_(WAKE_DISTANCE);
            // The Y tested is the box centre's own Y, so only the player's horizontal distance
            // decides waking. A player far above or below the outpost still wakes it.
            if (!near.m_260866_(
                    player.m_146903_(), box.m_162394_().m_123342_(), player.m_146907_())) {
                continue;
            }
            // With no earlier record for this outpost, the first nearby player garrisons it at
            // once.
            garrisonIfDue(level, start, /* force */ false);
        }
    }

    /**
     * The valid outpost start nearest to {@code pos} among the loaded chunks within
     * {@link #CHUNK_RADIUS} of it, measured from its bounding box centre, or null.
     */
    public static StructureStart nearest(ServerLevel level, Structure structure, BlockPos pos) {
        // The arithmetic shift floors toward negative infinity, so x = -1 falls in chunk -1, not
        // chunk 0.
        int cx = pos.m_123341_() >> 4;
        int cz = pos.m_123343_() >> 4;
        StructureStart best = null;
        double bestDist = Double.MAX_VALUE;
        // A radius of 5 checks an 11 by 11 square, 121 chunks, around the player's chunk.
        for (int dx = -CHUNK_RADIUS; dx <= CHUNK_RADIUS; dx++) {
            for (int dz = -CHUNK_RADIUS; dz <= CHUNK_RADIUS; dz++) {
                // Unloaded chunks are skipped, so an outpost whose start chunk is not loaded is
                // never found.
                LevelChunk chunk = level.m_7726_().m_7131_(cx + dx, cz + dz);
                if (chunk == null) {
                    continue;
                }
                StructureStart start = chunk.m_213652_(structure);
                // Starts that fail this check are skipped rather than treated as outposts.
                if (start == null || !start.m_73603_()) {
                    continue;
                }
                double d = start.m_73601_().m_162394_().m_123331_(pos);
                if (d < bestDist) {
                    bestDist = d;
                    best = start;
                }
            }
        }
        return best;
    }

    /**
     * Places an outpost's garrison if it has never had one, or if the old one is gone
     * and the group is due; {@code force} skips both tests. Returns whether it placed
     * anything.
     */
    public static boolean garrisonIfDue(ServerLevel level, StructureStart start, boolean force) {
        Data data = Data.get(level);
        // The key comes from the start's chunk position, so there is one cooldown per outpost
        // start and it survives saves through Data.
        long key = start.m_163625_().m_45588_();
        long now = level.m_46467_();

        if (!force) {
            Long last = data.lastGarrison.get(key);
            if (last != null) {
                // Wait out the interval since the last garrison was placed.
                if (now - last < RESTOCK_TICKS) {
                    return false;
                }
                // And restock only an outpost with no Manus left in or near it.
                if (manusInside(level, start.m_73601_()) > 0) {
                    return false;
                }
            }
        }

        // The time is recorded even when some spawns fail, so a failed group still starts the full
        // cooldown.
        placeGarrison(level, start);
        data.lastGarrison.put(key, now);
        // Marks the data dirty so the new time is saved with the world.
        data.m_77762_();
        return true;
    }

    /** How many Manus stand within the box, grown by 8 blocks on every side. */
    public static int manusInside(ServerLevel level, BoundingBox box) {
        net.minecraft.world.phys.AABB area =
                net.minecraft.world.phys.AABB.m_82321_(box).m_82400_(8.0);
        return level.m_6443_(LivingEntity.class, area, Manus::is).size();
    }

    /**
     * One masked follower at the centre of the first piece with three thralls around it,
     * and two thralls at the watchtower piece, found by name. An outpost without a
     * watchtower piece gets no tower garrison.
     */
    private static void placeGarrison(ServerLevel level, StructureStart start) {
        // Piece 0 is treated as the outpost's base. Only the first piece whose element name
        // contains "watchtower" gets the tower pair.
        BlockPos base = start.m_73602_().get(0).m_73547_().m_162394_();
        BlockPos tower = null;
        for (var piece : start.m_73602_()) {
            if (piece instanceof PoolElementStructurePiece p
                    && p.m_209918_().toString().contains("watchtower")) {
                tower = p.m_73547_().m_162394_();
                break;
            }
        }

        spawn(level, ModEntities.MASKED_FOLLOWER_AMAZON.get(), base, 0);
        for (int i = 0; i < 3; i++) {
            spawn(level, ModEntities.MASKED_FOLLOWER_THRALL.get(), base, 4);
        }
        if (tower != null) {
            for (int i = 0; i < 2; i++) {
                spawn(level, ModEntities.MASKED_FOLLOWER_THRALL.get(), tower, 1);
            }
        }
    }

    private static void spawn(ServerLevel level, EntityType<? extends Monster> type, BlockPos around, int spread) {
        var mob = type.m_20615_(level);
        // If the entity cannot be created, that member is silently dropped and the garrison comes
        // out smaller.
        if (mob == null) {
            return;
        }
        // For spread 4, the draw is 0 to 8 minus 4, giving offsets -4 to +4 inclusive. A spread of
        // 0 skips the random draw.
        int x = around.m_123341_() + (spread == 0 ? 0 : level.f_46441_.m_188503_(spread * 2 + 1) - spread);
        int z = around.m_123343_() + (spread == 0 ? 0 : level.f_46441_.m_188503_(spread * 2 + 1) - spread);
        // Each mob is dropped onto the surface at its column, ignoring leaves, so the Y never
        // depends on the piece height.
        int y = level.m_6924_(Heightmap.Types.MOTION_BLOCKING_NO_LEAVES, x, z);
        mob.m_7678_(x + 0.5, y, z + 0.5, level.f_46441_.m_188501_() * 360.0F, 0.0F);
        mob.m_6518_(level, level.m_6436_(mob.m_20183_()), MobSpawnType.MOB_SUMMONED, null, null);
        // Keep the garrison from despawning.
        mob.m_21530_();
        level.m_7967_(mob);
    }

    /** When each outpost was last garrisoned, so presence can be turned into a cooldown. */
    static final class Data extends SavedData {

        private static final String NAME = "seltevan_manus_outposts";

        final Map<Long, Long> lastGarrison = new HashMap<>();

        static Data get(ServerLevel level) {
            // One Data instance is shared per level under NAME; load reads a saved copy, and new
            // is used when none exists.
            return level.m_8895_().m_164861_(Data::load, Data::new, NAME);
        }

        static Data load(CompoundTag tag) {
            Data d = new Data();
            CompoundTag g = tag.m_128469_("garrisoned");
            for (String k : g.m_128431_()) {
                try {
                    // Keys are stored as decimal strings because NBT compound keys are strings.
                    // Entries that do not parse are dropped, so their outposts count as never
                    // garrisoned.
                    d.lastGarrison.put(Long.parseLong(k), g.m_128454_(k));
                } catch (NumberFormatException ignored) {
                }
            }
            return d;
        }

        @Override
        public CompoundTag m_7176_(CompoundTag tag) {
            CompoundTag g = new CompoundTag();
            // The inverse of load: each long key is written with Long.toString so that
            // Long.parseLong reads it back.
            lastGarrison.forEach((k, v) -> g.m_128356_(Long.toString(k), v));
            tag.m_128365_("garrisoned", g);
            return tag;
        }
    }
}
