/*
 * Holds island-wide controls as saved data: four boolean gates, an optional shared arrival
 * position and at most one pending exit request. Callers get the instance through get, read it
 * through the getters or the static level checks, and change it through setters and toggles. Each
 * of those setters and toggles calls m_77762_ after changing its field, so the new value goes out
 * with the next save. load and m_7176_ use the same tag keys, so a value written by one is read
 * back by the other.
 */
package com.seltevan.mod.event;

import com.seltevan.mod.block.DimensionPortalBlock;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persistent island-wide controls, stored with the island dimension when it is loaded and with
 * the given level otherwise.
 */
public class IslandControlData extends SavedData {
    private static final String NAME = "seltevan_island_controls";

    private boolean monsterSpawningEnabled = false;
    private boolean dimensionPortalLocked = false;
    // NPC dialogue gates.
    private boolean npcChatEnabled = true;
    private boolean npcPassive = false;
    private BlockPos sharedArrivalPos = null;
    private UUID exitRequestPlayerId = null;
    private String exitRequestPlayerName = "";

    public static IslandControlData get(ServerLevel anyLevel) {
        // The server is checked for null before the island lookup; if the lookup gives no level,
        // target falls back to anyLevel itself.
        ServerLevel island = anyLevel.m_7654_() == null ? null : anyLevel.m_7654_().m_129880_(DimensionPortalBlock.ISLAND_DIM);
        ServerLevel target = island != null ? island : anyLevel;
        // Returns the one instance stored under NAME, built by load from existing saved data or by
        // the no-argument constructor when none exists yet.
        return target.m_8895_().m_164861_(IslandControlData::load, IslandControlData::new, NAME);
    }

    public static IslandControlData load(CompoundTag tag) {
        IslandControlData data = new IslandControlData();
        data.monsterSpawningEnabled = tag.m_128471_("monster_spawning_enabled");
        data.dimensionPortalLocked = tag.m_128471_("dimension_portal_locked");
        // Saves without this key default to open.
        data.npcChatEnabled = !tag.m_128441_("npc_chat_enabled") || tag.m_128471_("npc_chat_enabled");
        data.npcPassive = tag.m_128471_("npc_passive");
        // Only the x key is tested; m_7176_ writes all three coordinates together or none, so a
        // present x implies y and z.
        if (tag.m_128441_("shared_pad_x")) {
            data.sharedArrivalPos = new BlockPos(
                    tag.m_128451_("shared_pad_x"),
                    tag.m_128451_("shared_pad_y"),
                    tag.m_128451_("shared_pad_z")
            );
        }
        // The name is read only alongside the id, so a tag holding a name but no id leaves the
        // name at its empty default.
        if (tag.m_128403_("exit_request_player_id")) {
            data.exitRequestPlayerId = tag.m_128342_("exit_request_player_id");
            data.exitRequestPlayerName = tag.m_128461_("exit_request_player_name");
        }
        return data;
    }

    /**
     * The four flags are always written, but the position and the request only when set; clearing
     * them removes their keys, so load restores them as null.
     */
    @Override
    public CompoundTag m_7176_(CompoundTag tag) {
        tag.m_128379_("monster_spawning_enabled", monsterSpawningEnabled);
        tag.m_128379_("dimension_portal_locked", dimensionPortalLocked);
        tag.m_128379_("npc_chat_enabled", npcChatEnabled);
        tag.m_128379_("npc_passive", npcPassive);
        if (sharedArrivalPos != null) {
            tag.m_128405_("shared_pad_x", sharedArrivalPos.m_123341_());
            tag.m_128405_("shared_pad_y", sharedArrivalPos.m_123342_());
            tag.m_128405_("shared_pad_z", sharedArrivalPos.m_123343_());
        }
        if (exitRequestPlayerId != null) {
            tag.m_128362_("exit_request_player_id", exitRequestPlayerId);
            tag.m_128359_("exit_request_player_name", exitRequestPlayerName);
        }
        return tag;
    }

    public BlockPos getSharedArrivalPos() { return sharedArrivalPos; }
    public void setSharedArrivalPos(BlockPos pos) {
        this.sharedArrivalPos = pos;
        m_77762_();
    }

    public boolean isNpcChatEnabled() { return npcChatEnabled; }
    /**
     * Like every mutator here, it flips the value and then flags the data for saving in one step.
     */
    public void toggleNpcChat() { npcChatEnabled = !npcChatEnabled; m_77762_(); }
    public boolean isNpcPassive() { return npcPassive; }
    public void toggleNpcPassive() { npcPassive = !npcPassive; m_77762_(); }

    /**
     * Whether NPC chat is allowed in this level. Non-island levels are unrestricted.
     */
    public static boolean npcChatAllowed(Level level) {
        // Client levels and every dimension other than the island return true before any saved
        // data is fetched. For example, the overworld allows chat even when the island flag is
        // off.
        if (!(level instanceof ServerLevel sl) || !sl.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return true;
        return get(sl).isNpcChatEnabled();
    }

    /** Whether NPCs are passive in this level; only ever true on the island. */
    public static boolean npcPassiveHere(Level level) {
        // This mirrors npcChatAllowed but defaults to false, so NPCs outside the island are never
        // passive.
        if (!(level instanceof ServerLevel sl) || !sl.m_46472_().equals(DimensionPortalBlock.ISLAND_DIM)) return false;
        return get(sl).isNpcPassive();
    }

    public boolean isMonsterSpawningEnabled() {
        return monsterSpawningEnabled;
    }

    public void setMonsterSpawningEnabled(boolean monsterSpawningEnabled) {
        this.monsterSpawningEnabled = monsterSpawningEnabled;
        m_77762_();
    }

    public void toggleMonsterSpawning() {
        setMonsterSpawningEnabled(!monsterSpawningEnabled);
    }

    public boolean isDimensionPortalLocked() {
        return dimensionPortalLocked;
    }

    public void toggleDimensionPortalLocked() {
        dimensionPortalLocked = !dimensionPortalLocked;
        m_77762_();
    }

    /**
     * Only one request is held at a time; a second call replaces the earlier player's id and name.
     */
    public void setExitRequest(UUID playerId, String playerName) {
        this.exitRequestPlayerId = playerId;
        this.exitRequestPlayerName = playerName;
        m_77762_();
    }

    public Optional<UUID> getExitRequestPlayerId() {
        return Optional.ofNullable(exitRequestPlayerId);
    }

    public String getExitRequestPlayerName() {
        return exitRequestPlayerName;
    }

    public boolean hasExitRequest() {
        return exitRequestPlayerId != null;
    }

    /**
     * Resets the name to the same empty default as a fresh instance, so hasExitRequest turns false
     * and the name reads empty.
     */
    public void clearExitRequest() {
        this.exitRequestPlayerId = null;
        this.exitRequestPlayerName = "";
        m_77762_();
    }
}
