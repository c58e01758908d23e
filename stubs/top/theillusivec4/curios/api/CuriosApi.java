// Plain stand-in for Curios: entry points to an entity's curio slots.
package top.theillusivec4.curios.api;

import java.util.Optional;

import org.apache.commons.lang3.tuple.ImmutableTriple;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.util.LazyOptional;
import top.theillusivec4.curios.api.type.capability.ICuriosItemHandler;
import top.theillusivec4.curios.api.type.util.ICuriosHelper;
import top.theillusivec4.curios.common.CuriosInventory;

public final class CuriosApi {
    private static final ICuriosHelper HELPER = (item, entity) -> {
        if (entity == null) return Optional.empty();
        Optional<SlotResult> found = CuriosInventory.of(entity).findFirstCurio(item);
        return found.map(r -> new ImmutableTriple<String, Integer, ItemStack>(
                r.slotContext().identifier(), r.slotContext().index(), r.stack()));
    };

    private CuriosApi() {}

    public static ICuriosHelper getCuriosHelper() {
        return HELPER;
    }

    /**
     * Any non-null entity gets an inventory in this stub; Curios gives one only to entities
     * carrying its capability.
     */
    public static LazyOptional<ICuriosItemHandler> getCuriosInventory(LivingEntity livingEntity) {
        if (livingEntity == null) return LazyOptional.empty();
        ICuriosItemHandler inv = CuriosInventory.of(livingEntity);
        return LazyOptional.of(() -> inv);
    }
}
