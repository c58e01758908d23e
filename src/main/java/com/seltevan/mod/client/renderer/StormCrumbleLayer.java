package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.platform.NativeImage;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.LivingEntityRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;

import org.joml.Matrix3f;
import org.joml.Matrix4f;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Sheds single-texel flakes from the mob's own skin. Each flake leaves a dark
 * pit on the surface, trembles loose, then drifts upward spinning, shrinking
 * and fading, and is reborn elsewhere on its own rhythm. A dying mob tips over
 * and sheds an extra burst of flakes.
 */
public class StormCrumbleLayer<T extends Mob, M extends EntityModel<T>> extends RenderLayer<T, M> {

    /** Face weights in FRONT, BACK, WEST, EAST, TOP order. */
    private static final float[] HEAD_FACES = {0.25f, 0.1f, 0.15f, 0.15f, 0.35f};
    private static final float[] BODY_FACES = {0.35f, 0.25f, 0.2f, 0.15f, 0.05f};
    private static final float[] BACK_FACES = {0.05f, 0.2f, 0.15f, 0.15f, 0.45f};
    private static final Box HEAD = new Box(-4, -8, -4, 8, 8, 8, 0, 0);
    private static final Box BODY = new Box(-4, 0, -2, 8, 12, 4, 16, 16);

    /** Share of a flake's life spent trembling loose on the body. */
    private static final float LOOSEN = 0.18f;
    /** How far a flake rises by the end of its life, in blocks. */
    private static final float RISE_BLOCKS = 3.2f;
    private static final int DEATH_FLAKE_MULTIPLIER = 3;

    /** Texture size, flake count, death tilt and flake sources per body plan. */
    public enum Rig {
        ZOMBIE(64, 64, 14, 90f, humanoid(
                new Box(-3, -2, -2, 4, 12, 4, 40, 16),
                new Box(-2, 0, -2, 4, 12, 4, 0, 16))),
        SKELETON(64, 32, 12, 90f, humanoid(
                new Box(-1, -2, -1, 2, 12, 2, 40, 16),
                new Box(-1, 0, -1, 2, 12, 2, 0, 16))),
        SPIDER(64, 32, 14, 180f, spider()),
        CREEPER(64, 32, 12, 90f, creeper());

        final int texW;
        final int texH;
        final int flakes;
        /** How far the dying mob tips over, in degrees. */
        final float flipDegrees;
        final Source[] sources;
        final float totalWeight;

        private Rig(int texW, int texH, int flakes, float flipDegrees, Source[] sources) {
            this.texW = texW;
            this.texH = texH;
            this.flakes = flakes;
            this.flipDegrees = flipDegrees;
            this.sources = sources;
            float w = 0;
            for (Source s : sources) {
                w += s.weight;
            }
            this.totalWeight = w;
        }
    }

    /** Helper: build a humanoid rig around its arm and leg boxes. */
    private static Source[] humanoid(Box arm, Box leg) {
        return new Source[] {
                new Source(0.40f, "head", HEAD, false, HEAD_FACES, 1),
                new Source(0.22f, "body", BODY, false, BODY_FACES, 2),
                new Source(0.14f, "right_arm", arm, false, BODY_FACES, 2),
                new Source(0.14f, "left_arm", arm, true, BODY_FACES, 2),
                new Source(0.05f, "right_leg", leg, false, BODY_FACES, 2),
                new Source(0.05f, "left_leg", leg, true, BODY_FACES, 2)};
    }

    /** Spider: head, neck, abdomen and eight legs. */
    private static Source[] spider() {
        Box head = new Box(-4, -4, -8, 8, 8, 8, 32, 4);
        Box neck = new Box(-3, -3, -3, 6, 6, 6, 0, 0);
        Box abdomen = new Box(-5, -4, -6, 10, 8, 12, 0, 12);
        Box leg = new Box(-15, -1, -1, 16, 2, 2, 18, 0);
        List<Source> out = new ArrayList<>(List.of(
                new Source(0.26f, "head", head, false, HEAD_FACES, 0),
                new Source(0.04f, "body0", neck, false, BACK_FACES, 0),
                new Source(0.38f, "body1", abdomen, false, BACK_FACES, 0)));
        for (String leg2 : new String[] {"hind_leg", "middle_hind_leg", "middle_front_leg", "front_leg"}) {
            out.add(new Source(0.04f, "right_" + leg2, leg, false, BODY_FACES, 0));
            out.add(new Source(0.04f, "left_" + leg2, leg, true, BODY_FACES, 0));
        }
        return out.toArray(new Source[0]);
    }

    /** Creeper: chunky head and barrel, stubbies for legs. */
    private static Source[] creeper() {
        Box leg = new Box(-2, 0, -2, 4, 6, 4, 0, 16);
        return new Source[] {
                new Source(0.45f, "head", HEAD, false, HEAD_FACES, 0),
                new Source(0.35f, "body", BODY, false, BODY_FACES, 0),
                new Source(0.05f, "right_hind_leg", leg, false, BODY_FACES, 0),
                new Source(0.05f, "left_hind_leg", leg, false, BODY_FACES, 0),
                new Source(0.05f, "right_front_leg", leg, false, BODY_FACES, 0),
                new Source(0.05f, "left_front_leg", leg, false, BODY_FACES, 0)};
    }

    /** Opacity maps cached per texture. */
    private static final Map<ResourceLocation, boolean[]> SOLID = new HashMap<>();

    private final Rig rig;

    public StormCrumbleLayer(RenderLayerParent<T, M> parent, Rig rig) {
        super(parent);
        this.rig = rig;
    }

    @Override
    public void m_6494_(PoseStack pose, MultiBufferSource buffers, int light, T entity,
            float limbSwing, float limbSwingAmount, float partialTick,
            float ageInTicks, float netHeadYaw, float headPitch) {
        if (entity.m_20145_()) {
            return;
        }
        M model = m_117386_();
        ResourceLocation texture = m_117347_(entity);
        boolean[] solid = solid(texture, rig);
        VertexConsumer vc = buffers.m_6299_(RenderType.m_110473_(texture));
        int hurt = LivingEntityRenderer.m_115338_(entity, 0.0f);

        // A dying mob tips over by up to flipDegrees; the angle is in radians.
        float flip = 0f;
        if (entity.f_20919_ > 0) {
            // Death tilt: the value grows as the square root of (deathTime + partialTick - 1) / 20
            // * 1.6 and is capped at 1, so the tilt eases in and is complete by about 13.5 ticks.
            // For example, at deathTime 6 with partialTick 0 the value is sqrt(0.4), about 0.63,
            // so a 90 degree rig has tipped about 57 degrees.
            flip = Math.min(1f, Mth.m_14116_(Math.max(0f, (entity.f_20919_ + partialTick - 1f) / 20f * 1.6f)))
                    * rig.flipDegrees * 0.017453292f;
        }
        // The flakes' rise and sideways sway directions, turned with the tilt.
        Vector3f up = new Vector3f(-Mth.m_14031_(flip), -Mth.m_14089_(flip), 0f);
        Vector3f side = new Vector3f(Mth.m_14089_(flip), -Mth.m_14031_(flip), 0f);

        boolean helmet = !entity.m_6844_(EquipmentSlot.HEAD).m_41619_();
        // Every flake slot has its own period and phase; each period it is reborn
        // with a new seed, and about a quarter of the rebirths are skipped.
        for (int k = 0; k < rig.flakes; k++) {
            // The slot hash depends only on the entity id and k, so a flake's period and phase
            // stay the same from frame to frame without any stored state.
            long slot = mix(entity.m_19879_() * -7046029254386353131L + k);
            // The period is 50 to 89 ticks. The shift of 0 to 996 ticks staggers the slots so
            // their rebirths fall on different frames.
            float period = 50 + (int) Math.floorMod(slot, 40L);
            float time = ageInTicks + Math.floorMod(slot >>> 20, 997L);
            long generation = (long) Math.floor(time / period);
            float age = time / period - generation;
            // The seed changes only when the generation changes, so a flake keeps the same texel
            // and path for a whole cycle and picks a new one when it is reborn.
            long seed = mix(slot ^ generation * -4658895280553007687L);
            // Salt 1 is reserved for this skip roll. The other draws use salts 2 and up, so the
            // skip choice does not bias them.
            if (unit(seed, 1) < 0.25f) {
                continue;
            }
            flake(pose, vc, light, hurt, model, solid, seed, age, up, side, helmet);
        }

        // While dying, an extra fast burst of flakes; only cycles that began
        // after the moment of death are drawn.
        if (entity.f_20919_ > 0) {
            float dt = ageInTicks - (entity.f_20919_ + partialTick);
            for (int k = 0; k < rig.flakes * 2; k++) {
                long seed = mix(entity.m_19879_() * -3335678366873096957L + k);
                // Burst flakes live only 8 to 15 ticks, much shorter than the 50 to 89 ticks of
                // the normal flakes.
                float period = 8 + (int) Math.floorMod(seed, 8L);
                float shift = Math.floorMod(seed >>> 20, 997L);
                float t = ageInTicks + shift;
                long gen = (long) Math.floor(t / period);
                // The cycle began at gen * period - shift, in the same tick clock as dt. Cycles
                // that began before the moment of death are skipped, so no flake of the burst
                // shows up halfway through its life.
                if (gen * period - shift < dt) continue;
                float u = t / period - gen;
                long flakeSeed = mix(seed ^ gen * -4658895280553007687L);
                flake(pose, vc, light, hurt, model, solid, flakeSeed, u, up, side, helmet);
            }
        }
    }

    /** Forgets all cached opacity maps. */
    public static void clearCache() {
        SOLID.clear();
    }

    /* ---------------------------------------------------------------------- */
    /* Per-flake motion                                                        */
    /* ---------------------------------------------------------------------- */

    /**
     * One flake: a texel of the mob's own skin. {@code flakeU} is its age from 0
     * to 1; it first trembles loose on the body, then rises, spins and fades.
     */
    private void flake(PoseStack pose, VertexConsumer vc, int light, int hurt,
            M model, boolean[] solid, long seed, float flakeU,
            Vector3f up, Vector3f side, boolean helmet) {
        Source src = pickSource(unit(seed, 2), helmet);
        ModelPart part = partOf(model, src.part);
        if (part == null || !part.f_104207_) {
            return;
        }
        Box box = src.box;
        boolean mirror = src.mirror;

        // weighted random face and texel, retried a few times until an opaque texel is hit
        int[] pick = null;            // {face, i, j, tx, ty} once a pixel lands
        // Up to six tries to land on an opaque texel. If every try lands on a transparent or
        // out-of-range texel, the flake is skipped for this frame.
        for (int attempt = 0; attempt < 6 && pick == null; attempt++) {
            int face = pickFace(unit(seed, 10 + attempt), src.faces);
            int[] mapped = faceRect(box, face);
            int i = (int) (unit(seed, 20 + attempt) * mapped[2]);
            int j = (int) (unit(seed, 30 + attempt) * mapped[3]);
            int tx = mapped[0] + i;
            int ty = mapped[1] + j;
            // faceRect can point past the declared texture size, for example the leg rect on a
            // 64x32 texture. The bounds check keeps the lookup inside the solid array.
            if (tx < rig.texW && ty < rig.texH && solid[ty * rig.texW + tx]) {
                pick = new int[] {face, i, j, tx, ty};
            }
        }
        if (pick == null) {
            return;
        }

        Vector3f corner = new Vector3f();
        Vector3f a = new Vector3f();
        Vector3f b = new Vector3f();
        Vector3f normal = new Vector3f();
        faceTexel(box, pick[0], pick[1], pick[2], corner, a, b, normal);
        // Left limbs reuse the right limb's box, so the X axis is flipped here. The texel's UV
        // stays the same.
        if (mirror) {
            corner.x = -corner.x;
            a.x = -a.x;
            b.x = -b.x;
            normal.x = -normal.x;
        }
        float u0 = (float) pick[3] / rig.texW;
        float u1 = (float) (pick[3] + 1) / rig.texW;
        float v0 = (float) pick[4] / rig.texH;
        float v1 = (float) (pick[4] + 1) / rig.texH;

        // The dark pit left on the surface where the flake came from.
        float pitAlpha = flakeU < 0.8f
                ? Math.min(1f, flakeU / 0.18f) * 0.85f
                : (1f - flakeU) / 0.2f * 0.85f;
        if (pitAlpha > 0.01f) {
            pose.m_85836_();
            place(pose, model, part, src);
            // The pit sits 0.1 pixel out along the normal, so it does not z-fight the skin beneath
            // it.
            Vector3f ot = new Vector3f(normal).mul(0.10f);
            Vector3f q0 = new Vector3f(corner).add(ot);
            Vector3f q1 = new Vector3f(q0).add(a);
            Vector3f q2 = new Vector3f(q1).add(b);
            Vector3f q3 = new Vector3f(q0).add(b);
            Matrix4f m = pose.m_85850_().m_252922_();
            Matrix3f n = pose.m_85850_().m_252943_();
            quad(vc, m, n, q0, q1, q2, q3, normal, 0.0625f, 0.1f, 0.1f, 0.12f, pitAlpha, u0, v0, u1, v1, hurt, light);
            pose.m_85849_();
        }

        // Texel centre and outward normal in the layer's space.
        PoseStack flakePose = new PoseStack();
        place(flakePose, model, part, src);
        Vector3f c = new Vector3f(corner)
                .add(new Vector3f(a).mul(0.5f))
                .add(new Vector3f(b).mul(0.5f));
        Vector4f world = flakePose.m_85850_().m_252922_().transform(
                new Vector4f(c.x / 16f, c.y / 16f, c.z / 16f, 1f));
        Vector3f outward = flakePose.m_85850_().m_252943_().transform(new Vector3f(normal)).normalize();
        float lx = world.x;
        float ly = world.y;
        float lz = world.z;
        float alpha = 1f;
        float scale;
        float tumble;

        if (flakeU < LOOSEN) {
            // loosening: a small push out of the surface with a quick tremble
            float l = flakeU / LOOSEN;
            // seed % 7 can be negative, but that only shifts the phase of the sine wave.
            float tremble = Mth.m_14031_(flakeU * 900f + seed % 7L) * 0.012f * l;
            float pop = l * 0.04f;
            lx += outward.x * pop + tremble;
            ly += outward.y * pop;
            lz += outward.z * pop - tremble;
            scale = 1f;
            tumble = 0f;
        } else {
            // flight: accelerating rise with a swaying drift, shrinking, spinning, fading at the end
            float p = (flakeU - LOOSEN) / 0.82f;
            float phase = unit(seed, 4) * 6.2831855f;
            float rise = p * p * RISE_BLOCKS;
            float sway = Mth.m_14031_(phase + p * 3f) * 0.28f * p;
            float swayZ = Mth.m_14089_(phase + p * 3f) * 0.28f * p;
            // The 0.04 keeps the flake at the offset where loosening ended, so it does not jump
            // when flight starts.
            lx += outward.x * 0.04f + up.x * rise + side.x * sway;
            ly += outward.y * 0.04f + up.y * rise + side.y * sway;
            lz += outward.z * 0.04f + swayZ;
            scale = 1f - 0.5f * p;
            tumble = p * 540f;
            // Alpha goes linearly from 1 to 0 over the last 30% of flight.
            if (p > 0.7f) {
                alpha = 1f - (p - 0.7f) / 0.3f;
            }
        }

        pose.m_85836_();
        pose.m_252880_(lx, ly, lz);
        if (tumble > 0f) {
            // rotation about the flake's own drawn centre, so it spins in place
            Vector3f spin = new Vector3f(unit(seed, 5) - 0.5f,
                    unit(seed, 6) - 0.5f, unit(seed, 7) - 0.5f);
            // Fallback axis for a near-zero random vector, which could not be normalized.
            if (spin.lengthSquared() < 1.0e-4f) {
                spin.set(0, 1, 0);
            }
            pose.m_252781_(Axis.m_253057_(spin.normalize()).m_252977_(tumble));
        }
        // Dividing by 16 turns the unit cube into a single model pixel.
        float s = scale / 16f;
        pose.m_85841_(s, s, s);
        cube(vc, pose.m_85850_().m_252922_(), pose.m_85850_().m_252943_(), u0, v0, u1, v1, alpha, light);
        pose.m_85849_();
    }

    private Source pickSource(float u, boolean helmet) {
        float x = u * rig.totalWeight;
        for (Source s : rig.sources) {
            x -= s.weight;
            if (x < 0) {
                // a helmet covers the head, so head flakes come from the body instead
                return helmet && s.age == 1 ? rig.sources[1] : s;
            }
        }
        // Fallback for when rounding leaves x at or just above zero after the last weight has been
        // subtracted.
        return rig.sources[rig.sources.length - 1];
    }

    private static int pickFace(float u, float[] weights) {
        float total = 0;
        for (float w : weights) {
            total += w;
        }
        float x = u * total;
        for (int f = 0; f < weights.length; f++) {
            x -= weights[f];
            if (x < 0) {
                return f;
            }
        }
        // The same rounding fallback, returning the first face.
        return 0;
    }

    /** The model part for a source name, on humanoid or hierarchical models. */
    private static ModelPart partOf(EntityModel<?> model, String name) {
        if (model instanceof HumanoidModel<?> h) {
            return switch (name) {
                case "head" -> h.f_102808_;
                case "body" -> h.f_102810_;
                case "right_arm" -> h.f_102811_;
                case "left_arm" -> h.f_102812_;
                case "right_leg" -> h.f_102813_;
                case "left_leg" -> h.f_102814_;
                default -> null;
            };
        }
        if (model instanceof HierarchicalModel<?> hm && hm.m_142109_().m_233562_(name)) {
            return hm.m_142109_().m_171324_(name);
        }
        return null;
    }

    /** Applies the transform the part is drawn under: baby scaling or the
     *  hierarchical root, then the part's own pose. */
    private static void place(PoseStack pose, EntityModel<?> model, ModelPart part, Source src) {
        if (model instanceof HumanoidModel<?> h) {
            // Baby scaling is applied before the part's own pose, matching the order used when the
            // part is drawn.
            age(pose, h, src.age == 1);
        } else if (model instanceof HierarchicalModel<?> hm) {
            hm.m_142109_().m_104299_(pose);
        }
        part.m_104299_(pose);
    }

    /** Texture rectangle {u, v, width, height} of one face of a box. */
    private static int[] faceRect(Box box, int face) {
        return switch (face) {
            // This follows the standard box UV layout: a row of side faces below a strip of top
            // faces that is d texels tall.
            case FRONT -> new int[] {box.u + box.d, box.v + box.d, box.w, box.h};
            case BACK -> new int[] {box.u + box.d * 2 + box.w, box.v + box.d, box.w, box.h};
            case WEST -> new int[] {box.u, box.v + box.d, box.d, box.h};
            case EAST -> new int[] {box.u + box.d + box.w, box.v + box.d, box.d, box.h};
            case TOP -> new int[] {box.u + box.d, box.v, box.w, box.d};
            default -> throw new IllegalArgumentException("face " + face);
        };
    }

    private static final int FRONT = 0;
    private static final int BACK = 1;
    private static final int WEST = 2;
    private static final int EAST = 3;
    private static final int TOP = 4;

    /** Box-local corner of texel (i, j) on a face, its two edge directions and
     *  the outward normal, in model pixels. */
    private static void faceTexel(Box box, int face, int i, int j,
            Vector3f corner, Vector3f a, Vector3f b, Vector3f normal) {
        switch (face) {
            case FRONT -> {
                corner.set(box.x + i, box.y + j, box.z);
                a.set(1, 0, 0);
                b.set(0, 1, 0);
                normal.set(0, 0, -1);
            }
            case BACK -> {
                // Texel i on the back face counts from the +X edge, matching the mirrored texture
                // column.
                corner.set(box.x + box.w - i, box.y + j, box.z + box.d);
                a.set(-1, 0, 0);
                b.set(0, 1, 0);
                normal.set(0, 0, 1);
            }
            case WEST -> {
                corner.set(box.x, box.y + j, box.z + box.d - i);
                a.set(0, 0, -1);
                b.set(0, 1, 0);
                normal.set(-1, 0, 0);
            }
            case EAST -> {
                corner.set(box.x + box.w, box.y + j, box.z + i);
                a.set(0, 0, 1);
                b.set(0, 1, 0);
                normal.set(1, 0, 0);
            }
            default -> {                                   // TOP
                // In model space y points down, so the top face is at box.y with normal -Y.
                corner.set(box.x + i, box.y, box.z + box.d - j);
                a.set(1, 0, 0);
                b.set(0, 0, -1);
                normal.set(0, -1, 0);
            }
        }
    }

    /** Baby transform: the head is scaled 0.75 and lifted 1, the rest scaled
     *  0.5 and lifted 1.5. */
    private static void age(PoseStack pose, HumanoidModel<?> model, boolean head) {
        if (!model.f_102610_) {
            return;
        }
        if (head) {
            pose.m_85841_(0.75f, 0.75f, 0.75f);
            pose.m_252880_(0, 1, 0);
        } else {
            pose.m_85841_(0.5f, 0.5f, 0.5f);
            pose.m_252880_(0, 1.5f, 0);
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Geometry                                                                */
    /* ---------------------------------------------------------------------- */

    /** One quad through the entity vertex format. {@code unit} scales the
     *  corner positions; pixel units pass 1/16, the unit cube passes 1. */
    private static void quad(VertexConsumer vc, Matrix4f m, Matrix3f nm,
            Vector3f c0, Vector3f c1, Vector3f c2, Vector3f c3, Vector3f n, float unit,
            float r, float g, float b, float a, float u0, float v0, float u1, float v1,
            int overlay, int light) {
        vertex(vc, m, nm, c0, unit, r, g, b, a, u0, v0, overlay, light, n);
        vertex(vc, m, nm, c1, unit, r, g, b, a, u1, v0, overlay, light, n);
        vertex(vc, m, nm, c2, unit, r, g, b, a, u1, v1, overlay, light, n);
        vertex(vc, m, nm, c3, unit, r, g, b, a, u0, v1, overlay, light, n);
    }

    private static void vertex(VertexConsumer vc, Matrix4f m, Matrix3f nm,
            Vector3f p, float unit, float r, float g, float b, float a, float u, float v,
            int overlay, int light, Vector3f n) {
        vc.m_252986_(m, p.x * unit, p.y * unit, p.z * unit)
                .m_85950_(r, g, b, a)
                .m_7421_(u, v)
                .m_86008_(overlay)
                .m_85969_(light)
                .m_252939_(nm, n.x, n.y, n.z)
                .m_5752_();
    }

    /** A unit cube centred on the origin, every face showing the same texel. */
    private static void cube(VertexConsumer vc, Matrix4f m, Matrix3f nm,
            float u0, float v0, float u1, float v1, float a, int light) {
        float h = 0.5f;
        // per face: 4 corners, plus the outward normal
        float[][] fq = {
                {-h, -h, -h, h, -h, -h, h, h, -h, -h, h, -h, 0, 0, -1},
                {h, -h, h, -h, -h, h, -h, h, h, h, h, h, 0, 0, 1},
                {-h, -h, h, -h, -h, -h, -h, h, -h, -h, h, h, -1, 0, 0},
                {h, -h, -h, h, -h, h, h, h, h, h, h, -h, 1, 0, 0},
                {-h, -h, h, h, -h, h, h, -h, -h, -h, -h, -h, 0, -1, 0},
                {-h, h, -h, h, h, -h, h, h, h, -h, h, h, 0, 1, 0}
        };
        for (float[] f : fq) {
            quad(vc, m, nm,
                    new Vector3f(f[0], f[1], f[2]),
                    new Vector3f(f[3], f[4], f[5]),
                    new Vector3f(f[6], f[7], f[8]),
                    new Vector3f(f[9], f[10], f[11]),
                    new Vector3f(f[12], f[13], f[14]),
                    1f, 1f, 1f, 1f, a, u0, v0, u1, v1, OverlayTexture.f_118083_, light);
        }
    }

    /* ---------------------------------------------------------------------- */
    /* Texture transparency, sampled off the live resource manager             */
    /* ---------------------------------------------------------------------- */

    private static boolean[] solid(ResourceLocation texture, Rig rig) {
        // The cache is keyed by texture alone. A texture that is shared by two rigs with different
        // sizes keeps whichever map was built first.
        return SOLID.computeIfAbsent(texture, key -> {
            boolean[] out = new boolean[rig.texW * rig.texH];
            // Every texel defaults to opaque, so a missing or unreadable texture still gives
            // flakes.
            Arrays.fill(out, true);
            try {
                Optional<Resource> res = Minecraft.m_91087_().m_91098_().m_213713_(key);
                if (res.isPresent()) {
                    try (InputStream in = res.get().m_215507_();
                            NativeImage img = NativeImage.m_85058_(in)) {
                        for (int y = 0; y < rig.texH; y++) {
                            for (int x = 0; x < rig.texW; x++) {     // nearest-neighbour sampling
                                // Scales rig pixels to the image resolution, so higher-resolution
                                // textures are still sampled at rig size.
                                int sx = x * img.m_84982_() / rig.texW;
                                int sy = y * img.m_85084_() / rig.texH;
                                // The top byte of the pixel is alpha. Any nonzero value counts as
                                // solid.
                                out[y * rig.texW + x] = (img.m_84985_(sx, sy) >>> 24) != 0;
                            }
                        }
                    }
                }
            } catch (Exception ignored) {
                // unreadable texture: every texel counts as solid
            }
            return out;
        });
    }

    /* ---------------------------------------------------------------------- */
    /* Deterministic hashes (splitmix64 finalizer)                             */
    /* ---------------------------------------------------------------------- */

    private static long mix(long z) {
        z = (z ^ (z >>> 30)) * -4658895280553007687L;
        z = (z ^ (z >>> 27)) * -7723592293110705685L;
        return z ^ (z >>> 31);
    }

    /** A hash-derived value in [0, 1) for a seed and salt. */
    private static float unit(long seed, int salt) {
        // Takes 24 bits of the hash and divides by 2^24, which gives at most 0.99999994 and never
        // reaches 1.
        return ((mix(seed + salt * 7146057691288625177L) >>> 40) & 0xFFFFFF) / (float) (1 << 24);
    }

    /**
     * A place flakes come from: {@code weight} is its share of the flakes,
     * {@code part} the model part name, {@code faces} the face weights in
     * FRONT/BACK/WEST/EAST/TOP order. {@code age} 1 marks the head (baby head
     * scaling, replaced by the body while a helmet is worn); other values get
     * the baby body scaling.
     */
    private record Source(float weight, String part, Box box, boolean mirror,
            float[] faces, int age) {
    }

    /**
     * A model cube: minimal-corner x/y/z and size w/h/d in model pixels, and
     * its texture offset u/v.
     */
    private record Box(float x, float y, float z, int w, int h, int d, int u, int v) {
    }
}
