package com.seltevan.mod.craft;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.RecipeType;

/**
 * One <b>craft process</b> a station can run: a recipe type plus the grid
 * shape it arranges, a display title and whether it is a vanilla process.
 *
 * A "station" is not a block; it's a <i>set of processes</i>, worked out by
 * {@link CraftStations} and overridable through {@code data/<ns>/craft_stations/}.
 */
public record CraftProcess(
        ResourceLocation id,
        RecipeType<?> type,
        int width,
        int height,
        Component title,
        boolean vanilla) {

    public int size() {
        // For example a 3×3 grid holds 9 inputs and a 3×1 row holds 3.
        return width * height;
    }

    public boolean shaped() {
        // A single row or column counts as unshaped; only grids at least 2 wide and 2 tall are
        // shaped.
        return width > 1 && height > 1;
    }
}
