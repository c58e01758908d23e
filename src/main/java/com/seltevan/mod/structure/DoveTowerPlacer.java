package com.seltevan.mod.structure;

import com.seltevan.mod.SelteVanMod;
import com.seltevan.mod.block.ModBlocks;
import com.seltevan.mod.block.ProtectionDoveBlock;

import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructurePlaceSettings;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplate;

/**
 * Raises the Dove Tower from its templates: the base, the shaft piece stamped six
 * times, and the crown. The 17- and 19-block footprints and 70-block height are what
 * the placement preview shows; if the templates' dimensions differ, the warning below
 * says what to update.
 */
public final class DoveTowerPlacer {

    private static ResourceLocation id(String path) {
        return new ResourceLocation("seltevan", path);
    }

    public static final ResourceLocation BASE = id("dove_tower_base");
    public static final ResourceLocation SHAFT = id("dove_tower_shaft");
    public static final ResourceLocation TOP = id("dove_tower_top");

    public static final int SHAFT_REPEATS = 6;

    /** The footprint, crown width and height the placement preview shows. */
    public static final int FOOT = 17;
    public static final int CROWN = 19;
    public static final int CROWN_HEIGHT = 10;
    public static final int HEIGHT = 70;

    private DoveTowerPlacer() {}

    /** Whether the tower was raised, plus the Dove's position if one was found. */
    public record Raised(boolean built, @Nullable BlockPos dove) {
        static Raised nothing() {
            return new Raised(false, null);
        }
    }

    /**
     * Stamps base + shafts + crown up from {@code centre}'s horizontal centre and
     * returns the Protection Dove that crowns it. Refuses, reporting {@code false}, if
     * any template is missing or the tower would leave the world.
     */
    public static Raised raise(ServerLevel level, BlockPos centre) {
        StructureTemplate base = template(level, BASE);
        StructureTemplate shaft = template(level, SHAFT);
        StructureTemplate top = template(level, TOP);
        if (base == null || shaft == null || top == null) {
            return Raised.nothing();
        }

        // The preview's shape must match what the templates declare; if it does not,
        // say what to update.
        int totalHeight =
                base.m_163801_().m_123342_()
                        + shaft.m_163801_().m_123342_() * SHAFT_REPEATS
                        + top.m_163801_().m_123342_();
        // This only logs. Placement still goes ahead at the templates' real sizes, so the preview
        // and the built tower can differ.
        if (totalHeight != HEIGHT
                || base.m_163801_().m_123341_() != FOOT
                || top.m_163801_().m_123341_() != CROWN) {
            SelteVanMod.LOGGER.warn(
                    "Dove Tower templates are {}x{} (crown {}), {} tall; the placement preview still shows {}x{} (crown {}), {} tall -- update DoveTowerPlacer.FOOT/CROWN/HEIGHT",
                    base.m_163801_().m_123341_(), base.m_163801_().m_123343_(),
                    top.m_163801_().m_123341_(), totalHeight,
                    FOOT, FOOT, CROWN, HEIGHT);
        }
        // Refuses when the top would reach or pass the limit: at centre Y 250 with a 70-tall tower
        // and a limit of 320, 250 + 70 = 320 is refused.
        if (centre.m_123342_() + totalHeight >= level.m_151558_()) {
            return Raised.nothing();
        }

        int y = centre.m_123342_();
        // Each piece starts where the previous one ended, so the base sits at centre's Y and the
        // shafts and crown stack straight up.
        y = stamp(level, base, centre, y);
        for (int i = 0; i < SHAFT_REPEATS; i++) {
            y = stamp(level, shaft, centre, y);
        }
        // Remembered before the crown is stamped, because findDove searches only the crown's own
        // height range.
        int crownBottom = y;
        stamp(level, top, centre, y);
        // A built tower can still report a null dove if the statue is not on the centre column.
        return new Raised(true, findDove(level, centre, crownBottom, top.m_163801_().m_123342_()));
    }

    /** Places one piece so it lands dead-centre, returning the Y to stack the next on. */
    private static int stamp(ServerLevel level, StructureTemplate piece, BlockPos centre, int y) {
        Vec3i size = piece.m_163801_();
        BlockPos corner =
                new BlockPos(centre.m_123341_() - size.m_123341_() / 2, y, centre.m_123343_() - size.m_123343_() / 2);
        // Entities saved in the template are not placed.
        StructurePlaceSettings settings = new StructurePlaceSettings().m_74392_(true);
        piece.m_230328_(level, corner, corner, settings, level.m_213780_(), 2);
        return y + size.m_123342_();
    }

    /**
     * Scans the crown's centre column from the top down and returns the lower half of
     * the first Protection Dove found.
     */
    @Nullable
    private static BlockPos findDove(ServerLevel level, BlockPos centre, int crownBottom, int crownHeight) {
        // The scan goes top down, so if the crown has several doves on the column, the highest one
        // wins.
        for (int y = crownBottom + crownHeight - 1; y >= crownBottom; y--) {
            BlockPos at = new BlockPos(centre.m_123341_(), y, centre.m_123343_());
            BlockState state = level.m_8055_(at);
            if (state.m_60713_(ModBlocks.PROTECTION_DOVE.get())) {
                // A two-block dove can be met at its upper half first; stepping down one block
                // always returns the lower half.
                return state.m_61143_(ProtectionDoveBlock.HALF) == DoubleBlockHalf.UPPER
                        ? at.m_7495_()
                        : at;
            }
        }
        SelteVanMod.LOGGER.warn(
                "[SelteVan] Raised a Dove Tower at {} but found no Protection Dove on its centre column — is the statue modelled into dove_tower_top, and centred?",
                centre);
        return null;
    }

    @Nullable
    private static StructureTemplate template(ServerLevel level, ResourceLocation which) {
        // Called once per template per raise, so a missing template is logged each time a raise is
        // attempted.
        Optional<StructureTemplate> found = level.m_215082_().m_230407_(which);
        if (found.isEmpty()) {
            SelteVanMod.LOGGER.error("[SelteVan] Missing tower structure {} — cannot raise a tower.", which);
            return null;
        }
        return found.get();
    }
}
