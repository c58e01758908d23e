// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.level.gameevent;

public class GameEvent {
    public static final GameEvent f_157810_ = new GameEvent("entity_place", 16);

    private final String name;
    private final int notificationRadius;

    public GameEvent(String name, int notificationRadius) {
        this.name = name;
        this.notificationRadius = notificationRadius;
    }

    @Override
    public String toString() { return "Game Event{ " + name + " , " + notificationRadius + "}"; }
}
