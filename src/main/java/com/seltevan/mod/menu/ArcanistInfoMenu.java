/*
 * Slotless menu that shows a player's arcanist stats as eleven integers. The server constructor
 * wraps live ArcanistData reads in a ContainerData; addDataSlots lets the menu system send them to
 * the client, whose buffer constructor starts from a zeroed SimpleContainerData. Getters read by
 * fixed index, so the index order in createServerData and in the getters must match.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.arcanist.AuraColor;
import com.seltevan.mod.event.IslandPresence;

import net.minecraft.network.FriendlyByteBuf;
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

public class ArcanistInfoMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");
    public static final RegistryObject<MenuType<ArcanistInfoMenu>> ARCANIST_INFO =
            MENUS.register("arcanist_info", () -> IForgeMenuType.create(ArcanistInfoMenu::new));

    /**
     * Both constructors size their data from this; it must cover cases 0 to 10 in
     * createServerData.
     */
    private static final int DATA_SIZE = 11;

    private final ContainerData data;

    /**
     * Client-side constructor; the buffer is not read, values arrive through the synced data slots
     * after opening.
     */
    public ArcanistInfoMenu(int containerId, Inventory inventory, FriendlyByteBuf buffer) {
        this(containerId, inventory, new SimpleContainerData(DATA_SIZE));
    }

    /**
     * Server-side constructor, reading stats from the inventory's owning player.
     */
    public ArcanistInfoMenu(int containerId, Inventory inventory) {
        this(containerId, inventory, createServerData(inventory.f_35978_));
    }

    private ArcanistInfoMenu(int containerId, Inventory inventory, ContainerData data) {
        super(ARCANIST_INFO.get(), containerId);
        this.data = data;
        // Registers each index as a data slot so changed values are sent to the viewing client.
        this.m_38884_(data);
    }

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }

    /**
     * On the client, every getter returns 0 until the first sync arrives.
     */
    public int getLevel() { return data.m_6413_(0); }
    public int getExp() { return data.m_6413_(1); }
    public boolean isAuraActive() { return data.m_6413_(2) == 1; }
    public int getCooldownSeconds() { return data.m_6413_(3); }
    public int getAuraSeconds() { return data.m_6413_(4); }
    public int getAuraIndex() { return data.m_6413_(5); }
    public int getDamagePercent() { return data.m_6413_(6); }
    public int getManaPercent() { return data.m_6413_(7); }
    public boolean isVertinPassive() { return data.m_6413_(8) == 1; }
    public boolean isSonettoPassive() { return data.m_6413_(9) == 1; }
    public boolean isMatildaPassive() { return data.m_6413_(10) == 1; }

    /**
     * Turns the synced ordinal from index 5 back into an AuraColor.
     */
    public AuraColor getAura() {
        return AuraColor.byOrdinalSafe(getAuraIndex());
    }

    @Override
    public boolean m_6875_(Player player) {
        // Returns true for any player, so the validity check never closes this menu.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // With no slots, shift-clicking moves nothing.
        return ItemStack.f_41583_;
    }

    private static ContainerData createServerData(Player player) {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                // Level is read for every index because cases 0, 6 and 7 all use it.
                int level = ArcanistData.getLevel(player);
                return switch (index) {
                    case 0 -> level;
                    case 1 -> ArcanistData.getExp(player);
                    case 2 -> ArcanistData.isAuraActive(player) ? 1 : 0;
                    // Integer division floors ticks to whole seconds: 39 ticks left shows as 1.
                    case 3 -> ArcanistData.getCooldownTicksLeft(player) / 20;
                    case 4 -> ArcanistData.getAuraTicksLeft(player) / 20;
                    case 5 -> ArcanistData.getAuraColor(player).ordinal();
                    case 6 -> ArcanistData.getDamageBonusPercent(level);
                    case 7 -> ArcanistData.getManaRegenPercent(level);
                    // Without a server the check yields 0 and skips the island lookup.
                    case 8 -> player.m_20194_() != null && IslandPresence.activeFor(player, "vertin") ? 1 : 0;
                    case 9 -> player.m_20194_() != null && IslandPresence.activeFor(player, "sonetto") ? 1 : 0;
                    case 10 -> player.m_20194_() != null && IslandPresence.activeFor(player, "matilda") ? 1 : 0;
                    default -> 0;
                };
            }

            @Override
            public void m_8050_(int index, int value) { }

            @Override
            public int m_6499_() {
                return DATA_SIZE;
            }
        };
    }
}
