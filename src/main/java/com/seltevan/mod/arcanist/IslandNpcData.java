package com.seltevan.mod.arcanist;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Which NPCs have been summoned onto the island, saved with the overworld.
 *
 * Also records which NPCs have already been given their arrival roll.
 */
public class IslandNpcData extends SavedData {

    /**
     * Each flag saves whether that NPC is on the island; its key in the saved tag is its field
     * name.
     */
    public boolean vertin = false;
    public boolean sonetto = false;
    public boolean matilda = false;
    public boolean druvis = false;
    public boolean regulus = false;
    public boolean lilya = false;
    public boolean sotheby = false;
    public boolean newbabel = false;

    /**
     * Who has already been given their one roll for this island.
     *
     * The arrivals are random, so a reconnect must never re-roll them. A flag
     * alone can't tell "rolled and stayed away" from "haven't rolled yet".
     *
     * This is what separates them. The flag says whether the NPC exists; this
     * says whether we've already decided.
     */
    public final Set<String> seeded = new HashSet<>();

    public static IslandNpcData load(CompoundTag tag) {
        IslandNpcData data = new IslandNpcData();
        // A missing key reads as false, so older saves load with every NPC absent.
        data.vertin = tag.m_128471_("vertin");
        data.sonetto = tag.m_128471_("sonetto");
        data.matilda = tag.m_128471_("matilda");
        data.druvis = tag.m_128471_("druvis");
        data.regulus = tag.m_128471_("regulus");
        data.lilya = tag.m_128471_("lilya");
        data.sotheby = tag.m_128471_("sotheby");
        data.newbabel = tag.m_128471_("newbabel");
        // 8 is the NBT string tag type
        net.minecraft.nbt.ListTag list = tag.m_128437_("seeded", 8);
        // Duplicates collapse in the set, so a repeated id in the saved list has no effect.
        for (int i = 0; i < list.size(); i++) data.seeded.add(list.m_128778_(i));
        return data;
    }

    /**
     * Writes every flag and the seeded ids under the same keys that load reads; renaming a key on
     * one side only loses that data on the next load.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("vertin", vertin);
        tag.m_128379_("sonetto", sonetto);
        tag.m_128379_("matilda", matilda);
        tag.m_128379_("druvis", druvis);
        tag.m_128379_("regulus", regulus);
        tag.m_128379_("lilya", lilya);
        tag.m_128379_("sotheby", sotheby);
        tag.m_128379_("newbabel", newbabel);
        net.minecraft.nbt.ListTag list = new net.minecraft.nbt.ListTag();
        // Set order is not kept, so the saved list order can change between saves.
        for (String id : seeded) list.add(net.minecraft.nbt.StringTag.m_129297_(id));
        tag.m_128365_("seeded", list);
        return tag;
    }

    /**
     * Loads the data or creates an empty instance under this storage name; callers are expected to
     * pass the overworld so every caller shares one copy.
     */
    public static IslandNpcData get(ServerLevel overworld) {
        return overworld.m_8895_().m_164861_(
                IslandNpcData::load, IslandNpcData::new, "seltevan_island_npcs");
    }

    public static boolean vertinOnIsland(net.minecraft.server.MinecraftServer server) {
        // Each check reads the overworld's data; with no overworld loaded it reports the NPC as
        // absent.
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).vertin;
    }

    public static boolean sonettoOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).sonetto;
    }

    public static boolean matildaOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).matilda;
    }

    public static boolean druvisOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).druvis;
    }

    public static boolean regulusOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).regulus;
    }

    public static boolean lilyaOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).lilya;
    }

    public static boolean sothebyOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).sotheby;
    }

    public static boolean newbabelOnIsland(net.minecraft.server.MinecraftServer server) {
        ServerLevel ow = server.m_129880_(Level.f_46428_);
        return ow != null && get(ow).newbabel;
    }
}
