package com.seltevan.mod.client.ui;

import java.util.Locale;

import net.minecraft.ChatFormatting;
import net.minecraft.world.item.ItemStack;

/**
 * The data contract the Codex reads every tab through.
 *
 * Every tab gets the same fixed shape, {@link Detail}, and the Codex never learns
 * where it came from.
 *
 * <p>Everything here is a plain value the provider has already resolved on its
 * side (an icon stack, not an id).</p>
 */
public interface CodexContent {
    /** Tab labels, left to right. */
    String[] tabLabels();

    /**
     * A tab's rows, in sidebar order.
     */
    Entry[] entries(int tab);

    /** The detail for one row, or {@code null}. */
    Detail detail(int tab, int index);

    /** The title and subtitle of the carved banner. */
    String bannerTitle();

    /**
     * Second line of the banner under bannerTitle().
     */
    String bannerSubtitle();

    /**
     * The icon shown beside a row.
     *
     * {@link ItemStack#f_41583_} means "draw no icon".
     */
    default ItemStack rowIcon(int tab, int index) {
        // Default for providers with no icons: every row draws none.
        return ItemStack.f_41583_;
    }

    /**
     * Does the player carry this row's subject right now?
     */
    default boolean carried(int tab, int index) {
        // True by default, so a provider that does not track inventory marks every row as carried.
        return true;
    }

    /**
     * A tint for a row's icon, or {@code 0} for none.
     */
    default int rowTint(int tab, int index) {
        // 0 is the "no tint" value, not black.
        return 0;
    }

    /**
     * The stack a row is <em>about</em>, for the recipe viewer; none by default.
     */
    default ItemStack recipeSubject(int tab, int index) {
        // An empty stack means the row offers no recipe subject.
        return ItemStack.f_41583_;
    }

    /**
     * The block this stack occupies in the world, if there is one.
     *
     * @return {@code { x, y, z, radius }}, or {@code null}
     */
    default int[] locate(ItemStack stack) {
        // Null means the stack has no place to report. Callers must check for it before reading
        // the four values.
        return null;
    }

    /**
     * Searchable text for a row: its detail page flattened, with formatting codes
     * stripped and lower-cased. Only the title, caption, card lines and loot names
     * are included.
     */
    default String searchText(int tab, int index) {
        // A row without a detail yields an empty string, so it matches no non-empty query.
        Detail d = detail(tab, index);
        if (d == null) return "";
        StringBuilder sb = new StringBuilder();
        // Each part ends with a newline so that words from adjacent parts do not join into one.
        sb.append(d.title).append('\n')
          .append(d.previewCaption == null ? "" : d.previewCaption).append('\n');
        if (d.cards != null) {
            for (CodexContent.Card c : d.cards) {
                // Null cards and cards with null lines are skipped rather than failing the whole
                // search.
                if (c == null || c.lines == null) continue;
                for (String line : c.lines) sb.append(line).append('\n');
            }
        }
        if (d.loot != null) {
            for (CodexContent.Stat s : d.loot) {
                // Only loot with a non-empty icon adds its display name. Stats and card titles are
                // never searched.
                if (s.icon != null && !s.icon.m_41619_()) {
                    sb.append(s.icon.m_41786_().getString()).append('\n');
                }
            }
        }
        // Formatting characters are not words, and a search for `r` should not win on
        // one of them.
        String plain = ChatFormatting.m_126649_(sb.toString());
        // Locale.ROOT keeps lower-casing the same in every locale, so matching does not depend on
        // the player's language.
        return plain == null ? "" : plain.toLowerCase(Locale.ROOT);
    }

    /** "§" group header, or a selectable entry. */
    final class Entry {
        /**
         * True for a non-selectable group header.
         */
        public final boolean header;
        /** Readable label; for a header, may carry one "§" colour code. */
        public final String label;

        /**
         * Private constructor: use header() or item() so the flag cannot be mixed up.
         */
        private Entry(boolean header, String label) {
            this.header = header;
            this.label = label;
        }

        public static Entry header(String label) {
            return new Entry(true, label);
        }

        public static Entry item(String label) {
            return new Entry(false, label);
        }
    }

    /** One stat line: an icon, value text, and the value's colour. */
    final class Stat {
        /**
         * May be null. searchText skips null icons.
         */
        public final ItemStack icon;
        public final String value;
        public final int colour;

        public Stat(ItemStack icon, String value, int colour) {
            this.icon = icon;
            this.value = value;
            this.colour = colour;
        }

        /**
         * Colour 0 means the renderer's default.
         */
        public Stat(ItemStack icon, String value) {
            this(icon, value, 0);
        }
    }

    /** One info card: header icon, header text, wrapped body. */
    final class Card {
        public final String title;
        public final ItemStack icon;
        public final String[] lines;

        /**
         * lines may be null. searchText skips such cards.
         */
        public Card(String title, ItemStack icon, String[] lines) {
            this.title = title;
            this.icon = icon;
            this.lines = lines;
        }
    }

    /**
     * Everything the Codex paints for one selected entry, already resolved to
     * drawable form by the provider that owns the data.
     */
    final class Detail {
        public final String title;
        /** Icon stack for an item preview; empty when {@link #previewEntity} is set. */
        public final ItemStack preview;
        /** Entity-type id for a 3D preview; null draws {@link #preview} flat. */
        public final String previewEntity;
        /** The lead paragraph under the preview. */
        public final String previewCaption;
        /** ARGB aura painted behind the preview, or 0 for none. */
        public final int previewAura;
        public final String statsTitle;
        public final String lootTitle;
        public final Stat[] stats;
        public final Stat[] loot;
        public final Card[] cards;

        /** Defaults the aura to none. */
        public Detail(String title, ItemStack preview, String previewEntity, String previewCaption,
                      String statsTitle, Stat[] stats, String lootTitle, Stat[] loot, Card[] cards) {
            // Aura 0 means none is painted.
            this(title, preview, previewEntity, previewCaption, statsTitle, stats,
                    lootTitle, loot, cards, 0);
        }

        /**
         * Build a detail with an aura behind the preview.
         */
        public Detail(String title, ItemStack preview, String previewEntity, String previewCaption,
                      String statsTitle, Stat[] stats, String lootTitle, Stat[] loot, Card[] cards,
                      int previewAura) {
            // Arrays are stored as given, not copied, so later changes to them show through.
            this.title = title;
            this.preview = preview;
            this.previewEntity = previewEntity;
            this.previewCaption = previewCaption;
            this.previewAura = previewAura;
            this.statsTitle = statsTitle;
            this.stats = stats;
            this.lootTitle = lootTitle;
            this.loot = loot;
            this.cards = cards;
        }
    }
}
