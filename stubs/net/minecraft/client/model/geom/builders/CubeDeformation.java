// Plain stand-in for Minecraft's client: how much a cube grows on each side.
package net.minecraft.client.model.geom.builders;

public class CubeDeformation {
    public static final CubeDeformation f_171458_ = new CubeDeformation(0.0F);

    final float grow;

    public CubeDeformation(float grow) {
        this.grow = grow;
    }
}
