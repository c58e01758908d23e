/*
 * Opens the aura roll screen for one rolled color: open() builds the server menu with the color
 * ordinal directly and writes the same ordinal to the opening buffer as a VarInt, which the client
 * constructor reads back, so both sides hold the same AuraColor.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.arcanist.AuraColor;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Container for the Aura of Arcanum roll screen. Carries the rolled color's
 * ordinal to the client via an extra buffer on open; it has no slots.
 */
public class AuraRollMenu extends AbstractContainerMenu {
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(
                    ForgeRegistries.MENU_TYPES, "seltevan");
    public static final RegistryObject<MenuType<AuraRollMenu>> AURA_ROLL =
            MENUS.register("aura_roll", () -> IForgeMenuType.create(AuraRollMenu::new));

    private final int colorOrdinal;

    public AuraRollMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        super(AURA_ROLL.get(), id);
        // Must read exactly what open() wrote: one VarInt.
        this.colorOrdinal = buf.m_130242_();
    }

    /**
     * Server-side constructor, used by open() with the ordinal already known.
     */
    public AuraRollMenu(int id, Inventory inv, int colorOrdinal) {
        super(AURA_ROLL.get(), id);
        this.colorOrdinal = colorOrdinal;
    }

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    public AuraColor getColor() {
        return AuraColor.byOrdinalSafe(colorOrdinal);
    }

    public static void open(ServerPlayer player, AuraColor color) {
        // Captured once, so the menu factory and the buffer writer send the same number.
        int ord = color.ordinal();
        NetworkHooks.openScreen(player,
                new SimpleMenuProvider((id, inv, p) -> new AuraRollMenu(id, inv, ord),
                        Component.m_237113_("\u00a7dAura of Arcanum")),
                b -> b.m_130130_(ord));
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
}
