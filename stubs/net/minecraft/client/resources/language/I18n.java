// Plain stand-in for Minecraft's client: translation lookup (no language files are loaded, so a key stands for itself).
package net.minecraft.client.resources.language;

public class I18n {
    public static String m_118938_(String key, Object... args) {
        return key;
    }
}
