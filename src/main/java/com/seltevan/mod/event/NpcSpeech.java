/*
 * Picks and sends short speech lines for talking NPCs, choosing each line from a per-NPC pool
 * keyed by a storm, island or normal beat. speak is the single gate every line passes through: it
 * checks the NPC id, the island chat switch, a per-NPC cooldown stored in the mob's persistent
 * data, and a claim on the NPC's head before it sends a packet to tracking clients. The player
 * tick handler runs once a second on the server and calls speak through nearestSpeaker, first to
 * greet an arriving player and afterwards when that player's health is low. A greeted flag in the
 * player's persistent data decides between those two cases and is cleared whenever the player is
 * off the island.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.NpcSpeechPacket;
import com.seltevan.mod.stormmod.StormMod;

import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Speech bubbles over the talking NPCs (Vertin, Sonetto, Matilda, Druvis, Regulus, Lilya, Sotheby,
 * New Babel), including a greeting from the nearest talker when a player arrives on the island and
 * a line when the player is badly hurt there.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcSpeech {
    /**
     * No instances; everything here is static and driven by the event bus or direct calls.
     */
    private NpcSpeech() {}

    /** What the bubble reads, picked beat by beat (a storm outranks where you are). */
    public enum Beat { STORM, ISLAND, NORMAL }

    /** How long one line hangs in the air. */
    public static final int DISPLAY_TICKS = 90;
    /** Search radius for nearby talkers. */
    public static final double RANGE = 14.0D;

    // Every talker's lines, per beat.
    private static final Map<String, Map<Beat, List<String>>> LINES = Map.of(
            "vertin", Map.of(
                    Beat.NORMAL, List.of(
                            "You've come such a long way. Keep going.",
                            "I'm really glad you're here.",
                            "You're stronger than you think.",
                            "Every step forward counts.",
                            "You're not alone in this.",
                            "Take care of yourself, alright?",
                            "I believe in you."),
                    Beat.STORM, List.of(
                            "You'll make it through. I know you will.",
                            "Hold on — stay close to me.",
                            "You're braver than this storm.",
                            "The storm will pass. You'll be okay.",
                            "I'm right here. Don't give up.",
                            "Find shelter. You matter too much."),
                    Beat.ISLAND, List.of(
                            "You crossed over. That took courage.",
                            "I'll keep watch over you here.",
                            "Stay close — you'll be just fine.",
                            "I'm proud of you for exploring.",
                            "You're doing wonderfully out here.",
                            "Don't worry. I've got you.")),
            "sonetto", Map.of(
                    Beat.NORMAL, List.of(
                            "Your aura is steady today.",
                            "Discipline first. Then everything else.",
                            "I'll stand watch while you work.",
                            "Report anything strange. Anything at all.",
                            "You carry it well, for someone so new.",
                            "The Foundation would approve of you."),
                    Beat.STORM, List.of(
                            "Stay behind me. That is an order.",
                            "The readings are climbing. Be ready.",
                            "Do not let it in. Hold your shape.",
                            "I have seen worse. We hold."),
                    Beat.ISLAND, List.of(
                            "The island is quiet. Good.",
                            "Perimeter is clear. For now.",
                            "Rest here. You have earned it.",
                            "I will note your arrival in the log.")),
            "matilda", Map.of(
                    Beat.NORMAL, List.of(
                            "Colour is only language we forgot how to read.",
                            "Do stop tracking mud through my thinking.",
                            "You are far more interesting than you look.",
                            "I catalogued something today. You wouldn't understand it."),
                    Beat.STORM, List.of(
                            "How vulgar. It has no sense of timing.",
                            "Stand still. It notices movement.",
                            "I have survived worse weather and worse company."),
                    Beat.ISLAND, List.of(
                            "So this is where you've been hiding.",
                            "The light here is almost acceptable.",
                            "Mind the roots. Druvis is sentimental about them.")),
            "druvis", Map.of(
                    Beat.NORMAL, List.of(
                            "The roots remember you now.",
                            "Grow slowly. It lasts longer that way.",
                            "Something is blooming. Somewhere.",
                            "You smell of rain and iron.",
                            "Be gentle with what is still soft."),
                    Beat.STORM, List.of(
                            "The garden is frightened. Stay with it.",
                            "Even a storm is only weather to a seed.",
                            "Hold still. Let it pass over you."),
                    Beat.ISLAND, List.of(
                            "The soil here is patient. Like me.",
                            "Everything you plant here will outlive the storm.",
                            "Walk softly. Things are sleeping.")),
            "regulus", Map.of(
                    Beat.NORMAL, List.of(
                            "Tide's turning. Always is.",
                            "Bring me something rusted. I'll make it sing.",
                            "You've got a salvager's eye. Don't waste it.",
                            "Everything washes up eventually. Even people.",
                            "Careful with that. It's older than both of us."),
                    Beat.STORM, List.of(
                            "Weather like this fills my nets. Stay out of them.",
                            "Deep water below, deep water above. Same rules.",
                            "Don't fight the current. Ride it out.",
                            "I've drowned twice. Wouldn't recommend a third."),
                    Beat.ISLAND, List.of(
                            "Shore's good here. Quiet.",
                            "Found this island the way I find everything — by drifting.",
                            "Apple's been asking about you.",
                            "Sit a while. The sea's not going anywhere.")),
            "lilya", Map.of(
                    Beat.NORMAL, List.of(
                            "Don't touch the broom.",
                            "I'll get up in a minute. Probably.",
                            "You walk everywhere. Astonishing.",
                            "Lean into the turn. That's the lesson.",
                            "Something blue, I think. Yes."),
                    Beat.STORM, List.of(
                            "Not flying in that. Not even me.",
                            "Ground yourself. I'm serious.",
                            "I've tried out-running one. Once.",
                            "Sit it out. I'll open something."),
                    Beat.ISLAND, List.of(
                            "Best air on the island, right there.",
                            "Good updraught off that edge.",
                            "I could leave tomorrow. I could.",
                            "Nothing falling on me. Novel.")),
            "sotheby", Map.of(
                    Beat.NORMAL, List.of(
                            "Everything has a price.",
                            "Wart is up. Bottles are flat.",
                            "Mind the hat.",
                            "Bring me something rare.",
                            "My ledger is open."),
                    Beat.STORM, List.of(
                            "Nothing brews in this.",
                            "Stock in, doors shut.",
                            "The air is wrong today.",
                            "Sit. I shall value something."),
                    Beat.ISLAND, List.of(
                            "Good light for appraising.",
                            "The garden pays for itself.",
                            "A season, I said. Years ago.",
                            "Quiet is good for figures.")),
            "newbabel", Map.of(
                    Beat.NORMAL, List.of(
                            "Rooms are all made up.",
                            "Who wants supper?",
                            "Gently, gently.",
                            "Every one has a name.",
                            "The Wares are fresh."),
                    Beat.STORM, List.of(
                            "Everyone inside, now.",
                            "Counting heads again.",
                            "Stay close, little ones.",
                            "Blankets out."),
                    Beat.ISLAND, List.of(
                            "Lovely grazing here.",
                            "They sleep so well here.",
                            "Not a single stray today.",
                            "Fresh air, full bowls.")));

    /** Minimum gap before the same talker speaks again. */
    private static final int COOLDOWN = 800;
    /**
     * Stored on the NPC: the game time at or after which this NPC may speak again.
     */
    private static final String NBT_CD = "seltevan.speechCd";
    /**
     * Stored on the player: whether the arrival greeting has already been given for the current
     * stay on the island.
     */
    private static final String NBT_GREETED = "seltevan.speechGreeted";

    /** Which talkers exist. */
    public static Set<String> speakers() { return LINES.keySet(); }

    /**
     * An unknown NPC id or a beat with no lines yields an empty list rather than null, so callers
     * only need an isEmpty check.
     */
    public static List<String> linesFor(String npc, Beat beat) {
        Map<Beat, List<String>> byBeat = LINES.get(npc);
        return byBeat == null ? List.of() : byBeat.getOrDefault(beat, List.of());
    }

    /**
     * The storm test comes first, so a storm over the island gives STORM rather than ISLAND.
     */
    private static Beat beatFor(Mob npc) {
        // The storm check needs a ServerLevel, so on any other level the beat falls through to the
        // dimension test.
        if (npc.m_9236_() instanceof ServerLevel sl && StormMod.StormWeatherHandler.isStormActive(sl)) {
            return Beat.STORM;
        }
        return npc.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM) ? Beat.ISLAND : Beat.NORMAL;
    }

    /**
     * Make one NPC say something here and now — server-only, and quietly does nothing for a non-talker,
     * when island chat is disallowed, for one still on cooldown, or when its head can't be claimed.
     */
    public static boolean speak(Entity e) {
        // Non-mobs and client-side levels are rejected, so the cooldown and greeting data are only
        // ever written on the server.
        if (!(e instanceof Mob npc) || npc.m_9236_().f_46443_) return false;
        String id = NpcEmote.idOf(npc);
        if (id == null || !LINES.containsKey(id)) return false;

        // Chat can be switched off per level; this check runs before any cooldown is read or
        // written, so a muted NPC keeps its old cooldown.
        if (!IslandControlData.npcChatAllowed(npc.m_9236_())) return false;

        long now = npc.m_9236_().m_46467_();
        CompoundTag t = npc.getPersistentData();
        long cd = t.m_128454_(NBT_CD);
        // A stored cooldown more than COOLDOWN ahead of now cannot have come from this clock,
        // since speak never sets it further than now + COOLDOWN; for example cd 50000 at now 1000
        // is reset to 0, letting the NPC speak at once instead of waiting 49000 ticks.
        if (cd - now > COOLDOWN) { t.m_128356_(NBT_CD, 0L); cd = 0L; } // clamp a save-poisoned cooldown
        // Example: a line at now 1000 stores 1800, so a call at 1500 returns false and a call at
        // 1800 may speak.
        if (cd > now) return false;

        List<String> pool = linesFor(id, beatFor(npc));
        // Checked before the head claim and the cooldown write, so an NPC with no lines for this
        // beat neither takes the head nor starts a cooldown.
        if (pool.isEmpty()) return false;

        // The bubble needs the head for its display time; without it, stay silent.
        if (!NpcEmote.claimHead(npc, DISPLAY_TICKS)) return false;
        // The cooldown is only written after the head is claimed, so a failed claim leaves the NPC
        // free to try again on the next call.
        t.m_128356_(NBT_CD, now + COOLDOWN);

        // The random index is bounded by pool.size(), which the empty check above guarantees is at
        // least one.
        ModNetwork.sendToTracking(npc, new NpcSpeechPacket(npc.m_19879_(),
                pool.get(npc.m_217043_().m_188503_(pool.size()))));
        return true;
    }

    /** The nearest talker inside {@link #RANGE}, or {@code null}. Server-side. */
    private static Mob nearestSpeaker(Player player) {
        Mob best = null;
        // Starting at RANGE squared means only mobs strictly closer than 14 blocks can win; the
        // box query below is square, so its corners reach farther and those entities are dropped
        // here.
        double bestSq = RANGE * RANGE;
        for (Entity e : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(RANGE))) {
            if (!(e instanceof Mob m)) continue;
            String id = NpcEmote.idOf(m);
            // Only mobs with an id that has lines count, matching the filter speak applies, so the
            // chosen host can actually talk.
            if (id == null || !LINES.containsKey(id)) continue;
            // The squared distance is compared against a squared bound, which avoids a square root
            // per candidate.
            double d = m.m_20280_(player);
            if (d < bestSq) { bestSq = d; best = m; }
        }
        return best;
    }

    /**
     * Let every talker near {@code player} have a say, each subject to its own cooldown. Server-side.
     */
    public static void speakAllNear(Player player) {
        // Every entity in the box is handed to speak, which itself skips non-mobs, non-talkers and
        // NPCs on cooldown.
        for (Entity e : player.m_9236_().m_45933_(player, player.m_20191_().m_82400_(RANGE))) {
            speak(e);
        }
    }

    /** At or below this fraction of max health, the nearest talker speaks up. */
    private static final float CONCERN_HP = 0.35f;

    /**
     * Once a second on the island: the first arrival gets a greeting from the nearest talker; after
     * that, the nearest talker speaks up whenever the player is badly hurt. Leaving the island resets
     * the greeting.
     */
    @SubscribeEvent
    public static void onPlayerTick(TickEvent.PlayerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) return;
        Player p = event.player;
        // Client-side ticks are ignored, and the tick counter modulo 20 limits the work to one
        // pass every 20 ticks.
        if (p.m_9236_().f_46443_ || p.f_19797_ % 20 != 0) return;

        boolean onIsland = p.m_9236_().m_46472_().equals(DimensionPortalBlock.ISLAND_DIM);
        CompoundTag data = p.getPersistentData();
        boolean greeted = data.m_128471_(NBT_GREETED);

        // Off the island the handler only resets the greeted flag and does nothing else.
        if (!onIsland) {
            // Leaving clears the slate, so reaching the island again earns a fresh first arrival.
            if (greeted) data.m_128379_(NBT_GREETED, false);
            return;
        }
        if (!greeted) {
            Mob host = nearestSpeaker(p);
            // The flag is set only when speak succeeds; if the nearest talker is on cooldown,
            // muted or busy, the greeting is retried a second later.
            if (host != null && speak(host)) data.m_128379_(NBT_GREETED, true);
            // Returning here means the arrival tick never also produces a concern line.
            return;
        }

        // Hurt enough to matter: the nearest talker says something.
        if (p.m_21223_() / p.m_21233_() <= CONCERN_HP) {
            // Example: at 7 of 20 health the ratio is exactly 0.35 and qualifies. This runs every
            // second while hurt, but the NPC's 800-tick cooldown limits how often a line is
            // actually shown.
            Mob host = nearestSpeaker(p);
            if (host != null) speak(host);
        }
    }
}
