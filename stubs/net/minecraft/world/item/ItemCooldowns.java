// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.function.ObjIntConsumer;

public class ItemCooldowns {
    private final Map<Item, int[]> cooldowns = new HashMap<>();
    private int tickCount;
    /** Host plumbing, as ServerItemCooldowns' cooldown packets: each cooldown started here (its ticks) or ended (0) goes to it. */
    public ObjIntConsumer<Item> sent = (item, ticks) -> {};

    public boolean m_41519_(Item item) { return percent(item, 0.0F) > 0.0F; }

    private float percent(Item item, float partialTick) {
        int[] c = cooldowns.get(item);
        if (c == null) return 0.0F;
        float total = c[1] - c[0];
        float left = c[1] - (tickCount + partialTick);
        return total <= 0 ? 0.0F : Math.max(0.0F, Math.min(1.0F, left / total));
    }

    /** Advances the cooldown clock one tick (the owning player calls it every tick). */
    public void m_41518_() {
        tickCount++;
        for (Iterator<Map.Entry<Item, int[]>> it = cooldowns.entrySet().iterator(); it.hasNext(); ) {
            Map.Entry<Item, int[]> c = it.next();
            if (c.getValue()[1] > tickCount) continue;
            it.remove();
            sent.accept(c.getKey(), 0);
        }
    }

    public void m_41524_(Item item, int ticks) {
        cooldowns.put(item, new int[]{tickCount, tickCount + ticks});
        sent.accept(item, ticks);
    }

    /** removeCooldown: the client's answer to a cooldown packet of 0 ticks. */
    public void m_41527_(Item item) {
        cooldowns.remove(item);
        sent.accept(item, 0);
    }
}
