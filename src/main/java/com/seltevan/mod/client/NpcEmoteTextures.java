/*
 * Rebuilds, on each resource reload, two static indexes of sticker sheets found under
 * textures/emoji_icon in the seltevan namespace: POOLS by NPC then mood, and ALL by NPC for every
 * sheet. Each file name is split at its first underscore into an NPC key and a flavor.
 * NpcEmote.Mood.match maps the flavor to its moods, Mood.isRare sets the rare flag, and the PNG
 * header supplies the frame count. pick then makes a seed-driven weighted choice from those lists,
 * falling back from the requested mood to IDLE and then to every sheet of that NPC.
 */
package com.seltevan.mod.client;

import com.seltevan.mod.event.NpcEmote;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.ResourceManagerReloadListener;

/**
 * Discovers sticker sheets at runtime from the resource manager.
 * Sheets are textures/emoji_icon/<npc>_<mood>.png (square frames stacked vertically; rare sheets are weighted low).
 */
public final class NpcEmoteTextures implements ResourceManagerReloadListener {

    /**
     * All state is static, so this instance only serves as the reload hook.
     */
    public static final NpcEmoteTextures INSTANCE = new NpcEmoteTextures();

    /**
     * frames is at least 1, as computed by framesOf.
     */
    public record Sticker(ResourceLocation texture, int frames, boolean rare) {}

    private static final String DIR = "textures/emoji_icon";
    /**
     * A normal sheet is three times as likely to be picked as a rare one. With two normal sheets
     * and one rare sheet, the total weight is 7, so the rare sheet comes up 1 time in 7.
     */
    private static final int WEIGHT_NORMAL = 3;
    private static final int WEIGHT_RARE = 1;

    // npc -> mood -> stickers;  npc -> every sheet
    private static final Map<String, EnumMap<NpcEmote.Mood, List<Sticker>>> POOLS = new HashMap<>();
    /**
     * Also holds sheets whose flavor matched no mood, so the last fallback in pick can still find
     * art.
     */
    private static final Map<String, List<Sticker>> ALL = new HashMap<>();

    private NpcEmoteTextures() {}

    @Override
    public void m_6213_(ResourceManager manager) {
        // Clearing first means sheets that were removed disappear after a reload.
        POOLS.clear();
        ALL.clear();
        Map<ResourceLocation, Resource> found = manager.m_214159_(DIR, r -> r.m_135815_().endsWith(".png"));
        for (Map.Entry<ResourceLocation, Resource> en : found.entrySet()) {
            ResourceLocation rl = en.getKey();
            if (!"seltevan".equals(rl.m_135827_())) continue;
            String path = rl.m_135815_();
            String fileName = path.substring(path.lastIndexOf('/') + 1);
            // The filter guarantees the .png suffix, so dropping the last 4 characters is enough.
            String name = fileName.substring(0, fileName.length() - 4).toLowerCase(Locale.ROOT); // strip .png
            int us = name.indexOf('_');
            // Only the first underscore splits the name: "npc_happy_2" gives npc "npc" and flavor
            // "happy_2". Names with no underscore, a leading underscore, or a trailing underscore
            // are skipped.
            if (us <= 0 || us == name.length() - 1) continue;          // no flavor segment
            String npc = name.substring(0, us);
            String flavor = name.substring(us + 1);
            Sticker sticker = new Sticker(rl, framesOf(en.getValue()), NpcEmote.Mood.isRare(flavor));
            // The NPC entry is created even when the flavor matches no mood, so pick gets past its
            // null check and ends in the ALL fallback.
            EnumMap<NpcEmote.Mood, List<Sticker>> byMood = POOLS.computeIfAbsent(npc, k -> new EnumMap<>(NpcEmote.Mood.class));
            for (NpcEmote.Mood mood : NpcEmote.Mood.match(flavor)) {
                byMood.computeIfAbsent(mood, k -> new ArrayList<>()).add(sticker);
            }
            ALL.computeIfAbsent(npc, k -> new ArrayList<>()).add(sticker);
        }
    }

    // frames are square slices; a sheet whose height is a multiple of its width is animated.
    private static final byte[] PNG_SIG = {(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'};

    /**
     * Reads only the first 24 bytes: the 8-byte PNG signature, the first chunk's length and type,
     * and then the IHDR width and height stored big-endian. For example, 32x128 gives 4 frames,
     * while 32x32 and 32x80 give 1. Short input, a non-PNG file, or an IOException also gives 1.
     */
    private static int framesOf(Resource res) {
        try (InputStream in = res.m_215507_()) {
            byte[] head = in.readNBytes(24);
            if (head.length < 24) return 1;
            for (int i = 0; i < PNG_SIG.length; i++) if (head[i] != PNG_SIG[i]) return 1;
            if (head[12] != 'I' || head[13] != 'H' || head[14] != 'D' || head[15] != 'R') return 1;
            int w = readInt(head, 16), h = readInt(head, 20);
            if (w <= 0 || h <= w || h % w != 0) return 1; // not a vertical square-frame strip
            return h / w;
        } catch (IOException ignored) {}
        return 1;
    }

    private static int readInt(byte[] b, int o) {
        // Masking with 0xFF stops the sign extension of bytes 0x80 and above.
        return ((b[o] & 0xFF) << 24) | ((b[o + 1] & 0xFF) << 16) | ((b[o + 2] & 0xFF) << 8) | (b[o + 3] & 0xFF);
    }

    /** Deterministic weighted pick for {@code mood}, falling back to IDLE, then any mood. Null if no art. */
    public static Sticker pick(String npc, NpcEmote.Mood mood, int seed) {
        // Returns null when the NPC had no usable sheet at the last reload.
        EnumMap<NpcEmote.Mood, List<Sticker>> byMood = POOLS.get(npc);
        if (byMood == null) return null;
        Sticker s = weighted(byMood.get(mood), seed);
        if (s == null && mood != NpcEmote.Mood.IDLE) s = weighted(byMood.get(NpcEmote.Mood.IDLE), seed);
        if (s == null) s = weighted(ALL.get(npc), seed);
        return s;
    }

    private static Sticker weighted(List<Sticker> list, int seed) {
        if (list == null || list.isEmpty()) return null;
        int total = 0;
        for (Sticker s : list) total += s.rare() ? WEIGHT_RARE : WEIGHT_NORMAL;
        // floorMod keeps negative seeds in range, so -1 with a total of 7 gives 6. The same seed
        // and the same list order always give the same sticker.
        int r = Math.floorMod(seed, total);
        // Example: with [normal A, rare B, normal C] and r = 5, A takes 3 (r becomes 2), B takes 1
        // (r becomes 1), and C is returned because 1 < 3.
        for (Sticker s : list) {
            int w = s.rare() ? WEIGHT_RARE : WEIGHT_NORMAL;
            if (r < w) return s;
            r -= w;
        }
        return list.get(0);
    }

    public static boolean has(String npc) {
        // True for any NPC with at least one kept sheet, even if that sheet matched no mood.
        return ALL.containsKey(npc);
    }
}
