package com.seltevan.mod.client;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

/**
 * Client-side key bindings.
 */
public final class ModKeyMappings {

    /**
     * Translation key for the controls-menu group that both bindings share.
     */
    public static final String CATEGORY = "key.categories.seltevan";

    /** Arcanist aura key, R by default. */
    public static final KeyMapping ARCANIST_AURA = new KeyMapping(
            "key.seltevan.arcanist_aura", InputConstants.Type.KEYSYM,
            InputConstants.KEY_R, CATEGORY);

    /** Opens the tablet, C by default. */
    public static final KeyMapping OPEN_TABLET = new KeyMapping(
            "key.seltevan.open_tablet", InputConstants.Type.KEYSYM,
            InputConstants.KEY_C, CATEGORY);

    private ModKeyMappings() {}
}
