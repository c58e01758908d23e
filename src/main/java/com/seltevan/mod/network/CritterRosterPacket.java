/*
 * Builds, sends and stores a player's critter roster. On the server, of() walks the saved roster
 * entries for the player. A loaded critter's row is filled from the live entity, with level,
 * health and rolled stats; an unloaded one gets FOLLOW mode and zeroed numbers. encode writes the
 * squad capacity and at most MAX_ROWS rows, decode reads them back, and handle replaces the two
 * static fields in CritterClientData on the client.
 */
package com.seltevan.mod.network;

import com.seltevan.mod.client.critter.CritterClientData;
import com.seltevan.mod.critter.CritterMode;
import com.seltevan.mod.critter.CritterRoster;
import com.seltevan.mod.critter.CritterSquad;
import com.seltevan.mod.critter.CritterStats;
import com.seltevan.mod.entity.CarbunclewEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.DistExecutor;
import net.minecraftforge.network.NetworkEvent;

public class CritterRosterPacket {

    /** Cap on the rows a packet may carry. */
    private static final int MAX_ROWS = 256;

    /**
     * mode and level go over the wire as single bytes, so they must fit in a byte; readByte
     * sign-extends anything above 127.
     */
    public record Row(UUID id, String name, String dimension, String species,
                      boolean loaded, int mode, int level, float health, float maxHealth,
                      float armour, float attack, float speed) {}

    private final int capacity;
    private final List<Row> rows;

    public CritterRosterPacket(int capacity, List<Row> rows) {
        this.capacity = capacity;
        this.rows = rows;
    }

    public static CritterRosterPacket of(ServerPlayer player) {
        List<Row> rows = new ArrayList<>();
        // Without a ServerLevel or a server, rows stays empty but the packet still carries the
        // capacity.
        if (player.m_9236_() instanceof ServerLevel level && player.m_20194_() != null) {
            // Keyed by UUID so each roster entry finds its loaded entity in one lookup rather than
            // a scan.
            Map<UUID, CarbunclewEntity> loaded = new HashMap<>();
            for (CarbunclewEntity c : CritterSquad.loadedOwned(player.m_20194_(), player.m_20148_())) {
                loaded.put(c.m_20148_(), c);
            }
            for (CritterRoster.Entry e : CritterRoster.of(level).entries(player.m_20148_())) {
                CarbunclewEntity c = loaded.get(e.id());
                // Critters not among the loaded ones still get a row, built from the stored name,
                // dimension and species, so the client can list them.
                if (c == null) {
                    rows.add(new Row(e.id(), e.name(), e.dimension(), e.species(), false,
                            CritterMode.FOLLOW.ordinal(), 0, 0, 0, 0, 0, 0));
                } else {
                    CritterStats.Rolled stats = CritterStats.of(c);
                    // For a loaded critter, name, dimension and species come from the live entity,
                    // not the saved entry. maxHealth takes the rolled health stat, while health is
                    // the entity's current value.
                    rows.add(new Row(e.id(), CritterSquad.nameOf(c), c.m_9236_().m_46472_().m_135782_().toString(), c.speciesId(), true,
                            c.mode().ordinal(), c.critterLevel(), c.m_21223_(),
                            (float) stats.health(), (float) stats.armour(), c.attackForDisplay(), (float) stats.speed()));
                }
            }
        }
        return new CritterRosterPacket(CritterSquad.capacity(), rows);
    }

    public void encode(FriendlyByteBuf buf) {
        buf.m_130130_(capacity);
        // Writes the same capped count the loop below honours; 300 rows send a count of 256 and
        // 256 rows.
        buf.m_130130_(Math.min(rows.size(), MAX_ROWS));
        int n = 0;
        for (Row r : rows) {
            // The test sees n before the increment, so rows 0 to 255 are written and the 257th
            // ends the loop.
            if (n++ >= MAX_ROWS) break;
            buf.m_130077_(r.id());
            buf.m_130072_(r.name(), 64);
            buf.m_130072_(r.dimension(), 96);
            buf.m_130072_(r.species(), 32);
            buf.writeBoolean(r.loaded());
            buf.writeByte(r.mode());
            buf.writeByte(r.level());
            buf.writeFloat(r.health());
            buf.writeFloat(r.maxHealth());
            buf.writeFloat(r.armour());
            buf.writeFloat(r.attack());
            buf.writeFloat(r.speed());
        }
    }

    public static CritterRosterPacket decode(FriendlyByteBuf buf) {
        int capacity = buf.m_130242_();
        int count = buf.m_130242_();
        List<Row> rows = new ArrayList<>();
        // Applies the same cap on read, matching what encode could have sent.
        for (int i = 0; i < count && i < MAX_ROWS; i++) {
            rows.add(new Row(buf.m_130259_(), buf.m_130136_(64), buf.m_130136_(96), buf.m_130136_(32),
                    buf.readBoolean(), buf.readByte(), buf.readByte(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat(), buf.readFloat()));
        }
        return new CritterRosterPacket(capacity, rows);
    }

    public void handle(Supplier<NetworkEvent.Context> ctx) {
        ctx.get().enqueueWork(() -> DistExecutor.unsafeRunWhenOn(Dist.CLIENT, () -> () -> {
            // Both fields are replaced wholesale on the main thread, with the new list stored as
            // decoded.
            CritterClientData.capacity = capacity;
            CritterClientData.rows = rows;
        }));
        ctx.get().setPacketHandled(true);
    }
}
