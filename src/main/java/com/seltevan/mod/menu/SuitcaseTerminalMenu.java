package com.seltevan.mod.menu;

import com.seltevan.mod.block.entity.ComputerSuitcaseBlockEntity;
import com.seltevan.mod.item.SuitcaseNetworkOps;
import com.seltevan.mod.item.SuitcaseTabletAccess;

import java.util.Arrays;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Suitcase Tablet GUI — a player-inventory grid plus a menu-local 3x3
 * pattern. The 36 inventory slots use real vanilla slot indices (0-8 hotbar,
 * 9-35 main). Shift-clicking an inventory stack deposits it into the storage
 * networked to the linked Computer Suitcase via {@link SuitcaseNetworkOps}.
 *
 * <p>The pattern slots are menu-local and not part of the slot list.
 */
public class SuitcaseTerminalMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<SuitcaseTerminalMenu>> SUITCASE_TERMINAL =
            MENUS.register("suitcase_terminal", () -> IForgeMenuType.create(SuitcaseTerminalMenu::new));

    public static void register(IEventBus bus) { MENUS.register(bus); }

    /** Main-inventory + hotbar grid (9x4). */
    public static final int INV_COLS = 9;
    public static final int INV_ROWS = 3;  // main inventory rows (vanilla slots 9-35)
    public static final int PLAYER_SLOTS = INV_COLS * 4;

    /** GUI geometry — must match the screen layout. */
    private static final int SLOT_PX = 18, SLOT_X0 = 32, SLOT_Y0 = 161, HOTBAR_Y = 219;

    /** Visibility of the player grid; while false the inventory slots are inactive. */
    public boolean invVisible = true;

    private final Player player;
    private final BlockPos computer;

    /** Client factory — reads the optional computer position from the extra-data buf. */
    public SuitcaseTerminalMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        // The flag and position must match the order written in openFor.
        this(id, inv, buf.readBoolean() ? buf.m_130135_() : null);
    }

    public SuitcaseTerminalMenu(int id, Inventory inv, BlockPos computer) {
        super(SUITCASE_TERMINAL.get(), id);
        this.player = inv.f_35978_;
        this.computer = computer;
        // Main inventory (vanilla slots 9-35) then hotbar (slots 0-8).
        for (int row = 0; row < INV_ROWS; row++)
            for (int col = 0; col < INV_COLS; col++)
                m_38897_(invSlot(inv, INV_COLS + row * INV_COLS + col,
                        SLOT_X0 + col * SLOT_PX, SLOT_Y0 + row * SLOT_PX));
        for (int col = 0; col < INV_COLS; col++)
            m_38897_(invSlot(inv, col, SLOT_X0 + col * SLOT_PX, HOTBAR_Y));
    }

    /** Player slot that is only active while {@link #invVisible} is set. */
    private Slot invSlot(Inventory inv, int index, int x, int y) {
        return new Slot(inv, index, x, y) {
            // Hidden slots report inactive, so they neither render nor take clicks while the grid
            // is hidden.
            @Override public boolean m_6659_() { return invVisible; }
        };
    }

    @Nullable public BlockPos computer() { return computer; }

    /** Opens the terminal for a player, optionally linked to a computer. */
    public static void openFor(ServerPlayer player, @Nullable BlockPos computer) {
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inv, p) -> new SuitcaseTerminalMenu(id, inv, computer),
                        Component.m_237115_("item.seltevan.suitcase_tablet")),
                buf -> {
                    buf.writeBoolean(computer != null);
                    if (computer != null) buf.m_130064_(computer);
                });
    }

    @Override
    public boolean m_6875_(Player p) {
        // Stays open only while the player has a tablet installed; there is
        // no distance check.
        return SuitcaseTabletAccess.hasInstalled(p);
    }

    /** The 9 pattern slots — menu-local, not part of the slot list. */
    private final ItemStack[] pattern = new ItemStack[9];
    /** The recipe id of the in-flight process (null = idle). */
    @Nullable private ResourceLocation activeProcess;

    public ItemStack patternAt(int i) {
        if (i < 0 || i >= pattern.length) return ItemStack.f_41583_;
        return pattern[i] == null ? ItemStack.f_41583_ : pattern[i];
    }

    public void setPattern(int i, ItemStack stack) {
        if (i < 0 || i >= pattern.length) return;
        // Pattern entries are single-count copies, so the caller's stack is never held or changed
        // here.
        pattern[i] = stack.m_41619_() ? ItemStack.f_41583_ : stack.m_255036_(1);
    }

    /**
     * After clearing, patternAt returns empty either way; before any set, entries are null and
     * patternAt maps them to empty.
     */
    public void clearPattern() { Arrays.fill(pattern, ItemStack.f_41583_); }

    /** The recipe id of the in-flight process (null = idle). */
    @Nullable public ResourceLocation getActiveProcess() { return activeProcess; }
    public void setActiveProcess(@Nullable ResourceLocation id) { this.activeProcess = id; }

    /** Shift-click from the player grid: deposit into the networked storage
     *  (server-authoritative); without a reachable computer nothing moves. */
    @Override
    public ItemStack m_7648_(Player p, int index) {
        Slot slot = f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack inSlot = slot.m_7993_();
        // The copy is taken before deposit changes the count, so it can be returned and passed to
        // onTake.
        ItemStack before = inSlot.m_41777_();
        // The client makes no move prediction; the server result syncs back through the slot.
        if (computer == null || p.m_9236_().f_46443_)
            return ItemStack.f_41583_;  // no networked storage reachable
        if (!(p instanceof ServerPlayer sp) || !SuitcaseNetworkOps.mayAccess(sp, computer))
            return ItemStack.f_41583_;
        BlockEntity be = p.m_9236_().m_7702_(computer);
        if (!(be instanceof ComputerSuitcaseBlockEntity))
            return ItemStack.f_41583_;
        var boxes = SuitcaseNetworkOps.boxesOf(sp, computer);
        // A copy is deposited so the slot stack changes only by the count the network actually
        // took.
        ItemStack leftover = SuitcaseNetworkOps.deposit(p.m_9236_(), boxes, inSlot.m_41777_(), sp);
        int moved = inSlot.m_41613_() - leftover.m_41613_();
        // Returning empty when nothing moved ends vanilla's repeated shift-click loop.
        if (moved <= 0) return ItemStack.f_41583_;
        inSlot.m_41774_(moved);
        slot.m_6654_();
        slot.m_142406_(p, before);
        // The player's view of network contents is refreshed only after a real deposit.
        SuitcaseNetworkOps.sendContents(sp, (ServerLevel) p.m_9236_(), computer);
        return before;
    }
}
