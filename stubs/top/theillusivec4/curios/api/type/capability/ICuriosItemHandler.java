// Plain stand-in for Curios: an entity's curio inventory.
package top.theillusivec4.curios.api.type.capability;

import java.util.Optional;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.items.IItemHandlerModifiable;
import top.theillusivec4.curios.api.SlotResult;

public interface ICuriosItemHandler {
    Optional<SlotResult> findFirstCurio(Item item);

    IItemHandlerModifiable getEquippedCurios();

    void setEquippedCurio(String identifier, int index, ItemStack stack);
}
