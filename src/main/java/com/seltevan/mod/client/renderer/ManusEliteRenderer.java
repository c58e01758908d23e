/*
 * Renders GeckoLib Elites whose model, animation and texture paths come from their id, and records
 * an anchor point on a named bone for each one. m_7392_ switches on matrix tracking for that bone
 * before the model draws. It then reads the bone's world matrix, turns the anchor offset into a
 * position relative to the entity, and stores it with the level time. point() reads that entry
 * back for effect code such as LanternVfx.lanternOf, and ignores it once more than five ticks old.
 * Model adds head look rotation on top of the animations.
 */
package com.seltevan.mod.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

import org.jetbrains.annotations.Nullable;
import org.joml.Vector3f;

import software.bernie.geckolib.animatable.GeoEntity;
import software.bernie.geckolib.cache.object.GeoBone;
import software.bernie.geckolib.constant.DataTickets;
import software.bernie.geckolib.core.animation.AnimationState;
import software.bernie.geckolib.model.GeoModel;
import software.bernie.geckolib.model.data.EntityModelData;
import software.bernie.geckolib.renderer.GeoEntityRenderer;
import software.bernie.geckolib.renderer.layer.AutoGlowingGeoLayer;

/**
 * GeckoLib renderer for an Elite. While the mob renders, it records where an anchor on a named
 * bone sits relative to the entity's position, so effects can later be drawn at that point.
 */
public class ManusEliteRenderer<T extends LivingEntity & GeoEntity> extends GeoEntityRenderer<T> {
    /** Elite id → bone name and the bone-local offset (model units, before the 1/16 scale). */
    private static final Map<String, Object[]> ANCHORS = Map.of(
            "lantern_bearer", new Object[]{"lantern", new Vector3f(-5.5F, 5.0F, 0.0F)},
            "animus", new Object[]{"staff", new Vector3f(-6.3F, 37.0F, -0.3F)},
            "veiled_acolyte", new Object[]{"orb", new Vector3f(-5.5F, 8.0F, -2.0F)},
            "larva", new Object[]{"head", new Vector3f(0.0F, 28.5F, -4.7F)});

    /** Entity id → {anchor offset from the entity's position, game time it was recorded}. */
    private static final Map<Integer, Object[]> TRACKED = new HashMap<>();

    /** The anchor's world position, if the Elite was rendered recently enough to trust it. */
    @Nullable
    public static Vec3 point(Entity e, float partialTicks) {
        // An entry recorded more than 5 ticks before the entity's level time is stale; recorded at
        // 100 and read at 106, it returns null, so callers fall back when the Elite has not
        // rendered lately.
        Object[] hit = TRACKED.get(e.m_19879_());
        if (hit == null || e.m_9236_().m_46467_() - (long) hit[1] > 5L) {
            return null;
        }
        Vec3 rel = (Vec3) hit[0];
        // Adds the stored offset to the interpolated entity position, so the anchor follows
        // movement between renders.
        return new Vec3(Mth.m_14139_(partialTicks, e.f_19790_, e.m_20185_()),
                Mth.m_14139_(partialTicks, e.f_19791_, e.m_20186_()),
                Mth.m_14139_(partialTicks, e.f_19792_, e.m_20189_())).m_82549_(rel);
    }

    /**
     * Elite id, used to pick both the ANCHORS entry and the resource paths.
     */
    private final String name;

    public ManusEliteRenderer(EntityRendererProvider.Context context, String name) {
        super(context, new Model<>(name));
        this.name = name;
        this.f_114477_ = 0.55F;
        // Adds GeckoLib's auto-glowing layer over the base texture.
        addRenderLayer(new AutoGlowingGeoLayer<>(this));
    }

    @Override
    public void m_7392_(T entity, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int packedLight) {
        Object[] anchor = ANCHORS.get(name);
        // Ids without an ANCHORS entry, or models lacking the named bone, render normally and
        // record nothing.
        GeoBone bone = anchor == null ? null : getGeoModel().getBone((String) anchor[0]).orElse(null);
        if (bone != null) {
            // Tracking is enabled before super renders because the world-space matrix read
            // afterwards is filled during that render.
            bone.setTrackingMatrices(true);
        }
        super.m_7392_(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);
        if (bone == null) {
            return;
        }
        Vector3f ofs = (Vector3f) anchor[1];
        Vector3f world = bone.getWorldSpaceMatrix()
                .transformPosition(new Vector3f(-ofs.x() / 16, ofs.y() / 16, ofs.z() / 16));
        // Stored relative to the entity's current coordinates, so point() can add it to an
        // interpolated position.
        TRACKED.put(entity.m_19879_(), new Object[]{
                new Vec3(world.x() - entity.m_20185_(), world.y() - entity.m_20186_(), world.z() - entity.m_20189_()),
                entity.m_9236_().m_46467_()});
        // Past 256 entries, ids that no longer resolve in this entity's level are pruned, while
        // entries for found entities stay.
        if (TRACKED.size() > 256) {
            TRACKED.keySet().removeIf(id -> entity.m_9236_().m_6815_(id) == null);
        }
    }

    /** Geo, animation and texture paths derived from the Elite's id. */
    static class Model<T extends LivingEntity & GeoEntity> extends GeoModel<T> {
        private final ResourceLocation geo;
        private final ResourceLocation anim;
        private final ResourceLocation tex;

        Model(String name) {
            this.geo = new ResourceLocation("seltevan", "geo/entity/" + name + ".geo.json");
            this.anim = new ResourceLocation("seltevan", "animations/" + name + ".animation.json");
            this.tex = new ResourceLocation("seltevan", "textures/entity/" + name + ".png");
        }

        @Override
        public ResourceLocation getModelResource(T object) {
            return geo;
        }

        @Override
        public ResourceLocation getAnimationResource(T animatable) {
            return anim;
        }

        @Override
        public ResourceLocation getTextureResource(T object) {
            return tex;
        }

        /** Turns the head bone with the entity's look pitch and yaw. */
        @Override
        public void setCustomAnimations(T animatable, long instanceId, AnimationState<T> animationState) {
            // The look angles are added to the values left after super runs, so the head keeps its
            // animation and also follows pitch and yaw; a missing head bone or missing model data
            // skips this.
            super.setCustomAnimations(animatable, instanceId, animationState);
            GeoBone head = getBone("head").orElse(null);
            EntityModelData data = animationState.getData(DataTickets.ENTITY_MODEL_DATA);
            if (head != null && data != null) {
                head.setRotX(head.getRotX() + data.headPitch() * 0.017453292F);
                head.setRotY(head.getRotY() + data.netHeadYaw() * 0.017453292F);
            }
        }
    }
}
