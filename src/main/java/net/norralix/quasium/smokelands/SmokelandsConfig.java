/*
 * Declares every tunable number of the Smokelands as a NeoForge config value, sorted into the
 * sections portal, world, storm, mobs, sultan and resources. One static builder collects the
 * definitions in the static initializer, where each section is opened with push and closed with
 * pop before the next is pushed, so a key's path is its section plus its name, such as
 * portal.portalKaif. Only after the last pop is the builder turned into SPEC. Other code reads a
 * value through its field, as DraftCycle does with DRAFT_CYCLE_SECONDS through ConfigArgs.synced.
 */
package net.norralix.quasium.smokelands;

import net.neoforged.neoforge.common.ModConfigSpec;

public final class SmokelandsConfig {

    /**
     * Declared above the static block because static initializers run in textual order, so the
     * builder already exists when the block starts calling push and defineInRange on it.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    // --- portal ---

    public static final ModConfigSpec.IntValue PORTAL_KAIF;
    public static final ModConfigSpec.IntValue PORTAL_SECONDS;
    public static final ModConfigSpec.IntValue RUINED_PORTAL_CHANCE_PCT;

    // --- world ---

    public static final ModConfigSpec.IntValue SEA_WALK_KAIF;
    public static final ModConfigSpec.IntValue SEA_SINK_KAIF_PER_SECOND;
    public static final ModConfigSpec.IntValue SMOLDER_KAIF_PER_SECOND;
    public static final ModConfigSpec.IntValue RUINS_SIGHT_RADIUS;
    public static final ModConfigSpec.IntValue DRAFT_CYCLE_SECONDS;

    // --- storm ---

    public static final ModConfigSpec.IntValue STORM_CALM_MIN_SECONDS;
    public static final ModConfigSpec.IntValue STORM_CALM_MAX_SECONDS;
    public static final ModConfigSpec.IntValue STORM_SECONDS;
    public static final ModConfigSpec.IntValue STORM_VISIBILITY_CUT_PCT;
    public static final ModConfigSpec.IntValue STORM_CAST_MISS_PCT;
    public static final ModConfigSpec.IntValue STORM_DYMNIK_MULTIPLIER;
    public static final ModConfigSpec.IntValue DYMNIKS_PER_PLAYER;

    // --- mobs ---

    public static final ModConfigSpec.IntValue MIST_PHANTOM_HEALTH;
    public static final ModConfigSpec.IntValue MIST_PHANTOM_DAMAGE;
    public static final ModConfigSpec.IntValue MIST_PHANTOM_NAUSEA_SECONDS;

    public static final ModConfigSpec.IntValue TAR_SLIME_HEALTH;
    public static final ModConfigSpec.IntValue TAR_SLIME_SLOWNESS_LEVEL;
    public static final ModConfigSpec.IntValue TAR_SLIME_SLOWNESS_SECONDS;

    public static final ModConfigSpec.IntValue WISP_HEALTH;
    public static final ModConfigSpec.IntValue WISP_LIGHT;
    public static final ModConfigSpec.IntValue WISP_ZONE_RADIUS;
    public static final ModConfigSpec.IntValue WISP_ORE_GLOW_RADIUS;
    public static final ModConfigSpec.DoubleValue WISP_FLYING_SPEED;
    public static final ModConfigSpec.DoubleValue WISP_FOLLOW_SPEED;

    public static final ModConfigSpec.IntValue DYMNIK_EVOLVE_SECONDS;
    public static final ModConfigSpec.IntValue GAREVSHCHIK_EVOLVE_SECONDS;
    public static final ModConfigSpec.IntValue EVOLVE_DENSITY;

    // --- sultan ---

    public static final ModConfigSpec.IntValue SULTAN_HEALTH;
    public static final ModConfigSpec.IntValue ARENA_RADIUS;
    public static final ModConfigSpec.IntValue WAKE_DISTANCE;
    public static final ModConfigSpec.IntValue PHASE_TWO_PCT;
    public static final ModConfigSpec.IntValue PHASE_THREE_PCT;

    public static final ModConfigSpec.IntValue RING_DAMAGE;
    public static final ModConfigSpec.DoubleValue RING_SPEED;
    public static final ModConfigSpec.IntValue RINGS_PER_VOLLEY;
    public static final ModConfigSpec.IntValue RING_INTERVAL_SECONDS;

    public static final ModConfigSpec.IntValue INHALE_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue INHALE_SECONDS;
    public static final ModConfigSpec.IntValue INHALE_LUNGS_PER_SECOND;
    public static final ModConfigSpec.IntValue INHALE_KAIF_PER_SECOND;

    public static final ModConfigSpec.IntValue CLOUD_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue CLOUD_RADIUS;
    public static final ModConfigSpec.IntValue CLOUD_DAMAGE;
    public static final ModConfigSpec.IntValue CLOUD_POISON_SECONDS;

    public static final ModConfigSpec.IntValue SUMMON_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue SUMMON_COUNT;

    public static final ModConfigSpec.IntValue BURNOUT_INTERVAL_SECONDS;
    public static final ModConfigSpec.IntValue VULNERABLE_SECONDS;
    public static final ModConfigSpec.IntValue DOUSE_DEW_ML;
    public static final ModConfigSpec.IntValue STUN_SECONDS;
    public static final ModConfigSpec.IntValue STUN_DAMAGE_MULTIPLIER;
    public static final ModConfigSpec.IntValue BLAST_DAMAGE;
    public static final ModConfigSpec.IntValue BLAST_RADIUS;
    public static final ModConfigSpec.IntValue REWARD_DREAM_QUARTZ;
    public static final ModConfigSpec.IntValue RESPAWN_DAYS;
    public static final ModConfigSpec.IntValue VOW_INHALE_PCT;
    public static final ModConfigSpec.IntValue VOW_WINDOW_PCT;
    public static final ModConfigSpec.IntValue VOW_DREAM_QUARTZ;

    // --- resources ---

    public static final ModConfigSpec.IntValue CLOT_ML;
    public static final ModConfigSpec.IntValue PRIMORDIAL_LEAVES_PER_HARVEST;

    /**
     * Assigned last in the static block, after every value has been defined and every section
     * popped, so the built spec covers each field declared above.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Each push in this block is matched by a pop before the next section opens, so the
        // sections stay side by side and never nest.
        BUILDER.push("portal");
        PORTAL_KAIF = BUILDER.comment("Kaif needed to pass the smoke portal")
            .defineInRange("portalKaif", 80, 0, 100);
        PORTAL_SECONDS = BUILDER.comment("Seconds a player has to stand in the smoke portal before it carries him away")
            .defineInRange("portalSeconds", 3, 1, 20);
        // One spot per 32 by 32 chunks is a cell of 512 by 512 blocks, so at the default 50
        // percent about half of those cells get a ruined portal.
        RUINED_PORTAL_CHANCE_PCT =
            BUILDER.comment("Chance that a ruined smoke portal rises on a spot of its overworld grid, one spot per 32x32 chunks, percent. 0 turns them off")
                .defineInRange("ruinedPortalChancePct", 50, 0, 100);
        // pop returns the builder, which lets the close of one section and the open of the next be
        // chained in a single statement.
        BUILDER.pop().push("world");
        // Like portalKaif this threshold is bounded to 0..100, and with the defaults a player who
        // has the 80 kaif needed for the portal is also above the 60 needed to stay up on the sea.
        SEA_WALK_KAIF = BUILDER
            .comment("Kaif from which the Sea of Smoke holds a player up; below it the player sinks")
            .defineInRange("seaWalkKaif", 60, 0, 100);
        // A rate of 0 is allowed and makes sinking cost no kaif.
        SEA_SINK_KAIF_PER_SECOND = BUILDER
            .comment("Kaif lost per second while sinking in the Sea of Smoke")
            .defineInRange("seaSinkKaifPerSecond", 2, 0, 20);
        SMOLDER_KAIF_PER_SECOND = BUILDER
            .comment("Kaif lost per second while standing sunk in smolder of the Coal Marsh")
            .defineInRange("smolderKaifPerSecond", 1, 0, 20);
        RUINS_SIGHT_RADIUS = BUILDER
            .comment("Blocks from the middle of hidden ruins of the First at which a player who sees ruins makes them show for everyone")
            .defineInRange("ruinsSightRadius", 24, 4, 64);
        // DraftCycle multiplies this by 20 to get ticks and takes game time modulo the result, so
        // the lower bound of 10 keeps that divisor at 200 or more and never zero. With the default
        // 120 seconds the cycle is 2400 ticks, and at game time 3000 the phase is 600 / 2400 =
        // 0.25. The upper bound gives 48000 ticks, well inside an int.
        DRAFT_CYCLE_SECONDS = BUILDER
            .comment("Length of one draft cycle, the pulse of the Smokelands sky that replaces day and night, seconds")
            .defineInRange("draftCycleSeconds", 120, 10, 2400);
        BUILDER.pop().push("storm");
        STORM_CALM_MIN_SECONDS = BUILDER
            .comment("Shortest calm between two cinder storms, seconds")
            .defineInRange("stormCalmMinSeconds", 100, 1, 12000);
        STORM_CALM_MAX_SECONDS = BUILDER
            .comment("Longest calm between two cinder storms, seconds")
            .defineInRange("stormCalmMaxSeconds", 200, 1, 12000);
        STORM_SECONDS = BUILDER
            .comment("How long a cinder storm lasts, seconds")
            .defineInRange("stormSeconds", 25, 1, 1200);
        // The upper bound of 95 always leaves at least 5 percent of the view distance visible, and
        // the default 80 leaves one fifth of it.
        STORM_VISIBILITY_CUT_PCT = BUILDER
            .comment("How much of the view distance a cinder storm hides, percent")
            .defineInRange("stormVisibilityCutPct", 80, 0, 95);
        // 0 turns the stray chance off, and 100 makes every cast during a storm go astray.
        STORM_CAST_MISS_PCT = BUILDER
            .comment("Chance that a cast goes astray during a cinder storm, percent")
            .defineInRange("stormCastMissPct", 15, 0, 100);
        // A lower bound of 1 means a storm can never lower the dymnik spawn rate.
        STORM_DYMNIK_MULTIPLIER = BUILDER
            .comment("Dymnik spawn multiplier during a cinder storm")
            .defineInRange("stormDymnikMultiplier", 3, 1, 10);
        // 0 is allowed and leaves no dymniks kept around a player outside a storm.
        DYMNIKS_PER_PLAYER = BUILDER
            .comment("Dymniks the Smokelands keep around one player outside a storm")
            .defineInRange("dymniksPerPlayer", 2, 0, 16);
        // Most values in this section are defined without comment text, so only their key names
        // and ranges describe them in the config file.
        BUILDER.pop().push("mobs");
        // Every health bound here starts at 1, so no mob can be configured with zero health.
        MIST_PHANTOM_HEALTH = BUILDER.defineInRange("mistPhantomHealth", 30, 1, 1024);
        MIST_PHANTOM_DAMAGE = BUILDER.defineInRange("mistPhantomDamage", 4, 0, 100);
        MIST_PHANTOM_NAUSEA_SECONDS = BUILDER.defineInRange("mistPhantomNauseaSeconds", 4, 0, 60);
        TAR_SLIME_HEALTH = BUILDER.defineInRange("tarSlimeHealth", 18, 1, 1024);
        // Levels count from 1 as the in-game names do, so the default 3 is Slowness III, which is
        // amplifier 2 in Minecraft's zero-based effect amplifiers.
        TAR_SLIME_SLOWNESS_LEVEL = BUILDER
            .comment("Slowness level a tar slime sticks on touch, 3 means Slowness III")
            .defineInRange("tarSlimeSlownessLevel", 3, 1, 10);
        TAR_SLIME_SLOWNESS_SECONDS = BUILDER.defineInRange("tarSlimeSlownessSeconds", 4, 1, 60);
        WISP_HEALTH = BUILDER.defineInRange("wispHealth", 4, 1, 1024);
        // Bounded to 0..15, the range of Minecraft light levels.
        WISP_LIGHT = BUILDER.defineInRange("wispLight", 12, 0, 15);
        WISP_ZONE_RADIUS = BUILDER
            .comment("Radius of the tamed wisp micro zone where kaif does not decay")
            .defineInRange("wispZoneRadius", 3, 1, 16);
        WISP_ORE_GLOW_RADIUS = BUILDER.defineInRange("wispOreGlowRadius", 8, 1, 32);
        // Speeds are fractional, hence a DoubleValue, and the floor of 0.02 keeps the configured
        // speed above zero.
        WISP_FLYING_SPEED = BUILDER
            .comment("Flying speed of the draft wisp, an allay flies at 0.1")
            .defineInRange("wispFlyingSpeed", 0.1D, 0.02D, 1.0D);
        // Unlike wispFlyingSpeed this is a multiplier, and its lower bound of 0.2 keeps it
        // positive.
        WISP_FOLLOW_SPEED = BUILDER
            .comment("Speed multiplier of a tamed wisp catching up with its owner; 1.3 is a bit slower than a walking player")
            .defineInRange("wispFollowSpeed", 1.3D, 0.2D, 4.0D);
        // The upper bound of 36000 seconds is ten hours, and the default 120 seconds is 2400
        // ticks.
        DYMNIK_EVOLVE_SECONDS = BUILDER
            .comment("Seconds a dymnik spends in the Smokelands or in dense smoke before it turns into a garevshchik")
            .defineInRange("dymnikEvolveSeconds", 120, 1, 36000);
        // Together with dymnikEvolveSeconds this forms a chain, so with the defaults a dymnik
        // becomes a garevshchik after 120 seconds and that one becomes a mist phantom after a
        // further 180 seconds over the sea.
        GAREVSHCHIK_EVOLVE_SECONDS = BUILDER
            .comment("Seconds a garevshchik spends over the Sea of Smoke before it turns into a mist phantom")
            .defineInRange("garevshchikEvolveSeconds", 180, 1, 36000);
        EVOLVE_DENSITY = BUILDER
            .comment("Chunk smoke density from which dymniks evolve outside the Smokelands too")
            .defineInRange("evolveDensity", 80, 0, 100);
        BUILDER.pop().push("sultan");
        // The Sultan's health may go up to 4096, four times the bound used for the other mobs.
        SULTAN_HEALTH = BUILDER.defineInRange("sultanHealth", 300, 1, 4096);
        ARENA_RADIUS = BUILDER.defineInRange("arenaRadius", 32, 8, 64);
        // The default 16 is half the default arena radius of 32, so the Sultan wakes only once a
        // player is well inside the arena.
        WAKE_DISTANCE = BUILDER
            .comment("A player closer than this to the throne wakes the Sultan, blocks")
            .defineInRange("wakeDistance", 16, 2, 64);
        // With the defaults the fight splits into thirds: on 300 health, phase two starts around
        // 66 percent, which is 198 health, and phase three around 33 percent, which is 99 health.
        PHASE_TWO_PCT = BUILDER
            .comment("Health percent where phase two starts")
            .defineInRange("phaseTwoPct", 66, 1, 100);
        PHASE_THREE_PCT = BUILDER
            .comment("Health percent where phase three starts")
            .defineInRange("phaseThreePct", 33, 1, 100);
        RING_DAMAGE = BUILDER.defineInRange("ringDamage", 6, 0, 100);
        // At 20 ticks per second the default 0.8 blocks per tick is 16 blocks per second, and the
        // bounds span 1 to 80 blocks per second.
        RING_SPEED = BUILDER.comment("Blocks per tick").defineInRange("ringSpeed", 0.8D, 0.05D, 4.0D);
        RINGS_PER_VOLLEY = BUILDER.defineInRange("ringsPerVolley", 3, 1, 12);
        RING_INTERVAL_SECONDS = BUILDER.defineInRange("ringIntervalSeconds", 4, 1, 60);
        INHALE_INTERVAL_SECONDS = BUILDER.defineInRange("inhaleIntervalSeconds", 20, 1, 600);
        INHALE_SECONDS = BUILDER.defineInRange("inhaleSeconds", 5, 1, 60);
        INHALE_LUNGS_PER_SECOND = BUILDER
            .comment("Ml of smoke the inhale steals from the lungs of every player in the arena per second")
            .defineInRange("inhaleLungsPerSecond", 10, 0, 400);
        INHALE_KAIF_PER_SECOND = BUILDER.defineInRange("inhaleKaifPerSecond", 1, 0, 20);
        CLOUD_INTERVAL_SECONDS = BUILDER.defineInRange("cloudIntervalSeconds", 8, 1, 600);
        CLOUD_RADIUS = BUILDER.defineInRange("cloudRadius", 4, 1, 16);
        CLOUD_DAMAGE = BUILDER.defineInRange("cloudDamage", 3, 0, 100);
        CLOUD_POISON_SECONDS = BUILDER.defineInRange("cloudPoisonSeconds", 4, 0, 60);
        SUMMON_INTERVAL_SECONDS = BUILDER.defineInRange("summonIntervalSeconds", 30, 1, 600);
        SUMMON_COUNT = BUILDER.defineInRange("summonCount", 4, 0, 16);
        BURNOUT_INTERVAL_SECONDS = BUILDER
            .comment("How often the crown coal burns out in phase three, seconds")
            .defineInRange("burnoutIntervalSeconds", 45, 1, 600);
        VULNERABLE_SECONDS = BUILDER
            .comment("Window after a burnout to douse the crown with dew, seconds")
            .defineInRange("vulnerableSeconds", 10, 1, 60);
        DOUSE_DEW_ML = BUILDER
            .comment("Ml of dew one douse takes from the bottle")
            .defineInRange("douseDewMl", 5, 1, 100);
        STUN_SECONDS = BUILDER.defineInRange("stunSeconds", 5, 1, 60);
        // An integer multiplier with a floor of 1, so a stun never lowers damage, and the default
        // 2 doubles it.
        STUN_DAMAGE_MULTIPLIER = BUILDER.defineInRange("stunDamageMultiplier", 2, 1, 10);
        // Bounded 0..100 like the other damage values, so 0 makes the blast harmless.
        BLAST_DAMAGE = BUILDER
            .comment("Smoke blast when the crown is not doused in time")
            .defineInRange("blastDamage", 12, 0, 100);
        BLAST_RADIUS = BUILDER.defineInRange("blastRadius", 8, 1, 32);
        // The upper bound of 64 is one full item stack.
        REWARD_DREAM_QUARTZ = BUILDER.defineInRange("rewardDreamQuartz", 16, 0, 64);
        // A Minecraft day is 24000 ticks, so the default 3 days is 72000 ticks, and 0 lets the
        // ritual run right after the death.
        RESPAWN_DAYS = BUILDER
            .comment("Game days after the Sultan's death before the respawn ritual can bring him back")
            .defineInRange("respawnDays", 3, 0, 100);
        // The default 60 percent turns the usual 20 second inhale interval into 12 seconds, and
        // the floor of 10 keeps the pause at no less than a tenth of the usual one.
        VOW_INHALE_PCT = BUILDER
            .comment("Pause between inhales of a Sultan who took the dream quartz vow, percent of the usual one")
            .defineInRange("vowInhalePct", 60, 10, 100);
        // At the default 50 percent the usual 10 second vulnerable window becomes 5 seconds.
        VOW_WINDOW_PCT = BUILDER
            .comment("Burnout window of a Sultan who took the eternal coal vow, percent of the usual one")
            .defineInRange("vowWindowPct", 50, 10, 100);
        // Added once per vow, so with the defaults a Sultan who took both vows described above
        // drops 16 + 2 × 4 = 24 dream quartz.
        VOW_DREAM_QUARTZ = BUILDER
            .comment("Extra dream quartz the Sultan drops for each vow he took")
            .defineInRange("vowDreamQuartz", 4, 0, 16);
        BUILDER.pop().push("resources");
        // The floor of 4 is the smallest amount that splits into four whole parts of at least 1
        // ml, and the default 64 gives 16 ml per part.
        CLOT_ML = BUILDER
            .comment("Essence in one note clot, ml; it is bottled in four equal parts")
            .defineInRange("clotMl", 64, 4, 1024);
        PRIMORDIAL_LEAVES_PER_HARVEST =
            BUILDER.defineInRange("primordialLeavesPerHarvest", 2, 1, 16);
        // Closes the last open section, so every push above has its pop before the spec is built.
        BUILDER.pop();
        SPEC = BUILDER.build();
    }

    /**
     * Private so the class is never instantiated and serves only as a holder of static config
     * values.
     */
    private SmokelandsConfig() {

    }

}
