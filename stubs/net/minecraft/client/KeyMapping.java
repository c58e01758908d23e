// Plain stand-in for Minecraft's client: a key binding that holds its key and the presses the host feeds it.
package net.minecraft.client;

import com.mojang.blaze3d.platform.InputConstants;

public class KeyMapping implements Comparable<KeyMapping> {
    private final String name;
    private final InputConstants.Type type;
    private final int keyCode;
    private final String category;
    private boolean down;
    private int clickCount;

    public KeyMapping(String name, InputConstants.Type type, int keyCode, String category) {
        this.name = name;
        this.type = type;
        this.keyCode = keyCode;
        this.category = category;
    }

    public boolean m_90857_() { return down; }

    public boolean m_90859_() {
        if (clickCount == 0) return false;
        clickCount--;
        return true;
    }

    public boolean m_90832_(int keysym, int scancode) {
        // The scancode is ignored, so a scancode-bound mapping never matches here, unlike the
        // game.
        return type == InputConstants.Type.KEYSYM && keyCode == keysym;
    }

    @Override
    public int compareTo(KeyMapping other) {
        int c = category.compareTo(other.category);
        return c != 0 ? c : name.compareTo(other.name);
    }

    // Plumbing for the host launcher: a key goes down (one click) and comes up.
    public void press() { down = true; clickCount++; }
    public String m_90860_() { return name; }
    public int keyCode() { return keyCode; }
    public void release() { down = false; }
}
