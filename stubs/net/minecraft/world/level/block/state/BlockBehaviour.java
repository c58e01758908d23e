// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block.state;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.ToIntFunction;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.AirBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.level.material.Fluids;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.minecraft.world.level.pathfinder.PathComputationType;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public abstract class BlockBehaviour {
    private final boolean hasCollisionFlag;
    private final float explosionResistance;
    private final SoundType soundType;
    private final BlockBehaviour.Properties properties;
    private final boolean hasCollision;

    public BlockBehaviour(BlockBehaviour.Properties properties) {
        this.properties = properties;
        this.hasCollision = properties.hasCollision;
        this.hasCollisionFlag = properties.hasCollision;
        this.explosionResistance = properties.explosionResistance;
        this.soundType = properties.soundType;
    }

    public void m_6861_(BlockState state, Level level, BlockPos pos, Block neighbor, BlockPos neighborPos, boolean moved) { }

    public void m_6807_(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean moved) { }

    public void m_6810_(BlockState state, Level level, BlockPos pos, BlockState newState, boolean moved) {
        if (state.m_155947_() && !state.m_60713_(newState.m_60734_())) level.m_46747_(pos);
    }

    public InteractionResult m_6227_(BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        return InteractionResult.PASS;
    }

    public BlockState m_7417_(BlockState state, Direction direction, BlockState neighbor, LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        return state;
    }

    public boolean m_7898_(BlockState state, LevelReader level, BlockPos pos) { return true; }

    private boolean canBeReplaced(BlockState state, net.minecraft.world.item.context.BlockPlaceContext ctx) {
        return state.m_247087_() && (ctx.m_43722_().m_41619_() || !ctx.m_43722_().m_150930_(m_5456_()));
    }

    public RenderShape m_7514_(BlockState state) { return RenderShape.MODEL; }

    public FluidState m_5888_(BlockState state) { return Fluids.f_76191_.m_76145_(); }

    public BlockState m_6843_(BlockState state, Rotation rotation) { return state; }

    public BlockState m_6943_(BlockState state, Mirror mirror) { return state; }

    public VoxelShape m_5940_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) { return Shapes.m_83144_(); }

    public VoxelShape m_5939_(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return hasCollision ? ((BlockStateBase) state).shape(level, pos) : Shapes.m_83040_();
    }

    /**
     * Only land paths are checked, and by the occlusion test, while Minecraft also answers for
     * water and air paths and checks land against the collision shape.
     */
    public boolean m_7357_(BlockState state, BlockGetter level, BlockPos pos, PathComputationType type) {
        return type == PathComputationType.LAND && !((BlockStateBase) state).solidRender(level, pos);
    }

    /**
     * Minecraft lets skylight through when the shape is not a full cube and holds no fluid, while
     * here only the occlusion flag decides.
     */
    public boolean m_7420_(BlockState state, BlockGetter level, BlockPos pos) { return !properties.canOcclude; }

    /**
     * The result is never 0 here, while Minecraft gives 0 to blocks that let skylight down.
     */
    public int m_7753_(BlockState state, BlockGetter level, BlockPos pos) { return properties.canOcclude ? 15 : 1; }

    public float m_7749_(BlockState state, BlockGetter level, BlockPos pos) { return 1.0F; }

    /**
     * The player is ignored here, while Minecraft scales by dig speed and divides by 100 when the
     * tool cannot harvest. Hardness 1.5 gives 1 / 1.5 / 30, about 0.022.
     */
    public float m_5880_(BlockState state, Player player, BlockGetter level, BlockPos pos) {
        float hardness = state.m_60800_(level, pos);
        if (hardness < 0.0F) return 0.0F;
        return 1.0F / hardness / 30.0F;
    }

    public void m_214162_(BlockState state, Level level, BlockPos pos, RandomSource random) { }

    /**
     * The block drops one of its own item unless loot is switched off, while Minecraft rolls the
     * block's loot table.
     */
    public List<ItemStack> m_49635_(BlockState state, LootParams.Builder params) {
        if (properties.noLootTable) return Collections.emptyList();
        ItemStack own = new ItemStack(((Block) this).m_5456_());
        return own.m_41619_() ? Collections.emptyList() : List.of(own);
    }

    public abstract net.minecraft.world.item.Item m_5456_();

    @FunctionalInterface
    public interface StatePredicate {
        boolean m_61035_(BlockState state, BlockGetter level, BlockPos pos);
    }

    public static class Properties {
        MapColor mapColor = MapColor.f_283808_;
        boolean hasCollision = true;
        SoundType soundType = SoundType.f_56740_;
        ToIntFunction<BlockState> lightEmission = s -> 0;
        float explosionResistance;
        float destroyTime;
        boolean requiresCorrectToolForDrops;
        boolean canOcclude = true;
        boolean noLootTable;
        PushReaction pushReaction = PushReaction.NORMAL;
        /**
         * Both predicates default to the occlusion test here, while Minecraft bases them on a
         * full-cube collision shape.
         */
        StatePredicate isRedstoneConductor = (s, l, p) -> ((BlockStateBase) s).solidRender(l, p);
        StatePredicate isViewBlocking = (s, l, p) -> ((BlockStateBase) s).solidRender(l, p);

        private Properties() { }

        public static Properties m_284310_() { return new Properties(); }

        public Properties m_284180_(MapColor color) { this.mapColor = color; return this; }

        public Properties m_60910_() { this.hasCollision = false; this.canOcclude = false; return this; }

        public Properties m_60955_() { this.canOcclude = false; return this; }

        public Properties m_60918_(SoundType sound) { this.soundType = sound; return this; }

        public Properties m_60953_(ToIntFunction<BlockState> light) { this.lightEmission = light; return this; }

        public Properties m_60913_(float destroyTime, float resistance) {
            this.destroyTime = destroyTime;
            this.explosionResistance = Math.max(0.0F, resistance);
            return this;
        }

        public Properties m_60978_(float strength) { return m_60913_(strength, strength); }

        public Properties m_60999_() { this.requiresCorrectToolForDrops = true; return this; }

        public Properties m_222994_() { this.noLootTable = true; return this; }

        public Properties m_278166_(PushReaction reaction) { this.pushReaction = reaction; return this; }

        public Properties m_60960_(StatePredicate predicate) { this.isRedstoneConductor = predicate; return this; }

        public Properties m_60971_(StatePredicate predicate) { this.isViewBlocking = predicate; return this; }
    }

    public abstract static class BlockStateBase extends StateHolder<Block, BlockState> {
        protected BlockStateBase(Block owner, Map<Property<?>, Comparable<?>> values) {
            super(owner, values);
        }

        protected abstract BlockState m_7160_();

        public Block m_60734_() { return f_61112_; }

        public boolean m_60713_(Block block) { return f_61112_ == block; }

        public boolean m_204336_(TagKey<Block> tag) {
            net.minecraft.core.Holder<Block> h = BuiltInRegistries.f_256975_.holder(f_61112_);
            return h != null && h.m_203656_(tag);
        }

        public boolean m_60795_() { return f_61112_ instanceof AirBlock; }

        public boolean m_155947_() { return f_61112_ instanceof EntityBlock; }

        /**
         * Only air and liquids count here, while Minecraft reads a per-block replaceable flag from
         * the properties.
         */
        public boolean m_247087_() { return f_61112_ instanceof AirBlock || f_61112_ instanceof LiquidBlock; }

        public boolean m_60629_(net.minecraft.world.item.context.BlockPlaceContext ctx) {
            return ((BlockBehaviour) f_61112_).canBeReplaced(m_7160_(), ctx);
        }

        public FluidState m_60819_() { return f_61112_.m_5888_(m_7160_()); }

        public int m_60791_() { return ((BlockBehaviour) f_61112_).properties.lightEmission.applyAsInt(m_7160_()); }

        public MapColor m_284242_(BlockGetter level, BlockPos pos) { return ((BlockBehaviour) f_61112_).properties.mapColor; }

        public float m_60800_(BlockGetter level, BlockPos pos) { return ((BlockBehaviour) f_61112_).properties.destroyTime; }

        public boolean m_60815_() { return ((BlockBehaviour) f_61112_).properties.canOcclude; }

        /**
         * The shape is ignored here, while Minecraft also needs a full-cube occlusion shape.
         */
        private boolean solidRender(BlockGetter level, BlockPos pos) {
            return ((BlockBehaviour) f_61112_).properties.canOcclude && !m_60795_() && !(f_61112_ instanceof LiquidBlock);
        }

        /**
         * Only the collision shape's bounding box is checked. Boxes at x 0 to 0.4 and 0.6 to 1,
         * full in y and z, count as sturdy on UP here but not in Minecraft, which tests the whole
         * face.
         */
        public boolean m_60783_(BlockGetter level, BlockPos pos, Direction face) {
            VoxelShape shape = m_60742_(level, pos, CollisionContext.m_82749_());
            if (shape.m_83281_()) return false;
            net.minecraft.world.phys.AABB b = shape.m_83215_();
            double e = 1.0E-6;
            boolean coversX = b.f_82288_ <= e && b.f_82291_ >= 1 - e;
            boolean coversY = b.f_82289_ <= e && b.f_82292_ >= 1 - e;
            boolean coversZ = b.f_82290_ <= e && b.f_82293_ >= 1 - e;
            return switch (face) {
                case UP -> b.f_82292_ >= 1 - e && coversX && coversZ;
                case DOWN -> b.f_82289_ <= e && coversX && coversZ;
                case NORTH -> b.f_82290_ <= e && coversX && coversY;
                case SOUTH -> b.f_82293_ >= 1 - e && coversX && coversY;
                case WEST -> b.f_82288_ <= e && coversY && coversZ;
                case EAST -> b.f_82291_ >= 1 - e && coversY && coversZ;
            };
        }

        public boolean m_280296_() { return ((BlockBehaviour) f_61112_).hasCollision && !m_60795_(); }

        public boolean m_280555_() { return m_280296_(); }

        private VoxelShape shape(BlockGetter level, BlockPos pos) { return m_60651_(level, pos, CollisionContext.m_82749_()); }

        public VoxelShape m_60651_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return f_61112_.m_5940_(m_7160_(), level, pos, ctx);
        }

        public VoxelShape m_60812_(BlockGetter level, BlockPos pos) {
            return f_61112_.m_5939_(m_7160_(), level, pos, CollisionContext.m_82749_());
        }

        public VoxelShape m_60742_(BlockGetter level, BlockPos pos, CollisionContext ctx) {
            return f_61112_.m_5939_(m_7160_(), level, pos, ctx);
        }

        public boolean m_60710_(LevelReader level, BlockPos pos) { return f_61112_.m_7898_(m_7160_(), level, pos); }

        public BlockState m_60717_(Rotation rotation) { return f_61112_.m_6843_(m_7160_(), rotation); }

        public void m_60696_(Level level, BlockPos pos, BlockState oldState, boolean moved) {
            f_61112_.m_6807_(m_7160_(), level, pos, oldState, moved);
        }

        public void m_60753_(Level level, BlockPos pos, BlockState newState, boolean moved) {
            f_61112_.m_6810_(m_7160_(), level, pos, newState, moved);
        }

        public List<ItemStack> m_287290_(LootParams.Builder params) { return f_61112_.m_49635_(m_7160_(), params); }

    }
}
