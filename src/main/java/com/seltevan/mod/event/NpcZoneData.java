package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;
import com.seltevan.mod.network.ModNetwork;
import com.seltevan.mod.network.ZoneSyncPacket;
import com.seltevan.mod.stormmod.ModGameRules;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.saveddata.SavedData;
import net.minecraft.world.phys.AABB;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * Walk zones for island NPCs — a named axis-aligned box per entity type path ({@code cow},
 * {@code sheep}, …). A zone only takes effect on the island while the NPC_WALK_ZONES gamerule is on.
 */
public class NpcZoneData extends SavedData {
    private static final String KEY = "seltevan_npc_zones";

    private final Map<String, AABB> zones = new HashMap<>();

    public static NpcZoneData get(ServerLevel level) {
        // Loads from the island level's data storage under KEY, creating an empty store on first
        // use.
        return level.m_8895_().m_164861_(NpcZoneData::load, NpcZoneData::new, KEY);
    }

    /**
     * Marks the data dirty so the change is saved; callers must sync clients separately.
     */
    public void setZone(String id, AABB box) { zones.put(id, box); m_77762_(); }

    /**
     * Only a removal that actually happened marks the data dirty.
     */
    public void clearZone(String id) { if (zones.remove(id) != null) m_77762_(); }

    @Nullable
    public AABB getZone(String id) { return zones.get(id); }

    /**
     * A copy, so packets and callers can't change the saved map.
     */
    public Map<String, AABB> snapshot() { return new HashMap<>(zones); }

    // ── Push the zone snapshot to clients ──
    public static void syncToAll(ServerLevel island) {
        ModNetwork.sendToAll(new ZoneSyncPacket(get(island).snapshot()));
    }

    public static void syncTo(ServerPlayer player) {
        if (player.m_20194_() == null) return;
        // Zones always live in the island level's store, whichever dimension the player is in.
        ServerLevel island = player.m_20194_().m_129880_(DimensionPortalBlock.ISLAND_DIM);
        if (island == null) return;
        ModNetwork.sendToPlayer(player, new ZoneSyncPacket(get(island).snapshot()));
    }

    /**
     * Zone for this mob, or null when it shouldn't be steered — not on the island, the gamerule
     * is off, the mob has no registry id, or it has no zone. The id is the entity type's registry path.
     */
    @Nullable
    public static AABB zoneFor(net.minecraft.world.entity.Mob mob) {
        if (!(mob.m_9236_() instanceof ServerLevel sl)) return null;
        if (!sl.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return null;
        if (!sl.m_46469_().m_46207_(com.seltevan.mod.stormmod.ModGameRules.NPC_WALK_ZONES)) return null;
        // Zones are keyed by path only, so entity types from different namespaces with the same
        // path share one zone.
        ResourceLocation key = net.minecraftforge.registries.ForgeRegistries.ENTITY_TYPES.getKey(mob.m_6095_());
        if (key == null) return null;
        return get(sl).getZone(key.m_135815_());
    }

    public static NpcZoneData load(CompoundTag tag) {
        NpcZoneData data = new NpcZoneData();
        // Type 10 is the compound tag type; entries of any other type are skipped by the list
        // read.
        ListTag list = tag.m_128437_("zones", 10);
        for (int i = 0; i < list.size(); i++) {
            CompoundTag c = list.m_128728_(i);
            // A duplicate id in the saved list keeps the last entry.
            data.zones.put(c.m_128461_("id"), new AABB(
                    c.m_128459_("x0"), c.m_128459_("y0"), c.m_128459_("z0"),
                    c.m_128459_("x1"), c.m_128459_("y1"), c.m_128459_("z1")));
        }
        return data;
    }

    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        ListTag list = new ListTag();
        for (var e : zones.entrySet()) {
            AABB b = e.getValue();
            CompoundTag c = new CompoundTag();
            c.m_128359_("id", e.getKey());
            c.m_128347_("x0", b.f_82288_); c.m_128347_("y0", b.f_82289_); c.m_128347_("z0", b.f_82290_);
            c.m_128347_("x1", b.f_82291_); c.m_128347_("y1", b.f_82292_); c.m_128347_("z1", b.f_82293_);
            list.add(c);
        }
        tag.m_128365_("zones", list);
        return tag;
    }
}
