// Plain stand-in for Forge: the HUD object handed to IGuiOverlay renderers.
package net.minecraftforge.client.gui.overlay;

import net.minecraft.client.gui.Gui;

public class ForgeGui extends Gui {
    public ForgeGui() {
    }
}
