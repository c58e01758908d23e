/*
 * Opens a broom's cargo as a chest-like menu. On the server, open() wraps the broom's NBT cargo
 * list in an EntityBackedCargo that copies stored items in and writes the whole list back on each
 * change, then sends the slot count so the client builds an empty SimpleContainer of matching
 * size. The shared constructor lays out the same slots on both sides so indexes line up. The menu
 * stays valid while the player rides the living broom, and shift-click sends only items
 * BroomData.canStore accepts into cargo.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.broom.BroomData;
import com.seltevan.mod.broom.BroomStats;
import com.seltevan.mod.entity.BroomJetEntity;

import javax.annotation.Nullable;

import net.minecraft.core.NonNullList;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Cargo container for a {@link BroomJetEntity}, backed by the broom's own
 * {@link BroomData#readCargo cargo list}.
 *
 * <p>Layout: rows × 9 cargo slots at the top, then the standard 3×9
 * player inventory and the 9-slot hotbar beneath.
 */
public class BroomJetMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(
                    ForgeRegistries.MENU_TYPES, "seltevan");

    private static final int COLS = 9; // cargo slots per row

    public static final RegistryObject<MenuType<BroomJetMenu>> BROOM_JET =
            MENUS.register("broom_jet", () -> IForgeMenuType.create(BroomJetMenu::new));

    public static void register(IEventBus bus) { MENUS.register(bus); }

    @Nullable
    private final BroomJetEntity broom;
    private final Container cargo;
    private final int rows;

    /** Client-side opener: reads the cargo size from the buffer; no backing entity. */
    public BroomJetMenu(int id, Inventory inventory, FriendlyByteBuf buffer) {
        // At least COLS slots, so a buffer value of 5 still builds a 9-slot container.
        this(id, inventory, null, new SimpleContainer(Math.max(COLS, buffer.m_130242_())));
    }

    /** Shared constructor – builds the same slot layout on server and client. */
    public BroomJetMenu(int id, Inventory inventory,
                        @Nullable BroomJetEntity broom, Container cargo) {
        super(BROOM_JET.get(), id);
        this.broom = broom;
        this.cargo = cargo;
        // Integer division: 27 slots give 3 rows, and anything under 9 still gives 1 row.
        this.rows = Math.max(1, cargo.m_6643_() / COLS);

        // ── cargo slots (top) ──────────────────────────────────────────────
        for (int r = 0; r < rows; r++) {
            for (int c = 0; c < COLS; c++) {
                int index = r * COLS + c;
                // Stops early when the container is smaller than rows × 9, such as a 5-slot cargo
                // forced to 1 row.
                if (index >= cargo.m_6643_()) break;
                this.m_38897_(new CargoSlot(cargo, index, 8 + c * 18, 20 + r * 18));
            }
        }

        // ── player inventory ───────────────────────────────────────────────
        int invTop = 20 + rows * 18 + 13;
        // Cargo is added first, then inventory indexes 9 to 35, then hotbar 0 to 8; quickMoveStack
        // relies on this order. The hotbar sits 58 pixels below the grid's top row, 54 for three
        // rows plus a 4-pixel gap.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                this.m_38897_(new Slot(inventory, c + r * 9 + 9, 8 + c * 18, invTop + r * 18));

        // ── hotbar ──────────────────────────────────────────────────────────
        for (int c = 0; c < 9; c++)
            this.m_38897_(new Slot(inventory, c, 8 + c * 18, invTop + 58));
    }

    /** Number of cargo rows. */
    public int rows() { return rows; }

    /** Whether this menu is the GUI of {@code entity}. */
    public boolean isFor(BroomJetEntity entity) { return broom != null && broom == entity; }

    // ── opening ────────────────────────────────────────────────────────────

    public static void open(ServerPlayer player, BroomJetEntity broom) {
        // Read from the broom's tag, used for the server container and sent to the client.
        int size = BroomData.slotCount(broom.broomTag());
        // Made once per open and captured by the factory, so the server menu edits this view and,
        // through it, the broom's NBT.
        Container cargo = new EntityBackedCargo(broom, size);
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider(
                        (id, inv, p) -> new BroomJetMenu(id, inv, broom, cargo),
                        Component.m_237113_("Su-01\u0432e")),
                buf -> buf.m_130130_(size));
    }

    // ── AbstractContainerMenu ──────────────────────────────────────────────

    @Override
    public boolean m_6875_(Player player) {
        // A client menu has no broom and stays valid; the server closes it once the broom dies or
        // the player stops riding it.
        return broom == null || (broom.m_6084_() && player.m_20202_() == broom);
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        // Cargo holds indexes 0 to rows × 9 - 1, matching the constructor's add order.
        int cargoEnd = rows * COLS;
        if (index < cargoEnd) {
            // Cargo to player: the reverse flag fills from the end, so the hotbar is tried first.
            if (!this.m_38903_(stack, cargoEnd, this.f_38839_.size(), true)) return ItemStack.f_41583_;
        } else if (BroomData.canStore(stack)) {
            if (!this.m_38903_(stack, 0, cargoEnd, false)) return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }
        // moveItemStackTo shrinks the stack in place; an emptied slot is cleared, otherwise marked
        // changed.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        // Returning the pre-move copy reports that something moved.
        return copy;
    }

    /** Cargo slot that only accepts items the broom can store. */
    private static final class CargoSlot extends Slot {
        CargoSlot(Container c, int index, int x, int y) { super(c, index, x, y); }
        /**
         * Checked on clicks and by moveItemStackTo, so cargo slots take only storable items.
         */
        @Override public boolean m_5857_(ItemStack stack) { return BroomData.canStore(stack); }
    }

    /** Container view onto the broom's NBT cargo list; every change rewrites the list. */
    private static final class EntityBackedCargo extends SimpleContainer {
        private final BroomJetEntity broom;
        private boolean loading;

        EntityBackedCargo(BroomJetEntity broom, int size) {
            // Never smaller than BroomStats.slots(0), whatever size is passed.
            super(Math.max(BroomStats.slots(0), size));
            this.broom = broom;
            // setItem triggers setChanged for each stored stack; the flag stops those calls from
            // writing back.
            this.loading = true;
            NonNullList<ItemStack> stored = BroomData.readCargo(broom.broomTag());
            // Stored items past the container size are not copied in.
            for (int i = 0; i < Math.min(stored.size(), m_6643_()); i++) {
                m_6836_(i, stored.get(i));
            }
            this.loading = false;
        }

        @Override
        public void m_6596_() {
            super.m_6596_();
            if (loading) return; // initial load shouldn't write back to NBT
            // Rebuilds the full list from every slot, empties included, so list order matches slot
            // order.
            NonNullList<ItemStack> out = NonNullList.m_122780_(m_6643_(), ItemStack.f_41583_);
            for (int i = 0; i < m_6643_(); i++) out.set(i, m_8020_(i));
            // Each change rewrites the broom's cargo tag with this list.
            BroomData.writeCargo(broom.broomTag(), out);
        }
    }
}
