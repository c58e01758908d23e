// Plain stand-in for Forge: everyone in a level slept through the night.
package net.minecraftforge.event.level;

import net.minecraft.server.level.ServerLevel;

public class SleepFinishedTimeEvent extends LevelEvent {
    /**
     * Both times are dropped; Forge keeps them.
     */
    public SleepFinishedTimeEvent(ServerLevel level, long newTime, long minTime) {
        super(level);
    }
}
