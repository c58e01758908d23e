// Plain stand-in for Minecraft's client: the zombie renderer.
package net.minecraft.client.renderer.entity;

import net.minecraft.client.model.ZombieModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Zombie;

public class ZombieRenderer extends HumanoidMobRenderer<Zombie, ZombieModel<Zombie>> {
    /**
     * Minecraft's zombie renderer also adds an armour layer, but this stub adds none.
     */
    public ZombieRenderer(EntityRendererProvider.Context context) {
        super(context, new ZombieModel<>(context.m_174023_(ModelLayers.f_171223_)), 0.5F);
    }

    @Override
    public ResourceLocation m_5478_(Zombie entity) {
        return new ResourceLocation("minecraft", "textures/entity/zombie/zombie.png");
    }
}
