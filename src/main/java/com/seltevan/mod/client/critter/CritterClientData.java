package com.seltevan.mod.client.critter;

import com.seltevan.mod.network.CritterRosterPacket;

import java.util.List;

/**
 * Client-side cache of the critter roster last received from the server.
 */
public final class CritterClientData {
    private CritterClientData() {}

    /**
     * Default roster size until the server sends one; rows start empty and are replaced whole,
     * never edited in place.
     */
    public static int capacity = 10;
    public static List<CritterRosterPacket.Row> rows = List.of();
}
