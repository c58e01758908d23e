package com.seltevan.mod.stormmod;

import com.seltevan.mod.block.ModBlocks;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;

/**
 * Server-built view of the array a dove belongs to: its radius and its members with
 * names, primary flag and standing state.
 */
public record DoveArrayView(int radiusChunks, List<Member> members) {

    public record Member(BlockPos pos, String name, boolean primary, boolean active) {}

    public static final DoveArrayView EMPTY = new DoveArrayView(0, List.of());

    /** Assembles the view for {@code dove}'s array — {@link #EMPTY} if it has none. */
    public static DoveArrayView of(MinecraftServer server, BlockPos dove) {
        DoveArrays.Array array = DoveArrays.containing(server, dove);
        if (array == null) return EMPTY;
        WorldRevertData data = WorldRevertData.get(server);
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        List<Member> members = new ArrayList<>();
        for (BlockPos member : array.members()) {
            members.add(new Member(member, data.doveName(member), member.equals(array.primary()),
                    isStanding(overworld, member)));
        }
        // Primary first, then by name.
        members.sort((a, b) -> {
            // A primary sorts before every non-primary; members are then ordered by name without
            // regard to case.
            if (a.primary() != b.primary()) return a.primary() ? -1 : 1;
            return a.name().compareToIgnoreCase(b.name());
        });
        return new DoveArrayView(array.radiusChunks(), members);
    }

    /**
     * Whether the dove block still stands at {@code anchor}. A missing level or an
     * unloaded position counts as standing.
     */
    private static boolean isStanding(ServerLevel level, BlockPos anchor) {
        if (level == null) return true;
        // An unloaded position cannot be checked, so it is reported as standing rather than as
        // lost.
        if (!level.m_46749_(anchor)) return true;
        return level.m_8055_(anchor).m_60713_(ModBlocks.PROTECTION_DOVE.get());
    }
}
