// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.NonNullList;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public class SimpleContainer implements Container {
    private final int size;
    private final NonNullList<ItemStack> items;
    private final List<ContainerListener> listeners = new ArrayList<>();

    public SimpleContainer(int size) {
        this.size = size;
        this.items = NonNullList.m_122780_(size, ItemStack.f_41583_);
    }

    @Override public int m_6643_() { return size; }

    @Override
    public boolean m_7983_() {
        for (ItemStack s : items) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        return slot >= 0 && slot < size ? items.get(slot) : ItemStack.f_41583_;
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack s = ContainerHelper.m_18969_(items, slot, amount);
        if (!s.m_41619_()) m_6596_();
        return s;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack s = m_8020_(slot);
        if (s.m_41619_()) return ItemStack.f_41583_;
        items.set(slot, ItemStack.f_41583_);
        return s;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        items.set(slot, stack);
        if (!stack.m_41619_() && stack.m_41613_() > m_6893_()) stack.m_41764_(m_6893_());
        m_6596_();
    }

    public void m_19164_(ContainerListener listener) { listeners.add(listener); }

    @Override
    public void m_6596_() {
        for (ContainerListener l : new ArrayList<>(listeners)) l.m_5757_(this);
    }

    @Override public boolean m_6542_(Player player) { return true; }

    @Override
    public void m_6211_() {
        for (int i = 0; i < size; i++) items.set(i, ItemStack.f_41583_);
        m_6596_();
    }
}
