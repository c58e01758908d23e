package com.seltevan.mod.craft;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * A queued cooking job: one or more batches of a single cooking recipe.
 */
public final class CookJob {
    public final ResourceLocation process; // the cooking process id
    public final ResourceLocation recipe;  // the cooking recipe id
    public int remaining;      // batches left including the active one
    public int ticksLeft;      // active batch — game ticks to the next output
    public final int perBatch; // ticks per batch
    public final ItemStack input; // the single input the recipe is assembled from
    /** Storage boxes this job draws from and delivers to; empty means the whole suitcase network. */
    public final java.util.Set<net.minecraft.core.BlockPos> targets;

    public CookJob(ResourceLocation process, ResourceLocation recipe, int remaining, int ticksLeft,
                   int perBatch, ItemStack input, java.util.Set<net.minecraft.core.BlockPos> targets) {
        this.process = process;
        this.recipe = recipe;
        this.remaining = remaining;
        this.ticksLeft = ticksLeft;
        // A zero or negative batch length is raised to 1, so resetting ticksLeft from perBatch
        // always leaves at least one tick of work.
        this.perBatch = Math.max(1, perBatch);
        // The job keeps its own copy of the input so later changes to the caller's stack don't
        // alter the recipe it cooks.
        this.input = input.m_41777_();
        // An immutable copy: the target set can't change after the job is made, and null elements
        // are rejected here.
        this.targets = java.util.Set.copyOf(targets);
    }

    /**
     * Cooking has ONE input slot — the recipe is assembled from a one-slot
     * container holding a copy of that lone item.
     */
    public net.minecraft.world.Container container() {
        net.minecraft.world.SimpleContainer c = new net.minecraft.world.SimpleContainer(1);
        // Each call hands out a fresh copy, so a recipe that consumes or edits the container
        // leaves the job's input untouched.
        c.m_6836_(0, input.m_41777_());
        return c;
    }

    public CompoundTag save() {
        CompoundTag tag = new CompoundTag();
        tag.m_128359_("process", process.toString());
        tag.m_128359_("recipe", recipe.toString());
        tag.m_128405_("remaining", remaining);
        tag.m_128405_("ticks", ticksLeft);
        tag.m_128405_("per", perBatch);
        tag.m_128365_("input", input.m_41739_(new CompoundTag()));
        // Targets are stored as packed longs, one per position; an empty array reads back as an
        // empty set, meaning the whole network.
        long[] t = new long[targets.size()];
        int ti = 0;
        for (net.minecraft.core.BlockPos p : targets) t[ti++] = p.m_121878_();
        tag.m_128388_("targets", t);
        return tag;
    }

    /**
     * Returns null on any malformed tag, so callers must skip a null job rather than add it to the
     * queue.
     */
    public static CookJob load(CompoundTag tag) {
        try {
            java.util.Set<net.minecraft.core.BlockPos> targets = new java.util.LinkedHashSet<>();
            for (long l : tag.m_128467_("targets")) {
                targets.add(net.minecraft.core.BlockPos.m_122022_(l));
            }
            return new CookJob(
                    new ResourceLocation(tag.m_128461_("process")),
                    new ResourceLocation(tag.m_128461_("recipe")),
                    Math.max(0, tag.m_128451_("remaining")),
                    Math.max(0, tag.m_128451_("ticks")),
                    Math.max(1, tag.m_128451_("per")),
                    ItemStack.m_41712_(tag.m_128469_("input")),
                    targets);
        } catch (Exception e) {
            // A bad id string or a broken item tag lands here instead of failing the whole load.
            return null;
        }
    }
}
