// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure;

import java.util.List;
import net.minecraft.world.level.ChunkPos;

public final class StructureStart {
    public static final StructureStart f_73561_ = new StructureStart(null, new ChunkPos(0, 0), 0, List.of());

    private final Structure structure;
    private final List<StructurePiece> pieces;
    private final ChunkPos chunkPos;
    private int references;

    public StructureStart(Structure structure, ChunkPos chunkPos, int references, List<StructurePiece> pieces) {
        this.structure = structure;
        this.chunkPos = chunkPos;
        this.pieces = pieces;
        this.references = references;
    }

    /** Plumbing (a locate that skips known structures): takes this start's one reference, false if it was taken. */
    public boolean addReference() { return references < 1 && ++references > 0; }

    /**
     * With no pieces this gives a one-block box at the origin, where Minecraft throws an
     * IllegalStateException; nor does it widen the box for terrain adaptation as the game does.
     */
    public BoundingBox m_73601_() {
        if (pieces.isEmpty()) return new BoundingBox(0, 0, 0, 0, 0, 0);
        BoundingBox b = pieces.get(0).m_73547_();
        int x1 = b.m_162395_(), y1 = b.m_162396_(), z1 = b.m_162398_(), x2 = b.m_162399_(), y2 = b.m_162400_(), z2 = b.m_162401_();
        for (StructurePiece p : pieces) {
            BoundingBox o = p.m_73547_();
            x1 = Math.min(x1, o.m_162395_()); y1 = Math.min(y1, o.m_162396_()); z1 = Math.min(z1, o.m_162398_());
            x2 = Math.max(x2, o.m_162399_()); y2 = Math.max(y2, o.m_162400_()); z2 = Math.max(z2, o.m_162401_());
        }
        return new BoundingBox(x1, y1, z1, x2, y2, z2);
    }

    public boolean m_73603_() { return !pieces.isEmpty(); }

    public List<StructurePiece> m_73602_() { return pieces; }

    public ChunkPos m_163625_() { return chunkPos; }

    public Structure m_226861_() { return structure; }
}
