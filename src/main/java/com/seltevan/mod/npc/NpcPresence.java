package com.seltevan.mod.npc;

import com.seltevan.mod.arcanist.IslandRollCall;
import com.seltevan.mod.entity.DruvisEntity;
import com.seltevan.mod.entity.LilyaEntity;
import com.seltevan.mod.entity.MatildaEntity;
import com.seltevan.mod.entity.NewbabelEntity;
import com.seltevan.mod.entity.RegulusEntity;
import com.seltevan.mod.entity.SonettoEntity;
import com.seltevan.mod.entity.SothebyEntity;
import com.seltevan.mod.entity.VertinEntity;
import com.seltevan.mod.event.IslandPresence;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;

/** Finds the roll-call NPCs within the island bounds. */
public final class NpcPresence {

    private NpcPresence() {}

    /** Every NPC the roll call knows by id. */
    public static final List<String> IDS =
            List.of("vertin", "sonetto", "matilda", "druvis", "regulus", "lilya", "sotheby", "newbabel");

    /** Is {@code npcId} alive within the island bounds of {@code island}. */
    public static boolean alive(ServerLevel island, String npcId) {
        return find(island, npcId) != null;
    }

    /**
     * Whether {@code npcId} was last recorded on the island while its home spot (its recorded
     * anchor, else the island pad) is not loaded, so no search can see it there. The anchor comes
     * from the index without reading its block, which would load the chunk ahead of its entities.
     */
    public static boolean presentUnseen(ServerLevel island, String npcId) {
        BlockPos home = NpcAnchorIndex.of(island).get(npcId);
        return !island.m_46749_(home != null ? home : BlockPos.m_274446_(NpcAnchors.spawnFor(island, null)))
                && IslandPresence.onIsland(island.m_7654_(), npcId);
    }

    /** The living NPC entity for {@code npcId} within the island bounds — or {@code null}. */
    @Nullable
    public static PathfinderMob find(ServerLevel island, String npcId) {
        // An unknown id has no entity type, so it is treated as absent rather than as an error.
        Class<? extends PathfinderMob> type = typeOf(npcId);
        if (type == null) {
            return null;
        }
        List<? extends PathfinderMob> found =
                island.m_6443_(type, IslandRollCall.BOUNDS, LivingEntity::m_6084_);
        return found.isEmpty() ? null : found.get(0);
    }

    /**
     * Must list the same ids as the list above; an id that is only in one of the two is never
     * found.
     */
    private static Class<? extends PathfinderMob> typeOf(String npcId) {
        return switch (npcId) {
            case "vertin" -> VertinEntity.class;
            case "sonetto" -> SonettoEntity.class;
            case "matilda" -> MatildaEntity.class;
            case "druvis" -> DruvisEntity.class;
            case "regulus" -> RegulusEntity.class;
            case "lilya" -> LilyaEntity.class;
            case "sotheby" -> SothebyEntity.class;
            case "newbabel" -> NewbabelEntity.class;
            default -> null;
        };
    }
}
