/*
 * Round-trips three network packets through an unpooled buffer. Each test encodes a packet and
 * decodes it. For the ledger and roster packets the test then runs handle with a client-bound
 * context and reads the static client-side stores it fills. The snapshot packet is checked on its
 * decoded fields. Every test ends by asserting that no bytes are left unread, so a field written
 * but not read, or read but not written, fails at once.
 */
package com.seltevan.mod.network;

import static org.junit.jupiter.api.Assertions.*;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.junit.jupiter.api.Test;

import com.seltevan.mod.client.critter.CritterClientData;
import com.seltevan.mod.client.data.BoardLedgerClientData;

import io.netty.buffer.Unpooled;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkEvent;

class PacketRoundTripTest {

    private static FriendlyByteBuf buf() {
        return new FriendlyByteBuf(Unpooled.buffer());
    }

    /**
     * One client-direction context is shared by all tests and passed to handle through a supplier.
     */
    private static final NetworkEvent.Context TO_CLIENT = new NetworkEvent.Context(NetworkDirection.PLAY_TO_CLIENT, null);

    @Test
    void ledgerKeepsEightNamesButTheWholeCountAndStaysAligned() {
        List<String> twelve = new ArrayList<>();
        for (int i = 0; i < 12; i++) twelve.add("p" + i);
        Map<String, List<String>> names = new LinkedHashMap<>();
        names.put("hunt/a", twelve);
        names.put("raid/b", List.of("solo"));
        FriendlyByteBuf b = buf();
        // hunt/a sends twelve names with an explicit count of 20. raid/b has no count entry, so
        // the client is expected to use the size of its list, 1.
        new BoardLedgerPacket(names, Map.of("hunt/a", 20)).encode(b);
        BoardLedgerPacket.decode(b).handle(() -> TO_CLIENT);
        // Only the first eight names arrive, in order, but the count stays at 20, the whole number
        // rather than the number of names kept.
        assertEquals(twelve.subList(0, 8), BoardLedgerClientData.names.get("hunt/a"));
        assertEquals(20, BoardLedgerClientData.counts.get("hunt/a"));
        assertEquals(List.of("solo"), BoardLedgerClientData.names.get("raid/b"));
        assertEquals(1, BoardLedgerClientData.counts.get("raid/b"));
        assertEquals(0, b.readableBytes());
    }

    @Test
    void rosterRowsAreCappedAtTwoHundredFiftySixBothWays() {
        List<CritterRosterPacket.Row> rows = new ArrayList<>();
        for (int i = 0; i < 300; i++) {
            rows.add(new CritterRosterPacket.Row(UUID.randomUUID(), "c" + i, "minecraft:overworld", "carbunclew",
                    i % 2 == 0, 4, 10, 20f, 30f, 5f, 7.5f, 0.25f));
        }
        FriendlyByteBuf b = buf();
        // 300 rows are encoded and 256 arrive. Row 255 matching its original by equals shows that
        // the first 256 are kept in order.
        new CritterRosterPacket(12, rows).encode(b);
        CritterRosterPacket.decode(b).handle(() -> TO_CLIENT);
        assertEquals(12, CritterClientData.capacity);
        assertEquals(256, CritterClientData.rows.size());
        assertEquals(rows.get(255), CritterClientData.rows.get(255));
        assertEquals(0, b.readableBytes());
    }

    @Test
    void newbabelSnapshotCapsPetListsAndKeepsANoArtifactMarker() {
        List<NewbabelSyncPacket.Pet> many = new ArrayList<>();
        for (int i = 0; i < 70; i++) many.add(new NewbabelSyncPacket.Pet(UUID.randomUUID(), "pet" + i, 3, 9f, 12f, -1));
        int[] bought = {1, 0, 2};
        FriendlyByteBuf b = buf();
        // 70 pets go in and 64 arrive in order. The nearby pet keeps its -1 artifact value, and
        // the bought counts come back unchanged.
        new NewbabelSyncPacket(1950, 31, 20, 4, 10, many, List.of(many.get(0)), bought).encode(b);
        NewbabelSyncPacket back = NewbabelSyncPacket.decode(b);
        assertEquals(1950, back.year);
        assertEquals(31, back.day);
        assertEquals(10, back.petCap);
        assertEquals(64, back.boarded.size());
        assertEquals(many.get(63), back.boarded.get(63));
        assertEquals(-1, back.nearby.get(0).artifact());
        assertArrayEquals(bought, back.bought);
        assertEquals(0, b.readableBytes());
    }
}
