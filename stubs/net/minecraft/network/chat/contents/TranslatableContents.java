// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.network.chat.contents;

import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentContents;

public class TranslatableContents implements ComponentContents {
    /** Plumbing: translation key -> English text (%s / %1$s placeholders), filled by the launcher from lang files. */
    public static final Map<String, String> LANG = new ConcurrentHashMap<>();

    private final String key;
    private final Object[] args;

    public TranslatableContents(String key, Object[] args) {
        this.key = key;
        this.args = args;
    }

    public String m_237508_() { return key; }

    @Override public String text() {
        Object[] plain = new Object[args.length];
        for (int i = 0; i < args.length; i++) plain[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        String pattern = LANG.get(key);
        if (pattern != null) {
            try { return String.format(pattern, plain); } catch (RuntimeException ignored) { }
        }
        // A key with no LANG entry gives the key followed by each argument after a space in this
        // stub, while Minecraft shows just the key.
        if (plain.length == 0) return key;
        StringBuilder sb = new StringBuilder(key);
        for (Object o : plain) sb.append(' ').append(o);
        return sb.toString();
    }

    @Override public boolean equals(Object o) {
        return o instanceof TranslatableContents t && t.key.equals(key) && Arrays.equals(t.args, args);
    }
    @Override public int hashCode() { return 31 * key.hashCode() + Arrays.hashCode(args); }
    @Override public String toString() { return "translation{key='" + key + "', args=" + Arrays.toString(args) + "}"; }
}
