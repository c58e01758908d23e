// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of(), 0);

    private final List<Entry> entries;
    private final int rolls;

    /** Plumbing: a table rolling {@code rolls} times over weighted item entries. */
    public LootTable(List<Entry> entries, int rolls) {
        this.entries = List.copyOf(entries);
        this.rolls = rolls;
    }

    public void m_79131_(LootContext context, Consumer<ItemStack> output) {
        RandomSource random = context.m_230907_();
        int total = 0;
        for (Entry e : entries) total += e.weight();
        if (total <= 0) return;
        for (int r = 0; r < rolls; r++) {
            int pick = random.m_188503_(total);
            for (Entry e : entries) {
                pick -= e.weight();
                if (pick < 0) {
                    int count = e.min() + (e.max() > e.min() ? random.m_188503_(e.max() - e.min() + 1) : 0);
                    if (count > 0) output.accept(new ItemStack(e.item(), count));
                    break;
                }
            }
        }
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        m_79131_(new LootContext(params, params.m_287182_().m_213780_()), out::add);
        return out;
    }

    /** Plumbing: one weighted entry, giving between min and max of the item. */
    public record Entry(Item item, int weight, int min, int max) { }
}
