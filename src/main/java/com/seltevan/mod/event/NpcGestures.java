package com.seltevan.mod.event;

import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.NpcGesturePacket;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;

/**
 * Broadcasts gesture animations for NPCs, and holds them still while a gesture plays.
 */
public final class NpcGestures {

    /** How long a held gesture (sit) keeps the NPC still, and the longest a sit stamp is trusted. */
    private static final long HOLD_PAUSE_TICKS = 24000L;
    /** Ambient moods gesture only one time in this many. */
    private static final int AMBIENT_ONE_IN = 5;

    private NpcGestures() {}

    public static void trigger(Entity npc, NpcGesture gesture) {
        trigger(npc, gesture, null);
    }

    /**
     * Plays the gesture on one NPC and broadcasts to clients, then holds the NPC still for the
     * gesture's duration. {@code lookAt} (or {@code null}) is the entity it addresses: the body
     * {@linkplain #faceToward turns toward it} before the gesture is broadcast.
     */
    public static void trigger(Entity npc, NpcGesture gesture, Entity lookAt) {
        if (npc == null || gesture == null || npc.m_9236_().m_5776_()) return;
        if (!isHumanoidIslander(npc)) return;
        // Without this turn first, clients would play the pose and then snap to the new facing.
        if (lookAt != null) faceToward(npc, lookAt); // body turns to the target BEFORE the pose is broadcast, so it animates from there
        ModNetwork.sendToTracking(npc, new NpcGesturePacket(npc.m_19879_(), gesture.ordinal()));
        holdStill(npc, gesture);
    }

    /** Only NPCs with a public id other than carbunclew are gestured. */
    private static boolean isHumanoidIslander(Entity npc) {
        String id = ModEvents.publicNpcId(npc);
        return id != null && !id.equals("carbunclew");
    }

    /** Turns the body, head and look control to face {@code target} (yaw only). */
    private static void faceToward(Entity npc, Entity target) {
        if (!(npc instanceof Mob mob)) return;
        double dx = target.m_20185_() - mob.m_20185_();
        double dz = target.m_20189_() - mob.m_20189_();
        if (dx * dx + dz * dz < 1.0e-4) return; // already on top of the target
        // atan2 measures from +X, and Minecraft yaw 0 faces +Z, hence the 90° offset.
        float yaw = (float) (Mth.m_14136_(dz, dx) * (180.0 / Math.PI)) - 90.0F;
        mob.m_146922_(yaw);
        mob.m_5616_(yaw);
        mob.m_5618_(yaw);
        mob.m_21563_().m_24960_(target, 30.0F, 30.0F);
    }

    /** Pins a gesturing NPC still for the gesture's length. {@link NpcGesture#STAND} releases
     *  immediately; held gestures pause for {@link #HOLD_PAUSE_TICKS}. This stops navigation and
     *  zeroes horizontal velocity. */
    private static void holdStill(Entity npc, NpcGesture gesture) {
        if (!(npc instanceof Mob mob)) return;
        long now = mob.m_9236_().m_46467_();
        // STAND writes "now", which ends any earlier pause at once.
        long until = gesture == NpcGesture.STAND ? now
                // a held pose never clears itself — STAND does
                : (gesture.holds ? now + HOLD_PAUSE_TICKS : now + gesture.ticks);
        mob.getPersistentData().m_128356_("seltevan.talkPause", until);
        if (until > now) { // only arrest the navigation for a real hold, never a stand-up release
            mob.m_21573_().m_26573_();
            // Vertical velocity is kept, so a falling NPC keeps falling.
            mob.m_20334_(0.0, mob.m_20184_().f_82480_, 0.0);
        }
    }

    /** Fires the gesture matching an emote {@code mood} for the NPC. */
    public static void forMood(Entity npc, NpcEmote.Mood mood) {
        NpcGesture g = NpcGesture.forMood(mood);
        if (g == null) return;
        // Ambient moods only sometimes move; cue moods always do.
        if (mood.ambient()) {
            // Only mobs roll the 1-in-5 chance; a non-mob ambient mood always reaches trigger.
            if (npc instanceof Mob mob && mob.m_217043_().m_188503_(AMBIENT_ONE_IN) != 0) return;
        }
        trigger(npc, g);
    }

    /** NBT stamp: game-time until which a sitting NPC stays seated. */
    private static final String NBT_SIT_UNTIL = "seltevan.sitUntil";

    /**
     * Settles an NPC into its {@link NpcGesture#SIT sit} and records when it should stand again,
     * {@code ticks} from now. Non-gesturing entities return immediately.
     */
    public static void sitFor(Entity npc, int ticks) {
        if (!(npc instanceof Mob mob)) return;
        if (!isHumanoidIslander(mob)) return;
        // Triggering SIT also sets the long talk pause, which tickSitting's STAND later releases.
        trigger(mob, NpcGesture.SIT);
        mob.getPersistentData().m_128356_(NBT_SIT_UNTIL, mob.m_9236_().m_46467_() + ticks);
    }

    /**
     * Stands a seated NPC back up once its sit time runs out, or when the stamp lies further
     * ahead than {@link #HOLD_PAUSE_TICKS}. Driven from the server tick.
     */
    public static void tickSitting(Mob npc) {
        long until = npc.getPersistentData().m_128454_(NBT_SIT_UNTIL);
        if (until <= 0L) return;
        long now = npc.m_9236_().m_46467_();
        // A stamp more than a day ahead, or one left stale after a time change, stands the NPC up
        // immediately instead of holding it seated.
        if (now >= until || until - now > HOLD_PAUSE_TICKS) {
            // Removed before STAND fires, so a stand-up happens only once.
            npc.getPersistentData().m_128473_(NBT_SIT_UNTIL);
            trigger(npc, NpcGesture.STAND);
        }
    }

}
