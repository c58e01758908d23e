// Plain stand-in for Curios: posted when the stack in an entity's curio slot changes.
package top.theillusivec4.curios.api.event;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.event.entity.living.LivingEvent;

public class CurioChangeEvent extends LivingEvent {
    private final ItemStack from;
    private final ItemStack to;

    /**
     * Identifier and index are dropped; Curios' event keeps both.
     */
    public CurioChangeEvent(LivingEntity living, String identifier, int index, ItemStack from, ItemStack to) {
        super(living);
        this.from = from;
        this.to = to;
    }

    public ItemStack getFrom() { return from; }

    public ItemStack getTo() { return to; }
}
