/*
 * Runs a shop in which button ids sent from the trade screen are turned into purchases paid for
 * with storm fragments from the player's inventory. The server builds the menu with the merchant
 * entity and a counter that reads the fragment total live. The client builds it from the entity id
 * in the opening buffer, with a one-slot data holder that is filled by syncing. m_6366_ checks the
 * balance, removes the price slot by slot through removeFragments, hands over the reward through
 * give and then calls m_38946_. m_6875_ keeps the menu open only while the merchant is present and
 * near.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.QuestSyncPacket;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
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

/**
 * Vertin's shop: items bought with storm fragments.
 */
public class VertinTradeMenu extends AbstractContainerMenu {
    /**
     * Each menu class in this package has its own DeferredRegister under the same namespace, so
     * register(bus) has to be called for this one before VERTIN_TRADE.get() is used in the
     * constructor.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<VertinTradeMenu>> VERTIN_TRADE =
            MENUS.register("vertin_trade", () -> IForgeMenuType.create(VertinTradeMenu::new));

    // Button ids sent by the trade screen.
    public static final int OPEN_LEDGER = 0;
    /**
     * Ids 1 to 5 have their prices written inline in m_6366_ (10, 25, 6, 15 and 20 fragments); ids
     * 6 to 8 use the COST_ constants below.
     */
    public static final int TRADE_CRITICAL = 1;
    public static final int TRADE_UMBRELLA = 2;
    public static final int TRADE_SHARD = 3;
    public static final int TRADE_HOFMANN = 4;
    public static final int TRADE_AURA = 5;
    public static final int TRADE_MYTH_MURAL = 6;
    public static final int TRADE_MURAL_FRAGMENTS = 7;
    public static final int TRADE_RAINDROP = 8;

    /**
     * Prices for the three trades routed through exchange; the mural fragment trade hands out
     * MURAL_FRAGMENTS_PER_TRADE items for COST_MURAL_FRAGMENTS, so 4 fragments buy a stack of 3.
     */
    public static final int COST_MYTH_MURAL = 20;
    public static final int COST_MURAL_FRAGMENTS = 4;
    public static final int MURAL_FRAGMENTS_PER_TRADE = 3;
    public static final int COST_RAINDROP = 2;

    /**
     * Null on the client when the buffer's id does not resolve to a VertinEntity, and null on the
     * server when the caller passes none; m_6875_ handles a null value separately.
     */
    @Nullable private final VertinEntity vertinEntity;
    private final Player player;

    // Slot 0 holds the player's storm fragment count: read live on the server, synced to the client.
    private final ContainerData data;

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    // Client side: the buffer carries Vertin's entity id.
    public VertinTradeMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // The id is read with readInt, so the opening buffer must have been written with writeInt;
        // the data holder starts at zero until the synced value arrives.
        this(containerId, inventory.f_35978_, findEntity(inventory.f_35978_, buf.readInt()),
                new SimpleContainerData(1));
    }

    // Server side: the fragment count is read from the player's inventory.
    public VertinTradeMenu(int containerId, Player player, @Nullable VertinEntity vertin) {
        this(containerId, player, vertin, createServerData(player));
    }

    /**
     * Both public constructors end here; passing the data to m_38884_ is what lets slot 0 reach
     * the client.
     */
    private VertinTradeMenu(int containerId, Player player, @Nullable VertinEntity vertin, ContainerData data) {
        super(VERTIN_TRADE.get(), containerId);
        this.player = player;
        this.vertinEntity = vertin;
        this.data = data;
        m_38884_(data);
    }

    public int getFragmentCount() {
        return data.m_6413_(0);
    }

    @Override
    public boolean m_6366_(Player player, int id) {
        // Trades run only on the server, so a client-side call returns false without touching the
        // inventory.
        if (player.m_9236_().m_5776_()) return false;
        if (!(player.m_9236_() instanceof ServerLevel)) return false;

        // Counted once before the switch; every price check below compares against this single
        // value.
        int fragments = player.m_150109_().m_18947_(ModItems.STORM_FRAGMENT.get());

        // Returns true only when a ledger sync is sent or a trade completes; unknown ids and short
        // balances return false and change nothing.
        return switch (id) {
            case OPEN_LEDGER -> {
                // Sends the player's quest state for the ledger view.
                if (player instanceof ServerPlayer sp) {
                    ModNetwork.sendToPlayer(sp, QuestSyncPacket.forPlayer(sp));
                    yield true;
                }
                yield false;
            }
            // Same steps as exchange with the price inline: refuse below the price, then remove,
            // give and call m_38946_ in that order.
            case TRADE_CRITICAL -> {
                if (fragments < 10) yield false;
                removeFragments(player, 10);
                give(player, new ItemStack(ModItems.CRITICAL_POINT.get()));
                m_38946_();
                yield true;
            }
            case TRADE_UMBRELLA -> {
                if (fragments < 25) yield false;
                removeFragments(player, 25);
                give(player, new ItemStack(ModItems.EQUILIBRIUM_UMBRELLA.get()));
                m_38946_();
                yield true;
            }
            case TRADE_SHARD -> {
                if (fragments < 6) yield false;
                removeFragments(player, 6);
                give(player, new ItemStack(ModItems.ARCANIST_SHARD.get()));
                m_38946_();
                yield true;
            }
            case TRADE_HOFMANN -> {
                if (fragments < 15) yield false;
                removeFragments(player, 15);
                give(player, new ItemStack(ModItems.HOFMANN_KNOT.get()));
                m_38946_();
                yield true;
            }
            case TRADE_AURA -> {
                if (fragments < 20) yield false;
                removeFragments(player, 20);
                give(player, new ItemStack(ModItems.AURA_OF_ARCANUM.get()));
                m_38946_();
                yield true;
            }
            case TRADE_MYTH_MURAL -> exchange(player, fragments, COST_MYTH_MURAL, new ItemStack(ModItems.MYTH_MURAL.get()));
            case TRADE_MURAL_FRAGMENTS -> exchange(player, fragments, COST_MURAL_FRAGMENTS,
                    new ItemStack(ModItems.MURAL_FRAGMENT.get(), MURAL_FRAGMENTS_PER_TRADE));
            case TRADE_RAINDROP -> exchange(player, fragments, COST_RAINDROP, new ItemStack(ModItems.RISING_RAINDROP.get()));
            default -> false;
        };
    }

    /**
     * Shared path for ids 6 to 8; with 3 fragments and cost 4 it returns false before anything is
     * removed.
     */
    private boolean exchange(Player player, int fragments, int cost, ItemStack reward) {
        if (fragments < cost) return false;
        removeFragments(player, cost);
        give(player, reward);
        m_38946_();
        return true;
    }

    @Override
    public boolean m_6875_(Player player) {
        // A removed merchant can't be talked to, and the player must stay within 6 blocks.
        if (vertinEntity != null) {
            // Both conditions must hold; the menu closes as soon as the merchant is removed or the
            // player moves out of range.
            return !vertinEntity.m_213877_() && vertinEntity.m_20280_(player) <= 36;
        }
        // Client-side: the merchant check happens server-side.
        return player.m_9236_().m_5776_();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_;
    }

    /**
     * Walks the inventory in slot order, emptying matching stacks until the count is met; for
     * example, count 10 with stacks of 4 then 8 takes 4, then 6, leaving 2 in the second stack.
     * The caller's earlier balance check is what ensures enough is found.
     */
    private static void removeFragments(Player player, int count) {
        Inventory inv = player.m_150109_();
        int remaining = count;
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack slot = inv.m_8020_(i);
            if (slot.m_41619_() || !slot.m_150930_(ModItems.STORM_FRAGMENT.get())) continue;
            int take = Math.min(remaining, slot.m_41613_());
            slot.m_41774_(take);
            remaining -= take;
        }
    }

    /**
     * Uses the returned boolean of m_36356_ to decide whether to fall back to m_36176_ with the
     * same stack.
     */
    private static void give(Player player, ItemStack stack) {
        // drop rather than lose what won't fit
        if (!player.m_36356_(stack)) player.m_36176_(stack, false);
    }

    /**
     * Reads the fragment count afresh on each call rather than storing it, so purchases and
     * pickups show up without extra bookkeeping; any index other than 0 reads 0 and writes are
     * ignored.
     */
    private static ContainerData createServerData(Player player) {
        return new ContainerData() {
            @Override public int m_6413_(int index) {
                return index == 0 ? player.m_150109_().m_18947_(ModItems.STORM_FRAGMENT.get()) : 0;
            }
            @Override public void m_8050_(int index, int value) {}
            @Override public int m_6499_() { return 1; }
        };
    }

    /**
     * Looks the id up in the player's own level and keeps the result only if it is a VertinEntity,
     * otherwise returns null.
     */
    @Nullable
    private static VertinEntity findEntity(Player player, int entityId) {
        var entity = player.m_9236_().m_6815_(entityId);
        return entity instanceof VertinEntity v ? v : null;
    }
}
