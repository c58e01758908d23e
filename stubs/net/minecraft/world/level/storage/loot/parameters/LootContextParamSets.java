// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.storage.loot.parameters;

import java.util.Set;

public class LootContextParamSets {
    private static final LootContextParamSet CHEST = new LootContextParamSet(Set.of(LootContextParams.f_81460_));
    public static final LootContextParamSet f_81416_ = CHEST;
}
