/*
 * Island control panel opened from a computer suitcase block. Five int values are synced through a
 * ContainerData: on the server, every read pulls live from the island's IslandControlData and from
 * the block entity's unlock flag. On the client, a plain five-slot store is filled by sync and
 * read by the is* getters. Button clicks are handled only on the server and only while the unlock
 * flag is set. They either toggle a flag in IslandControlData, hand exits and resets to ModEvents,
 * or open a VisitorLogMenu. After a toggle, the menu broadcasts so the open screen shows the new
 * state.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.event.IslandControlData;
import com.seltevan.mod.event.ModEvents;
import com.seltevan.mod.event.VisitorLogData;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class ComputerSuitcaseMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<ComputerSuitcaseMenu>> COMPUTER_SUITCASE =
            MENUS.register("computer_suitcase", () -> IForgeMenuType.create(ComputerSuitcaseMenu::new));

    /** Toggle monster spawning on the island. */
    public static final int BUTTON_TOGGLE_MONSTERS = 0;
    /** Toggle the island's dimension portal lock. */
    public static final int BUTTON_TOGGLE_DIMENSION_PORTAL_LOCK = 1;
    /** Leave the island to the overworld spawn. */
    public static final int BUTTON_EXIT_TO_SPAWN = 2;
    /** Leave the island to the portal. */
    public static final int BUTTON_EXIT_TO_PORTAL = 3;
    /** Request a reset of the island. */
    public static final int BUTTON_RESET_SUITCASE = 4;
    /** Open the Visitor Log. */
    public static final int BUTTON_VIEW_LOG = 5;
    /** Toggle NPC chat. */
    public static final int BUTTON_TOGGLE_NPC_CHAT = 6;
    /** Toggle whether NPCs are passive. */
    public static final int BUTTON_TOGGLE_NPC_PASSIVE = 7;

    /**
     * Used only for the distance check; the panel acts on the island dimension, not on this block.
     */
    private final BlockPos pos;
    /**
     * Slot layout: 0 monsters, 1 unlocked, 2 portal lock, 3 NPC chat, 4 NPC passive; each is 1 for
     * true and 0 for false.
     */
    private final ContainerData data;

    /** Client-side constructor from the network buffer. */
    public ComputerSuitcaseMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        // The opening side must write the suitcase's BlockPos first, and the size 5 must match the
        // server data's count.
        this(containerId, inventory.f_35978_, buffer.m_130135_(), new SimpleContainerData(5));
    }

    /** Server-side constructor from the block entity. */
    public ComputerSuitcaseMenu(int containerId, Inventory inventory,
                                ComputerSuitcaseBlockEntity blockEntity, BlockPos pos) {
        // Wraps the block entity in live server-side data instead of a static snapshot.
        this(containerId, inventory.f_35978_, pos, createServerData(inventory.f_35978_, blockEntity));
    }

    private ComputerSuitcaseMenu(int containerId, Player player, BlockPos pos, ContainerData data) {
        super(COMPUTER_SUITCASE.get(), containerId);
        this.pos = pos;
        this.data = data;
        // Registers the five values as data slots so the menu's change broadcasts send them to the
        // client.
        this.m_38884_(data);
    }

    public static void register(IEventBus modBus) {
        MENUS.register(modBus);
    }

    /**
     * Only exactly 1 counts as on, so an unsynced 0 reads as off.
     */
    public boolean isMonsterSpawningEnabled() {
        return data.m_6413_(0) == 1;
    }

    public boolean isUnlocked() {
        return data.m_6413_(1) == 1;
    }

    public boolean isDimensionPortalLocked() {
        return data.m_6413_(2) == 1;
    }

    public boolean isNpcChatEnabled() {
        return data.m_6413_(3) == 1;
    }

    public boolean isNpcPassive() {
        return data.m_6413_(4) == 1;
    }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Button clicks only take effect on the server, and a missing server refuses them.
        if (player.m_9236_().m_5776_() || player.m_20194_() == null) return false;

        // The whole panel is gated by the suitcase's unlock flag.
        if (!isUnlocked()) return false;

        // The island level is looked up from the server regardless of where the player stands;
        // without it no button works, while a missing overworld only blocks the exit and reset
        // buttons.
        ServerLevel islandLevel = player.m_20194_().m_129880_(DimensionPortalBlock.ISLAND_DIM);
        ServerLevel overworld = player.m_20194_().m_129880_(Level.f_46428_);
        if (islandLevel == null) return false;

        IslandControlData controlData = IslandControlData.get(islandLevel);
        switch (buttonId) {
            case BUTTON_TOGGLE_MONSTERS -> controlData.toggleMonsterSpawning();
            case BUTTON_TOGGLE_DIMENSION_PORTAL_LOCK -> controlData.toggleDimensionPortalLocked();
            case BUTTON_EXIT_TO_SPAWN -> {
                // These three buttons need a ServerPlayer and the overworld as a destination;
                // otherwise the click fails.
                if (!(player instanceof ServerPlayer sp) || overworld == null) return false;
                ModEvents.handleIslandExitToSpawn(sp, islandLevel, overworld);
            }
            case BUTTON_EXIT_TO_PORTAL -> {
                if (!(player instanceof ServerPlayer sp) || overworld == null) return false;
                ModEvents.handleIslandExitToPortal(sp, islandLevel, overworld);
            }
            case BUTTON_RESET_SUITCASE -> {
                if (!(player instanceof ServerPlayer sp) || overworld == null) return false;
                ModEvents.handleResetRequest(sp, islandLevel, overworld);
            }
            case BUTTON_VIEW_LOG -> {
                if (!(player instanceof ServerPlayer serverPlayer)) return false;
                // The entries are read once here; the log screen gets this list through its open
                // buffer and does not refresh while open.
                List<String> entries = VisitorLogData.get(islandLevel).getEntries();
                NetworkHooks.openScreen(serverPlayer, new SimpleMenuProvider(
                                (cid, inv, p) -> new VisitorLogMenu(cid, inv, entries),
                                Component.m_237113_("\u00A72VISITOR LOG")),
                        buf -> VisitorLogMenu.writeEntries(buf, entries));
                // Returns before the broadcast at the end because a different screen is being
                // opened.
                return true;
            }
            case BUTTON_TOGGLE_NPC_CHAT -> controlData.toggleNpcChat();
            case BUTTON_TOGGLE_NPC_PASSIVE -> controlData.toggleNpcPassive();
            // Unknown ids change nothing and skip the broadcast.
            default -> {
                return false;
            }
        }

        // Pushes any changed values, re-read through createServerData, to the client.
        this.m_38946_();
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Only distance is checked (64 squared = 8 blocks); the suitcase block itself is not
        // re-checked.
        return player.m_20275_(pos.m_123341_() + 0.5D, pos.m_123342_() + 0.5D, pos.m_123343_() + 0.5D) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /**
     * Server-side values: island toggles come from the island's control data,
     * the unlock flag from the suitcase block entity.
     */
    private static ContainerData createServerData(Player player, ComputerSuitcaseBlockEntity blockEntity) {
        // Every read recomputes the value, so the values reflect the island state at the moment of
        // reading, including changes made from elsewhere.
        return new ContainerData() {
            @Override
            public int m_6413_(int id) {
                // Without a server or an island level, data is null and each flag falls back to
                // its default below.
                ServerLevel islandLevel = player.m_20194_() == null ? null
                        : player.m_20194_().m_129880_(DimensionPortalBlock.ISLAND_DIM);
                IslandControlData data = islandLevel == null ? null : IslandControlData.get(islandLevel);

                return switch (id) {
                    case 0 -> data != null && data.isMonsterSpawningEnabled() ? 1 : 0;
                    // The suitcase block entity's unlock flag.
                    case 1 -> blockEntity.isUnlocked() ? 1 : 0;
                    case 2 -> data != null && data.isDimensionPortalLocked() ? 1 : 0;
                    // NPC chat reports on (1) when no island data is available, unlike the other
                    // flags, which report off.
                    case 3 -> data == null || data.isNpcChatEnabled() ? 1 : 0;
                    case 4 -> data != null && data.isNpcPassive() ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int id, int value) {
            }

            @Override
            public int m_6499_() {
                // Must equal the client's SimpleContainerData(5), or slots would be missing on one
                // side.
                return 5;
            }
        };
    }
}
