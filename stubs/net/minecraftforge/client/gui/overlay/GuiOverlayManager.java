// Plain stand-in for Forge: the ordered HUD layers (vanilla and mod-registered) after RegisterGuiOverlaysEvent.
package net.minecraftforge.client.gui.overlay;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class GuiOverlayManager {
    private static List<NamedGuiOverlay> overlays = defaults();

    private GuiOverlayManager() {
    }

    private static List<NamedGuiOverlay> defaults() {
        List<NamedGuiOverlay> list = new ArrayList<>();
        for (VanillaGuiOverlay v : VanillaGuiOverlay.values()) list.add(v.type());
        return list;
    }

    public static List<NamedGuiOverlay> getOverlays() {
        return Collections.unmodifiableList(overlays);
    }

    // Plumbing: the host posts RegisterGuiOverlaysEvent(list) on the mod bus and then hands the list here.
    public static void setOverlays(List<NamedGuiOverlay> ordered) {
        overlays = new ArrayList<>(ordered);
    }

    // Plumbing: a fresh list of the vanilla layers, for RegisterGuiOverlaysEvent.
    public static List<NamedGuiOverlay> vanillaOrder() {
        return defaults();
    }
}
