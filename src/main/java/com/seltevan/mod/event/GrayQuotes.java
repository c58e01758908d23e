package com.seltevan.mod.event;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/** Edit the script here: a line = {@code of(id, subtitles)}, grouped into one pool per event.
 *  Immutable snapshots, safe to share across threads. */
public final class GrayQuotes {

    private GrayQuotes() {}

    /** A line whose sound is {@code seltevan:<id>}. */
    private static GrayQuote of(String id, GraySubtitles subtitles) {
        // The sound location and the quote id share the same string, so renaming an id also
        // requires the sound event to be renamed.
        return new GrayQuote(id, new ResourceLocation("seltevan", id), subtitles);
    }

    /**
     * Each pool holds one line for now; callers choosing from a pool must cope with any size.
     */
    public static final List<GrayQuote> CRAFTING = List.of(
            of("gray_crafting_1", GraySubtitles.single("Honestly, my dear, I've attended royal weddings that needed less preparation.", 115))
    );
    public static final List<GrayQuote> CHAT = List.of(
            of("gray_chat_1", GraySubtitles.single("And just what do you mean by that, pray tell?", 75))
    );
    public static final List<GrayQuote> SUITCASE = List.of(
            of("gray_suitcase_1", GraySubtitles.single("It's hardly a mere room—it's a suite!", 75))
    );
    public static final List<GrayQuote> UNEQUIP = List.of(
            of("gray_unequip_1", GraySubtitles.single("I certainly would not mind if you choose to leave.", 75))
    );
    public static final List<GrayQuote> EQUIP = List.of(
            of("gray_equip_1", GraySubtitles.single("Hmph. On that we have a rare point of agreement.", 75))
    );

    /** Every quote from {@link #CRAFTING}, {@link #CHAT}, {@link #SUITCASE}, {@link #UNEQUIP}
     *  and {@link #EQUIP}, keyed by id. */
    private static final Map<String, GrayQuote> BY_ID =
            Stream.of(CRAFTING, CHAT, SUITCASE, UNEQUIP, EQUIP)
                    .flatMap(Collection::stream)
                    .collect(Collectors.toUnmodifiableMap(GrayQuote::id, q -> q));

    /** Resolve a quote by id for playback. Null if unknown. */
    public static GrayQuote byId(String id) {
        // Returns null for an unknown id, so callers must check before playback.
        return BY_ID.get(id);
    }
}
