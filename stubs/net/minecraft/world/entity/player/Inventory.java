// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.entity.player;

import java.util.List;
import java.util.Set;

import net.minecraft.core.NonNullList;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

/** A player's 36 main slots (0-8 the hotbar), 4 armor slots and the offhand slot, as one container of 41. */
public class Inventory implements Container {
    public final NonNullList<ItemStack> f_35974_ = NonNullList.m_122780_(36, ItemStack.f_41583_);
    private final NonNullList<ItemStack> armor = NonNullList.m_122780_(4, ItemStack.f_41583_);
    public final NonNullList<ItemStack> f_35976_ = NonNullList.m_122780_(1, ItemStack.f_41583_);
    private final List<NonNullList<ItemStack>> compartments = List.of(f_35974_, armor, f_35976_);
    /** The selected hotbar slot (the host sets it, as the carried-item packet does). */
    public int f_35977_;
    public final Player f_35978_;

    public Inventory(Player player) {
        this.f_35978_ = player;
    }

    /** The stack in the selected hotbar slot. */
    ItemStack selectedStack() { return f_35974_.get(f_35977_); }
    void setSelectedStack(ItemStack stack) { f_35974_.set(f_35977_, stack); }
    ItemStack armorStack(int index) { return armor.get(index); }
    void setArmorStack(int index, ItemStack stack) { armor.set(index, stack); }

    /** As the game's dropAll: every stack is dropped around the player (Player.m_7197_) and its slot emptied. */
    public void m_36071_() {
        for (List<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i).m_41619_()) continue;
                f_35978_.m_7197_(list.get(i), true, false);
                list.set(i, ItemStack.f_41583_);
            }
    }

    @Override
    public int m_6643_() { return f_35974_.size() + armor.size() + f_35976_.size(); }

    @Override
    public boolean m_7983_() {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.m_41619_()) return false;
        return true;
    }

    @Override
    public ItemStack m_8020_(int slot) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) return list.get(slot);
            slot -= list.size();
        }
        return ItemStack.f_41583_;
    }

    @Override
    public void m_6836_(int slot, ItemStack stack) {
        for (List<ItemStack> list : compartments) {
            if (slot < list.size()) {
                list.set(slot, stack);
                return;
            }
            slot -= list.size();
        }
    }

    @Override
    public ItemStack m_7407_(int slot, int amount) {
        ItemStack stack = m_8020_(slot);
        if (stack.m_41619_() || amount <= 0) return ItemStack.f_41583_;
        ItemStack taken = stack.m_41777_();
        taken.m_41764_(Math.min(amount, stack.m_41613_()));
        stack.m_41774_(taken.m_41613_());
        if (stack.m_41619_()) m_6836_(slot, ItemStack.f_41583_);
        return taken;
    }

    @Override
    public ItemStack m_8016_(int slot) {
        ItemStack stack = m_8020_(slot);
        m_6836_(slot, ItemStack.f_41583_);
        return stack;
    }

    @Override
    public void m_6211_() {
        for (List<ItemStack> list : compartments)
            for (int i = 0; i < list.size(); i++) list.set(i, ItemStack.f_41583_);
    }

    /** Puts as much of the stack as fits into the main slots (topping up equal stacks first); the stack keeps the rest.
     *  As the game's, true only when all of it went in: a stack taken in part answers false. */
    public boolean m_36054_(ItemStack stack) {
        if (stack.m_41619_()) return false;
        // Unlike the game's, the selected and offhand stacks are not topped up first, and a
        // creative player gets no special case.
        for (ItemStack slot : f_35974_) {
            if (stack.m_41619_()) break;
            if (!slot.m_41619_() && ItemStack.m_150942_(slot, stack)) {
                int room = Math.min(slot.m_41741_(), m_6893_()) - slot.m_41613_();
                int moved = Math.min(room, stack.m_41613_());
                if (moved > 0) {
                    slot.m_41764_(slot.m_41613_() + moved);
                    stack.m_41774_(moved);
                }
            }
        }
        for (int i = 0; i < f_35974_.size() && !stack.m_41619_(); i++) {
            if (f_35974_.get(i).m_41619_()) {
                ItemStack placed = stack.m_41777_();
                placed.m_41764_(Math.min(stack.m_41613_(), Math.min(stack.m_41741_(), m_6893_())));
                f_35974_.set(i, placed);
                stack.m_41774_(placed.m_41613_());
            }
        }
        return stack.m_41619_();
    }

    /** Adds the stack; whatever does not fit is dropped at the player's feet. */
    public void m_150079_(ItemStack stack) {
        m_36054_(stack);
        if (!stack.m_41619_()) f_35978_.m_36176_(stack, false);
    }

    public int m_18947_(Item item) {
        int count = 0;
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (s.m_41720_() == item) count += s.m_41613_();
        return count;
    }

    public boolean m_18949_(Set<Item> items) {
        for (List<ItemStack> list : compartments)
            for (ItemStack s : list) if (!s.m_41619_() && items.contains(s.m_41720_())) return true;
        return false;
    }

    /** Writes every non-empty slot as a compound with its "Slot" byte (main 0-35, armor 100-103, offhand 150). */
    public ListTag m_36026_(ListTag list) {
        write(list, f_35974_, 0);
        write(list, armor, 100);
        write(list, f_35976_, 150);
        return list;
    }

    private static void write(ListTag list, List<ItemStack> slots, int base) {
        for (int i = 0; i < slots.size(); i++) {
            if (slots.get(i).m_41619_()) continue;
            CompoundTag tag = new CompoundTag();
            tag.m_128344_("Slot", (byte) (base + i));
            slots.get(i).m_41739_(tag);
            list.add(tag);
        }
    }

    public void m_36035_(ListTag list) {
        m_6211_();
        for (int i = 0; i < list.size(); i++) {
            CompoundTag tag = list.m_128728_(i);
            int slot = tag.m_128445_("Slot") & 255;
            ItemStack stack = ItemStack.m_41712_(tag);
            if (stack.m_41619_()) continue;
            if (slot < f_35974_.size()) f_35974_.set(slot, stack);
            else if (slot >= 100 && slot < 100 + armor.size()) armor.set(slot - 100, stack);
            else if (slot >= 150 && slot < 150 + f_35976_.size()) f_35976_.set(slot - 150, stack);
        }
    }
}
