package com.seltevan.mod.craft;

import com.seltevan.mod.config.SelteVanCommonConfig;

/** The config switch for suitcase crafting. */
public final class CraftFeature {
    private CraftFeature() {}

    public static boolean enabled() {
        // Read on every call, so a config change applies without a restart.
        return SelteVanCommonConfig.SUITCASE_CRAFTING.get();
    }
}
