/*
 * Builds one config spec in a static initializer and exposes each tunable as a static final value
 * handle read elsewhere. Every handle comes from the same builder `b`, in eight groups (breach,
 * SCP-173, SCP-096, SCP-106, sanity, effects, CCTV, warhead). Each group opens with `push` and
 * closes with a matching `pop`. `SPEC` is built only after the last group is closed. Java requires
 * every final field here to be assigned exactly once in the static block, so a new tunable needs
 * both a field and a definition there.
 */
package com.telnevio;

import com.telnevio.config.ConfigSpec;

/**
 * Tunables, grouped by gameplay area.
 */
public final class ScpConfig {

    /**
     * Assigned last, from the same builder that produced every value handle below, so it covers
     * all of them.
     */
    public static final ConfigSpec SPEC;

    /**
     * Chances are probabilities clamped to 0–1; the breach chance defaults to 0.35.
     */
    public static final ConfigSpec.DoubleValue BREACH_CHANCE;
    public static final ConfigSpec.IntValue BREACH_MAX_SCPS_PER_PLAYER;
    /**
     * In seconds, 5–600, default 45.
     */
    public static final ConfigSpec.IntValue BREACH_SPAWN_INTERVAL;
    public static final ConfigSpec.BooleanValue BREACH_BLOCKS_SLEEP;
    /**
     * Zero is allowed and, per its own comment, means MTF never arrives; otherwise 1–3600 seconds.
     */
    public static final ConfigSpec.IntValue MTF_DELAY;
    public static final ConfigSpec.IntValue MTF_SQUAD_SIZE;
    public static final ConfigSpec.DoubleValue CHAOS_RAID_CHANCE;

    public static final ConfigSpec.DoubleValue SCP173_STEP;
    public static final ConfigSpec.DoubleValue SCP173_KILL_RANGE;
    public static final ConfigSpec.BooleanValue SCP173_DARKNESS_HIDES;
    /**
     * Defined inside the scp173 section; in ticks, 40–1200, where the default 180 is 9 seconds at
     * the game's 20 ticks per second.
     */
    public static final ConfigSpec.IntValue BLINK_INTERVAL;

    public static final ConfigSpec.BooleanValue SCP096_BREAKS_BLOCKS;
    /**
     * Compared with a block's destroy time; range 0–1000, default 55.
     */
    public static final ConfigSpec.DoubleValue SCP096_MAX_HARDNESS;
    public static final ConfigSpec.IntValue SCP096_BLOCKS_PER_TICK;

    public static final ConfigSpec.BooleanValue SCP106_TRAIL;
    public static final ConfigSpec.DoubleValue SCP106_POCKET_CHANCE;

    public static final ConfigSpec.DoubleValue SANITY_DRAIN;
    public static final ConfigSpec.DoubleValue SANITY_REGEN;
    public static final ConfigSpec.BooleanValue LIGHT_FLICKER;

    public static final ConfigSpec.BooleanValue DEATH_CINEMATIC;
    public static final ConfigSpec.BooleanValue HIT_EFFECTS;
    /**
     * Both intensity values range 0–2 with default 1, so 0 disables the effect and 2 doubles the
     * default strength.
     */
    public static final ConfigSpec.DoubleValue EFFECT_INTENSITY;
    public static final ConfigSpec.BooleanValue FACILITY_AMBIENCE;

    public static final ConfigSpec.BooleanValue CCTV_ENABLED;
    public static final ConfigSpec.IntValue CCTV_MAX_DISTANCE;
    public static final ConfigSpec.DoubleValue CCTV_EFFECT;

    /**
     * Countdown is in seconds (20–600); radius is in blocks (8–160); clearance is a keycard level
     * from 1 to 5.
     */
    public static final ConfigSpec.IntValue WARHEAD_COUNTDOWN;
    public static final ConfigSpec.IntValue WARHEAD_RADIUS;
    public static final ConfigSpec.IntValue WARHEAD_CLEARANCE;

    static {
        // Each `comment` call is chained directly before the `define`, `defineInRange` or `push`
        // it describes; ranged entries take name, default, minimum and maximum in that order.
        ConfigSpec.Builder b = new ConfigSpec.Builder();

        // Opens the breach section; it stays open until the `pop` after the chaos raid chance, and
        // every later section follows the same push-then-pop pattern.
        b.comment("Night-time containment breach").push("breach");
        BREACH_CHANCE = b.comment("Chance (0-1) that a breach starts when night falls")
                .defineInRange("chancePerNight", 0.35D, 0.0D, 1.0D);
        BREACH_MAX_SCPS_PER_PLAYER = b.comment("Escaped SCPs allowed around each player at once")
                .defineInRange("maxScpsPerPlayer", 2, 0, 8);
        BREACH_SPAWN_INTERVAL = b.comment("Seconds between escape attempts near each player")
                .defineInRange("spawnIntervalSeconds", 45, 5, 600);
        BREACH_BLOCKS_SLEEP = b.comment("Beds refuse to skip a breach night")
                .define("blocksSleep", true);
        MTF_DELAY = b.comment("Seconds after a breach starts before MTF Epsilon-11 arrives (0: never)")
                .defineInRange("mtfDelaySeconds", 120, 0, 3600);
        MTF_SQUAD_SIZE = b.comment("MTF operatives sent to each survivor")
                .defineInRange("mtfSquadSize", 3, 1, 8);
        CHAOS_RAID_CHANCE = b.comment("Chance (0-1) that the Chaos Insurgency raids during a breach")
                .defineInRange("chaosRaidChance", 0.30D, 0.0D, 1.0D);
        // Each `pop` closes the section opened by the latest `push`; removing one would leave the
        // following definitions inside the previous section.
        b.pop();

        b.comment("SCP-173 and the blink meter").push("scp173");
        SCP173_STEP = b.comment("Blocks SCP-173 covers per tick while nobody looks")
                .defineInRange("stepPerTick", 1.0D, 0.1D, 4.0D);
        SCP173_KILL_RANGE = b.comment("Distance at which SCP-173 snaps a neck")
                .defineInRange("killRange", 2.0D, 1.0D, 4.0D);
        SCP173_DARKNESS_HIDES = b.comment("Total darkness counts as not looking (light it up!)")
                .define("darknessHides", true);
        BLINK_INTERVAL = b.comment("Ticks between forced blinks while SCP-173 is near")
                .defineInRange("blinkInterval", 180, 40, 1200);
        b.pop();

        b.comment("SCP-096").push("scp096");
        SCP096_BREAKS_BLOCKS = b.comment("Enraged SCP-096 smashes blocks in its way (also obeys mobGriefing)")
                .define("breaksBlocks", true);
        SCP096_MAX_HARDNESS = b.comment("Hardest block (destroy time) SCP-096 can break")
                .defineInRange("maxHardness", 55.0D, 0.0D, 1000.0D);
        // The only entry with no chained `comment`, so it is defined without a description.
        SCP096_BLOCKS_PER_TICK = b.defineInRange("blocksPerTick", 10, 1, 64);
        b.pop();

        b.comment("SCP-106").push("scp106");
        SCP106_TRAIL = b.comment("SCP-106 leaves temporary corrosion puddles")
                .define("corrosionTrail", true);
        SCP106_POCKET_CHANCE = b.comment("Chance a grab drags the victim into the Pocket Dimension")
                .defineInRange("pocketChance", 0.85D, 0.0D, 1.0D);
        b.pop();

        b.comment("Sanity and atmosphere").push("sanity");
        SANITY_DRAIN = b.comment("Multiplier for every sanity loss").defineInRange("drainMultiplier", 1.0D, 0.0D, 10.0D);
        SANITY_REGEN = b.comment("Multiplier for sanity recovery in light")
                .defineInRange("regenMultiplier", 1.0D, 0.0D, 10.0D);
        LIGHT_FLICKER = b.comment("Lights near SCPs flicker (temporarily swaps light blocks)")
                .define("lightFlicker", true);
        b.pop();

        // Its comment says each client reads these values from its own copy of the file.
        b.comment("Death and hit effects (read by each client from its own copy of this file)").push("effects");
        DEATH_CINEMATIC = b.comment("1.8 s death cinematic before the death screen: camera turns to the killer, shake, tint, TERMINATED BY ...")
                .define("deathCinematic", true);
        HIT_EFFECTS = b.comment("Short shake, vignette, glitch or flash when something hurts or moves you")
                .define("hitEffects", true);
        EFFECT_INTENSITY = b.comment("Strength of shakes, tints and flashes (0 = off)")
                .defineInRange("intensity", 1.0D, 0.0D, 2.0D);
        FACILITY_AMBIENCE = b.comment("Dust, drips, sparking lights, breathing vents and distant sounds inside the facility")
                .define("facilityAmbience", true);
        b.pop();

        b.comment("Security cameras (CCTV)").push("cctv");
        CCTV_ENABLED = b.comment("Surveillance terminals show their camera feeds (and watched feeds count as eyes for SCP-173/096)")
                .define("enabled", true);
        CCTV_MAX_DISTANCE = b.comment("Farthest a camera can be from its terminal and see, in blocks")
                .defineInRange("maxDistance", 64, 8, 160);
        CCTV_EFFECT = b.comment("Strength of the old-monitor effect (scanlines, noise, glitches; 0 = clean picture)")
                .defineInRange("effectIntensity", 1.0D, 0.0D, 2.0D);
        b.pop();

        b.comment("Alpha Warhead").push("warhead");
        WARHEAD_COUNTDOWN = b.comment("Seconds from arming to detonation")
                .defineInRange("countdownSeconds", 90, 20, 600);
        WARHEAD_RADIUS = b.comment("Blast radius in blocks (no blocks are destroyed)")
                .defineInRange("radius", 48, 8, 160);
        WARHEAD_CLEARANCE = b.comment("Keycard level needed to arm or cancel it")
                .defineInRange("clearance", 4, 1, 5);
        b.pop();

        // Called only after every section is closed, so the built spec holds all 31 values defined
        // above.
        SPEC = b.build();
    }

    /**
     * Private so the class serves only as a holder of static handles.
     */
    private ScpConfig() {}
}
