// Plain stand-in for Minecraft's client: a baked model.
package net.minecraft.client.resources.model;

public interface BakedModel {
}
