package com.seltevan.mod.client.ui;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Pre-baked view of an item grid. Lowercased names, ids and type names are
 * computed once per {@link #setContents} call; the filtered, sorted order is then
 * derived from those cached strings and only recomputed when the query changes.
 */
public final class TerminalView {
    public static final int SORT_NAME = 0;
    public static final int SORT_COUNT = 1;
    public static final int SORT_ID = 2;
    /** Group by kind of item — the class of the item. Items of the same
     *  kind cluster together; within a kind they fall back to alphabetical order. */
    public static final int SORT_TYPE = 3;

    private String[] lowerNames = new String[0];
    private String[] ids = new String[0];
    private String[] typeNames = new String[0];
    private int[] order = new int[0];
    private long total;
    /**
     * -1 can never equal generation, which starts at 0 and only increases. So the first order() or
     * total() call always rebuilds.
     */
    private int keyGeneration = -1, keySort = -1;
    private String keySearch = null;
    private boolean keyDesc;
    private int generation;

    /** Call whenever the inventory contents change. */
    public void setContents(List<ItemStack> reps) {
        int n = reps.size();
        lowerNames = new String[n];
        ids = new String[n];
        typeNames = new String[n];
        for (int i = 0; i < n; i++) {
            ItemStack stack = reps.get(i);
            // The name is lowercased with Locale.ROOT so the search matches the same way under any
            // default locale. The query is lowercased the same way.
            lowerNames[i] = stack.m_41786_().getString().toLowerCase(Locale.ROOT);
            // Computed once here so the @mod filter never re-derives it; an
            // unregistered item (empty id) just won't match any namespace query.
            ResourceLocation key = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
            ids[i] = key == null ? "" : key.toString();
            // Class = kind of item. Computed once per call, not per frame — the type-sort
            // comparator then runs on this cached string; the alphabetical fallback keeps
            // the order deterministic when simple names collide.
            typeNames[i] = stack.m_41720_().getClass().getSimpleName();
        }
        // Bumping the generation is what invalidates the cached order. Without it, a new contents
        // list could still be served the old indices under an unchanged query.
        generation++;
    }

    /**
     * The visible (sorted, filtered) items, as indices into the {@code counts} list
     * the caller passes. Search is the part the user types: substring of the display
     * name or the item id, OR a prefix {@code @namespace} filter which matches the part of
     * the item id before the colon, OR — when prefixed with {@code -} — a NEGATION
     * (hide every item that WOULD match the rest of the query, with or
     * without the @). Cached per (generation, sort, direction, search); recomputed
     * only when one of those changes.
     */
    public int[] order(String search, int sortMode, boolean desc, List<Integer> counts) {
        rebuildIfStale(search, sortMode, desc, counts);
        return order;
    }

    /**
     * Sum of {@code counts} over the current visible order — the "<n> items" header
     * number. Computed inside {@link #rebuild} so the caller never re-sums the
     * visible set on every paint frame.
     */
    public long total(String search, int sortMode, boolean desc, List<Integer> counts) {
        rebuildIfStale(search, sortMode, desc, counts);
        return total;
    }

    public int size(String search, int sortMode, boolean desc, List<Integer> counts) {
        return order(search, sortMode, desc, counts).length;
    }

    // ---- the cache fn ---------------------------------------------------------------

    private void rebuildIfStale(String search, int sortMode, boolean desc, List<Integer> counts) {
        // The search string must not be null, because it is compared with equals(). keySearch
        // starts as null, so the first call always rebuilds.
        if (keyGeneration == generation && sortMode == keySort && desc == keyDesc
                && search.equals(keySearch)) return;
        keyGeneration = generation; keySearch = search; keySort = sortMode; keyDesc = desc;
        rebuild(search, sortMode, desc, counts);
    }

    private void rebuild(String search, int sortMode, boolean desc, List<Integer> counts) {
        // This clamps to the shorter of the cached names and the caller's counts, so a size
        // mismatch never indexes past either list. Items beyond the shorter one are simply not
        // shown.
        int n = Math.min(lowerNames.length, counts.size());
        // Filter grammar:
        //   "@mod"  → match the namespace prefix (the bit before ``:``) of the item id.
        //   "-something" or "-@mod" → NEGATE that filter: KEEP the items NOT matching.
        // Negation is checked once at the start; the inner per-term predicate handles
        // only the positive @mod / substring test. Empty base query under negation has
        // no effect (everything passes).
        String q = search.toLowerCase(Locale.ROOT).trim();
        boolean negate = q.startsWith("-");
        // The '-' is stripped before the '@' test. So "-@mod" negates a namespace filter, while
        // "@-mod" is a namespace search for "-mod". The text after '-' is not trimmed again, so "-
        // foo" searches for " foo".
        if (negate) q = q.substring(1);
        boolean byMod = q.startsWith("@");
        String needle = byMod ? q.substring(1) : q;
        int[] buf = new int[n];
        int m = 0;
        for (int i = 0; i < n; i++) {
            boolean hit;
            if (needle.isEmpty()) {
                hit = true;
            } else if (byMod) {
                String id = ids[i];
                int colon = id.indexOf(':');
                // An id without a colon is tested whole. An empty id (unregistered item) contains
                // no non-empty needle, so it matches only when negated.
                hit = (colon < 0 ? id : id.substring(0, colon)).contains(needle);
            } else {
                hit = lowerNames[i].contains(needle) || ids[i].contains(needle);
            }
            // Negation is skipped for an empty needle. So "-" or "-@" alone shows everything
            // instead of hiding everything.
            if (negate && !needle.isEmpty()) hit = !hit;
            if (hit) buf[m++] = i;
        }
        int[] sel = Arrays.copyOf(buf, m);
        Integer[] boxed = new Integer[m];
        for (int i = 0; i < m; i++) boxed[i] = sel[i];

        Comparator<Integer> cmp;
        switch (sortMode) {
            // Each count is unboxed here, so a null entry in counts throws during the sort.
            case SORT_COUNT -> cmp = Comparator.comparingInt(i -> counts.get(i));
            case SORT_ID    -> cmp = Comparator.comparing(i -> ids[i]);
            case SORT_TYPE  -> cmp = Comparator.comparing(i -> typeNames[i]);
            default         -> cmp = Comparator.comparing(i -> lowerNames[i]);
        }
        // Tie-breaker keeps equal-primary items in alphabetical order.
        cmp = cmp.thenComparing(i -> lowerNames[i]);
        // reversed() also flips the alphabetical tie-breaker. In descending mode, equal-primary
        // items come out Z to A.
        if (desc) cmp = cmp.reversed();
        Arrays.sort(boxed, cmp);
        order = new int[m];
        long sum = 0;
        // The sum is kept in a long so many large stack counts cannot overflow the header total.
        for (int i = 0; i < m; i++) { order[i] = boxed[i]; sum += counts.get(order[i]); }
        total = sum;
    }
}
