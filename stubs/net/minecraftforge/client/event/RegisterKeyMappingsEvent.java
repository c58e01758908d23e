// Plain stand-in for Forge: mod-bus event registering key mappings.
package net.minecraftforge.client.event;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.client.KeyMapping;
import net.minecraftforge.eventbus.api.Event;

public class RegisterKeyMappingsEvent extends Event {
    private final List<KeyMapping> keys = new ArrayList<>();

    public RegisterKeyMappingsEvent() {
    }

    public void register(KeyMapping key) {
        keys.add(key);
    }

    // Plumbing: the key mappings registered.
    public List<KeyMapping> getKeyMappings() {
        return Collections.unmodifiableList(keys);
    }
}
