/*
 * Draws creepers with one fixed storm skin, then adds a decay layer using the DECAY texture and a
 * crumble layer set to the creeper rig on top of the standard creeper model.
 */
package com.seltevan.mod.client.renderer;

import net.minecraft.client.renderer.entity.CreeperRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Creeper;

/**
 * Creeper renderer with the storm skin plus the storm decay and crumble layers.
 */
public class StormCreeperRenderer extends CreeperRenderer {

	private static final ResourceLocation SKIN =
			new ResourceLocation("seltevan", "textures/entity/storm/storm_creeper.png");
	private static final ResourceLocation DECAY =
			new ResourceLocation("seltevan", "textures/entity/storm/storm_decay_creeper.png");

	public StormCreeperRenderer(EntityRendererProvider.Context ctx) {
		super(ctx);
		// Layers draw in the order they are added, so decay draws before crumble.
		this.m_115326_(new StormDecayLayer<>(this, DECAY));
		this.m_115326_(new StormCrumbleLayer<>(this, StormCrumbleLayer.Rig.CREEPER));
	}

	@Override
	public ResourceLocation m_5478_(Creeper entity) {
		// Every creeper gets this skin, whatever its state.
		return SKIN;
	}
}
