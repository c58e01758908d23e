package com.seltevan.mod.compat;

import com.seltevan.mod.item.ModItems;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModList;

import top.theillusivec4.curios.api.CuriosApi;

/**
 * Bridge to Curios for the Suitcase Tablet. Curios API calls are kept in this
 * class and only made when Curios is loaded.
 */
public final class CuriosTablet {

    /**
     * Null means not checked yet; the first call to present caches the ModList answer.
     */
    private static Boolean loaded;

    private CuriosTablet() {}

    public static boolean present() {
        Boolean l = loaded;
        if (l == null) {
            loaded = l = ModList.get().isLoaded("curios");
        }
        return l;
    }

    /** The tablet currently worn by {@code player} in any Curios slot, or an empty stack. */
    public static ItemStack equipped(Player player) {
        // The Curios check happens here so findEquipped, the only method that touches CuriosApi,
        // runs only when Curios is loaded.
        if (!present()) return ItemStack.f_41583_;
        return findEquipped(player);
    }

    private static ItemStack findEquipped(Player player) {
        // Takes the stack from the first matching curio; the empty stack means nothing is worn.
        return CuriosApi.getCuriosHelper()
            .findEquippedCurio(ModItems.SUITCASE_TABLET.get(), player)
            .map(result -> result.getRight())
            .orElse(ItemStack.f_41583_);
    }
}
