package com.seltevan.mod.item;

import java.util.function.Supplier;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.RecordItem;

/**
 * A regular music disc whose sound event is taken from the supplier when the item is constructed.
 */
public class MusicDiscItem extends RecordItem {
    public MusicDiscItem(int comparatorOutput, Supplier<SoundEvent> track,
                         Item.Properties properties, int lengthSeconds) {
        // The supplier is called once, here, so its sound event must already be available when the
        // item is constructed.
        super(comparatorOutput, track.get(), properties, lengthSeconds);
    }
}
