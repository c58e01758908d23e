package com.seltevan.mod.client.data;

import com.seltevan.mod.network.PlayerInfoPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Client copy of the last player sheet the server sent: whose it is, the attributes off their
 * baseline with their modifiers, the effects ("name level|ticks") and the bonds, plus a few
 * formatting helpers for the tablet's info tab. Written by {@code PlayerInfoPacket}.
 */
public final class PlayerInfoClientData {
    private PlayerInfoClientData() {}

    public static volatile String name = "";
    public static volatile List<PlayerInfoPacket.Attr> attrs = Collections.emptyList();
    public static volatile List<String> effects = Collections.emptyList();
    public static volatile List<String> passives = Collections.emptyList();
    /** Whether the sheet is the local player's own. */
    public static volatile boolean self = false;
    private static volatile boolean received = false;

    public static void set(String who, List<PlayerInfoPacket.Attr> a, List<String> e,
                           List<String> p, boolean own) {
        name = who == null ? "" : who;
        // Each list is copied, so later changes to the packet's lists do not reach the screen.
        attrs = a == null ? Collections.emptyList() : List.copyOf(a);
        effects = e == null ? Collections.emptyList() : List.copyOf(e);
        passives = p == null ? Collections.emptyList() : List.copyOf(p);
        self = own;
        // Stays true once set; nothing in this class resets it.
        received = true;
    }

    /** True until the first sheet arrives. */
    public static boolean isEmpty() {
        return !received;
    }

    /** "minecraft:generic.max_health" -> "Max Health". */
    public static String pretty(String id) {
        if (id == null || id.isEmpty()) return "";
        String s = id;
        int colon = s.indexOf(':');
        // Only the part after the first colon and then after the last dot is kept:
        // "generic.max_health" becomes "max_health".
        if (colon >= 0) s = s.substring(colon + 1);
        int dot = s.lastIndexOf('.');
        if (dot >= 0) s = s.substring(dot + 1);
        StringBuilder out = new StringBuilder();
        for (String word : s.split("_")) {
            // Doubled or edge underscores give empty words, which are skipped: "max__health" still
            // becomes "Max Health".
            if (word.isEmpty()) continue;
            if (out.length() > 0) out.append(' ');
            out.append(Character.toUpperCase(word.charAt(0))).append(word.substring(1).toLowerCase(Locale.ROOT));
        }
        return out.toString();
    }

    /** A number without trailing zeros: 20.0 -> "20", 0.25 -> "0.25", 0.123456 -> "0.123". */
    public static String trim(double v) {
        // Whole values under 1e15 print without a decimal point. Larger ones go through the
        // formatted path, which still fits a long.
        if (v == Math.rint(v) && Math.abs(v) < 1e15) return Long.toString((long) v);
        // Rounds to three places first, then strips zeros: 0.2500 becomes "0.25", and 1.0004
        // becomes "1".
        String s = String.format(Locale.ROOT, "%.3f", v);
        while (s.endsWith("0")) s = s.substring(0, s.length() - 1);
        if (s.endsWith(".")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /**
     * One line per modifier: additions as "+2 Source", base multipliers as "+10% Source", total
     * multipliers as "x1.1 Source".
     */
    public static List<String> summarise(List<PlayerInfoPacket.Mod> mods) {
        List<String> out = new ArrayList<>();
        if (mods == null) return out;
        for (PlayerInfoPacket.Mod m : mods) {
            // Negative amounts get no "+", because trim already prints their minus: -2 becomes "-2
            // Source".
            String sign = m.amount() >= 0 ? "+" : "";
            String amount = switch (m.op()) {
                case 1 -> sign + trim(m.amount() * 100.0) + "%";
                // Total multipliers show the factor rather than the change: 0.1 becomes "x1.1",
                // and -0.25 becomes "x0.75".
                case 2 -> "x" + trim(1.0 + m.amount());
                default -> sign + trim(m.amount());
            };
            String source = m.source() == null || m.source().isEmpty() ? "unknown" : m.source();
            out.add(amount + " " + source);
        }
        return out;
    }
}
