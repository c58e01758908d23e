/*
 * Lets a player seal one item into the wrapped keepsake in a given hand. openFor opens the screen
 * on the server and writes the hand into the extra data, and the client constructor reads it back.
 * Both sides then build the same layout: the keepsake slot at index 0, 27 inventory slots at 1–27
 * and 9 hotbar slots at 28–36. An item placed in the slot changes its container, which calls the
 * menu's change handler, and on the server that seals the item into the held stack. Closing with
 * nothing sealed hands any leftover item back.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.item.WrappedKeepsakeItem;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Container;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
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
 * Screen for a wrapped keepsake held in hand. One slot: whatever is placed
 * into it gets sealed into the keepsake.
 */
public class KeepsakeMenu extends AbstractContainerMenu {
    /**
     * It needs register on the mod bus before KEEPSAKE.get() in the constructor can resolve.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<KeepsakeMenu>> KEEPSAKE =
            MENUS.register("keepsake", () -> IForgeMenuType.create(KeepsakeMenu::new));

    public static void register(final IEventBus modBus) {
        MENUS.register(modBus);
    }

    // The one slot.
    private static final int SLOT_X = 80;
    private static final int SLOT_Y = 35;

    /**
     * Top-left pixel of the 3×9 inventory grid; slots sit 18 pixels apart, so the rows fall at y
     * 84, 102 and 120, and the hotbar at 142 leaves a gap below them.
     */
    private static final int INV_X = 8;
    private static final int INV_Y = 84;
    private static final int HOTBAR_Y = 142;

    /**
     * Used to tell client from server when the slot changes.
     */
    private final Player player;
    /**
     * The validity check reads this hand again to see whether the keepsake is still held.
     */
    private final InteractionHand hand;
    /** The keepsake stack being opened. */
    private final ItemStack keepsake;
    /** The one slot, mirroring what the keepsake holds. */
    private final Container slotOne = new SimpleContainer(1) {
        @Override
        public void m_6596_() {
            super.m_6596_();
            KeepsakeMenu.this.m_6199_(this);
        }
    };

    /**
     * Opens the keepsake screen for the stack in the given hand.
     */
    public static void openFor(final ServerPlayer player, final InteractionHand hand) {
        // The provider builds the server menu, and the trailing lambda writes the hand into the
        // buffer that the client constructor reads back.
        NetworkHooks.openScreen(player, new MenuProvider() {
            @Override
            public Component m_5446_() {
                return Component.m_237115_(
                        "item.seltevan.wrapped_keepsake");
            }

            @Override
            public AbstractContainerMenu m_7208_(final int id, final Inventory inv, final Player p) {
                return new KeepsakeMenu(id, inv, hand);
            }
        }, buf -> buf.m_130068_(hand));
    }

    /** Client side reconstruction. */
    public KeepsakeMenu(final int id, final Inventory inv, final FriendlyByteBuf buf) {
        // Reads the hand as an enum, matching what openFor writes.
        this(id, inv, buf.m_130066_(InteractionHand.class));
    }

    public KeepsakeMenu(final int id, final Inventory inv, final InteractionHand hand) {
        super(KEEPSAKE.get(), id);
        // Player and keepsake are assigned before the slot is filled below, because filling it
        // fires the change handler, which reads both.
        this.player = inv.f_35978_;
        this.hand = hand;
        // The stack in the hand itself; sealing writes into it, and the validity check compares
        // against this same object.
        this.keepsake = inv.f_35978_.m_21120_(hand);

        // Show whatever is already sealed inside.
        slotOne.m_6836_(0, WrappedKeepsakeItem.contents(keepsake));

        // The only slot. It rejects keepsakes themselves, and everything once sealed.
        this.m_38897_(new Slot(slotOne, 0, SLOT_X, SLOT_Y) {
            @Override
            public boolean m_5857_(final ItemStack stack) {
                // Rejecting keepsakes stops one being sealed inside another.
                if (stack.m_41720_() instanceof WrappedKeepsakeItem) {
                    return false;
                }
                return !WrappedKeepsakeItem.isSealed(keepsake);
            }

            @Override
            public boolean m_8010_(final Player p) {
                // Once sealed, the content can no longer be taken out.
                return !WrappedKeepsakeItem.isSealed(keepsake);
            }

            @Override
            public int m_6641_() {
                // Max size 1 means exactly one item is sealed, even when a full stack is offered.
                return 1;
            }
        });

        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Main inventory indices 9–35; for example row 2, col 8 gives 8 + 18 + 9 = 35,
                // drawn at x 152, y 120.
                m_38897_(new Slot(inv, col + row * 9 + 9, INV_X + col * 18, INV_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar indices 0–8 are drawn on their own row.
            m_38897_(new Slot(inv, col, INV_X + col * 18, HOTBAR_Y));
        }
    }

    @Override
    public void m_6199_(final Container container) {
        super.m_6199_(container);
        // Changes from other containers, and the client copy, stop after the default handling, so
        // sealing runs only on the server.
        if (container != slotOne || player.m_9236_().f_46443_) {
            return;
        }
        // Placing an item into an unsealed keepsake seals it in.
        final ItemStack placed = slotOne.m_8020_(0);
        if (placed.m_41619_()) {
            return;
        }
        // Besides refusing a second seal, this check ends the re-entry from the setItem below,
        // which changes the container again and calls this method once more.
        if (WrappedKeepsakeItem.isSealed(keepsake)) {
            return;
        }
        WrappedKeepsakeItem.seal(keepsake, placed);
        // Refreshes the slot from what the keepsake now holds, then sends the new state to the
        // client.
        slotOne.m_6836_(0, WrappedKeepsakeItem.contents(keepsake));
        m_38946_();
    }

    @Override
    public void m_6877_(final Player p) {
        super.m_6877_(p);
        // Leftovers are returned only on the server, so the item is not handed over twice.
        if (p.m_9236_().f_46443_) {
            return;
        }
        // An unsealed item left in the slot goes back to the player.
        if (WrappedKeepsakeItem.isSealed(keepsake)) {
            return;
        }
        // The item is taken out of the slot, then given to the inventory or dropped at the player
        // when there is no room.
        final ItemStack left = slotOne.m_8016_(0);
        if (left.m_41619_()) {
            return;
        }
        if (!p.m_150109_().m_36054_(left)) {
            p.m_36176_(left, false);
        }
    }

    @Override
    public boolean m_6875_(final Player p) {
        // Valid while the same keepsake stack stays in the hand.
        return p.m_21120_(hand) == keepsake && !keepsake.m_41619_();
    }

    public ItemStack keepsake() {
        return keepsake;
    }

    @Override
    public ItemStack m_7648_(final Player p, final int index) {
        final Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) {
            return ItemStack.f_41583_;
        }
        // Shift-clicking the keepsake slot does nothing; from the inventory, items only try slot
        // 0, where the placement rule and max size 1 limit the move.
        if (index == 0) {
            return ItemStack.f_41583_;
        }
        final ItemStack stack = slot.m_7993_();
        if (!this.m_38903_(stack, 0, 1, false)) {
            return ItemStack.f_41583_;
        }
        // Marks the source slot changed after the move; the method returns the empty stack in
        // every case.
        slot.m_6654_();
        return ItemStack.f_41583_;
    }
}
