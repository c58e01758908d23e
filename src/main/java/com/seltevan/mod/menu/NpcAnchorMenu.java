/*
 * Backs the anchor block's screen. The server constructor wraps a live snapshot of NpcAnchors
 * state as synced container data. The client constructor takes the block position from the opening
 * buffer and starts with blank data that the sync fills in. On the server, a button press maps its
 * id to a ROSTER entry and calls NpcAnchorBlock.retarget for this position, but only while the
 * validity check holds. That check requires the block to still be an anchor and the player to be
 * within 8 blocks of its centre.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.block.NpcAnchorBlock;
import com.seltevan.mod.npc.NpcAnchors;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The anchor's roster picker: one button per {@link NpcAnchorBlock.Npc} in
 * declaration order; choosing one retargets the anchor to that NPC.
 *
 * <p>Offset, live status and territory radius ride synced
 * {@link ContainerData}. {@link #m_6875_} re-checks that the block is still
 * there and in reach.
 */
public class NpcAnchorMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");
    public static final RegistryObject<MenuType<NpcAnchorMenu>> NPC_ANCHOR =
            MENUS.register("npc_anchor", () -> IForgeMenuType.create(NpcAnchorMenu::new));

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    /** Button {@code BUTTON_FIRST + i} picks {@code ROSTER[i]}. */
    public static final NpcAnchorBlock.Npc[] ROSTER = NpcAnchorBlock.Npc.values();
    /** First button id of the picker. */
    public static final int BUTTON_FIRST = 0;

    /**
     * Indexes into the synced data; DATA_SIZE must match both the slot count snapshot reports and
     * the blank array the client allocates.
     */
    static final int DATA_X = 0;
    static final int DATA_Y = 1;
    static final int DATA_Z = 2;
    static final int DATA_LIVE = 3;
    static final int DATA_RADIUS = 4;
    public static final int DATA_SIZE = 5;

    private final BlockPos pos;
    private final ContainerData data;

    public NpcAnchorMenu(int id, Inventory inv, FriendlyByteBuf buffer) {
        this(id, buffer.m_130135_(), new SimpleContainerData(DATA_SIZE));
    }

    public NpcAnchorMenu(int id, ServerLevel level, BlockPos pos) {
        this(id, pos, snapshot(level, pos));
    }

    public NpcAnchorMenu(int id, BlockPos pos, ContainerData data) {
        super(NPC_ANCHOR.get(), id);
        this.pos = pos;
        // A null data is replaced with a blank array so later reads never fail.
        this.data = data != null ? data : new SimpleContainerData(DATA_SIZE);
        m_38884_(this.data);
    }

    public BlockPos pos() {
        return pos;
    }

    /** Biased offset readouts (value = offset + 64). */
    public int offsetX() { return data.m_6413_(DATA_X) - 64; }
    /**
     * Each offset reader subtracts the 64 bias added in snapshot: a stored 59 reads as -5, and 64
     * reads as 0.
     */
    public int offsetY() { return data.m_6413_(DATA_Y) - 64; }
    public int offsetZ() { return data.m_6413_(DATA_Z) - 64; }
    /** Whether this anchor currently holds its NPC. */
    public boolean live() { return data.m_6413_(DATA_LIVE) != 0; }
    public int territory() { return data.m_6413_(DATA_RADIUS); }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Acts only on the server and only while the validity check holds.
        if (!(player instanceof ServerPlayer sp) || !m_6875_(player)) {
            return false;
        }
        // With BUTTON_FIRST at 0 and, for example, 5 roster entries, ids 0 to 4 are accepted and
        // anything else returns false.
        if (id < BUTTON_FIRST || id >= BUTTON_FIRST + ROSTER.length) {
            return false;
        }
        if (!(sp.m_9236_() instanceof ServerLevel level)) {
            return false;
        }
        NpcAnchorBlock.Npc chosen = ROSTER[id - BUTTON_FIRST];
        NpcAnchorBlock.retarget(level, pos, chosen);
        // Confirms with the chosen NPC's id and the target position NpcAnchors reports after
        // retargeting.
        sp.m_5661_(Component.m_237113_(
                "§b[Anchor] §7anchors §f" + chosen.id() + "§7 at "
                        + NpcAnchors.target(pos).m_123344_()), true);
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Squared distance to the block centre is compared with 64, which keeps the player within
        // 8 blocks.
        return player.m_9236_().m_8055_(pos).m_60713_(ModBlocks.NPC_ANCHOR.get())
                && player.m_20275_(pos.m_123341_() + 0.5, pos.m_123342_() + 0.5, pos.m_123343_() + 0.5) <= 64.0;
    }

    @Override
    public ItemStack m_7648_(Player player, int slot) {
        return ItemStack.f_41583_;
    }

    /** Synced view: biased offset, whether the anchor holds its NPC, territory. */
    public static ContainerData snapshot(ServerLevel level, BlockPos pos) {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Read fresh on every call, so the synced values follow NpcAnchors changes while
                // the screen stays open.
                BlockPos off = NpcAnchors.offset();
                return switch (index) {
                    case DATA_X -> off.m_123341_() + 64;
                    case DATA_Y -> off.m_123342_() + 64;
                    case DATA_Z -> off.m_123343_() + 64;
                    case DATA_LIVE -> liveFlag(level, pos);
                    case DATA_RADIUS -> NpcAnchors.territoryRadius();
                    // Unknown indexes return 64, which an offset reader would turn into 0.
                    default -> 64;
                };
            }

            // Writes are ignored, since every value is computed on read rather than stored.
            @Override
            public void m_8050_(int index, int value) {
                // server-side state; clients only read
            }

            @Override
            public int m_6499_() {
                return DATA_SIZE;
            }
        };
    }

    private static int liveFlag(ServerLevel level, BlockPos pos) {
        BlockState state = level.m_8055_(pos);
        // If the block is no longer an anchor, the flag is 0 and the block's NPC property is not
        // read.
        if (!(state.m_60734_() instanceof NpcAnchorBlock)) {
            return 0;
        }
        // Live means NpcAnchors reports the NPC id from the block's state as held at this
        // position.
        String held = state.m_61143_(NpcAnchorBlock.NPC).id();
        return NpcAnchors.holds(level, held, pos) ? 1 : 0;
    }
}
