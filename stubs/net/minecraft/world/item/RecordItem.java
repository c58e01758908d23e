// Plain stand-in for Minecraft (common side): only what the seltevan mod calls.
package net.minecraft.world.item;

import net.minecraft.sounds.SoundEvent;

public class RecordItem extends Item {
    private final int analogOutput;
    private final SoundEvent sound;
    private final int lengthInTicks;

    public RecordItem(int comparatorValue, SoundEvent sound, Item.Properties properties, int lengthSeconds) {
        super(properties);
        this.analogOutput = comparatorValue;
        this.sound = sound;
        this.lengthInTicks = lengthSeconds * 20;
    }

}
