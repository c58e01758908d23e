package com.seltevan.mod.client.data;

/**
 * Tracks which year the player last acknowledged on the board.
 */
public final class BoardSeenClientData {
    private BoardSeenClientData() {}

    /** Year the client last acknowledged. Compared against
     *  {@link YearClientData#year}: a mismatch means the current year
     *  hasn't been read yet. */
    public static volatile int seenYear = 0;

    /** True when the current year hasn't been acknowledged yet. */
    public static boolean unread() {
        // Before the first acknowledgement seenYear is 0, so any nonzero current year reads as
        // unread.
        return seenYear != YearClientData.year;
    }
}
