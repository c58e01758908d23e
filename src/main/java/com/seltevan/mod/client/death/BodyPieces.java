/*
 * Breaks an entity model into separately placed pieces, each a group of parts that share one
 * ancestor chain and one pivot. of picks the starting parts by the model's kind. For a
 * HierarchicalModel it opens up parts that have children, over at most three rounds. It then sums
 * pivots up each chain, divides by 16 and merges matching entries into one Piece. A Piece renders
 * by applying every ancestor to the pose first; for own-only pieces it hides the children during
 * the draw.
 */
package com.seltevan.mod.client.death;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.seltevan.mod.mixin.AgeableListModelParts;
import com.seltevan.mod.mixin.ModelPartChildren;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.minecraft.client.model.AgeableListModel;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.ListModel;
import net.minecraft.client.model.geom.ModelPart;

/**
 * Splits a model's part tree into pieces. For hierarchical models the part with the most children
 * is opened up, for a few rounds while there are fewer than four pieces; the opened part keeps
 * only its own cubes as a piece, and its children become pieces of their own.
 */
final class BodyPieces {
    private BodyPieces() {
    }

    /**
     * One candidate piece: the part, the parts above it in top-down order (their transforms apply
     * first when rendering), and whether only its own cubes should draw, without its children.
     */
    private record Entry(ModelPart part, ModelPart[] ancestors, boolean ownOnly) {
    }

    static List<Piece> of(EntityModel<?> model) {
        List<Entry> entries = new ArrayList<>();
        if (model instanceof HierarchicalModel<?> tree) {
            ModelPart root = tree.m_142109_();
            // The children of the part from m_142109_ start with that part as their only ancestor;
            // that part is never an entry itself.
            ModelPart[] above = {root};
            for (ModelPart c : children(root)) {
                entries.add(new Entry(c, above, false));
            }
            // Example: a top part with two children, one holding five children and one with none,
            // gives 2 entries. Round 0 opens the five-child part and leaves the other child, that
            // part as an own-only entry if it has cubes, and its five children: 7 entries, so the
            // loop ends.
            for (int round = 0; round < 3 && entries.size() < 4; round++) {
                Entry fullest = null;
                for (Entry e : entries) {
                    if (e.ownOnly()) {
                        continue;
                    }
                    // The strict comparison keeps the earliest entry on ties; own-only entries are
                    // skipped because their children were already split out.
                    if (fullest == null || children(e.part()).size() > children(fullest.part()).size()) {
                        fullest = e;
                    }
                }
                // Stops once no remaining entry has children left to open.
                if (fullest == null || children(fullest.part()).isEmpty()) {
                    break;
                }
                entries.remove(fullest);
                // A part with no cubes of its own would draw nothing once its children are hidden,
                // so it gets no own-only entry.
                if (!cubes(fullest.part()).isEmpty()) {
                    entries.add(new Entry(fullest.part(), fullest.ancestors(), true));
                }
                // The children sit under the opened part, so their chain gains that part at the
                // end.
                ModelPart[] deeper = append(fullest.ancestors(), fullest.part());
                for (ModelPart c : children(fullest.part())) {
                    entries.add(new Entry(c, deeper, false));
                }
            }
        } else if (model instanceof AgeableListModel<?> ageable) {
            // Head and body parts come through the AgeableListModelParts cast, each with an empty
            // chain, so each is placed by its own pivot alone.
            AgeableListModelParts parts = (AgeableListModelParts) ageable;
            for (ModelPart p : parts.seltevan$headParts()) {
                entries.add(new Entry(p, new ModelPart[0], false));
            }
            for (ModelPart p : parts.seltevan$bodyParts()) {
                entries.add(new Entry(p, new ModelPart[0], false));
            }
        } else if (model instanceof ListModel<?> list) {
            for (ModelPart p : list.m_6195_()) {
                entries.add(new Entry(p, new ModelPart[0], false));
            }
        }
        List<Piece> pieces = new ArrayList<>();
        for (Entry e : entries) {
            // A part's pivot is local, so add the pivots up the chain to place it in model space
            float px = e.part().f_104200_;
            float py = e.part().f_104201_;
            float pz = e.part().f_104202_;
            for (ModelPart a : e.ancestors()) {
                px += a.f_104200_;
                py += a.f_104201_;
                pz += a.f_104202_;
            }
            // Example: a part pivot y of 4 under a single ancestor at 24 sums to 28, and 28 / 16 =
            // 1.75.
            px /= 16.0F;
            py /= 16.0F;
            pz /= 16.0F;
            Piece home = null;
            // Parts with the same chain and the same pivot share one piece
            for (Piece p : pieces) {
                // The length check comes first because sameChain only walks the first array's
                // length.
                if (p.ancestors.length == e.ancestors().length && p.ownOnly == e.ownOnly()
                        && Math.abs(p.px - px) < 0.001F && Math.abs(p.py - py) < 0.001F
                        && Math.abs(p.pz - pz) < 0.001F && sameChain(p.ancestors, e.ancestors())) {
                    home = p;
                    break;
                }
            }
            if (home == null) {
                home = new Piece(e.ancestors(), e.ownOnly(), px, py, pz);
                pieces.add(home);
            }
            home.parts.add(e.part());
        }
        return pieces;
    }

    /**
     * Compares elements by identity, not equals; callers must pass arrays of equal length.
     */
    private static boolean sameChain(ModelPart[] a, ModelPart[] b) {
        for (int i = 0; i < a.length; i++) {
            if (a[i] != b[i]) {
                return false;
            }
        }
        return true;
    }

    private static ModelPart[] append(ModelPart[] chain, ModelPart part) {
        ModelPart[] out = new ModelPart[chain.length + 1];
        System.arraycopy(chain, 0, out, 0, chain.length);
        out[chain.length] = part;
        return out;
    }

    /**
     * Reads the children through the ModelPartChildren cast; render relies on this collection
     * giving the same order each time it is walked.
     */
    static Collection<ModelPart> children(ModelPart part) {
        return ((ModelPartChildren) part).seltevan$children().values();
    }

    private static List<ModelPart.Cube> cubes(ModelPart part) {
        return ((ModelPartChildren) part).seltevan$cubes();
    }

    static final class Piece {
        final List<ModelPart> parts = new ArrayList<>();
        final ModelPart[] ancestors;
        final boolean ownOnly;
        final float px;
        final float py;
        final float pz;
        float vx;
        float vy;
        float vz;
        float spinX;
        float spinY;
        float spinZ;

        Piece(ModelPart[] ancestors, boolean ownOnly, float px, float py, float pz) {
            this.ancestors = ancestors;
            this.ownOnly = ownOnly;
            this.px = px;
            this.py = py;
            this.pz = pz;
        }

        /**
         * Applies each ancestor to the pose through m_104299_, between m_85836_ and m_85849_, so
         * the ancestor transforms stay within this call. It then draws every part with colour 1,
         * 1, 1 and the given alpha.
         */
        void render(PoseStack pose, VertexConsumer vc, int light, int overlay, float alpha) {
            pose.m_85836_();
            for (ModelPart a : this.ancestors) {
                a.m_104299_(pose);
            }
            for (ModelPart part : this.parts) {
                if (this.ownOnly) {
                    // Hide the kids so only the cubes that belong to this piece show
                    Collection<ModelPart> kids = children(part);
                    // The saved flags are restored by walking the same collection in the same
                    // order, so index k pairs each child with its own old value.
                    boolean[] was = new boolean[kids.size()];
                    int k = 0;
                    for (ModelPart c : kids) {
                        was[k++] = c.f_104207_;
                        c.f_104207_ = false;
                    }
                    part.m_104306_(pose, vc, light, overlay, 1.0F, 1.0F, 1.0F, alpha);
                    k = 0;
                    for (ModelPart c : kids) {
                        c.f_104207_ = was[k++];
                    }
                } else {
                    part.m_104306_(pose, vc, light, overlay, 1.0F, 1.0F, 1.0F, alpha);
                }
            }
            pose.m_85849_();
        }
    }
}
