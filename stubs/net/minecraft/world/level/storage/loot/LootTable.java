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
    public static final LootTable f_79105_ = new LootTable(List.of());

    private final List<Pool> pools;
    private ResourceLocation id;

    /** Plumbing: a table of pools, each rolled on its own. */
    public LootTable(List<Pool> pools) {
        this.pools = List.copyOf(pools);
    }

    public void m_79131_(LootContext context, Consumer<ItemStack> output) {
        RandomSource random = context.m_230907_();
        for (Pool pool : pools) {
            if (pool.chance() < 1f && random.m_188501_() >= pool.chance()) continue;
            int total = 0;
            for (Entry e : pool.entries()) total += e.weight();
            if (total <= 0) continue;
            for (int r = random.m_216332_(pool.minRolls(), Math.max(pool.minRolls(), pool.maxRolls())); r > 0; r--) {
                int pick = random.m_188503_(total);
                for (Entry e : pool.entries()) {
                    pick -= e.weight();
                    if (pick < 0) {
                        int count = random.m_216332_(e.min(), Math.max(e.min(), e.max()));
                        if (count > 0) output.accept(new ItemStack(e.item(), count));
                        break;
                    }
                }
            }
        }
    }

    public ObjectArrayList<ItemStack> m_287195_(LootParams params) {
        ObjectArrayList<ItemStack> out = new ObjectArrayList<>();
        LootContext context = new LootContext(params, params.m_287182_().m_213780_());
        // Unlike Minecraft, counts above the item's max stack size are not split into several
        // stacks.
        m_79131_(context, out::add);
        // As Forge does: the global loot modifiers see the rolled loot with this table's id
        // (a table known under no id, such as the empty one, is left as rolled).
        return id == null ? out : ForgeHooks.modifyLoot(id, out, context);
    }

    /** Set by LootDataManager.put: the id this table is known under (Forge's lootTableId). */
    void setId(ResourceLocation id) { if (this != f_79105_) this.id = id; }

    /** Plumbing: one pool: rolled between minRolls and maxRolls times, only if a random float is below chance (random_chance). */
    public record Pool(List<Entry> entries, int minRolls, int maxRolls, float chance) { }

    /** Plumbing: one weighted entry, giving between min and max of the item (set_count). */
    public record Entry(Item item, int weight, int min, int max) { }
}
