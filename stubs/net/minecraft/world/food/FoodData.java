// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.food;

public class FoodData {
    private int foodLevel = 20;
    private float saturation = 5.0f;

    public int m_38702_() { return foodLevel; }
    public void m_38705_(int foodLevel) { this.foodLevel = foodLevel; }
    public void m_38717_(float saturation) { this.saturation = saturation; }
}
