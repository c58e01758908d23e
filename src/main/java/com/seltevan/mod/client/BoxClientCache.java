package com.seltevan.mod.client;

import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;

/** Client-side copy of the box positions sent by the server. */
public final class BoxClientCache {
    private BoxClientCache() {}
    private static List<BlockPos> boxes = Collections.emptyList();
    /**
     * The given list is stored as is, so callers should not change it afterward.
     */
    public static void set(List<BlockPos> incoming) { boxes = incoming; }
    public static List<BlockPos> all() { return boxes; }
}
