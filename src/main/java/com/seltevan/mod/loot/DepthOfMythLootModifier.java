/*
 * Replaces a roll's drops with the output of one table chosen from depth tiers. This happens only
 * in the DepthOfMyth.DIMENSION level, and only after the f_81460_, f_81455_ and f_81463_ checks
 * pass. The constructor sorts the decoded tiers once, and doApply walks that order on each roll,
 * reading the depth of a Player from DepthProgress.depth. Every early exit returns generatedLoot
 * untouched.
 */
package com.seltevan.mod.loot;

import com.google.common.base.Suppliers;
import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import com.seltevan.mod.depth.DepthOfMyth;
import com.seltevan.mod.depth.DepthProgress;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;

import java.util.Comparator;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.LootContext;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraftforge.common.loot.IGlobalLootModifier;
import net.minecraftforge.common.loot.LootModifier;

/**
 * Replaces the generated loot in the Depth of Myth dimension with a table
 * selected by the opener's depth. Tiers are sorted by descending minimum
 * depth; the first tier whose minimum is reached wins, otherwise the lowest
 * tier is used. Openers that are not players count as depth 10.
 */
public class DepthOfMythLootModifier extends LootModifier {

    public static final Supplier<Codec<DepthOfMythLootModifier>> CODEC = Suppliers.memoize(
            () -> RecordCodecBuilder.create(inst -> codecStart(inst)
                    .and(Tier.CODEC.listOf().fieldOf("tiers").forGetter(m -> m.tiers))
                    .apply(inst, DepthOfMythLootModifier::new)));

    public record Tier(int minDepth, ResourceLocation table) {
        static final Codec<Tier> CODEC = RecordCodecBuilder.create(i -> i.group(
                Codec.INT.fieldOf("min_depth").forGetter(Tier::minDepth),
                ResourceLocation.f_135803_.fieldOf("table").forGetter(Tier::table))
                .apply(i, Tier::new));
    }

    private final List<Tier> tiers;

    protected DepthOfMythLootModifier(LootItemCondition[] conditions, List<Tier> tiers) {
        super(conditions);
        // Sorted highest minDepth first, so minima 0, 5, 20 become 20, 5, 0; the sort is stable,
        // so equal minima keep their JSON order and the earlier one wins.
        this.tiers = tiers.stream().sorted(Comparator.comparingInt(Tier::minDepth).reversed()).toList();
    }

    @Override
    protected ObjectArrayList<ItemStack> doApply(ObjectArrayList<ItemStack> generatedLoot, LootContext context) {
        if (!context.m_78936_(LootContextParams.f_81460_)) return generatedLoot;
        if (context.m_78936_(LootContextParams.f_81455_)
                && !(context.m_165124_(LootContextParams.f_81455_) instanceof Player)) return generatedLoot;
        if (context.m_78936_(LootContextParams.f_81463_)) return generatedLoot;
        if (!context.m_78952_().m_46472_().equals(DepthOfMyth.DIMENSION)) return generatedLoot;
        // Needed before the fallback below, which reads the last element and would throw on an
        // empty list.
        if (tiers.isEmpty()) return generatedLoot;

        // The default of 10 is used only when f_81455_ is absent, because a present non-Player
        // value has already returned above.
        int depth = context.m_78953_(LootContextParams.f_81455_) instanceof Player opener
                ? DepthProgress.depth(opener) : 10;
        ResourceLocation id = tiers.get(tiers.size() - 1).table();
        // With tiers 20, 5, 0 and depth 7, 20 fails and 5 matches. With depth -3 none match, so
        // the fallback, the lowest-minimum table, stays.
        for (Tier tier : tiers) if (depth >= tier.minDepth()) { id = tier.table(); break; }
        LootTable table = context.m_78952_().m_7654_().m_278653_().m_278676_(id);
        // A fresh list, so the earlier drops are discarded rather than merged.
        ObjectArrayList<ItemStack> replaced = new ObjectArrayList<>();
        table.m_79131_(context, replaced::add);
        return replaced;
    }

    @Override
    public Codec<? extends IGlobalLootModifier> codec() { return CODEC.get(); }
}
