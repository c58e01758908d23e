/*
 * Gift helpers for NPCs identified by lowercase id strings such as "vertin". One part decides
 * whether an offered stack is a favorite, through a per-id item tag that is built once and cached.
 * Another works out the favorite bonus from the flower amount in AffinityData. The rest supply
 * text and items by id: a translatable hint, a random thanks line, and a max-bond reward with its
 * line. Any unknown id gets a generic line or the empty stack.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.item.ModItems;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.ItemTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;

/**
 * NPC gift helpers: each NPC's favorites tag, the favorite bonus amount, in-character
 * {@link #thanks} lines, and a signature reward with its line for a maxed bond.
 */
public final class NpcGifts {

    private NpcGifts() {}

    /** Per-NPC personal-favorites tag (seltevan:gifts/loved/&lt;npc&gt;), cached per NPC. */
    private static final Map<String, TagKey<Item>> LOVED =
            new ConcurrentHashMap<>();

    public static TagKey<Item> lovedTag(String npc) {
        // computeIfAbsent builds each id's tag once, so later calls for the same id return the
        // same cached TagKey.
        return LOVED.computeIfAbsent(npc,
                n -> ItemTags.create(new ResourceLocation("seltevan", "gifts/loved/" + n)));
    }

    /** True when the stack is among this NPC's personal favorites. */
    public static boolean isFavorite(String npc, ItemStack st) {
        // The null and empty checks must stay before lovedTag, because ConcurrentHashMap rejects
        // null keys; they also stop an "" id from being cached as a tag.
        return !st.m_41619_() && npc != null && !npc.isEmpty() && st.m_204117_(lovedTag(npc));
    }

    /** The favorite bonus: twice the flower amount, at least 4. */
    public static int favoriteAmount() {
        // Worked through: a flower amount of 1 doubles to 2, which is raised to the floor of 4; a
        // flower amount of 3 gives 6. A zero or negative flower amount still yields 4.
        return Math.max(4, AffinityData.flowerAmount() * 2);
    }

    /** The NPC's lang hint listing a few of their favorites. */
    public static Component favoritesHint(String npc) {
        // The key is built from the id, so "druvis" gives npc.seltevan.druvis.gifts_hint, and
        // language files supply the text.
        return Component.m_237115_("npc.seltevan." + npc + ".gifts_hint");
    }

    /** The signature reward for a maxed bond, or an empty stack for NPCs without one. */
    public static ItemStack maxBondReward(String npc) {
        // A null npc throws here, since a switch on a null String does. Ids not listed get the
        // empty stack, so callers can test for emptiness to tell that there is no reward.
        return switch (npc) {
            case "vertin" -> new ItemStack(ModItems.SOUL_HOURGLASS.get());
            case "sonetto" -> new ItemStack(ModItems.ARCANIST_SHARD.get(), 3);
            case "matilda" -> new ItemStack(ModItems.AURA_OF_ARCANUM.get());
            case "druvis" -> new ItemStack(ModItems.OVERGROWN_KEY.get());
            case "regulus" -> new ItemStack(ModItems.KEY_OF_THOUGHT.get());
            case "lilya" -> new ItemStack(ModItems.BROOM_JET.get());
            case "sotheby" -> new ItemStack(Items.f_42735_, 4);
            case "newbabel" -> new ItemStack(ModItems.CRITTER_VITAMIN.get(), 3);
            default -> ItemStack.f_41583_;
        };
    }

    /**
     * The ids match maxBondReward's cases, so each reward has its own line; any other id gets the
     * generic line.
     */
    public static String maxBondLine(String npc) {
        return switch (npc) {
            case "vertin" -> "You've earned this — a sliver of saved time. Spend it wisely.";
            case "sonetto" -> "My dearest friend. Take these, with the whole of my song.";
            case "matilda" -> "You're my masterpiece. Here — go paint your own fortune.";
            case "druvis" -> "You've taken root in my heart. This key is yours now.";
            case "regulus" -> "...You actually grew on me. Don't let it go to your head. Here.";
            case "lilya" -> "She's yours. I rebuilt her twice and I'd rather you had her than the shed.";
            case "sotheby" -> "I priced this at more than you can afford. Take it anyway. Do not argue.";
            case "newbabel" -> "For your little ones. No, I will not take coin for it, dear. Put that away.";
            default -> "Take this — you've more than earned it.";
        };
    }

    /** A random in-character thanks line. */
    public static String thanks(String npc) {
        // Only five ids have their own pools; the others in maxBondReward, such as lilya, fall to
        // the single generic line.
        String[] pool = switch (npc) {
            case "vertin" -> new String[]{"A fine timepiece. You understand me.",
                    "Ah — something that keeps proper time. Thank you."};
            case "sonetto" -> new String[]{"Oh, it practically hums! I'll treasure this.",
                    "A gift with a melody in it. You spoil me."};
            case "matilda" -> new String[]{"Colour! For ME?! You absolute darling.",
                    "Ooh, a new pigment to play with. Bless you."};
            case "druvis" -> new String[]{"The garden thanks you — and so do I.",
                    "Something to help things grow. How thoughtful."};
            case "regulus" -> new String[]{"Shiny. Excellent taste — almost as good as mine.",
                    "For me? Obviously. ...Thank you, truly."};
            default -> new String[]{"Thank you — that's lovely."};
        };
        // Every pool has at least one entry, so nextInt always gets a positive bound.
        return pool[ThreadLocalRandom.current().nextInt(pool.length)];
    }
}
