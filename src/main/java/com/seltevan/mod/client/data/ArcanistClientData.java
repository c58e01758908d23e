/*
 * Holds the local player's Arcanist level, experience, two percentages and nine unlock flags as
 * public static fields that client code reads directly. The set method overwrites every field in
 * one call. The fields are plain rather than volatile, and set performs no range checks.
 */
package com.seltevan.mod.client.data;

/**
 * Client-side mirror of the local player's Arcanist level/perks.
 */
public final class ArcanistClientData {
    private ArcanistClientData() {}

    /**
     * Level defaults to 1, while every other value defaults to 0 or false.
     */
    public static int level = 1;
    public static int exp = 0;
    public static int damagePercent = 0;
    public static int manaPercent = 0;

    public static boolean vertinPassive = false;
    public static boolean sonettoPassive = false;
    public static boolean matildaPassive = false;
    public static boolean druvisPassive  = false;
    public static boolean regulusPassive = false;
    public static boolean auraUnlocked    = false;
    public static boolean vertinHat       = false;
    public static boolean arcanistId      = false;
    public static boolean lilyaPassive = false;

    /**
     * Parameters are positional and nine of them are booleans, so callers must pass them in
     * exactly this order; swapping two flags still compiles.
     */
    public static void set(int level, int exp, int damagePercent,
            int manaPercent,
            boolean vertinPassive, boolean sonettoPassive,
            boolean matildaPassive, boolean druvisPassive,
            boolean regulusPassive,
            boolean auraUnlocked, boolean vertinHat, boolean arcanistId,
            boolean lilyaPassive) {
        // Each assignment names the class because every parameter shadows the field of the same
        // name.
        ArcanistClientData.level = level;
        ArcanistClientData.exp = exp;
        ArcanistClientData.damagePercent = damagePercent;
        ArcanistClientData.manaPercent = manaPercent;
        ArcanistClientData.vertinPassive = vertinPassive;
        ArcanistClientData.sonettoPassive = sonettoPassive;
        ArcanistClientData.matildaPassive = matildaPassive;
        ArcanistClientData.druvisPassive  = druvisPassive;
        ArcanistClientData.regulusPassive = regulusPassive;
        ArcanistClientData.auraUnlocked   = auraUnlocked;
        ArcanistClientData.vertinHat      = vertinHat;
        ArcanistClientData.arcanistId     = arcanistId;
        ArcanistClientData.lilyaPassive   = lilyaPassive;
    }
}
