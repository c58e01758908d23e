package com.seltevan.mod.menu;

import com.seltevan.mod.event.SothebyBondEvents;
import com.seltevan.mod.money.Sharpodonty;
import com.seltevan.mod.money.SothebyDesk;
import com.seltevan.mod.money.SothebyMarket;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Sotheby's: sell carried goods for Sharpodonty at the day's market price, capped by a
 * daily purse.
 *
 * Stateless screen: prices and the purse are re-read from the server every time the page
 * repaints (see {@link #liveData}). The player's bond with Sotheby (see
 * {@link SothebyBondEvents}) is applied on top of the day's price.
 */
public class SothebyMenu extends AbstractContainerMenu {

    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<SothebyMenu>> SOTHEBY = MENUS.register(
            "sotheby",
            () -> IForgeMenuType.create(SothebyMenu::new));

    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }

    // Button ids sent client -> server. Sell-one sells up to SELL_ONE_UNITS per click;
    // sell-all ids start at SELL_ALL_BASE, so the market must fit below it.
    public static final int SELL_ONE_BASE = 0;
    public static final int SELL_ALL_BASE = 64;
    public static final int SELL_ONE_UNITS = 16;
    static {
        // Fails class loading if the catalog would reach the sell-all ids. With 64 goods, good
        // 63's sell-one id is 63 and sell-all starts at 64. A 65th good would have sell-one id 64,
        // which would be read as sell-all for good 0.
        if (SothebyMarket.count() > SELL_ALL_BASE) {
            throw new IllegalStateException("SothebyMarket has " + SothebyMarket.count()
                    + " goods, which overruns SELL_ALL_BASE=" + SELL_ALL_BASE);
        }
    }

    // ContainerData slots.
    public static final int DATA_YEAR = 0;
    public static final int DATA_DAY = 1;
    public static final int DATA_PURSE = 2;
    public static final int DATA_SPENT = 3;
    public static final int DATA_SIZE = 4;

    private final Player player;
    private final ContainerData data;

    /** Client-side constructor — data arrives from the server. */
    public SothebyMenu(int windowId, Inventory inventory, FriendlyByteBuf buf) {
        // The open packet carries no payload, and all state arrives through the data slots.
        this(windowId, inventory.f_35978_, new SimpleContainerData(DATA_SIZE));
    }

    /** Server-side constructor — live lambda data. */
    public SothebyMenu(int windowId, Player player) {
        this(windowId, player, liveData(player));
    }

    private SothebyMenu(int windowId, Player player, ContainerData data) {
        super(SOTHEBY.get(), windowId);
        this.player = player;
        this.data = data;
        this.m_38884_(this.data);
    }

    /** Open the screen for a player (server side). */
    public static void open(ServerPlayer player) {
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new SothebyMenu(id, p),
                Component.m_237113_("Sotheby")), buf -> {});
    }

    /** Game-clock year, floored at 1900 — lot of the year and pricing hang off it. */
    public int year() { return Math.max(1900, data.m_6413_(DATA_YEAR)); }
    /** Market day. */
    public long day() { return Math.max(0, data.m_6413_(DATA_DAY)); }
    /** Today's purse, in Sharpodonty. */
    public int purse() { return Math.max(0, data.m_6413_(DATA_PURSE)); }
    /** Sharpodonty paid out by Sotheby so far today. */
    public int spent() { return Math.max(0, data.m_6413_(DATA_SPENT)); }
    /** What is left of today's purse. */
    public int purseLeft() { return Math.max(0, purse() - spent()); }

    /** Today's sale price for a good, Sharpodonty per unit, including your Sotheby bond. */
    public int price(int good) {
        if (good < 0 || good >= SothebyMarket.count()) return 0;
        return withBond(SothebyMarket.price(year(), day(), good));
    }

    /** Price per the player's bond with Sotheby — the exact same adjustment {@link #m_6366_} applies on a sale. */
    private int withBond(int base) {
        int bond = SothebyBondEvents.priceBonusPercent(player);
        // A zero or negative bond leaves the price unchanged, and a negative base reads as 0.
        if (bond <= 0 || base <= 0) return Math.max(0, base);
        // Rounds up to the next whole Sharpodonty. For example, base 7 with a 15% bond gives
        // (7*115+99)/100 = 9. The long math and the MAX_VALUE clamp stop overflow on large prices.
        return (int) Math.min(Integer.MAX_VALUE, ((long) base * (100 + bond) + 99L) / 100L);
    }

    /** Whether a good is on the block today. */
    public boolean onBoard(int good) {
        return good >= 0 && good < SothebyMarket.count() && SothebyMarket.onBoard(year(), day(), good);
    }

    /** Whether this good is this year's lot. */
    public boolean isLotOfTheYear(int good) {
        return good == SothebyMarket.lotOfTheYear(year());
    }

    /** How much of a good the player is carrying. */
    public int carrying(int good) {
        Item item = itemOf(good);
        return item == null ? 0 : player.m_150109_().m_18947_(item);
    }

    /** The player's Sharpodonty balance, straight off the player. */
    public int balance() { return Sharpodonty.get(player); }

    @Override
    public boolean m_6366_(Player who, int buttonId) {
        if (who.m_9236_().m_5776_()) return false;
        if (!(who instanceof ServerPlayer sp)) return false;
        boolean all = buttonId >= SELL_ALL_BASE;
        // Ids below 64 are sell-one and ids from 64 up are sell-all. For example, id 70 sells all
        // of good 6.
        int good = all ? buttonId - SELL_ALL_BASE : buttonId - SELL_ONE_BASE;
        if (good < 0 || good >= SothebyMarket.count()) return false;
        Item item = itemOf(good);
        if (item == null) return false;

        // The sale re-reads year, day and purse from the desk on the server rather than trusting
        // the client's synced values.
        int year = SothebyDesk.year(sp);
        long today = SothebyDesk.marketDay(sp);
        int unit = withBond(SothebyMarket.price(year, today, good));
        int purseLeft = SothebyDesk.purseLeft(sp);
        int have = sp.m_150109_().m_18947_(item);
        int wanted = all ? have : Math.min(have, SELL_ONE_UNITS);
        // The remaining purse caps how many units can be sold.
        int units = SothebyMarket.affordable(year, today, good, purseLeft, wanted);
        if (unit > 0) units = Math.min(units, purseLeft / unit);
        if (units <= 0) return false;
        int taken = removeItems(sp, item, units);
        if (taken <= 0) return false;
        // Paid counts only the items actually removed, so a short inventory never pays for missing
        // units. The purse cap at the bonded price keeps the product within the remaining purse.
        int paid = taken * unit;
        // The purse is debited before the player is credited. Both happen only after the items are
        // gone.
        SothebyDesk.spend(sp, paid);
        Sharpodonty.add(sp, paid);
        sp.m_213846_(Component
                .m_237113_("§8[§6Sotheby§8] §r" + taken + "x " + SothebyMarket.label(good)
                        + " §7→ §6" + paid + " §7Sharpodonty"));
        m_38946_();
        return true;
    }

    @Override
    public boolean m_6875_(Player who) {
        // Usable from anywhere.
        return true;
    }

    @Override
    public ItemStack m_7648_(Player who, int index) {
        return ItemStack.f_41583_; // no slots to shift
    }

    /** The {@link Item} a market entry sells, or null when it doesn't resolve right now. */
    @Nullable
    public static Item itemOf(int good) {
        if (good < 0 || good >= SothebyMarket.count()) return null;
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(SothebyMarket.id(good)));
        return (item == null || item == Items.f_41852_) ? null : item;
    }

    /** Pull up to {@code count} of an item out of the player's inventory. Returns how many were removed. */
    private static int removeItems(Player who, Item item, int count) {
        Inventory inv = who.m_150109_();
        int remaining = count;
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            // Empty stacks are skipped explicitly, so an empty slot is never counted toward the
            // item.
            if (stack.m_41619_() || !stack.m_150930_(item)) continue;
            int take = Math.min(remaining, stack.m_41613_());
            stack.m_41774_(take);
            remaining -= take;
        }
        // Returns how many were removed, which may be less than asked for, and 0 if none are
        // carried.
        return count - remaining;
    }

    /**
     * Server-side live data: re-read from {@link SothebyDesk} every time the page polls it,
     * rather than captured once at open.
     */
    private static ContainerData liveData(Player player) {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                switch (index) {
                    case DATA_YEAR:  return SothebyDesk.year(player);
                    // Narrowed to int for syncing. The day() accessor on the client then floors
                    // negative values at 0.
                    case DATA_DAY:   return (int) SothebyDesk.marketDay(player);
                    case DATA_PURSE: return SothebyDesk.purseToday(player);
                    case DATA_SPENT: return SothebyDesk.spentToday(player);
                    default: return 0;
                }
            }

            @Override
            public void m_8050_(int index, int value) { /* server -> client only */ }

            @Override
            public int m_6499_() { return DATA_SIZE; }
        };
    }
}
