// Plain stand-in for Forge: mod-bus event placing mod HUD layers among the vanilla ones.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;
import net.minecraftforge.client.gui.overlay.NamedGuiOverlay;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.fml.ModLoadingContext;

public class RegisterGuiOverlaysEvent extends Event {
    private final List<NamedGuiOverlay> ordered;

    public RegisterGuiOverlaysEvent(List<NamedGuiOverlay> ordered) {
        this.ordered = ordered;
    }

    private ResourceLocation idFor(String id) {
        return new ResourceLocation(ModLoadingContext.get().getActiveNamespace(), id);
    }

    private int indexOf(ResourceLocation other) {
        for (int i = 0; i < ordered.size(); i++) if (ordered.get(i).id().equals(other)) return i;
        throw new IllegalArgumentException("No overlay " + other + " to place relative to");
    }

    public void registerBelow(ResourceLocation other, String id, IGuiOverlay overlay) {
        // An id registered twice is added twice here, whereas Forge rejects a repeated overlay id
        // with an IllegalArgumentException.
        ordered.add(indexOf(other), new NamedGuiOverlay(idFor(id), overlay));
    }

    public void registerAboveAll(String id, IGuiOverlay overlay) {
        ordered.add(new NamedGuiOverlay(idFor(id), overlay));
    }

    // Plumbing: the layers in drawing order, after the listeners ran.
    public List<NamedGuiOverlay> getOrdered() {
        return new ArrayList<>(ordered);
    }
}
