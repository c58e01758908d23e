package com.seltevan.mod.garden;

import com.seltevan.mod.event.AffinityData;
import com.seltevan.mod.event.PassiveData;
import com.seltevan.mod.item.EuphoriaRank;
import com.seltevan.mod.menu.DruvisMenu;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

/**
 * Druvis's garden plot.
 *
 * <p>One plot per player, kept under {@code PlayerPersisted} so it survives death. State:
 *
 * <ul>
 *   <li>{@code mode} - IDLE (bare plot), SEED (a seed is growing), GRAFT (an Artifact is
 *       set as the core). Derived on each read from which fields are set.</li>
 *   <li>{@code stage} - 1..5 growth of the seed. It advances one stage per
 *       {@link #stageTicks} of game time, or one stage per flower fed.</li>
 *   <li>{@code graft} - the Artifact core. While set, seed growth pauses.</li>
 *   <li>{@code keys} - four key slots, each holding one item and the game time it was
 *       placed.</li>
 * </ul>
 */
public final class GardenPlot {

    private GardenPlot() {}

    public static final int MAX_STAGE = 5;
    /** Four key slots on the plot. */
    public static final int KEY_SLOTS = 4;
    /** Base growth time per stage: 5 minutes (20 ticks/sec). */
    public static final int BASE_STAGE_TICKS = 6000;
    /** A key slot counts as locked once it has been occupied for 1 minute. */
    public static final int LOCK_TICKS = 1200;

    public static final int MODE_IDLE = 0;
    public static final int MODE_SEED = 1;
    public static final int MODE_GRAFT = 2;

    // ---- Storage (under the persisted player bag) ----
    private static final String ROOT = "seltevan.garden";
    private static final String K_STAGE = "stage";
    private static final String K_NEXT = "nextAt";
    private static final String K_GRAFT = "graft";
    private static final String K_KEYS = "keys";
    private static final String K_ITEM = "item";
    private static final String K_AT = "at";

    /**
     * Returns the plot's compound, creating and attaching both the persisted bag and the garden
     * root when absent, so later writes land in stored data rather than in a detached copy.
     */
    private static CompoundTag data(Player player) {
        CompoundTag pd = player.getPersistentData().m_128469_(Player.PERSISTED_NBT_TAG);
        if (!player.getPersistentData().m_128441_(Player.PERSISTED_NBT_TAG)) {
            player.getPersistentData().m_128365_(Player.PERSISTED_NBT_TAG, pd);
        }
        CompoundTag root = pd.m_128469_(ROOT);
        if (!pd.m_128441_(ROOT)) {
            pd.m_128365_(ROOT, root);
        }
        return root;
    }

    /** The four key slots, lazily materialised as empty compounds. */
    private static ListTag keyList(Player player) {
        CompoundTag root = data(player);
        // A missing or wrong-typed list comes back empty; it is padded to four compounds so slot
        // indices 0..3 always resolve.
        ListTag k = root.m_128437_(K_KEYS, Tag.TAG_COMPOUND);
        while (k.size() < KEY_SLOTS) k.add(new CompoundTag());
        if (!root.m_128441_(K_KEYS)) root.m_128365_(K_KEYS, k);
        return k;
    }

    // ---- Derived state ----

    /** MODE_IDLE / MODE_SEED / MODE_GRAFT, derived from what is set. */
    public static int mode(Player player) {
        // A graft outranks a seed, though setCore refuses a graft while stage is above 0, so both
        // are not normally set together.
        if (DruvisMenu.isArtifact(core(player))) return MODE_GRAFT;
        return stage(player) > 0 ? MODE_SEED : MODE_IDLE;
    }

    public static int stage(Player player) {
        refresh(player);
        // Clamped so a stored value outside 0..5 still reads as a valid stage; the stored value is
        // left as it is.
        return Mth.m_14045_(data(player).m_128451_(K_STAGE), 0, MAX_STAGE);
    }

    public static ItemStack core(Player player) {
        CompoundTag root = data(player);
        return root.m_128441_(K_GRAFT) ? ItemStack.m_41712_(root.m_128469_(K_GRAFT)) : ItemStack.f_41583_;
    }

    /** The graft ItemStack if the core is an Artifact, else empty. */
    public static ItemStack graft(Player player) {
        ItemStack core = core(player);
        return DruvisMenu.isArtifact(core) ? core : ItemStack.f_41583_;
    }

    public static ItemStack key(Player player, int slot) {
        if (slot < 0 || slot >= KEY_SLOTS) return ItemStack.f_41583_;
        CompoundTag c = keyList(player).m_128728_(slot);
        return c.m_128441_(K_ITEM) ? ItemStack.m_41712_(c.m_128469_(K_ITEM)) : ItemStack.f_41583_;
    }

    /** Ticks a key slot has been occupied, server time; -1 when empty. */
    public static long keyAge(Player player, int slot) {
        if (key(player, slot).m_41619_()) return -1;
        // Clamped at 0 so a placement time ahead of the current game time reads as just placed
        // rather than negative.
        return Math.max(0, player.m_9236_().m_46467_() - keyList(player).m_128728_(slot).m_128454_(K_AT));
    }

    /** A key is locked once it has been in the slot a minute. */
    public static boolean keyLocked(Player player, int slot) {
        long age = keyAge(player, slot);
        // Empty slots give -1, so they never count as locked.
        return age >= 0 && age >= LOCK_TICKS;
    }

    public static int keysPlaced(Player player) {
        int n = 0;
        for (int i = 0; i < KEY_SLOTS; i++) if (!key(player, i).m_41619_()) n++;
        return n;
    }

    /** Ticks until the seed grows one more stage; -1 when no seed is growing or it is mature. */
    public static int ticksToNextStage(Player player) {
        int s = stage(player);
        if (s <= 0 || s >= MAX_STAGE) return -1;
        // Clamped to 0..stageTicks so an overdue or far-future nextAt still shows a sensible
        // countdown.
        long left = data(player).m_128454_(K_NEXT) - player.m_9236_().m_46467_();
        return (int) Mth.m_14036_(left, 0, stageTicks(player));
    }

    /** Effective ticks per stage. */
    public static int stageTicks(Player player) {
        int t = BASE_STAGE_TICKS;
        // Bonuses multiply: 6000 * 70 / 100 = 4200, then 4200 * 85 / 100 = 3570 ticks with both
        // active.
        if (PassiveData.isActive(player, "druvis_400")) t = t * 70 / 100;          // tended
        if (AffinityData.hasTier(player, "druvis", AffinityData.tier2())) t = t * 85 / 100; // bonded
        // Floor of 20 ticks, one second, so a stage can never take zero ticks.
        return Math.max(20, t);
    }

    /** "tended", "bonded", both, or "" - note on how fast the seed grows. */
    public static String rateNote(Player player) {
        boolean passive = PassiveData.isActive(player, "druvis_400");
        boolean bond = AffinityData.hasTier(player, "druvis", AffinityData.tier2());
        if (passive && bond) return "tended - bonded";
        if (passive) return "tended";
        if (bond) return "bonded";
        return "";
    }

    // ---- Growth ----

    /** Advance seed growth by the game time that has passed since the last stage. */
    public static void refresh(Player player) {
        CompoundTag root = data(player);
        // Any stored core, Artifact or not, stops growth here, whereas mode() only reports GRAFT
        // for an Artifact.
        if (root.m_128441_(K_GRAFT)) return; // growth pauses while a graft is set
        int stage = Mth.m_14045_(root.m_128451_(K_STAGE), 0, MAX_STAGE);
        if (stage <= 0 || stage >= MAX_STAGE) return;
        long now = player.m_9236_().m_46467_();
        long next = root.m_128454_(K_NEXT);
        int per = stageTicks(player);
        // A nextAt more than four stages away, for example after game time went backwards, is
        // reset to one stage from now instead of waiting it out.
        if (next - now > per * 4L) { next = now + per; root.m_128356_(K_NEXT, next); return; }
        int guard = 0;
        // Catches up several stages after a long absence; the guard caps the loop at about
        // MAX_STAGE + 1 passes, and nextAt keeps its schedule rather than restarting from now.
        while (stage < MAX_STAGE && now >= next && guard++ <= MAX_STAGE) { stage++; next += per; }
        root.m_128405_(K_STAGE, stage);
        // A mature seed stores nextAt 0, since nothing more is due.
        root.m_128356_(K_NEXT, stage >= MAX_STAGE ? 0L : next);
    }

    /** Plant a seed in an idle plot, starting at stage 1. */
    public static boolean plant(Player player) {
        if (mode(player) != MODE_IDLE) return false;
        CompoundTag root = data(player);
        root.m_128405_(K_STAGE, 1);
        // The first stage is due one stageTicks from planting.
        root.m_128356_(K_NEXT, player.m_9236_().m_46467_() + stageTicks(player));
        return true;
    }

    /** One flower's growth; returns the new stage, or -1. */
    public static int flowerBoost(Player player) {
        if (mode(player) != MODE_SEED) return -1;
        CompoundTag root = data(player);
        // Clamped from 1, since a seed in SEED mode is at least stage 1.
        int stage = Mth.m_14045_(root.m_128451_(K_STAGE), 1, MAX_STAGE);
        if (stage >= MAX_STAGE) return -1;
        stage++;
        root.m_128405_(K_STAGE, stage);
        // Feeding a flower restarts the timer for the next stage from now.
        root.m_128356_(K_NEXT, stage >= MAX_STAGE ? 0L : player.m_9236_().m_46467_() + stageTicks(player));
        return stage;
    }

    public static void clearSeed(Player player) {
        CompoundTag root = data(player);
        root.m_128405_(K_STAGE, 0);
        root.m_128356_(K_NEXT, 0L);
    }

    /** Set (or clear) the Artifact core. Setting is refused while a seed is planted. */
    public static boolean setCore(Player player, ItemStack stack) {
        CompoundTag root = data(player);
        // An empty stack always clears the core, even while a seed is planted.
        if (stack.m_41619_()) { root.m_128473_(K_GRAFT); return true; }
        if (stage(player) > 0) return false;
        // The whole stack, count included, is stored as the core.
        root.m_128365_(K_GRAFT, stack.m_41739_(new CompoundTag()));
        return true;
    }

    // ---- Keys ----

    /**
     * Write all four slots at once. A slot that was already occupied keeps its {@code at}
     * time, and a freshly occupied slot starts its lock clock now. Only a single item of
     * each stack is stored.
     */
    public static void writeKeys(Player player, ItemStack[] keys) {
        ListTag list = keyList(player);
        long now = player.m_9236_().m_46467_();
        for (int i = 0; i < KEY_SLOTS; i++) {
            CompoundTag c = list.m_128728_(i);
            ItemStack want = (keys != null && i < keys.length) ? keys[i] : ItemStack.f_41583_;
            boolean had = c.m_128441_(K_ITEM);
            if (want.m_41619_()) {
                c.m_128473_(K_ITEM);
                c.m_128473_(K_AT);
            } else {
                // Copied before trimming to count 1, so the caller's stack is not changed.
                ItemStack one = want.m_41777_();
                one.m_41764_(1);
                c.m_128365_(K_ITEM, one.m_41739_(new CompoundTag()));
                // An item swapped into an occupied slot keeps the old time, so the lock clock is
                // not reset by changing the item.
                if (!had) c.m_128356_(K_AT, now);
            }
            list.set(i, c);
        }
        data(player).m_128365_(K_KEYS, list);
    }

    /** Drop every key, keeping the graft. */
    public static void clearKeys(Player player) {
        ListTag list = new ListTag();
        for (int i = 0; i < KEY_SLOTS; i++) list.add(new CompoundTag());
        data(player).m_128365_(K_KEYS, list);
    }

    /** Bloom-ready: a graft with all four keys and a euphoria rank below 4. */
    public static boolean readyToBloom(Player player) {
        return mode(player) == MODE_GRAFT && keysPlaced(player) >= KEY_SLOTS
                && EuphoriaRank.get(graft(player)) < 4;
    }

    public static boolean anyKeyLocked(Player player) {
        for (int i = 0; i < KEY_SLOTS; i++) if (keyLocked(player, i)) return true;
        return false;
    }
}
