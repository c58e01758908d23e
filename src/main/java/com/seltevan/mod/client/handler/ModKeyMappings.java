/*
 * Declares three client key bindings, each with a translation key, a keyboard default and the
 * shared category, held in static fields built once at class load.
 */
package com.seltevan.mod.client.handler;

import com.mojang.blaze3d.platform.InputConstants;

import net.minecraft.client.KeyMapping;

import org.lwjgl.glfw.GLFW;

public final class ModKeyMappings {
    /**
     * Translation key passed as the category to all three mappings, so they are grouped together
     * in the controls screen.
     */
    public static final String CATEGORY = "key.categories.seltevan";

    /** Toggles the Arcanist's aura. */
    public static final KeyMapping ARCANIST_AURA =
            new KeyMapping("key.seltevan.arcanist_aura",
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_R, CATEGORY);

    /** Opens the tablet. */
    public static final KeyMapping OPEN_TABLET =
            new KeyMapping("key.seltevan.open_tablet",
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_C, CATEGORY);

    /** Cycles the broom's mode. */
    public static final KeyMapping BROOM_MODE =
            new KeyMapping("key.seltevan.broom_mode",
                    InputConstants.Type.KEYSYM, GLFW.GLFW_KEY_G, CATEGORY);

    /**
     * Holds only constants, so it is never instantiated.
     */
    private ModKeyMappings() {}
}
