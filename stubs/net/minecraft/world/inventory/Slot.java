// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.inventory;

import java.util.Optional;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class Slot {
    private final int slot;
    private final Container container;
    public int f_40219_;
    public final int f_40220_;
    public final int f_40221_;

    public Slot(Container container, int slot, int x, int y) {
        this.container = container;
        this.slot = slot;
        this.f_40220_ = x;
        this.f_40221_ = y;
    }

    public void m_142406_(Player player, ItemStack stack) { m_6654_(); }

    public boolean m_5857_(ItemStack stack) { return true; }

    public ItemStack m_7993_() { return container.m_8020_(slot); }

    public boolean m_6657_() { return !m_7993_().m_41619_(); }

    public void m_269060_(ItemStack stack) { m_5852_(stack); }

    public void m_5852_(ItemStack stack) {
        container.m_6836_(slot, stack);
        m_6654_();
    }

    public void m_6654_() { container.m_6596_(); }

    public int m_6641_() { return container.m_6893_(); }

    public int m_5866_(ItemStack stack) { return Math.min(m_6641_(), stack.m_41741_()); }

    public boolean m_8010_(Player player) { return true; }

    public boolean m_6659_() { return true; }

    public ItemStack m_6201_(int amount) { return container.m_7407_(slot, amount); }

    /** Puts up to n of the stack in (as far as the slot allows); returns what is left of it. */
    public ItemStack m_150656_(ItemStack stack, int n) {
        if (stack.m_41619_() || !m_5857_(stack)) return stack;
        ItemStack here = m_7993_();
        int move = Math.min(Math.min(n, stack.m_41613_()), m_5866_(stack) - here.m_41613_());
        if (here.m_41619_()) m_269060_(stack.m_41620_(move));
        else if (ItemStack.m_150942_(here, stack)) {
            stack.m_41774_(move);
            here.m_41769_(move);
            m_269060_(here);
        }
        return stack;
    }

    /** Takes up to count (at most limit) out, if the player may take from this slot. */
    public Optional<ItemStack> m_150641_(int count, int limit, Player player) {
        if (!m_8010_(player)) return Optional.empty();
        ItemStack taken = m_6201_(Math.min(count, limit));
        if (taken.m_41619_()) return Optional.empty();
        if (m_7993_().m_41619_()) m_269060_(ItemStack.f_41583_);
        return Optional.of(taken);
    }

}
