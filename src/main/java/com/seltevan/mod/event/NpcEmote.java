package com.seltevan.mod.event;

import com.seltevan.mod.entity.AppleBuddyEntity;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.NpcEmotePacket;

import java.util.EnumSet;
import java.util.Locale;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.event.entity.living.LivingEvent;
import net.minecraftforge.event.entity.living.LivingHurtEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Fires a {@link #trigger mood emote} on an NPC — reacting to hurts and other cues, or idling.
 * State (busy / cooldown / pending mood) lives in the NPC's persistent NBT, so triggers work from
 * anywhere on the server. Callers can check {@link #ready}/{@link #claimHead} before starting a
 * swing/spell so it never overlaps an emote.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class NpcEmote {

    private NpcEmote() {}

    /** How long an emote visibly plays (~3.5 s), in ticks. */
    public static final int DISPLAY_TICKS = 70;
    /** Extra ticks the head stays reserved past {@link #DISPLAY_TICKS}. */
    public static final int SETTLE_TICKS = 10;
    /** Idle gap between ambient (unprompted) emotes (~35 s). */
    public static final int AMBIENT_COOLDOWN = DISPLAY_TICKS + 630;

    /** How an emote reads — each may map to a gesture. */
    public enum Mood {
        /** Ambient idling. */
        IDLE,
        /** Was hurt. */
        HURT,
        /** Got a gift. */
        GIFT,
        /** Talk / greeting. */
        TALK,
        /** Reacting to a storm. */
        STORM,
        /** Companion behaviour. */
        COMPANION,
        /** Upset or angered. */
        UPSET;

        /** Moods that fire on their own schedule rather than in reply to a cue. */
        public boolean ambient() {
            return this == IDLE || this == STORM || this == COMPANION;
        }

        /** Resolves an emote name (case-insensitive, dash/underscore/space separated) into moods;
         *  falls back to {@link #IDLE} when no word matches. */
        public static EnumSet<Mood> match(String words) {
            EnumSet<Mood> out = EnumSet.noneOf(Mood.class);
            // Runs of underscores, dashes and whitespace each split once, so "hit__storm" yields
            // HURT and STORM.
            for (String w : words.toLowerCase(Locale.ROOT).split("[_\\-\\s]+")) {
                switch (w) {
                    case "hit", "hurt", "damage", "attacked" -> out.add(HURT);
                    case "flower", "relationship", "bond", "gift", "love", "affinity" -> out.add(GIFT);
                    case "talk", "greet", "hello", "chat" -> out.add(TALK);
                    case "storm" -> out.add(STORM);
                    case "with", "together", "companion", "friend" -> out.add(COMPANION);
                    case "upset", "sad", "angry", "annoyed", "disappointed" -> out.add(UPSET);
                    case "idle", "active", "normal" -> out.add(IDLE);
                    default -> {}
                }
            }
            // Unknown or empty names never return an empty set; they fall back to IDLE.
            if (out.isEmpty()) out.add(IDLE);
            return out;
        }

        /** {@code true} if the name carries a "sometime", "sometimes" or "rare" word. */
        public static boolean isRare(String words) {
            for (String w : words.toLowerCase(Locale.ROOT).split("[_\\-\\s]+")) {
                if (w.equals("sometime") || w.equals("sometimes") || w.equals("rare")) return true;
            }
            return false;
        }

        /** The mood for an ordinal, with bounds-safe wrapping. */
        public static Mood byOrdinalSafe(int i) {
            Mood[] v = values();
            // floorMod wraps negatives too, so -1 maps to the last mood instead of throwing.
            return v[Math.floorMod(i, v.length)];
        }
    }

    // Persistent NBT keys for emote scheduling.
    private static final String NBT_BUSY = "seltevan.emoteBusy";
    private static final String NBT_CD = "seltevan.emoteCd";
    private static final String NBT_PENDING = "seltevan.emotePending";
    private static final String NBT_PENDING_AT = "seltevan.emotePendingAt";
    /** How long a queued emote waits for the head to free before it's dropped. */
    private static final int PENDING_TTL = 200;

    /** The NPC id this entity speaks for: "apple" for the apple buddy, its public NPC id (never "carbunclew"), or null. */
    public static String idOf(Entity e) {
        // Checked before the public id lookup, so the apple buddy speaks as "apple" whatever that
        // lookup would return.
        if (e instanceof AppleBuddyEntity) return "apple";
        String id = ModEvents.publicNpcId(e);
        return (id != null && !id.equals("carbunclew")) ? id : null;
    }

    /**
     * Triggers {@code mood} on {@code e}. Cue moods are queued if an emote is in flight; ambient
     * moods skip instead and respect their cooldown. Returns {@code true} if the emote started now.
     */
    public static boolean trigger(Entity e, Mood mood) {
        return fire(e, mood, mood.ambient());
    }

    /** Triggers {@code mood} treated as ambient: skipped while busy or on cooldown, never queued. */
    public static boolean triggerAmbient(Entity e, Mood mood) {
        return fire(e, mood, true);
    }

    /** Shared routing: suppress when ambient on cooldown, defer next to an in-flight cast, else fire. */
    private static boolean fire(Entity e, Mood mood, boolean ambient) {
        // Non-mob entities and the client side never fire; emote state is written only on the
        // server.
        if (!(e instanceof Mob npc) || npc.m_9236_().f_46443_) return false;
        if (idOf(npc) == null) return false;

        long now = npc.m_9236_().m_46467_();
        CompoundTag t = npc.getPersistentData();

        // A held gesture (sit) lingers in `busy` far past one cast; treat it as stale so a
        // later emote isn't silently blocked or queued for ~20 minutes behind it.
        long busy = t.m_128454_(NBT_BUSY);
        // A normal reservation ends at most DISPLAY_TICKS + SETTLE_TICKS (80) ahead, inside the
        // 80-tick bound; a longer one is a held pose, so both busy and cooldown are reset.
        if (busy - now > DISPLAY_TICKS + SETTLE_TICKS) { t.m_128356_(NBT_BUSY, 0); t.m_128356_(NBT_CD, 0); busy = 0; }

        if (busy > now) {
            // Head is mid-cast. Cue moods must land — queue them (newest wins). Ambient moods yield.
            if (!ambient) {
                // Stored as ordinal + 1 so that 0 means nothing is queued, and a later cue
                // overwrites an earlier one.
                t.m_128405_(NBT_PENDING, mood.ordinal() + 1);
                t.m_128356_(NBT_PENDING_AT, now);
            }
            return false;
        }
        // Cue moods bypass the cooldown; only ambient moods are held back by it.
        if (ambient && t.m_128454_(NBT_CD) > now) return false; // ambient on its own idle cooldown

        show(npc, mood, t, now, ambient);
        return true;
    }

    /** Plays {@code mood} now: gesture, reserve the head, schedule cooldown, broadcast. */
    private static void show(Mob npc, Mood mood, CompoundTag t, long now, boolean ambient) {
        NpcGestures.forMood(npc, mood);

        // Reserve the head for the whole emote plus a settle tail.
        t.m_128356_(NBT_BUSY, now + DISPLAY_TICKS + SETTLE_TICKS);
        // Clears any queued mood, since showing a mood now supersedes it.
        t.m_128405_(NBT_PENDING, 0);
        // Ambient moods wait out the full idle gap; cue moods only half of it.
        long quiet = now + (ambient ? AMBIENT_COOLDOWN : AMBIENT_COOLDOWN / 2);
        // Max keeps a longer cooldown already set, so a cue emote never shortens an ambient gap.
        t.m_128356_(NBT_CD, Math.max(t.m_128454_(NBT_CD), quiet));

        // Sends a fresh random int with each emote, so tracking clients all receive the same value
        // for this emote.
        ModNetwork.sendToTracking(npc, new NpcEmotePacket(npc.m_19879_(), mood.ordinal(), npc.m_217043_().m_188502_()));
    }

    /**
     * {@code true} when the NPC may safely start a swing/spell — not mid-emote and not on its
     * emote cooldown.
     */
    public static boolean ready(Entity e) {
        if (!(e instanceof Mob npc) || idOf(npc) == null) return false;
        long now = npc.m_9236_().m_46467_();
        CompoundTag t = npc.getPersistentData();
        // Stricter than headBusy: a cooldown still running also blocks a swing or spell.
        return t.m_128454_(NBT_BUSY) <= now && t.m_128454_(NBT_CD) <= now;
    }

    /** {@code true} while the NPC is mid-emote (a short gesture, not a held sit). */
    public static boolean headBusy(Entity e) {
        if (!(e instanceof Mob npc)) return false;
        long now = npc.m_9236_().m_46467_();
        long busy = npc.getPersistentData().m_128454_(NBT_BUSY);
        // A reservation more than 80 ticks ahead is a held pose, and does not count as busy here.
        return busy > now && busy - now <= DISPLAY_TICKS + SETTLE_TICKS;
    }

    /**
     * Reserves {@code ticks} of head time for a swing/spell, plus the settle tail. Returns
     * {@code false} (and does nothing) if the head is already busy, so overlapping casts are refused.
     */
    public static boolean claimHead(Entity e, int ticks) {
        if (!(e instanceof Mob npc) || npc.m_9236_().f_46443_) return false;
        if (headBusy(npc)) return false;
        // Overwrites the busy stamp but not the cooldown, so a claim does not delay ambient
        // emotes.
        npc.getPersistentData().m_128356_(NBT_BUSY, npc.m_9236_().m_46467_() + ticks + SETTLE_TICKS);
        return true;
    }

    // Tick: drives each NPC's held sit and banter, and, once the head frees, fires any emote
    // queued behind it.
    @SubscribeEvent
    public static void onNpcTick(LivingEvent.LivingTickEvent event) {
        LivingEntity le = event.getEntity();
        if (le.m_9236_().f_46443_) return;
        if (!(le instanceof Mob npc) || idOf(npc) == null) return;
        // Sitting and banter tick before the pending check, which returns early when nothing is
        // queued.
        com.seltevan.mod.event.NpcGestures.tickSitting(npc);
        com.seltevan.mod.event.NpcBanter.tick(npc);

        CompoundTag t = npc.getPersistentData();
        int pending = t.m_128451_(NBT_PENDING);
        if (pending <= 0) return; // nothing queued

        long now = npc.m_9236_().m_46467_();
        long age = now - t.m_128454_(NBT_PENDING_AT);
        // A queued cue older than PENDING_TTL (200 ticks, about 10 s) is dropped, and one with a
        // future stamp is cleared too.
        if (age < 0 || age > PENDING_TTL) { t.m_128405_(NBT_PENDING, 0); return; }
        if (t.m_128454_(NBT_BUSY) > now) return; // still mid-cast — keep waiting for the head to free

        // Replayed as a cue: queued moods always use the shorter cooldown.
        show(npc, Mood.byOrdinalSafe(pending - 1), t, now, false);
    }

    // A player swinging at an NPC reads as HURT.
    @SubscribeEvent
    public static void onPlayerAttackNpc(AttackEntityEvent event) {
        if (event.getEntity().m_9236_().f_46443_) return;
        trigger(event.getTarget(), Mood.HURT);
    }

    @SubscribeEvent
    public static void onNpcHurt(LivingHurtEvent event) {
        LivingEntity victim = event.getEntity();
        if (victim.m_9236_().f_46443_) return;
        // Direct player (melee) hits are already covered by AttackEntityEvent, so skip them to avoid a
        // double beat.
        if (event.getSource().m_7640_() instanceof Player) return;
        trigger(victim, Mood.HURT);
    }
}
