/*
 * Declares the mod's server-tunable numbers for tobacco breeding, leaf quality, aphids, the Echo,
 * Ashen and Chorus varieties, the quasium geode, villager and caravan trades and the lounge map,
 * and builds them into one NeoForge config spec. One static builder collects every value in order
 * inside the static block, grouped into sections by push and pop pairs, and is turned into SPEC at
 * the very end. Each public field is a handle that other code reads at run time; the value behind
 * it comes from the config file, checked against the range or validator given here, with the shown
 * default as the fallback.
 */
package net.norralix.quasium.selection;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * Config of the tobacco selection.
 */
public final class SelectionConfig {

    /**
     * Has to be declared before the static block, because static initialisers run in source order
     * and the block uses it at once.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    public static final ModConfigSpec.IntValue MUTATION_QUALITY_BONUS_PCT;
    /**
     * The three list values take any Integer entries that pass their validators; their defaults
     * are listed in star order, first entry for one star.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> KAIF_MULTIPLIER_PCT;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> DISTILL_BONUS_ML;
    public static final ModConfigSpec.ConfigValue<List<? extends Integer>> WILD_SEED_STAR_WEIGHTS;
    public static final ModConfigSpec.IntValue HIVE_RADIUS;
    public static final ModConfigSpec.IntValue EXACT_MATURE_WINDOW_SECONDS;
    public static final ModConfigSpec.IntValue APHID_DAILY_CHANCE_PCT;
    public static final ModConfigSpec.IntValue APHID_GROWTH_PCT;
    public static final ModConfigSpec.IntValue APHID_CURE_EMBER_ML;
    public static final ModConfigSpec.IntValue APHID_FLOWER_RADIUS;
    public static final ModConfigSpec.IntValue APHID_FLOWER_REDUCTION_PCT;
    public static final ModConfigSpec.IntValue ECHO_MUFFLE_SECONDS;
    public static final ModConfigSpec.IntValue ASHEN_FIRE_RESISTANCE_SECONDS;
    public static final ModConfigSpec.IntValue ASHEN_BREATH_DAMAGE;
    public static final ModConfigSpec.IntValue ASHEN_BREATH_FIRE_SECONDS;
    public static final ModConfigSpec.IntValue CHORUS_TELEPORT_RANGE;
    public static final ModConfigSpec.IntValue CHORUS_TELEPORT_COOLDOWN_SECONDS;
    public static final ModConfigSpec.IntValue GEODE_RADIUS_MIN;
    public static final ModConfigSpec.IntValue GEODE_RADIUS_MAX;
    public static final ModConfigSpec.IntValue GEODE_REVEAL_KAIF;
    public static final ModConfigSpec.IntValue GEODE_HUM_RADIUS;
    public static final ModConfigSpec.IntValue CLUSTER_DROP_MIN_KAIF;
    public static final ModConfigSpec.IntValue CLUSTER_DROP_MIN;
    public static final ModConfigSpec.IntValue CLUSTER_DROP_MAX;
    public static final ModConfigSpec.IntValue LEAVES_BUY_COUNT;
    public static final ModConfigSpec.IntValue DRIED_LEAVES_BUY_COUNT;
    public static final ModConfigSpec.IntValue DRIED_LEAVES_PRICE;
    public static final ModConfigSpec.IntValue THREE_STAR_LEAVES_COUNT;
    public static final ModConfigSpec.IntValue THREE_STAR_PRICE;
    public static final ModConfigSpec.IntValue FOUR_STAR_PRICE;
    public static final ModConfigSpec.IntValue FIVE_STAR_PRICE;
    public static final ModConfigSpec.IntValue TOBACCO_COMMON_PRICE;
    public static final ModConfigSpec.IntValue TOBACCO_RARE_PRICE;
    public static final ModConfigSpec.IntValue BLAZE_POWDER_COUNT;
    public static final ModConfigSpec.IntValue BLAZE_POWDER_PRICE;
    public static final ModConfigSpec.IntValue CHORUS_FRUIT_COUNT;
    public static final ModConfigSpec.IntValue CHORUS_FRUIT_PRICE;
    public static final ModConfigSpec.IntValue ECHO_SHARD_PRICE;
    public static final ModConfigSpec.IntValue SECRET_MIX_KAIF_BONUS_PCT;
    public static final ModConfigSpec.IntValue CARAVAN_DAILY_CHANCE_PCT;
    public static final ModConfigSpec.IntValue CARAVAN_STAY_MINUTES;
    public static final ModConfigSpec.IntValue CARAVAN_DAILY_FLAVORS;
    public static final ModConfigSpec.IntValue CARAVAN_FLAVOR_MAX_USES;
    public static final ModConfigSpec.IntValue CARAVAN_FLAVOR_PRICE;
    public static final ModConfigSpec.IntValue CARAVAN_TOBACCO_OFFERS;
    public static final ModConfigSpec.IntValue CARAVAN_TOBACCO_MAX_USES;
    public static final ModConfigSpec.IntValue CARAVAN_SELF_MIX_MIN_STARS;
    public static final ModConfigSpec.IntValue CARAVAN_SELF_MIX_MIN_GRAMS;
    public static final ModConfigSpec.IntValue CARAVAN_SELF_MIX_PRICE;
    public static final ModConfigSpec.IntValue LOUNGE_MAP_PRICE;

    /**
     * Holds everything defined before build() at the end of the static block, so a value defined
     * after that call would not be part of the file.
     */
    public static final ModConfigSpec SPEC;

    static {
        // Every push opens a nested section in the config file and must be closed by a pop, or
        // every later value ends up nested inside this section.
        BUILDER.comment("Genetics: tobacco poles and hybrids").push("genetics");
        // At the default of 10, an average parent quality of 3 adds 30 percent of the pole chance.
        MUTATION_QUALITY_BONUS_PCT = BUILDER
                .comment("Hybrid chance bonus per point of average parent quality, percent of the pole chance")
                .defineInRange("mutationQualityBonusPct", 10, 0, 100);
        BUILDER.pop();

        BUILDER.comment("Leaf quality in stars, 1..5").push("quality");
        // The third argument supplies the value of a newly added entry, and the predicate accepts
        // an entry only if it is an Integer from 0 to 1000; with the defaults a 3-star leaf gives
        // 125, that is 1.25 times the kaif.
        KAIF_MULTIPLIER_PCT = BUILDER
                .comment("Kaif of a self-mixed pack made from a leaf of 1..5 stars, percent")
                .defineList("kaifMultiplierPct",
                        List.of(100, 110, 125, 150, 200),
                        () -> 100,
                        entry -> entry instanceof Integer pct && pct >= 0 && pct <= 1000);
        // Defaults give no extra ml for 1 and 2 stars, 1 ml for 3 and 4 stars and 2 ml for 5
        // stars.
        DISTILL_BONUS_ML = BUILDER
                .comment("Extra ml of the main note when a leaf of 1..5 stars is distilled")
                .defineList("distillBonusMl",
                        List.of(0, 0, 1, 1, 2),
                        () -> 0,
                        entry -> entry instanceof Integer ml && ml >= 0 && ml <= 100);
        // The defaults add up to 100, so if the weights are used against their sum they mean 60,
        // 32 and 8 percent for 1, 2 and 3 stars.
        WILD_SEED_STAR_WEIGHTS = BUILDER
                .comment("Weights of 1, 2 and 3 stars, rolled for each stat of a seed found in grass")
                .defineList("wildSeedStarWeights",
                        List.of(60, 32, 8),
                        () -> 0,
                        entry -> entry instanceof Integer weight && weight >= 0 && weight <= 1000);
        HIVE_RADIUS = BUILDER
                .comment("A beehive or bee nest with honey within this many blocks gives the harvest +1 star")
                .defineInRange("hiveRadius", 8, 1, 32);
        // The default of 300 seconds is five minutes, or 6000 game ticks at 20 ticks a second.
        EXACT_MATURE_WINDOW_SECONDS = BUILDER
                .comment("Seconds after a bush ripens when its harvest still gets the exact-mature star")
                .defineInRange("exactMatureWindowSeconds", 300, 1, 3600);
        BUILDER.pop();

        BUILDER.comment("Aphids on tobacco bushes").push("aphids");
        // The range allows 0, which turns the daily roll off entirely.
        APHID_DAILY_CHANCE_PCT = BUILDER
                .comment("Chance per in-game day that a growing bush catches aphids, percent")
                .defineInRange("aphidDailyChancePct", 2, 0, 100);
        APHID_GROWTH_PCT = BUILDER
                .comment("Growth speed of an infested bush, percent of normal")
                .defineInRange("aphidGrowthPct", 50, 0, 100);
        APHID_CURE_EMBER_ML = BUILDER
                .comment("Ember essence ml spent to smoke the aphids off one bush")
                .defineInRange("aphidCureEmberMl", 1, 1, 20);
        // The range allows 0 here, unlike most radius settings in this class.
        APHID_FLOWER_RADIUS = BUILDER
                .comment("Flowers within this many blocks lower the aphid chance")
                .defineInRange("aphidFlowerRadius", 4, 0, 16);
        // With the defaults, a daily chance of 2 percent cut by 50 percent becomes 1 percent near
        // flowers.
        APHID_FLOWER_REDUCTION_PCT = BUILDER
                .comment("How much nearby flowers lower the aphid chance, percent")
                .defineInRange("aphidFlowerReductionPct", 50, 0, 100);
        BUILDER.pop();

        BUILDER.comment("New varieties: Echo leaf, Ashen, Chorus").push("varieties");
        // At 20 ticks a second the default of 90 seconds is 1800 ticks.
        ECHO_MUFFLE_SECONDS = BUILDER
                .comment("Seconds of vibration muffling after smoking Echo leaf")
                .defineInRange("echoMuffleSeconds", 90, 1, 600);
        ASHEN_FIRE_RESISTANCE_SECONDS = BUILDER
                .comment("Seconds of Fire Resistance after smoking Ashen")
                .defineInRange("ashenFireResistanceSeconds", 10, 1, 600);
        ASHEN_BREATH_DAMAGE = BUILDER
                .comment("Damage of the burning exhale unlocked by Ashen")
                .defineInRange("ashenBreathDamage", 3, 0, 40);
        ASHEN_BREATH_FIRE_SECONDS = BUILDER
                .comment("Seconds a mob burns after the burning exhale")
                .defineInRange("ashenBreathFireSeconds", 3, 0, 60);
        CHORUS_TELEPORT_RANGE = BUILDER
                .comment("Max blocks of the exhale teleport unlocked by Chorus")
                .defineInRange("chorusTeleportRange", 8, 1, 32);
        // A cooldown of 0 is accepted, so the teleport can be used again at once.
        CHORUS_TELEPORT_COOLDOWN_SECONDS = BUILDER
                .comment("Cooldown of the Chorus exhale teleport, seconds")
                .defineInRange("chorusTeleportCooldownSeconds", 10, 0, 600);
        BUILDER.pop();

        BUILDER.comment("Quasium geode").push("geode");
        // The minimum and maximum radius are separate entries, each limited to 3 through 16.
        GEODE_RADIUS_MIN = BUILDER
                .comment("Smallest geode shell radius the worldgen test accepts")
                .defineInRange("geodeRadiusMin", 7, 3, 16);
        GEODE_RADIUS_MAX = BUILDER
                .comment("Largest geode shell radius the worldgen test accepts")
                .defineInRange("geodeRadiusMax", 11, 3, 16);
        // Shares the 0 to 100 kaif scale with the cluster drop threshold below.
        GEODE_REVEAL_KAIF = BUILDER
                .comment("Kaif at which the geode crust stops looking like deepslate and starts to shimmer")
                .defineInRange("geodeRevealKaif", 30, 0, 100);
        GEODE_HUM_RADIUS = BUILDER
                .comment("Blocks within which a revealed geode hums")
                .defineInRange("geodeHumRadius", 8, 1, 32);
        CLUSTER_DROP_MIN_KAIF = BUILDER
                .comment("Kaif below which a quasium cluster drops nothing, like the ore")
                .defineInRange("clusterDropMinKaif", 10, 0, 100);
        // Like the radius pair above, the drop minimum and maximum are two separate entries, each
        // limited to 0 through 16.
        CLUSTER_DROP_MIN = BUILDER
                .comment("Fewest raw quasium from a grown cluster")
                .defineInRange("clusterDropMin", 2, 0, 16);
        CLUSTER_DROP_MAX = BUILDER
                .comment("Most raw quasium from a grown cluster")
                .defineInRange("clusterDropMax", 4, 0, 16);
        BUILDER.pop();

        // The section name comes from the chained push on the next line; prices and counts below
        // are all limited to 1 through 64, a single stack.
        BUILDER.comment("Hookah master villager: wild leaves he buys, flavored tobacco and catalysts he sells, prices in emeralds")
                .push("hookah_master");
        LEAVES_BUY_COUNT = BUILDER
                .comment("Level 1: wild leaves in any state bought for one emerald")
                .defineInRange("leavesBuyCount", 4, 1, 64);
        DRIED_LEAVES_BUY_COUNT = BUILDER
                .comment("Level 2: dried wild leaves bought at once")
                .defineInRange("driedLeavesBuyCount", 8, 1, 64);
        DRIED_LEAVES_PRICE = BUILDER
                .comment("Level 2: emeralds paid for the dried leaves")
                .defineInRange("driedLeavesPrice", 2, 1, 64);
        THREE_STAR_LEAVES_COUNT = BUILDER
                .comment("Level 3: 3-star leaves bought at once")
                .defineInRange("threeStarLeavesCount", 4, 1, 64);
        THREE_STAR_PRICE = BUILDER
                .comment("Level 3: emeralds paid for the 3-star leaves")
                .defineInRange("threeStarPrice", 4, 1, 64);
        FOUR_STAR_PRICE = BUILDER
                .comment("Level 4: emeralds paid for one 4-star leaf")
                .defineInRange("fourStarPrice", 8, 1, 64);
        FIVE_STAR_PRICE = BUILDER
                .comment("Level 5: emeralds paid for one 5-star leaf")
                .defineInRange("fiveStarPrice", 16, 1, 64);
        // This price and the rare price below are also used for the caravan's tobacco offers, so
        // changing them changes both traders.
        TOBACCO_COMMON_PRICE = BUILDER
                .comment("Levels 1 and 2: emeralds for one pack of a simple flavored tobacco; the smoke caravan asks the same")
                .defineInRange("tobaccoCommonPrice", 3, 1, 64);
        TOBACCO_RARE_PRICE = BUILDER
                .comment("Levels 3 to 5: emeralds for one pack of a rare flavored tobacco; the smoke caravan asks the same")
                .defineInRange("tobaccoRarePrice", 6, 1, 64);
        BLAZE_POWDER_COUNT = BUILDER
                .comment("Level 3: blaze powder sold at once")
                .defineInRange("blazePowderCount", 4, 1, 64);
        BLAZE_POWDER_PRICE = BUILDER
                .comment("Level 3: emeralds for the blaze powder")
                .defineInRange("blazePowderPrice", 4, 1, 64);
        CHORUS_FRUIT_COUNT = BUILDER
                .comment("Level 4: chorus fruit sold at once")
                .defineInRange("chorusFruitCount", 4, 1, 64);
        CHORUS_FRUIT_PRICE = BUILDER
                .comment("Level 4: emeralds for the chorus fruit")
                .defineInRange("chorusFruitPrice", 8, 1, 64);
        ECHO_SHARD_PRICE = BUILDER
                .comment("Level 5: emeralds for one echo shard")
                .defineInRange("echoShardPrice", 24, 1, 64);
        BUILDER.pop();

        // The range goes up to 200, so the secret recipe can at most triple the base kaif.
        BUILDER.comment("Secret recipe: two flavors picked by the world seed").push("secret_mix");
        SECRET_MIX_KAIF_BONUS_PCT = BUILDER
                .comment("Extra kaif of a pack mixed by the secret recipe of this world, percent")
                .defineInRange("secretMixKaifBonusPct", 20, 0, 200);
        BUILDER.pop();

        BUILDER.comment("Smoke caravan").push("caravan");
        // The key in the file, caravanVisitChancePct, differs from the field name; renaming the
        // key would make existing files lose their set value and fall back to the default.
        CARAVAN_DAILY_CHANCE_PCT = BUILDER
                .comment("Chance per in-game day that a smoke caravan comes to a random player, percent; no roll while a caravan is still on the road")
                .defineInRange("caravanVisitChancePct", 8, 0, 100);
        // One in-game day is 24000 ticks, which is 20 minutes at 20 ticks a second, so the default
        // keeps a caravan for one day.
        CARAVAN_STAY_MINUTES = BUILDER
                .comment("How long a smoke caravan stays before it leaves with its llamas, minutes of world time, counted even while its chunk is unloaded; 20 is one in-game day")
                .defineInRange("caravanStayMinutes", 20, 1, 600);
        // The file key is caravanFlavorOffers; a value of 0 means the caravan sells no flavor
        // sources.
        CARAVAN_DAILY_FLAVORS = BUILDER
                .comment("Vanilla flavor sources the caravan sells each day")
                .defineInRange("caravanFlavorOffers", 1, 0, 8);
        CARAVAN_FLAVOR_MAX_USES = BUILDER
                .comment("How many times each flavor source offer of the caravan can be bought")
                .defineInRange("caravanFlavorMaxUses", 2, 1, 16);
        CARAVAN_FLAVOR_PRICE = BUILDER
                .comment("Emeralds for one flavor source offer")
                .defineInRange("caravanFlavorPrice", 2, 1, 64);
        // A value of 0 leaves the caravan without tobacco offers.
        CARAVAN_TOBACCO_OFFERS = BUILDER
                .comment("Random flavored tobacco packs the caravan sells each visit, at the hookah master's prices")
                .defineInRange("caravanTobaccoOffers", 2, 0, 16);
        CARAVAN_TOBACCO_MAX_USES = BUILDER
                .comment("How many packs of each flavored tobacco offer the caravan has")
                .defineInRange("caravanTobaccoMaxUses", 3, 1, 16);
        // Stars use the same 1 to 5 scale as leaf quality.
        CARAVAN_SELF_MIX_MIN_STARS = BUILDER
                .comment("Fewest stars of a self-mixed pack the caravan buys")
                .defineInRange("caravanSelfMixMinStars", 4, 1, 5);
        CARAVAN_SELF_MIX_MIN_GRAMS = BUILDER
                .comment("Fewest grams left in a self-mixed pack the caravan buys")
                .defineInRange("caravanSelfMixMinGrams", 8, 1, 30);
        CARAVAN_SELF_MIX_PRICE = BUILDER
                .comment("Emeralds the caravan pays for a self-mixed pack")
                .defineInRange("caravanSelfMixPrice", 5, 1, 64);
        BUILDER.pop();

        BUILDER.comment("Cartographer").push("cartographer");
        // Only the emerald count is set here; the compass is part of the asked price but is not
        // configurable.
        LOUNGE_MAP_PRICE = BUILDER
                .comment("Emeralds and a compass a cartographer of level 2 asks for a map to an abandoned hookah lounge")
                .defineInRange("loungeMapPrice", 12, 1, 64);
        BUILDER.pop();

        // Freezes all sections above into the spec; the builder is not used after this.
        SPEC = BUILDER.build();
    }

    /**
     * Private and empty, so the class only serves its static fields.
     */
    private SelectionConfig() {
    }
}
