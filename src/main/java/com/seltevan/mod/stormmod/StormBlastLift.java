package com.seltevan.mod.stormmod;

import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.StormLiftPacket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * During an active storm, sends the blocks an overworld explosion destroys outside
 * dove shelter to nearby clients as lift animations, split into directional groups
 * with one {@link StormLiftPacket} per group.
 */
@Mod.EventBusSubscriber(modid = "seltevan", bus = Mod.EventBusSubscriber.Bus.FORGE)
public final class StormBlastLift {

    private StormBlastLift() {}

    /** Most blocks lifted per explosion. */
    private static final int MAX_BLOCKS = 240;

    /** Distance around the first block within which clients receive {@link StormLiftPacket}. */
    private static final double SEND_RADIUS = 128.0;

    /**
     * At lowest priority the affected list reflects what earlier listeners removed.
     */
    @SubscribeEvent(priority = EventPriority.LOWEST)
    public static void onDetonate(ExplosionEvent.Detonate event) {
        if (!(event.getLevel() instanceof ServerLevel level)) return;
        if (!DoveCoverage.isDoveDimension(level)) return;
        // Only during an active storm.
        if (!StormMod.StormWeatherHandler.isStormActive(level)) return;
        // Only explosions that destroy blocks are considered here.
        if (!event.getExplosion().m_254884_()) return;
        List<BlockPos> hit = event.getAffectedBlocks();
        if (hit.isEmpty()) return;

        Vec3 centre = event.getExplosion().getPosition();

        // Explosions centred in a dove-sheltered chunk are not lifted.
        if (ChunkRevertState.isDoveSheltered(new ChunkPos(BlockPos.m_274446_(centre)))) return;

        List<BlockPos> positions = new ArrayList<>();
        List<BlockState> states = new ArrayList<>();
        for (BlockPos pos : hit) {
            BlockState state = level.m_8055_(pos);
            if (state.m_60795_()) continue;
            // Skip blocks holding fluid.
            if (!state.m_60819_().m_76178_()) continue;
            // Skip blocks with a block entity.
            if (state.m_155947_()) continue;
            // An immutable copy is stored, since the affected list may hold mutable positions.
            positions.add(pos.m_7949_());
            states.add(state);
        }
        if (positions.isEmpty()) return;

        RandomSource rng = level.m_213780_();
        // Too many blocks: keep a random subset, shuffled with a seed from the level RNG.
        if (positions.size() > MAX_BLOCKS) {
            List<Integer> order = new ArrayList<>();
            for (int i = 0; i < positions.size(); i++) order.add(i);
            // A java.util.Random seeded from the level RNG makes the shuffle repeat for a given
            // level RNG state.
            Collections.shuffle(order, new Random(rng.m_188505_()));
            List<BlockPos> p2 = new ArrayList<>(MAX_BLOCKS);
            List<BlockState> s2 = new ArrayList<>(MAX_BLOCKS);
            for (int i = 0; i < MAX_BLOCKS; i++) {
                p2.add(positions.get(order.get(i)));
                s2.add(states.get(order.get(i)));
            }
            positions = p2;
            states = s2;
        }

        // Groups are angular slices of the blast circle around the centre, starting
        // at a random angle; 1 to 5 slices, one wire packet per non-empty slice.
        double reach = 1.0;
        for (BlockPos pos : positions) {
            // reach starts at 1.0 so the impulse formulas below keep a minimum scale for tiny
            // blasts.
            reach = Math.max(reach, Math.sqrt(pos.m_203193_(centre)));
        }
        int groups = 1 + rng.m_188503_(5);
        float start = rng.m_188501_() * ((float) Math.PI * 2F);
        List<List<Integer>> members = new ArrayList<>();
        for (int g = 0; g < groups; g++) members.add(new ArrayList<>());
        for (int i = 0; i < positions.size(); i++) {
            BlockPos pos = positions.get(i);
            double angle = Math.atan2(pos.m_123343_() + 0.5 - centre.f_82481_,
                    pos.m_123341_() + 0.5 - centre.f_82479_) - start;
            // The double modulo maps negative angles into [0, 2π); Math.min then guards against
            // float rounding landing on index groups.
            angle = ((angle % ((float) Math.PI * 2F)) + (float) Math.PI * 2F) % ((float) Math.PI * 2F);
            members.get(Math.min(groups - 1, (int) (angle / (((float) Math.PI * 2F) / groups)))).add(i);
        }

        for (List<Integer> group : members) {
            if (group.isEmpty()) continue;
            List<BlockPos> gp = new ArrayList<>(group.size());
            List<BlockState> gs = new ArrayList<>(group.size());
            double cx = 0, cy = 0, cz = 0;
            for (int i : group) {
                BlockPos pos = positions.get(i);
                gp.add(pos);
                gs.add(states.get(i));
                cx += pos.m_123341_() + 0.5;
                cy += pos.m_123342_() + 0.5;
                cz += pos.m_123343_() + 0.5;
            }
            cx /= group.size();
            cy /= group.size();
            cz /= group.size();
            // Push outward from the centre; a group centred over it gets a random direction.
            double dx = cx - centre.f_82479_;
            double dz = cz - centre.f_82481_;
            double flat = Math.sqrt(dx * dx + dz * dz);
            // Below 0.3 blocks the horizontal direction is unreliable, so a random unit direction
            // is used instead.
            if (flat < 0.3) {
                double a = rng.m_188500_() * Math.PI * 2;
                dx = Math.cos(a);
                dz = Math.sin(a);
                flat = 1.0;
            }
            // The outward speed grows with reach and is jittered ±20%; with reach 5 the base is
            // 4.5, giving 3.6 to 5.4.
            double out = (1.5 + reach * 0.6) * (0.8 + rng.m_188500_() * 0.4);
            double up = 1.0 + reach * 0.4 + Math.max(0.0, cy - centre.f_82480_) * 0.3;
            Vec3 burst = new Vec3(dx / flat * out, up, dz / flat * out);
            // Each group's first block serves as both the send centre and the packet origin.
            ModNetwork.sendToNear(level, gp.get(0), SEND_RADIUS, new StormLiftPacket(gp.get(0), gp, gs,
                    rng.m_188505_(), burst));
        }
    }
}
