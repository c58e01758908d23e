/*
 * Drives the server side of a screen tied to one NewbabelEntity by its entity id. open writes that
 * id into the opening buffer, and the client constructor reads it back. Each client request goes
 * through handle, which checks that the player's open menu is this kind and that the NPC is alive
 * and in reach, dispatches on the action code, then resyncs. Boarding and collecting go through
 * CritterLodge, and both kinds of purchase take Sharpodonty. Ware purchases also keep a per-year
 * tally in the player's persistent data under KEY_WARES.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.critter.CritterLodge;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.entity.CarbunclewEntity;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.money.CritterShopCatalog;
import com.seltevan.mod.money.NewbabelWares;
import com.seltevan.mod.money.Sharpodonty;
import com.seltevan.mod.money.SothebyDesk;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.NewbabelSyncPacket;

import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleMenuProvider;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.network.NetworkHooks;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Ms. NewBabel's screen: lodging and collecting critters, and buying from her
 * shop and her yearly wares.
 *
 * <p><b>Server-authoritative:</b> the screen opens by entity id, and every
 * action re-resolves that {@link NewbabelEntity} and re-checks reach.</p>
 */
public class NewbabelMenu extends AbstractContainerMenu {

    /**
     * Registry for this menu type; register must hand it to the mod event bus before
     * NEWBABEL.get() is used, since the constructor calls it.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    public static final RegistryObject<MenuType<NewbabelMenu>> NEWBABEL =
            MENUS.register("newbabel", () -> IForgeMenuType.create(NewbabelMenu::new));

    public static void register(IEventBus bus) {
        MENUS.register(bus);
    }

    /**
     * Action codes passed to handle; ACTION_REFRESH matches no case in its switch, so it only
     * triggers the resync, and any unknown code behaves the same way.
     */
    public static final int ACTION_BOARD = 0;
    public static final int ACTION_COLLECT = 1;
    public static final int ACTION_BUY_SHOP = 2;
    public static final int ACTION_BUY_WARES = 3;
    public static final int ACTION_REFRESH = 4;

    /** How far the player may be from her for the screen to stay open. */
    public static final double REACH = 8D;
    /** How far from her a critter may be to be lodged. */
    public static final double BOARD_RADIUS = 16D;
    /** Most items bought in one shop purchase. */
    public static final int SHOP_BULK = 8;

    /** Persistent-data key for ware purchases: {@code { year, bought[] }};
     *  a different stored year counts as nothing bought. */
    public static final String KEY_WARES = "seltevan.newbabel.wares";

    /**
     * Entity id rather than a reference: npc looks it up again in the player's level on each use,
     * so a removed NPC yields null instead of a stale object.
     */
    private final int npcId;

    public NewbabelMenu(int containerId, Inventory inventory, FriendlyByteBuf buf) {
        // Client-side constructor: reads back the id that open wrote into the opening buffer.
        this(containerId, buf.m_130242_());
    }

    public NewbabelMenu(int containerId, int npcId) {
        super(NEWBABEL.get(), containerId);
        this.npcId = npcId;
    }

    public int npcId() {
        return npcId;
    }

    /** Opens the screen for this NPC and pushes the first sync. */
    public static void open(ServerPlayer player, NewbabelEntity npc) {
        // The id is read once so the menu factory and the buffer writer agree on the same NPC.
        int id = npc.m_19879_();
        NetworkHooks.openScreen(player, new SimpleMenuProvider(
                        (cid, inv, p) -> new NewbabelMenu(cid, id),
                        Component.m_237113_("Ms. NewBabel")),
                buf -> buf.m_130130_(id));
        sync(player);
    }

    /** Sends the current state, with the open menu's NPC if there is one. */
    public static void sync(ServerPlayer player) {
        // When the player's open menu is not a NewbabelMenu, or its NPC is gone, the packet is
        // built with a null NPC.
        NewbabelEntity npc = player.f_36096_ instanceof NewbabelMenu m ? m.npc(player) : null;
        ModNetwork.sendToPlayer(player, NewbabelSyncPacket.of(player, npc));
    }

    /** The screen&rsquo;s NPC, or {@code null} when it is gone or dead. */
    @Nullable
    public NewbabelEntity npc(Player player) {
        Entity e = player.m_9236_().m_6815_(npcId);
        return e instanceof NewbabelEntity n && n.m_6084_() ? n : null;
    }

    @Override
    public boolean m_6875_(Player player) {
        NewbabelEntity npc = npc(player);
        // Squared distance compared with REACH squared (64), so the player must stay within 8
        // blocks; this same check gates every action in handle.
        return npc != null && player.m_20280_(npc) <= REACH * REACH;
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        // Shift-click moves nothing; this menu adds no item slots.
        return ItemStack.f_41583_;
    }

    /** Runs a screen action on the server, then resyncs. */
    public static void handle(ServerPlayer player, int action, @Nullable UUID id,
            int index, String expectId, int expectPrice, int count) {
        // Requests are ignored when the open menu is another type or fails the reach and liveness
        // check, so a stale request after closing or walking away does nothing and sends no
        // resync.
        if (!(player.f_36096_ instanceof NewbabelMenu menu) || !menu.m_6875_(player)) {
            return;
        }
        NewbabelEntity npc = menu.npc(player);
        if (npc == null) {
            return;
        }
        // id is used only by board and collect; index, expectId, expectPrice and count are used
        // only by the purchases, and other arguments are ignored.
        switch (action) {
            case ACTION_BOARD -> board(player, npc, id);
            case ACTION_COLLECT -> collect(player, npc, id);
            case ACTION_BUY_SHOP -> buyShop(player, index, expectId, expectPrice, count);
            case ACTION_BUY_WARES -> buyWares(player, index, expectId, expectPrice);
            default -> { }
        }
        sync(player);
    }

    /** Lodges the carbunclew {@code id} with her, if it is near her. */
    private static void board(ServerPlayer player, NewbabelEntity npc, @Nullable UUID id) {
        // A null id or a non-server level ends silently, with no message.
        if (id == null || !(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Looks the UUID up across the server level and requires a carbunclew within BOARD_RADIUS
        // of her, compared squared (256).
        if (!(level.m_8791_(id) instanceof CarbunclewEntity critter)
                || critter.m_20280_(npc) > BOARD_RADIUS * BOARD_RADIUS) {
            say(player, "\u00a7cI can't see that one from here.");
            return;
        }
        CritterLodge lodge = CritterLodge.of(player.m_20194_());
        // Capacity is checked before boarding so a full lodge gets its own message; ownership is
        // left to lodge.board, whose false result gives the not-yours message.
        if (lodge.full(player.m_20148_())) {
            say(player, "\u00a7cEvery room of yours is taken, dear.");
            return;
        }
        // Position and name are read before lodge.board runs, so the particles, sound and message
        // use the critter's spot and name from before boarding.
        double x = critter.m_20185_();
        double y = critter.m_20186_();
        double z = critter.m_20189_();
        String name = CritterSquad.nameOf(critter);
        if (!lodge.board(player, critter)) {
            say(player, "\u00a7cThat one isn't yours to leave with me.");
            return;
        }
        level.m_8767_(ParticleTypes.f_123796_, x, y + 0.4, z, 16, 0.25, 0.25, 0.25, 0.02);
        level.m_6263_(null, x, y, z, SoundEvents.f_12019_, SoundSource.NEUTRAL, 0.7F, 0.8F);
        say(player, name + " has a room. I'll keep them fed.");
    }

    /** Brings a lodged critter back out in front of her, or at her feet
     *  when that spot is blocked. */
    private static void collect(ServerPlayer player, NewbabelEntity npc, @Nullable UUID id) {
        if (id == null || !(npc.m_9236_() instanceof ServerLevel level)) {
            return;
        }
        // Spot 1.2 blocks out along her facing with the vertical part zeroed: facing due east puts
        // it 1.2 blocks east at her own height.
        Vec3 ahead = npc.m_20182_().m_82549_(npc.m_20154_().m_82542_(1.2D, 0D, 1.2D));
        // Uses the spot ahead only if the critter type's box fits there without collision;
        // otherwise her own position.
        Vec3 at = level.m_45772_(CritterSquad.type().m_20585_(ahead.f_82479_, ahead.f_82480_, ahead.f_82481_))
                ? ahead : npc.m_20182_();
        // The lodge brings the critter out at the chosen spot; a null result covers any failure
        // and gets one generic message.
        CarbunclewEntity critter = CritterLodge.of(player.m_20194_())
                .collect(player, id, level, at);
        if (critter == null) {
            say(player, "\u00a7cI couldn't bring that one out just now.");
            return;
        }
        level.m_8767_(ParticleTypes.f_123750_, at.f_82479_, at.f_82480_ + 0.6, at.f_82481_, 5, 0.3, 0.2, 0.3, 0.0);
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_11752_, SoundSource.NEUTRAL, 0.8F,
                1.4F);
        say(player, CritterSquad.nameOf(critter) + " missed you.");
    }

    /** Buys up to {@link #SHOP_BULK} (and at most one stack) of a shop item,
     *  if the client saw the current id and price. */
    private static void buyShop(ServerPlayer player, int index, String expectId,
            int expectPrice, int count) {
        // Rejects silently unless the index is in range and the client's id and price equal the
        // catalog's current entry, so a purchase made against an outdated list never goes through.
        if (index < 0 || index >= CritterShopCatalog.count()
                || !CritterShopCatalog.ITEMS[index].equals(expectId)
                || CritterShopCatalog.PRICES[index] != expectPrice) {
            return;
        }
        // Clamps the requested count to 1..SHOP_BULK: 0 or a negative count buys 1, and 20 buys 8.
        int n = Math.max(1, Math.min(SHOP_BULK, count));
        Item item = itemOf(CritterShopCatalog.ITEMS[index]);
        if (item == null) {
            return;
        }
        // Then caps at the item's max stack size, so an item that stacks to 1 buys 1 whatever was
        // asked.
        n = Math.min(n, new ItemStack(item).m_41741_());
        // Computed in long so price times count cannot wrap. For example, a price of 300000000
        // times 8 is 2400000000, which is above Integer.MAX_VALUE, so it is refused with the same
        // not-enough message as a failed spend.
        long cost = (long) CritterShopCatalog.PRICES[index] * n;
        if (cost > Integer.MAX_VALUE || !Sharpodonty.spend(player, (int) cost)) {
            say(player, "\u00a7cThat's more than you're carrying.");
            return;
        }
        // Goods are handed over only after spend succeeded.
        give(player, new ItemStack(item, n));
        chime(player);
    }

    /** Buys one of this year&rsquo;s wares at the day&rsquo;s price, within
     *  the yearly allowance. */
    private static void buyWares(ServerPlayer player, int good, String expectId, int expectPrice) {
        // Only bounds and id are checked here; the price is compared later against the day's
        // recomputed price, which has its own message.
        if (good < 0 || good >= NewbabelWares.count()
                || !NewbabelWares.POOL[good].equals(expectId)) {
            return;
        }
        // Year and market day come from SothebyDesk for this player, and the shelf, price and
        // allowance checks all use this same pair.
        int year = SothebyDesk.year(player);
        long day = SothebyDesk.marketDay(player);
        if (!NewbabelWares.onShelf(year, good)) {
            say(player, "\u00a7cI don't have that this year.");
            return;
        }
        int price = NewbabelWares.price(year, day, good);
        if (price != expectPrice) {
            say(player, "\u00a7ePrices have changed since you looked -- have another glance.");
            return;
        }
        // Tally for the current year, zeroed when the stored year differs, so each year's
        // allowance starts fresh.
        int[] bought = bought(player, year);
        if (NewbabelWares.remaining(good, bought[good]) <= 0) {
            say(player, "\u00a7cThat's all of those I can let you have this year.");
            return;
        }
        Item item = itemOf(NewbabelWares.POOL[good]);
        // An item id that doesn't resolve returns with no message and no charge; a failed spend
        // says the player is short. Nothing is recorded in either case.
        if (item == null || !Sharpodonty.spend(player, price)) {
            if (item != null) {
                say(player, "\u00a7cThat's more than you're carrying.");
            }
            return;
        }
        // The tally is written only after payment and before handing over, so the allowance counts
        // each paid purchase.
        bought[good]++;
        storeBought(player, year, bought);
        give(player, new ItemStack(item));
        chime(player);
    }

    /** Wares bought per good in {@code year}; all zero when the stored
     *  tallies belong to another year. */
    public static int[] bought(Player player, int year) {
        // Sized to the current pool, not to the stored array.
        int[] out = new int[NewbabelWares.count()];
        CompoundTag tag = player.getPersistentData().m_128469_(KEY_WARES);
        // A tag whose year differs from the requested one yields all zeros.
        if (tag.m_128451_("year") != year) {
            return out;
        }
        int[] stored = tag.m_128465_("bought");
        // Copies only the overlap: a shorter stored array leaves the trailing goods at zero, and a
        // longer one is cut to the pool size.
        System.arraycopy(stored, 0, out, 0, Math.min(stored.length, out.length));
        return out;
    }

    private static void storeBought(Player player, int year, int[] bought) {
        // Builds a fresh tag and replaces the whole entry, so tallies for any other year are
        // dropped.
        CompoundTag tag = new CompoundTag();
        tag.m_128405_("year", year);
        tag.m_128385_("bought", bought);
        player.getPersistentData().m_128365_(KEY_WARES, tag);
    }

    @Nullable
    public static Item itemOf(String id) {
        // An id that does not parse gives a null rl and so a null item.
        ResourceLocation rl = ResourceLocation.m_135820_(id);
        Item item = rl == null ? null : ForgeRegistries.ITEMS.getValue(rl);
        // A registry result of Items.f_41852_ is treated like no item, so callers need only a null
        // check.
        return item == null || item == Items.f_41852_ ? null : item;
    }

    /** Whatever doesn't fit in the inventory is dropped at the player. */
    private static void give(ServerPlayer player, ItemStack stack) {
        // If insertion reports failure and part of the stack remains, that remainder is dropped at
        // the player.
        if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
    }

    private static void chime(ServerPlayer player) {
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_11871_, SoundSource.PLAYERS, 0.5F, 1.6F);
    }

    private static void say(ServerPlayer player, String line) {
        player.m_5661_(Component.m_237113_("\u00a7d[Ms. NewBabel] \u00a7r" + line), true);
    }
}
