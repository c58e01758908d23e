package com.seltevan.mod.buddy;

import com.seltevan.mod.item.ModItems;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Random;
import java.util.function.Supplier;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/**
 * Random buddy upgrade costs. Materials (Trembling Tooth, Magnesia Crystal, Liquefied
 * Terror, Rough Silver Ingot) always appear, each with an amount of 1-5. With
 * {@code regulus400} one of them is reduced by 1-2 (never below zero).
 *
 * <p>The roll is deterministic per (buddy, from-level) — seeded, not re-rolled — so the
 * same upgrade always shows the same price.
 */
public final class BuddyUpgrade {
    private BuddyUpgrade() {}

    /** Flat multiplier on a buddy's base stats per level: a gradual, linear climb. */
    public static float statMultiplier(int level) {
        // Level 1 gives 1.07 and level 10 gives 1.70 times base stats.
        return 1.0f + 0.07f * level;
    }

    /** Material → integer amount. {@code regulus400} lowers one material's amount. */
    public static Map<Item, Integer> cost(BuddyType type, int fromLevel, boolean regulus400) {
        // The seed depends only on type and fromLevel, so repeated calls yield the same map; e.g.
        // APPLE (ordinal 0) at level 3 seeds from 3 times the constant.
        Random r = new Random(((long) type.ordinal() << 20) ^ (fromLevel * -7046029254386353131L));
        Map<Item, Integer> out = new LinkedHashMap<>();
        // Insertion order follows MATERIALS, keeping the roll sequence and display order stable.
        for (Supplier<Item> mat : MATERIALS) out.put(mat.get(), 1 + r.nextInt(5));   // 1-5, average 3
        if (regulus400) {
            // Reduce one material, chosen by the seeded RNG.
            int idx = r.nextInt(MATERIALS.length);
            Item key = MATERIALS[idx].get();
            // An amount of 1 reduced by 2 becomes 0, meaning that material is not required.
            out.put(key, Math.max(0, out.get(key) - (1 + r.nextInt(2))));            // -(1-2)
        }
        return out;
    }

    private static final Supplier<Item>[] MATERIALS = new Supplier[] {
        () -> ModItems.TREMBLING_TOOTH.get(),
        () -> ModItems.MAGNESIA_CRYSTAL.get(),
        () -> ModItems.LIQUEFIED_TERROR.get(),
        () -> ModItems.ROUGH_SILVER_INGOT.get(),
    };

    public static boolean canAfford(Player player, Map<Item, Integer> cost) {
        for (Map.Entry<Item, Integer> e : cost.entrySet()) {
            // Zero amounts are skipped so a reduced-away material never blocks the upgrade.
            if (e.getValue() <= 0) continue;
            if (countItem(player, e.getKey()) < e.getValue()) return false;
        }
        return true;
    }

    /**
     * Assumes canAfford passed; otherwise it takes what it finds without rolling back.
     */
    public static void consume(Player player, Map<Item, Integer> cost) {
        for (Map.Entry<Item, Integer> e : cost.entrySet()) {
            int need = e.getValue();
            if (need <= 0) continue;
            Inventory inv = player.m_150109_();
            // Drains slots in index order until the need is met, splitting across stacks.
            for (int i = 0; i < inv.m_6643_() && need > 0; i++) {
                ItemStack s = inv.m_8020_(i);
                if (s.m_150930_(e.getKey())) {
                    int take = Math.min(need, s.m_41613_());
                    s.m_41774_(take);
                    need -= take;
                }
            }
        }
    }

    private static int countItem(Player player, Item item) {
        int n = 0;
        Inventory inv = player.m_150109_();
        for (int i = 0; i < inv.m_6643_(); i++) {
            if (inv.m_8020_(i).m_150930_(item)) n += inv.m_8020_(i).m_41613_();
        }
        return n;
    }
}
