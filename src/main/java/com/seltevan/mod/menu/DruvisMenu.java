/*
 * Runs a server-backed garden menu whose state lives in GardenPlot, keyed by the owning player.
 * When the menu opens, one core socket and four petal sockets are loaded from the plot. Edits are
 * written back when the container reports a change or when the menu closes. Eight synced integers
 * carry the mode, stage, timing and a lock countdown for each petal; the server reads them live
 * from the plot and the client reads synced copies. Each server broadcast commits pending edits,
 * announces stage increases and tries a bloom that ranks up an artifact in the core, while two
 * buttons plant a key and harvest a random artifact.
 */
package com.seltevan.mod.menu;

import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.garden.GardenPlot;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.item.ModItems;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.inventory.MenuType;
import net.minecraft.world.inventory.SimpleContainerData;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.extensions.IForgeMenuType;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public class DruvisMenu extends AbstractContainerMenu {
    /**
     * register(IEventBus) must run during mod setup so that DRUVIS resolves before any menu is
     * built.
     */
    public static final DeferredRegister<MenuType<?>> MENUS = DeferredRegister.create(ForgeRegistries.MENU_TYPES, "seltevan");
    public static final RegistryObject<MenuType<DruvisMenu>> DRUVIS = MENUS.register("druvis", () -> IForgeMenuType.create(DruvisMenu::new));

    public static final int BUTTON_PLANT = 0;
    public static final int BUTTON_HARVEST = 1;

    /**
     * Container indices are 0 for the core and 1 to 4 for the petals. With GARDEN_SLOTS at 5, the
     * player's inventory slots start at menu index 5.
     */
    public static final int SLOT_CORE = 0;
    public static final int SLOT_PETAL = 1;
    public static final int GARDEN_SLOTS = 5;

    public static final int GUI_W = 256;
    public static final int GUI_H = 226;
    public static final int MARGIN = 8;
    public static final int POT_WALL = 6;
    public static final int HEADER_Y = 10;
    public static final int HEADER_H = 17;
    public static final int HINT_Y = 29;
    public static final int STAGE_Y = 38;
    public static final int STAGE_BOTTOM = 142;
    public static final int CORE_X = 120, CORE_Y = 101;
    /**
     * Four petal positions in one column at x 209, 18 pixels apart, in the same order as petals 0
     * to 3.
     */
    public static final int[][] PETAL_XY = {{209, 42}, {209, 60}, {209, 78}, {209, 96}};
    public static final int BENCH_X = 92, BENCH_Y = 118, BENCH_W = 72;
    public static final int LEG_X = 100, LEG_W = 56, LEG_BOTTOM = 142;
    public static final int RACK_X = 186, RACK_Y = 38, RACK_W = 62, RACK_H = 78;
    public static final int WINDOW_X = 8, WINDOW_Y = 80, WINDOW_S = 62;
    public static final int BAR_X = 186, BAR_W = 62;
    public static final int BAR_ACTION_Y = 118, BAR_ACTION_H = 12;
    public static final int BAR_STATUS_Y = 130, BAR_STATUS_H = 12;
    public static final int GUTTER_A = 81, GUTTER_B = 175;
    public static final int SOIL_CROWN = 3;
    public static final int CROWN_Y = 50;
    public static final int STEM_FOOT = 116;
    /**
     * The three inventory rows run from 146 to 146 + 3 * 18 = 200, leaving a 4-pixel gap above the
     * hotbar row at 204.
     */
    public static final int INV_Y = 146, HOTBAR_Y = 204;

    /**
     * Indices 0 to 3 hold plot values and 4 to 7 hold the lock countdowns of petals 0 to 3, which
     * is why DATA_SIZE is 8.
     */
    public static final int D_MODE = 0, D_STAGE = 1, D_NEXT = 2, D_INTERVAL = 3, D_LOCK0 = 4;
    public static final int DATA_SIZE = 8;

    private final SimpleContainer container = new SimpleContainer(GARDEN_SLOTS);
    private final Player owner;
    private final ContainerData data;
    /**
     * Stays -1 until loadFromPlot reads the plot; while it is negative, no stage change is
     * announced.
     */
    private int lastStage = -1;
    private boolean loading;
    /**
     * Set by the container listener whenever a socket changes, and cleared once the edit has been
     * committed to the plot.
     */
    private boolean dirty;

    /**
     * The buffer is not read, so the client starts with an empty container and learns the socket
     * contents from sync.
     */
    public DruvisMenu(int containerId, Inventory inv, FriendlyByteBuf buf) {
        this(containerId, inv);
    }

    public DruvisMenu(int containerId, Inventory inv) {
        super(DRUVIS.get(), containerId);
        // Every plot read or write below goes through this player.
        this.owner = inv.f_35978_;
        // The core takes one key or artifact, and only while the plot stage is 0. Pickup is
        // refused while any petal socket holds an item.
        this.m_38897_(new Slot(container, SLOT_CORE, CORE_X, CORE_Y) {
            @Override public boolean m_5857_(ItemStack s) {
                if (stage() > 0) return false;
                return isKey(s) || isArtifact(s);
            }
            @Override public boolean m_8010_(Player p) { return keysPlaced() == 0; }
            @Override public int m_6641_() { return 1; }
        });
        for (int i = 0; i < 4; i++) {
            final int petal = i;
            this.m_38897_(new Slot(container, SLOT_PETAL + i, PETAL_XY[i][0], PETAL_XY[i][1]) {
                @Override public boolean m_5857_(ItemStack s) {
                    // A petal accepts a key only in mode 2 and only while the core's rank is below
                    // 4.
                    return isKey(s) && mode() == 2 && EuphoriaRank.get(core()) < 4;
                }
                // A petal whose countdown has reached 0 is locked and cannot be taken out.
                @Override public boolean m_8010_(Player p) { return !isLocked(petal); }
                @Override public int m_6641_() { return 1; }
            });
        }
        // Centres the 9-column, 18-pixel grid: (256 - 162) / 2 = 47.
        int invX = (GUI_W - 9 * 18) / 2;
        for (int row = 0; row < 3; ++row)
            for (int col = 0; col < 9; ++col)
                this.m_38897_(new Slot(inv, col + row * 9 + 9, invX + col * 18, INV_Y + row * 18));
        for (int col = 0; col < 9; ++col)
            this.m_38897_(new Slot(inv, col, invX + col * 18, HOTBAR_Y));
        // On the server the values are read live from the garden plot; the client sees the synced copies.
        this.data = new SimpleContainerData(DATA_SIZE) {
            @Override public int m_6413_(int index) {
                if (owner == null || owner.m_9236_().m_5776_()) return super.m_6413_(index);
                return readData(index);
            }
        };
        this.m_38884_(data);
        // Loaded before the listener is attached so that filling the sockets from the plot is not
        // counted as an edit. dirty is also reset afterwards.
        loadFromPlot();
        container.m_19164_(c -> dirty = true);
        dirty = false;
    }

    public static void register(IEventBus eventBus) { MENUS.register(eventBus); }

    /**
     * Computes one live server value. For a petal index, a keyAge below 0 gives -1; otherwise the
     * result is the ticks left out of 1200. For example, age 300 gives 900, and any age of 1200 or
     * more gives 0, which isLocked treats as locked.
     */
    private int readData(int index) {
        if (owner == null || owner.m_9236_().m_5776_()) return 0;
        switch (index) {
            case D_MODE: return GardenPlot.mode(owner);
            case D_STAGE: return GardenPlot.stage(owner);
            case D_NEXT: return GardenPlot.ticksToNextStage(owner);
            case D_INTERVAL: return GardenPlot.stageTicks(owner);
            default:
                int petal = index - D_LOCK0;
                if (petal < 0 || petal >= 4) return 0;
                long age = GardenPlot.keyAge(owner, petal);
                if (age < 0) return -1;
                return (int) Math.max(0L, 1200L - age);
        }
    }

    /**
     * Slot checks can run before the constructor assigns data, so the accessors need a fallback.
     * nextTicks falls back to -1 rather than 0, and interval never returns below 1.
     */
    private int d(int index) { return data == null ? 0 : data.m_6413_(index); }
    public int mode() { return d(D_MODE); }
    public int stage() { return d(D_STAGE); }
    public int nextTicks() { return data == null ? -1 : data.m_6413_(D_NEXT); }
    public int interval() { return Math.max(1, d(D_INTERVAL)); }
    /**
     * Petal numbers outside 0 to 3 give -1, the same value as an empty petal, so they never count
     * as locked.
     */
    public int lockTicks(int petal) { return (petal < 0 || petal >= 4 || data == null) ? -1 : data.m_6413_(D_LOCK0 + petal); }
    public boolean isLocked(int petal) { return lockTicks(petal) == 0; }
    public boolean anyLocked() { for (int i = 0; i < 4; i++) if (isLocked(i)) return true; return false; }
    /**
     * Counts the petal sockets holding any item, reading the menu's slots rather than the plot.
     */
    public int keysPlaced() {
        int n = 0;
        for (int i = 0; i < 4; i++) if (!this.f_38839_.get(SLOT_PETAL + i).m_7993_().m_41619_()) n++;
        return n;
    }
    public ItemStack core() { return this.f_38839_.get(SLOT_CORE).m_7993_(); }

    private void loadFromPlot() {
        if (owner == null || owner.m_9236_().m_5776_()) return;
        loading = true;
        container.m_6836_(SLOT_CORE, GardenPlot.core(owner));
        for (int i = 0; i < 4; i++) container.m_6836_(SLOT_PETAL + i, GardenPlot.key(owner, i));
        loading = false;
        lastStage = GardenPlot.stage(owner);
    }

    /**
     * The core is written first. If the plot rejects a non-empty core, the plot's core is cleared,
     * the socket is emptied and the item goes back to the player's inventory. Then all four petal
     * stacks are written together, empty ones included.
     */
    private void saveToPlot() {
        if (owner == null || owner.m_9236_().m_5776_()) return;
        ItemStack core = container.m_8020_(SLOT_CORE);
        // A core the plot refuses goes back to the player.
        if (!GardenPlot.setCore(owner, core) && !core.m_41619_()) {
            GardenPlot.setCore(owner, ItemStack.f_41583_);
            loading = true;
            container.m_6836_(SLOT_CORE, ItemStack.f_41583_);
            loading = false;
            owner.m_150109_().m_150079_(core);
        }
        ItemStack[] keys = new ItemStack[4];
        for (int i = 0; i < 4; i++) keys[i] = container.m_8020_(SLOT_PETAL + i);
        GardenPlot.writeKeys(owner, keys);
    }

    private void commitEdit() { saveToPlot(); }

    @Override
    public void m_38946_() {
        // Runs only on the server and before the parent broadcast, so changes made here are synced
        // in the same pass.
        if (owner instanceof ServerPlayer sp) {
            if (dirty && !loading) {
                dirty = false;
                commitEdit();
            }
            int s = GardenPlot.stage(sp);
            // Only a rise is announced. A drop, or the first reading while lastStage is -1, just
            // updates the record.
            if (lastStage >= 0 && s > lastStage) announceStage(sp, s);
            lastStage = s;
            tryBloom(sp);
        }
        super.m_38946_();
    }

    private static void announceStage(ServerPlayer p, int stage) {
        // Pitch rises by 0.08 per stage; for example, stage 5 gives 0.8 + 0.4 = 1.2.
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144074_, SoundSource.PLAYERS, 0.7F, 0.8F + stage * 0.08F);
        p.m_5661_(Component.m_237113_("§8[Druvis] §a" + stageName(stage) + (stage >= 5 ? " §7— it can be harvested." : "")), true);
    }

    /**
     * Stages 5 and above, and any negative value, fall through to the fruit label.
     */
    public static String stageName(int stage) {
        switch (stage) {
            case 0: return "bare soil";
            case 1: return "a seed, set";
            case 2: return "a sprout";
            case 3: return "reaching up";
            case 4: return "a seedling";
            default: return "\u273f bearing fruit";
        }
    }

    /**
     * Needs the plot to report ready and an artifact in the core whose rank increase succeeds. On
     * success, the ranked core is written back and the petals are emptied in both the menu and the
     * plot.
     */
    private void tryBloom(ServerPlayer p) {
        if (!GardenPlot.readyToBloom(p)) return;
        ItemStack core = container.m_8020_(SLOT_CORE);
        if (!isArtifact(core) || !EuphoriaRank.rankUp(core)) return;
        loading = true;
        container.m_6836_(SLOT_CORE, core);
        for (int i = 0; i < 4; i++) container.m_6836_(SLOT_PETAL + i, ItemStack.f_41583_);
        loading = false;
        GardenPlot.setCore(p, core);
        GardenPlot.clearKeys(p);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 1.0F, 1.5F);
        p.m_9236_().m_5594_(null, p.m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.8F, 1.2F);
        p.m_5661_(Component.m_237113_("§8[Druvis] §rIt flowers — now §dRank " + EuphoriaRank.get(core) + "§r."), true);
    }

    /**
     * The items a harvest can yield, and the only items isArtifact accepts.
     */
    @SuppressWarnings("unchecked")
    private static final RegistryObject<Item>[] POOL = new RegistryObject[]{
        ModItems.FLUTTERING_TOWARD_THE_DUSK_ETERNAL, ModItems.SHINE_BRIGHT_LIKE_REGULUS,
        ModItems.ECHOES_BELOW, ModItems.OPEN_WING, ModItems.OMNIPRESENT_PEACE,
        ModItems.BITTERSWEET_WALTZ, ModItems.HUNDRED_EYES, ModItems.JUSTICE_JOURNEY,
    };

    public static boolean isArtifact(ItemStack s) {
        if (s == null || s.m_41619_()) return false;
        for (RegistryObject<Item> a : POOL) if (s.m_150930_(a.get())) return true;
        return false;
    }

    public static boolean isKey(ItemStack s) { return s != null && !s.m_41619_() && s.m_150930_(ModItems.OVERGROWN_KEY.get()); }

    @Override
    public boolean m_6366_(Player player, int buttonId) {
        // Buttons act only on the server; on the client this returns false.
        if (player.m_9236_().m_5776_()) return false;
        if (buttonId == BUTTON_PLANT) {
            ItemStack seed = container.m_8020_(SLOT_CORE);
            // Planting needs a key in the core while the plot is in mode 0.
            if (!isKey(seed) || GardenPlot.mode(player) != 0) {
                player.m_5661_(Component.m_237113_("§8[Druvis] §7Set an §aOvergrown Key§7 in the soil first."), true);
                return false;
            }
            seed.m_41774_(1);
            // Anything left after one key is used is copied out, so it can go back to the player
            // once the socket is cleared.
            ItemStack rest = seed.m_41619_() ? ItemStack.f_41583_ : seed.m_41777_();
            loading = true;
            container.m_6836_(SLOT_CORE, ItemStack.f_41583_);
            loading = false;
            GardenPlot.setCore(player, ItemStack.f_41583_);
            GardenPlot.plant(player);
            if (!rest.m_41619_()) player.m_150109_().m_150079_(rest);
            // Set to the seed stage so that the broadcast below does not announce planting as a
            // stage rise.
            lastStage = 1;
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_11839_, SoundSource.PLAYERS, 1.0F, 0.9F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.6F, 0.8F);
            player.m_5661_(Component.m_237113_("§8[Druvis] §rPlanted. §7Bring her a flower and it will hurry."), true);
            // Broadcasts at once so the client sees the cleared socket and the new stage without
            // waiting for the next tick.
            m_38946_();
            return true;
        }
        if (buttonId == BUTTON_HARVEST) {
            if (GardenPlot.stage(player) < 5) {
                player.m_5661_(Component.m_237113_("§8[Druvis] §7It isn't ripe yet."), true);
                return false;
            }
            // The fruit goes into the core socket, so an occupied socket would be overwritten.
            if (!container.m_8020_(SLOT_CORE).m_41619_()) {
                player.m_5661_(Component.m_237113_("§8[Druvis] §7Clear the socket first."), true);
                return false;
            }
            // Picks uniformly among the eight pool entries, and the new item starts at rank 1.
            ItemStack fruit = new ItemStack(POOL[player.m_217043_().m_188503_(POOL.length)].get());
            EuphoriaRank.set(fruit, 1);
            GardenPlot.clearSeed(player);
            loading = true;
            container.m_6836_(SLOT_CORE, fruit);
            loading = false;
            GardenPlot.setCore(player, fruit);
            // Reset so that a stage rise after replanting is announced.
            lastStage = 0;
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_144243_, SoundSource.PLAYERS, 0.9F, 1.3F);
            player.m_9236_().m_5594_(null, player.m_20183_(), SoundEvents.f_215740_, SoundSource.PLAYERS, 0.6F, 1.0F);
            player.m_5661_(Component.m_237113_("§8[Druvis] §rIt gave you §d" + fruit.m_41786_().getString()), true);
            m_38946_();
            return true;
        }
        return false;
    }

    @Override
    public void m_6877_(Player player) {
        super.m_6877_(player);
        if (!player.m_9236_().m_5776_()) {
            // Commits on close whether or not an edit is pending, and clears the flag first.
            dirty = false;
            commitEdit();
        }
    }

    @Override
    public boolean m_6875_(Player player) {
        // The menu stays open only while a DruvisEntity is inside the player's bounding box grown
        // by 8 blocks.
        return !player.m_9236_().m_45976_(DruvisEntity.class, player.m_20191_().m_82400_(8.0)).isEmpty();
    }

    @Override
    public ItemStack m_7648_(Player player, int index) {
        Slot slot = this.f_38839_.get(index);
        if (slot == null || !slot.m_6657_()) return ItemStack.f_41583_;
        ItemStack stack = slot.m_7993_();
        ItemStack copy = stack.m_41777_();
        int invStart = GARDEN_SLOTS, invEnd = this.f_38839_.size();
        if (index < GARDEN_SLOTS) {
            if (!slot.m_8010_(player)) return ItemStack.f_41583_;
            if (!this.m_38903_(stack, invStart, invEnd, true)) return ItemStack.f_41583_;
        } else if (isArtifact(stack)) {
            if (!this.m_38903_(stack, SLOT_CORE, SLOT_CORE + 1, false)) return ItemStack.f_41583_;
        } else if (isKey(stack)) {
            boolean grafting = GardenPlot.mode(player) == 2;
            int from = grafting ? SLOT_PETAL : SLOT_CORE;
            int to = grafting ? SLOT_PETAL + 4 : SLOT_CORE + 1;
            if (!this.m_38903_(stack, from, to, false)) return ItemStack.f_41583_;
        } else {
            return ItemStack.f_41583_;
        }
        // An emptied source slot is set to empty; otherwise the slot is marked changed.
        if (stack.m_41619_()) slot.m_5852_(ItemStack.f_41583_);
        else slot.m_6654_();
        return copy;
    }
}
