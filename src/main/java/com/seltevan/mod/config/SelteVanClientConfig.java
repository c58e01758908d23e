/*
 * Declares every client-side setting in one static initializer and builds them into a single
 * ForgeConfigSpec. Values are grouped into named sections with push and pop, and each handle is
 * kept in a public static field that other code reads. Keys such as "corner", "offsetX" and
 * "scale" repeat across sections and stay distinct only because each is defined under a different
 * pushed path. The aura music volume is also mirrored into a volatile float: ensureLoaded copies
 * the stored value in once the file has loaded, and save writes the live value back out.
 */
package com.seltevan.mod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Client-side display, sound and visual-effect settings: HUD readout placement
 * and size, music volumes, and how the Storm and creature deaths are drawn.
 */
public final class SelteVanClientConfig {

    /**
     * Assigned last in the static block from b.build(), after every handle below has been defined,
     * so the spec covers all of them once the class is initialised.
     */
    public static final ForgeConfigSpec SPEC;

    /**
     * Stored in the file by constant name, with TOP_RIGHT as the default; the offsets below are
     * measured in from whichever two edges this corner touches.
     */
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.Corner> ALMANAC_CORNER;
    /**
     * Range 0 to 1000 with default 6, the same bounds every offset pair in this class uses apart
     * from its default.
     */
    public static ForgeConfigSpec.IntValue ALMANAC_OFFSET_X;
    public static ForgeConfigSpec.IntValue ALMANAC_OFFSET_Y;
    /**
     * Range 0.5 to 2.0 with default 1.0; the timer's scale is the only one allowed to reach 4.0.
     */
    public static ForgeConfigSpec.DoubleValue ALMANAC_SCALE;

    /**
     * Defaults to false, while every other show flag in this class defaults to true.
     */
    public static ForgeConfigSpec.BooleanValue STORM_TIMER_SHOW;
    /**
     * Read alongside STORM_TIMER_SHOW; it narrows when the countdown appears and has no bearing
     * while that flag is off.
     */
    public static ForgeConfigSpec.BooleanValue STORM_TIMER_DURING_STORM;
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.Corner> STORM_TIMER_CORNER;
    public static ForgeConfigSpec.IntValue STORM_TIMER_OFFSET_X;
    public static ForgeConfigSpec.IntValue STORM_TIMER_OFFSET_Y;
    public static ForgeConfigSpec.DoubleValue STORM_TIMER_SCALE;

    /**
     * Lives alone in the storm_visuals section, and the storm_vfx camera and cloud-flash options
     * are described as also switching off while this is on.
     */
    public static ForgeConfigSpec.BooleanValue HIDE_STORM_VISUAL_DEBUFFS;

    public static ForgeConfigSpec.BooleanValue EUPHORIA_BAR_SHOW;
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.Corner> EUPHORIA_BAR_CORNER;
    public static ForgeConfigSpec.IntValue EUPHORIA_BAR_OFFSET_X;
    public static ForgeConfigSpec.IntValue EUPHORIA_BAR_OFFSET_Y;
    public static ForgeConfigSpec.DoubleValue EUPHORIA_BAR_SCALE;
    /**
     * Defaults to true; with it off the bar's fade is unconditional.
     */
    public static ForgeConfigSpec.BooleanValue EUPHORIA_BAR_HOLD_READY;

    /**
     * The purse settings are declared here but defined last in the static block, so the file lists
     * its section after the floating blocks rather than in field order.
     */
    public static ForgeConfigSpec.BooleanValue SHARP_HUD_SHOW;
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.Corner> SHARP_HUD_CORNER;
    public static ForgeConfigSpec.IntValue SHARP_HUD_OFFSET_X;
    public static ForgeConfigSpec.IntValue SHARP_HUD_OFFSET_Y;

    public static ForgeConfigSpec.BooleanValue YEAR_HUD_SHOW;
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.Corner> YEAR_HUD_CORNER;
    public static ForgeConfigSpec.IntValue YEAR_HUD_OFFSET_X;
    public static ForgeConfigSpec.IntValue YEAR_HUD_OFFSET_Y;

    /**
     * Defined inside the year_display section next to the year readout, under the key showReel.
     */
    public static ForgeConfigSpec.BooleanValue YEAR_REEL_SHOW;

    /**
     * The persisted volume, range 0.0 to 1.0; the live float below is what is read from moment to
     * moment, and the two are synced only through ensureLoaded and save.
     */
    public static ForgeConfigSpec.DoubleValue AURA_MUSIC_VOLUME;
    /** Live copy of AURA_MUSIC_VOLUME that the sound code reads every tick and the slider writes. */
    public static volatile float auraMusicVolume = 1.0f;
    /**
     * Becomes true only after a successful read, so ensureLoaded keeps retrying until the config
     * is available and then stops for good; later edits to the file do not reach auraMusicVolume
     * through this method.
     */
    private static volatile boolean auraVolumeLoaded = false;

    /** Reads the persisted aura volume once, as soon as the config file is loaded. */
    public static void ensureLoaded() {
        // Once loaded, the live value is the source of truth and must not be overwritten by the
        // stored one, or a slider change not yet saved would be lost.
        if (auraVolumeLoaded) return;
        try {
            // The ForgeConfigSpec value throws IllegalStateException when read before its config
            // file has loaded, which is the case the catch below handles. The stored double is
            // narrowed to float here, so 0.5 arrives as 0.5f.
            auraMusicVolume = AURA_MUSIC_VOLUME.get().floatValue();
            // Set after the assignment, so a thrown read leaves the flag false and the next call
            // tries again.
            auraVolumeLoaded = true;
        } catch (IllegalStateException notLoadedYet) {
            // Keep the default until the config is loaded.
        }
    }

    /** Writes the live aura volume back to the config file. */
    public static void save() {
        // Widening float back to double can show float rounding in the file: a live 0.35f is
        // written as 0.3499999940395355.
        AURA_MUSIC_VOLUME.set((double) auraMusicVolume);
        // set alone changes only the in-memory value; this save call is what persists it to the
        // config file.
        AURA_MUSIC_VOLUME.save();
    }
    /**
     * Together with AMBIENT_MUSIC_VOLUME these form the sound section's ambient pair, with
     * defaults true and 1.0.
     */
    public static ForgeConfigSpec.BooleanValue AMBIENT_MUSIC_ENABLED;
    public static ForgeConfigSpec.DoubleValue AMBIENT_MUSIC_VOLUME;

    /**
     * Default 1.6, so torn-off pieces start slow and speed up, while FLOAT_RISE_EASING defaults to
     * 0.4 for the opposite curve.
     */
    public static ForgeConfigSpec.DoubleValue STORM_LIFT_RISE_EASING;

    public static ForgeConfigSpec.DoubleValue STORM_RAIN_DROPLET_SCALE;
    /**
     * A divisor on speed: at the default and maximum of 20.0 the rain moves at one twentieth of
     * vanilla speed, and values below 1.0, down to 0.1, make it faster than vanilla.
     */
    public static ForgeConfigSpec.DoubleValue STORM_RAIN_SLOWNESS;
    /**
     * Range 0.05 to 1.0 with default 0.5, half of vanilla's amount.
     */
    public static ForgeConfigSpec.DoubleValue STORM_RAIN_DENSITY;
    /**
     * Stored by constant name with HIGH as the default; the order LOW, MEDIUM, HIGH, ULTRA matches
     * the ascending particle ceilings listed in its comment.
     */
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.StormVfxQuality> STORM_VFX_QUALITY;
    /**
     * Default 4600, equal to the ULTRA ceiling in the comment, while the spec itself accepts
     * anything from 50 to 12000.
     */
    public static ForgeConfigSpec.IntValue STORM_VFX_MAX_PARTICLES;
    public static ForgeConfigSpec.BooleanValue STORM_VFX_DISTORTION;
    public static ForgeConfigSpec.BooleanValue STORM_VFX_CAMERA;
    /**
     * Defaults to false, and the three storm_rain values above are described as taking effect only
     * while this is on.
     */
    public static ForgeConfigSpec.BooleanValue STORM_VANILLA_RAIN;
    public static ForgeConfigSpec.BooleanValue STORM_VFX_FLASHES;

    public static ForgeConfigSpec.BooleanValue UMBRELLA_LIGHT;
    /**
     * Range 1 to 15, the span of block light levels, with default 12.
     */
    public static ForgeConfigSpec.IntValue UMBRELLA_LIGHT_LEVEL;
    public static ForgeConfigSpec.BooleanValue CROSSING_FLASH;
    /**
     * Range 0.2 to 1.0 with default 1.0, so the flash is fully opaque unless lowered.
     */
    public static ForgeConfigSpec.DoubleValue CROSSING_FLASH_STRENGTH;

    public static ForgeConfigSpec.BooleanValue DEATH_VFX_ENABLED;
    /**
     * Three levels against StormVfxQuality's four, with HIGH as the default for both.
     */
    public static ForgeConfigSpec.EnumValue<SelteVanClientConfig.DeathVfxQuality> DEATH_VFX_QUALITY;
    public static ForgeConfigSpec.IntValue DEATH_VFX_MAX_PARTICLES;
    /**
     * In blocks, 4 to 256, default 32; with the default, the tiers in its comment end at 32, 64
     * and 128 blocks.
     */
    public static ForgeConfigSpec.IntValue DEATH_VFX_DISTANCE;
    public static ForgeConfigSpec.BooleanValue DEATH_VFX_FLASH;
    public static ForgeConfigSpec.BooleanValue DEATH_VFX_GROUND;
    public static ForgeConfigSpec.DoubleValue DEATH_VFX_DENSITY;
    /**
     * In seconds, 0.4 to 2.5, default 1.2, which is longer than the one second its comment gives
     * for the creature's removal.
     */
    public static ForgeConfigSpec.DoubleValue DEATH_VFX_DURATION;

    public static ForgeConfigSpec.BooleanValue FLOAT_ENABLED;
    public static ForgeConfigSpec.IntValue FLOAT_RADIUS;
    public static ForgeConfigSpec.IntValue FLOAT_MAX_ACTIVE;
    /**
     * A rate rather than a count, 0.05 to 50.0 per second; at the default 1.2, about 72 groups
     * leave the ground each minute, limited by FLOAT_MAX_ACTIVE.
     */
    public static ForgeConfigSpec.DoubleValue FLOAT_SPAWN_PER_SECOND;
    /**
     * This and FLOAT_LIFE_MAX_MS are range-checked separately from 250 to 600000, so the spec
     * alone accepts a max below the min.
     */
    public static ForgeConfigSpec.IntValue FLOAT_LIFE_MIN_MS;
    public static ForgeConfigSpec.IntValue FLOAT_LIFE_MAX_MS;
    /**
     * Like the lifetimes, riseMin and riseMax are range-checked separately from 0.0 to 512.0 and
     * are not ordered by the spec.
     */
    public static ForgeConfigSpec.DoubleValue FLOAT_RISE_MIN;
    public static ForgeConfigSpec.DoubleValue FLOAT_RISE_MAX;
    public static ForgeConfigSpec.DoubleValue FLOAT_RISE_EASING;
    public static ForgeConfigSpec.IntValue FLOAT_SURFACE_DEPTH;
    public static ForgeConfigSpec.DoubleValue FLOAT_DRIFT;
    public static ForgeConfigSpec.DoubleValue FLOAT_SPIN_DEGREES;
    public static ForgeConfigSpec.DoubleValue FLOAT_TILT_DEGREES;
    public static ForgeConfigSpec.DoubleValue FLOAT_FADE_TAIL;

    static {
        // Each push adds a level to the builder's current path and each pop removes one; every
        // push below is matched by a pop before the next section, so all values sit exactly one
        // level deep.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Pushed without a section comment, unlike most sections below.
        b.push("storm_almanac");
        // Each string passed to comment becomes its own comment line above the key in the written
        // file.
        ALMANAC_CORNER = b.comment("Which screen corner the Storm Almanac dial hangs from.",
                        "The dial folds toward whichever edge this corner is on, so a bottom corner",
                        "collapses downward rather than up.")
                .defineEnum("corner", Corner.TOP_RIGHT);
        // Arguments are key, default, minimum and maximum; the default 6 must lie inside 0 to
        // 1000.
        ALMANAC_OFFSET_X = b.comment("Distance in from the left or right screen edge, in GUI pixels.",
                        "GUI pixels, not monitor pixels — at GUI scale 4 one of these is four real ones.")
                .defineInRange("offsetX", 6, 0, 1000);
        ALMANAC_OFFSET_Y = b.comment("Distance in from the top or bottom screen edge, in GUI pixels.",
                        "Bottom corners leave room for the hotbar automatically; this is on top of that.")
                .defineInRange("offsetY", 6, 0, 1000);
        ALMANAC_SCALE = b.comment("Size of the dial. 1.0 is 48x48 GUI pixels.",
                        "Below about 0.75 the readout stops being legible — the font does not scale",
                        "smoothly, it just loses pixels.")
                .defineInRange("scale", 1.0, 0.5, 2.0);
        b.pop();

        // A comment placed before push attaches to the section itself rather than to the first
        // value in it.
        b.comment("The Storm's countdown: how long until it lands, and then until it passes.").push("storm_timer");
        // define with a boolean default creates a BooleanValue, here false.
        STORM_TIMER_SHOW = b.comment("Show the countdown at all.",
                        "Off by default: a permanent four-digit readout in the corner is a strong",
                        "thing to put on somebody's screen unasked, and the Reverse-Rain sky and the",
                        "chat warnings already say a Storm is coming. Switch it on in the mod's",
                        "settings screen (Mods → Reverse Eon → Config → Display) when you want the",
                        "exact figure rather than the weather.",
                        "⚠️ Off hides the readout only. The Storm still arrives on time and still",
                        "strikes anyone it lands on unsheltered — this cannot opt you out of a world",
                        "event, it can only stop telling you about it.")
                .define("showTimer", false);
        // Defaults to true, so once switched on the timer runs through the Storm as well as the
        // warning.
        STORM_TIMER_DURING_STORM = b.comment("Keep counting once the Storm is overhead, down to when it passes.",
                        "With this off the countdown appears only during the warning, which is the",
                        "stretch where the number is an instruction rather than information.")
                .define("showDuringStorm", true);
        STORM_TIMER_CORNER = b.comment("Which screen corner the countdown hangs from.")
                .defineEnum("corner", Corner.TOP_LEFT);
        STORM_TIMER_OFFSET_X = b.comment("Distance in from the left or right screen edge, in GUI pixels.",
                        "GUI pixels, not monitor pixels — at GUI scale 4 one of these is four real ones.")
                .defineInRange("offsetX", 8, 0, 1000);
        STORM_TIMER_OFFSET_Y = b.comment("Distance in from the top or bottom screen edge, in GUI pixels.",
                        "Bottom corners leave room for the hotbar automatically; this is on top of that.")
                .defineInRange("offsetY", 8, 0, 1000);
        STORM_TIMER_SCALE = b.comment("Size of the countdown. 1.0 is a row of Nixie tubes about 96x50 GUI pixels.",
                        "The tubes' wire is drawn as geometry rather than typed, so unlike every",
                        "other readout in this mod it stays sharp at any size here.")
                .defineInRange("scale", 1.0, 0.5, 4.0);
        b.pop();

        // The storm_visuals section holds only this one value; its pop follows straight after.
        b.comment("How the Storm looks from inside it.").push("storm_visuals");
        HIDE_STORM_VISUAL_DEBUFFS = b.comment("An accessibility setting: Storm Syndrome without the tearing screen, the",
                        "double vision, the drifting view or the flashes in the clouds. The garbled text,",
                        "the ringing ears and the clock stay — and so does the Syndrome itself.",
                        "Also still strips any Blindness, Darkness or Nausea the Storm put on in older",
                        "versions; Blindness from anything else, such as a boss's spell, is kept.")
                .define("hideVisualDebuffs", false);

        b.pop();
        // Pushed directly after the storm_visuals pop, with no section comment of its own.
        b.push("euphoria_bar");
        EUPHORIA_BAR_SHOW = b.comment("Show the Euphoria charge bar — Moxie, Inspiration, Eureka, Virtue or bullets,",
                        "whichever the artifact in your Euphoria slot builds.",
                        "Turning this off hides the readout only; the charge still builds and spends.")
                .define("showBar", true);
        EUPHORIA_BAR_CORNER = b.comment("Which screen corner the bar hangs from.",
                        "Bottom-left by default: it is a background readout, and the middle of the",
                        "screen belongs to the crosshair and the hotbar.")
                .defineEnum("corner", Corner.BOTTOM_LEFT);
        EUPHORIA_BAR_OFFSET_X = b.comment("Distance in from the left or right screen edge, in GUI pixels.",
                        "GUI pixels, not monitor pixels — at GUI scale 4 one of these is four real ones.")
                .defineInRange("offsetX", 6, 0, 1000);
        // Same 0 to 1000 range and default 6 as the almanac, but its comment says it is measured
        // to the bar rather than to the label above it.
        EUPHORIA_BAR_OFFSET_Y = b.comment("Distance in from the top or bottom screen edge, in GUI pixels.",
                        "Measured to the bar itself. Its name and count sit ABOVE it and the anchor",
                        "accounts for them, so raising this never pushes the label off-screen.",
                        "A bottom corner sits at the very bottom — the hotbar is centred, so the",
                        "corners are free. Room is only made when the bar would truly run into it,",
                        "which happens at small window sizes and high GUI scales.")
                .defineInRange("offsetY", 6, 0, 1000);
        EUPHORIA_BAR_SCALE = b.comment("Size of the bar. 1.0 is 88x5 GUI pixels plus its label.",
                        "Below about 0.75 the label stops being legible — the font does not scale",
                        "smoothly, it just loses pixels.")
                .defineInRange("scale", 1.0, 0.5, 2.0);
        EUPHORIA_BAR_HOLD_READY = b.comment("Keep the bar on screen once the ability is actually usable, instead of fading it.",
                        "On by default. With this off the bar always fades after five seconds — which",
                        "hides it at the one moment it answers something: you have banked a full charge",
                        "and are choosing when to spend it.")
                .define("holdWhenReady", true);
        b.pop();

        // The year readout's corner, offsets and the reel toggle all live under this one section.
        b.push("year_display");
        YEAR_HUD_SHOW = b.comment("Show the current year in a screen corner.",
                        "The year still changes when this is off — this only hides the readout.")
                .define("showYear", true);
        YEAR_HUD_CORNER = b.comment("Which corner the year sits in.")
                .defineEnum("corner", Corner.TOP_RIGHT);
        // Default 4, tighter than the almanac's 6 and the timer's 8; both offsets here share the
        // usual 0 to 1000 range.
        YEAR_HUD_OFFSET_X = b.comment("Distance in from the left or right screen edge, in GUI pixels.")
                .defineInRange("offsetX", 4, 0, 1000);
        YEAR_HUD_OFFSET_Y = b.comment("Distance in from the top or bottom screen edge, in GUI pixels.")
                .defineInRange("offsetY", 4, 0, 1000);
        YEAR_REEL_SHOW = b.comment("Play the tape-reel cutscene when the Storm changes the year.",
                        "Cosmetic only: with this off the year still changes, you just are not shown it.")
                .define("showReel", true);
        b.pop();

        b.push("sound");
        // The spec value that ensureLoaded and save mirror through the auraMusicVolume float.
        AURA_MUSIC_VOLUME = b.comment("Volume of the aura music, 0.0 (silent) to 1.0 (full).",
                        "The same slider that appears in Music & Sound Options.")
                .defineInRange("auraMusicVolume", 1.0, 0.0, 1.0);
        // Defaults to true, so the replacement music is on until a player turns it off.
        AMBIENT_MUSIC_ENABLED = b.comment("Replace the game's menu and world music with Reverse Eon's own.",
                        "Off gives you Minecraft's music back; it does not leave the game silent.",
                        "Has no effect without the Reverse Eon Soundtrack mod installed.")
                .define("ambientMusic", true);
        AMBIENT_MUSIC_VOLUME = b.comment("Volume of that music, 0.0 (silent) to 1.0 (full).",
                        "Multiplied by the game's own Music slider, never louder than it.")
                .defineInRange("ambientMusicVolume", 1.0, 0.0, 1.0);
        b.pop();

        // A single-value section kept apart from storm_floating_blocks so the two easings can
        // differ.
        b.comment("Pieces the Storm tears off real buildings, as opposed to the drifting copies above.").push("storm_lift");
        STORM_LIFT_RISE_EASING = b.comment("Shape of the climb for pieces torn off a real building.",
                        "Above 1.0 the piece barely moves at first and then accelerates, as though it",
                        "were being pulled loose. Below 1.0 it launches and then hangs.",
                        "⚠️ Separate from the drifting copies' own riseEasing on purpose. Loose debris",
                        "reads well flung upward, but a roof section doing the same looks fired out of",
                        "the building rather than drawn out of it.")
                .defineInRange("liftRiseEasing", 1.6, 0.05, 3.0);
        b.pop();

        b.comment("The Storm's rain, which falls upward. Ordinary rain is unaffected.").push("storm_rain");
        // Range 0.25 to 8.0 with default 4.0, four times vanilla size, so the default already
        // changes the rain.
        STORM_RAIN_DROPLET_SCALE = b.comment("How much larger the droplets are than vanilla's. 1.0 leaves them alone.",
                        "Larger values stretch the rain texture, so each streak covers more sky.",
                        "⚠️ HAS NO EFFECT WITH SHADER PACKS. Shaders draw the droplets themselves in",
                        "their own weather pass and ignore this texture, so only players without a",
                        "shader pack will see this setting do anything. Direction and speed still",
                        "work with shaders, because those come from the geometry rather than the",
                        "texture. Confirmed by testing, not assumed.")
                .defineInRange("dropletScale", 4.0, 0.25, 8.0);
        STORM_RAIN_SLOWNESS = b.comment("How much slower the rain travels than vanilla. 1.0 is vanilla speed,",
                        "2.0 is half speed. Higher makes the climb more deliberate.",
                        "Defaults to the top of the range: at 20x the rain barely crawls upward,",
                        "which is what sells the Storm as time running backwards rather than as",
                        "weather blowing the wrong way.")
                .defineInRange("slowness", 20.0, 0.1, 20.0);
        // The lower bound 0.05 keeps some rain drawn; a value of zero cannot be stored.
        STORM_RAIN_DENSITY = b.comment("Fraction of vanilla's rain amount to draw, 0.05 to 1.0.",
                        "⚠️ This works by narrowing how far out rain is drawn around you, which is the",
                        "only lever vanilla exposes — so very low values thin the rain but also pull it",
                        "closer in rather than just spacing the drops out.")
                .defineInRange("density", 0.5, 0.05, 1.0);
        b.pop();

        b.comment("Light round the Equilibrium Umbrella, and the light crossing to and from the island.").push("light");
        UMBRELLA_LIGHT = b.comment("The Equilibrium Umbrella lights the ground round whoever is holding it - you, and",
                        "anyone else you can see. Drawn by your own game only.")
                .define("umbrellaLight", true);
        // The default 12 sits between values its comment names, two below a torch.
        UMBRELLA_LIGHT_LEVEL = b.comment("How bright that light is, as block light goes: 15 is a glowstone, 14 a torch.")
                .defineInRange("umbrellaLightLevel", 12, 1, 15);
        CROSSING_FLASH = b.comment("Light takes the screen as you cross to or from the island, and gives it back once",
                        "the world round you has loaded.")
                .define("crossingFlash", true);
        // The lower bound of 0.2 keeps the flash from being configured fully invisible.
        CROSSING_FLASH_STRENGTH = b.comment("How strong that light is at its brightest. Below 1 the world shows through it.")
                .defineInRange("crossingFlashStrength", 1.0, 0.2, 1.0);
        b.pop();

        // The four strings form a single comment for the mob_death_vfx section.
        b.comment("How creatures die: not a puff of smoke but the body coming undone — dissolving",
                "piece by piece into black dust with a little red glowing in it, drifting up and",
                "gone. Reverse Eon's bosses keep deaths of their own. What the Storm takes is torn",
                "apart instead. Drawn only by your own game; nothing here is sent.").push("mob_death_vfx");
        // Defaults to true, so the custom deaths replace the game's own unless switched off.
        DEATH_VFX_ENABLED = b.comment("Draw deaths this way at all. Off gives back the game's own.")
                .define("enabled", true);
        DEATH_VFX_QUALITY = b.comment("LOW: the body dissolving and a little dust. MEDIUM: all of it, fewer fragments.",
                        "HIGH: all of it.")
                .defineEnum("quality", DeathVfxQuality.HIGH);
        // A shared budget across all deaths at once, 20 to 5000, default 700.
        DEATH_VFX_MAX_PARTICLES = b.comment("Most death fragments alive at once, across every death on screen.")
                .defineInRange("maxParticles", 700, 20, 5000);
        DEATH_VFX_DISTANCE = b.comment("Within this many blocks a death is drawn in full; to twice it, reduced; to four",
                        "times it, the body alone. Further away the game's own death is left.")
                .defineInRange("distance", 32, 4, 256);
        DEATH_VFX_FLASH = b.comment("A brief soft flash where the body starts to go, and again as the last of it does.")
                .define("flashEnabled", true);
        DEATH_VFX_GROUND = b.comment("A ring of dust at the feet of a creature that dies on the ground.")
                .define("groundEffect", true);
        // A multiplier on fragment count, 0.1 to 2.0; at 0.5 a body comes apart into about half
        // its designed fragments.
        DEATH_VFX_DENSITY = b.comment("How many fragments a body comes apart into, 1.0 as designed.")
                .defineInRange("fragmentDensity", 1.0, 0.1, 2.0);
        DEATH_VFX_DURATION = b.comment("Seconds a body takes to burn away. The game removes the creature after one second",
                        "either way; this is only how long it is seen to go.")
                .defineInRange("duration", 1.2, 0.4, 2.5);
        b.pop();

        // The storm_vfx section comment spans three strings.
        b.comment("How The Storm looks: rain that climbs, air that bends, a world coming undone.",
                "All of it is drawn here, from one number the server sends once a second — nothing",
                "else about the Storm crosses the network.").push("storm_vfx");
        STORM_VFX_QUALITY = b.comment("How much of the Storm to draw.",
                        "LOW: a thin upward rain and a little fog.",
                        "MEDIUM: the rain near and close, the fog, the Storm's colours.",
                        "HIGH: the rain in three depths, dust, leaves and spray rising with it, the ground",
                        "coming apart, the air bending.",
                        "ULTRA: all of it, further out, with the colour splitting at the edges.",
                        "The screen effects (colour and bending) switch themselves off under a shader pack.")
                .defineEnum("quality", StormVfxQuality.HIGH);
        // Its default equals the highest ceiling in the list, so out of the box the quality
        // setting alone decides.
        STORM_VFX_MAX_PARTICLES = b.comment("Most of the Storm's particles alive at once. The quality sets its own ceiling",
                        "(600 / 1500 / 3000 / 4600); this can only lower it. The game's own Particles",
                        "setting (All / Decreased / Minimal) is applied on top.")
                .defineInRange("maxParticles", 4600, 50, 12000);
        STORM_VFX_DISTORTION = b.comment("Let the air bend while the Storm is overhead (HIGH and ULTRA).",
                        "Off leaves the colours and everything else.")
                .define("distortion", true);
        STORM_VFX_CAMERA = b.comment("Let the view drift and breathe very slightly at the height of the Storm.",
                        "Also off whenever 'Hide the Storm's blinding effects' is on, and scaled by the",
                        "game's own Distortion Effects and FOV Effects sliders.")
                .define("camera", true);
        // The comment is passed as three strings, so the file shows its middle sentence split over
        // two lines.
        STORM_VFX_FLASHES = b.comment("Faint flashes in the clouds overhead from the Storm's second phase on.",
                        "Soft and far off, never a strike. Off also while 'Hide the Storm's blinding", "effects' is on.")
                .define("cloudFlashes", true);
        // Defined last in storm_vfx, though the field is declared before STORM_VFX_FLASHES.
        STORM_VANILLA_RAIN = b.comment("Also draw the game's own rain, turned upward, under the Storm's.",
                        "Off by default: the Storm's rain is its own now, and the game's streaks drawn",
                        "under it read as a second, different rain. The storm_rain settings above only",
                        "do anything while this is on.")
                .define("vanillaRain", false);
        b.pop();

        // The storm_floating_blocks section tunes client-only copies, each value read
        // independently of the others.
        b.comment("The Storm's floating blocks: ghostly copies of nearby blocks drifting upward.",
                "Nothing in the world actually moves; these are copies drawn on your client only.")
                .push("storm_floating_blocks");
        FLOAT_ENABLED = b.comment("Draw floating block copies during The Storm at all.")
                .define("enabled", true);
        FLOAT_RADIUS = b.comment("How far around you groups are lifted from, in blocks.",
                        "Wider spreads them out; narrower crowds them around you.")
                .defineInRange("groupRadius", 80, 8, 192);
        // The minimum 0 is allowed, which leaves no groups in the air even while FLOAT_ENABLED is
        // true.
        FLOAT_MAX_ACTIVE = b.comment("Most groups in the air at once. Each is one to six joined blocks.",
                        "The main dial for density and for framerate.")
                .defineInRange("maxGroups", 18, 0, 500);
        FLOAT_SPAWN_PER_SECOND = b.comment("How many new groups leave the ground each second.",
                        "Low values read as a slow unravelling; high values as a storm of debris.")
                .defineInRange("groupsPerSecond", 1.2, 0.05, 50.0);
        // The underscores are only digit grouping: the default is 20000 ms, twenty seconds.
        FLOAT_LIFE_MIN_MS = b.comment("Shortest time a copy stays in the air, in milliseconds.")
                .defineInRange("lifeMinMillis", 20_000, 250, 600_000);
        // Default 110000 ms, so lifetimes range from 20 to 110 seconds out of the box; its comment
        // states the ordering is enforced at runtime, since the spec does not.
        FLOAT_LIFE_MAX_MS = b.comment("Longest time a copy stays in the air, in milliseconds.",
                        "A wide gap between min and max is what scatters copies across many different",
                        "heights at once, instead of every one of them sitting at the same altitude.",
                        "Clamped to at least lifeMinMillis at runtime, so the pair cannot be inverted.")
                .defineInRange("lifeMaxMillis", 110_000, 250, 600_000);
        // Default 7.0 blocks against riseMax's 70.0, a tenfold spread in how high copies end up.
        FLOAT_RISE_MIN = b.comment("Smallest total climb over a copy's whole lifetime, in blocks.")
                .defineInRange("riseMin", 7.0, 0.0, 512.0);
        FLOAT_RISE_MAX = b.comment("Largest total climb over a copy's whole lifetime, in blocks.",
                        "High values are what put copies up where you have to look up to see them.")
                .defineInRange("riseMax", 70.0, 0.0, 512.0);
        // An exponent-like shape from 0.05 to 3.0; 1.0 is linear, and the default 0.4 sits between
        // linear and the sharp 0.3 its comment describes.
        FLOAT_RISE_EASING = b.comment("Shape of the climb. Below 1.0 the copy leaves the ground quickly and then",
                        "slows the higher it gets, so it ends up hanging in the sky rather than",
                        "travelling at a constant speed the whole way.",
                        "1.0 is a straight line; 0.3 is a very sharp launch into a near-stop.")
                .defineInRange("riseEasing", 0.4, 0.05, 3.0);
        // Range 1 to 64, default 4; at 1 only the surface layer is eligible.
        FLOAT_SURFACE_DEPTH = b.comment("How many blocks below the surface a copy may be taken from.",
                        "1 lifts only the top layer; higher also pulls tree trunks and wall faces.",
                        "Large values start pulling up buried stone, which is what this avoids.")
                .defineInRange("surfaceDepth", 4, 1, 64);
        // In blocks, 0.0 to 32.0; at 0 copies rise with no sideways movement.
        FLOAT_DRIFT = b.comment("How far a copy drifts sideways on its way up, in blocks.",
                        "0 makes them rise dead straight.")
                .defineInRange("driftBlocks", 1.3, 0.0, 32.0);
        // Both angle caps allow up to 1440 degrees, four full turns, over a lifetime.
        FLOAT_SPIN_DEGREES = b.comment("Maximum spin around the vertical axis over a lifetime, in degrees.")
                .defineInRange("spinDegrees", 70.0, 0.0, 1440.0);
        FLOAT_TILT_DEGREES = b.comment("Maximum tumble away from upright over a lifetime, in degrees.")
                .defineInRange("tiltDegrees", 30.0, 0.0, 1440.0);
        // Capped at 0.9 so at least a tenth of each lifetime is spent at full size; at the default
        // 0.25 a 20-second copy shrinks over its last 5 seconds.
        FLOAT_FADE_TAIL = b.comment("Fraction of the lifetime spent shrinking away at the end, 0.0 to 0.9.",
                        "0 makes copies vanish instantly, which reads as a glitch after a long float.")
                .defineInRange("fadeTail", 0.25, 0.0, 0.9);
        b.pop();

        // The last section defined, so it appears last in the file.
        b.push("sharpodonty_purse");
        SHARP_HUD_SHOW = b.comment("Show your Sharpodonty balance in a screen corner.",
                        "You still earn and spend it with this off - this only hides the readout.")
                .define("showPurse", true);
        SHARP_HUD_CORNER = b.comment("Which corner the purse sits in.")
                .defineEnum("corner", Corner.BOTTOM_LEFT);
        SHARP_HUD_OFFSET_X = b.comment("Distance in from the left or right screen edge, in GUI pixels.")
                .defineInRange("offsetX", 4, 0, 1000);
        // Its comment says a bottom corner already clears the hotbar and XP bar, so this adds to
        // that gap rather than replacing it.
        SHARP_HUD_OFFSET_Y = b.comment("Distance in from the top or bottom screen edge, in GUI pixels.",
                        "A bottom corner already clears the hotbar and XP bar before this is applied.")
                .defineInRange("offsetY", 4, 0, 1000);
        b.pop();

        // build turns everything defined above into the spec; no value can be added after this
        // point.
        SPEC = b.build();
    }

    /**
     * Constant names are what the config file stores and accepts, so renaming one changes the
     * accepted setting values.
     */
    public enum StormVfxQuality { LOW, MEDIUM, HIGH, ULTRA }

    public enum DeathVfxQuality { LOW, MEDIUM, HIGH }

    /** Which screen corner a HUD readout hangs from. */
    public enum Corner { TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT }

    /**
     * Private so the class stays a holder of static settings and cannot be instantiated.
     */
    private SelteVanClientConfig() {}
}
