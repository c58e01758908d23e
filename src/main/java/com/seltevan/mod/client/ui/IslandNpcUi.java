/*
 * Lists the island residents shown in the client UI, each with an id, display name, menu label,
 * two ARGB colours and a skin texture path. presenceTooltip builds the tooltip of a resident's
 * presence effects. The order of the constants matters in two places. PRESENCE rows are read by
 * ordinal, and a static check at class load compares each constant's id with the sync packet's
 * ROSTER at the same index. Together these keep the UI and the packet agreeing on which index
 * means which resident.
 */
package com.seltevan.mod.client.ui;

import com.seltevan.mod.arcanist.ArcanistData;
import com.seltevan.mod.network.IslandPresenceSyncPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;

public enum IslandNpcUi {

    /**
     * Ordinal order is significant: it selects the PRESENCE row and must match ROSTER.
     */
    VERTIN("vertin", "Vertin", "Show me your wares", 0xFF94D7E0, 0xFF25484C),
    SONETTO("sonetto", "Sonetto", "Tend to my aura", 0xFFF0A860, 0xFF4C300F),
    MATILDA("matilda", "Matilda", "Open the Color Codex", 0xFF74B4E8, 0xFF14304C),
    DRUVIS("druvis", "Druvis", "Visit the workshop", 0xFF46C98E, 0xFF10382A),
    REGULUS("regulus", "Regulus", "What do you offer?", 0xFFA83250, 0xFF3D0F1A),
    LILYA("lilya", "Lilya", "Let's talk about flying", 0xFF7999A2, 0xFF1E2C31),
    SOTHEBY("sotheby", "Sotheby", "What are you buying?", 0xFFE8C88A, 0xFF2F4A37),
    NEWBABEL("newbabel", "Ms. NewBabel", "Visit the Critter Lodge", 0xFFE0A3C0, 0xFF3E2436);

    public final String id;

    public final String display;

    public final String openLabel;

    /**
     * Both this colour and deep are given with full alpha (0xFF) in every constant.
     */
    public final int accent;

    public final int deep;

    public final ResourceLocation skin;

    IslandNpcUi(String id, String display, String openLabel, int accent, int deep) {
        this.id = id;
        this.display = display;
        this.openLabel = openLabel;
        this.accent = accent;
        this.deep = deep;
        // The path resolves to seltevan:textures/entity/<id>.png, so every id must also be a valid
        // resource path.
        this.skin = new ResourceLocation("seltevan", "textures/entity/" + id + ".png");
    }

    /**
     * Searches values() in order. A null or unknown id returns null rather than throwing.
     */
    public static IslandNpcUi byId(String id) {
        if (id == null) {
            return null;
        }
        for (IslandNpcUi n : values()) {
            if (n.id.equals(id)) {
                return n;
            }
        }
        return null;
    }

    /**
     * A null or unknown id falls back to the first constant, so callers always receive a resident.
     */
    public static IslandNpcUi byIdOrDefault(String id) {
        IslandNpcUi n = byId(id);
        return n != null ? n : VERTIN;
    }

    /**
     * One row per constant in ordinal order, each with one or more lines. § codes colour the text.
     * Derived numbers are rounded to whole values, so a roll bonus of 0.15 would print as "+15%".
     */
    private static final String[][] PRESENCE = {

            {"§7+10% HP regen §8(stacks)", "§7-5s aura cooldown"},

            {"§7+10% mana regen §8(stacks)"},

            {"§7+" + Math.round(ArcanistData.MATILDA_ROLL_BONUS * 100) + "% special-color roll",
                    "§7Aura: +4 max HP, +50 max mana"},

            {"§7+15 Max Mana", "§7-" + ArcanistData.DRUVIS_COOLDOWN_REDUCT + "s Arcanist Aura cooldown"},

            {"§7+30% swim speed", "§7Breathe a little longer underwater"},

            {"§7Potions last +" + Math.round(20.0)
                    + "% longer"},

            {"§7Brewing pays §63§7 per potion §8(her standing order)",
                    "§8Bond \u2665: purse +50% - \u2665\u2665: +25% prices"},

            {"§7Critters earn +" + Math.round(25.0)
                    + "% level XP",
                            "§8Bond \u2665: " + Math.round(30.000002F)
                            + "% food not used - \u2665\u2665: Lodge Rescue"},
    };

    static {
        // The enum order must match the roster the sync packet sends
        String[] wire = IslandPresenceSyncPacket.ROSTER;
        // The counts are compared first, so the per-index loop below cannot run past either array.
        if (wire.length != values().length) {
            throw new IllegalStateException(
                    "IslandNpcUi has " + values().length + " islanders but the sync packet's"
                            + " roster has " + wire.length);
        }
        for (int i = 0; i < wire.length; i++) {
            // A mismatch fails class initialisation with an IllegalStateException that names the
            // index and both ids.
            if (!wire[i].equals(values()[i].id)) {
                throw new IllegalStateException(
                        "IslandNpcUi[" + i + "] is " + values()[i].id + " but the sync"
                                + " packet's roster says " + wire[i]);
            }
        }
    }

    /**
     * Returns a new list on each call: a header, then this constant's PRESENCE lines by ordinal,
     * then a footer.
     */
    public List<Component> presenceTooltip() {
        List<Component> out = new ArrayList<>();
        // The resident's colour code comes first; "§l" after it makes the header bold.
        out.add(Component.m_237113_(
                VintageUi.codeFor(id) + "§l" + display + "'s Presence"));
        for (String effect : PRESENCE[ordinal()]) {
            out.add(Component.m_237113_(effect));
        }
        // The footer appears after the effects, however many lines the row has.
        out.add(Component.m_237113_("§8While " + display + " is on the island"));
        return out;
    }
}
