// Plain stand-in for Minecraft's client: the painting renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.decoration.Painting;

public class PaintingRenderer extends EntityRenderer<Painting> {
    public PaintingRenderer(EntityRendererProvider.Context context) {
        super(context);
    }
}
