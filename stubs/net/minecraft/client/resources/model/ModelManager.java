// Plain stand-in for Minecraft's client: the baked model manager.
package net.minecraft.client.resources.model;

public class ModelManager {
}
