// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;

public abstract class Level implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> f_46428_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("overworld"));
    public static final ResourceKey<Level> f_46429_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_nether"));
    public static final ResourceKey<Level> f_46430_ = ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation("the_end"));

    public final RandomSource f_46441_ = RandomSource.m_216327_();
    public final boolean f_46443_;
    private final ResourceKey<Level> dimension;

    private final Map<BlockPos, BlockState> blocks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new LinkedHashMap<>();
    private final Map<BlockPos, BlockEntityTicker<?>> tickers = new LinkedHashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private static final RecipeManager RECIPES = new RecipeManager();

    protected long gameTime;
    protected long dayTime;
    protected float rainLevel;
    protected float thunderLevel;
    private Difficulty difficulty = Difficulty.NORMAL;
    private final GameRules localRules = new GameRules();
    private final net.minecraft.world.level.border.WorldBorder worldBorder = new net.minecraft.world.level.border.WorldBorder();
    private final Map<Long, net.minecraft.world.level.chunk.LevelChunk> chunks = new HashMap<>();
    private boolean hardcore;
    @Nullable private net.minecraft.world.damagesource.DamageSources damageSources;
    @Nullable private Holder<Biome> biome;

    /** Plumbing: a level of the given dimension, on the client or the server side. */
    protected Level(ResourceKey<Level> dimension, boolean clientSide) {
        this.dimension = dimension;
        this.f_46443_ = clientSide;
    }

    @Override
    public boolean m_5776_() { return f_46443_; }

    public ResourceKey<Level> m_46472_() { return dimension; }

    @Nullable
    @Override
    public MinecraftServer m_7654_() { return null; }

    @Override
    public RandomSource m_213780_() { return f_46441_; }

    public RegistryAccess m_9598_() { return RegistryAccess.GLOBAL; }

    @SuppressWarnings("unchecked")
    public <T> net.minecraft.core.HolderLookup<T> m_246945_(ResourceKey<? extends net.minecraft.core.Registry<? extends T>> key) {
        return (net.minecraft.core.HolderLookup<T>) m_9598_().<T>m_175515_(key).m_255303_();
    }

    public RecipeManager m_7465_() { return RECIPES; }

    // ---- time and weather ----

    @Override
    public long m_46467_() { return gameTime; }

    public long m_46468_() { return dayTime; }

    @Override
    public long m_8044_() { return dayTime; }

    /**
     * Ignores partialTick, whereas the game blends the previous and current rain levels.
     */
    public float m_46722_(float partialTick) { return rainLevel; }

    public void m_46734_(float level) { this.rainLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    public void m_46707_(float level) { this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level)); }

    public boolean m_46470_() { return rainLevel > 0.2F; }

    /**
     * No dimension check here; the game reports no thunder where the dimension has no skylight or
     * has a ceiling, as in the Nether.
     */
    public boolean m_46471_() { return thunderLevel * rainLevel > 0.9F; }

    @Override
    public Difficulty m_46791_() { return difficulty; }

    /** Plumbing: sets the difficulty reported by this level. */
    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    @Override
    public DifficultyInstance m_6436_(BlockPos pos) { return new DifficultyInstance(difficulty, dayTime, 0L, 0.0F); }

    public GameRules m_46469_() {
        MinecraftServer server = m_7654_();
        return server != null ? server.m_129900_() : localRules;
    }

    public net.minecraft.world.level.storage.LevelData m_6106_() {
        return new net.minecraft.world.level.storage.LevelData() {
            @Override public boolean m_5466_() { return hardcore; }
            @Override public boolean m_6533_() { return m_46470_(); }
        };
    }

    /** Plumbing: whether the world is hardcore. */
    public void setHardcore(boolean hardcore) { this.hardcore = hardcore; }

    public net.minecraft.world.level.border.WorldBorder m_6857_() { return worldBorder; }

    public net.minecraft.world.damagesource.DamageSources m_269111_() {
        if (damageSources == null) damageSources = new net.minecraft.world.damagesource.DamageSources(m_9598_());
        return damageSources;
    }

    public boolean m_7966_(Player player, BlockPos pos) { return worldBorder.m_61937_(pos); }

    // ---- chunks (views onto this level's blocks) ----

    private net.minecraft.world.level.chunk.LevelChunk chunk(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(ChunkPos.m_45589_(chunkX, chunkZ),
                k -> new net.minecraft.world.level.chunk.LevelChunk(this, new ChunkPos(chunkX, chunkZ)));
    }

    public net.minecraft.world.level.chunk.LevelChunk m_46745_(BlockPos pos) { return chunk(pos.m_123341_() >> 4, pos.m_123343_() >> 4); }

    public net.minecraft.world.level.chunk.ChunkAccess m_46865_(BlockPos pos) { return m_46745_(pos); }

    /** Plumbing: the chunks handed out so far (they hold the structure starts). */
    public java.util.Collection<net.minecraft.world.level.chunk.LevelChunk> loadedChunks() { return chunks.values(); }

    // ---- blocks ----

    @Override
    public BlockState m_8055_(BlockPos pos) {
        if (m_151570_(pos)) return Blocks.f_50016_.m_49966_();
        BlockState s = blocks.get(pos);
        return s != null ? s : ground(pos);
    }

    /** Plumbing: the top of the generated ground in a column (the flat generator's surface, y = 63). */
    protected int surface(int x, int z) { return 63; }

    /** What a never-set position holds: the generated ground (grass on top of dirt) up to the surface, air above. */
    private BlockState ground(BlockPos pos) {
        int top = surface(pos.m_123341_(), pos.m_123343_());
        if (pos.m_123342_() > top) return Blocks.f_50016_.m_49966_();
        return (pos.m_123342_() == top ? Blocks.f_50440_ : Blocks.f_50493_).m_49966_();
    }

    @Override
    public boolean m_7731_(BlockPos pos, BlockState state, int flags) {
        // The flags are ignored: no neighbour or shape updates and no client sync happen, while
        // the game applies each flag bit.
        if (m_151570_(pos)) return false;
        BlockPos key = pos.m_7949_();
        BlockState old = m_8055_(key);
        if (old == state) return false;
        if (captured != null) captured.putIfAbsent(key, old);
        // air is kept where ground would otherwise show through, so a dug hole stays dug
        if (state.m_60795_() && ground(key).m_60795_()) blocks.remove(key); else blocks.put(key, state);
        if (!f_46443_) old.m_60753_(this, key, state, false);
        else if (old.m_155947_() && old.m_60734_() != state.m_60734_()) m_46747_(key);
        if (!f_46443_) state.m_60696_(this, key, old, false);
        if (state.m_155947_() && m_8055_(key) == state) {
            BlockEntity be = blockEntities.get(key);
            if (be == null) {
                be = ((EntityBlock) state.m_60734_()).m_142194_(key, state);
                if (be != null) setBlockEntity(be);
            } else {
                be.m_155250_(state);
            }
        }
        return true;
    }

    public boolean m_46597_(BlockPos pos, BlockState state) { return m_7731_(pos, state, 3); }

    @Nullable private Map<BlockPos, BlockState> captured;

    /** Plumbing (Forge's block snapshots): while on, the first state each changed position had is kept;
     *  turning it off hands those back, in the order they were changed. */
    public Map<BlockPos, BlockState> captureBlockSnapshots(boolean on) {
        Map<BlockPos, BlockState> was = captured == null ? new LinkedHashMap<>() : captured;
        captured = on ? new LinkedHashMap<>() : null;
        return was;
    }

    /** Plumbing for the host: the block states set in this level, by position (what chunk packets carry to the client). */
    public Map<BlockPos, BlockState> blockStates() { return java.util.Collections.unmodifiableMap(blocks); }

    @Override
    public boolean m_7471_(BlockPos pos, boolean moving) {
        // Any fluid leaves water here and the moving flag is ignored; the game places the fluid's
        // own block, so lava stays lava.
        return m_7731_(pos, m_6425_(pos).m_76178_() ? Blocks.f_50016_.m_49966_() : Blocks.f_49990_.m_49966_(), 3);
    }

    @Override
    public boolean m_7740_(BlockPos pos, boolean drop, @Nullable Entity breaker, int recursionLeft) {
        // Always leaves air and ignores recursionLeft; the game leaves the fluid's block, plays
        // the break effect and sends a block-destroy game event.
        BlockState state = m_8055_(pos);
        if (state.m_60795_()) return false;
        if (drop && !f_46443_ && this instanceof net.minecraft.server.level.ServerLevel server) {
            for (ItemStack s : Block.m_49874_(state, server, pos, m_7702_(pos), breaker, ItemStack.f_41583_)) Block.m_49840_(this, pos, s);
        }
        return m_7731_(pos, Blocks.f_50016_.m_49966_(), 3);
    }

    public boolean m_46575_(BlockPos pos, Entity entity) {
        return !m_8055_(pos).m_60742_(this, pos, net.minecraft.world.phys.shapes.CollisionContext.m_82750_(entity)).m_83281_();
    }

    public boolean m_45772_(AABB box) { return m_45756_(null, box); }

    public boolean m_45786_(Entity entity) { return m_45756_(entity, entity.m_20191_()); }

    /**
     * Only block shapes are checked, without the entity's collision context; the game also counts
     * colliding entities and, for an entity, the world border.
     */
    public boolean m_45756_(@Nullable Entity entity, AABB box) {
        int x0 = (int) Math.floor(box.f_82288_), x1 = (int) Math.floor(box.f_82291_);
        int y0 = (int) Math.floor(box.f_82289_), y1 = (int) Math.floor(box.f_82292_);
        int z0 = (int) Math.floor(box.f_82290_), z1 = (int) Math.floor(box.f_82293_);
        for (int x = x0; x <= x1; x++) {
            for (int y = y0; y <= y1; y++) {
                for (int z = z0; z <= z1; z++) {
                    BlockPos p = new BlockPos(x, y, z);
                    BlockState s = m_8055_(p);
                    if (s.m_60795_()) continue;
                    for (AABB b : s.m_60812_(this, p).m_83299_()) {
                        if (b.m_82338_(p).m_82381_(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    public void m_220400_(@Nullable Entity entity, net.minecraft.world.level.gameevent.GameEvent event, net.minecraft.world.phys.Vec3 pos) { }

    public void m_7260_(BlockPos pos, BlockState oldState, BlockState newState, int flags) { }

    // ---- block entities ----

    @Nullable
    @Override
    public BlockEntity m_7702_(BlockPos pos) { return blockEntities.get(pos); }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private void setBlockEntity(BlockEntity be) {
        BlockPos key = be.m_58899_();
        BlockEntity old = blockEntities.put(key, be);
        if (old != null && old != be) old.m_7651_();
        be.m_142339_(this);
        be.m_6339_();
        BlockState state = m_8055_(key);
        tickers.remove(key);
        if (state.m_60734_() instanceof EntityBlock eb) {
            BlockEntityTicker ticker = eb.m_142354_(this, state, (net.minecraft.world.level.block.entity.BlockEntityType) be.m_58903_());
            if (ticker != null) tickers.put(key, ticker);
        }
        be.onLoad();
    }

    public void m_46747_(BlockPos pos) {
        BlockEntity be = blockEntities.remove(pos);
        tickers.remove(pos);
        if (be != null) be.m_7651_();
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    protected void tickBlockEntities() {
        for (Map.Entry<BlockPos, BlockEntityTicker<?>> e : new ArrayList<>(tickers.entrySet())) {
            BlockEntity be = blockEntities.get(e.getKey());
            if (be == null || be.m_58901_()) continue;
            ((BlockEntityTicker) e.getValue()).m_155252_(this, e.getKey(), m_8055_(e.getKey()), be);
        }
    }

    // ---- biomes ----

    @Override
    public Holder<Biome> m_204166_(BlockPos pos) {
        if (biome == null) {
            // Until the host sets one, every level reports plains (registered on first use).
            net.minecraft.core.MappedRegistry<Biome> biomes = net.minecraft.core.registries.BuiltInRegistries.registry(Registries.f_256952_);
            ResourceLocation plains = new ResourceLocation("plains");
            Biome b = biomes.m_7745_(plains);
            if (b == null) b = biomes.register(plains, new Biome(0.8F, true));
            biome = biomes.holder(b);
        }
        return biome;
    }

    /** Plumbing: the biome every position of this level reports. */
    public void setBiome(Holder<Biome> biome) { this.biome = biome; }

    // ---- entities ----

    @Override
    public boolean m_7967_(Entity entity) {
        if (entity == null || entities.contains(entity)) return false;
        if (net.minecraftforge.common.MinecraftForge.EVENT_BUS.post(new net.minecraftforge.event.entity.EntityJoinLevelEvent(entity, this))) {
            return false;
        }
        entities.add(entity);
        entity.onAddedToWorld();
        return true;
    }

    /** The entity with that id, else (as Forge's levels keep them by id) a part of a multipart entity. */
    @Nullable
    public Entity m_6815_(int id) {
        for (Entity e : allEntities()) if (e.m_19879_() == id) return e;
        for (Entity e : allEntities()) {
            if (!e.isMultipartEntity()) continue;
            for (Entity part : e.getParts()) if (part.m_19879_() == id) return part;
        }
        return null;
    }

    /** As the game's tickNonPassenger: the entity ticks, then each of its passengers rides along. */
    protected void tickNonPassenger(Entity entity) {
        // Calls only the entity's tick; the game's tickNonPassenger first saves the old position
        // and rotation and raises the tick count.
        entity.m_8119_();
        for (Entity p : new ArrayList<>(entity.m_20197_())) tickPassenger(entity, p);
    }

    /** As the game's tickPassenger: a passenger still on that vehicle takes its ride tick (its tick, then the
     *  vehicle places it) and its own passengers follow; one that is gone from it stops riding. */
    protected void tickPassenger(Entity vehicle, Entity passenger) {
        if (passenger.m_213877_() || passenger.m_20202_() != vehicle) {
            passenger.m_8127_();
            return;
        }
        passenger.m_6083_();
        for (Entity p : new ArrayList<>(passenger.m_20197_())) tickPassenger(passenger, p);
    }

    /** Plumbing: every entity in this level that is not removed (nor moved to another level). */
    public List<Entity> allEntities() {
        List<Entity> out = new ArrayList<>();
        for (Entity e : entities) if (!e.m_213877_() && e.m_9236_() == this) out.add(e);
        return out;
    }

    @Override
    public List<Entity> m_6249_(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            // Parts of multipart entities are not returned, though the game's version adds each
            // part that matches.
            if (e != except && e.m_20191_().m_82381_(box) && filter.test(e)) out.add(e);
        }
        return out;
    }

    @Override
    public <T extends Entity> List<T> m_6443_(Class<T> clazz, AABB box, Predicate<? super T> filter) {
        List<T> out = new ArrayList<>();
        for (Entity e : allEntities()) {
            if (clazz.isInstance(e)) {
                T t = clazz.cast(e);
                if (t.m_20191_().m_82381_(box) && filter.test(t)) out.add(t);
            }
        }
        return out;
    }

    @Override
    public List<? extends Player> m_6907_() {
        List<Player> out = new ArrayList<>();
        for (Entity e : allEntities()) if (e instanceof Player p) out.add(p);
        return out;
    }

    // ---- sounds, particles, events: accepted and dropped ----

    @Override
    public void m_5594_(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void m_6263_(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void m_6269_(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) { }

    public void m_7785_(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }

    @Override
    public void m_7106_(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }

    @Override
    public void m_5898_(@Nullable Player player, int type, BlockPos pos, int data) { }

    public void m_7605_(Entity entity, byte event) { }

    // ---- explosions ----

    public Explosion m_254849_(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return m_255391_(source, x, y, z, radius, false, interaction);
    }

    public Explosion m_255391_(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Any interaction but NONE destroys blocks here; the game keeps blocks for MOB when
        // mobGriefing is off and lets game rules pick decaying drops.
        Explosion.BlockInteraction bi = interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY;
        Explosion e = new Explosion(this, source, x, y, z, radius, fire, bi);
        e.m_46061_();
        e.m_46075_(true);
        return e;
    }

    @Override
    public void close() { }

    public enum ExplosionInteraction { NONE, BLOCK, MOB }
}
