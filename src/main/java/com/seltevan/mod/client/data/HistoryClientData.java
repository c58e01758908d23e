package com.seltevan.mod.client.data;

import com.seltevan.mod.suitcase.BoxAuditLog;

import java.util.List;

/**
 * Client-side copy of the last box history list delivered by the server.
 * Defaults to empty so readers never see null.
 */
public final class HistoryClientData {
    private HistoryClientData() {}

    private static List<BoxAuditLog.Entry> entries = List.of();

    /** {@code true} once a list has arrived since the last {@link #clear()}. */
    private static boolean loaded = false;

    public static void accept(List<BoxAuditLog.Entry> list) {
        // Copied so later changes to the caller's list do not show through; List.copyOf rejects
        // null elements.
        entries = List.copyOf(list);
        loaded = true;
    }

    public static List<BoxAuditLog.Entry> entries() { return entries; }

    public static boolean loaded() { return loaded; }

    /** Reset to empty and not loaded. */
    public static void clear() {
        entries = List.of();
        loaded = false;
    }
}
