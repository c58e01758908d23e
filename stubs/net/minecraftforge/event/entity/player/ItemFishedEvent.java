// Plain stand-in for Forge: a player reeled in a catch; listeners may add drops or cancel.
package net.minecraftforge.event.entity.player;

import java.util.List;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.FishingHook;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.eventbus.api.Cancelable;

@Cancelable
public class ItemFishedEvent extends PlayerEvent {
    private final List<ItemStack> stacks;
    private final FishingHook hook;

    /**
     * rodDamage is dropped here; Forge keeps it for getRodDamage.
     */
    public ItemFishedEvent(Player player, List<ItemStack> stacks, int rodDamage, FishingHook hook) {
        super(player);
        this.stacks = stacks;
        this.hook = hook;
    }

    public List<ItemStack> getDrops() {
        return stacks;
    }

    public FishingHook getHookEntity() {
        return hook;
    }
}
