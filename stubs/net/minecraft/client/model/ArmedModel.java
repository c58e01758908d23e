// Plain stand-in for Minecraft's client: a model that can hold items.
package net.minecraft.client.model;

/**
 * Empty; Minecraft's declares the hand transform.
 */
public interface ArmedModel {
}
