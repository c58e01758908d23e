/*
 * Holds one server-wide flag for whether the hourglass has been obtained, stored as saved data on
 * the overworld. Callers go through get, and setHasHourglass marks the data dirty so the change is
 * written on the next save.
 */
package com.seltevan.mod.event;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

public class VertinSoulData extends SavedData {

    private boolean hasHourglass = false;

    public boolean hasHourglass() { return hasHourglass; }

    public void setHasHourglass(boolean v) {
        this.hasHourglass = v;
        m_77762_();
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("hasHourglass", hasHourglass);
        return tag;
    }

    public static VertinSoulData load(CompoundTag tag) {
        VertinSoulData d = new VertinSoulData();
        // A save without the key reads as false, the same as a fresh instance.
        d.hasHourglass = tag.m_128471_("hasHourglass");
        return d;
    }

    public static VertinSoulData get(MinecraftServer server) {
        // Always using the overworld's data storage gives one shared copy per server, whatever
        // dimension the caller is in.
        ServerLevel overworld = server.m_129880_(Level.f_46428_);
        return overworld.m_8895_().m_164861_(
            VertinSoulData::load,
            VertinSoulData::new,
            "seltevan_vertin_soul"
        );
    }
}
