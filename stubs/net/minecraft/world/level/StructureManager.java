// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.List;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;

public class StructureManager {
    private final List<StructureStart> starts = new ArrayList<>();

    /** Plumbing: records a generated structure start. */
    public void addStart(StructureStart start) { starts.add(start); }

    public java.util.Map<Structure, it.unimi.dsi.fastutil.longs.LongSet> m_220522_(BlockPos pos) {
        java.util.Map<Structure, it.unimi.dsi.fastutil.longs.LongSet> out = new java.util.HashMap<>();
        // Only starts recorded through addStart whose box contains pos count here, while Minecraft
        // reads the references stored in the chunk at pos.
        for (StructureStart s : starts) {
            if (s.m_73601_().m_71051_(pos)) {
                out.computeIfAbsent(s.m_226861_(), k -> new it.unimi.dsi.fastutil.longs.LongOpenHashSet()).add(s.m_163625_().m_45588_());
            }
        }
        return out;
    }

    public StructureStart m_220488_(BlockPos pos, net.minecraft.resources.ResourceKey<Structure> key) {
        Structure structure = net.minecraft.core.RegistryAccess.GLOBAL.<Structure>m_175515_(net.minecraft.core.registries.Registries.f_256944_).m_6246_(key);
        if (structure == null) return StructureStart.f_73561_;
        for (StructureStart s : starts) {
            if (s.m_226861_() != structure) continue;
            for (net.minecraft.world.level.levelgen.structure.StructurePiece piece : s.m_73602_()) {
                if (piece.m_73547_().m_71051_(pos)) return s;
            }
        }
        return StructureStart.f_73561_;
    }

    public StructureStart m_220524_(BlockPos pos, Structure structure) {
        for (StructureStart s : starts) {
            if (s.m_226861_() == structure && s.m_73601_().m_71051_(pos)) return s;
        }
        return StructureStart.f_73561_;
    }
}
