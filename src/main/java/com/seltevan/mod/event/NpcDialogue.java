/*
 * Picks one line of NPC dialogue at random from per-NPC pools held in static maps keyed by NPC
 * name. Every public method follows the same path: choose a pool map based on the game context or
 * a number the caller passes in, look up the NPC's array, and fall back to the "vertin" array when
 * the name has no entry, then hand the array to pick. The greeting and talk methods read affinity
 * themselves through AffinityData, while flowerThanks and keepsakeThanks rely on the caller for
 * the affinity or tier. The maps are built once, when the class initialises, and are never changed
 * afterwards.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.stormmod.StormMod;

import java.util.Map;
import java.util.concurrent.ThreadLocalRandom;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;

/**
 * All NPC dialogue, centralised. Lines are picked at random per category/NPC.
 * Context switches: Storm > high-affinity > island > normal.
 */
public final class NpcDialogue {

    /**
     * Private so the class cannot be instantiated; it is only ever used through its static
     * methods.
     */
    private NpcDialogue() {}

    /**
     * Returns a uniformly random element of the array. Each element has a 1 in pool.length chance,
     * so a nine-line pool gives about 11% per line, and a one-line pool always returns its only
     * line.
     */
    private static String pick(String[] pool) {
        // nextInt throws IllegalArgumentException for a bound of zero, so every array in the maps
        // must have at least one line. ThreadLocalRandom avoids sharing a single Random instance
        // across server threads.
        return pool[ThreadLocalRandom.current().nextInt(pool.length)];
    }

    /**
     * True only when both conditions hold; if the first check fails, the storm handler is never
     * asked.
     */
    private static boolean storm(ServerPlayer player) {
        // The pattern match binds serverLevel only when m_9236_() returns a ServerLevel. Any other
        // level type counts as "no storm" rather than causing a cast failure.
        return player.m_9236_() instanceof ServerLevel serverLevel
                && StormMod.StormWeatherHandler.isStormActive(serverLevel);
    }

    /**
     * Decides island context by comparing the key returned by m_46472_() with the portal block's
     * ISLAND_DIM, using equals rather than ==.
     */
    private static boolean island(ServerPlayer player) {
        // If m_46472_() could return null this line would throw, because equals is called on that
        // result and not on ISLAND_DIM.
        return player.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM);
    }

    /** Context-aware greeting. Storm > high-affinity > island > normal. */
    public static String greeting(String npc, ServerPlayer player) {
        // Affinity is read before the storm check, so it is fetched on every call even when a
        // storm decides the result.
        int aff = AffinityData.get(player, npc);
        // Storm is tested first, so it overrides everything else. A player with affinity 900 on
        // the island during a storm still gets a STORM line. An NPC name missing from STORM falls
        // back to vertin's storm lines.
        if (storm(player)) return pick(STORM.getOrDefault(npc, STORM.get("vertin")));
        // The threshold is inclusive. At 700 the player gets a warm line and at 699 the code moves
        // on to the island check. Warm lines are used both on and off the island.
        if (aff >= 700)    return pick(WARM.getOrDefault(npc, WARM.get("vertin")));
        // Only reached when there is no storm and affinity is below 700. Example: affinity 350 in
        // the island dimension gives an ISLAND line.
        if (island(player)) return pick(ISLAND.getOrDefault(npc, ISLAND.get("vertin")));
        // This default covers any context none of the checks above matched, including an NPC name
        // that appears in no map, which gets vertin's normal lines.
        return pick(NORMAL.getOrDefault(npc, NORMAL.get("vertin")));
    }

    /** Extra interaction line; at high affinity, warm lines are mixed in. */
    public static String talk(String npc, ServerPlayer player) {
        // Unlike greeting, talk ignores storm and island state entirely; only affinity changes the
        // pool.
        int aff = AffinityData.get(player, npc);
        // Fetched up front because both branches below can draw from it.
        String[] base = TALK.getOrDefault(npc, TALK.get("vertin"));
        // This uses the same inclusive 700 threshold as greeting, so the two methods switch to
        // warm lines at the same point.
        if (aff >= 700) {
            // Any name missing from WARM uses vertin's warm lines here, even if the NPC has its
            // own TALK entry.
            String[] warm = WARM.getOrDefault(npc, WARM.get("vertin"));
            // A fair coin picks the pool first, then a line from it, so lines are not equally
            // likely. Example for vertin at affinity 800: each of the 3 warm lines has a 1/6
            // chance and each of the 4 talk lines has a 1/8 chance.
            return ThreadLocalRandom.current().nextBoolean() ? pick(warm) : pick(base);
        }
        // Below 700 only the talk pool is used.
        return pick(base);
    }

    /**
     * The affinity comes from the caller rather than from AffinityData. Passing a value read
     * before or after the gift is applied changes which pool is chosen at the edge, for example
     * 690 versus 700.
     */
    public static String flowerThanks(String npc, int affinity) {
        // At 700 or above the reply comes from FLOWER_WARM, which has two lines per NPC, so each
        // line has a 50% chance.
        if (affinity >= 700) return pick(FLOWER_WARM.getOrDefault(npc, FLOWER_WARM.get("vertin")));
        // Below 700 the reply comes from FLOWER, three lines per NPC, each with a one-in-three
        // chance.
        return pick(FLOWER.getOrDefault(npc, FLOWER.get("vertin")));
    }

    /**
     * Each FLOWER_NONE entry holds a single line, so an NPC always gives the same reply here.
     */
    public static String flowerNone(String npc) {
        // A name not in the map gets vertin's line.
        return pick(FLOWER_NONE.getOrDefault(npc, FLOWER_NONE.get("vertin")));
    }

    /**
     * Like flowerNone, each NPC has exactly one fixed line here; only the vertin fallback changes
     * which line an unknown name gets.
     */
    public static String flowerFull(String npc) {
        // The choice between this and flowerThanks is made by the caller; this method never looks
        // at a count.
        return pick(FLOWER_FULL.getOrDefault(npc, FLOWER_FULL.get("vertin")));
    }

    /**
     * Tiers of 4 and above select the grand pool and anything lower, including zero or negative
     * values, selects the normal keepsake pool.
     */
    public static String keepsakeThanks(String npc, int tier) {
        // KEEPSAKE_GRAND has no "sotheby" entry, so sotheby at tier 4 or higher speaks one of
        // vertin's grand lines.
        if (tier >= 4) return pick(KEEPSAKE_GRAND.getOrDefault(npc, KEEPSAKE_GRAND.get("vertin")));
        // Below tier 4 sotheby does have an entry, but it holds a single line, so that line is
        // always returned.
        return pick(KEEPSAKE.getOrDefault(npc, KEEPSAKE.get("vertin")));
    }

    /**
     * KEEPSAKE_NONE has no "sotheby" key, so that name gets vertin's line through the fallback.
     */
    public static String keepsakeNone(String npc) {
        // Single-line entries make the reply fixed for each listed NPC.
        return pick(KEEPSAKE_NONE.getOrDefault(npc, KEEPSAKE_NONE.get("vertin")));
    }

    /**
     * Like keepsakeNone, sotheby falls back to vertin's line here because the map lists no sotheby
     * entry.
     */
    public static String keepsakeFull(String npc) {
        // The lookup and fallback are the same as in the other single-line methods, and the result
        // is fixed for each listed NPC.
        return pick(KEEPSAKE_FULL.getOrDefault(npc, KEEPSAKE_FULL.get("vertin")));
    }

    /**
     * SPECIAL_NONE also lacks a "sotheby" key, so that name receives vertin's line.
     */
    public static String specialNone(String npc) {
        // The result is the same fixed line on every call for a given NPC.
        return pick(SPECIAL_NONE.getOrDefault(npc, SPECIAL_NONE.get("vertin")));
    }

    // ─────────────────── dialogue pools ────────────────────────────────────

    private static final Map<String, String[]> NORMAL = Map.of(
        "vertin", new String[]{
            "The timeline turns, and here you are again.",
            "I keep track of the hours. You, I keep track of differently.",
            "Every choice writes a new branch. What will yours be?",
            "Time is patient. Most people aren't. You seem... somewhere between.",
            "I've seen this moment before — but never quite like this.",
            "A thread loosens, a thread tightens. Such is the weave of hours.",
            "You arrive precisely when you mean to. I've stopped arguing with that.",
            "I misplaced a whole Tuesday once. Never found it. Don't ask.",
            "Tick. Tock. ...Apologies. Force of a very old habit."
        },
        "sonetto", new String[]{
            "Your footsteps have a rhythm. Did you know that?",
            "I was humming something. It slipped away when you arrived.",
            "Magic is just music we haven't learned to hear yet.",
            "A calm heart casts a steadier spell. Breathe with me.",
            "Whatever you're carrying, set part of it down a while.",
            "There's a note that only plays when you're near. Odd, isn't it?",
            "Rest your shoulders. The song carries better when you're not braced.",
            "I keep a melody for rainy days. Today it hums of you.",
            "Close your eyes a moment. Hear that? Neither do I — perfect quiet."
        },
        "matilda", new String[]{
            "Oh! You caught me mixing a colour with no name yet.",
            "Everything's a canvas if you squint hard enough.",
            "I dreamt in turquoise last night. What does that mean?",
            "Give me a dull day and I'll paint it loud.",
            "Careful — I get ideas when people stand this close.",
            "I named a colour after you. It's slightly chaotic. You'll love it.",
            "Stand still — no, just like that. The light's doing something marvellous.",
            "I spilled gold leaf everywhere this morning. Worth it. Always worth it.",
            "Boredom is a blank canvas's revenge. Let's not allow it."
        },
        "druvis", new String[]{
            "The garden noticed you before I did.",
            "Roots remember every step taken over them. Yours included.",
            "Grow slowly. The strongest things always do.",
            "Listen — even the quiet here is saying something.",
            "Sit among the green a moment. It's good for whatever ails you.",
            "A leaf turned toward you. Plants are honest about their favourites.",
            "Breathe with the garden. In... and let the rest fall away.",
            "I buried a worry by the willow last spring. It hasn't grown back.",
            "Even weeds have their reasons. So do you, I suspect."
        },
        "regulus", new String[]{
            "Well, well — look who finally wandered over. Took your sweet time.",
            "I'm Regulus. Yes, THE Regulus. No need to look so impressed... but you can.",
            "Got yourself a buddy yet? No? Tragic. We'll fix that. Eventually.",
            "Bother me all you like — I'm dazzling either way.",
            "Hmph. You again. ...Glad you came, actually. Don't tell a soul.",
            "Back so soon? Can't blame you. I'm extremely worth the trip.",
            "I was JUST about to do something impressive. You'll have to imagine it.",
            "Mind the puddle — I just polished these boots. ...They're nice boots.",
            "Ask me for a buddy. Go on. I love being needed — not that I'd admit it."
        },
        "lilya", new String[]{
            "Oh. It's you. Pull up a crate, I'm not getting up.",
            "You walk everywhere. On purpose. Fascinating.",
            "Ask me anything about flying. Anything else, come back later.",
            "I've been up since — hm. What day is it?",
            "If you want advice, here it is: lean into the turn. That's the whole lesson.",
            "Don't touch the broom. I'll know.",
            "You've got the shoulders of someone who's never been at altitude.",
            "Fly, land, drink something blue. That's the entire system.",
            "Mm. Still standing there. Bold of you."
        },
        "sotheby", new String[]{
            "Ah — a client. Sit, if you like. The chair is worth more than it looks.",
            "Everything on this island has a price. Most of it is embarrassingly low.",
            "You have the hands of someone who brews. Or someone who ought to.",
            "I buy ingredients. I do not buy stories, so keep yours short and good.",
            "Nether wart is up this year. Do with that what you will.",
            "Mind the hat. It cost more than your boots, and it knows it.",
            "I can value anything you put in front of me. Please try me.",
            "A good apothecary is only a merchant who reads.",
            "You again. My ledger has started leaving a line for you."
        },
        "newbabel", new String[]{
            "Oh, hello, dear. Mind the little ones underfoot.",
            "Welcome to the lodge. Wipe your boots; the rooms were just done.",
            "Every critter here has a name on its door. I checked them all this morning.",
            "You look like someone with a pet in tow. Or someone who ought to have one.",
            "The Wares turned over with the year. Do have a look before they are gone.",
            "I sell what a critter needs, and a few curiosities for the people who keep them.",
            "Stand still a moment. Something small is deciding whether to trust you.",
            "Ah, you again. I have started to recognise your footsteps."
        }
    );

    /**
     * Keys must match the npc argument exactly, including case; any mismatch silently falls back
     * to vertin. Map.of has overloads for at most ten key/value pairs, so going beyond ten NPCs in
     * any pool would need Map.ofEntries. A repeated key makes Map.of throw
     * IllegalArgumentException during class initialisation. Each entry here holds three or four
     * lines.
     */
    private static final Map<String, String[]> ISLAND = Map.of(
        "vertin", new String[]{
            "This island sits outside the usual flow of hours. I like it here.",
            "Strange, isn't it? Time moves softer on this shore.",
            "Welcome back to the still point of the turning world."
        },
        "sonetto", new String[]{
            "The island hums a lullaby only I seem to hear.",
            "Here, even the wind keeps perfect time.",
            "I could play forever in a place this quiet."
        },
        "matilda", new String[]{
            "Look at this light! The island paints itself, honestly.",
            "Every sunset here is a colour I have to chase.",
            "I've used up three palettes since we arrived. No regrets."
        },
        "druvis", new String[]{
            "The island's roots run deeper than any I've known.",
            "Everything grows truer here, away from the noise.",
            "This soil remembers a kinder world. I tend it for that."
        },
        "regulus", new String[]{
            "Nice little rock, this island. I've decided it suits me.",
            "The sea's showing off today. Two of us can play that game.",
            "Best view on the island? Wherever I happen to be standing, obviously."
        },
        "lilya", new String[]{
            "Best air on the island is right off that edge. Don't tell the others.",
            "I picked this rock for the updraughts. The company was a bonus. A small one.",
            "Nowhere to be, nothing falling on me. I could get used to this. I have."
        },
        "sotheby", new String[]{
            "Good light here. Light matters, for appraising.",
            "The garden supplies me, Druvis supplies the garden. Everyone is useful.",
            "I came for a season. That was some years ago.",
            "Terrible island for footfall. Wonderful one for concentration."
        },
        "newbabel", new String[]{
            "Quiet island. The critters sleep better here than anywhere.",
            "I brought the lodge over in pieces. The rooms remembered where they went.",
            "Good grass, soft ground, nobody in a hurry. Ideal, for the little ones.",
            "Sotheby calls my rooms a poor investment. Sotheby has never been nuzzled."
        }
    );

    /**
     * Used only by greeting, and there it takes priority over affinity and island context. The
     * fields sit below the methods that read them, which works because static initialisation
     * finishes before any method of the class can be called from outside.
     */
    private static final Map<String, String[]> STORM = Map.of(
        "vertin", new String[]{
            "The Storm distorts the hours. Stay close — I'll keep your thread.",
            "Don't trust what the sky shows you now. Trust the clock in your chest.",
            "I've pulled travelers out of worse than this. Hold steady."
        },
        "sonetto", new String[]{
            "The Storm sings off-key. Let my tune drown it out.",
            "Cover your ears to the thunder. Listen to me instead.",
            "Frightened? Good — fear means you're still here to feel it."
        },
        "matilda", new String[]{
            "Ugh, the Storm smears all my colours grey. I hate grey.",
            "Even now I see a violet in those clouds. Beautiful and awful.",
            "Stay near. Storms eat the careless."
        },
        "druvis", new String[]{
            "The Storm bends the trees, but roots hold. So will we.",
            "Bad weather for the garden. Worse for the unprepared.",
            "Shelter under the canopy. The roots will guard you."
        },
        "regulus", new String[]{
            "Ugh, a Storm. It's ruining my hair. Stay put, would you?",
            "Don't panic — that's MY job, and I'm far too charming to do it.",
            "The sky's throwing a tantrum. ...Relatable, honestly."
        },
        "lilya", new String[]{
            "Ground yourself. I mean it — the air's gone wrong and even I won't ride that.",
            "You can't out-fly a Storm. I've tried. Twice. Don't ask about the second one.",
            "Sit this out with me. I'll open something strong."
        },
        "sotheby", new String[]{
            "Storms are splendid for business and ruinous for stock. Come inside.",
            "Nothing brews well in this. The air is wrong.",
            "I lost a shipment to one of these. Once.",
            "Wait it out. I shall price something for you meanwhile."
        },
        "newbabel", new String[]{
            "Inside, dear, quickly. The little ones feel the sky before we do.",
            "I count every room twice on a storm night. Help me count.",
            "Keep your critters close. The Storm does not care whose they are.",
            "Nothing is for sale until this passes. Everyone is staying in."
        }
    );

    /**
     * Shared by greeting, which uses it outright at affinity 700 or more, and by talk, which mixes
     * it evenly with the talk pool at that level. Adding lines here changes both methods.
     */
    private static final Map<String, String[]> WARM = Map.of(
        "vertin", new String[]{
            "Of all the timelines, I'm fond of the ones with you in them.",
            "You don't have to say why you came. Just glad you did.",
            "I've stopped counting the hours when you're around."
        },
        "sonetto", new String[]{
            "You feel like a song I already know by heart.",
            "My aura steadies the moment you walk in. Funny, that.",
            "Stay. The quiet is better shared with you."
        },
        "matilda", new String[]{
            "You're my favourite colour, and I've met a lot of colours.",
            "I painted you into a sunrise yesterday. Don't tell anyone.",
            "Whenever you visit the whole studio gets brighter."
        },
        "druvis", new String[]{
            "The garden blooms a little earlier on the days you come.",
            "Some bonds grow like oaks. Ours is one of those.",
            "You've put down roots here, whether you meant to or not."
        },
        "regulus", new String[]{
            "Alright, alright — you've grown on me. Like a very persistent barnacle.",
            "Fine. You're my favourite. Happy now? ...Me too.",
            "I'd grumble, but you're terribly hard to grumble at. Don't push it."
        },
        "lilya", new String[]{
            "There you are. I saved you the good seat. Don't make it weird.",
            "You've gotten decent up there. I'd almost say proud. Almost.",
            "Take the broom out without asking, just once. See how it feels."
        },
        "sotheby", new String[]{
            "There you are. I kept the good chair.",
            "I have been saving a price for you. Do not look so pleased.",
            "You are the only one who brings me things worth weighing.",
            "Come in, come in. The kettle is on and the ledger is open."
        },
        "newbabel", new String[]{
            "There you are. The lodge feels properly full when you visit.",
            "I kept you a cup, and a chair nobody is allowed to shed on.",
            "The critters perk up when you come in. So do I, I will admit.",
            "You are the sort of keeper I hoped would find this island."
        }
    );

    /**
     * The base pool for talk. Every NPC has four lines, so below affinity 700 each line has a 25%
     * chance.
     */
    private static final Map<String, String[]> TALK = Map.of(
        "vertin", new String[]{
            "Ask me anything. I have all the time in the world — literally.",
            "Once, I unwound a whole bad afternoon. Don't tell the others.",
            "People think a clock only moves forward. People are often wrong.",
            "I keep a pocket watch that runs backward. For emergencies."
        },
        "sonetto", new String[]{
            "Want to hear the melody the stars keep? Lean in.",
            "I tuned my arcanum to a minor key today. Felt right.",
            "Every spell I cast starts as a song I'm too shy to sing.",
            "Hum with me sometime. The magic likes company."
        },
        "matilda", new String[]{
            "I once dyed a whole fountain pink. Worth every scolding.",
            "Tell me a feeling and I'll tell you its colour.",
            "I'm inventing a hue between joy and mischief. Almost there.",
            "Did you know boredom is just beige? We must avoid it."
        },
        "druvis", new String[]{
            "A seed asks nothing but patience. Be more like a seed.",
            "I talk to the roses. They're better listeners than most.",
            "Cut nothing in anger. The garden remembers cruelty.",
            "Press your hand to the bark sometime. You'll feel it answer."
        },
        "regulus", new String[]{
            "Buddies? Oh, I know everything about them. Ask away — flatter me first.",
            "I once out-talked a Storm. It left early. You're welcome.",
            "Secret to my charm? There isn't one. It's just me. Tragic for everyone else.",
            "Careful — keep chatting and I might start to like you."
        },
        "lilya", new String[]{
            "Flying's simple. Stop arguing with the air and it stops arguing with you.",
            "The trick isn't going fast. Anyone goes fast once.",
            "I've fallen more times than you've flown. That's not a boast, it's a syllabus.",
            "Half of altitude is nerve. The other half is fuel. Guess which one people forget."
        },
        "sotheby", new String[]{
            "Talk, then. I charge nothing for conversation. It is the only thing.",
            "You have a good eye. Untrained, but good.",
            "Ask me what something is worth. The one question I never tire of.",
            "I do rather like this part of the day."
        },
        "newbabel", new String[]{
            "Sit, sit. Tell me about your critters. All of them. In order.",
            "A good keeper listens more than they whistle. Remember that.",
            "Ask me anything about the little ones. I have been waiting all day.",
            "I once boarded a critter for a year. Its keeper came back. They always do."
        }
    );

    /**
     * Drawn by flowerThanks below affinity 700. The map holds the same eight NPC keys as NORMAL,
     * so none of these names falls back to vertin.
     */
    private static final Map<String, String[]> FLOWER = Map.of(
        "vertin", new String[]{
            "A flower? For me? You'll spoil the timeline.",
            "Hm. I'll press it between the pages of a quieter day.",
            "Kindness, freely given. I'll remember the hour you did."
        },
        "sonetto", new String[]{
            "Oh — it's lovely. I'll set it where I practice.",
            "Petals and a soft heart. You know my weakness.",
            "Thank you. It'll hear all my best songs now."
        },
        "matilda", new String[]{
            "Yes! New pigment! ...I mean, how thoughtful, truly.",
            "Such a colour! I must capture it before it fades.",
            "A gift! Now I owe you a painting. Fair's fair."
        },
        "druvis", new String[]{
            "The garden welcomes a new friend. So do I.",
            "I'll plant its seed where the morning light lands.",
            "A gentle thing for a gentle gesture. Thank you."
        },
        "regulus", new String[]{
            "A flower? For ME? ...Well, obviously. Who else. Thank you.",
            "Hmph. It matches my eyes. Good choice. Suspiciously good.",
            "You're spoiling me rotten. ...Keep going."
        },
        "lilya", new String[]{
            "A flower. Cute. It isn't a potion, but I'll take it.",
            "For me? Put it behind my ear, I'm not moving.",
            "You brought me a plant. I'll water it with whatever's left in this bottle."
        },
        "sotheby", new String[]{
            "A flower. For me. Unpriced. ...Thank you.",
            "I shall press it. Do not argue — it is what I do with things I keep.",
            "I could tell you exactly what this is worth. I shan't."
        },
        "newbabel", new String[]{
            "A flower? For me? Oh, how lovely. I shall keep it out of reach of nibblers.",
            "That is very kind of you, dear. It will go on the lodge desk.",
            "Oh, look at that. I shall have to find a vase no tail can knock over."
        }
    );

    /**
     * Drawn by flowerThanks at affinity 700 or more. Each array needs at least one line because
     * pick cannot draw from an empty array.
     */
    private static final Map<String, String[]> FLOWER_WARM = Map.of(
        "vertin", new String[]{
            "You again, with flowers. My favourite kind of recurrence.",
            "I'll keep this one forever — and I mean that quite precisely."
        },
        "sonetto", new String[]{
            "From you, every petal sounds like a love song.",
            "I'll wear it while I play, so you're always in the music."
        },
        "matilda", new String[]{
            "My muse brings me muses! I'm the luckiest painter alive.",
            "I'll mix its colour into everything I make. Including you."
        },
        "druvis", new String[]{
            "Our little garden grows with every one of these. As do we.",
            "You needn't bring gifts. But oh, I'm glad you do."
        },
        "regulus", new String[]{
            "More flowers? You absolute menace. ...I adore them. And you. Now hush.",
            "I've started a little vault for these. Don't make that face at me."
        },
        "lilya", new String[]{
            "Another one. You'll turn my head, and I steer with that.",
            "You keep bringing me things. I keep letting you. Look at us."
        },
        "sotheby", new String[]{
            "Another? You will spoil my ledger. It has no column for this.",
            "I have a shelf of these now. It is becoming a habit and I am allowing it."
        },
        "newbabel", new String[]{
            "Another one! The desk is becoming a garden, and I am letting it.",
            "You spoil me, dear. Keep doing it."
        }
    );

    /**
     * Arrays of length one make pick deterministic. Adding a second line to any entry would make
     * that NPC's reply random with no other change needed.
     */
    private static final Map<String, String[]> FLOWER_NONE = Map.of(
        "vertin", new String[]{"You've come empty-handed — no matter. Your company is the gift."},
        "sonetto", new String[]{"No flower today? Then hum me one instead."},
        "matilda", new String[]{"No bloom in your pockets? A pity. Bring colour next time!"},
        "druvis", new String[]{"Nothing to give? The garden has plenty. Just visit again."},
        "regulus", new String[]{"No flower? After ALL my charm? The audacity. ...Come back anyway."},
        "lilya", new String[]{"Empty-handed. Again. At least you're consistent."},
        "sotheby", new String[]{"Nothing today? Then you brought your company, which I have valued rather highly of late."},
        "newbabel", new String[]{"Nothing today? That is quite alright. Your visit is the nice part."}
    );

    /**
     * Lookups use the same fallback as every other pool, and all eight NPC names here have their
     * own line.
     */
    private static final Map<String, String[]> FLOWER_FULL = Map.of(
        "vertin", new String[]{"You've given enough for now. Let the moment breathe."},
        "sonetto", new String[]{"My vase is full and my heart fuller. Rest a while."},
        "matilda", new String[]{"So many already! Let me paint before you bring more."},
        "druvis", new String[]{"The garden's well-fed today. Come back when it thirsts."},
        "regulus", new String[]{"Enough flowers, you flatterer — let me bask in these first."},
        "lilya", new String[]{"Out of hands and out of vases. Come back when I've caught up."},
        "sotheby", new String[]{"Enough, enough — I have run out of shelf. Let me enjoy these."},
        "newbabel", new String[]{"Enough, dear, enough, the vases are full and the critters are eating the spares."}
    );

    /**
     * Used by keepsakeThanks below tier 4. The sotheby entry has one line while the others have
     * two.
     */
    private static final Map<String, String[]> KEEPSAKE = Map.of(
        "vertin", new String[]{
            "Wrapped, and sealed. You meant this one. I'll keep the hour you gave it.",
            "A parcel I can't undo. That's rather the point, isn't it. Thank you."
        },
        "sonetto", new String[]{
            "Oh — you tied it and everything. I'll open it slowly. Or not at all.",
            "A real gift. Wrapped. For me. I'll keep it beside the music."
        },
        "matilda", new String[]{
            "A wrapped one! I adore the suspense. Don't tell me — let me guess for a week.",
            "Ribbon and all. You've put thought in. That's rarer than the contents."
        },
        "druvis", new String[]{
            "You bound it up like a seed pod. I'll keep it whole a while.",
            "Wrapped and given. That takes more than picking a flower. Thank you."
        },
        "regulus", new String[]{
            "A WRAPPED gift? For me? Obviously. ...No, truly — thank you.",
            "You went to effort. I noticed. I notice everything, but this especially."
        },
        "lilya", new String[]{
            "Wrapped for good, is it? Fine. I'll keep it exactly as it is and wonder forever.",
            "Sealed shut. You know that'll bother me. That's why you did it."
        },
        "sotheby", new String[]{
            "A wrapped thing. From you. ...I am going to be insufferable about this."
        },
        "newbabel", new String[]{
            "Wrapped, and sealed for good. I shall keep it on the high shelf, safe from paws.",
            "Oh, a proper parcel. I will not open it. I will admire it, every morning."
        }
    );

    /**
     * Used at tier 4 and above. It lists seven NPCs, and the missing sotheby key is served by
     * vertin's array through getOrDefault.
     */
    private static final Map<String, String[]> KEEPSAKE_GRAND = Map.of(
        "vertin", new String[]{
            "...This is far too much. I'll take it anyway, and I will not forget the hour.",
            "You gave away something you can't get back. I know exactly what that costs."
        },
        "sonetto", new String[]{
            "This is— no, I can't— ...thank you. I'll be worth it. I promise I'll be worth it.",
            "You shouldn't have. Truly. And I'm so glad you did."
        },
        "matilda", new String[]{
            "Oh, you MAGNIFICENT show-off. I'm painting you a whole wall for this.",
            "That is an absurd thing to hand someone. I love it. I love you. Move along."
        },
        "druvis", new String[]{
            "Something this rare, given away. The garden will remember it longer than I will.",
            "You parted with something irreplaceable. I'll plant it a place of its own."
        },
        "regulus", new String[]{
            "...Alright. I'm speechless. Write that down, nobody will believe you.",
            "That's the good stuff. The REAL stuff. ...You didn't have to. Thank you."
        },
        "lilya", new String[]{
            "Heavy. And staying shut. You've given me a mystery to keep, not a gift to open.",
            "I'm not unwrapping it. I'm not. ...Ask me again in a year."
        },
        "newbabel", new String[]{
            "This is far too generous. I shall keep it in the good room, where the sun comes in.",
            "You gave away something you cannot get back. I know what that costs. Thank you, dear."
        }
    );

    /**
     * Seven entries, without sotheby, so keepsakeNone returns vertin's line for that name.
     */
    private static final Map<String, String[]> KEEPSAKE_NONE = Map.of(
        "vertin", new String[]{"You've nothing wrapped to give. Bring it another hour — I'll still be here."},
        "sonetto", new String[]{"Oh — there's nothing in your hands. That's quite alright, honestly."},
        "matilda", new String[]{"No parcel? Then you've robbed me of a surprise. Unforgivable. Bring one."},
        "druvis", new String[]{"Nothing wrapped today. Gifts keep. So does the garden."},
        "regulus", new String[]{"You reached for a gift and found lint. Devastating. For me, mostly."},
        "lilya", new String[]{"Nothing wrapped today? Then we're just two people standing here. Tragic."},
        "newbabel", new String[]{"Nothing wrapped today? Then come and help me with the evening feed instead."}
    );

    /**
     * The same seven keys as KEEPSAKE_NONE, so the same fallback applies to sotheby.
     */
    private static final Map<String, String[]> KEEPSAKE_FULL = Map.of(
        "vertin", new String[]{"One such gift an hour is plenty. Anything more and I'd owe you time."},
        "sonetto", new String[]{"You've already given me one today! Let me deserve that one first."},
        "matilda", new String[]{"Another? Absolutely not — I haven't finished being delighted by the last."},
        "druvis", new String[]{"One is enough for now. Let it settle, like anything newly planted."},
        "regulus", new String[]{"Steady on. Spoil me twice in an hour and I'll get expectations."},
        "lilya", new String[]{"My shelf's full of things I'll never open. Give it a week."},
        "newbabel", new String[]{"One lovely parcel is plenty, dear. Let me fuss over that one first."}
    );

    /**
     * The last pool, read only by specialNone. It also has seven entries and falls back to vertin
     * for sotheby or any unlisted name.
     */
    private static final Map<String, String[]> SPECIAL_NONE = Map.of(
        "vertin", new String[]{"Nothing of the sort on you. Some things arrive when they mean to."},
        "sonetto", new String[]{"You've nothing like that to show me — not yet, anyway."},
        "matilda", new String[]{"Nothing special in those pockets. Go and find something, then."},
        "druvis", new String[]{"You carry nothing the garden is waiting for. That's no failing."},
        "regulus", new String[]{"You've got nothing special on you. Bold, coming to ME empty-handed."},
        "lilya", new String[]{"Nothing on you worth my time. Come back when your pockets are more interesting."},
        "newbabel", new String[]{"Nothing like that on you. Bring your critters by instead; they are special enough."}
    );
}
