package com.seltevan.mod.client.ui;

import com.seltevan.mod.event.NpcEmote;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * The face book, from the folder. Loose PNGs in {@code textures/emoji_icon} of the
 * {@code seltevan} namespace are loaded on each resource reload and keyed by file name.
 * Animated stickers ship as one PNG of square frames stacked top to bottom, and the frame
 * count falls out of the height.
 *
 * <p>{@link NpcPersonality} decides which of these names each NPC uses.
 */
public final class NpcEmoteTextures implements ResourceManagerReloadListener {
    public static final NpcEmoteTextures INSTANCE = new NpcEmoteTextures();

    private static final String DIR = "textures/emoji_icon";

    public record Sticker(ResourceLocation texture, int frames, boolean rare) {}

    private static final Map<String, Sticker> POOL = new HashMap<>();
    private static final List<Sticker> EVERY = new ArrayList<>();

    private NpcEmoteTextures() {}

    @Override
    public void m_6213_(ResourceManager manager) {
        POOL.clear();
        EVERY.clear();
        Map<ResourceLocation, Resource> found = manager.m_214159_(DIR, loc -> loc.m_135815_().endsWith(".png"));
        List<ResourceLocation> keys = new ArrayList<>(found.keySet());
        // Sorting by location keeps EVERY in a fixed order, so the same seed picks the same
        // fallback sticker after every reload.
        keys.sort(Comparator.comparing(ResourceLocation::toString));
        for (ResourceLocation loc : keys) {
            // Only this namespace is used even though the listing covers every pack namespace.
            if (!"seltevan".equals(loc.m_135827_())) continue;
            String path = loc.m_135815_();
            String file = path.substring(path.lastIndexOf('/') + 1);
            // Keys are the file name without ".png", lower-cased, so "Happy.PNG" style names and
            // folder depth do not matter; a later file with the same name replaces the earlier one
            // in POOL but both stay in EVERY.
            String name = file.substring(0, file.length() - 4).toLowerCase(Locale.ROOT);
            Sticker s = new Sticker(loc, framesOf(found.get(loc)), false);
            POOL.put(name, s);
            EVERY.add(s);
        }
    }

    private static final byte[] PNG_SIG = { (byte) 0x89, 0x50, 0x4E, 0x47, 0x0D, 0x0A, 0x1A, 0x0A };

    /** Frame count of a strip of square frames, read from the PNG header; 1 for a flat picture. */
    private static int framesOf(Resource res) {
        try (InputStream in = res.m_215507_()) {
            byte[] head = in.readNBytes(24);
            if (head.length < 24) return 1;
            for (int i = 0; i < PNG_SIG.length; i++) if (head[i] != PNG_SIG[i]) return 1;
            // Bytes 12..15 must name the IHDR chunk; width and height are its first two big-endian
            // ints at 16 and 20.
            if (head[12] != 'I' || head[13] != 'H' || head[14] != 'D' || head[15] != 'R') return 1;
            int w = readInt(head, 16), h = readInt(head, 20);
            // Only a height that is an exact multiple of a smaller width counts as a strip, e.g.
            // 32 x 128 gives 4 frames; anything else, including a read error, is one frame.
            return (w > 0 && h > w && h % w == 0) ? h / w : 1;
        } catch (IOException ignored) {
            return 1;
        }
    }

    private static int readInt(byte[] b, int o) {
        return (b[o] & 0xFF) << 24 | (b[o + 1] & 0xFF) << 16 | (b[o + 2] & 0xFF) << 8 | (b[o + 3] & 0xFF);
    }

    /**
     * The face for this moment: one of the NPC's faces for the mood; failing that, one of
     * their idle faces; failing that, any loaded sticker. Returns null only with the folder
     * empty. {@code seed} chooses among the candidates.
     */
    public static Sticker pick(String npc, NpcEmote.Mood mood, int seed) {
        Sticker s = fromBook(npc, mood, seed);
        if (s == null && mood != NpcEmote.Mood.IDLE) s = fromBook(npc, NpcEmote.Mood.IDLE, seed);
        // floorMod keeps the index non-negative for negative seeds.
        if (s == null && !EVERY.isEmpty()) s = EVERY.get(Math.floorMod(seed, EVERY.size()));
        return s;
    }

    private static Sticker fromBook(String npc, NpcEmote.Mood mood, int seed) {
        String[] names = NpcPersonality.facesFor(npc, mood);
        // A missing or empty name list, or names with no loaded file, fall through to the next
        // choice in pick().
        if (names == null || names.length == 0) return null;
        List<Sticker> usable = new ArrayList<>(names.length);
        for (String n : names) {
            Sticker s = POOL.get(n);
            if (s != null) usable.add(s);
        }
        if (usable.isEmpty()) return null;
        return usable.get(Math.floorMod(seed, usable.size()));
    }

    public static boolean has(String npc) {
        return !POOL.isEmpty();
    }

    /** Every face the folder holds. */
    public static Set<String> loaded() {
        return Collections.unmodifiableSet(POOL.keySet());
    }
}
