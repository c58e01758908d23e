// Plain stand-in for Minecraft's client: input key constants.
package com.mojang.blaze3d.platform;

public class InputConstants {
    /**
     * Makes a new Key on each call, where Minecraft caches one per type and code.
     */
    public static Key m_84827_(int keyCode, int scanCode) {
        return keyCode == -1 ? new Key(Type.SCANCODE, scanCode) : new Key(Type.KEYSYM, keyCode);
    }

    public enum Type {
        KEYSYM, SCANCODE
    }

    public static final class Key {
        private final Type type;
        private final int value;

        private Key(Type type, int value) {
            this.type = type;
            this.value = value;
        }

        @Override
        public boolean equals(Object o) {
            return o instanceof Key k && k.type == type && k.value == value;
        }

        @Override
        public int hashCode() { return type.hashCode() * 31 + value; }
    }
}
