/*
 * Renderer for ForgetMeNotFlask that adds no drawing code of its own; it sets f_114477_ to 0 and
 * returns flask_orb.png under textures/aura as the entity texture.
 */
package com.seltevan.mod.client.renderer;

import com.seltevan.mod.entity.ForgetMeNotFlask;

import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;

public class ForgetMeNotFlaskRenderer extends EntityRenderer<ForgetMeNotFlask> {

    private static final ResourceLocation ORB =
            new ResourceLocation("seltevan", "textures/aura/flask_orb.png");

    public ForgetMeNotFlaskRenderer(EntityRendererProvider.Context context) {
        super(context);
        // Set to 0, unlike the 0.35 and per-species values set in the creature renderers.
        this.f_114477_ = 0.0f;
    }

    @Override
    public ResourceLocation m_5478_(ForgetMeNotFlask flask) { return ORB; }
}
