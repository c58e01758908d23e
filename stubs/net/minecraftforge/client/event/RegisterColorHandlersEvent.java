// Plain stand-in for Forge: mod-bus event registering item tint handlers.
package net.minecraftforge.client.event;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.client.color.item.ItemColor;
import net.minecraft.world.level.ItemLike;
import net.minecraftforge.eventbus.api.Event;

public class RegisterColorHandlersEvent extends Event {
    public static class Item extends RegisterColorHandlersEvent {
        private final Map<net.minecraft.world.item.Item, ItemColor> colors = new LinkedHashMap<>();

        public Item() {
        }

        public void register(ItemColor itemColor, ItemLike... items) {
            for (ItemLike i : items) colors.put(i.m_5456_(), itemColor);
        }

        // Plumbing: the tint handler registered per item.
        public Map<net.minecraft.world.item.Item, ItemColor> getItemColors() {
            return colors;
        }
    }
}
