package com.seltevan.mod.stormmod;

import net.minecraft.world.level.GameRules;

/** Custom game rule keys for SelteVan gameplay mechanics. */
public final class ModGameRules {

    private ModGameRules() {}

    // ── Storm ───────────────────────────────────────────────────────────────────

    /** Whether storms spawn on their own. */
    public static GameRules.Key<GameRules.BooleanValue> DO_STORM_SPAWN;

    /** Whether storms damage players. */
    public static GameRules.Key<GameRules.BooleanValue> STORM_DAMAGE;

    /** Whether storms spawn mobs. */
    public static GameRules.Key<GameRules.BooleanValue> STORM_MOBS;

    /** Whether storms grief blocks. */
    public static GameRules.Key<GameRules.BooleanValue> STORM_GRIEFING;

    /** Whether the storm lift is enabled. */
    public static GameRules.Key<GameRules.BooleanValue> STORM_LIFT;

    // ── Gear Auto-Grant ─────────────────────────────────────────────────────────

    /** Gives the tome to joining players. */
    public static GameRules.Key<GameRules.BooleanValue> GIVE_TOME_ON_JOIN;

    /** Gives the suitcase to joining players. */
    public static GameRules.Key<GameRules.BooleanValue> GIVE_SUITCASE_ON_JOIN;

    // ── Tablet / NPC ────────────────────────────────────────────────────────────

    /** Whether the tablet may summon. */
    public static GameRules.Key<GameRules.BooleanValue> TABLET_SUMMON;

    /** Whether NPC walk zones are active. */
    public static GameRules.Key<GameRules.BooleanValue> NPC_WALK_ZONES;

    /**
     * Keys stay null until this runs, so it must be called before any rule is read. Every rule
     * defaults to true.
     */
    public static void register() {
        DO_STORM_SPAWN        = GameRules.m_46189_("seltevanDoStormSpawn",        GameRules.Category.SPAWNING, GameRules.BooleanValue.m_46250_(true));
        STORM_DAMAGE          = GameRules.m_46189_("seltevanStormDamage",         GameRules.Category.PLAYER,   GameRules.BooleanValue.m_46250_(true));
        STORM_MOBS            = GameRules.m_46189_("seltevanStormMobs",           GameRules.Category.SPAWNING, GameRules.BooleanValue.m_46250_(true));
        STORM_GRIEFING        = GameRules.m_46189_("seltevanStormGriefing",       GameRules.Category.MISC,     GameRules.BooleanValue.m_46250_(true));
        STORM_LIFT            = GameRules.m_46189_("seltevanStormLift",           GameRules.Category.MISC,     GameRules.BooleanValue.m_46250_(true));
        GIVE_TOME_ON_JOIN     = GameRules.m_46189_("seltevanGiveTomeOnJoin",      GameRules.Category.PLAYER,   GameRules.BooleanValue.m_46250_(true));
        GIVE_SUITCASE_ON_JOIN = GameRules.m_46189_("seltevanGiveSuitcaseOnJoin",  GameRules.Category.PLAYER,   GameRules.BooleanValue.m_46250_(true));
        TABLET_SUMMON         = GameRules.m_46189_("seltevanTabletSummon",        GameRules.Category.PLAYER,   GameRules.BooleanValue.m_46250_(true));
        NPC_WALK_ZONES        = GameRules.m_46189_("seltevanNpcWalkZones",        GameRules.Category.MOBS,     GameRules.BooleanValue.m_46250_(true));
    }
}
