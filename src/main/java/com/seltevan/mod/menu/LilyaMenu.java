package com.seltevan.mod.menu;

import com.seltevan.mod.broom.BroomData;
import com.seltevan.mod.broom.BroomStats;
import com.seltevan.mod.item.BroomJetItem;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.money.Sharpodonty;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Lilya's broom upgrade shop. It is a client-synced snapshot of the held broom's
 * {@link BroomStats.Track track levels}, the player's {@link Sharpodonty coins} and
 * rough-silver count, with buy buttons that spend both and raise the matching level
 * on the broom in hand.
 */
public class LilyaMenu extends AbstractContainerMenu {

    /**
     * Menu types are registered under the "seltevan" namespace, and register must hand this
     * register to the mod event bus before LILYA.get() is used.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<LilyaMenu>> LILYA =
            MENUS.register("lilya", () -> IForgeMenuType.create(LilyaMenu::new));

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    // Synced snapshot: one slot per track level, then coin (low and high 16 bits), ingots, hasBroom.
    public static final int DATA_SIZE = BroomStats.Track.values().length + 4;
    /**
     * The extra slots follow the track slots. With 4 tracks, coin is 4 and 5, ingots 6, hasBroom 7
     * and DATA_SIZE is 8, so adding a track shifts them all, and client and server must agree.
     */
    private static final int I_COIN = BroomStats.Track.values().length;
    private static final int I_COIN_HIGH = I_COIN + 1;
    private static final int I_INGOTS = I_COIN_HIGH + 1;
    private static final int I_HAS_BROOM = I_INGOTS + 1;

    private final ContainerData data;

    /** Persistent-data flag set the first time Lilya gives a player a broom. */
    private static final String GAVE_BROOM = "seltevan.lilya.gaveBroom";

    /** Client → server buttons: upgrade tracks are 0..TRACKS-1; charts are CHART_BUTTON+i. */
    public static final int CHART_BUTTON = 100;

    /**
     * This client-side constructor ignores the buffer. Every value starts at 0 and arrives later
     * through the synced data.
     */
    public LilyaMenu(int id, Inventory inv, FriendlyByteBuf buf) {
        this(id, inv, new SimpleContainerData(DATA_SIZE));
    }

    public LilyaMenu(int id, Inventory inv, ContainerData data) {
        super(LILYA.get(), id);
        this.data = data;
        m_38884_(data);
    }

    /** Open Lilya for {@code player} and sync the current snapshot. */
    public static void open(ServerPlayer player) {
        // The gift runs before the snapshot so a newly given broom is already counted when the
        // screen opens.
        giveFirstBroom(player);
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                (id, inv, p) -> new LilyaMenu(id, inv, snapshot(p)),
                Component.m_237113_("Lilya")), buf -> { });
    }

    /** Hand the player their first broom once — they need one before anything else. */
    private static void giveFirstBroom(ServerPlayer player) {
        CompoundTag persist = player.getPersistentData();
        // The flag is set before the broom is handed over, so reopening never gives a second
        // broom.
        if (persist.m_128471_(GAVE_BROOM)) return;
        persist.m_128379_(GAVE_BROOM, true);
        ItemStack broom = new ItemStack(ModItems.BROOM_JET.get());
        BroomData.initialise(broom.m_41784_());
        // The broom goes straight into the main hand only when no broom is held and that hand is
        // empty. Otherwise it goes to the inventory, with a fallback when adding fails.
        if (heldBroom(player).m_41619_() && player.m_21205_().m_41619_()) {
            player.m_21008_(InteractionHand.MAIN_HAND, broom);
        } else if (!player.m_36356_(broom)) {
            player.m_36176_(broom, false);
        }
        say(player, "Take it. It's a spare, it's older than you, and it flies better than you will.");
    }

    private static ContainerData snapshot(Player player) {
        SimpleContainerData d = new SimpleContainerData(DATA_SIZE);
        ItemStack broom = heldBroom(player);
        // With no broom held, every level reads 0 and hasBroom reads 0.
        CompoundTag tag = broom.m_41619_() ? null : broom.m_41784_();
        for (BroomStats.Track track : BroomStats.Track.values()) {
            // Each slot index is the track ordinal, so reordering Track changes the synced layout.
            d.m_8050_(track.ordinal(), tag == null ? 0 : BroomData.level(tag, track));
        }
        int coin = Sharpodonty.get(player);
        d.m_8050_(I_COIN, coin & 0xFFFF);
        d.m_8050_(I_COIN_HIGH, coin >>> 16);
        d.m_8050_(I_INGOTS, player.m_150109_().m_18947_(ModItems.ROUGH_SILVER_INGOT.get()));
        d.m_8050_(I_HAS_BROOM, broom.m_41619_() ? 0 : 1);
        return d;
    }

    /** The first broom held in either hand, or {@link ItemStack#f_41583_}. */
    public static ItemStack heldBroom(Player player) {
        // The main hand is checked before the off hand, so a broom in the main hand wins.
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_41720_() instanceof BroomJetItem) return held;
        }
        return ItemStack.f_41583_;
    }

    public int levelOf(BroomStats.Track track) { return data.m_6413_(track.ordinal()); }
    public int coin() { return (data.m_6413_(I_COIN) & 0xFFFF) | (data.m_6413_(I_COIN_HIGH) << 16); }
    public int ingots() { return data.m_6413_(I_INGOTS); }
    public boolean hasBroom() { return data.m_6413_(I_HAS_BROOM) == 1; }

    /** Whether the next level of {@code track} can be bought right now (client-side affordance check). */
    public boolean canAfford(BroomStats.Track track) {
        int level = levelOf(track);
        // Level 5 is the cap, the same as the server check in m_6366_. Costs are looked up by the
        // current level, so buying level 3 from level 2 costs coinCost(2) and ingotCost(2).
        if (!hasBroom() || level >= 5) return false;
        return coin() >= BroomStats.coinCost(level) && ingots() >= BroomStats.ingotCost(level);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Only the server side commits a purchase. Client calls always return false.
        if (!(player instanceof ServerPlayer sp)) return false;
        // Ids of 100 and above select charts, so id 102 buys chart 2.
        if (id >= CHART_BUTTON) return buyChart(sp, id - CHART_BUTTON);

        BroomStats.Track[] tracks = BroomStats.Track.values();
        if (id < 0 || id >= tracks.length) return false;
        BroomStats.Track track = tracks[id];

        ItemStack broom = heldBroom(sp);
        if (broom.m_41619_()) { say(sp, "Show me the broom first. I don't upgrade thin air."); return false; }
        CompoundTag tag = broom.m_41784_();
        // An uninitialised broom tag is set up before its level is read.
        if (!BroomData.initialised(tag)) BroomData.initialise(tag);

        int level = BroomData.level(tag, track);
        if (level >= 5) {
            say(sp, "That's as far as " + track.display().toLowerCase() + " goes. Even for me."); return false;
        }
        int coinCost = BroomStats.coinCost(level);
        int ingotCost = BroomStats.ingotCost(level);
        // Both currencies are checked before anything is spent, so a refusal never leaves a
        // partial charge.
        if (Sharpodonty.get(sp) < coinCost) { say(sp, "Come back with " + coinCost + ". I don't do credit."); return false; }
        if (sp.m_150109_().m_18947_(ModItems.ROUGH_SILVER_INGOT.get()) < ingotCost) {
            say(sp, "I need " + ingotCost + " rough silver. Coin won't stand in for it."); return false;
        }

        // Commit: spend both currencies, raise the level, then re-sync so the buttons reflect reality.
        if (!Sharpodonty.spend(sp, coinCost)) return false;
        // The ingot count was checked above, so taking the ingots can span several stacks and
        // still reach the full amount.
        takeIngots(sp, ingotCost);
        BroomData.setLevel(tag, track, level + 1);
        // Re-syncing keeps the client's canAfford in step with what was actually spent.
        refresh(sp);
        say(sp, track.display() + " " + (level + 1) + ". "
                + track.valueAt(level + 1) + ". Try not to embarrass it.");
        return true;
    }

    /** Sell a chart: charge its coin price, then hand over a freshly drawn map. */
    private boolean buyChart(ServerPlayer sp, int index) {
        // An out-of-range chart index is rejected before any lookup.
        if (index < 0 || index >= LilyaCharts.CHARTS.size()) return false;
        LilyaCharts.Chart chart = LilyaCharts.CHARTS.get(index);
        if (Sharpodonty.get(sp) < chart.price()) {
            say(sp, "A chart is " + chart.price() + ". I drew it; I'm not giving it away."); return false;
        }
        // The map is drawn before charging, so a null result costs the player nothing.
        ItemStack map = LilyaCharts.draw(sp, chart);
        if (map == null) {
            say(sp, "I've flown everywhere near where you came in. There's none left I haven't charted.");
            return false;
        }
        if (!Sharpodonty.spend(sp, chart.price())) return false;
        // If the map cannot be added to the inventory, the fallback branch handles it.
        if (!sp.m_36356_(map)) sp.m_36176_(map, false);
        refresh(sp);
        say(sp, "Here. Don't get lost — I'm not coming to find you.");
        return true;
    }

    private static void takeIngots(ServerPlayer sp, int amount) {
        int left = amount;
        // Slots are walked in order, and the loop stops as soon as the amount is covered.
        for (int i = 0; i < sp.m_150109_().m_6643_() && left > 0; i++) {
            ItemStack st = sp.m_150109_().m_8020_(i);
            if (st.m_150930_(ModItems.ROUGH_SILVER_INGOT.get())) {
                int take = Math.min(left, st.m_41613_());
                st.m_41774_(take);
                left -= take;
            }
        }
    }

    private void refresh(ServerPlayer sp) {
        ContainerData fresh = snapshot(sp);
        // Values are copied into the existing data object rather than replacing it, since the menu
        // keeps the object it was built with.
        for (int i = 0; i < DATA_SIZE; i++) data.m_8050_(i, fresh.m_6413_(i));
        m_38946_();
    }

    private static void say(ServerPlayer sp, String line) {
        sp.m_5661_(
                Component.m_237113_("§8[§bLilya§8] §r" + line).m_130940_(ChatFormatting.WHITE), true);
    }

    /**
     * This menu stays valid with no distance or entity check.
     */
    @Override
    public boolean m_6875_(Player player) {
        return true;
    }

    /**
     * The menu has no slots, so there is never anything to move.
     */
    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }
}
