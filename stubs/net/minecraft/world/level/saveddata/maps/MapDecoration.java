// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.saveddata.maps;

public class MapDecoration {
    public enum Type {
        PLAYER, FRAME, RED_MARKER, BLUE_MARKER, TARGET_X, TARGET_POINT, PLAYER_OFF_MAP, PLAYER_OFF_LIMITS, MANSION, MONUMENT,
        /**
         * Minecraft lists fifteen more banner colours before RED_X, so its byte there is 26, not
         * 11.
         */
        BANNER_WHITE, RED_X;

        public byte m_77803_() { return (byte) ordinal(); }
    }
}
