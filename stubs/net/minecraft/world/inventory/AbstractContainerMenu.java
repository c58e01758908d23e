// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.inventory;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.NonNullList;
import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;

public abstract class AbstractContainerMenu {
    public final NonNullList<Slot> f_38839_ = NonNullList.m_122779_();
    private final List<ContainerData> dataSlots = new ArrayList<>();
    @Nullable private final MenuType<?> menuType;
    public final int f_38840_;
    private ItemStack carried = ItemStack.f_41583_;

    protected AbstractContainerMenu(@Nullable MenuType<?> menuType, int containerId) {
        this.menuType = menuType;
        this.f_38840_ = containerId;
    }

    protected Slot m_38897_(Slot slot) {
        slot.f_40219_ = f_38839_.size();
        f_38839_.add(slot);
        return slot;
    }

    protected void m_38884_(ContainerData data) {
        dataSlots.add(data);
    }

    /**
     * Abstract in the game; the empty stack here means quick move moves nothing.
     */
    public ItemStack m_7648_(Player player, int index) { return ItemStack.f_41583_; }

    /**
     * Abstract in the game; always true here.
     */
    public boolean m_6875_(Player player) { return true; }

    public boolean m_6366_(Player player, int id) { return false; }

    /**
     * Returns null for a menu built without a type; the game throws UnsupportedOperationException.
     */
    public MenuType<?> m_6772_() { return menuType; }

    public void m_6199_(Container container) { m_38946_(); }

    /**
     * Empty here; the game pushes changed slots and data to the watching client.
     */
    public void m_38946_() { }

    /** What the client's container-data packet does: the value lands in the data slot with that index. */
    public void m_7511_(int id, int value) {
        for (ContainerData d : dataSlots) {
            if (id < d.m_6499_()) { d.m_8050_(id, value); return; }
            id -= d.m_6499_();
        }
    }

    /** Host plumbing (the server player's container synchronizer): sends the data-slot values and the slot
     *  stacks that differ to the client's menu with the same id. */
    public void syncTo(AbstractContainerMenu client) {
        int id = 0;
        for (ContainerData d : dataSlots) for (int i = 0; i < d.m_6499_(); i++) client.m_7511_(id++, d.m_6413_(i));
        for (int i = 0; i < f_38839_.size() && i < client.f_38839_.size(); i++) {
            ItemStack s = f_38839_.get(i).m_7993_();
            if (!ItemStack.m_41728_(s, client.f_38839_.get(i).m_7993_())) client.f_38839_.get(i).m_5852_(s.m_41777_());
        }
        client.carried = carried.m_41777_();
    }

    /** A click on a slot, as the game runs it on both sides: pick up / put down (button 0 all, 1 half or one), or shift's quick move. */
    public void m_150399_(int slotId, int button, ClickType type, Player player) {
        // Only in-range slots and the PICKUP and QUICK_MOVE types act here; the game also handles
        // the outside click (-999) dropping the carried stack, and the other click types.
        if (slotId < 0 || slotId >= f_38839_.size()) return;
        Slot slot = f_38839_.get(slotId);
        if (type == ClickType.QUICK_MOVE) {
            if (!slot.m_8010_(player)) return;
            ItemStack moved = m_7648_(player, slotId);
            while (!moved.m_41619_() && ItemStack.m_41656_(slot.m_7993_(), moved)) moved = m_7648_(player, slotId);
            return;
        }
        if (type != ClickType.PICKUP) return;
        ItemStack here = slot.m_7993_();
        if (here.m_41619_()) {
            if (!carried.m_41619_()) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
        } else if (slot.m_8010_(player)) {
            if (carried.m_41619_()) {
                slot.m_150641_(button == 0 ? here.m_41613_() : (here.m_41613_() + 1) / 2, Integer.MAX_VALUE, player).ifPresent(s -> {
                    carried = s;
                    slot.m_142406_(player, s);
                });
            } else if (slot.m_5857_(carried)) {
                if (ItemStack.m_150942_(here, carried)) carried = slot.m_150656_(carried, button == 0 ? carried.m_41613_() : 1);
                else if (carried.m_41613_() <= slot.m_5866_(carried)) {
                    ItemStack put = carried;
                    carried = here;
                    slot.m_269060_(put);
                }
            } else if (ItemStack.m_150942_(here, carried)) {
                slot.m_150641_(here.m_41613_(), carried.m_41741_() - carried.m_41613_(), player).ifPresent(s -> {
                    carried.m_41769_(s.m_41613_());
                    slot.m_142406_(player, s);
                });
            }
        }
        slot.m_6654_();
    }

    public void m_6877_(Player player) {
        // Runs for any player and ignores disconnection; the game acts only for server players and
        // drops for a disconnected one.
        if (!carried.m_41619_()) {
            // what the mouse still carries goes back into the pack of a living player, else it drops
            if (player.m_6084_()) player.m_150109_().m_150079_(carried);
            else player.m_36176_(carried, false);
            carried = ItemStack.f_41583_;
        }
    }

    public void m_142503_(ItemStack stack) { this.carried = stack; }

    public ItemStack m_142621_() { return carried; }

    protected boolean m_38903_(ItemStack stack, int start, int end, boolean reverse) {
        boolean moved = false;
        if (stack.m_41753_()) {
            int i = reverse ? end - 1 : start;
            while (!stack.m_41619_() && (reverse ? i >= start : i < end)) {
                Slot slot = f_38839_.get(i);
                ItemStack here = slot.m_7993_();
                if (!here.m_41619_() && ItemStack.m_150942_(stack, here)) {
                    int total = here.m_41613_() + stack.m_41613_();
                    int max = slot.m_5866_(here);
                    if (total <= max) {
                        stack.m_41764_(0);
                        here.m_41764_(total);
                        slot.m_6654_();
                        moved = true;
                    } else if (here.m_41613_() < max) {
                        stack.m_41774_(max - here.m_41613_());
                        here.m_41764_(max);
                        slot.m_6654_();
                        moved = true;
                    }
                }
                i += reverse ? -1 : 1;
            }
        }
        if (!stack.m_41619_()) {
            int i = reverse ? end - 1 : start;
            while (reverse ? i >= start : i < end) {
                Slot slot = f_38839_.get(i);
                if (slot.m_7993_().m_41619_() && slot.m_5857_(stack)) {
                    int max = slot.m_5866_(stack);
                    slot.m_269060_(stack.m_41620_(Math.min(stack.m_41613_(), max)));
                    slot.m_6654_();
                    moved = true;
                    break;
                }
                i += reverse ? -1 : 1;
            }
        }
        return moved;
    }
}
