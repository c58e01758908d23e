package com.seltevan.mod.quest;

import com.mojang.logging.LogUtils;
import com.seltevan.mod.item.ModItems;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.Advancement;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;

import org.slf4j.Logger;

/**
 * One player's answers against one {@link Quest}.
 *
 * <p>{@link #complete} asks vanilla whether the advancement a quest is pinned to
 * has been earned, which is already per-player and already saved.
 *
 * <p>Whether a quest has been <em>handed in</em> is the one thing vanilla cannot
 * say, so it lives in the player's persistent data.
 */
public final class QuestData {

    private QuestData() {}

    private static final Logger LOG = LogUtils.getLogger();

    private static final String K_CLAIMED = "seltevan.questsClaimed";

    /** Where a quest stands for a player. */
    public enum State { LOCKED, ACTIVE, CLAIMABLE, DONE }

    /** The ids this player has handed in. A new set every call. */
    public static Set<String> claimed(ServerPlayer player) {
        Set<String> out = new HashSet<>();
        // A missing key or a list of another element type reads back as empty, so nothing counts
        // as claimed.
        ListTag list = player.getPersistentData().m_128437_(K_CLAIMED, 8); // 8 = string tag type
        for (int i = 0; i < list.size(); i++) {
            out.add(list.m_128778_(i));
        }
        return out;
    }

    private static void writeClaimed(ServerPlayer player, Set<String> ids) {
        ListTag list = new ListTag();
        for (String id : ids) {
            list.add(StringTag.m_129297_(id));
        }
        player.getPersistentData().m_128365_(K_CLAIMED, list);
    }

    /** Has the advancement this quest is pinned to been earned? */
    public static boolean complete(ServerPlayer player, Quest quest) {
        // Without a server there is no advancement list to check, so the quest counts as
        // incomplete.
        if (player.f_8924_ == null) return false;
        Advancement adv = player.f_8924_.m_129889_().m_136041_(quest.advancement());
        if (adv == null) {
            // A typo here is silent: the id parses happily and names nothing, so this
            // returns false forever and the quest is quietly unwinnable. Say so.
            LOG.warn("[SelteVan] quest {} points at advancement {}, which does not exist — it can never be completed",
                    quest.id(), quest.advancement());
            return false;
        }
        // This uses the player's own saved advancement progress, so completion carries over across
        // sessions.
        return player.m_8960_().m_135996_(adv).m_8193_();
    }

    /** Every prerequisite exists and is complete. */
    public static boolean unlocked(ServerPlayer player, Quest quest) {
        for (ResourceLocation req : quest.requires()) {
            Quest prev = QuestRegistry.get(req);
            if (prev == null || !complete(player, prev)) {
                return false;
            }
        }
        return true;
    }

    public static State state(ServerPlayer player, Quest quest, Set<String> claimedIds) {
        // Claimed is checked first, so a handed-in quest stays DONE even if its prerequisites
        // later disappear.
        if (claimedIds.contains(quest.id().toString())) return State.DONE;
        if (!unlocked(player, quest)) return State.LOCKED;
        return complete(player, quest) ? State.CLAIMABLE : State.ACTIVE;
    }

    /**
     * Hand a quest in. Pays once, and only once.
     *
     * @return the fragments paid out — {@code 0} when there was nothing to claim
     *     or the quest pays nothing.
     */
    public static int claim(ServerPlayer player, ResourceLocation questId) {
        Quest quest = QuestRegistry.get(questId);
        if (quest == null) return 0;

        Set<String> claimedIds = claimed(player);
        // Only CLAIMABLE pays, which covers quests that are locked, incomplete, and already
        // claimed.
        if (state(player, quest, claimedIds) != State.CLAIMABLE) return 0;

        claimedIds.add(questId.toString());
        // The claim is written before paying out, so a failure while giving the item cannot lead
        // to a second payment.
        writeClaimed(player, claimedIds);

        int paid = quest.rewardFragments();
        if (paid > 0) {
            ItemStack reward = new ItemStack((ItemLike) ModItems.STORM_FRAGMENT.get(), paid);
            // If the inventory only partly fits the stack, the rest is dropped at the player's
            // feet instead of being lost.
            if (!player.m_150109_().m_36054_(reward)) {
                player.m_36176_(reward, false); // pockets full — it lands at their feet
            }
        }
        return paid;
    }
}
