// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.material;

/**
 * Only these few of Minecraft's colors exist here, with no lookup by id or brightness.
 */
public class MapColor {
    public static final MapColor f_283808_ = new MapColor(0, 0);
    public static final MapColor f_283748_ = new MapColor(2, 0xF7E9A3);
    public static final MapColor f_283757_ = new MapColor(5, 0xA7A7A7);
    public static final MapColor f_283825_ = new MapColor(11, 0x707070);
    public static final MapColor f_283869_ = new MapColor(12, 0x4040FF);
    public static final MapColor f_283889_ = new MapColor(13, 0x8F7748);
    public static final MapColor f_283927_ = new MapColor(29, 0x191919);
    public static final MapColor f_283947_ = new MapColor(30, 0xFAEE4D);

    public final int f_283871_;
    private final int id;

    private MapColor(int id, int color) {
        this.id = id;
        this.f_283871_ = color;
    }
}
