// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.block.state.properties;

public record BlockSetType(String f_271253_) {
    public static final BlockSetType f_271132_ = new BlockSetType("iron");
}
