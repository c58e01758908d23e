package com.seltevan.mod.menu;

import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.item.CritterArtifactItem;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.Container;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * The Carbunclew's inventory screen: a single artifact slot backed by the entity's own
 * container, plus the player's inventory and hotbar.
 */
public class CritterMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<CritterMenu>> CRITTER =
            MENUS.register("critter", () -> IForgeMenuType.create(CritterMenu::new));

    // - The panel -----------------------------------------------------
    public static final int PANEL_W = 224;
    public static final int PANEL_H = 222;
    public static final int GAP = 6;

    // - The vanilla player inventory sits to the panel's RIGHT --------
    public static final int INV_X = 230;
    public static final int INV_W = 182;
    public static final int INV_H = 112;

    // - Slots ---------------------------------------------------------
    public static final int ARTIFACT_X = 11;
    public static final int ARTIFACT_Y = 47;

    /**
     * Top-left pixel of the first main-inventory slot; slots step 18 pixels across and down.
     */
    public static final int INV_SLOT_X = 241;
    public static final int INV_SLOT_Y = 27;

    /** Y of the hotbar row. */
    public static final int HOTBAR_Y = 85;

    /**
     * ARTIFACT is slot 0, and the player slots run from INV_FIRST inclusive to INV_END exclusive,
     * i.e. 36 slots.
     */
    private static final int ARTIFACT = 0;
    private static final int INV_FIRST = 1;
    private static final int INV_END = 37;

    /**
     * Null on the client when the id in the buffer did not resolve to a CarbunclewEntity.
     */
    @Nullable
    private final CarbunclewEntity critter;

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    /** Client-side: the entity arrives by network id, not by reference. */
    public CritterMenu(int id, Inventory inventory, FriendlyByteBuf buf) {
        // The server must write the entity's network id into the buffer.
        this(id, inventory,
                inventory.f_35978_.m_9236_().m_6815_(buf.m_130242_()) instanceof CarbunclewEntity c ? c : null);
    }

    public CritterMenu(int id, Inventory inventory, @Nullable CarbunclewEntity critter) {
        super(CRITTER.get(), id);
        this.critter = critter;

        // The one-slot fallback keeps slot indices aligned with the server's layout.
        Container artifact = critter != null ? critter.artifactContainer()
                : new SimpleContainer(1);

        // Added first so that it is slot 0, matching ARTIFACT.
        this.m_38897_(new ArtifactSlot(artifact, 0, ARTIFACT_X, ARTIFACT_Y));

        // Main inventory rows, then the hotbar.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) {
                // Container index 9 + col + row*9 maps rows 0–2 onto player inventory indices
                // 9–35, e.g. row 2, col 8 is 35.
                this.m_38897_(new Slot(inventory, 9 + col + row * 9,
                        INV_SLOT_X + col * 18, INV_SLOT_Y + row * 18));
            }
        }
        for (int col = 0; col < 9; col++) {
            // Hotbar slots use player inventory indices 0–8 and become menu slots 28–36.
            this.m_38897_(new Slot(inventory, col, INV_SLOT_X + col * 18, HOTBAR_Y));
        }
    }

    @Nullable
    public CarbunclewEntity critter() {
        return critter;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Valid only while the entity exists and is alive, is owned by this player, and is within
        // 64 squared (8 blocks).
        return critter != null && critter.m_6084_()
                && critter.isOwnedBy(player)
                && player.m_20280_(critter) <= 64.0D;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click: moves the whole stack between the artifact slot and the player's slots.
        Slot slot = this.f_38839_.get(index);
        if (!slot.m_6657_()) return ItemStack.f_41583_;

        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();

        if (index == ARTIFACT) {
            // Artifact out to the player's inventory.
            if (!this.m_38903_(stack, INV_FIRST, INV_END, true)) {
                return ItemStack.f_41583_;
            }
        } else {
            // Only artifacts may go into the artifact slot.
            if (!(stack.m_41720_() instanceof CritterArtifactItem)) {
                return ItemStack.f_41583_;
            }
            if (!this.m_38903_(stack, ARTIFACT, ARTIFACT + 1, false)) {
                return ItemStack.f_41583_;
            }
        }

        // The merge shrinks the stack in place: an emptied slot is cleared, and a partial move
        // only marks the slot changed.
        if (stack.m_41619_()) {
            slot.m_5852_(ItemStack.f_41583_);
        } else {
            slot.m_6654_();
        }
        // Returns a copy taken before the merge, describing what the slot held.
        return copy;
    }

    /** Holds a single artifact item. */
    static class ArtifactSlot extends Slot {
        ArtifactSlot(Container container, int index, int x, int y) {
            super(container, index, x, y);
        }

        @Override
        public boolean m_5857_(ItemStack stack) {
            return stack.m_41720_() instanceof CritterArtifactItem;
        }

        @Override
        public int m_6641_() {
            // Caps the slot at one item, even for stackable artifacts.
            return 1;
        }
    }
}
