// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.storage.loot;

import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import java.util.List;
import java.util.function.Consumer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.ForgeHooks;

public class LootTable {
    public static final LootTable f_79105_ = new LootTable(List.of(), 0);

    private final List<Entry> entries;
    private final int rolls;
    private ResourceLocation id;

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
        LootContext context = new LootContext(params, params.m_287182_().m_213780_());
        m_79131_(context, out::add);
        // As Forge does: the global loot modifiers see the rolled loot with this table's id
        // (a table known under no id, such as the empty one, is left as rolled).
        return id == null ? out : ForgeHooks.modifyLoot(id, out, context);
    }

    /** Set by LootDataManager.put: the id this table is known under (Forge's lootTableId). */
    void setId(ResourceLocation id) { if (this != f_79105_) this.id = id; }

    /** Plumbing: one weighted entry, giving between min and max of the item. */
    public record Entry(Item item, int weight, int min, int max) { }
}
