// Plain stand-in for Forge: Forge's built-in capabilities.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.items.IItemHandler;

public final class ForgeCapabilities {
    /**
     * Only ITEM_HANDLER exists here; Forge also has energy and fluid handler capabilities.
     */
    public static final Capability<IItemHandler> ITEM_HANDLER = CapabilityManager.get(new CapabilityToken<>() {
    });

    private ForgeCapabilities() {
    }
}
