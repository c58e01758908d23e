/*
 * Renders a mob on the player-shaped model with one fixed texture, chosen by the skin name given
 * at construction, plus an armour layer. The nested model first lets the parent class pose the
 * body for walking and looking. When the entity is a ManusFighter that reports it is casting, it
 * then overwrites both arms with a raised, swaying stance. Because the sleeves are copied from the
 * arms after that override, the outer skin layer follows the casting pose too.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.ManusFighter;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.client.renderer.entity.layers.HumanoidArmorLayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * Humanoid renderer for Manus Fighter mobs using a body-specific texture.
 */
public class ManusHumanoidRenderer<T extends Mob> extends HumanoidMobRenderer<T, ManusHumanoidRenderer.Model<T>> {
    private final ResourceLocation texture;

    public ManusHumanoidRenderer(EntityRendererProvider.Context context, String skin) {
        // The 0.5F passed to the parent is the shadow radius.
        super(context, new Model<>(context.m_174023_(ModelLayers.f_171162_)), 0.5F);
        // "skin" becomes a file under textures/entity in the seltevan namespace;
        // ResourceLocation rejects uppercase and other invalid path characters when constructed.
        this.texture = new ResourceLocation("seltevan", "textures/entity/" + skin + ".png");
        // The armour layer gets its own two humanoid models, baked from separate layers, so worn
        // armour is drawn over the body.
        this.m_115326_(new HumanoidArmorLayer<>(this,
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171164_)),
                new HumanoidModel<>(context.m_174023_(ModelLayers.f_171165_)),
                context.m_266367_()));
    }

    @Override
    public ResourceLocation m_5478_(T entity) {
        // Every entity drawn by one renderer instance shares the texture built in the constructor.
        return texture;
    }

    public static class Model<T extends Mob> extends PlayerModel<T> {
        public Model(ModelPart root) {
            // The false flag picks the wide-arm layout rather than the slim one.
            super(root, false);
        }

        @Override
        public void m_6973_(T entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                              float netHeadYaw, float headPitch) {
            // The parent call has to run first: it sets the normal walk and look pose, which the
            // casting branch then partly replaces.
            super.m_6973_(entity, limbSwing, limbSwingAmount, ageInTicks, netHeadYaw, headPitch);
            if (entity instanceof ManusFighter caster && caster.isCasting()) {
                // Sway moves within ±0.15 radians. It is added to one arm and taken from the
                // other, so the two arms rock in opposite directions around -1.7.
                float sway = Mth.m_14089_(ageInTicks * 0.45F) * 0.15F;
                this.f_102811_.f_104203_ = -1.7F + sway;
                this.f_102812_.f_104203_ = -1.7F - sway;
                this.f_102811_.f_104204_ = -0.4F;
                this.f_102812_.f_104204_ = 0.4F;
                this.f_102811_.f_104205_ = 0.25F;
                this.f_102812_.f_104205_ = -0.25F;
                // Without this copy the sleeve overlay would stay at the parent's pose and
                // separate from the raised arms.
                this.f_103375_.m_104315_(this.f_102811_);
                this.f_103374_.m_104315_(this.f_102812_);
            }
        }
    }
}
