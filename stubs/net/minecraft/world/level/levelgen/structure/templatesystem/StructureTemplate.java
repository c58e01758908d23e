// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.LinkedHashMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.state.BlockState;

public class StructureTemplate {
    private final Map<BlockPos, BlockState> blocks = new LinkedHashMap<>();
    private Vec3i size = new Vec3i(0, 0, 0);

    public StructureTemplate() { }

    /** Plumbing: puts a block at a position relative to the template corner, growing the size to hold it. */
    public void setBlock(BlockPos relative, BlockState state) {
        blocks.put(relative.m_7949_(), state);
        size = new Vec3i(Math.max(size.m_123341_(), relative.m_123341_() + 1), Math.max(size.m_123342_(), relative.m_123342_() + 1),
                Math.max(size.m_123343_(), relative.m_123343_() + 1));
    }

    /** Plumbing: reads a saved template (size, palette, blocks with pos and state index), as the game's load does. */
    public void load(CompoundTag tag) {
        // Unlike Minecraft, reads no entities and no multi-palette "palettes" list.
        ListTag s = tag.m_128437_("size", 3);
        size = new Vec3i(s.m_128763_(0), s.m_128763_(1), s.m_128763_(2));
        ListTag palette = tag.m_128437_("palette", 10);
        ListTag list = tag.m_128437_("blocks", 10);
        for (int i = 0; i < list.size(); i++) {
            ListTag pos = list.m_128728_(i).m_128437_("pos", 3);
            blocks.put(new BlockPos(pos.m_128763_(0), pos.m_128763_(1), pos.m_128763_(2)),
                    NbtUtils.m_247651_(BuiltInRegistries.f_256975_.m_255303_(), palette.m_128728_(list.m_128728_(i).m_128451_("state"))));
        }
    }

    public Vec3i m_163801_() { return size; }

    /**
     * Ignores pivot, mirror, rotation and entities, honoring only BlockIgnoreProcessor, unlike
     * Minecraft's placement.
     */
    public boolean m_230328_(ServerLevelAccessor level, BlockPos pos, BlockPos pivot, StructurePlaceSettings settings,
                             RandomSource random, int flags) {
        if (blocks.isEmpty()) return false;
        for (Map.Entry<BlockPos, BlockState> e : blocks.entrySet()) {
            boolean ignored = false;
            for (StructureProcessor p : settings.m_74411_()) {
                if (p instanceof BlockIgnoreProcessor bip && bip.ignores(e.getValue().m_60734_())) ignored = true;
            }
            if (!ignored) level.m_7731_(pos.m_121955_(e.getKey()), e.getValue(), flags);
        }
        return true;
    }
}
