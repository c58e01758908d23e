package com.seltevan.mod.guiding;

import com.seltevan.mod.entity.GuidingCreationEntity;
import com.seltevan.mod.entity.ModEntities;
import com.seltevan.mod.network.GuidingArrivalPacket;
import com.seltevan.mod.network.ModNetwork;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingAttackEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.server.ServerLifecycleHooks;

/**
 * The Guiding Ones' arrival, server side: she is spawned underground at the camp centre,
 * rises after a gathering period, nearby players are drawn into the cutscene, and she
 * surfaces shortly after. She cannot be harmed until the arrival ends. The client half is
 * driven by {@link GuidingArrivalPacket}.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class GuidingArrival {

    /**
     * Static holder; all state is kept in the maps and list below, on the server thread.
     */
    private GuidingArrival() {}

    /** Ticks the arrival lasts after the rise; she cannot be harmed until it ends. */
    public static final int DURATION = 200;
    /** Ticks (from summon start) until she rises. */
    public static final int GATHER = 200;
    /** Ticks after the rise until she surfaces above ground. */
    public static final int RISE = 120;
    /** Range of players drawn into the cutscene. 10 chunks. */
    public static final double CUTSCENE_RANGE = 160.0;

    /** entity UUID → {@code serverTicks} when the arrival ends; blocks all damage. */
    private static final Map<UUID, Integer> ARRIVING = new HashMap<>();

    /** One arrival still gathering: who, the level, the centre, and the tick she rises. */
    private record Gathering(GuidingCreationEntity her, ServerLevel level, BlockPos centre, int rise) {}

    /**
     * Arrivals still waiting to rise; removed when she rises or dies.
     */
    private static final List<Gathering> GATHERING = new ArrayList<>();
    /** entity UUID → {@code serverTicks} at which she surfaces above ground. */
    private static final Map<UUID, Integer> SURFACING = new HashMap<>();
    /**
     * Counts END phases of server ticks since load; every deadline below is a value of this
     * counter.
     */
    private static int serverTicks = 0;

    /** Whether a living Guiding One is already anywhere around the camp centre. */
    public static boolean campOccupied(ServerLevel level, BlockPos centre) {
        AABB camp = new AABB(centre).m_82377_(90.0, 96.0, 90.0);
        return !level.m_6443_(GuidingCreationEntity.class, camp, Entity::m_6084_).isEmpty();
    }

    /** Spawn a Guiding One under {@code centre} and start her arrival. Returns whether she
     *  was created. */
    public static boolean begin(ServerLevel level, BlockPos centre) {
        // Spawn her now, underground at the centre; she surfaces after the rise.
        GuidingCreationEntity her = ModEntities.GUIDING_ONES_CREATION.get().m_20615_(level);
        // Entity creation can fail; then nothing is tracked.
        if (her == null) return false;
        float yaw = 0f;
        her.m_7678_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5, yaw, 0f);
        her.m_5616_(yaw);
        her.m_5618_(yaw);
        if ((Entity) her instanceof Mob mob) {
            // Keeps the spawned mob from despawning during the arrival.
            mob.m_21530_();
        }
        her.setUnderground(true);
        level.m_7967_(her);
        // Protection lasts GATHER + RISE and more: 200 + 200 = 400 ticks from spawn, longer than
        // the 200 + 120 until she surfaces.
        ARRIVING.put(her.m_20148_(), serverTicks + DURATION + 200);

        GATHERING.add(new Gathering(her, level, centre, serverTicks + GATHER));

        // A first sound as she begins to gather.
        level.m_5594_(null, centre, SoundEvents.f_11776_,
                SoundSource.HOSTILE, 4f, 0.5f);

        return true;
    }

    /**
     * The rise: every player within {@link #CUTSCENE_RANGE} gets an effect lasting the
     * surfacing and a little after, and players inside the camp footprint are moved to the
     * stage spot. The cutscene packet goes to everyone in range.
     */
    private static void rise(Gathering gathering) {
        GuidingCreationEntity her = gathering.her();
        // She died or was removed while gathering; no cutscene is shown.
        if (!her.m_6084_()) return;
        ServerLevel level = gathering.level();
        BlockPos centre = gathering.centre();
        float yaw = 0f;

        // Compared squared to avoid a square root per player: 160 * 160 = 25600.
        double rangeSq = CUTSCENE_RANGE * CUTSCENE_RANGE;
        for (ServerPlayer player : level.m_6907_()) {
            if (player.m_20275_(centre.m_123341_() + 0.5, centre.m_123342_(), centre.m_123343_() + 0.5) > rangeSq) continue;
            // Only players inside the camp are moved to the stage, turned around.
            if (GuidingCamp.inFootprint(centre, player.m_20185_(), player.m_20186_(), player.m_20189_())) {
                player.m_8999_(level, centre.m_123341_() + GuidingCamp.STAGE_X + 0.5, centre.m_123342_() + GuidingCamp.STAGE_Y,
                        centre.m_123343_() + GuidingCamp.STAGE_Z + 0.5,
                        yaw + 180.0F, 0f);
            }
            // Long enough for the whole rise, and a little after.
            player.m_7292_(new MobEffectInstance(MobEffects.f_19606_,
                    RISE + 100, 4, true, false, false));
        }

        // She surfaces RISE ticks after the rise, 120 ticks, handled in onServerTick.
        SURFACING.put(her.m_20148_(), serverTicks + RISE);

        // Only players near the arrival are sent the cutscene.
        ModNetwork.sendToNear(level, centre, CUTSCENE_RANGE,
                new GuidingArrivalPacket(her.m_19879_(), centre, yaw));
    }

    /** True while {@code entity} is caught up in the arrival (and therefore must not be hurt). */
    public static boolean isArriving(Entity entity) {
        Integer end = ARRIVING.get(entity.m_20148_());
        // Entries linger up to 20 ticks after their end, so the tick count is checked as well.
        return end != null && serverTicks < end;
    }

    // ---- Arrival in progress: cannot be harmed ------------------------

    @SubscribeEvent
    public static void onAttack(LivingAttackEvent event) {
        // The cheap empty check skips the map lookup on every attack while no arrival is running.
        if (!ARRIVING.isEmpty() && isArriving(event.getEntity())) {
            event.setCanceled(true);
        }
    }

    // ---- Server tick: advance arrivals and drop finished trackers ----------------

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Counts once per tick; without the phase check the counter would rise twice.
        if (event.phase != TickEvent.Phase.END) return;
        serverTicks++;
        if (!GATHERING.isEmpty()) {
            Iterator<Gathering> it = GATHERING.iterator();
            while (it.hasNext()) {
                Gathering g = it.next();
                if (!g.her().m_6084_()) { it.remove(); continue; }
                if (serverTicks >= g.rise()) {
                    it.remove();
                    rise(g);
                } else if ((g.rise() - serverTicks) % 60 == 0) {
                    g.level().m_5594_(null, g.centre(), SoundEvents.f_11776_,
                            SoundSource.HOSTILE, 4f, 0.45f);
                }
            }
        }

        if (!SURFACING.isEmpty()) {
            SURFACING.entrySet().removeIf(e -> {
                if (serverTicks < e.getValue()) return false;
                // Surfacing is keyed only by UUID, so every loaded level is searched; an entity
                // not found in any level is simply dropped.
                for (ServerLevel level : ServerLifecycleHooks.getCurrentServer().m_129785_()) {
                    Entity entity = level.m_8791_(e.getKey());
                    if (entity instanceof GuidingCreationEntity her) her.setUnderground(false);
                }
                return true;
            });
        }
        // Expired protection is pruned once per second instead of every tick.
        if (!ARRIVING.isEmpty() && serverTicks % 20 == 0) {
            ARRIVING.values().removeIf(end -> serverTicks >= end);
        }
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        // The counter restarts from 0 on the next load, so old deadlines must not carry over.
        ARRIVING.clear();
        GATHERING.clear();
        SURFACING.clear();
    }
}
