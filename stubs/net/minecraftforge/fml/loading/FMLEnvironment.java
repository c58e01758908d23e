// Plain stand-in for Forge: the physical side this JVM runs (an integrated client here).
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed to the client and writable here; Forge sets it from the launch.
     */
    public static Dist dist = Dist.CLIENT;
}
