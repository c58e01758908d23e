package com.seltevan.mod.menu;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.stormmod.ChunkRevertState;
import com.seltevan.mod.stormmod.DoveArrays;
import com.seltevan.mod.stormmod.DoveCoverage;
import com.seltevan.mod.stormmod.WorldRevertData;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Dove Array's panel: member count, radius (sent in chunks) and whether this dove is
 * the array's primary, synced through a {@link ContainerData}.
 */
public class DoveArrayMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<DoveArrayMenu>> DOVE_ARRAY =
            MENUS.register("dove_array", () -> IForgeMenuType.create(DoveArrayMenu::new));

    /** Make this dove the array's primary. */
    public static final int BUTTON_MAKE_PRIMARY = 0;

    public static final int DATA_SIZE = 3;

    private final ContainerData data;
    private final BlockPos dove;
    private final BlockPos primary;

    /** Client-side, from the menu-open buffer. */
    public DoveArrayMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        // Reads the dove position and then the primary position; the server must write them in
        // this order.
        this(containerId, buf.m_130135_(), buf.m_130135_(), new SimpleContainerData(DATA_SIZE));
    }

    public DoveArrayMenu(int containerId, BlockPos dove, BlockPos primary, ContainerData data) {
        super(DOVE_ARRAY.get(), containerId);
        this.dove = dove;
        this.primary = primary;
        this.data = data;
        this.m_38884_(data);
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }

    /** Current values of the array as seen from the given dove. */
    public static ContainerData snapshot(DoveArrays.Array array, BlockPos dove) {
        SimpleContainerData d = new SimpleContainerData(DATA_SIZE);
        // Counts above the synced short range may arrive wrong on the client, as with any
        // ContainerData value.
        d.m_8050_(0, array.members().size());
        d.m_8050_(1, array.radiusChunks());
        d.m_8050_(2, array.primary().equals(dove) ? 1 : 0);
        return d;
    }

    /** Number of doves in the array. */
    public int memberCount() {
        return data.m_6413_(0);
    }

    /**
     * The reach in blocks, via {@link DoveCoverage#nominalRadiusBlocks(int)} from the synced
     * radius in chunks.
     */
    public int reachBlocks() {
        return DoveCoverage.nominalRadiusBlocks(data.m_6413_(1));
    }

    public boolean isPrimary() {
        return data.m_6413_(2) == 1;
    }

    public BlockPos dovePos() {
        return dove;
    }

    public BlockPos primaryPos() {
        return primary;
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only one button exists; any other id is refused.
        if (id != BUTTON_MAKE_PRIMARY) return false;
        if (!(player instanceof ServerPlayer sp)) return false;
        MinecraftServer server = sp.m_20194_();
        if (server == null) return false;

        // A dove that no longer belongs to an array makes the press fail.
        DoveArrays.Array array = DoveArrays.containing(server, dove);
        if (array == null) return false;

        // Make this dove the primary, then push the new revert state to clients.
        WorldRevertData.get(server).setPrimaryDove(dove, array.members());
        // The new state is sent to all clients, not only this player.
        ChunkRevertState.syncFromServer(server);

        // Update the synced values so the open screen reflects the change.
        DoveArrays.Array updated = DoveArrays.containing(server, dove);
        if (updated != null) {
            data.m_8050_(1, updated.radiusChunks());
            // The member count at index 0 is not refreshed here.
            data.m_8050_(2, 1);
        }
        return true;
    }

    /** No slots to shift-click. */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    @Override
    public boolean m_6875_(Player player) {
        // The client always says yes; only the server checks that the dove block is still there
        // and within 8 blocks.
        if (player.m_9236_().f_46443_) return true;
        return player.m_9236_().m_8055_(dove).m_60713_(ModBlocks.PROTECTION_DOVE.get())
                && player.m_20275_(dove.m_123341_() + 0.5, dove.m_123342_() + 0.5, dove.m_123343_() + 0.5) <= 64.0;
    }
}
