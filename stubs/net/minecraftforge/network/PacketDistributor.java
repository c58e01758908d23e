// Plain stand-in for Forge: chooses which connected players a server-to-client packet goes to.
package net.minecraftforge.network;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.Level;

public class PacketDistributor<T> {
    public static final PacketDistributor<ServerPlayer> PLAYER = new PacketDistributor<>((arg, players) -> {
        List<ServerPlayer> out = new ArrayList<>();
        ServerPlayer p = arg.get();
        for (ServerPlayer c : players) if (c == p) out.add(c);
        return out;
    });

    public static final PacketDistributor<Void> ALL = new PacketDistributor<>((arg, players) -> new ArrayList<>(players));

    public static final PacketDistributor<TargetPoint> NEAR = new PacketDistributor<>((arg, players) -> {
        List<ServerPlayer> out = new ArrayList<>();
        TargetPoint tp = arg.get();
        for (ServerPlayer c : players) {
            if (!c.m_9236_().m_46472_().equals(tp.dim)) continue;
            double dx = tp.x - c.m_20185_();
            double dy = tp.y - c.m_20186_();
            double dz = tp.z - c.m_20189_();
            if (dx * dx + dy * dy + dz * dz < tp.r2 * tp.r2) out.add(c);
        }
        return out;
    });

    public static final PacketDistributor<Entity> TRACKING_ENTITY = new PacketDistributor<>((arg, players) -> {
        List<ServerPlayer> out = new ArrayList<>();
        Entity e = arg.get();
        for (ServerPlayer c : players) if (c != e && tracks(c, e)) out.add(c);
        return out;
    });

    public static final PacketDistributor<Entity> TRACKING_ENTITY_AND_SELF = new PacketDistributor<>((arg, players) -> {
        List<ServerPlayer> out = new ArrayList<>();
        Entity e = arg.get();
        for (ServerPlayer c : players) if (c == e || tracks(c, e)) out.add(c);
        return out;
    });

    // "Tracking" here: same level and within a default entity view distance.
    private static final double TRACK_RANGE = 128.0;

    /**
     * Forge asks the server's entity tracker; this stub only checks the same level and horizontal
     * distance, ignoring height and each entity type's own tracking range. For example, a player
     * 100 blocks east and 100 blocks north of the entity is about 141 away, over 128, so they are
     * not counted as tracking even if Forge's tracker would count them.
     */
    private static boolean tracks(ServerPlayer player, Entity e) {
        if (e == null || player.m_9236_() != e.m_9236_()) return false;
        double dx = player.m_20185_() - e.m_20185_();
        double dz = player.m_20189_() - e.m_20189_();
        return dx * dx + dz * dz <= TRACK_RANGE * TRACK_RANGE;
    }

    private final BiFunction<Supplier<T>, List<ServerPlayer>, List<ServerPlayer>> selector;

    private PacketDistributor(BiFunction<Supplier<T>, List<ServerPlayer>, List<ServerPlayer>> selector) {
        this.selector = selector;
    }

    public PacketTarget with(Supplier<T> input) {
        return new PacketTarget(players -> selector.apply(input, players));
    }

    public PacketTarget noArg() {
        return new PacketTarget(players -> selector.apply(() -> null, players));
    }

    public static final class TargetPoint {
        private final double x;
        private final double y;
        private final double z;
        private final double r2;
        private final ResourceKey<Level> dim;

        // r2 is the radius; players closer than it in the same dimension receive the packet.
        public TargetPoint(double x, double y, double z, double r2, ResourceKey<Level> dim) {
            this.x = x;
            this.y = y;
            this.z = z;
            this.r2 = r2;
            this.dim = dim;
        }
    }

    public static final class PacketTarget {
        private final Function<List<ServerPlayer>, List<ServerPlayer>> targets;

        PacketTarget(Function<List<ServerPlayer>, List<ServerPlayer>> targets) {
            this.targets = targets;
        }

        // Plumbing: which of the given connected players this target reaches.
        public List<ServerPlayer> select(List<ServerPlayer> connected) {
            return targets.apply(connected);
        }
    }
}
