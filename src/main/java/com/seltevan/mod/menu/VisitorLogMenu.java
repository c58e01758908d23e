/*
 * Holds a list of visitor log strings for a screen that shows them, with no slots and nothing to
 * move. The server constructs it from a list, and the client constructs it from the opening
 * buffer, which writeEntries must have filled in the format that readEntries expects.
 */
package com.seltevan.mod.menu;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Read-only menu showing the visitor log entries.
 */
public class VisitorLogMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<VisitorLogMenu>> VISITOR_LOG =
            MENUS.register("visitor_log", () -> IForgeMenuType.create(VisitorLogMenu::new));

    /**
     * On the server this is the unmodifiable List.copyOf copy; on the client it is the ArrayList
     * that readEntries builds.
     */
    private final List<String> entries;

    public VisitorLogMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(VISITOR_LOG.get(), id);
        this.entries = readEntries(buf);
    }

    /**
     * List.copyOf keeps later changes to the caller's list out of the menu and throws on null
     * elements.
     */
    public VisitorLogMenu(int id, Inventory inv, List<String> entries) {
        super(VISITOR_LOG.get(), id);
        this.entries = List.copyOf(entries);
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    public List<String> getEntries() {
        return entries;
    }

    /** Writes the entries as a varint count followed by each string. */
    public static void writeEntries(FriendlyByteBuf buf, List<String> entries) {
        // The count comes first so the reader can size its list and know when to stop; an empty
        // list writes only a zero.
        buf.m_130130_(entries.size());
        for (String e : entries) {
            buf.m_130070_(e);
        }
    }

    /** The write side's exact mirror: one varint count, then that many strings, in order. */
    private static List<String> readEntries(FriendlyByteBuf buf) {
        // The count sets the ArrayList's starting capacity, and reading stops after that many
        // strings.
        int n = buf.m_130242_();
        List<String> list = new ArrayList<>(n);
        for (int i = 0; i < n; i++) {
            list.add(buf.m_130277_());
        }
        return list;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Always true, so the menu stays open until the player closes it.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
