// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.storage.DimensionDataStorage;

public class ServerLevel extends Level implements WorldGenLevel {
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final long seed;
    private final net.minecraft.world.level.chunk.ChunkGenerator generator;
    private ServerChunkCache chunkSource;
    private final net.minecraft.world.level.StructureManager structureManager = new net.minecraft.world.level.StructureManager();
    private final net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager templates =
            new net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager();
    /**
     * The spawn starts fixed at 0, 64, 0 until setSharedSpawnPos is called, whereas Minecraft
     * reads it from the level data.
     */
    private net.minecraft.core.BlockPos spawnPos = new net.minecraft.core.BlockPos(0, 64, 0);
    private int clearWeatherTime;
    private int rainTime;
    private boolean raining;
    private boolean thundering;

    /** Plumbing: a server level of the given dimension, owned by the server. */
    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, long seed,
                       net.minecraft.world.level.chunk.ChunkGenerator generator) {
        super(dimension, false);
        this.server = server;
        this.seed = seed;
        this.generator = generator;
    }

    public ServerChunkCache m_7726_() {
        if (chunkSource == null) chunkSource = new ServerChunkCache(this, generator);
        return chunkSource;
    }

    public net.minecraft.world.level.StructureManager m_215010_() { return structureManager; }

    public net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager m_215082_() { return templates; }

    public net.minecraft.core.BlockPos m_220360_() { return spawnPos; }

    /** Plumbing: sets the world spawn reported by {@link #m_220360_}. */
    public void setSharedSpawnPos(net.minecraft.core.BlockPos pos) { this.spawnPos = pos.m_7949_(); }

    public int m_5736_() { return generator.m_6337_(); }

    @Override
    protected int surface(int x, int z) {
        return generator == null ? super.surface(x, z)
                : generator.m_223235_(x, z, net.minecraft.world.level.levelgen.Heightmap.Types.WORLD_SURFACE_WG, null, null);
    }

    /**
     * Unlike Minecraft, this does not first return null when the world's generate-structures
     * option is off.
     */
    @Nullable
    public net.minecraft.core.BlockPos m_215011_(net.minecraft.tags.TagKey<net.minecraft.world.level.levelgen.structure.Structure> tag,
                                                 net.minecraft.core.BlockPos from, int radius, boolean skipKnown) {
        java.util.Optional<net.minecraft.core.HolderSet.Named<net.minecraft.world.level.levelgen.structure.Structure>> set =
                m_9598_().m_175515_(net.minecraft.core.registries.Registries.f_256944_).m_203431_(tag);
        if (set.isEmpty()) return null;
        com.mojang.datafixers.util.Pair<net.minecraft.core.BlockPos, net.minecraft.core.Holder<net.minecraft.world.level.levelgen.structure.Structure>> found =
                generator.m_223037_(this, set.get(), from, radius, skipKnown);
        return found == null ? null : found.getFirst();
    }

    public <T extends Entity> void m_260813_(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, Predicate<? super T> filter, List<? super T> out) {
        for (Entity e : allEntities()) {
            T t = test.m_141992_(e);
            if (t != null && filter.test(t)) out.add(t);
        }
    }

    @Override
    public MinecraftServer m_7654_() { return server; }

    @Override
    public ServerLevel m_6018_() { return this; }

    @Override
    public long m_7328_() { return seed; }

    public DimensionDataStorage m_8895_() { return dataStorage; }

    @Override
    @SuppressWarnings("unchecked")
    public List<ServerPlayer> m_6907_() {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof ServerPlayer p) out.add(p);
        return out;
    }

    @Nullable
    public Entity m_8791_(UUID uuid) {
        for (Entity e : allEntities()) if (uuid.equals(e.m_20148_())) return e;
        return null;
    }

    public Iterable<Entity> m_8583_() { return allEntities(); }

    /**
     * Sends nothing and returns the requested count, whereas Minecraft returns how many players
     * the particle packet went to.
     */
    public <T extends ParticleOptions> int m_8767_(T particle, double x, double y, double z, int count,
                                                   double dx, double dy, double dz, double speed) {
        return count;
    }

    public void m_8615_(long dayTime) { this.dayTime = dayTime; }

    public void m_8606_(int clearTime, int rainTime, boolean raining, boolean thundering) {
        this.clearWeatherTime = clearTime;
        this.rainTime = rainTime;
        this.raining = raining;
        this.thundering = thundering;
        // Rain and thunder levels jump straight to 1 or 0 here, whereas Minecraft only stores the
        // times and flags and ramps the levels during later ticks.
        m_46734_(raining ? 1.0F : 0.0F);
        m_46707_(thundering ? 1.0F : 0.0F);
    }

    /**
     * Plumbing for the host: one game tick. Advances game and day time, counts the weather down,
     * ticks the block entities and every entity (a passenger after its vehicle), and forgets removed entities.
     */
    public void tickLevel() {
        gameTime++;
        dayTime++;
        if (clearWeatherTime > 0) {
            clearWeatherTime--;
        } else if (rainTime > 0 && --rainTime == 0) {
            raining = false;
            thundering = false;
            m_46734_(0.0F);
            m_46707_(0.0F);
        }
        tickBlockEntities();
        for (Entity e : allEntities()) {
            if (e.m_9236_() != this || e.m_213877_()) continue;
            Entity vehicle = e.m_20202_();
            if (vehicle != null) {
                if (!vehicle.m_213877_() && vehicle.m_20363_(e)) continue; // it ticks after its vehicle
                e.m_8127_();
            }
            tickNonPassenger(e);
        }
        entities.removeIf(e -> e.m_213877_() || e.m_9236_() != this);
    }

    @Override
    public String toString() { return "ServerLevel[" + m_46472_().m_135782_() + "]"; }
}
