package com.seltevan.mod.depth;

import com.seltevan.mod.network.DepthSyncPacket;
import com.seltevan.mod.network.ModNetwork;

import net.minecraft.core.registries.Registries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The player's depth, the deepest they have reached, where to hand them back
 * to, and what was parked at death.
 * <p>
 * NBT goes under {@code PlayerPersisted} in the player's persistent data.
 */
public final class DepthProgress {

    /**
     * Every key below lives in this sub-tag, under PlayerPersisted.
     */
    private static final String ROOT = "seltevan.depthOfMyth";
    private static final String DEPTH = "depth";
    private static final String DEEPEST = "deepest";
    private static final String RET_DIM = "retDim";
    private static final String RET_X = "retX";
    private static final String RET_Y = "retY";
    private static final String RET_Z = "retZ";
    private static final String RET_YAW = "retYaw";

    /** The inventory, parked at death. */
    private static final String DEATH_INV = "deathInventory";
    private static final String DEATH_XP_LEVEL = "deathXpLevel";
    private static final String DEATH_XP_PROGRESS = "deathXpProgress";
    private static final String DEATH_XP_TOTAL = "deathXpTotal";
    /** Set at death, consumed by {@link #takePendingReturn}. */
    private static final String PENDING_RETURN = "pendingReturn";

    private DepthProgress() {}

    /**
     * The tags are written back every call, so a first read creates and stores an empty root, and
     * later writes through it persist.
     */
    static CompoundTag root(Player player) {
        CompoundTag persisted = player.getPersistentData().m_128469_("PlayerPersisted");
        CompoundTag root = persisted.m_128469_(ROOT);
        persisted.m_128365_(ROOT, root);
        player.getPersistentData().m_128365_("PlayerPersisted", persisted);
        return root;
    }

    public static int depth(Player player) {
        // Reads as 0 when never set.
        return root(player).m_128451_(DEPTH);
    }

    public static int deepest(Player player) {
        return root(player).m_128451_(DEEPEST);
    }

    public static void setDepth(ServerPlayer player, int depth) {
        CompoundTag root = root(player);
        root.m_128405_(DEPTH, depth);
        // Deepest only ever grows here; loseDeepestStep is the only path that lowers it.
        if (depth > root.m_128451_(DEEPEST)) root.m_128405_(DEEPEST, depth);
        sync(player);
    }

    /** Takes ten off the deepest depth reached, but never below 10. */
    public static void loseDeepestStep(Player player) {
        CompoundTag root = root(player);
        // Worked example: deepest 30 becomes 20; deepest 10 or 0 becomes 10, so even a player
        // never down is raised to 10.
        root.m_128405_(DEEPEST, Math.max(10, root.m_128451_(DEEPEST) - 10));
    }

    /** Push the current depth to the client. */
    public static void sync(ServerPlayer player) {
        // Not in the dimension means not underwater, whatever we last recorded
        int shown = DepthOfMyth.isIn(player.m_9236_()) ? depth(player) : 0;
        ModNetwork.sendToPlayer(player, new DepthSyncPacket(shown));
    }

    // --- return point ---------------------------------------------------------

    public static void setReturn(Player player, ResourceKey<Level> dim, Vec3 pos, float yaw) {
        CompoundTag root = root(player);
        root.m_128359_(RET_DIM, dim.m_135782_().toString());
        root.m_128347_(RET_X, pos.f_82479_);
        root.m_128347_(RET_Y, pos.f_82480_);
        root.m_128347_(RET_Z, pos.f_82481_);
        root.m_128350_(RET_YAW, yaw);
    }

    public static ResourceKey<Level> returnDim(Player player) {
        String id = root(player).m_128461_(RET_DIM);
        // An empty string means no return point has been recorded.
        return id.isEmpty() ? null : ResourceKey.m_135785_(Registries.f_256858_, new ResourceLocation(id));
    }

    public static Vec3 returnPos(Player player) {
        CompoundTag root = root(player);
        return new Vec3(root.m_128459_(RET_X), root.m_128459_(RET_Y), root.m_128459_(RET_Z));
    }

    public static float returnYaw(Player player) {
        return root(player).m_128457_(RET_YAW);
    }

    // --- the inventory, parked at death -----------------------------------------

    /** Parks the inventory and experience at death and marks a pending return. */
    static void stashDeath(Player player, CompoundTag inventory) {
        CompoundTag root = root(player);
        root.m_128365_(DEATH_INV, inventory);
        root.m_128405_(DEATH_XP_LEVEL, player.f_36078_);
        root.m_128350_(DEATH_XP_PROGRESS, player.f_36080_);
        root.m_128405_(DEATH_XP_TOTAL, player.f_36079_);
        // The flag is set together with the stash, so takePendingReturn reports true for each
        // stashed death.
        root.m_128379_(PENDING_RETURN, true);
    }

    /** The parked inventory, left in place. */
    static net.minecraft.nbt.CompoundTag stash(Player player) {
        // When nothing is stashed this reads an empty tag; use hasStash to tell the two apart.
        return root(player).m_128469_(DEATH_INV);
    }

    static boolean hasStash(Player player) {
        return root(player).m_128441_(DEATH_INV);
    }

    /** Returns the parked inventory and removes it, so it is only handed back once. */
    static net.minecraft.nbt.CompoundTag takeStashInventory(Player player) {
        CompoundTag root = root(player);
        CompoundTag inv = root.m_128469_(DEATH_INV);
        root.m_128473_(DEATH_INV);
        return inv;
    }

    /** The three experience fields that are not in an inventory, restored straight on. */
    static void restoreStashXp(Player player) {
        CompoundTag root = root(player);
        player.f_36078_ = root.m_128451_(DEATH_XP_LEVEL);
        player.f_36080_ = root.m_128457_(DEATH_XP_PROGRESS);
        player.f_36079_ = root.m_128451_(DEATH_XP_TOTAL);
        // Removing the keys means a second call sets all three fields to 0.
        root.m_128473_(DEATH_XP_LEVEL);
        root.m_128473_(DEATH_XP_PROGRESS);
        root.m_128473_(DEATH_XP_TOTAL);
    }

    /** True once after a death: reads and clears the pending-return flag. */
    static boolean takePendingReturn(Player player) {
        CompoundTag root = root(player);
        boolean pending = root.m_128471_(PENDING_RETURN);
        // Cleared after reading, so a second call returns false.
        root.m_128473_(PENDING_RETURN);
        return pending;
    }
}
