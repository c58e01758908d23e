package com.seltevan.mod.quest;

import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;

/**
 * One {@code data/seltevan/quests/*.json}, loaded. Immutable.
 *
 * <p>{@code order} is only a sort key, never a lock. The locks are {@link #requires},
 * and {@link QuestRegistry} drops a quest at load time if a requirement is missing
 * or cyclic.
 */
public record Quest(
        ResourceLocation id,
        int order,
        ResourceLocation advancement,
        Item icon,
        String titleKey,
        String hintKey,
        List<ResourceLocation> requires,
        int rewardFragments) {}
