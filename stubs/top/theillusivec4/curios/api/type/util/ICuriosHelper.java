// Plain stand-in for Curios: the helper lookups the mod calls.
package top.theillusivec4.curios.api.type.util;

import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutableTriple;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;

public interface ICuriosHelper {
    /** First equipped curio of the item: (slot identifier, slot index, stack). */
    Optional<ImmutableTriple<String, Integer, ItemStack>> findEquippedCurio(Item item, LivingEntity livingEntity);
}
