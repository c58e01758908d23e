/*
 * Defines the mod's common-side balance options as one Forge config spec. A static initializer
 * walks a single ForgeConfigSpec.Builder through named sections and defines each option with the
 * comment written into the file, a default, and for numbers an inclusive range. It stores the
 * returned handles in the public static fields that gameplay code reads. Sections are opened with
 * push and closed with pop, so a key's path in the file is the stack of pushed names at the moment
 * it is defined, not the order the fields are declared in. SPEC is built last, after every handle
 * exists, and the class itself is never instantiated.
 */
package com.seltevan.mod.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Reverse Eon balance options.
 */
public final class SelteVanCommonConfig
{
    /**
     * Holds every definition made in the static block once build runs at its end. The other fields
     * read from the file this spec is registered for, so the spec has to be registered with Forge
     * and its file loaded before those handles return configured values.
     */
    public static final ForgeConfigSpec SPEC;

    // --- Sharpodonty, The Depth of Myth, the Quest Board ---
    public static ForgeConfigSpec.IntValue SHARP_STORM_MIN;
    /**
     * Key sharpodonty.stormKillMax, paired with SHARP_STORM_MIN above it. The fields here are
     * grouped by topic, but each key's place in the file comes from the section pushed when it is
     * assigned, which for these is near the end of the static block.
     */
    public static ForgeConfigSpec.IntValue SHARP_STORM_MAX;
    /**
     * Key sharpodonty.manusKillMin, defaults 6 and 14 for the pair. Each value is checked against
     * 0 to 10000 on its own; the spec itself does not relate the minimum to the maximum.
     */
    public static ForgeConfigSpec.IntValue SHARP_MANUS_MIN;
    public static ForgeConfigSpec.IntValue SHARP_MANUS_MAX;
    /**
     * A whole percent of the purse, range 0 to 100, so a value can never exceed the entire
     * balance. At the default 25, a purse of 200 would lose 50.
     */
    public static ForgeConfigSpec.IntValue SHARP_DEATH_LOSS_PERCENT;
    /**
     * Key depth_of_myth.fragmentsAtTop, with DEPTH_FRAGMENTS_FLOOR below it as the other end of
     * the cost span. Both accept 1 to 64, so neither end of the span can be configured as free.
     */
    public static ForgeConfigSpec.IntValue DEPTH_FRAGMENTS_TOP;
    public static ForgeConfigSpec.IntValue DEPTH_FRAGMENTS_FLOOR;
    /**
     * Sideways blocks per 10m sink, range 64 to 10000, default 500.
     */
    public static ForgeConfigSpec.IntValue DEPTH_SINK_DISTANCE;
    /**
     * Rolled per player every two seconds. The default 0.04 averages one success per 50 seconds at
     * the top, and the floor's 0.35 about one per 5.7 seconds.
     */
    public static ForgeConfigSpec.DoubleValue DEPTH_SPAWN_CHANCE_TOP;
    public static ForgeConfigSpec.DoubleValue DEPTH_SPAWN_CHANCE_FLOOR;
    /**
     * Caps on nearby manifested mobs at the two ends of the zone, defaults 2 and 8, each in 0 to
     * 64. At 0, that end of the zone spawns nothing.
     */
    public static ForgeConfigSpec.IntValue DEPTH_MOB_CAP_TOP;
    public static ForgeConfigSpec.IntValue DEPTH_MOB_CAP_FLOOR;
    /**
     * A double from 0 to 10; the default 1.0 is the doubling described in its comment, and 0
     * leaves floor mobs as strong as top ones.
     */
    public static ForgeConfigSpec.DoubleValue DEPTH_MOB_POWER_FLOOR;
    /**
     * Both drop chances are plain fractions in 0 to 1: default 0.35 for fragments and 0.04 for
     * raindrops.
     */
    public static ForgeConfigSpec.DoubleValue DEPTH_FRAGMENT_DROP_CHANCE;
    public static ForgeConfigSpec.DoubleValue DEPTH_RAINDROP_DROP_CHANCE;
    /**
     * The range starts at 0.01, not 0, so the spec itself rejects the zero value its comment warns
     * against.
     */
    public static ForgeConfigSpec.DoubleValue DEPTH_STRUCTURE_CHANCE;
    /**
     * Key questboard.personalBoards. The default false serves one shared set of postings to
     * everyone.
     */
    public static ForgeConfigSpec.BooleanValue BOARD_PERSONAL;
    /**
     * Key questboard.minPostings with BOARD_MAX below it, defaults 5 and 10. Both accept 1 to 32
     * independently.
     */
    public static ForgeConfigSpec.IntValue BOARD_MIN;
    public static ForgeConfigSpec.IntValue BOARD_MAX;
    /**
     * An integer percent from 0 to 1000: 100 leaves rewards as shipped, 50 halves them, 1000 is
     * ten times, and 0 pays nothing.
     */
    public static ForgeConfigSpec.IntValue BOARD_REWARD_PERCENT;

    // --- Lilya ---
    public static ForgeConfigSpec.BooleanValue LILYA_BROOM_INTEREST;
    /**
     * Range 0 to 50 per broom sighting, default 2; LILYA_BROOM_INTEREST above decides whether the
     * reaction happens at all.
     */
    public static ForgeConfigSpec.IntValue LILYA_BROOM_AFFINITY;
    /**
     * Measured in ticks, unlike most cooldowns in this class, which are in seconds. 6000 ticks is
     * 300 seconds, and the ceiling 24000 is 1200 seconds, twenty minutes.
     */
    public static ForgeConfigSpec.IntValue LILYA_BROOM_COOLDOWN_TICKS;

    // --- The Storm ---
    public static ForgeConfigSpec.DoubleValue STORM_DAILY_CHANCE;
    /**
     * Key storm.manusRaidChance, default 0.35, checked against 0 to 1.
     */
    public static ForgeConfigSpec.DoubleValue MANUS_RAID_CHANCE;
    /**
     * An integer range of 2 to 3, so only those two phase numbers survive loading.
     */
    public static ForgeConfigSpec.IntValue MANUS_RAID_PHASE;
    public static ForgeConfigSpec.BooleanValue MANUS_RAID_NEEDS_SHELTER;
    /**
     * The range's minimum and the default are both 80, so a shorter time is refused by the spec
     * itself.
     */
    public static ForgeConfigSpec.IntValue MANUS_RAID_MIN_FALL_SECONDS;
    /**
     * Seconds, range 60 to 1800; the default 360 is six minutes.
     */
    public static ForgeConfigSpec.IntValue MANUS_RAID_HOLD_SECONDS;
    /**
     * Added to STORM_DAILY_CHANCE per its comment, so with Vertin present the defaults give 0.04 +
     * 0.05 = 0.09 on the dusk roll.
     */
    public static ForgeConfigSpec.DoubleValue STORM_VERTIN_BONUS;
    /**
     * Ticks at 20 per second: the range runs from 20 (one second) to 720000 (ten hours), and the
     * default 3600 is three minutes.
     */
    public static ForgeConfigSpec.IntValue STORM_DURATION_TICKS;
    /**
     * Seconds, range 10 to 600; at the default 60, each of the two stages lasts 30 seconds.
     */
    public static ForgeConfigSpec.IntValue STORM_SYNDROME_SECONDS;
    public static ForgeConfigSpec.BooleanValue STORM_UNMAKES_MOBS;
    /**
     * Both bounds accept 1 to 3600 seconds independently. The defaults of 20 and 90 spread
     * unmaking over a 70-second window.
     */
    public static ForgeConfigSpec.IntValue STORM_UNMAKE_SECONDS_MIN;
    public static ForgeConfigSpec.IntValue STORM_UNMAKE_SECONDS_MAX;
    /**
     * A fraction of maximum health, capped by the range at 0.95. For a player with 20 maximum
     * health, the default 0.75 is 15 points worn away by the end of the clock.
     */
    public static ForgeConfigSpec.DoubleValue STORM_SYNDROME_MAX_HEALTH_LOSS;
    /**
     * Phase starts are absolute ticks from the Storm's start, not durations. With the defaults
     * 1200 and 2400 inside a 3600-tick Storm, each of the three phases runs 1200 ticks, one
     * minute.
     */
    public static ForgeConfigSpec.IntValue STORM_PHASE2_TICK;
    public static ForgeConfigSpec.IntValue STORM_PHASE3_TICK;
    /**
     * Per piece, range 0 to 0.25; the default 0.20 across four worn pieces sums to 0.80.
     */
    public static ForgeConfigSpec.DoubleValue STORM_ARMOR_REDUCTION;
    public static ForgeConfigSpec.BooleanValue STORM_ARRIVAL_STRIKE;
    /**
     * Seconds, range 0 to 600. The default 30 is exactly half the default syndromeSeconds of 60.
     */
    public static ForgeConfigSpec.IntValue STORM_ARRIVAL_STRIKE_SECONDS;
    /**
     * The lift values share the storm section. The radius is in blocks (0 to 128, default 40), and
     * the total block budget ranges from 0 to 100000 with a default of 4000.
     */
    public static ForgeConfigSpec.IntValue STORM_LIFT_NEAR_RADIUS;
    public static ForgeConfigSpec.IntValue STORM_LIFT_MAX_BLOCKS;
    /**
     * Half a second is 10 ticks; range 0 to 16 pieces per building per step.
     */
    public static ForgeConfigSpec.IntValue STORM_LIFT_CLUSTERS_PER_PHASE;
    public static ForgeConfigSpec.IntValue STORM_LIFT_STRUCTURES_PER_PHASE;
    /**
     * Largest and smallest building sizes in blocks, defaults 2048 and 12. The ranges 16 to 100000
     * and 1 to 4096 are checked separately.
     */
    public static ForgeConfigSpec.IntValue STORM_LIFT_MAX_STRUCTURE_BLOCKS;
    public static ForgeConfigSpec.IntValue STORM_LIFT_MIN_STRUCTURE_BLOCKS;

    // --- Arcanist ---
    public static ForgeConfigSpec.IntValue ARC_MAX_LEVEL;
    /**
     * Key arcanist.expPerLevel. The ARC_* values sit directly in arcanist, while the EXP_* fields
     * further down sit one level deeper, in arcanist.exp_sources.
     */
    public static ForgeConfigSpec.IntValue ARC_EXP_PER_LEVEL;
    /**
     * At the default 0.004 per level, level 100 reaches exactly 0.40, the default
     * ARC_SPELL_POWER_CAP. The cap therefore only binds when the rate or the level cap is raised.
     */
    public static ForgeConfigSpec.DoubleValue ARC_SPELL_POWER_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue ARC_SPELL_POWER_CAP;
    /**
     * The same pairing holds for mana regen: 0.0015 × 100 levels = 0.15, the default cap.
     */
    public static ForgeConfigSpec.DoubleValue ARC_MANA_REGEN_PER_LEVEL;
    public static ForgeConfigSpec.DoubleValue ARC_MANA_REGEN_CAP;

    // --- The Vertin outfit ---
    public static ForgeConfigSpec.DoubleValue OUTFIT_SET_MAX_MANA;
    /**
     * Seconds, range 0 to 86400 (one day); the default 900 is fifteen minutes.
     */
    public static ForgeConfigSpec.IntValue OUTFIT_RECORD_COOLDOWN;
    /**
     * The range starts at 0.05, so the spec never allows a save onto zero health.
     */
    public static ForgeConfigSpec.DoubleValue OUTFIT_RECORD_HEALTH;
    /**
     * Both the default and the ceiling are 5.0 seconds, matching the history length named in its
     * comment.
     */
    public static ForgeConfigSpec.DoubleValue OUTFIT_RECORD_REWIND;
    /**
     * Blocks: the defaults are 17 without the coat and 24 with it. Each is accepted from 0 to 128
     * without reference to the other.
     */
    public static ForgeConfigSpec.DoubleValue OUTFIT_ALLY_RANGE;
    public static ForgeConfigSpec.DoubleValue OUTFIT_ALLY_RANGE_SET;
    /**
     * Spell-power fractions from 0 to 10: 0.18 for the wearer and 0.22 for allies in range.
     */
    public static ForgeConfigSpec.DoubleValue OUTFIT_SELF_SPELL_POWER;
    public static ForgeConfigSpec.DoubleValue OUTFIT_ALLY_SPELL_POWER;

    // --- The NPC Anchor ---
    public static ForgeConfigSpec.IntValue ANCHOR_OFFSET_Y;
    public static ForgeConfigSpec.IntValue ANCHOR_OFFSET_X;
    public static ForgeConfigSpec.IntValue ANCHOR_OFFSET_Z;
    /**
     * Range 0 to 64, default 10, narrower on the positive side than the offsets' own ranges.
     */
    public static ForgeConfigSpec.IntValue ANCHOR_MAX_OFFSET;
    /**
     * Key npc_anchor.territory, default false. It works together with ANCHOR_TERRITORY_RADIUS,
     * whose default of 0 means the toggle alone has no effect.
     */
    public static ForgeConfigSpec.BooleanValue ANCHOR_TERRITORY;
    public static ForgeConfigSpec.IntValue ANCHOR_TERRITORY_RADIUS;

    // --- Carbunclew critters ---
    public static ForgeConfigSpec.DoubleValue CRITTER_TAME_DUST;
    public static ForgeConfigSpec.DoubleValue CRITTER_TAME_CAN;
    /**
     * Range 0 to 1000, default 10, with 0 read as no cap per its comment.
     */
    public static ForgeConfigSpec.IntValue CRITTER_PET_CAP;
    /**
     * Blocks, range 8 to 256, default 48; the floor of 8 keeps the teleport distance above
     * point-blank.
     */
    public static ForgeConfigSpec.IntValue CRITTER_LEASH_RADIUS;
    /**
     * A per-player chance every 30 seconds, default 0.35. CRITTER_WANDER_CAP below, 0 to 32 with
     * default 4, suppresses it when enough wild critters are near.
     */
    public static ForgeConfigSpec.DoubleValue CRITTER_WANDER_CHANCE;
    public static ForgeConfigSpec.IntValue CRITTER_WANDER_CAP;
    /**
     * Range 1 to 100000, default 40; the floor of 1 keeps every level from costing nothing.
     */
    public static ForgeConfigSpec.IntValue CRITTER_XP_BASE;
    /**
     * Birth health spans 10 to 30 by default. Each bound accepts 1 to 1024 on its own.
     */
    public static ForgeConfigSpec.IntValue CRITTER_HP_MIN;
    public static ForgeConfigSpec.IntValue CRITTER_HP_MAX;
    /**
     * The armour bounds top out at 30, the same ceiling vanilla puts on the armour attribute; the
     * defaults are 5 and 10.
     */
    public static ForgeConfigSpec.IntValue CRITTER_DEF_MIN;
    public static ForgeConfigSpec.IntValue CRITTER_DEF_MAX;
    /**
     * Attack damage defaults are 5 and 20, each bound in 0 to 256.
     */
    public static ForgeConfigSpec.IntValue CRITTER_ATK_MIN;
    public static ForgeConfigSpec.IntValue CRITTER_ATK_MAX;
    /**
     * Speeds are in the movement-speed attribute's units, defaults 0.20 to 0.30, each bound in
     * 0.05 to 1.0.
     */
    public static ForgeConfigSpec.DoubleValue CRITTER_SPEED_MIN;
    public static ForgeConfigSpec.DoubleValue CRITTER_SPEED_MAX;

    // --- The Gilded Annuity ---
    public static ForgeConfigSpec.IntValue ANNUITY_UNLOCK_COST;
    /**
     * A double from 0 to 100; 1.0 leaves yields as shipped, and 0 produces nothing per cycle.
     */
    public static ForgeConfigSpec.DoubleValue ANNUITY_YIELD_MULT;
    /**
     * A double from 0 to 10; 1.0 leaves upgrade prices as shipped.
     */
    public static ForgeConfigSpec.DoubleValue ANNUITY_UPGRADE_COST_MULT;

    // --- Arcanist EXP ---
    public static ForgeConfigSpec.IntValue EXP_STORM_HIT;
    /**
     * The boolean phase scaling and the multipliers below all sit in arcanist.exp_sources: 2.0 for
     * the hat, +0.25 for Gold, and 0.4 while sheltered.
     */
    public static ForgeConfigSpec.BooleanValue EXP_STORM_PHASE_SCALES;
    public static ForgeConfigSpec.DoubleValue EXP_VERTIN_HAT_MULT;
    public static ForgeConfigSpec.DoubleValue EXP_GOLD_AURA_BONUS;
    public static ForgeConfigSpec.DoubleValue EXP_SHELTER_MULT;
    /**
     * A double, so fractional EXP per mana is allowed; the default 0.0 switches this source off.
     */
    public static ForgeConfigSpec.DoubleValue EXP_SPELL_CAST_PER_MANA;
    /**
     * The kill and survival rewards default to 0 and are therefore off until set. Kills accept up
     * to 10000 and survival up to 100000.
     */
    public static ForgeConfigSpec.IntValue EXP_AURA_MOB_KILL;
    public static ForgeConfigSpec.IntValue EXP_STORM_MOB_KILL;
    public static ForgeConfigSpec.IntValue EXP_STORM_SURVIVE;

    // --- Aura ---
    public static ForgeConfigSpec.IntValue AURA_UNLOCK_LEVEL;
    /**
     * Ticks: 2400 is two minutes, 3600 three minutes, and 4300 is 215 seconds. Each accepts 20 to
     * 720000.
     */
    public static ForgeConfigSpec.IntValue AURA_DURATION_L50;
    public static ForgeConfigSpec.IntValue AURA_DURATION_L75;
    public static ForgeConfigSpec.IntValue AURA_DURATION_L100;
    /**
     * The base is in ticks but the reductions below are in seconds. 18000 ticks is 900 seconds,
     * and the 90-second reduction cap equals 1800 ticks.
     */
    public static ForgeConfigSpec.IntValue AURA_COOLDOWN_BASE;
    public static ForgeConfigSpec.IntValue AURA_COOLDOWN_REDUCT_CAP;
    /**
     * Seconds again: Vertin's 5 equals 100 ticks and Druvis's 10 equals 200 ticks.
     */
    public static ForgeConfigSpec.IntValue AURA_VERTIN_REDUCT;
    public static ForgeConfigSpec.IntValue AURA_DRUVIS_REDUCT;
    /**
     * A fraction from 0 to 10; the default 0.25 is a quarter faster.
     */
    public static ForgeConfigSpec.DoubleValue AURA_SPEED_BONUS;
    /**
     * An integer from 1 to 100, so only whole multipliers are possible; 1 leaves regen unchanged.
     */
    public static ForgeConfigSpec.IntValue AURA_HEAL_MULT;
    /**
     * Blocks, from 0 to 256, default 10.0.
     */
    public static ForgeConfigSpec.DoubleValue AURA_VERDANT_RANGE;
    /**
     * With Matilda on the island, the defaults add to 0.10 + 0.05 = 0.15.
     */
    public static ForgeConfigSpec.DoubleValue AURA_SPECIAL_ROLL_CHANCE;
    public static ForgeConfigSpec.DoubleValue AURA_MATILDA_ROLL_BONUS;
    /**
     * Defaults to 0.0, which its comment treats as no ramp; the range allows up to 10.0.
     */
    public static ForgeConfigSpec.DoubleValue AURA_SPELL_POWER_RAMP_MAX;

    // --- Onboarding ---
    public static ForgeConfigSpec.BooleanValue ONBOARDING_GIVE_TOME;
    public static ForgeConfigSpec.BooleanValue ONBOARDING_GIVE_SUITCASE;

    // --- Affinity ---
    public static ForgeConfigSpec.IntValue AFFINITY_MAX;
    /**
     * Each answer's affinity (0 to 100000, default 1) is paired with a cooldown of 0 to 86400
     * seconds, default 150.
     */
    public static ForgeConfigSpec.IntValue AFFINITY_TALK_AMOUNT;
    public static ForgeConfigSpec.IntValue AFFINITY_TALK_COOLDOWN_SECONDS;
    /**
     * At 10 per flower, reaching the default tier1 of 400 on flowers alone takes 40 gifts. At 210
     * seconds apart, the last comes 39 × 210 = 8190 seconds after the first.
     */
    public static ForgeConfigSpec.IntValue AFFINITY_FLOWER_AMOUNT;
    public static ForgeConfigSpec.IntValue AFFINITY_FLOWER_COOLDOWN_SECONDS;
    /**
     * Per tier, default 25, so a tier-3 keepsake is worth 75. Its cooldown of 1800 seconds is half
     * an hour.
     */
    public static ForgeConfigSpec.IntValue AFFINITY_KEEPSAKE_AMOUNT;
    public static ForgeConfigSpec.IntValue AFFINITY_KEEPSAKE_COOLDOWN_SECONDS;
    /**
     * Stored as a positive number from 0 to 100000, default 10, although it describes a loss.
     */
    public static ForgeConfigSpec.IntValue AFFINITY_WITHER_AMOUNT;
    /**
     * At 5 per point, a flower's 10 affinity grants 50 Arcanist EXP, half of a default 100-EXP
     * level.
     */
    public static ForgeConfigSpec.IntValue AFFINITY_EXP_PER_POINT;
    /**
     * Tiers default to 400 and 800, each in 0 to 1000000. Neither is checked by the spec against
     * maxPoints or against the other tier.
     */
    public static ForgeConfigSpec.IntValue AFFINITY_TIER1;
    public static ForgeConfigSpec.IntValue AFFINITY_TIER2;
    /**
     * Defined inside the affinity section even though it is a damage value, so its key is
     * affinity.sonettoSpellDamage.
     */
    public static ForgeConfigSpec.DoubleValue SONETTO_SPELL_DAMAGE;

    // --- The year ---
    public static ForgeConfigSpec.BooleanValue YEAR_ENABLED;
    /**
     * Ticks: the default 140 is seven seconds, and the ceiling 1200 is one minute.
     */
    public static ForgeConfigSpec.IntValue YEAR_IMMUNITY_TICKS;

    // --- Ego, Requiem and Ink ---
    public static ForgeConfigSpec.IntValue EGO_LEVEL_REQUIRED;
    /**
     * Like EGO_LEVEL_REQUIRED, these are defined in the aura section, as aura.requiemBleedTicks
     * and aura.inkForgetTicks. Both take 20 to 2400 ticks, one second to two minutes.
     */
    public static ForgeConfigSpec.IntValue REQUIEM_BLEED_TICKS;
    public static ForgeConfigSpec.IntValue INK_FORGET_TICKS;
    // --- The island ---
    public static ForgeConfigSpec.BooleanValue ISLAND_SHARED_PAD;
    public static ForgeConfigSpec.BooleanValue ISLAND_SHARED_PAD_OP_ONLY;
    public static ForgeConfigSpec.BooleanValue ISLAND_NETHER_PORTALS;
    public static ForgeConfigSpec.BooleanValue ISLAND_END_PORTALS;
    public static ForgeConfigSpec.BooleanValue ISLAND_FALL_DAMAGE;

    /**
     * Key wishing_orb.cooldownSeconds, 0 to 86400 seconds, the ceiling being one day.
     */
    public static ForgeConfigSpec.IntValue WISH_COOLDOWN_SECONDS;
    /**
     * Granted per islander, so the total affinity handed out by one wish grows with the number of
     * islanders.
     */
    public static ForgeConfigSpec.IntValue WISH_REGARD_AMOUNT;

    // --- The Timekeeper Suitcase ---
    public static ForgeConfigSpec.IntValue SUITCASE_DEFAULT_BOX_CAP;
    /**
     * From the default 50 to the ceiling of 1000 at 50 per card takes (1000 − 50) / 50 = 19 cards.
     */
    public static ForgeConfigSpec.IntValue SUITCASE_MAX_BOX_CAP;
    public static ForgeConfigSpec.IntValue SUITCASE_CAP_PER_CARD;
    /**
     * Minutes, unlike the neighbouring seconds values. The default 10 is 600 seconds, which ten
     * presses at the default addTimeSeconds of 60 would cover.
     */
    public static ForgeConfigSpec.IntValue SUITCASE_INSTALL_MINUTES;
    public static ForgeConfigSpec.IntValue SUITCASE_SPEEDUP_SECONDS;
    /**
     * Seconds, 0 to 86400, default 30.
     */
    public static ForgeConfigSpec.IntValue SUITCASE_SUMMON_COOLDOWN_SECONDS;
    /**
     * The ferry, crafting and pickup switches are independent booleans, all defaulting to true.
     */
    public static ForgeConfigSpec.BooleanValue SUITCASE_FERRY_ANIMALS;
    public static ForgeConfigSpec.BooleanValue SUITCASE_CRAFTING;
    public static ForgeConfigSpec.BooleanValue SUITCASE_PICKUP_WHEN_SHUT;

    // --- The Equilibrium Umbrella ---
    public static ForgeConfigSpec.IntValue UMBRELLA_WEAR_SECONDS;

    // --- Storm monsters ---
    public static ForgeConfigSpec.ConfigValue<String> STORM_SKELETON_SPELL;
    public static ForgeConfigSpec.ConfigValue<String> STORM_ZOMBIE_SPELL;

    // --- Forget Me Not ---
    public static ForgeConfigSpec.ConfigValue<String> FORGET_ME_NOT_SPELL;

    // --- Storm monsters toggle and the Storm's world revert ---
    public static ForgeConfigSpec.BooleanValue STORM_MONSTERS;
    public static ForgeConfigSpec.BooleanValue ENABLE_WORLD_REVERT;

    /**
     * Runs once when the class is initialised. It assigns every field declared above and then
     * builds SPEC from those definitions.
     */
    static
    {
        // One builder carries the whole spec, and its push/pop stack decides each key's section.
        // Every push needs a matching pop, or later sections nest inside the earlier one.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Opens the storm section; every key defined until the matching pop lands under storm.
        b.push("storm");
        // defineInRange sets both the default written to a new file and the inclusive bounds the
        // loaded value is checked against. When Forge corrects the file, an out-of-range entry is
        // replaced with this default.
        STORM_DAILY_CHANCE = b
                .comment("Base chance for The Storm to spawn on its once-per-day dusk roll (0.0 - 1.0).")
                .defineInRange("dailyChance", 0.04, 0.0, 1.0);
        STORM_VERTIN_BONUS = b
                .comment("Extra daily chance added when Vertin is on the island.")
                .defineInRange("vertinBonus", 0.05, 0.0, 1.0);
        STORM_DURATION_TICKS = b
                .comment("How long The Storm lasts, in ticks (20 ticks = 1 second). Default 3600 = 3 min.")
                .defineInRange("durationTicks", 3600, 20, 720000);
        STORM_SYNDROME_SECONDS = b
                .comment("Storm Syndrome: seconds from first standing in the Storm unsheltered to death.",
                        "The first half is the first stage (the symptoms begin), the second half the",
                        "second (they are severe). Reaching shelter, leaving the Overworld or outlasting",
                        "the Storm cures it and gives back the maximum health it took.",
                        "The Storm does no damage otherwise.")
                .defineInRange("syndromeSeconds", 60, 10, 600);
        STORM_SYNDROME_MAX_HEALTH_LOSS = b
                .comment("How much of a player's maximum health Storm Syndrome has worn away by the time",
                        "its clock runs out (0.75 = three quarters). A quarter of it goes in the first",
                        "stage, the rest in the second. It never takes the last heart; the clock kills.")
                .defineInRange("syndromeMaxHealthLoss", 0.75, 0.0, 0.95);
        // define with a boolean default makes the key a true/false switch, and false is also the
        // only off state.
        STORM_UNMAKES_MOBS = b
                .comment("The Storm unmakes every mob it catches out in the Overworld, from any mod: torn",
                        "apart and taken out of the world, and put back where they stood once the Storm",
                        "has passed — whole, with everything they carried. No drops and no experience,",
                        "since they come back. While it runs nothing new spawns there of its own accord",
                        "except #seltevan:spawns_in_the_storm (the Manus, the Storm's own creatures).",
                        "Never under a Dove; never Reverse Eon's bosses or the islanders",
                        "(#seltevan:spared_by_the_storm).")
                .define("unmakesMobs", true);
        // Defined before its maximum, so unmakeSecondsMin precedes unmakeSecondsMax in the file.
        STORM_UNMAKE_SECONDS_MIN = b
                .comment("Soonest, in seconds out in the Storm, a mob is unmade. Each mob has its own time",
                        "between this and unmakeSecondsMax, so a herd goes one by one.")
                .defineInRange("unmakeSecondsMin", 20, 1, 3600);
        STORM_UNMAKE_SECONDS_MAX = b
                .comment("Latest, in seconds out in the Storm, a mob is unmade.")
                .defineInRange("unmakeSecondsMax", 90, 1, 3600);
        // Phase boundaries share the Storm's 0 to 720000 tick scale but are not checked against
        // durationTicks or each other.
        STORM_PHASE2_TICK = b
                .comment("Tick at which the storm enters Phase 2.")
                .defineInRange("phase2Tick", 1200, 0, 720000);
        STORM_PHASE3_TICK = b
                .comment("Tick at which the storm enters Phase 3.")
                .defineInRange("phase3Tick", 2400, 0, 720000);
        STORM_ARMOR_REDUCTION = b
                .comment("How much each Foundation Standard Uniform piece worn slows Storm Syndrome's clock",
                        "(0.20 = 20%, capped at 80%: a full set runs it at a fifth of the speed).")
                .defineInRange("armorReductionPerPiece", 0.20, 0.0, 0.25);
        // Both the boolean and its seconds value below sit in storm, so the file shows them side
        // by side.
        STORM_ARRIVAL_STRIKE = b
                .comment("The moment the countdown reaches zero, the Storm lands on everyone who is not",
                        "sheltered: their Storm Syndrome clock jumps arrivalStrikeSeconds ahead at once.",
                        "Sheltered means the same three things it means",
                        "everywhere else: the Equilibrium Umbrella in hand, an activated Hofmann Knot,",
                        "or standing in ground a Protection Dove watches over.",
                        "⚠️ Only fires at the end of a Reverse-Rain warning — a Storm called instantly",
                        "by /weather storm or by the Critical Point gave nobody the two minutes the",
                        "strike is the deadline for, so it does not strike.",
                        "Also skipped entirely when the seltevanStormDamage gamerule is false.")
                .define("arrivalStrike", true);
        STORM_ARRIVAL_STRIKE_SECONDS = b
                .comment("Seconds of Storm Syndrome's clock the arrival takes at once. The default is",
                        "half a minute: straight into the second stage, with half a minute to reach",
                        "shelter. The warning is a deadline, and missing it should cost.")
                .defineInRange("arrivalStrikeSeconds", 30, 0, 600);
        // The raid keys are defined after the arrival strike, giving a section order that differs
        // from the field declarations above.
        MANUS_RAID_CHANCE = b
                .comment("Chance that, as phase 3 of a Storm begins, the Manus come for a Dove a player is",
                        "sheltering under. They fight for the ground around it; if they win, the Dove is",
                        "destroyed and everything it sheltered is exposed to the Storm, revert included.",
                        "0 turns raids off. So does the seltevanStormGriefing gamerule. An operator can",
                        "still start one with /seltevan manus raid start.")
                .defineInRange("manusRaidChance", 0.35, 0.0, 1.0);
        MANUS_RAID_PHASE = b
                .comment("Which phase of the Storm the raid is rolled at the start of: 2 or 3.",
                        "Phase 2 brings the raid earlier, into a Storm that still has longer to run.")
                .defineInRange("manusRaidPhase", 3, 2, 3);
        MANUS_RAID_NEEDS_SHELTER = b
                .comment("Whether the player who brings a raid must be sheltering under a Dove.",
                        "false: any player within 64 blocks of a Dove (measured flat) can bring one.")
                .define("manusRaidNeedsShelter", true);
        MANUS_RAID_MIN_FALL_SECONDS = b
                .comment("The shortest time, in seconds, in which the Manus can take a Dove nobody defends.",
                        "It caps how fast the bar can move their way, however many raiders reach the Dove,",
                        "so there is time for players to get there. It cannot go below 80 (1:20).")
                .defineInRange("manusRaidMinFallSeconds", 80, 80, 600);
        MANUS_RAID_HOLD_SECONDS = b
                .comment("Holding the ground this many seconds wins the raid, whatever waves are left.")
                .defineInRange("manusRaidHoldSeconds", 360, 60, 1800);
        // The lift keys close out the storm section, just before its pop.
        STORM_LIFT_NEAR_RADIUS = b
                .comment("How far around a player The Storm physically tears blocks away, in blocks.",
                        "Beyond this the debris is drawn as client-side copies instead, which cost",
                        "nothing but cannot be walked up to — so this is the radius within which the",
                        "world genuinely comes apart.",
                        "Everything taken is returned when the Storm ends. Requires the",
                        "seltevanStormLift gamerule.")
                .defineInRange("liftNearRadius", 40, 0, 128);
        STORM_LIFT_MAX_BLOCKS = b
                .comment("Most blocks one Storm may have taken at once. On reaching this, lifting stops",
                        "and only the client-side debris continues.",
                        "This bounds both how much of a base can be missing at any moment and how long",
                        "the world takes to knit itself back together afterwards.")
                .defineInRange("liftMaxBlocks", 4000, 0, 100000);
        STORM_LIFT_CLUSTERS_PER_PHASE = b
                .comment("Pieces torn off each claimed building every half-second.",
                        "This is the speed one building comes apart at, not how many are affected.")
                .defineInRange("liftClustersPerPhase", 1, 0, 16);
        STORM_LIFT_STRUCTURES_PER_PHASE = b
                .comment("Buildings coming apart at once, per storm phase.",
                        "At 1 the Storm works on one building early and three at its peak.",
                        "A building is claimed whole and then peeled from its roof down for as long",
                        "as the Storm lasts; when nothing is left of it, another is claimed.")
                .defineInRange("liftStructuresPerPhase", 1, 0, 16);
        STORM_LIFT_MAX_STRUCTURE_BLOCKS = b
                .comment("Largest building the Storm will claim in one piece, in blocks.",
                        "A base bigger than this is claimed in parts rather than all at once.")
                .defineInRange("liftMaxStructureBlocks", 2048, 16, 100000);
        STORM_LIFT_MIN_STRUCTURE_BLOCKS = b
                .comment("Smallest thing that counts as a building.",
                        "Below this it is a fence post or a stray block, not something worth tearing",
                        "apart — without this the Storm picks at litter instead of pulling a roof off.")
                .defineInRange("liftMinStructureBlocks", 12, 1, 4096);
        // Closes storm and returns to the top level.
        b.pop();

        // Opens arcanist; its four level-scaling keys are defined before the nested exp_sources
        // section.
        b.push("arcanist");
        ARC_MAX_LEVEL = b
                .comment("Maximum Arcanist level.")
                .defineInRange("maxLevel", 100, 1, 10000);
        ARC_EXP_PER_LEVEL = b
                .comment("EXP required per level.")
                .defineInRange("expPerLevel", 100, 1, 1000000);
        ARC_SPELL_POWER_PER_LEVEL = b
                .comment("Iron's Spellbooks spell power granted per level while the aura is active",
                        "(0.004 = +0.4%/lvl, so +40% at level 100).",
                        "WARNING: every spell-power bonus in this mod is a MULTIPLY_TOTAL modifier,",
                        "and those MULTIPLY with each other rather than adding. This one, the aura",
                        "colour, the Vertin set, an ally's aura and a bond all compound. At the old",
                        "default of 0.0125 the stack reached roughly nineteen times damage, which is",
                        "why these numbers came down together in 1.1.7.")
                .defineInRange("spellPowerPerLevel", 0.004, 0.0, 1.0);
        ARC_SPELL_POWER_CAP = b
                .comment("Spell-power cap as a fraction (0.40 = +40%).",
                        "Raising this raises the TOP of a stack that multiplies - see the warning",
                        "under spellPowerPerLevel before doubling it.")
                .defineInRange("spellPowerCap", 0.40, 0.0, 100.0);
        ARC_MANA_REGEN_PER_LEVEL = b
                .comment("Mana-regen bonus per level (0.0015 = +0.15%/lvl).")
                .defineInRange("manaRegenPerLevel", 0.0015, 0.0, 1.0);
        ARC_MANA_REGEN_CAP = b
                .comment("Mana-regen cap as a fraction (0.15 = +15%).")
                .defineInRange("manaRegenCap", 0.15, 0.0, 100.0);

        // Nested inside arcanist, so these keys appear as arcanist.exp_sources.*. It needs its own
        // pop before the arcanist one.
        b.push("exp_sources");
        EXP_STORM_HIT = b
                .comment("EXP gained per Storm damage tick (every 2s) while you are out in it.")
                .defineInRange("stormHitExp", 1, 0, 10000);
        EXP_SHELTER_MULT = b
                .comment("Storm-EXP multiplier while sheltered (Equilibrium Umbrella / Hofmann Knot).",
                        "Sheltering used to award ZERO exp, which meant the only way to level was to",
                        "stand in the Storm and get hurt - the mod's own shelter items cost you all",
                        "progression. 0.4 keeps the risk/reward choice real without punishing good play.",
                        "Set to 0.0 for the old behaviour.")
                .defineInRange("shelterExpMultiplier", 0.4, 0.0, 1.0);
        EXP_STORM_PHASE_SCALES = b
                .comment("Multiply Storm-hit EXP by the storm phase (1/2/3) while aura is active.")
                .define("stormPhaseScalesExp", true);
        EXP_VERTIN_HAT_MULT = b
                .comment("Storm-EXP multiplier when a Vertin Hat is worn nearby (does not stack).")
                .defineInRange("vertinHatExpMultiplier", 2.0, 0.0, 100.0);
        EXP_GOLD_AURA_BONUS = b
                .comment("Extra Storm-EXP fraction while a Gold aura is active (0.25 = +25%).")
                .defineInRange("goldAuraExpBonus", 0.25, 0.0, 100.0);
        EXP_SPELL_CAST_PER_MANA = b
                .comment("EXP per 1 mana spent casting Iron's Spellbooks spells. 0 = disabled.")
                .defineInRange("spellCastExpPerMana", 0.0, 0.0, 100.0);
        EXP_AURA_MOB_KILL = b
                .comment("EXP for killing a mob while your aura is active. 0 = disabled.")
                .defineInRange("auraMobKillExp", 0, 0, 10000);
        EXP_STORM_MOB_KILL = b
                .comment("EXP for killing a Storm-spawned mob. 0 = disabled.")
                .defineInRange("stormMobKillExp", 0, 0, 10000);
        EXP_STORM_SURVIVE = b
                .comment("Bonus EXP awarded when you survive a Storm to its end. 0 = disabled.")
                .defineInRange("stormSurviveExp", 0, 0, 100000);
        // The first of two pops leaves exp_sources, and the second leaves arcanist, returning to
        // the top level before aura is pushed.
        b.pop();
        b.pop();

        // The aura section also receives the Ego, Requiem and Ink keys, which are declared in
        // their own field group.
        b.push("aura");
        AURA_UNLOCK_LEVEL = b
                .comment("Level at which the aura unlocks (also needs attunement at Sonetto).")
                .defineInRange("unlockLevel", 50, 1, 10000);
        AURA_DURATION_L50 = b
                .comment("Aura duration (ticks) at the unlock level.")
                .defineInRange("durationLv50", 2400, 20, 720000);
        AURA_DURATION_L75 = b
                .comment("Aura duration (ticks) at Lv.75+.")
                .defineInRange("durationLv75", 3600, 20, 720000);
        AURA_DURATION_L100 = b
                .comment("Aura duration (ticks) at max level.")
                .defineInRange("durationLv100", 4300, 20, 720000);
        AURA_COOLDOWN_BASE = b
                .comment("Base aura cooldown in ticks (18000 = 15 min). Every colour uses this one number;",
                        "the per-colour extras were removed so the wait is the same whatever you rolled.")
                .defineInRange("cooldownBaseTicks", 18000, 20, 720000);
        AURA_COOLDOWN_REDUCT_CAP = b
                .comment("Max cooldown reduction in SECONDS from levels (1s per level).")
                .defineInRange("cooldownReductionCapSeconds", 90, 0, 100000);
        AURA_VERTIN_REDUCT = b
                .comment("Extra cooldown reduction in seconds while Vertin is on the island.")
                .defineInRange("vertinCooldownReductionSeconds", 5, 0, 100000);
        AURA_DRUVIS_REDUCT = b
                .comment("Extra cooldown reduction in seconds while Druvis is on the island.")
                .defineInRange("druvisCooldownReductionSeconds", 10, 0, 100000);
        AURA_SPEED_BONUS = b
                .comment("Movement-speed bonus while aura active (0.25 = +25%).")
                .defineInRange("moveSpeedBonus", 0.25, 0.0, 10.0);
        AURA_HEAL_MULT = b
                .comment("HP-regen multiplier while aura active.")
                .defineInRange("hpRegenMultiplier", 2, 1, 100);
        AURA_VERDANT_RANGE = b
                .comment("Range (blocks) the Verdant aura shares its x2 regen with allies.")
                .defineInRange("verdantRange", 10.0, 0.0, 256.0);
        AURA_SPECIAL_ROLL_CHANCE = b
                .comment("Chance to roll a special aura colour (0.10 = 10%).")
                .defineInRange("specialRollChance", 0.10, 0.0, 1.0);
        AURA_MATILDA_ROLL_BONUS = b
                .comment("Added special-roll chance while Matilda is on the island.")
                .defineInRange("matildaRollBonus", 0.05, 0.0, 1.0);
        // Key aura.egoLevelRequired, range 1 to 1000, while ARC_MAX_LEVEL accepts up to 10000.
        EGO_LEVEL_REQUIRED = b
                .comment("Arcanist level needed for the Ego aura, on top of having worn every other colour.",
                        "Setting this above the level cap makes Ego unobtainable.")
                .defineInRange("egoLevelRequired", 100, 1, 1000);
        REQUIEM_BLEED_TICKS = b
                .comment("Requiem: one heart is lost every this many ticks (100 = 5s). It never kills you.")
                .defineInRange("requiemBleedTicks", 100, 20, 2400);
        INK_FORGET_TICKS = b
                .comment("Ink: how often a mob loses your trail, in ticks (100 = 5s).")
                .defineInRange("inkForgetTicks", 100, 20, 2400);
        AURA_SPELL_POWER_RAMP_MAX = b
                .comment("Aura spell power ramps up the longer it stays active, up to this extra fraction",
                        "(0.20 = up to +20% at the end of the aura). 0 = disabled (no ramp).")
                .defineInRange("spellPowerRampMax", 0.0, 0.0, 10.0);
        // Closes aura before onboarding opens.
        b.pop();

        // Opens onboarding, which holds just the two gift switches.
        b.push("onboarding");
        ONBOARDING_GIVE_TOME = b
                .comment("Give the Tome of the Eon (and show its welcome chat message) on a player's first join.",
                        "Disable for packs where Reverse Eon isn't the starting point and the Tome is meant",
                        "to be crafted later — the auto-gift would feel out of place there.",
                        "NOTE: this covers the TOME ONLY. The Timekeeper Suitcase has its own switch below.")
                .define("giveTomeOnJoin", true);
        ONBOARDING_GIVE_SUITCASE = b
                .comment("Give the one-per-world Timekeeper Suitcase (and show its chat message) to the first",
                        "player who joins.",
                        "",
                        "This gift used to be hardcore-only, so in every other world it simply never happened and",
                        "there was nothing to switch off. It now runs in every game mode -- which meant a pack that",
                        "had turned giveTomeOnJoin off still got a free item and a [The Storm] chat line on join,",
                        "with no setting anywhere that stopped it. Hence this switch.")
                .define("giveSuitcaseOnJoin", true);
        // Closes onboarding.
        b.pop();

        // Opens affinity; the Sonetto damage fraction is defined in it between the wither amount
        // and the EXP rate.
        b.push("affinity");
        AFFINITY_MAX = b
                .comment("Maximum affinity per NPC, per player.")
                .defineInRange("maxPoints", 1000, 1, 1000000);
        AFFINITY_TALK_AMOUNT = b
                .comment("Affinity each conversation answer is worth. A good answer moves the bond by this much,",
                        "a poor one by the same again (or double, for the worst answer of each question).")
                .defineInRange("talkAmount", 1, 0, 100000);
        AFFINITY_TALK_COOLDOWN_SECONDS = b
                .comment("Cooldown between conversations, in seconds. 150 = 2:30.")
                .defineInRange("talkCooldownSeconds", 150, 0, 86400);
        AFFINITY_FLOWER_AMOUNT = b
                .comment("Affinity gained when gifting a flower.")
                .defineInRange("flowerAmount", 10, 0, 100000);
        AFFINITY_FLOWER_COOLDOWN_SECONDS = b
                .comment("Cooldown between flower gifts, in seconds. 210 = 3:30.")
                .defineInRange("flowerCooldownSeconds", 210, 0, 86400);
        AFFINITY_KEEPSAKE_AMOUNT = b
                .comment("Affinity gained per tier of a Wrapped Keepsake. A tier-3 gift is worth three times this.",
                        "The tier comes from what was sealed inside -- iron 1, diamond 3, Dragon Egg 5 (clamped).")
                .defineInRange("keepsakeAmountPerTier", 25, 0, 100000);
        AFFINITY_KEEPSAKE_COOLDOWN_SECONDS = b
                .comment("Cooldown between Wrapped Keepsake gifts, in seconds. 1800 = 30 minutes.",
                        "This is its OWN cooldown, deliberately not shared with flowers: a keepsake costs a real",
                        "item and pays several times a flower, so putting both on one timer would mean a flower",
                        "given in passing locks out the half-hour gift, and nothing on screen would say why.")
                .defineInRange("keepsakeCooldownSeconds", 1800, 0, 86400);
        AFFINITY_WITHER_AMOUNT = b
                .comment("Affinity LOST when gifting a Wither Rose (positive number).")
                .defineInRange("witherAmount", 10, 0, 100000);
        SONETTO_SPELL_DAMAGE = b
                .comment("Sonetto's 400 bond passive: added spell damage, as a fraction (0.10 = +10%).",
                        "The passive also stops the holder damaging another player at all -- melee,",
                        "arrows and spells alike. That half is not tunable; it is the point of the oath.")
                .defineInRange("sonettoSpellDamage", 0.10, 0.0, 10.0);
        AFFINITY_EXP_PER_POINT = b
                .comment("Arcanist EXP granted per point of affinity gained.")
                .defineInRange("expPerPoint", 5, 0, 100000);
        AFFINITY_TIER1 = b
                .comment("Affinity needed to unlock an NPC's first passive.",
                        "The passive ids (e.g. \"vertin_400\") keep their original numbers whatever you set here:",
                        "those numbers identify WHICH passive, not what it costs, and they are written into",
                        "player save data. Changing this moves the threshold, not the id.")
                .defineInRange("tier1", 400, 0, 1000000);
        AFFINITY_TIER2 = b
                .comment("Affinity needed to unlock an NPC's second passive. See tier1.")
                .defineInRange("tier2", 800, 0, 1000000);
        // Closes affinity before island opens.
        b.pop();

        // Opens island; its five switches are all plain booleans.
        b.push("island");
        ISLAND_SHARED_PAD = b
                .comment("Let a Warp Pad be set as the island's shared arrival point (sneak + right-click).",
                        "Anyone without a pad of their own lands there instead of at the dock.",
                        "A personal pad always wins over the shared one.")
                .define("sharedWarpPad", true);
        ISLAND_SHARED_PAD_OP_ONLY = b
                .comment("Require permission level 2 to set or clear the shared pad.",
                        "On an open server this is the difference between a front door and a way for",
                        "anyone to decide where everybody else materialises.")
                .define("sharedWarpPadOpOnly", true);
        ISLAND_NETHER_PORTALS = b
                .comment("Allow Nether portals to be lit on the island.",
                        "Off: flint and steel refuses on the island and says so, rather than failing quietly.",
                        "Portals that already exist keep working either way.")
                .define("netherPortals", false);
        ISLAND_END_PORTALS = b
                .comment("Allow End portal frames to be filled with eyes of ender on the island.",
                        "Off: the eye will not go in, and the player is told why.")
                .define("endPortals", false);
        ISLAND_FALL_DAMAGE = b
                .comment("Take fall damage on the island.",
                        "Off by default: it is a building space reached through a suitcase, and dying to",
                        "your own scaffolding there is not the danger anyone came for.")
                .define("fallDamage", false);
        b.pop();

        // The wish fields get their own section, wishing_orb, rather than sharing one with the
        // island.
        b.push("wishing_orb");
        WISH_COOLDOWN_SECONDS = b
                .comment("How long after a wish before the same player may wish again, in seconds. 240 = 4 minutes.",
                        "This is a cooldown on the PLAYER, not on the item stack: carrying several orbs does not",
                        "buy several wishes at once. Set to 0 to remove the wait entirely.",
                        "Note that lowering this does not shorten a wait already running -- the stored timestamp",
                        "is compared against the new number, so an existing wait simply ends sooner.")
                .defineInRange("cooldownSeconds", 240, 0, 86400);
        WISH_REGARD_AMOUNT = b
                .comment("Affinity granted with EACH islander by the fourth wish, 'Let them think well of me'.",
                        "The default 50 is five flowers' worth per character and about a third of the way to the",
                        "first passive tier. Raising it far past this makes the orb the fastest bond in the mod,",
                        "which is a fine choice to make deliberately and a bad one to make by accident.")
                .defineInRange("regardAmount", 50, 0, 1000000);
        b.pop();

        // year holds a key named enabled, which is also used in two later sections; the full path
        // keeps them distinct.
        b.push("year");
        YEAR_ENABLED = b
                .comment("Let the Storm change the year when it passes.",
                        "Off: the year stays where it is and no cutscene plays. The year itself is still",
                        "saved and still shown, so turning this back on resumes from the same number.")
                .define("enabled", true);
        YEAR_IMMUNITY_TICKS = b
                .comment("Damage immunity granted to every player while the year cutscene plays, in ticks.",
                        "A Screen only pauses the game in single-player. On a server everyone stands still",
                        "watching an animation they cannot escape, so this is what stops that being a",
                        "free hit. Set it to 0 to remove the protection.")
                .defineInRange("cutsceneImmunityTicks", 140, 0, 1200);
        b.pop();

        // Opens suitcase; box caps come first, then install timing, then the switches.
        b.push("suitcase");
        SUITCASE_DEFAULT_BOX_CAP = b
                .comment("Starting number of boxes a Suitcase Tablet network can link.")
                .defineInRange("defaultBoxCap", 50, 1, 100000);
        SUITCASE_MAX_BOX_CAP = b
                .comment("Maximum box cap reachable via Master Card upgrades.")
                .defineInRange("maxBoxCap", 1000, 1, 100000);
        SUITCASE_CAP_PER_CARD = b
                .comment("Box cap added per Master Card inserted into an unlocked Computer Suitcase.")
                .defineInRange("capPerCard", 50, 1, 100000);
        SUITCASE_INSTALL_MINUTES = b
                .comment("Real minutes to install a Suitcase Tablet from a Computer (0 = instant).")
                .defineInRange("installMinutes", 10, 0, 1440);
        SUITCASE_SPEEDUP_SECONDS = b
                .comment("Seconds of install progress added per press of the tablet's Add Time button.")
                .defineInRange("addTimeSeconds", 60, 1, 86400);
        SUITCASE_SUMMON_COOLDOWN_SECONDS = b
                .comment("Cooldown, in seconds, between NPC summons from the tablet (0 = no cooldown).")
                .defineInRange("summonCooldownSeconds", 30, 0, 86400);
        SUITCASE_FERRY_ANIMALS = b
                .comment("Let a player shift + right-click an animal with the Timekeeper Suitcase to send it",
                        "to the island dock. Only animals, and only ones nobody else has tamed.",
                        "Set false to keep the suitcase strictly a doorway for people.")
                .define("ferryAnimals", true);
        SUITCASE_CRAFTING = b
                .comment("Suitcase Tablet crafting panel (craft / smelt from the storage network).",
                        "The panel needs a linked Crafting Table; other stations only add processes",
                        "to a panel the table has already opened.",
                        "Set false to switch it off - the tab then does not appear at all, rather",
                        "than appearing and refusing every click.",
                        "Note: queued smelting jobs from an earlier session always finish and their",
                        "results are returned, even while this is false - their ingredients were",
                        "already taken and are not thrown away.")
                .define("craftingEnabled", true);
        SUITCASE_PICKUP_WHEN_SHUT = b
                .comment("A plain right click on a shut Pocket Suitcase takes it straight back into your",
                        "inventory. Off, a shut case only says it is shut.")
                .define("pickUpWhenShut", true);
        b.pop();

        // Calling comment before push attaches the text to the section header rather than to a
        // key. The same pattern opens each section from here to the end.
        b.comment("The Equilibrium Umbrella.").push("umbrella");
        UMBRELLA_WEAR_SECONDS = b
                .comment("Seconds of holding the Storm off per point of the umbrella's wear (it has 900).",
                        "Set 0 and it never wears. It is mended with Phantom Membrane at an anvil.")
                .defineInRange("wearSeconds", 1, 0, 3600);
        b.pop();

        // The section is named stormMonsters in camel case, unlike the snake_case names used for
        // most earlier sections.
        b.comment("Storm monsters - skeletons and zombies the Storm is eating.").push("stormMonsters");
        STORM_MONSTERS = b
                .comment("Spawn Storm Syndrome Skeletons and Zombies while the Storm is blowing.")
                .define("enabled", true);
        // The default string is stored as given; only its type is validated on load.
        STORM_SKELETON_SPELL = b
                .comment("Iron's Spellbooks spell id the Storm Skeleton casts (every 10s).",
                        "Ignored when Iron's Spellbooks is not installed - the monster still spawns,",
                        "it simply has no spell. An id that does not exist behaves the same way.")
                .define("skeletonSpell", "irons_spellbooks:gust");
        STORM_ZOMBIE_SPELL = b
                .comment("Iron's Spellbooks spell id the Storm Zombie casts (every 10s).")
                .define("zombieSpell", "irons_spellbooks:throw");
        // Closes stormMonsters.
        b.pop();

        // Opens forgetMeNot with a single string key.
        b.comment("Forget Me Not - the potion-throwing mini boss.").push("forgetMeNot");
        FORGET_ME_NOT_SPELL = b
                .comment("Iron's Spellbooks spell id Forget Me Not casts to reposition (every 12s).",
                        "Blood Step is a short teleport, which is what makes it hard to corner.",
                        "Ignored when Iron's Spellbooks is not installed - it then fights with",
                        "potions and melee only, which is still a complete encounter.")
                .define("spell", "irons_spellbooks:blood_step");
        b.pop();

        // Opens worldRevert; its one switch defaults to false.
        b.comment("The Storm's world revert.").push("worldRevert");
        ENABLE_WORLD_REVERT = b
                .comment("Surviving a Storm returns the Overworld to the state it generated in.",
                        "Builds, mined blocks and every other trace of habitation are undone as",
                        "each chunk is next visited. The seed does not change, so the land itself",
                        "is the same land.",
                        "IRREVERSIBLE - every Overworld build is lost, by design.",
                        "Works in singleplayer, LAN and on servers alike. OFF by default.")
                .define("enabled", false);
        b.pop();

        // The sharpodonty section is defined here, near the end of the build, although its fields
        // are declared first in the class.
        b.comment("Sharpodonty, the coin Lilya charges for Su-01\u0432e upgrades.").push("sharpodonty");
        SHARP_STORM_MIN = b
                .comment("Least coin from killing a Storm monster.",
                        "Set both min and max to 0 to stop Storm monsters paying out at all.")
                .defineInRange("stormKillMin", 3, 0, 10000);
        SHARP_STORM_MAX = b
                .comment("Most coin from killing a Storm monster.",
                        "A value below the minimum is raised to it rather than disabling the drop.")
                .defineInRange("stormKillMax", 8, 0, 10000);
        SHARP_MANUS_MIN = b
                .comment("Least coin from killing a Masked Follower.")
                .defineInRange("manusKillMin", 6, 0, 10000);
        SHARP_MANUS_MAX = b
                .comment("Most coin from killing a Masked Follower.")
                .defineInRange("manusKillMax", 14, 0, 10000);
        // The death-loss percent is the last key in sharpodonty before its pop.
        SHARP_DEATH_LOSS_PERCENT = b
                .comment("Percentage of your purse lost when you die. 0 keeps all of it.",
                        "The balance otherwise survives death, unlike items - this is the exception,",
                        "and it is taken from the player who died before anything is carried over.")
                .defineInRange("deathLossPercent", 25, 0, 100);
        b.pop();

        // Opens lilya, holding a toggle, an affinity amount and a tick cooldown.
        b.comment("Lilya, and the one subject she cannot leave alone.").push("lilya");
        LILYA_BROOM_INTEREST = b
                .comment("Lilya notices the Su-01\u0432e.",
                        "Greet her while holding one - or while sat on one - and she reacts to the",
                        "broom rather than to you: she cheers, and she likes you a little more for",
                        "having brought it. She is the one who builds them; this is her subject.",
                        "false: she greets you the same way whatever you are carrying.")
                .define("broomInterest", true);
        LILYA_BROOM_AFFINITY = b
                .comment("Affinity she gains from seeing a broom, on top of the ordinary greeting.",
                        "0 disables the affinity but keeps the reaction, if you want the character",
                        "without the progression.")
                .defineInRange("broomAffinity", 2, 0, 50);
        LILYA_BROOM_COOLDOWN_TICKS = b
                .comment("Ticks before a broom can impress her again. 6000 = five minutes.",
                        "WARNING: without a cooldown the affinity is farmable by right-clicking",
                        "her repeatedly while holding a broom, which is not a conversation.")
                .defineInRange("broomCooldownTicks", 6000, 0, 24000);
        b.pop();

        // The section comment is given as two strings, written as two comment lines above the
        // questboard section in the file.
        b.comment("The Quest Board. Its postings are derived from the world's year, so they turn",
                "over whenever the Year Reel does - there is no timer and nothing is stored.")
                .push("questboard");
        BOARD_PERSONAL = b
                .comment("false: everyone on the server reads the SAME board, which is what makes it",
                        "        a board - something people stand in front of and argue about.",
                        "true:  each player gets their own postings.",
                        "Switching this mid-world re-rolls every board immediately. Progress is",
                        "stored per posting, so work already done on a job that is no longer",
                        "offered is kept and becomes visible again if that job ever returns.")
                .define("personalBoards", false);
        // The two posting counts are checked against 1 to 32 separately.
        BOARD_MIN = b
                .comment("Fewest postings on a board.",
                        "A player who has only ever seen the Overworld draws from a smaller pool,",
                        "so their board can be shorter than this - it is never padded with jobs",
                        "in dimensions they have not been to.")
                .defineInRange("minPostings", 5, 1, 32);
        BOARD_MAX = b
                .comment("Most postings on a board. Raised to the minimum if set below it.")
                .defineInRange("maxPostings", 10, 1, 32);
        BOARD_REWARD_PERCENT = b
                .comment("Scales every reward the board pays, as a percentage.",
                        "100 is the shipped balance. This is the tap for how fast Sharpodonty",
                        "enters the world once boards exist - see the note above [sharpodonty],",
                        "whose defaults were set for a world with no boards in it.")
                .defineInRange("rewardPercent", 100, 0, 1000);
        b.pop();

        // Opens vertin_outfit; mana, Record Skip and aura keys follow in that order.
        b.push("vertin_outfit");
        OUTFIT_SET_MAX_MANA = b
                .comment("Maximum mana added while all four Vertin pieces are worn. 0 = no set bonus.",
                        "Applied as an Iron's Spellbooks attribute modifier, so the mana bar and F3",
                        "both report it. Without Iron's Spellbooks installed there is no mana to add",
                        "and this does nothing.")
                .defineInRange("setMaxMana", 120.0, 0.0, 10000.0);
        OUTFIT_RECORD_COOLDOWN = b
                .comment("The Record Skips: seconds before the full set can save its wearer again.",
                        "A blow that would kill someone in all four pieces is cancelled instead -",
                        "they are put back where they stood a few seconds earlier, on a sliver of",
                        "health, with every point of mana gone. 0 makes it always ready, which is a",
                        "player who cannot die to anything that takes more than one hit.")
                .defineInRange("recordSkipCooldownSeconds", 900, 0, 86400);
        OUTFIT_RECORD_HEALTH = b
                .comment("Fraction of maximum health the wearer is left on. 0.30 = 30%.")
                .defineInRange("recordSkipHealth", 0.30, 0.05, 1.0);
        OUTFIT_RECORD_REWIND = b
                .comment("How many seconds back the wearer is put. Capped by the five seconds of",
                        "position history the set keeps; a larger number simply uses the oldest",
                        "sample there is.")
                .defineInRange("recordSkipRewindSeconds", 5.0, 0.0, 5.0);
        OUTFIT_ALLY_RANGE = b
                .comment("How far the hat's spell-power aura reaches, in blocks.")
                .defineInRange("allyAuraRange", 17.0, 0.0, 128.0);
        OUTFIT_ALLY_RANGE_SET = b
                .comment("The same reach while the Vertin Coat is worn with the hat.",
                        "Set this at or below allyAuraRange and the coat's set bonus does nothing;",
                        "it is not clamped, because a pack may want them equal on purpose.")
                .defineInRange("allyAuraRangeWithCoat", 24.0, 0.0, 128.0);
        OUTFIT_SELF_SPELL_POWER = b
                .comment("Spell power the wearer gains (0.18 = +18%).",
                        "WARNING: multiplies with the Arcanist aura, the aura colour and any bond -",
                        "see the warning under [arcanist] spellPowerPerLevel.")
                .defineInRange("selfSpellPower", 0.18, 0.0, 10.0);
        OUTFIT_ALLY_SPELL_POWER = b
                .comment("Spell power allies in range gain (0.22 = +22%). Does not stack.",
                        "Higher than the wearer's own on purpose: standing in somebody else's aura",
                        "is a choice about where you fight, and it is the only bonus in the mod a",
                        "player can hand to a friend.")
                .defineInRange("allySpellPower", 0.22, 0.0, 10.0);
        b.pop();

        // Opens npc_anchor, with maxOffset defined first as the ceiling for the offsets after it.
        b.push("npc_anchor");
        ANCHOR_MAX_OFFSET = b
                .comment("How far from its own block an NPC Anchor may be told to place someone.",
                        "Every offset below is clamped to this, in both directions. It is the",
                        "ceiling and not the offset: raising it does not move any anchor.")
                .defineInRange("maxOffset", 10, 0, 64);
        ANCHOR_OFFSET_Y = b
                .comment("Blocks ABOVE the anchor that an NPC appears.",
                        "1 is standing on top of it. 0 puts them inside the anchor's own space,",
                        "which the anchor will report as unsafe rather than quietly suffocate them.")
                .defineInRange("offsetY", 1, -64, 64);
        ANCHOR_OFFSET_X = b
                .comment("Sideways offset on X. Positive is east.")
                .defineInRange("offsetX", 0, -64, 64);
        ANCHOR_OFFSET_Z = b
                .comment("Sideways offset on Z. Positive is south.")
                .defineInRange("offsetZ", 0, -64, 64);
        ANCHOR_TERRITORY = b
                .comment("Keep each anchored islander within territoryRadius of their anchor.",
                        "OFF, and deliberately so: an islander who walks where you did not expect",
                        "is a choice, and a territory nobody asked for turns the island's cast into",
                        "seven mobs standing on seven squares. Turn it on and set the radius",
                        "yourself - there is no default radius either, for the same reason.")
                .define("territory", false);
        ANCHOR_TERRITORY_RADIUS = b
                .comment("How far from the anchor an islander may wander, in blocks.",
                        "0 means no territory even when territory is true, which is what an",
                        "unconfigured world has: switching the toggle on alone changes nothing",
                        "until a radius is entered here.",
                        "Under 8 is not recommended - an islander's own pathfinding overshoots that",
                        "far on a single stroll and would be pulled back constantly.")
                .defineInRange("territoryRadius", 0, 0, 256);
        b.pop();

        // Opens critters: taming chances, then the pet cap, leash and wandering, then the
        // birth-stat bounds.
        b.comment("Carbunclew critters: taming, the pet cap, and the stats one is born with.").push("critters");
        CRITTER_TAME_DUST = b
                .comment("Chance a single Critters Dust bonds a wild Carbunclew.",
                        "Low on purpose: dust is the drop route and drops in sixes, so this is the",
                        "patient way in. The Critter Can is the deliberate way - see tameChanceCan.")
                .defineInRange("tameChanceDust", 0.03, 0.0, 1.0);
        CRITTER_TAME_CAN = b
                .comment("Chance one Critter Can bonds a wild Carbunclew.",
                        "A can costs a dust, an iron ingot and a piece of meat, so it is roughly",
                        "three times the odds for something that takes a crafting step.")
                .defineInRange("tameChanceCan", 0.10, 0.0, 1.0);
        CRITTER_PET_CAP = b
                .comment("How many critters one player may have bonded at once.",
                        "The cap counts every critter on the roster, loaded or not - a pet left in",
                        "another dimension is still yours. Set 0 for no cap at all.")
                .defineInRange("petCap", 10, 0, 1000);
        CRITTER_LEASH_RADIUS = b
                .comment("Blocks from its owner at which a critter is teleported to them.",
                        "This is not a convenience, it is what stops a pet being left behind in a",
                        "chunk that then unloads: an unloaded critter does not tick, does not",
                        "follow, and to its owner has simply vanished. Roaming critters are exempt,",
                        "which is the whole meaning of that mode.")
                .defineInRange("leashRadius", 48, 8, 256);
        CRITTER_WANDER_CHANCE = b
                .comment("Chance, every 30 seconds for each player, that a wild critter wanders in",
                        "24-48 blocks away, in a biome it lives in. Vanilla only spawns critters when a",
                        "chunk is first made, so without this they stop appearing once an area has been",
                        "explored. 0 turns it off; 1 tries every time.")
                .defineInRange("wanderChance", 0.35, 0.0, 1.0);
        CRITTER_WANDER_CAP = b
                .comment("No critter wanders in while this many wild ones are already within 64 blocks.")
                .defineInRange("wanderCap", 4, 0, 32);
        CRITTER_XP_BASE = b
                .comment("Scales the whole levelling curve. A level costs base x level squared, so at",
                        "40 the climb from 1 to 10 is about 12,900 points: roughly a thousand cans,",
                        "or three thousand kills, for one animal.",
                        "A can is worth 12, a dust 4, and a kill 3.",
                        "One number rather than ten so a pack can move the curve without deciding",
                        "the shape of it.")
                .defineInRange("levelXpBase", 40, 1, 100000);
        CRITTER_HP_MIN = b
                .comment("Lowest max health a critter can be born with.")
                .defineInRange("hpMin", 10, 1, 1024);
        CRITTER_HP_MAX = b
                .comment("Highest max health a critter can be born with.")
                .defineInRange("hpMax", 30, 1, 1024);
        CRITTER_DEF_MIN = b
                .comment("Lowest armour a critter can be born with. 5 is iron-ish.")
                .defineInRange("defMin", 5, 0, 30);
        CRITTER_DEF_MAX = b
                .comment("Highest armour a critter can be born with. 10 is diamond-ish.")
                .defineInRange("defMax", 10, 0, 30);
        CRITTER_ATK_MIN = b
                .comment("Lowest attack damage a critter can be born with.")
                .defineInRange("atkMin", 5, 0, 256);
        CRITTER_ATK_MAX = b
                .comment("Highest attack damage a critter can be born with.")
                .defineInRange("atkMax", 20, 0, 256);
        CRITTER_SPEED_MIN = b
                .comment("Lowest movement speed a critter can be born with.",
                        "For scale: a zombie is 0.23, a player walks at 0.10 of this attribute's",
                        "own units and a wolf runs at 0.30.")
                .defineInRange("speedMin", 0.20, 0.05, 1.0);
        CRITTER_SPEED_MAX = b
                .comment("Highest movement speed a critter can be born with.")
                .defineInRange("speedMax", 0.30, 0.05, 1.0);
        b.pop();

        // Opens gilded_annuity, whose price-related ranges are bounded by what a short can carry.
        b.push("gilded_annuity");
        ANNUITY_UNLOCK_COST = b
                .comment("What it costs to unlock a Gilded Annuity through its own panel.",
                        "Capped at 32767 because the panel is told this price through a synced",
                        "ContainerData slot, which carries a short.")
                .defineInRange("unlockCost", 3500, 0, 32767);
        ANNUITY_YIELD_MULT = b
                .comment("Scales what every Annuity produces per cycle.",
                        "This is the tap for how fast money enters a world once cages exist - see",
                        "the note under [sharpodonty], whose defaults were set for a world with no",
                        "cages in it. The cap is NOT scaled, so a higher yield fills a cage sooner",
                        "rather than holding more; collect more often to see the difference.")
                .defineInRange("yieldMultiplier", 1.0, 0.0, 100.0);
        ANNUITY_UPGRADE_COST_MULT = b
                .comment("Scales all three upgrade prices. 0 makes every upgrade free.",
                        "Capped at 10 rather than 100: the panel is told each price through a",
                        "ContainerData slot so it quotes the server's figure, and a slot is synced",
                        "with writeShort. 10 x the dearest upgrade is 30000, inside that; 100 x",
                        "would be a number the panel could not be told.")
                .defineInRange("upgradeCostMultiplier", 1.0, 0.0, 10.0);
        b.pop();

        // Opens depth_of_myth, the last section before the spec is built.
        b.push("depth_of_myth");
        DEPTH_FRAGMENTS_TOP = b
                .comment("Mural Fragments it costs to sink from 10m to 20m.",
                        "The cost rises evenly from this to fragmentsAtFloor for the last step.")
                .defineInRange("fragmentsAtTop", 2, 1, 64);
        DEPTH_FRAGMENTS_FLOOR = b
                .comment("Mural Fragments it costs to sink from 90m to 100m.")
                .defineInRange("fragmentsAtFloor", 6, 1, 64);
        DEPTH_SINK_DISTANCE = b
                .comment("Blocks a player is carried sideways each time they sink 10m.",
                        "Each step lands somewhere new, with its own flooded structures and chests;",
                        "that is what makes a step feel like a new layer rather than a number.")
                .defineInRange("sinkDistance", 500, 64, 10000);
        DEPTH_SPAWN_CHANCE_TOP = b
                .comment("Chance per player, every two seconds, that a Myth manifested mob appears",
                        "near them at 10m. Kept low: the top of the zone is meant to feel empty.")
                .defineInRange("spawnChanceAtTop", 0.04, 0.0, 1.0);
        DEPTH_SPAWN_CHANCE_FLOOR = b
                .comment("The same chance at 100m.")
                .defineInRange("spawnChanceAtFloor", 0.35, 0.0, 1.0);
        DEPTH_MOB_CAP_TOP = b
                .comment("Most Myth manifested mobs near one player at 10m before spawning stops.")
                .defineInRange("mobCapAtTop", 2, 0, 64);
        DEPTH_MOB_CAP_FLOOR = b
                .comment("The same cap at 100m.")
                .defineInRange("mobCapAtFloor", 8, 0, 64);
        DEPTH_MOB_POWER_FLOOR = b
                .comment("How much stronger a Myth manifested mob is at 100m than at 10m.",
                        "1.0 means double health and double damage at the floor; it scales evenly",
                        "from nothing extra at the top.")
                .defineInRange("mobPowerAtFloor", 1.0, 0.0, 10.0);
        DEPTH_FRAGMENT_DROP_CHANCE = b
                .comment("Chance a Myth manifested mob drops a Mural Fragment. Looting adds 10% a level.")
                .defineInRange("fragmentDropChance", 0.35, 0.0, 1.0);
        DEPTH_RAINDROP_DROP_CHANCE = b
                .comment("Chance a Myth manifested mob drops a Rising Raindrop.")
                .defineInRange("raindropDropChance", 0.04, 0.0, 1.0);
        DEPTH_STRUCTURE_CHANCE = b
                .comment("Share of structures kept in The Depth of Myth.",
                        "Every Overworld and Nether structure, and every mod's, can generate there (not",
                        "the End's), each at its own normal spacing, so without this they pile on top",
                        "of each other. 1.0 keeps them",
                        "all; 0.15 keeps about one in seven. Keep it above 0: a structure that can never",
                        "generate makes /locate search forever. Only affects chunks generated after the",
                        "change.")
                .defineInRange("structureChance", 0.15, 0.01, 1.0);
        // The last pop must leave the stack at the top level so every section hangs directly under
        // the file root.
        b.pop();

        // build turns every definition made above into SPEC; a define after this call would not be
        // part of it.
        SPEC = b.build();
    }

    /**
     * A private constructor, because the class only holds static fields and is never instantiated.
     */
    private SelteVanCommonConfig() {}
}
