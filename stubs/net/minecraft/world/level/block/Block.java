// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block;

import java.util.ArrayList;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    private static final List<BlockState> STATE_BY_ID = new ArrayList<>();
    private static final Map<BlockState, Integer> ID_BY_STATE = new IdentityHashMap<>();

    protected final StateDefinition<Block, BlockState> f_49792_;
    private BlockState defaultBlockState;
    @Nullable private String descriptionId;
    @Nullable private Item item;

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        m_7926_(builder);
        this.f_49792_ = builder.m_61101_(BlockState::new);
        m_49959_(f_49792_.m_61090_());
    }

    public static synchronized int m_49956_(@Nullable BlockState state) {
        if (state == null) return 0;
        Integer id = ID_BY_STATE.get(state);
        // Ids are handed out on first request here, with air's default state forced to 0, where
        // Minecraft fixes them all at startup.
        if (id == null) {
            if (STATE_BY_ID.isEmpty() && state != Blocks.f_50016_.m_49966_()) m_49956_(Blocks.f_50016_.m_49966_());
            id = STATE_BY_ID.size();
            STATE_BY_ID.add(state);
            ID_BY_STATE.put(state, id);
        }
        return id;
    }

    public static synchronized BlockState m_49803_(int id) {
        return id >= 0 && id < STATE_BY_ID.size() ? STATE_BY_ID.get(id) : Blocks.f_50016_.m_49966_();
    }

    public static VoxelShape m_49796_(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.m_83048_(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static List<ItemStack> m_49874_(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity,
                                           @Nullable Entity entity, ItemStack tool) {
        // The block entity, entity and tool are left out of the loot parameters here, while
        // Minecraft passes all three to the loot table.
        LootParams.Builder params = new LootParams.Builder(level);
        return state.m_287290_(params);
    }

    public static void m_49840_(Level level, BlockPos pos, ItemStack stack) {
        if (level.m_5776_() || stack.m_41619_()) return;
        // Dropped at the exact block centre, with no random offset and no game-rule check, unlike
        // Minecraft.
        ItemEntity e = new ItemEntity(level, pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5, stack);
        level.m_7967_(e);
    }

    protected void m_7926_(StateDefinition.Builder<Block, BlockState> builder) { }

    public StateDefinition<Block, BlockState> m_49965_() { return f_49792_; }

    protected final void m_49959_(BlockState state) { this.defaultBlockState = state; }

    public final BlockState m_49966_() { return defaultBlockState; }

    @Nullable
    public BlockState m_5573_(BlockPlaceContext context) { return m_49966_(); }

    public void m_6402_(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) { }

    public void m_5707_(Level level, BlockPos pos, BlockState state, Player player) { }

    // Forge addition: the stack a middle click picks
    public ItemStack getCloneItemStack(BlockState state, net.minecraft.world.phys.HitResult target, net.minecraft.world.level.BlockGetter level,
                                       BlockPos pos, Player player) {
        return new ItemStack(m_5456_());
    }

    public String m_7705_() {
        if (descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
            descriptionId = id == null ? "block.unregistered" : "block." + id.m_135827_() + "." + id.m_135815_().replace('/', '.');
        }
        return descriptionId;
    }

    @Override
    public Item m_5456_() {
        if (item == null) {
            for (Item i : BuiltInRegistries.f_257033_) {
                if (i instanceof BlockItem bi && bi.m_40614_() == this) {
                    item = i;
                    break;
                }
            }
        }
        return item == null ? Items.f_41852_ : item;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.f_256975_.m_7981_(this);
        return "Block{" + (id == null ? "unregistered" : id) + "}";
    }
}
