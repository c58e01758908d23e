/*
 * Builds the complete list of settings the config menu offers as ConfigOption entries, created
 * through the bool, enumeration and number factories. Each entry is tagged with one of the ten tab
 * names, a label, help text, a CLIENT or SERVER scope, the config value it edits, a supplier for
 * that value's spec, and a group name passed through in(...). The list is assembled on the first
 * call to all() and kept in a static field, so every later call hands back that same instance.
 * TABS and ICONS are parallel arrays in menu order. The private helpers at the end turn the raw
 * double behind a number option into the text shown beside it.
 */
package com.seltevan.mod.client.config;

import com.seltevan.mod.config.SelteVanCommonConfig;

import java.util.ArrayList;
import java.util.List;

/** Every option the menu shows. */
public final class ConfigCatalog {

    /**
     * Every member is static, and the private constructor keeps the class from being instantiated.
     */
    private ConfigCatalog() {}

    // In menu order.
    public static final String TAB_SCREEN   = "On screen";
    /**
     * Each tab constant is also the first argument of every factory call in all(), so changing a
     * string here changes the tab for every option built with it.
     */
    public static final String TAB_EFFECTS  = "Effects";
    public static final String TAB_SOUND    = "Sound";
    public static final String TAB_STORM    = "The Storm";
    public static final String TAB_AURA     = "Aura & Arcanist";
    public static final String TAB_YEAR     = "Year";
    public static final String TAB_SUITCASE = "Suitcase & Island";
    public static final String TAB_CRITTERS = "Critters";
    public static final String TAB_PEOPLE   = "People & Coin";
    public static final String TAB_DEPTH    = "Depth of Myth";

    /**
     * Ten entries, in the same order as the constants above. ICONS also holds ten entries, one per
     * position, so adding, removing or reordering a tab here means doing the same there to keep
     * the positions matched.
     */
    public static final String[] TABS = {
            TAB_SCREEN, TAB_EFFECTS, TAB_SOUND, TAB_STORM, TAB_AURA,
            TAB_YEAR, TAB_SUITCASE, TAB_CRITTERS, TAB_PEOPLE, TAB_DEPTH
    };
    /**
     * One symbol per TABS position: the first belongs to the On screen tab, the last to the Depth
     * of Myth tab.
     */
    public static final String[] ICONS = {"▣", "✧", "♪", "☁", "✺", "⌛", "✉", "❀", "☺", "≋"};

    /**
     * Null until all() has finished its first build. After that it holds the finished list, which
     * is returned on every call.
     */
    private static List<ConfigOption> cache;

    /**
     * Builds the list once and returns it. Later calls return the same object, so a caller that
     * adds to or removes from it changes what every other caller sees. Entries appear in the order
     * they are added, and that order is not grouped by tab: Storm, Aura, People and Effects
     * options arrive in several separate runs spread down the method.
     */
    public static List<ConfigOption> all() {
        // Fast path for every call after the first complete build.
        if (cache != null) return cache;
        // The list is built locally and only published to cache at the end. An exception part-way
        // through therefore leaves cache null, and the next call starts the build over.
        List<ConfigOption> o = new ArrayList<>();

        // ===== On screen ========================================================
        o.add(ConfigOption.bool(TAB_SCREEN, "Show the year on screen",
                "The year still changes when this is off — this only hides the readout.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_SHOW, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The year"));
        // Enumeration and bool calls take only the tab, label, help text, scope, value and spec
        // supplier; number calls add three figures and a formatter. The spec is passed as a
        // lambda, so the SPEC field is read when the supplier is called rather than when this list
        // is built.
        o.add(ConfigOption.enumeration(TAB_SCREEN, "Year corner",
                "Which corner of the screen the year sits in.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_CORNER, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The year"));
        // Client values are named through the fully qualified SelteVanClientConfig, which is not
        // imported; only SelteVanCommonConfig is. The formatter truncates to a whole number before
        // adding the unit, so 12.0 shows as "12 px" and 12.9 also as "12 px".
        o.add(ConfigOption.number(TAB_SCREEN, "Year offset from side",
                "Distance in from the left or right edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_OFFSET_X, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 64, 0, v -> (long) v + " px").in("The year"));
        // Formatted the same way as the side offset above, and the two year offsets share the
        // figures 0 and 64.
        o.add(ConfigOption.number(TAB_SCREEN, "Year offset from top",
                "Distance in from the top or bottom edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.YEAR_HUD_OFFSET_Y, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 64, 0, v -> (long) v + " px").in("The year"));
        o.add(ConfigOption.bool(TAB_SCREEN, "Show the purse",
                "The Sharpodonty counter. Off hides it entirely; the money still works.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.SHARP_HUD_SHOW, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The purse"));
        o.add(ConfigOption.enumeration(TAB_SCREEN, "Purse corner",
                "Which corner of the screen the purse sits in.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.SHARP_HUD_CORNER, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The purse"));
        // The purse offsets pass 0 and 1000 where the year offsets pass 0 and 64. The (long) cast
        // drops any fraction, so 999.7 reads "999 px".
        o.add(ConfigOption.number(TAB_SCREEN, "Purse offset from side",
                "Distance in from the left or right edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.SHARP_HUD_OFFSET_X, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 1000, 0, v -> (long) v + " px").in("The purse"));
        o.add(ConfigOption.number(TAB_SCREEN, "Purse offset from top",
                "Distance in from the top or bottom edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.SHARP_HUD_OFFSET_Y, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 1000, 0, v -> (long) v + " px").in("The purse"));
        o.add(ConfigOption.enumeration(TAB_SCREEN, "Storm Almanac corner",
                "Where the pocket-watch dial hangs while the almanac is in hand.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_CORNER, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Storm Almanac"));
        o.add(ConfigOption.number(TAB_SCREEN, "Almanac offset from side",
                "Distance in from the left or right edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_OFFSET_X, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 200, 0, v -> (long) v + " px").in("Storm Almanac"));
        o.add(ConfigOption.number(TAB_SCREEN, "Almanac offset from top",
                "Distance in from the top or bottom edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_OFFSET_Y, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 200, 0, v -> (long) v + " px").in("Storm Almanac"));
        // Passes null in place of a formatter, where every offset in this tab passes a px lambda.
        // The figures 0.5 and 2.0 bracket the 0.75 legibility point named in the help text.
        o.add(ConfigOption.number(TAB_SCREEN, "Almanac size",
                "Below about 0.75 the readout stops being legible — the font loses pixels rather than shrinking.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.ALMANAC_SCALE, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.5, 2.0, 2, null).in("Storm Almanac"));
        o.add(ConfigOption.bool(TAB_SCREEN, "Show the Euphoria charge bar",
                "Moxie, Inspiration, Eureka, Virtue or bullets — whichever your Euphoria artifact builds. Off hides the readout only; the charge still builds and spends.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.EUPHORIA_BAR_SHOW, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Euphoria bar"));
        o.add(ConfigOption.enumeration(TAB_SCREEN, "Euphoria bar corner",
                "Which corner the charge bar hangs from.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.EUPHORIA_BAR_CORNER, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Euphoria bar"));
        o.add(ConfigOption.number(TAB_SCREEN, "Euphoria bar offset from side",
                "Distance in from the left or right edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.EUPHORIA_BAR_OFFSET_X, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 200, 0, v -> (long) v + " px").in("Euphoria bar"));
        o.add(ConfigOption.number(TAB_SCREEN, "Euphoria bar offset from top",
                "Distance in from the top or bottom edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.EUPHORIA_BAR_OFFSET_Y, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 200, 0, v -> (long) v + " px").in("Euphoria bar"));
        // Same figures, 0.5 and 2.0, and the same null formatter as the almanac size.
        o.add(ConfigOption.number(TAB_SCREEN, "Euphoria bar size",
                "Below about 0.75 the name and count stop being legible — the font loses pixels rather than shrinking.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.EUPHORIA_BAR_SCALE, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.5, 2.0, 2, null).in("Euphoria bar"));
        o.add(ConfigOption.bool(TAB_SCREEN, "Keep the bar up when ready",
                "Holds the bar on screen once the ability is usable instead of fading it after five seconds.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.EUPHORIA_BAR_HOLD_READY, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Euphoria bar"));
        o.add(ConfigOption.bool(TAB_SCREEN, "Show the Storm countdown",
                "Off by default. On, it counts down to the Storm. The Storm arrives either way.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_TIMER_SHOW, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Storm countdown"));
        o.add(ConfigOption.bool(TAB_SCREEN, "Keep counting during the Storm",
                "Also counts down to when the Storm passes, not only to when it lands.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_TIMER_DURING_STORM, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Storm countdown"));
        o.add(ConfigOption.enumeration(TAB_SCREEN, "Storm countdown corner",
                "Which corner of the screen the countdown hangs from.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_TIMER_CORNER, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Storm countdown"));
        o.add(ConfigOption.number(TAB_SCREEN, "Countdown offset from side",
                "Distance in from the left or right edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_TIMER_OFFSET_X, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 200, 0, v -> (long) v + " px").in("Storm countdown"));
        o.add(ConfigOption.number(TAB_SCREEN, "Countdown offset from top",
                "Distance in from the top or bottom edge.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_TIMER_OFFSET_Y, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 200, 0, v -> (long) v + " px").in("Storm countdown"));
        // The countdown size goes up to 4.0, twice the 2.0 used by the other size options in this
        // tab, and it also passes a null formatter.
        o.add(ConfigOption.number(TAB_SCREEN, "Countdown size",
                "Nixie tubes whose wire is drawn rather than typed, so they stay sharp at any size.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_TIMER_SCALE, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.5, 4.0, 2, null).in("Storm countdown"));

        // ===== Effects ========================================================
        o.add(ConfigOption.bool(TAB_EFFECTS, "Deaths burn away",
                "Reverse Eon's creatures burn away from the top into black dust, instead of the game's puff of smoke.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_ENABLED, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Deaths"));
        o.add(ConfigOption.enumeration(TAB_EFFECTS, "Death effect quality",
                "Low: the body and a little dust. Medium: all of it, fewer fragments. High: all of it.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_QUALITY, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Deaths"));
        // String.valueOf of the truncated value, so the count shows bare with no unit: 300.0
        // becomes "300".
        o.add(ConfigOption.number(TAB_EFFECTS, "Death fragments at most",
                "Across every death on screen at once.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_MAX_PARTICLES, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                20, 5000, 0, v -> String.valueOf((long) v)).in("Deaths"));
        // blocks() prints near-whole values without a decimal, so 32.0 shows as "32 blocks". The
        // figures run from 4 to 256.
        o.add(ConfigOption.number(TAB_EFFECTS, "Death effect distance",
                "Full within this, reduced to twice it, the body alone to four times it; the game's own death beyond.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_DISTANCE, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                4, 256, 0, ConfigCatalog::blocks).in("Deaths"));
        o.add(ConfigOption.bool(TAB_EFFECTS, "Death flash",
                "A brief soft flash where the body starts to go, and as the last of it does.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_FLASH, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Deaths"));
        o.add(ConfigOption.bool(TAB_EFFECTS, "Dust at the feet",
                "A ring of dust where a creature dies on the ground.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_GROUND, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Deaths"));
        // Plain string concatenation of a double, so 1.0 shows as "x1.0" and 0.5 as "x0.5", not as
        // a rounded figure.
        o.add(ConfigOption.number(TAB_EFFECTS, "Death fragment density",
                "How many fragments a body comes apart into. 1 as designed.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_DENSITY, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.1, 2.0, 2, v -> "x" + v).in("Deaths"));
        // The double is appended exactly as Java prints it, so 1.2 shows "1.2s". Unlike seconds()
        // there is no minutes form, and the 2.5 upper figure keeps the value well under a minute.
        o.add(ConfigOption.number(TAB_EFFECTS, "Death burn time",
                "How long a body takes to burn away.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.DEATH_VFX_DURATION, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.4, 2.5, 1, v -> v + "s").in("Deaths"));
        // Last entry of the first Effects run. The rest of the Effects tab is appended much later,
        // after the Storm building entries.
        o.add(ConfigOption.bool(TAB_EFFECTS, "Hide the Storm's blinding effects",
                "Storm Syndrome without the tearing screen, the double vision and the flashes. The clock still runs.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.HIDE_STORM_VISUAL_DEBUFFS, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The Storm's look"));

        // ===== Sound ===========================================================
        o.add(ConfigOption.number(TAB_SOUND, "Aura music volume",
                "The same slider that appears in Music & Sound Options.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.AURA_MUSIC_VOLUME, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.0, 1.0, 2, v -> v <= 0.001 ? "Off" : Math.round(v * 100) + "%").in("Music"));
        // Its neighbours pass a volume formatter, but as a bool this entry passes only the tab,
        // label, help, scope, value and supplier.
        o.add(ConfigOption.bool(TAB_SOUND, "Reverse Eon music",
                "Off gives you Minecraft's own music back, not silence.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.AMBIENT_MUSIC_ENABLED, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Music"));
        // Values at or below 0.001 read "Off" and anything higher becomes a rounded percentage:
        // 0.0 gives "Off", 0.004 gives "0%", 0.75 gives "75%". The aura music volume above uses
        // the same lambda.
        o.add(ConfigOption.number(TAB_SOUND, "Reverse Eon music volume",
                "Multiplied by the game's Music slider, never louder than it.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.AMBIENT_MUSIC_VOLUME, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.0, 1.0, 2, v -> v <= 0.001 ? "Off" : Math.round(v * 100) + "%").in("Music"));

        // ===== The Storm ======================================================
        o.add(ConfigOption.number(TAB_STORM, "Chance of a Manus raid",
                "Each Storm, the Manus may come for a Dove someone shelters under. Lose, and the Dove is destroyed.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.MANUS_RAID_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0.0, 1.0, 2, v -> v <= 0.001 ? "Off" : Math.round(v * 100) + "%").in("Manus raids"));
        // From here on most entries use SERVER scope and SelteVanCommonConfig through the import,
        // while client entries still spell out SelteVanClientConfig in full. The formatter
        // truncates, so 2.0 reads "Phase 2", and the figures passed are 2 and 3.
        o.add(ConfigOption.number(TAB_STORM, "Raid comes at phase",
                "Which phase of the Storm the raid is rolled at the start of.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.MANUS_RAID_PHASE, () -> SelteVanCommonConfig.SPEC,
                2, 3, 0, v -> "Phase " + (long) v).in("Manus raids"));
        o.add(ConfigOption.bool(TAB_STORM, "Raids need someone under a Dove",
                "On: only a player sheltering under a Dove brings a raid. Off: anyone near a Dove can.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.MANUS_RAID_NEEDS_SHELTER, () -> SelteVanCommonConfig.SPEC).in("Manus raids"));
        // Formats as minutes and seconds using integer division and %02d padding. 80 splits into 1
        // and 20, giving "1:20", the time the help text names; 95 gives "1:35"; 600 gives "10:00".
        o.add(ConfigOption.number(TAB_STORM, "An unguarded Dove holds for",
                "The fastest the Manus can take a Dove nobody defends. Never under 1:20.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.MANUS_RAID_MIN_FALL_SECONDS, () -> SelteVanCommonConfig.SPEC,
                80, 600, 0, v -> (long) v / 60 + ":" + String.format("%02d", (long) v % 60)).in("Manus raids"));
        // Same mm:ss lambda as the entry above: 60 reads "1:00" and 1800 reads "30:00".
        o.add(ConfigOption.number(TAB_STORM, "Hold the ground to win",
                "Holding out this long wins the raid, whatever waves are left.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.MANUS_RAID_HOLD_SECONDS, () -> SelteVanCommonConfig.SPEC,
                60, 1800, 0, v -> (long) v / 60 + ":" + String.format("%02d", (long) v % 60)).in("Manus raids"));
        // Unlike the raid chance, this formatter has no "Off" branch, so 0.0 shows as "0%" even
        // though the help text says 0 turns natural Storms off.
        o.add(ConfigOption.number(TAB_STORM, "Daily chance of a Storm",
                "Rolled once each dusk. 0 turns off natural Storms; /weather storm still works.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_DAILY_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0.0, 1.0, 2, v -> Math.round(v * 100) + "%").in("The Storm itself"));
        // Prefixes a plus sign to the rounded percentage: 0.1 reads "+10%" and 0.0 reads "+0%".
        o.add(ConfigOption.number(TAB_STORM, "Extra chance with Vertin here",
                "Added to the daily roll while Vertin is on the island.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_VERTIN_BONUS, () -> SelteVanCommonConfig.SPEC,
                0.0, 1.0, 2, v -> "+" + Math.round(v * 100) + "%").in("The Storm itself"));
        // ticks() divides by 20 to get seconds. 200 is 10 seconds and reads "10s"; 24000 is 1200
        // seconds and reads "20:00".
        o.add(ConfigOption.number(TAB_STORM, "How long a Storm lasts",
                "The whole event, all three phases.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_DURATION_TICKS, () -> SelteVanCommonConfig.SPEC,
                200, 24000, 0, ConfigCatalog::ticks).in("The Storm itself"));
        // seconds() keeps whole seconds under a minute, so 45 reads "45s" and 600 reads "10:00".
        o.add(ConfigOption.number(TAB_STORM, "Storm Syndrome: time to death",
                "From first standing in the Storm unsheltered. Half is the first stage, half the second.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_SYNDROME_SECONDS, () -> SelteVanCommonConfig.SPEC,
                10, 600, 0, ConfigCatalog::seconds).in("Storm Syndrome"));
        // percent() of 0.95 reads "95%". The figures stop at 0.95 rather than 1.0.
        o.add(ConfigOption.number(TAB_STORM, "Storm Syndrome: health worn away",
                "Of maximum health, by the end. Given back on reaching shelter in time.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_SYNDROME_MAX_HEALTH_LOSS, () -> SelteVanCommonConfig.SPEC,
                0.0, 0.95, 2, ConfigCatalog::percent).in("Storm Syndrome"));
        o.add(ConfigOption.bool(TAB_STORM, "The Storm unmakes mobs",
                "Every mob, torn apart and returned once it passes; nothing new spawns meanwhile but the Storm's own.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_UNMAKES_MOBS, () -> SelteVanCommonConfig.SPEC).in("Creatures"));
        // This entry and the next share the figures 1 and 3600, and nothing in this catalog keeps
        // the soonest at or below the latest.
        o.add(ConfigOption.number(TAB_STORM, "Soonest a mob is unmade",
                "Out in the Storm. Each mob has its own time between this and the latest.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_UNMAKE_SECONDS_MIN, () -> SelteVanCommonConfig.SPEC,
                1, 3600, 0, ConfigCatalog::seconds).in("Creatures"));
        o.add(ConfigOption.number(TAB_STORM, "Latest a mob is unmade",
                "Out in the Storm.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_UNMAKE_SECONDS_MAX, () -> SelteVanCommonConfig.SPEC,
                1, 3600, 0, ConfigCatalog::seconds).in("Creatures"));
        o.add(ConfigOption.bool(TAB_STORM, "Strike the unsheltered on arrival",
                "At the end of a warning, the Storm lands on anyone without umbrella, Knot or Dove.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_ARRIVAL_STRIKE, () -> SelteVanCommonConfig.SPEC).in("The Storm itself"));
        // Shown through seconds(): 30 reads "30s" and 90 reads "1:30". The lower figure is 0,
        // which reads "0s".
        o.add(ConfigOption.number(TAB_STORM, "Arrival strike",
                "Seconds of Storm Syndrome's clock the arrival takes at once. Thirty is straight into the second stage.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_ARRIVAL_STRIKE_SECONDS, () -> SelteVanCommonConfig.SPEC,
                0, 600, 0, ConfigCatalog::seconds).in("The Storm itself"));

        // ===== Aura & Arcanist ================================================
        o.add(ConfigOption.number(TAB_AURA, "Aura cooldown",
                "The same number for every colour. Ego pays double this.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.AURA_COOLDOWN_BASE, () -> SelteVanCommonConfig.SPEC,
                20, 72000, 0, ConfigCatalog::ticks).in("The aura"));
        // The aura cooldown above uses ticks(), and its upper figure 72000 reads "60:00" because
        // ticks() never rolls over into hours. This chance rounds to a whole percent: 0.125 gives
        // 12.5, which rounds to "13%".
        o.add(ConfigOption.number(TAB_AURA, "Chance of a special colour",
                "The odds when you roll with an Aura of Arcanum. Ego is never rolled.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.AURA_SPECIAL_ROLL_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0.0, 1.0, 2, v -> Math.round(v * 100) + "%").in("The aura"));
        // "Lv." followed by the truncated level: 50.0 reads "Lv.50" and 100.0 reads "Lv.100".
        o.add(ConfigOption.number(TAB_AURA, "Level needed for Ego",
                "On top of having worn every other colour once. Above the level cap makes Ego unobtainable.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.EGO_LEVEL_REQUIRED, () -> SelteVanCommonConfig.SPEC,
                1, 100, 0, v -> "Lv." + (long) v).in("The aura"));
        // ticks() on 20 reads "1s". On 30 it reads "1.5s", because 1.5 is not within 0.05 of a
        // whole number and so keeps one decimal.
        o.add(ConfigOption.number(TAB_AURA, "Requiem: time between hearts lost",
                "Requiem bleeds you while it is on. It never takes the last two hearts.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.REQUIEM_BLEED_TICKS, () -> SelteVanCommonConfig.SPEC,
                20, 600, 0, ConfigCatalog::ticks).in("The aura"));
        // Same figures, 20 and 600, and the same ticks() formatter as Requiem; 600 ticks reads
        // "30s".
        o.add(ConfigOption.number(TAB_AURA, "Ink: how often mobs lose you",
                "Anything hunting an Ink wearer forgets the trail on this cycle.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.INK_FORGET_TICKS, () -> SelteVanCommonConfig.SPEC,
                20, 600, 0, ConfigCatalog::ticks).in("The aura"));

        // ===== Year ==========================================================
        o.add(ConfigOption.bool(TAB_YEAR, "Storms change the year",
                "Off: the year stays put. The saved number is untouched, so turning it back on resumes from it.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.YEAR_ENABLED, () -> SelteVanCommonConfig.SPEC).in("The year"));
        // Zero is within the figures, and ticks(0) reads "0s". Scopes are mixed in this group: the
        // first two year entries are SERVER values and the cutscene toggle after them is CLIENT,
        // yet all three pass "The year" to in().
        o.add(ConfigOption.number(TAB_YEAR, "Safe during the year cutscene",
                "The world does not pause on a server, so this is what stops the cutscene being a free hit. 0 removes it.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.YEAR_IMMUNITY_TICKS, () -> SelteVanCommonConfig.SPEC,
                0, 400, 0, ConfigCatalog::ticks).in("The year"));
        // A CLIENT entry in a tab whose other entries are SERVER values, so its value comes from
        // SelteVanClientConfig.
        o.add(ConfigOption.bool(TAB_YEAR, "Play the year cutscene",
                "Yours only. With this off the year still changes, you are just not shown it happening.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.YEAR_REEL_SHOW, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The year"));

        // ===== People & Coin =================================================
        o.add(ConfigOption.bool(TAB_PEOPLE, "Lilya notices the Su-01\u0432e",
                "Greet her holding one, or sat on one, and she reacts to the broom instead of to you.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.LILYA_BROOM_INTEREST, () -> SelteVanCommonConfig.SPEC).in("Islanders"));
        o.add(ConfigOption.bool(TAB_PEOPLE, "One board for everyone",
                "On, the whole server reads the same postings — which is what makes it a board. Off gives each player their own.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.BOARD_PERSONAL, () -> SelteVanCommonConfig.SPEC).in("The Quest Board"));
        // Adds a "jobs" suffix to the truncated count: 8.0 reads "8 jobs". This entry and Most
        // postings share the figures 1 and 32.
        o.add(ConfigOption.number(TAB_PEOPLE, "Fewest postings",
                "Per player. A busier server gets this many times the number of people on it.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.BOARD_MIN, () -> SelteVanCommonConfig.SPEC,
                1, 32, 0, v -> (long) v + " jobs").in("The Quest Board"));
        o.add(ConfigOption.number(TAB_PEOPLE, "Most postings",
                "Per player. Raised to the minimum if set below it.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.BOARD_MAX, () -> SelteVanCommonConfig.SPEC,
                1, 32, 0, v -> (long) v + " jobs").in("The Quest Board"));
        // The truncated amount with a unit: 250.0 reads "250 mana", and the lower figure 0 reads
        // "0 mana".
        o.add(ConfigOption.number(TAB_PEOPLE, "Vertin set max mana",
                "Mana added while all four Vertin pieces are worn. 0 turns the set bonus off.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.OUTFIT_SET_MAX_MANA, () -> SelteVanCommonConfig.SPEC,
                0, 10000, 0, v -> (long) v + " mana").in("Vertin's outfit"));
        // The upper figure 86400 reads "1440:00" through seconds(), which has no hours form; 45
        // reads "45s".
        o.add(ConfigOption.number(TAB_PEOPLE, "Vertin set death save",
                "Seconds before the full set can pull its wearer out of a killing blow again.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.OUTFIT_RECORD_COOLDOWN, () -> SelteVanCommonConfig.SPEC,
                0, 86400, 0, ConfigCatalog::seconds).in("Vertin's outfit"));
        // Truncated count followed by a "c": 500.0 reads "500c". The upper figure is 32767.
        o.add(ConfigOption.number(TAB_PEOPLE, "Annuity unlock cost",
                "What a Gilded Annuity charges at its own panel before it will run.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ANNUITY_UNLOCK_COST, () -> SelteVanCommonConfig.SPEC,
                0, 32767, 0, v -> (long) v + "c").in("Coin"));
        // Two decimals through String.format: 1.5 reads "1.50x". The format follows the default
        // locale, so some locales print a comma instead of the point.
        o.add(ConfigOption.number(TAB_PEOPLE, "Annuity yield scale",
                "Scales what every cage produces. The other tap for how fast money enters a world.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ANNUITY_YIELD_MULT, () -> SelteVanCommonConfig.SPEC,
                0, 100, 2, v -> String.format("%.2fx", v)).in("Coin"));
        // The value is already counted in percent, so it is truncated and given a "%" without
        // percent()'s multiply by 100: 150.0 reads "150%".
        o.add(ConfigOption.number(TAB_PEOPLE, "Board reward scale",
                "Scales every reward the board pays. This is the tap for how fast money enters a world.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.BOARD_REWARD_PERCENT, () -> SelteVanCommonConfig.SPEC,
                0, 1000, 0, v -> (long) v + "%").in("The Quest Board"));
        o.add(ConfigOption.number(TAB_PEOPLE, "Sharpodonty lost on death",
                "How much of the purse is dropped when you die.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.SHARP_DEATH_LOSS_PERCENT, () -> SelteVanCommonConfig.SPEC,
                0, 100, 0, v -> (long) v + "%").in("Coin"));
        o.add(ConfigOption.bool(TAB_PEOPLE, "Give the Tome on first join",
                "The welcome book. Turn off for packs where Reverse Eon is not the starting point.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ONBOARDING_GIVE_TOME, () -> SelteVanCommonConfig.SPEC).in("First join"));
        o.add(ConfigOption.bool(TAB_PEOPLE, "Give the Timekeeper Suitcase",
                "One per world, to the first player who joins.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ONBOARDING_GIVE_SUITCASE, () -> SelteVanCommonConfig.SPEC).in("First join"));
        // Tagged TAB_STORM and the group "The Storm itself", even though it sits among People
        // entries in the list order.
        o.add(ConfigOption.bool(TAB_STORM, "Surviving a Storm unmakes the world",
                "IRREVERSIBLE: every Overworld build is undone, by design. Back your world up first.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ENABLE_WORLD_REVERT, () -> SelteVanCommonConfig.SPEC).in("The Storm itself"));
        o.add(ConfigOption.bool(TAB_STORM, "Storm monsters spawn",
                "Storm Skeletons and Zombies while the Storm is blowing.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_MONSTERS, () -> SelteVanCommonConfig.SPEC).in("Creatures"));

        // Start of a run of Aura entries that comes after Storm and People entries, so list order
        // and tab order part ways here.
        o.add(ConfigOption.number(TAB_AURA, "EXP per Storm hit",
                "Arcanist EXP each time the Storm hits you, every 2 seconds.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.EXP_STORM_HIT, () -> SelteVanCommonConfig.SPEC,
                0, 50, 0, v -> (long) v + " EXP").in("Arcanist EXP"));
        // Concatenation with figures from 0 to 1: 0.5 reads "x0.5" and 0 reads "x0.0".
        o.add(ConfigOption.number(TAB_AURA, "EXP while sheltered",
                "Multiplier while an umbrella or Hofmann Knot is protecting you. 0 stops progress entirely.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.EXP_SHELTER_MULT, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, v -> "x" + v).in("Arcanist EXP"));
        // Same truncated " EXP" label as the hit entry: 100.0 reads "100 EXP".
        o.add(ConfigOption.number(TAB_AURA, "EXP for surviving a Storm",
                "Paid once, when the Storm ends with you still standing.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.EXP_STORM_SURVIVE, () -> SelteVanCommonConfig.SPEC,
                0, 500, 0, v -> (long) v + " EXP").in("Arcanist EXP"));
        o.add(ConfigOption.number(TAB_AURA, "EXP per Storm mob killed",
                "Only mobs the Storm itself spawned.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.EXP_STORM_MOB_KILL, () -> SelteVanCommonConfig.SPEC,
                0, 100, 0, v -> (long) v + " EXP").in("Arcanist EXP"));
        o.add(ConfigOption.number(TAB_AURA, "EXP per mob killed with aura on",
                "Any mob, while your aura is active.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.EXP_AURA_MOB_KILL, () -> SelteVanCommonConfig.SPEC,
                0, 100, 0, v -> (long) v + " EXP").in("Arcanist EXP"));

        // Back on the People tab. seconds() shows 3600 as "60:00" and 30 as "30s".
        o.add(ConfigOption.number(TAB_PEOPLE, "Wait between wishes",
                "How long after a wish before the same player may wish again.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.WISH_COOLDOWN_SECONDS, () -> SelteVanCommonConfig.SPEC,
                0, 3600, 0, ConfigCatalog::seconds).in("Islanders"));
        // Plus sign and a truncated amount: 25.0 reads "+25".
        o.add(ConfigOption.number(TAB_PEOPLE, "Regard from a wish",
                "Affinity the fourth wish grants with each islander.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.WISH_REGARD_AMOUNT, () -> SelteVanCommonConfig.SPEC,
                0, 1000, 0, v -> "+" + (long) v).in("Islanders"));
        o.add(ConfigOption.number(TAB_PEOPLE, "Affinity from a flower",
                "How much an islander warms to you for one flower.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.AFFINITY_FLOWER_AMOUNT, () -> SelteVanCommonConfig.SPEC,
                0, 100, 0, v -> "+" + (long) v).in("Islanders"));
        // The upper figure 7200 reads "120:00" through seconds().
        o.add(ConfigOption.number(TAB_PEOPLE, "Wait between flowers",
                "How long before the same islander will accept another.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.AFFINITY_FLOWER_COOLDOWN_SECONDS, () -> SelteVanCommonConfig.SPEC,
                0, 7200, 0, ConfigCatalog::seconds).in("Islanders"));
        o.add(ConfigOption.number(TAB_PEOPLE, "Wait between conversations",
                "How long before talking to the same islander counts again.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.AFFINITY_TALK_COOLDOWN_SECONDS, () -> SelteVanCommonConfig.SPEC,
                0, 7200, 0, ConfigCatalog::seconds).in("Islanders"));
        // String.valueOf of the truncated value: 2000.0 reads "2000". The lower figure is 1, not
        // 0.
        o.add(ConfigOption.number(TAB_PEOPLE, "Highest affinity",
                "The ceiling every islander counts up to.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.AFFINITY_MAX, () -> SelteVanCommonConfig.SPEC,
                1, 2000, 0, v -> String.valueOf((long) v)).in("Islanders"));

        // ===== Suitcase & Island ==============================================
        o.add(ConfigOption.bool(TAB_SUITCASE, "Suitcase Tablet crafting",
                "The craft/smelt panel. Off by default — the system is still unstable.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.SUITCASE_CRAFTING, () -> SelteVanCommonConfig.SPEC).in("The Suitcase"));
        o.add(ConfigOption.bool(TAB_SUITCASE, "Ferry animals with the Suitcase",
                "Shift + right-click an animal you own to send it to the island dock.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.SUITCASE_FERRY_ANIMALS, () -> SelteVanCommonConfig.SPEC).in("The Suitcase"));
        o.add(ConfigOption.bool(TAB_SUITCASE, "Shared island arrival pad",
                "Sneak + right-click a Warp Pad to make it where visitors land. Personal pads still win.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ISLAND_SHARED_PAD, () -> SelteVanCommonConfig.SPEC).in("The island"));
        o.add(ConfigOption.bool(TAB_SUITCASE, "Only the keeper may move it",
                "Requires operator permission to set the shared pad — otherwise anyone decides where everyone lands.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ISLAND_SHARED_PAD_OP_ONLY, () -> SelteVanCommonConfig.SPEC).in("The island"));
        o.add(ConfigOption.bool(TAB_SUITCASE, "Fall damage on the island",
                "Off: the island is safe to fall on. Portals and mobs still hurt.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ISLAND_FALL_DAMAGE, () -> SelteVanCommonConfig.SPEC).in("The island"));
        o.add(ConfigOption.bool(TAB_SUITCASE, "Nether portals on the island",
                "Off: flint and steel refuses beside obsidian there, and says why.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ISLAND_NETHER_PORTALS, () -> SelteVanCommonConfig.SPEC).in("The island"));
        o.add(ConfigOption.bool(TAB_SUITCASE, "End portals on the island",
                "Off: an eye of ender will not go into a frame there.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.ISLAND_END_PORTALS, () -> SelteVanCommonConfig.SPEC).in("The island"));
        // seconds(0) reads "0s", the value the help text says removes the wait.
        o.add(ConfigOption.number(TAB_SUITCASE, "Wait between NPC summons",
                "From the tablet. 0 removes the wait.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.SUITCASE_SUMMON_COOLDOWN_SECONDS, () -> SelteVanCommonConfig.SPEC,
                0, 3600, 0, ConfigCatalog::seconds).in("The Suitcase"));

        // plain() rounds instead of truncating, so 0.6 reads "1" and 0 reads "0".
        o.add(ConfigOption.number(TAB_CRITTERS, "Critters you may keep",
                "How many critters one player can have bonded at once. 0 removes the cap.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.CRITTER_PET_CAP, () -> SelteVanCommonConfig.SPEC,
                0, 1000, 0, ConfigCatalog::plain).in("Critters"));
        // percent() rounds after multiplying by 100: 0.05 reads "5%" and 0.333 reads "33%".
        o.add(ConfigOption.number(TAB_CRITTERS, "Taming with dust",
                "Chance one Critters Dust bonds a wild critter.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.CRITTER_TAME_DUST, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("Critters"));
        o.add(ConfigOption.number(TAB_CRITTERS, "Taming with a can",
                "Chance one Critter Can bonds a wild critter.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.CRITTER_TAME_CAN, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("Critters"));
        // Has the "Off" branch that the two taming chances lack, so 0 reads "Off" here but "0%"
        // there.
        o.add(ConfigOption.number(TAB_CRITTERS, "Critters wandering in",
                "Chance every 30 s that a wild critter appears near you, where it lives.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.CRITTER_WANDER_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, v -> v <= 0.001 ? "Off" : Math.round(v * 100) + "%").in("Critters"));
        // plain() on a count: 12.0 reads "12". The figures run from 0 to 32.
        o.add(ConfigOption.number(TAB_CRITTERS, "Wild critters nearby, at most",
                "None wander in while this many are within 64 blocks.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.CRITTER_WANDER_CAP, () -> SelteVanCommonConfig.SPEC,
                0, 32, 0, ConfigCatalog::plain).in("Critters"));

        // The two fragment costs are the top and floor figures, and both share 1 and 64 with the
        // same plain() formatter.
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: fragments to sink, at 10m",
                "Mural Fragments the first step down costs.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_FRAGMENTS_TOP, () -> SelteVanCommonConfig.SPEC,
                1, 64, 0, ConfigCatalog::plain).in("The Depth"));
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: fragments to sink, at 90m",
                "Mural Fragments the last step down costs.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_FRAGMENTS_FLOOR, () -> SelteVanCommonConfig.SPEC,
                1, 64, 0, ConfigCatalog::plain).in("The Depth"));
        // blocks() on 1000 reads "1000 blocks". The lower figure is 64.
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: carried sideways",
                "How far each 10m step moves you.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_SINK_DISTANCE, () -> SelteVanCommonConfig.SPEC,
                64, 10000, 0, ConfigCatalog::blocks).in("The Depth"));
        // percent() of 0.25 reads "25%". The floor entry below uses the same figures and
        // formatter.
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: mobs appear, at 10m",
                "Chance every 2 s near each player.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_SPAWN_CHANCE_TOP, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("The Depth"));
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: mobs appear, at 100m",
                "Chance every 2 s near each player.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_SPAWN_CHANCE_FLOOR, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("The Depth"));
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: most mobs near you, 10m",
                "Spawning stops at this many.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_MOB_CAP_TOP, () -> SelteVanCommonConfig.SPEC,
                0, 64, 0, ConfigCatalog::plain).in("The Depth"));
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: most mobs near you, 100m",
                "Spawning stops at this many.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_MOB_CAP_FLOOR, () -> SelteVanCommonConfig.SPEC,
                0, 64, 0, ConfigCatalog::plain).in("The Depth"));
        // plain() rounds to a whole number, so 1.4 reads "1" and 1.5 reads "2" even though the
        // value can carry a fraction.
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: mob strength at 100m",
                "Extra health and damage; 1 is double.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_MOB_POWER_FLOOR, () -> SelteVanCommonConfig.SPEC,
                0, 10, 1, ConfigCatalog::plain).in("The Depth"));
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: Mural Fragment drop",
                "Looting adds 10% a level.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_FRAGMENT_DROP_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("The Depth"));
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: Rising Raindrop drop",
                "Chance a Myth mob drops one.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_RAINDROP_DROP_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("The Depth"));
        // The lower figure is 0.01 rather than 0, in line with the help text's warning to keep the
        // share above 0. percent(0.01) reads "1%".
        o.add(ConfigOption.number(TAB_DEPTH, "Depth: structures kept",
                "Share kept; above 0, or /locate hangs.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.DEPTH_STRUCTURE_CHANCE, () -> SelteVanCommonConfig.SPEC,
                0.01, 1, 2, ConfigCatalog::percent).in("The Depth"));

        // Client-side debris entries, appended under the Storm tab after the Depth entries.
        o.add(ConfigOption.bool(TAB_STORM, "Drifting debris",
                "Ghostly copies of nearby blocks rising during a Storm. Drawn on your screen only.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_ENABLED, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Drifting debris"));
        o.add(ConfigOption.number(TAB_STORM, "Debris reach",
                "How far around you groups are lifted from. Wider spreads them out; narrower crowds them in.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_RADIUS, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                8, 192, 0, ConfigCatalog::blocks).in("Drifting debris"));
        // String.valueOf of the truncated count: 120.0 reads "120" and 0 reads "0".
        o.add(ConfigOption.number(TAB_STORM, "Most debris at once",
                "Groups in the air at once, each one to six joined blocks. The dial that costs framerate.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_MAX_ACTIVE, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 500, 0, v -> String.valueOf((long) v)).in("Drifting debris"));
        // "/s" appended to the double as Java prints it: 0.05 reads "0.05/s" and 2.0 reads
        // "2.0/s".
        o.add(ConfigOption.number(TAB_STORM, "New debris each second",
                "Groups leaving the ground each second. Low reads as a slow unravelling; high as a storm of debris.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_SPAWN_PER_SECOND, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.05, 50, 2, v -> v + "/s").in("Drifting debris"));
        // millis() divides by 1000 and hands the result to seconds(): 1500 reads "1s", 90000 reads
        // "1:30", and the upper figure 600000 reads "10:00".
        o.add(ConfigOption.number(TAB_STORM, "Debris shortest flight",
                "How briefly a copy may stay in the air.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_LIFE_MIN_MS, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                250, 600000, 0, ConfigCatalog::millis).in("Drifting debris"));
        // Shares the figures 250 and 600000 with the shortest flight, and this catalog does not
        // hold one below the other.
        o.add(ConfigOption.number(TAB_STORM, "Debris longest flight",
                "A wide gap from the shortest scatters debris across many heights instead of one altitude.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_LIFE_MAX_MS, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                250, 600000, 0, ConfigCatalog::millis).in("Drifting debris"));
        // blocks() on a fraction: 2.5 reads "2.5 blocks", while 3.02 reads "3 blocks" because it
        // is within 0.05 of 3.
        o.add(ConfigOption.number(TAB_STORM, "Debris lowest climb",
                "The smallest total distance a copy rises over its whole flight.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_RISE_MIN, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 512, 1, ConfigCatalog::blocks).in("Drifting debris"));
        // Same figures, 0 and 512, and the same formatter as the lowest climb; nothing here keeps
        // the highest above the lowest.
        o.add(ConfigOption.number(TAB_STORM, "Debris highest climb",
                "High values are what put debris up where you have to look up to see it.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_RISE_MAX, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 512, 1, ConfigCatalog::blocks).in("Drifting debris"));
        // String.valueOf of the double: 1.0 reads "1.0" and 0.5 reads "0.5".
        o.add(ConfigOption.number(TAB_STORM, "Debris climb shape",
                "Below 1 a copy leaves the ground fast then slows, ending up hanging in the sky. 1 is a straight line.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_RISE_EASING, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.05, 3, 2, v -> String.valueOf(v)).in("Drifting debris"));
        o.add(ConfigOption.number(TAB_STORM, "Debris depth",
                "How far below the surface copies come from. 1 lifts only the top layer; large values pull up buried stone.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_SURFACE_DEPTH, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                1, 64, 0, ConfigCatalog::blocks).in("Drifting debris"));
        o.add(ConfigOption.number(TAB_STORM, "Debris sideways drift",
                "How far a copy wanders on its way up. 0 makes them rise dead straight.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_DRIFT, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 32, 1, ConfigCatalog::blocks).in("Drifting debris"));
        // degrees() truncates: 720.0 reads "720°". The upper figure 1440 equals four full turns of
        // 360.
        o.add(ConfigOption.number(TAB_STORM, "Debris spin",
                "Most a copy turns about upright over its flight.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_SPIN_DEGREES, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 1440, 0, ConfigCatalog::degrees).in("Drifting debris"));
        o.add(ConfigOption.number(TAB_STORM, "Debris tumble",
                "Most a copy tips over its flight.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_TILT_DEGREES, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 1440, 0, ConfigCatalog::degrees).in("Drifting debris"));
        // percent() on a fraction of the flight: 0.2 reads "20%" and 0 reads "0%".
        o.add(ConfigOption.number(TAB_STORM, "Debris fade out",
                "Fraction of the flight spent shrinking away. 0 makes copies vanish outright, which reads as a glitch.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.FLOAT_FADE_TAIL, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0, 1, 2, ConfigCatalog::percent).in("Drifting debris"));

        // Back to SERVER scope for the building entries. blocks(0) reads "0 blocks".
        o.add(ConfigOption.number(TAB_STORM, "Buildings torn open within",
                "How close to you the Storm physically pulls buildings apart. Everything taken is put back when it ends.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_LIFT_NEAR_RADIUS, () -> SelteVanCommonConfig.SPEC,
                0, 128, 0, ConfigCatalog::blocks).in("Buildings torn open"));
        // Truncated count: 4.0 reads "4". The figures run from 0 to 16.
        o.add(ConfigOption.number(TAB_STORM, "How fast a building comes apart",
                "Pieces torn off each claimed building every half-second.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_LIFT_CLUSTERS_PER_PHASE, () -> SelteVanCommonConfig.SPEC,
                0, 16, 0, v -> String.valueOf((long) v)).in("Buildings torn open"));
        o.add(ConfigOption.number(TAB_STORM, "Buildings taken at once",
                "Counted per storm phase, so the peak works on three times as many as the start.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_LIFT_STRUCTURES_PER_PHASE, () -> SelteVanCommonConfig.SPEC,
                0, 16, 0, v -> String.valueOf((long) v)).in("Buildings torn open"));
        // String.valueOf of the truncated count: 100000.0 reads "100000".
        o.add(ConfigOption.number(TAB_STORM, "Largest building claimed",
                "A base bigger than this is taken apart in sections rather than all at once.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_LIFT_MAX_STRUCTURE_BLOCKS, () -> SelteVanCommonConfig.SPEC,
                16, 100000, 0, v -> String.valueOf((long) v)).in("Buildings torn open"));
        o.add(ConfigOption.number(TAB_STORM, "Smallest thing that counts as a building",
                "Below this it is a fence post or a stray block, and the Storm leaves it alone.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_LIFT_MIN_STRUCTURE_BLOCKS, () -> SelteVanCommonConfig.SPEC,
                1, 4096, 0, v -> String.valueOf((long) v)).in("Buildings torn open"));
        o.add(ConfigOption.number(TAB_STORM, "Most blocks away at once",
                "The ceiling on how much of a build can be missing, and on how long the world takes to knit back.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.STORM_LIFT_MAX_BLOCKS, () -> SelteVanCommonConfig.SPEC,
                0, 100000, 0, v -> String.valueOf((long) v)).in("Buildings torn open"));
        // The one CLIENT entry in this group, with the same formatter as the debris climb shape:
        // 2.0 reads "2.0".
        o.add(ConfigOption.number(TAB_STORM, "How a torn piece leaves the building",
                "Above 1 it comes away slowly, then faster, as though pulled loose. Below 1 it launches, then hangs.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_LIFT_RISE_EASING, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.05, 3, 2, v -> String.valueOf(v)).in("Buildings torn open"));

        // The Effects tab resumes here, after the Storm runs, and these entries rejoin "The
        // Storm's look" group started near the top.
        o.add(ConfigOption.enumeration(TAB_EFFECTS, "Storm effects",
                "Low: thin rain. Medium: + colours. High: + depth, dust, the ground coming apart, bending air. Ultra: further.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_VFX_QUALITY, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The Storm's look"));
        // Truncated count: 8000.0 reads "8000". The lower figure is 50.
        o.add(ConfigOption.number(TAB_EFFECTS, "Storm particles at most",
                "The quality sets its own ceiling; this can only lower it. The game's Particles setting applies on top.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_VFX_MAX_PARTICLES, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                50, 8000, 0, v -> String.valueOf((long) v)).in("The Storm's look"));
        o.add(ConfigOption.bool(TAB_EFFECTS, "Bending air",
                "The view bends and its colours split a little at the Storm's height (High, Ultra). Off with shaders.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_VFX_DISTORTION, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The Storm's look"));
        o.add(ConfigOption.bool(TAB_EFFECTS, "Drifting view",
                "The view drifts and breathes a little at the Storm's height. Never while its blinding effects are hidden.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_VFX_CAMERA, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The Storm's look"));
        o.add(ConfigOption.bool(TAB_EFFECTS, "Flashes in the clouds",
                "Faint flashes overhead from the Storm's second phase on. Never while its blinding effects are hidden.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_VFX_FLASHES, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The Storm's look"));

        o.add(ConfigOption.bool(TAB_EFFECTS, "The game's own rain as well",
                "Draws the game's rain, turned upward, under the Storm's own. The three rain rows below need this on.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_VANILLA_RAIN, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("The Storm's look"));
        // "x" plus the double: 2.0 reads "x2.0" and 0.25 reads "x0.25".
        o.add(ConfigOption.number(TAB_EFFECTS, "Raindrop size",
                "How much larger than normal the upward rain is drawn. ⚠️ Does nothing under a shader pack.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_RAIN_DROPLET_SCALE, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.25, 8, 2, v -> "x" + v).in("The Storm's look"));
        // Same form: 0.1 reads "x0.1" and the upper figure 20 reads "x20.0", because the value
        // arrives as a double.
        o.add(ConfigOption.number(TAB_EFFECTS, "Rain slowness",
                "How much slower than normal rain the Storm climbs. 1 is normal speed, 2 is half.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_RAIN_SLOWNESS, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.1, 20, 1, v -> "x" + v).in("The Storm's look"));
        // percent(0.05) reads "5%" and percent(1) reads "100%".
        o.add(ConfigOption.number(TAB_EFFECTS, "Rain amount",
                "⚠️ Narrows how far out the rain is drawn, the only lever the game has, so low values pull it closer.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.STORM_RAIN_DENSITY, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.05, 1, 2, ConfigCatalog::percent).in("The Storm's look"));

        o.add(ConfigOption.bool(TAB_EFFECTS, "Umbrella light",
                "The Equilibrium Umbrella lights the ground round whoever holds it, you or anyone you see.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.UMBRELLA_LIGHT, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Light"));
        // plain() on 14 reads "14". The figures run from 1 to 15.
        o.add(ConfigOption.number(TAB_EFFECTS, "Umbrella light brightness",
                "As block light goes: 15 is a glowstone, 14 a torch.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.UMBRELLA_LIGHT_LEVEL, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                1, 15, 0, ConfigCatalog::plain).in("Light"));

        o.add(ConfigOption.bool(TAB_EFFECTS, "Light crossing to the island",
                "Light takes the screen as you step to or from the island, and gives it back once the world has loaded.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.CROSSING_FLASH, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC).in("Light"));
        // percent(0.2) reads "20%", the lower figure.
        o.add(ConfigOption.number(TAB_EFFECTS, "Crossing light strength",
                "How strong it is at its brightest. Below full, the world shows through it.",
                ConfigOption.Scope.CLIENT, com.seltevan.mod.config.SelteVanClientConfig.CROSSING_FLASH_STRENGTH, () -> com.seltevan.mod.config.SelteVanClientConfig.SPEC,
                0.2, 1, 2, ConfigCatalog::percent).in("Light"));

        // A Storm tab entry appended after the Effects light entries. seconds(0) reads "0s" and 60
        // reads "1:00".
        o.add(ConfigOption.number(TAB_STORM, "Umbrella wear",
                "Seconds of holding the Storm off per point of the umbrella's 900. 0 and it never wears.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.UMBRELLA_WEAR_SECONDS, () -> SelteVanCommonConfig.SPEC,
                0, 60, 0, ConfigCatalog::seconds).in("Shelter"));

        // Last entry. Anything new must be added above the cache assignment, or it will not be in
        // the list the method hands out.
        o.add(ConfigOption.bool(TAB_SUITCASE, "Pick up a shut Suitcase",
                "A plain right click on a shut Pocket Suitcase takes it straight back into your inventory.",
                ConfigOption.Scope.SERVER, SelteVanCommonConfig.SUITCASE_PICKUP_WHEN_SHUT, () -> SelteVanCommonConfig.SPEC).in("The Suitcase"));
        // Stored only after every add, so the cached list always holds the full set.
        cache = o;
        return o;
    }

    /**
     * Under a minute it truncates to whole seconds: 59.9 reads "59s". From 60 on, m is the whole
     * minutes and s the rounded remainder, padded to two digits: 125 gives m 2 and s 5, so "2:05".
     * 3600 gives "60:00", since there is no hours form.
     */
    private static String seconds(double sec) {
        if (sec < 60) return (long) sec + "s";
        long m = (long) (sec / 60);
        long s = Math.round(sec - m * 60);
        return m + ":" + (s < 10 ? "0" : "") + s;
    }

    /**
     * A value within 0.05 of a whole number prints as that number, otherwise with one decimal:
     * 12.03 reads "12 blocks", 12.3 reads "12.3 blocks", and 11.96 goes through Math.rint to "12
     * blocks". The one-decimal branch uses String.format, so its decimal mark follows the default
     * locale.
     */
    private static String blocks(double b) {
        return (Math.abs(b - Math.rint(b)) < 0.05 ? String.valueOf((long) Math.rint(b)) : String.format("%.1f", b)) + " blocks";
    }

    /**
     * The cast truncates toward zero: 359.9 reads "359°".
     */
    private static String degrees(double d) {
        return (long) d + "°";
    }

    /**
     * Math.round rounds half up: 2.5 reads "3" and 2.4 reads "2".
     */
    private static String plain(double v) {
        return String.valueOf(Math.round(v));
    }

    /**
     * Takes a fraction of one: 0.33 reads "33%" and 1.0 reads "100%". A value counted in percent
     * already would come out 100 times too large.
     */
    private static String percent(double f) {
        return Math.round(f * 100) + "%";
    }

    /**
     * Converts milliseconds to seconds and reuses seconds(): 1500 becomes 1.5, which truncates to
     * "1s", and 90000 becomes "1:30".
     */
    private static String millis(double ms) {
        return seconds(ms / 1000);
    }

    /**
     * Divides by 20 to get seconds. Under a minute it shows whole seconds when within 0.05 of one,
     * otherwise one decimal: 40 reads "2s" and 30 reads "1.5s".
     */
    private static String ticks(double t) {
        double sec = t / 20;
        if (sec < 60) return (Math.abs(sec - Math.rint(sec)) < 0.05 ? String.valueOf((long) Math.rint(sec)) : String.format("%.1f", sec)) + "s";
        // From a minute up it matches seconds(): 2400 ticks is 120 seconds and reads "2:00", and
        // 72000 ticks is 3600 seconds and reads "60:00".
        long m = (long) (sec / 60);
        long s = Math.round(sec - m * 60);
        return m + ":" + (s < 10 ? "0" : "") + s;
    }
}
