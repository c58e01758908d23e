/*
 * Runs a trader screen for the Apple buddy and a disc shop, with the server deciding every
 * outcome. Button ids from the client reach the button handler: 0 spends a Key of Thought to mark
 * Apple owned, 1 pays a material bill to raise Apple's level, 2 selects and summons Apple, and 100
 * plus n buys catalog disc n for Sharpodonty. Client state comes through a seven-slot
 * ContainerData. On the server it recomputes ownership, level, up to four material costs and
 * summon state from BuddyData on every read. The menu stays usable only while a RegulusEntity is
 * near the player.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.buddy.BuddyData;
import com.seltevan.mod.buddy.BuddyType;
import com.seltevan.mod.buddy.BuddyUpgrade;
import com.seltevan.mod.entity.AppleBuddyEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.event.ProgressData;
import com.seltevan.mod.item.ModItems;
import com.seltevan.mod.money.DiscShopCatalog;
import com.seltevan.mod.money.Sharpodonty;

import java.util.Map;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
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
import net.minecraftforge.fml.ModList;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

/**
 * Regulus's menu: obtains, upgrades and summons the Apple buddy, and sells soundtrack
 * discs for Sharpodonty.
 */
public class RegulusMenu extends AbstractContainerMenu {

    /**
     * Menu types are registered under the "seltevan" namespace; the entry exists only after
     * register has been called with the mod event bus.
     */
    public static final DeferredRegister<MenuType<?>> MENUS =
            DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");

    /**
     * The factory uses the three-argument buffer constructor, so it builds the client-side
     * instance.
     */
    public static final RegistryObject<MenuType<RegulusMenu>> REGULUS = MENUS.register(
            "regulus",
            () -> IForgeMenuType.create(RegulusMenu::new));

    /**
     * Must run during mod setup; REGULUS.get() in the private constructor fails if this
     * registration never happened.
     */
    public static void register(IEventBus eventBus) {
        MENUS.register(eventBus);
    }

    // Button ids sent client -> server.
    public static final int RANDOMIZE = 0;
    public static final int UPGRADE = 1;
    public static final int SELECT = 2;
    /**
     * For example id 103 buys catalog index 3; any id below 100 goes to the switch instead.
     */
    public static final int BUY_DISC_BASE = 100; // 100 + disc index buys that disc

    /** The Lucky Star (Regulus-800): chance an upgrade grants two levels instead of one. */
    private static final float LUCKY_STAR_CHANCE = 0.25f;

    private final Player player;
    private final ContainerData data;
    /** Client-only: did the opening packet ask for the Sharpodonty Shop instead? */
    private boolean opensInShop;

    /** Client-side constructor — data arrives from the server. */
    public RegulusMenu(int windowId, Inventory inventory, FriendlyByteBuf buf) {
        // Seven slots, matching the count the server-side data reports, so each index lines up on
        // both sides.
        this(windowId, inventory.f_35978_, new SimpleContainerData(7));
        // The opener packet carries a leading int, then a flag: open straight onto the shop page.
        if (buf != null && buf.readableBytes() >= 4) {
            buf.readInt(); // skipped
            // The flag is read only if a byte follows the skipped int, so a payload holding just
            // the int also leaves the shop page off.
            opensInShop = buf.readableBytes() >= 1 && buf.readBoolean();
        }
    }

    /** Whether the menu was opened with the Sharpodonty Shop page pre-selected. */
    public boolean opensInShop() {
        return opensInShop;
    }

    /** Server-side constructor — live lambda data. */
    public RegulusMenu(int windowId, Player player) {
        this(windowId, player, createServerData(player));
    }

    private RegulusMenu(int windowId, Player player, ContainerData data) {
        // REGULUS must already be registered here, which is why register has to run before any
        // menu opens.
        super(REGULUS.get(), windowId);
        this.player = player;
        this.data = data;
        // On the server this is the live recomputing view; on the client it is the plain
        // SimpleContainerData filled from the server.
        this.m_38884_(data);
    }

    /**
     * Slot 0 is 1 when owned and 0 otherwise, so any positive value counts as owned.
     */
    public boolean appleOwned() { return data.m_6413_(0) > 0; }
    public int appleLevel() { return data.m_6413_(1); }
    /** Upgrade cost of the material at position {@code mat} in the current cost list. */
    public int costOf(int mat) { return data.m_6413_(2 + mat); }
    /** Whether Apple is currently summoned for the local player. */
    public boolean appleSummoned() { return data.m_6413_(6) > 0; }

    @Override
    public boolean m_6366_(Player player, int id) {
        // This check stops the client-side copy from doing anything, so items, currency and levels
        // change only in the server copy.
        if (player.m_9236_().m_5776_()) return false;

        // A non-ServerPlayer with a disc id falls into the switch, matches no case and returns
        // false.
        if (id >= BUY_DISC_BASE && player instanceof ServerPlayer sharpPlayer) {
            return buyDisc(sharpPlayer, id - BUY_DISC_BASE);
        }

        BuddyType t = BuddyType.APPLE;
        switch (id) {
            case RANDOMIZE -> {
                // The count is checked first because consume reports nothing about a shortfall.
                if (player.m_150109_().m_18947_(ModItems.KEY_OF_THOUGHT.get()) < 1) {
                    msg(player, "§rYou'll need a §dKey of Thought §rfor that. No freebies.");
                    return false;
                }
                consume(player, ModItems.KEY_OF_THOUGHT.get(), 1);
                BuddyData.setOwned(player, t, true);
                msg(player, "§rThe key turns, the lock thinks... and out tumbles an §aApple§r. Charming.");
                m_38946_();
                return true;
            }
            case UPGRADE -> {
                if (!BuddyData.isOwned(player, t)) return false;
                int lvl = BuddyData.getLevel(player, t);
                // Level 10 is the cap; at 10 or above no bill is computed and nothing is charged.
                if (lvl >= 10) {
                    msg(player, "§rThat one's already perfect. Like me.");
                    return false;
                }
                // The Regulus-400 passive changes the upgrade bill.
                boolean discount = PassiveData.isActive(player, "regulus_400");
                // The bill depends on the current level and the regulus_400 discount; the data
                // view at slot 2 onward recomputes the same bill for display.
                Map<Item, Integer> cost = BuddyUpgrade.cost(t, lvl, discount);
                if (!BuddyUpgrade.canAfford(player, cost)) {
                    msg(player, "§rNot enough bits and bobs. Go scavenge.");
                    return false;
                }
                // Materials are taken before the Lucky Star roll, so the price is the same whether
                // the roll succeeds or not.
                BuddyUpgrade.consume(player, cost);
                // Lucky Star: a lucky upgrade grants double levels instead of one.
                int gain = 1;
                // The random value is drawn only when regulus_800 is active; a draw below 0.25
                // gives gain 2.
                boolean lucky = PassiveData.isActive(player, "regulus_800")
                        && player.m_217043_().m_188501_() < LUCKY_STAR_CHANCE;
                if (lucky) gain = 2;
                int newLvl = BuddyData.addLevel(player, t, gain);
                // Checked on the level returned by addLevel, so a lucky jump from 9 past 10 still
                // grants the advancement.
                if (newLvl >= 10 && player instanceof ServerPlayer sp) {
                    ProgressData.grant(sp, "challenge/buddy_master");
                }
                // A null unlock leaves the "Unlocked" part out of the message.
                String unlock = t.scrollUnlockedAt(newLvl);
                // Runs after the level is stored, so a summoned follower shows the new level
                // without being summoned again.
                refreshSummoned(player, t, newLvl);
                msg(player, "§rApple is now §eLevel " + newLvl + "§r."
                        + (lucky ? " §6(Lucky Star — double levels!)" : "")
                        + (unlock != null ? " §dUnlocked: " + unlock : ""));
                m_38946_();
                return true;
            }
            case SELECT -> {
                if (!BuddyData.isOwned(player, t)) return false;
                BuddyData.setSelected(player, t);
                // Summoning after storing the selection lets slot 6 report 1, since it needs both
                // the Apple selection and a recorded summoned id.
                summonApple(player, t);
                m_38946_();
                return true;
            }
            default -> { }
        }
        return false;
    }

    @Override
    public boolean m_6875_(Player player) {
        // Conversation-bound: stay open while a Regulus is still at your elbow.
        return !player.m_9236_().m_45976_(RegulusEntity.class,
                player.m_20191_().m_82400_(8.0)).isEmpty();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        return ItemStack.f_41583_; // no slots to shift
    }

    // ---- Sharpodonty shop backend ----

    /** The Reverse Eon Soundtrack mod id. Its disc items are soft dependencies. */
    private static final String SOUNDTRACK_MODID = "seltevan_soundtrack";

    /** Whether the soundtrack mod is installed (its disc items exist in the registry). */
    public static boolean soundtrackLoaded() {
        return ModList.get().isLoaded(SOUNDTRACK_MODID);
    }

    /** Resolve a shop entry to its disc item, or null when it can't be bought right now. */
    @Nullable
    public static Item discItem(int index) {
        // Returns null for an index outside the catalog or when the soundtrack mod is absent. It
        // also returns null when the registry id resolves to nothing or to the Items.f_41852_
        // fallback.
        if (index < 0 || index >= DiscShopCatalog.count() || !soundtrackLoaded()) return null;
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(DiscShopCatalog.id(index)));
        return (item == null || item == Items.f_41852_) ? null : item;
    }

    /**
     * Buy one soundtrack disc with Sharpodonty. The disc can only exist when the soundtrack
     * mod is loaded — otherwise the entry has no item and nothing can be sold.
     * Server side only.
     */
    private boolean buyDisc(ServerPlayer player, int index) {
        // Ranges are checked before soundtrackLoaded so that the two failures give different
        // messages; discItem repeats both checks as a final guard.
        if (index < 0 || index >= DiscShopCatalog.count()) return false;
        if (!soundtrackLoaded()) {
            msg(player, "§rNo records without the §dReverse Eon Soundtrack§r, mate. Install it and come back.");
            return false;
        }
        Item disc = discItem(index);
        if (disc == null) {
            msg(player, "§rThat one's not in your copy of the soundtrack. Update it and I'll press you one.");
            return false;
        }
        // PRICES and TITLES are indexed in parallel with the catalog ids, and the index was
        // range-checked above.
        int price = DiscShopCatalog.PRICES[index];
        // Payment happens only after the disc item is known to exist, so a missing item never
        // costs Sharpodonty.
        if (!Sharpodonty.spend(player, price)) {
            msg(player, "§rThat's §6" + price + " §rSharpodonty. Come back with the coin.");
            return false;
        }
        ItemStack stack = new ItemStack(disc);
        // Whatever m_36054_ could not place stays in the stack and goes to m_36176_, so a full
        // inventory still hands over the paid disc.
        if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) {
            player.m_36176_(stack, false);
        }
        player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                SoundEvents.f_12211_.m_203334_(),
                SoundSource.PLAYERS, 0.7f, 1.2f);
        msg(player, "§rFresh off the press: §d" + DiscShopCatalog.TITLES[index] + "§r. Play it loud.");
        m_38946_();
        return true;
    }

    /** Rebuild the follower's stats (and nametag) after a level change. */
    private static void refreshSummoned(Player player, BuddyType type, int newLvl) {
        // Only a ServerPlayer can reach the server levels, so this does nothing on the client.
        if (!(player instanceof ServerPlayer sp)) return;
        UUID summonedId = BuddyData.getSummonedId(player);
        if (summonedId == null) return;
        // Every server level is searched by UUID because the follower may be in a different
        // dimension. The loop stops at the first match that is an AppleBuddyEntity.
        for (ServerLevel level : sp.f_8924_.m_129785_()) {
            Entity e = level.m_8791_(summonedId);
            if (e instanceof AppleBuddyEntity buddy) {
                buddy.applyLevel(newLvl);
                buddy.m_6593_(Component.m_237113_("§c" + type.display + " §7Lv " + newLvl));
                return;
            }
        }
    }

    /** Replace (or create) the owner's summoned Apple, standing beside them. */
    private static void summonApple(Player player, BuddyType type) {
        if (!(player instanceof ServerPlayer sp)) return;
        UUID old = BuddyData.getSummonedId(player);
        if (old != null) {
            // The old follower is removed from the first level where its UUID resolves, so
            // re-selecting never leaves two Apples.
            for (ServerLevel level : sp.f_8924_.m_129785_()) {
                Entity e = level.m_8791_(old);
                if (e != null) {
                    e.m_146870_();
                    break;
                }
            }
        }
        ServerLevel level = sp.m_284548_();
        AppleBuddyEntity buddy = ModEntities.APPLE_BUDDY.get().m_20615_(level);
        if (buddy == null) return;
        // Spawns one block along +x from the player, with the player's yaw and a pitch of 0.
        buddy.m_7678_(sp.m_20185_() + 1.0D, sp.m_20186_(), sp.m_20189_(), sp.m_146908_(), 0.0f);
        buddy.bind(sp, BuddyData.getLevel(player, type));
        buddy.m_6593_(Component
                .m_237113_("§c" + type.display + " §7Lv " + BuddyData.getLevel(player, type)));
        level.m_7967_(buddy);
        // The id is recorded after the entity is added, and refreshSummoned and slot 6 depend on
        // it.
        BuddyData.setSummonedId(player, buddy.m_20148_());
        msg(player, "§rApple's on air! It'll roll along beside you.");
    }

    private static void msg(Player player, String body) {
        // Every line gets the same grey-and-yellow Regulus prefix.
        player.m_213846_(Component.m_237113_("§8[§eRegulus§8] " + body));
    }

    private static void consume(Player player, Item item, int count) {
        Inventory inv = player.m_150109_();
        int remaining = count;
        // Walks the slots in order and shrinks each matching stack until count is covered or the
        // slots run out.
        for (int i = 0; i < inv.m_6643_() && remaining > 0; i++) {
            ItemStack stack = inv.m_8020_(i);
            if (stack.m_150930_(item)) {
                int take = Math.min(remaining, stack.m_41613_());
                stack.m_41774_(take);
                remaining -= take;
            }
        }
    }

    private static ContainerData createServerData(Player player) {
        return new ContainerData() {
            @Override
            public int m_6413_(int index) {
                BuddyType t = BuddyType.APPLE;
                // The layout is 0 owned, 1 level, 2 to 5 costs and 6 summoned.
                if (index == 0) return BuddyData.isOwned(player, t) ? 1 : 0;
                if (index == 1) return BuddyData.getLevel(player, t);
                if (index == 6) {
                    boolean summoned = BuddyData.getSelected(player) == t
                            && BuddyData.getSummonedId(player) != null;
                    return summoned ? 1 : 0;
                }
                // The bill is rebuilt on every read, so the shown costs follow level and discount
                // changes without extra syncing.
                Map<Item, Integer> cost = BuddyUpgrade.cost(t, BuddyData.getLevel(player, t),
                        PassiveData.isActive(player, "regulus_400"));
                // For example index 3 gives mat 1, the second value in the cost map's iteration
                // order; if the bill has fewer entries, the slot reads 0.
                int mat = index - 2;
                int i = 0;
                for (int c : cost.values()) {
                    if (i == mat) return c;
                    i++;
                }
                return 0;
            }

            @Override
            public void m_8050_(int index, int value) { /* server -> client only */ }

            @Override
            public int m_6499_() { return 7; }
        };
    }
}
