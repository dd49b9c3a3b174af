/*
 * Declares the mod's settings with NeoForge's ModConfigSpec: one shared builder defines every
 * option in order, each a typed handle with a default and an allowed range, and the spec is built
 * from it at the end. Java runs static field initializers and static blocks top to bottom, so the
 * push and pop calls between fields decide which table of the file each key lands in: the root,
 * smokecraft, draft or golems. Other code reads the public handles, and the spec field is built
 * only after every define has run.
 */
package net.norralix.quasium;

import java.util.List;

import net.neoforged.neoforge.common.ModConfigSpec;

/**
 * All members are static, so the class is used through its fields alone, and class initialization
 * runs every define below once, in order.
 */
public class Config {
    /**
     * Must stay the first static field: every later initializer and static block calls it, and a
     * field declared above it would see null and fail during class initialization. Whatever
     * section is pushed when a define runs is the section that key joins.
     */
    private static final ModConfigSpec.Builder BUILDER = new ModConfigSpec.Builder();

    /**
     * No section has been pushed yet, so this key and the ones up to the smokecraft push sit at
     * the root of the file. The spec checks each loaded value against its own min and max.
     */
    public static final ModConfigSpec.IntValue QUASIUM_ARMOR_DODGE_PCT = BUILDER
            .comment("Percent chance a full set of Quasium armor dodges any damage except the void and /kill")
            .defineInRange("quasiumArmorDodgePct", 25, 0, 100);
    /**
     * With the defaults of 2 charges and 15 seconds per charge, an empty set refills after 30
     * seconds of wear, as long as kaif stays at or above the haze minimum.
     */
    public static final ModConfigSpec.IntValue QUASIUM_ARMOR_HAZE_CHARGES = BUILDER
            .comment("Haze charges a full Quasium armor set holds; a charge takes a heavy or lethal hit the dodge missed")
            .defineInRange("quasiumArmorHazeCharges", 2, 0, 10);
    /**
     * Example with the defaults on a player with 20 max health: 40 percent of 20 is 8, so a hit of
     * 8 or more counts as heavy. The floor of 1 keeps the threshold above zero.
     */
    public static final ModConfigSpec.IntValue QUASIUM_ARMOR_HAZE_HIT_PCT = BUILDER
            .comment("A hit is heavy when it would take at least this percent of max health")
            .defineInRange("quasiumArmorHazeHitPct", 40, 1, 100);
    /**
     * 15 seconds is 300 game ticks at the standard 20 ticks a second, and the floor of 1 keeps the
     * build time positive.
     */
    public static final ModConfigSpec.IntValue QUASIUM_ARMOR_HAZE_SECONDS = BUILDER
            .comment("Seconds of wearing the full set it takes to build one haze charge")
            .defineInRange("quasiumArmorHazeSeconds", 15, 1, 3600);
    /**
     * The range starts at -100, so the threshold can be set below zero kaif. The fries munchies
     * threshold further down has the same span and the same default of 30.
     */
    public static final ModConfigSpec.IntValue QUASIUM_ARMOR_HAZE_MIN_KAIF = BUILDER
            .comment("Haze charges build up only while kaif is at least this high")
            .defineInRange("quasiumArmorHazeMinKaif", 30, -100, 100);

    /**
     * This is an integer rate, so the smallest nonzero setting is 1 kaif a second; 0 is also
     * accepted.
     */
    public static final ModConfigSpec.IntValue KAIF_PER_SECOND_SMOKING = BUILDER
            .comment("How much kaif is gained per second of smoking hookah")
            .defineInRange("kaifPerSecondSmoking", 2, 0, 100);

    /**
     * A double in grams, checked against 1.0 to 100.0. With the 10-minute default window, 20 grams
     * works out to an average of 2 grams a minute across the whole window.
     */
    public static final ModConfigSpec.DoubleValue OVERDOSE_THRESHOLD_GRAMS = BUILDER
            .comment("Grams of tobacco burned within the overdose window that trigger an overdose, pulls and spells together")
            .defineInRange("overdoseGrams", 20.0, 1.0, 100.0);

    /**
     * Ten minutes is 12000 ticks at 20 ticks a second.
     */
    public static final ModConfigSpec.IntValue OVERDOSE_WINDOW_MINUTES = BUILDER
            .comment("Time window in minutes for tracking tobacco consumption before overdose triggers")
            .defineInRange("overdoseWindowMinutes", 10, 1, 30);

    /**
     * These three strength values are doubles, and the spec checks each one only against its own
     * range. The multiplier, base and minimum are never compared with one another.
     */
    public static final ModConfigSpec.DoubleValue TOBACCO_STRENGTH_MULTIPLIER = BUILDER
            .comment("Multiplier for tobacco strength effects (kaif generation, etc.)")
            .defineInRange("tobaccoStrengthMultiplier", 0.4, 0.0, 2.0);

    /**
     * Its range of 0.0 to 1.0 is half as wide as the multiplier's 0.0 to 2.0.
     */
    public static final ModConfigSpec.DoubleValue TOBACCO_STRENGTH_BASE = BUILDER
            .comment("Base strength value for tobacco effects")
            .defineInRange("tobaccoStrengthBase", 0.3, 0.0, 1.0);

    /**
     * Of the three strength values, only this one defaults to the bottom of its range; the default
     * base of 0.3 sits above it.
     */
    public static final ModConfigSpec.DoubleValue TOBACCO_STRENGTH_MIN = BUILDER
            .comment("Minimum strength value for tobacco effects")
            .defineInRange("tobaccoStrengthMin", 0.0, 0.0, 1.0);

    /**
     * Example, following the text: with 250 seconds of an effect left and a pull adding 90, the
     * sum of 340 is held to the default cap of 300.
     */
    public static final ModConfigSpec.IntValue PUFF_EFFECT_CAP_SECONDS = BUILDER
            .comment("Each pull adds its effect time to what is left of the same effect at the same level, up to this many seconds")
            .defineInRange("puffEffectCapSeconds", 300, 10, 3600);

    // Smoking feel and casting risk

    public static final ModConfigSpec.IntValue ROW_FRESH_PUFFS = BUILDER
            .comment("Pulls after the burning row of the bowl changes flavor during which tolerance does not cut kaif")
            .defineInRange("rowFreshPuffs", 5, 0, 50);

    /**
     * The default of 500 ms is 10 ticks, and 0 lets every pull count.
     */
    public static final ModConfigSpec.IntValue PULL_MIN_MS = BUILDER
            .comment("Shortest pull that counts, ms: a shorter one gives no smoke, kaif or stats, but the tobacco it burned stays burned")
            .defineInRange("pullMinMs", 500, 0, 5000);

    /**
     * Its default matches the 500 ms shortest pull, so a minimal pull plus the pause takes one
     * second.
     */
    public static final ModConfigSpec.IntValue BREATH_RECOVERY_MS = BUILDER
            .comment("Pause after an exhale before the pipe draws again, ms")
            .defineInRange("breathRecoveryMs", 500, 0, 5000);

    static {
        // Opens the smokecraft table. Every define from here to the matching pop is stored under
        // this section, and this comment text belongs to the table itself. Moving a field across
        // this block changes its key path, so an existing file keeps the old value under a key
        // that is no longer read.
        BUILDER.comment("Smokecraft: notes, distillation, casting").push("smokecraft");
    }

    /**
     * At the default fill rate of 25 ml a second, 100 ml of lungs fill in 4 seconds of pulling at
     * full efficiency. With the Condenser's extra 50 ml, capacity is 150 ml and filling takes 6
     * seconds.
     */
    public static final ModConfigSpec.IntValue LUNG_CAPACITY_MB = BUILDER
            .comment("Lung capacity in ml of smoke")
            .defineInRange("lungCapacityMb", 100, 50, 400);

    /**
     * The ranges of 5 to 100 ml a second and 50 to 400 ml of lungs allow a full fill to take
     * anywhere from half a second to 80 seconds.
     */
    public static final ModConfigSpec.IntValue PUFF_FILL_MB = BUILDER
            .comment("Ml of smoke drawn into the lungs per second of pulling at full hookah efficiency")
            .defineInRange("puffFillMb", 25, 5, 100);

    /**
     * At the default 10 percent a second, the 50 points between a base of 100 and the default cap
     * of 150 take 5 seconds, which is inside the 8-second cough limit.
     */
    public static final ModConfigSpec.IntValue HOLD_CHARGE_PER_SEC_PCT = BUILDER
            .comment("Spell power gained per second of holding smoke once the spell cost is inhaled, percent")
            .defineInRange("holdChargePerSecPct", 10, 0, 50);

    /**
     * The floor of 100 keeps the cap from falling below base power.
     */
    public static final ModConfigSpec.IntValue HOLD_MAX_MULTIPLIER_PCT = BUILDER
            .comment("Cap of the hold charge, percent of base power")
            .defineInRange("holdMaxMultiplierPct", 150, 100, 300);

    /**
     * Eight seconds is 160 ticks.
     */
    public static final ModConfigSpec.IntValue HOLD_COUGH_AFTER_SEC = BUILDER
            .comment("Seconds of holding smoke before the caster coughs it out")
            .defineInRange("holdCoughAfterSec", 8, 3, 30);

    /**
     * With the defaults, a cough costs 5 kaif and, through the lock below, blocks casting for 2
     * seconds, which is 40 ticks.
     */
    public static final ModConfigSpec.IntValue COUGH_KAIF_LOSS = BUILDER
            .comment("Kaif lost on a cough")
            .defineInRange("coughKaifLoss", 5, 0, 50);

    public static final ModConfigSpec.IntValue COUGH_LOCK_SEC = BUILDER
            .comment("Seconds after a cough during which casting is impossible")
            .defineInRange("coughLockSec", 2, 0, 20);

    /**
     * The per-cast gain can be 0 to 10, while the kill reward below allows up to 20.
     */
    public static final ModConfigSpec.IntValue KAIF_PER_CAST = BUILDER
            .comment("Kaif gained per successful cast")
            .defineInRange("kaifPerCast", 1, 0, 10);

    /**
     * This is a separate value from the per-cast gain, with its own default of 3.
     */
    public static final ModConfigSpec.IntValue KAIF_PER_CAST_KILL = BUILDER
            .comment("Kaif gained when a spell kills a mob")
            .defineInRange("kaifPerCastKill", 3, 0, 20);

    /**
     * The drain applies to each bottle, so the total drain per cast grows with the number of
     * bottles: three bottles at the default lose 3 ml together. A full 20 ml bottle lasts 20
     * casts.
     */
    public static final ModConfigSpec.IntValue ESSENCE_PER_CAST = BUILDER
            .comment("Ml drained from every essence bottle of the bowl focus per cast")
            .defineInRange("essencePerCast", 1, 0, 20);

    // Smokecraft: kaifometer, distillation, note jars

    public static final ModConfigSpec.IntValue SCAN_KAIF_ITEM = BUILDER
            .comment("Kaif needed to read the notes of items and blocks with the kaifometer")
            .defineInRange("scanKaifItem", 10, -100, 100);

    /**
     * By default mobs need 30 kaif and items or blocks need 10. Both ranges reach down to -100,
     * and nothing forces the mob threshold to be the higher one.
     */
    public static final ModConfigSpec.IntValue SCAN_KAIF_MOB = BUILDER
            .comment("Kaif needed to read the notes of mobs with the kaifometer")
            .defineInRange("scanKaifMob", 30, -100, 100);

    /**
     * Example, following the text: a recipe whose ingredients carry 12 ml of one note gives 6 ml
     * at the default 50 percent, or 3 ml each across two outputs. That stays under the default
     * per-note cap of 4.
     */
    public static final ModConfigSpec.IntValue DERIVED_RECIPE_PCT = BUILDER
            .comment("An item without its own note profile gets this percent of the notes of the ingredients its recipe takes, split between the outputs")
            .defineInRange("derivedRecipePct", 50, 0, 100);

    /**
     * With the defaults of 4 per note and 8 in total, two notes can each reach their own cap
     * before the total cap is exceeded.
     */
    public static final ModConfigSpec.IntValue DERIVED_NOTE_CAP = BUILDER
            .comment("Most ml of one note a derived profile can hold")
            .defineInRange("derivedNoteCap", 4, 1, 64);

    /**
     * Each cap is checked only against its own 1 to 64 range, so a per-note cap above the total
     * cap is accepted.
     */
    public static final ModConfigSpec.IntValue DERIVED_TOTAL_CAP = BUILDER
            .comment("Most ml of all notes together a derived profile can hold; a louder mix is scaled down")
            .defineInRange("derivedTotalCap", 8, 1, 64);

    /**
     * The default of 1 ml of Ember is below the default per-note cap of 4, so a single cooking
     * step does not reach that cap by itself.
     */
    public static final ModConfigSpec.IntValue DERIVED_COOKING_EMBER = BUILDER
            .comment("Ember ml a furnace, smoker, blast furnace or campfire recipe adds to the derived notes of what it cooks")
            .defineInRange("derivedCookingEmber", 1, 0, 10);

    /**
     * Twenty insights is 20 first item scans at the default of one each, or 10 first mob scans at
     * two each.
     */
    public static final ModConfigSpec.IntValue INSIGHT_CAP = BUILDER
            .comment("Maximum stored insights")
            .defineInRange("insightCap", 20, 5, 100);

    /**
     * 0 is in range for all three per-scan rewards.
     */
    public static final ModConfigSpec.IntValue INSIGHT_PER_ITEM = BUILDER
            .comment("Insights for the first scan of an item")
            .defineInRange("insightPerItem", 1, 0, 10);

    /**
     * Blocks default to the same single insight as items.
     */
    public static final ModConfigSpec.IntValue INSIGHT_PER_BLOCK = BUILDER
            .comment("Insights for the first scan of a block")
            .defineInRange("insightPerBlock", 1, 0, 10);

    /**
     * Mobs are worth twice as much as an item or block by default.
     */
    public static final ModConfigSpec.IntValue INSIGHT_PER_MOB = BUILDER
            .comment("Insights for the first scan of a mob")
            .defineInRange("insightPerMob", 2, 0, 10);

    /**
     * 100 ticks is 5 seconds per item. With the auto distiller's default speed multiplier of 2, it
     * becomes 50 ticks.
     */
    public static final ModConfigSpec.IntValue DISTILL_TICKS_PER_ITEM = BUILDER
            .comment("Ticks the distillation cube spends on one item")
            .defineInRange("distillTicksPerItem", 100, 10, 1200);

    /**
     * With the default 2000 ml tank, 50 ml per item gives 40 items per full tank.
     */
    public static final ModConfigSpec.IntValue DISTILL_WATER_PER_ITEM = BUILDER
            .comment("Ml of water the distillation cube boils off per item")
            .defineInRange("distillWaterPerItem", 50, 0, 1000);

    /**
     * At the ceiling of 3200, one 1600-tick coal covers only half an item.
     */
    public static final ModConfigSpec.IntValue DISTILL_FUEL_PER_ITEM = BUILDER
            .comment("Furnace burn ticks consumed per distilled item (coal burns 1600, so 200 means 8 items per coal)")
            .defineInRange("distillFuelPerItem", 200, 1, 3200);

    /**
     * With the floor of 1000 ml, the tank always holds at least 20 items' worth of water at the
     * default per-item amount.
     */
    public static final ModConfigSpec.IntValue DISTILL_WATER_CAPACITY = BUILDER
            .comment("Water tank size of the distillation cube, ml")
            .defineInRange("distillWaterCapacity", 2000, 1000, 16000);

    /**
     * The 64 ml default matches the note jar default below, so at the defaults one full buffer
     * note fills exactly one jar.
     */
    public static final ModConfigSpec.IntValue NOTE_BUFFER_CAPACITY = BUILDER
            .comment("Ml of each note the distillation cube can hold")
            .defineInRange("noteBufferCapacity", 64, 8, 1024);

    /**
     * A full 64 ml jar fills three 20 ml bottles with 4 ml left over.
     */
    public static final ModConfigSpec.IntValue NOTE_JAR_CAPACITY = BUILDER
            .comment("Ml of one note a note jar can hold")
            .defineInRange("noteJarCapacity", 64, 8, 1024);

    /**
     * The default of 20 ml equals the kiln's default cost per infused item.
     */
    public static final ModConfigSpec.IntValue NOTE_BOTTLE_CAPACITY = BUILDER
            .comment("Ml of a note that fits in one essence bottle")
            .defineInRange("noteBottleCapacity", 20, 1, 100);

    /**
     * A list of strings. The validator accepts any String, so the spec does not check whether an
     * id or tag exists, and an empty list passes. The supplier gives the entry used when a new
     * element is appended, and the default list holds one block id and one tag.
     */
    public static final ModConfigSpec.ConfigValue<List<? extends String>> WHISPER_ORES = BUILDER
            .comment("Blocks highlighted by the Whisper of Coals spell: block ids or #tags")
            .defineListAllowEmpty("whisperOres", List.of("quasium:deepslate_quasium_ore", "#c:ores"),
                    () -> "#c:ores",
                    entry -> entry instanceof String);

    // Kaif zones

    public static final ModConfigSpec.IntValue ZONE_RADIUS_T1 = BUILDER
            .comment("Radius of a tier I kaif zone (one smoker)")
            .defineInRange("zoneRadiusT1", 4, 2, 16);

    public static final ModConfigSpec.IntValue ZONE_RADIUS_T2 = BUILDER
            .comment("Radius of a tier II kaif zone (two smokers or a modular hookah)")
            .defineInRange("zoneRadiusT2", 6, 2, 16);

    /**
     * With the default jukebox bonus of 2, tier III reaches 10 blocks; the largest settings allow
     * 16 plus 4, or 20 blocks.
     */
    public static final ModConfigSpec.IntValue ZONE_RADIUS_T3 = BUILDER
            .comment("Radius of a tier III kaif zone (three smokers and lounge furniture)")
            .defineInRange("zoneRadiusT3", 8, 2, 16);

    /**
     * The bonus is capped at 4, much tighter than the tier radii themselves.
     */
    public static final ModConfigSpec.IntValue ZONE_JUKEBOX_BONUS_RADIUS = BUILDER
            .comment("Extra zone radius while a jukebox in the zone plays Lo-Fi Kaif Beats")
            .defineInRange("zoneJukeboxBonusRadius", 2, 0, 4);

    /**
     * 30 seconds is 600 ticks.
     */
    public static final ModConfigSpec.IntValue ZONE_SMOKER_MEMORY_SEC = BUILDER
            .comment("A player counts as smoking a hookah this many seconds after their last pull")
            .defineInRange("zoneSmokerMemorySec", 30, 5, 300);

    /**
     * Following the text, the discount applies to both ml and grams: at the default 10 percent, a
     * cast costing 20 ml and 2 grams needs 18 ml and 1.8 grams.
     */
    public static final ModConfigSpec.IntValue ZONE_CAST_DISCOUNT_PCT = BUILDER
            .comment("Cast cost discount (ml and grams) inside any kaif zone, percent")
            .defineInRange("zoneCastDiscountPct", 10, 0, 100);

    /**
     * At 10 percent, a gain of 10 kaif becomes 11 in a tier II or III zone.
     */
    public static final ModConfigSpec.IntValue ZONE_KAIF_BONUS_PCT = BUILDER
            .comment("Extra kaif gained inside a tier II or III zone, percent")
            .defineInRange("zoneKaifBonusPct", 10, 0, 100);

    /**
     * At 30 percent, a mob that detects at 16 blocks detects at 11.2 blocks inside a zone.
     */
    public static final ModConfigSpec.IntValue ZONE_AGGRO_REDUCTION_PCT = BUILDER
            .comment("How much smaller mob detection range gets inside a zone, percent")
            .defineInRange("zoneAggroReductionPct", 30, 0, 100);

    /**
     * This is a client-facing strength from 0 to 100 percent, with full strength as the default.
     */
    public static final ModConfigSpec.IntValue ZONE_TINT_PCT = BUILDER
            .comment("Accessibility: strength of the screen tint inside a zone, 0 disables it")
            .defineInRange("zoneTintPct", 100, 0, 100);

    /**
     * The range includes 0; the default asks for 2 furniture blocks.
     */
    public static final ModConfigSpec.IntValue NIRVANA_FURNITURE = BUILDER
            .comment("Lounge furniture blocks needed around a hookah for a tier III zone")
            .defineInRange("nirvanaFurniture", 2, 0, 16);

    /**
     * Following the text, 50 halves the usual decay on a cushion, 100 leaves it unchanged and 0
     * stops it.
     */
    public static final ModConfigSpec.IntValue SEATED_KAIF_DECAY_PCT = BUILDER
            .comment("Kaif decay while sitting on a lounge cushion, percent of normal")
            .defineInRange("seatedKaifDecayPct", 50, 0, 100);

    /**
     * A full lamp at the defaults burns 20 ml times 10 seconds, or 200 seconds, which is 4000
     * ticks.
     */
    public static final ModConfigSpec.IntValue AROMA_LAMP_SECONDS_PER_ML = BUILDER
            .comment("Seconds an aroma lamp burns on one ml of essence")
            .defineInRange("aromaLampSecondsPerMl", 10, 1, 600);

    /**
     * Capacity and burn rate have separate ranges, so burn time grows with both.
     */
    public static final ModConfigSpec.IntValue AROMA_LAMP_CAPACITY = BUILDER
            .comment("Ml of essence an aroma lamp holds")
            .defineInRange("aromaLampCapacity", 20, 1, 200);

    // Smoke rings and shapeable smoke

    public static final ModConfigSpec.IntValue RING_WINDOW_MS = BUILDER
            .comment("Width of the green window on the smoke ring timing bar, milliseconds")
            .defineInRange("ringWindowMs", 250, 50, 1000);

    /**
     * Eighty ms on either side of center is a 160 ms perfect band inside the 250 ms default
     * window. The two ranges overlap, so the spec also accepts a perfect band wider than the
     * window.
     */
    public static final ModConfigSpec.IntValue RING_PERFECT_MS = BUILDER
            .comment("Release within this many milliseconds of the window center for a perfect ring")
            .defineInRange("ringPerfectMs", 80, 10, 500);

    /**
     * A perfect ring at the default 120 percent is weaker than a cast through a ring lens at 150
     * percent.
     */
    public static final ModConfigSpec.IntValue RING_PERFECT_POWER_PCT = BUILDER
            .comment("Power of a perfectly timed ring spell, percent")
            .defineInRange("ringPerfectPowerPct", 120, 100, 300);

    /**
     * Following the text, the combo rewards start at the third trick ring, so at the default the
     * three rings must each come within 4 seconds of the last.
     */
    public static final ModConfigSpec.IntValue RING_COMBO_WINDOW_SEC = BUILDER
            .comment("Seconds between trick rings that still keep the combo going")
            .defineInRange("ringComboWindowSec", 4, 1, 30);

    /**
     * Two kaif per ring from the third on means a five-ring combo earns 6 kaif at the default.
     */
    public static final ModConfigSpec.IntValue RING_COMBO_KAIF = BUILDER
            .comment("Kaif for every trick ring once the combo reaches 3")
            .defineInRange("ringComboKaif", 2, 0, 20);

    /**
     * The insight comes once, when the combo reaches 3, rather than on every ring.
     */
    public static final ModConfigSpec.IntValue RING_COMBO_INSIGHT = BUILDER
            .comment("Insights for reaching a combo of 3 trick rings")
            .defineInRange("ringComboInsight", 1, 0, 10);

    /**
     * The lens allows up to 400 percent, above the 300 percent ceiling for a perfect ring.
     */
    public static final ModConfigSpec.IntValue RING_LENS_POWER_PCT = BUILDER
            .comment("Power of a spell cast through your own smoke ring, percent")
            .defineInRange("ringLensPowerPct", 150, 100, 400);

    /**
     * A plain constant, not a config entry, so it is never written to the file. It is the upper
     * bound of the ghost range below, so the bound and any code that reads the constant stay in
     * step.
     */
    public static final int TRICK_GHOST_MAX_SEC = 10;

    /**
     * The default is 2 seconds, with a ceiling of 10 set by the constant above.
     */
    public static final ModConfigSpec.IntValue TRICK_GHOST_SEC = BUILDER
            .comment("Seconds an exhale steeply up without a spell hangs as a ghost ball; a new pull in that time draws it back")
            .defineInRange("trickGhostSec", 2, 1, TRICK_GHOST_MAX_SEC);

    /**
     * Jellyfish and tornado times share the range of 1 to 60 seconds.
     */
    public static final ModConfigSpec.IntValue TRICK_JELLYFISH_SEC = BUILDER
            .comment("Seconds a trick ring blown steeply down lives as a jellyfish")
            .defineInRange("trickJellyfishSec", 8, 1, 60);

    /**
     * 6 seconds is 120 ticks.
     */
    public static final ModConfigSpec.IntValue TRICK_TORNADO_SEC = BUILDER
            .comment("Seconds an exhale without a spell into a low table spins as a tornado")
            .defineInRange("trickTornadoSec", 6, 1, 60);

    /**
     * The reach can be 1 to 8 blocks.
     */
    public static final ModConfigSpec.IntValue TRICK_TABLE_REACH = BUILDER
            .comment("Blocks between the smoker and a low table that still turns the exhale into a tornado")
            .defineInRange("trickTableReach", 2, 1, 8);

    /**
     * At 150 percent, a fall that would deal 6 damage deals 9. The floor of 100 means the Heavy
     * effect never lowers fall damage.
     */
    public static final ModConfigSpec.IntValue HEAVY_FALL_DAMAGE_PCT = BUILDER
            .comment("Fall damage taken under the Heavy effect of Heavy Smoke, percent")
            .defineInRange("heavyFallDamagePct", 150, 100, 400);

    /**
     * 5 minutes is 6000 ticks.
     */
    public static final ModConfigSpec.IntValue SMOKE_JAR_MINUTES = BUILDER
            .comment("Minutes a deployed smoke jar keeps its tier I zone alive")
            .defineInRange("smokeJarMinutes", 5, 1, 60);

    // Focus upgrades

    public static final ModConfigSpec.IntValue UPGRADE_CONDENSER_ML = BUILDER
            .comment("Extra lung capacity from the Condenser focus upgrade")
            .defineInRange("upgradeCondenserMl", 50, 0, 400);

    /**
     * At 20 percent, a cast that would burn 1.0 g burns 0.8 g.
     */
    public static final ModConfigSpec.IntValue UPGRADE_COOLER_PCT = BUILDER
            .comment("Less tobacco burnt per cast with the Cooler focus upgrade, percent")
            .defineInRange("upgradeCoolerPct", 20, 0, 100);

    /**
     * The default stretches range and length by 1.5 times.
     */
    public static final ModConfigSpec.IntValue UPGRADE_COLLIMATOR_RANGE_PCT = BUILDER
            .comment("Range and length with the Collimator focus upgrade, percent")
            .defineInRange("upgradeCollimatorRangePct", 150, 100, 400);

    /**
     * The default halves width and radius. Because the ceiling is 100, the Collimator can never
     * widen a cast.
     */
    public static final ModConfigSpec.IntValue UPGRADE_COLLIMATOR_WIDTH_PCT = BUILDER
            .comment("Width and radius with the Collimator focus upgrade, percent")
            .defineInRange("upgradeCollimatorWidthPct", 50, 10, 100);

    /**
     * Three projectiles at 50 percent add up to 150 percent of one cast's power.
     */
    public static final ModConfigSpec.IntValue UPGRADE_SPLITTER_POWER_PCT = BUILDER
            .comment("Power of each of the three Splitter projectiles, percent")
            .defineInRange("upgradeSplitterPowerPct", 50, 10, 100);

    /**
     * The ceiling of 100 keeps the extra target at or below full power; the default is 60.
     */
    public static final ModConfigSpec.IntValue UPGRADE_RESONATOR_POWER_PCT = BUILDER
            .comment("Power of the extra target hit by a Resonator focus, percent")
            .defineInRange("upgradeResonatorPowerPct", 60, 10, 100);

    // Smoke cloud density

    public static final ModConfigSpec.IntValue DENSITY_PER_CAST = BUILDER
            .comment("Smoke density a cast adds to its chunk")
            .defineInRange("densityPerCast", 1, 0, 10);

    /**
     * At one unit per cast, a chunk goes from 0 to the default maximum of 100 after 100 casts;
     * cannon shots at 2 units fill it in 50.
     */
    public static final ModConfigSpec.IntValue DENSITY_MAX = BUILDER
            .comment("Highest smoke density a chunk can hold")
            .defineInRange("densityMax", 100, 10, 1000);

    static {
        // Closes smokecraft. Without this pop, the draft table below would nest inside smokecraft
        // and every key path after this point would change.
        BUILDER.pop();
    }

    // Smoke draft: pipes, machines, cannons

    static {
        // Opens the draft table for the pipe, machine, cannon and flask keys up to the next pop.
        BUILDER.comment("Draft: pipes, machines, smoke density").push("draft");
    }

    /**
     * Storage scales with pipe count: 10 pipes at the default store 5000 draft.
     */
    public static final ModConfigSpec.IntValue DRAFT_BUFFER_PER_PIPE = BUILDER
            .comment("Draft a network can store per pipe")
            .defineInRange("draftBufferPerPipe", 500, 0, 100000);

    /**
     * Those same 10 pipes hold 80 ml of notes in transit at the default.
     */
    public static final ModConfigSpec.IntValue CARGO_ML_PER_PIPE = BUILDER
            .comment("Notes in transit a network can hold per pipe, ml")
            .defineInRange("cargoMlPerPipe", 8, 1, 1000);

    /**
     * A full 64 ml tank at the default 8 notes per ml covers 512 notes.
     */
    public static final ModConfigSpec.IntValue SORTER_TANK_ML = BUILDER
            .comment("Essence the smoke sorter can hold, ml")
            .defineInRange("sorterTankMl", 64, 1, 10000);

    /**
     * This is an integer rate, so the lowest setting is 1 note per ml.
     */
    public static final ModConfigSpec.IntValue SORTER_NOTES_PER_ESSENCE = BUILDER
            .comment("Notes the smoke sorter burns per ml of essence")
            .defineInRange("sorterNotesPerEssence", 8, 1, 1000);

    /**
     * The pulse lasts one second per pump.
     */
    public static final ModConfigSpec.IntValue BELLOWS_PULSE_DRAFT = BUILDER
            .comment("Draft per second for one second after pumping the bellows by hand")
            .defineInRange("bellowsPulseDraft", 64, 0, 10000);

    /**
     * A 20-tick cooldown allows one pump a second, so steady hand pumping averages 64 draft a
     * second, four times the default redstone rate of 16.
     */
    public static final ModConfigSpec.IntValue BELLOWS_COOLDOWN_TICKS = BUILDER
            .comment("Ticks between hand pumps of the bellows")
            .defineInRange("bellowsCooldownTicks", 20, 1, 1200);

    /**
     * Redstone power gives a steady rate, separate from the hand pulse.
     */
    public static final ModConfigSpec.IntValue BELLOWS_REDSTONE_DRAFT = BUILDER
            .comment("Draft per second of redstone powered bellows")
            .defineInRange("bellowsRedstoneDraft", 16, 0, 10000);

    /**
     * At the default, a boiler's 64 draft a second feeds one pneumatic hammer at its default
     * demand.
     */
    public static final ModConfigSpec.IntValue BOILER_DRAFT = BUILDER
            .comment("Draft per second of a burning smoke boiler")
            .defineInRange("boilerDraft", 64, 0, 10000);

    /**
     * Water use per second is an integer, from 0 to 10000 ml.
     */
    public static final ModConfigSpec.IntValue BOILER_WATER_ML_PER_SECOND = BUILDER
            .comment("Water a burning smoke boiler uses per second, ml")
            .defineInRange("boilerWaterMlPerSecond", 50, 0, 10000);

    /**
     * A full 4000 ml tank at 50 ml a second lasts 80 seconds of burning.
     */
    public static final ModConfigSpec.IntValue BOILER_WATER_CAPACITY = BUILDER
            .comment("Water tank of the smoke boiler, ml")
            .defineInRange("boilerWaterCapacity", 4000, 1000, 100000);

    /**
     * At 4 a minute, a boiler takes a chunk from 0 to the default maximum of 100 in 25 minutes.
     * One ventilation removing 2 a minute offsets half of that.
     */
    public static final ModConfigSpec.IntValue BOILER_DENSITY_PER_MINUTE = BUILDER
            .comment("Smoke density a burning boiler adds to its chunk per minute")
            .defineInRange("boilerDensityPerMinute", 4, 0, 100);

    /**
     * 256 draft a second covers four hammers at their default demand of 64 each, or eight auto
     * distillers at 32 each.
     */
    public static final ModConfigSpec.IntValue FAN_DRAFT = BUILDER
            .comment("Draft per second of the quasium fan")
            .defineInRange("fanDraft", 256, 0, 100000);

    /**
     * A full 64 ml Ember tank at 10 seconds per ml runs the fan for 640 seconds.
     */
    public static final ModConfigSpec.IntValue FAN_SECONDS_PER_EMBER_ML = BUILDER
            .comment("Seconds the quasium fan runs on one ml of Ember")
            .defineInRange("fanSecondsPerEmberMl", 10, 1, 3600);

    /**
     * The tank size is separate from the per-ml run time, so the two multiply.
     */
    public static final ModConfigSpec.IntValue FAN_TANK_ML = BUILDER
            .comment("Ember tank of the quasium fan, ml")
            .defineInRange("fanTankMl", 64, 1, 10000);

    /**
     * The default demand of 32 is half a boiler's default output.
     */
    public static final ModConfigSpec.IntValue DISTILLER_DEMAND = BUILDER
            .comment("Draft per second the auto distiller needs")
            .defineInRange("distillerDemand", 32, 0, 10000);

    /**
     * The multiplier is an integer, so 1 is the slowest setting and means plain speed.
     */
    public static final ModConfigSpec.IntValue DISTILLER_SPEED_MULTIPLIER = BUILDER
            .comment("Distillation speed multiplier of a fully fed auto distiller")
            .defineInRange("distillerSpeedMultiplier", 2, 1, 10);

    /**
     * The pump's default demand of 16 equals the redstone bellows rate.
     */
    public static final ModConfigSpec.IntValue PUMP_DEMAND = BUILDER
            .comment("Draft per second the essence pump needs")
            .defineInRange("pumpDemand", 16, 0, 10000);

    /**
     * The default of 1 ml a second moves a 20 ml bottle's worth in 20 seconds.
     */
    public static final ModConfigSpec.IntValue PUMP_ML_PER_SECOND = BUILDER
            .comment("Essence the pump moves per second, ml")
            .defineInRange("pumpMlPerSecond", 1, 1, 100);

    /**
     * The hammer's default demand of 64 matches one burning boiler.
     */
    public static final ModConfigSpec.IntValue HAMMER_DEMAND = BUILDER
            .comment("Draft per second the pneumatic hammer needs")
            .defineInRange("hammerDemand", 64, 0, 10000);

    /**
     * 40 ticks between hits is one hit every 2 seconds at full draft.
     */
    public static final ModConfigSpec.IntValue HAMMER_TICKS_PER_HIT = BUILDER
            .comment("Ticks between pneumatic hammer hits at full draft")
            .defineInRange("hammerTicksPerHit", 40, 5, 1200);

    /**
     * The ventilation's default demand of 48 sits between the distiller's 32 and the hammer's 64.
     */
    public static final ModConfigSpec.IntValue VENT_DEMAND = BUILDER
            .comment("Draft per second the ventilation needs")
            .defineInRange("ventDemand", 48, 0, 10000);

    /**
     * A 3x3 area is nine chunks, so the default removes up to 18 density a minute across the whole
     * area.
     */
    public static final ModConfigSpec.IntValue VENT_DENSITY_PER_MINUTE = BUILDER
            .comment("Smoke density the ventilation removes per minute in each chunk of a 3x3 area")
            .defineInRange("ventDensityPerMinute", 2, 0, 100);

    /**
     * 128 draft per shot equals two seconds of a boiler's default output of 64 a second.
     */
    public static final ModConfigSpec.IntValue CANNON_DRAFT_PER_SHOT = BUILDER
            .comment("Draft one smoke cannon shot costs")
            .defineInRange("cannonDraftPerShot", 128, 0, 100000);

    /**
     * Damage is an integer, from 0 to 100.
     */
    public static final ModConfigSpec.IntValue CANNON_DAMAGE = BUILDER
            .comment("Smoke cannon damage per hit")
            .defineInRange("cannonDamage", 4, 0, 100);

    /**
     * 3 seconds is 60 ticks.
     */
    public static final ModConfigSpec.IntValue CANNON_POISON_SECONDS = BUILDER
            .comment("Poison seconds a smoke cannon hit gives")
            .defineInRange("cannonPoisonSeconds", 3, 0, 60);

    /**
     * The range reaches from 4 to 64 blocks.
     */
    public static final ModConfigSpec.IntValue CANNON_RANGE = BUILDER
            .comment("Smoke cannon targeting range, blocks")
            .defineInRange("cannonRange", 20, 4, 64);

    /**
     * A per-shot cost of 0 is in range.
     */
    public static final ModConfigSpec.IntValue CANNON_ASH_PER_SHOT = BUILDER
            .comment("Ash the smoke cannon spends per shot, ml")
            .defineInRange("cannonAshPerShot", 1, 0, 64);

    /**
     * Two units per shot against a default chunk maximum of 100 means 50 shots fill a chunk.
     */
    public static final ModConfigSpec.IntValue CANNON_DENSITY_PER_SHOT = BUILDER
            .comment("Smoke density one smoke cannon shot adds to its chunk")
            .defineInRange("cannonDensityPerShot", 2, 0, 100);

    /**
     * 64 ml of ash at 1 ml per shot gives 64 shots per full tank.
     */
    public static final ModConfigSpec.IntValue CANNON_TANK_ML = BUILDER
            .comment("Ash tank of the smoke cannon, ml")
            .defineInRange("cannonTankMl", 64, 1, 10000);

    // Flask charges

    public static final ModConfigSpec.IntValue CHARGER_DEMAND = BUILDER
            .comment("Draft per second the flask charger needs")
            .defineInRange("chargerDemand", 32, 0, 10000);

    /**
     * At full draft, 10 seconds per charge fills an empty 8-charge hookah in 80 seconds.
     */
    public static final ModConfigSpec.IntValue CHARGER_SECONDS_PER_CHARGE = BUILDER
            .comment("Seconds the flask charger needs for one charge at full draft")
            .defineInRange("chargerSecondsPerCharge", 10, 1, 3600);

    /**
     * The hookah can hold 1 to 64 charges.
     */
    public static final ModConfigSpec.IntValue FLASK_MAX_CHARGES = BUILDER
            .comment("Flask charges a hookah can hold")
            .defineInRange("flaskMaxCharges", 8, 1, 64);

    /**
     * With the default focus drain of 1 ml per bottle, a cast paid with a flask charge at
     * multiplier 2 drains 2 ml per bottle.
     */
    public static final ModConfigSpec.IntValue FLASK_CHARGE_ESSENCE_MULTIPLIER = BUILDER
            .comment("Focus essence multiplier of a cast paid with a flask charge")
            .defineInRange("flaskChargeEssenceMultiplier", 2, 1, 10);

    static {
        // Closes draft, so the golems table below opens at the root.
        BUILDER.pop();
    }

    // Smoke golems and the kiln

    static {
        // Opens the golems table; the pop at the end of the file closes it before build.
        BUILDER.comment("Golems, smoke marks and the kiln").push("golems");
    }

    /**
     * Health here is an integer, while the golem speeds further down are doubles.
     */
    public static final ModConfigSpec.IntValue COAL_GOLEM_HEALTH = BUILDER
            .comment("Calloud golem health")
            .defineInRange("coalGolemHealth", 10, 1, 1000);

    /**
     * The search range can be 4 to 64 blocks.
     */
    public static final ModConfigSpec.IntValue COAL_GOLEM_RANGE = BUILDER
            .comment("Blocks a calloud golem looks for cooling hookahs")
            .defineInRange("coalGolemRange", 16, 4, 64);

    /**
     * The range runs from 1 to 100 percent, so some threshold is always set.
     */
    public static final ModConfigSpec.IntValue COAL_GOLEM_HEAT_PCT = BUILDER
            .comment("Heat percent below which a calloud golem refuels a hookah")
            .defineInRange("coalGolemHeatPct", 50, 1, 100);

    /**
     * The golem can carry 1 to 64 coal.
     */
    public static final ModConfigSpec.IntValue COAL_GOLEM_INVENTORY = BUILDER
            .comment("Coal a calloud golem can carry")
            .defineInRange("coalGolemInventory", 8, 1, 64);

    /**
     * 2 seconds is 40 ticks.
     */
    public static final ModConfigSpec.IntValue COAL_GOLEM_FIRE_SECONDS = BUILDER
            .comment("Seconds a calloud golem's hit sets the target on fire")
            .defineInRange("coalGolemFireSeconds", 2, 0, 60);

    /**
     * The clay golem's default health of 20 is twice the calloud golem's.
     */
    public static final ModConfigSpec.IntValue CLAY_GOLEM_HEALTH = BUILDER
            .comment("Clay golem health")
            .defineInRange("clayGolemHealth", 20, 1, 1000);

    /**
     * The default 4 stacks plus 2 from Nectar gives 6. Both ranges stop at 27, the size of one
     * chest, but their sum can go above it.
     */
    public static final ModConfigSpec.IntValue CLAY_GOLEM_STACKS = BUILDER
            .comment("Item stacks a clay golem can carry")
            .defineInRange("clayGolemStacks", 4, 1, 27);

    /**
     * A 20 ml charge at 1 ml per task lasts 20 tasks.
     */
    public static final ModConfigSpec.IntValue CLAY_UPGRADE_ML_PER_CHARGE = BUILDER
            .comment("Note ml that make one clay golem upgrade charge")
            .defineInRange("clayUpgradeMlPerCharge", 20, 1, 1000);

    /**
     * A per-task cost of 0 is in range.
     */
    public static final ModConfigSpec.IntValue CLAY_UPGRADE_ML_PER_TASK = BUILDER
            .comment("Note ml a clay golem upgrade spends per task")
            .defineInRange("clayUpgradeMlPerTask", 1, 0, 100);

    /**
     * Following the text, at 25 percent a clay golem with speed 0.25 moves at 0.3125.
     */
    public static final ModConfigSpec.IntValue CLAY_MENTHOL_SPEED_PCT = BUILDER
            .comment("Clay golem speed bonus from Menthol, percent")
            .defineInRange("clayMentholSpeedPct", 25, 0, 400);

    /**
     * Up to 27 extra stacks are allowed.
     */
    public static final ModConfigSpec.IntValue CLAY_NECTAR_EXTRA_STACKS = BUILDER
            .comment("Extra stacks a clay golem carries with Nectar")
            .defineInRange("clayNectarExtraStacks", 2, 0, 27);

    /**
     * The base health of 20 plus 10 from Resin gives 30.
     */
    public static final ModConfigSpec.IntValue CLAY_RESIN_EXTRA_HEALTH = BUILDER
            .comment("Extra health a clay golem gets from Resin")
            .defineInRange("clayResinExtraHealth", 10, 0, 1000);

    /**
     * The guard radius can be 2 to 32 blocks.
     */
    public static final ModConfigSpec.IntValue CLAY_GUARD_RADIUS = BUILDER
            .comment("Blocks around its bound guard mark where a clay golem fights hostile mobs")
            .defineInRange("clayGuardRadius", 8, 2, 32);

    /**
     * A double, unlike the integer warden and cannon damage values.
     */
    public static final ModConfigSpec.DoubleValue CLAY_GUARD_DAMAGE = BUILDER
            .comment("Damage of one clay golem hit")
            .defineInRange("clayGuardDamage", 5.0, 0.0, 100.0);

    /**
     * 30 ticks is 1.5 seconds between hits.
     */
    public static final ModConfigSpec.IntValue CLAY_GUARD_ATTACK_TICKS = BUILDER
            .comment("Ticks between clay golem hits when it is happy, a sad golem hits slower")
            .defineInRange("clayGuardAttackTicks", 30, 5, 1200);

    /**
     * From zero health, 5 clay balls at the default repair of 8 bring a warden back to 40.
     */
    public static final ModConfigSpec.IntValue WARDEN_MAX_HEALTH = BUILDER
            .comment("Smoke warden max health, placed wardens pick it up on load")
            .defineInRange("wardenMaxHealth", 40, 1, 1000);

    /**
     * The warden's default damage of 4 equals the smoke cannon's default.
     */
    public static final ModConfigSpec.IntValue WARDEN_DAMAGE = BUILDER
            .comment("Smoke warden shot damage")
            .defineInRange("wardenDamage", 4, 0, 100);

    /**
     * 2 seconds is 40 ticks.
     */
    public static final ModConfigSpec.IntValue WARDEN_POISON_SECONDS = BUILDER
            .comment("Poison seconds of a smoke warden shot")
            .defineInRange("wardenPoisonSeconds", 2, 0, 60);

    /**
     * The slowness lasts 2 seconds by default, the same as the poison.
     */
    public static final ModConfigSpec.IntValue WARDEN_SLOW_SECONDS = BUILDER
            .comment("Slowness II seconds of a smoke warden shot, undead and spiders feel it too")
            .defineInRange("wardenSlowSeconds", 2, 0, 60);

    /**
     * The range can be 4 to 64 blocks.
     */
    public static final ModConfigSpec.IntValue WARDEN_FIRE_RANGE = BUILDER
            .comment("Smoke warden range, blocks")
            .defineInRange("wardenFireRange", 16, 4, 64);

    /**
     * At 20 ticks between shots and 20 shots per coal, one coal lasts 20 seconds of steady fire.
     */
    public static final ModConfigSpec.IntValue WARDEN_FIRE_TICKS = BUILDER
            .comment("Ticks between smoke warden shots")
            .defineInRange("wardenFireTicks", 20, 5, 1200);

    /**
     * A full store of 8 coal therefore gives 160 shots.
     */
    public static final ModConfigSpec.IntValue WARDEN_SHOTS_PER_COAL = BUILDER
            .comment("Smoke warden shots per coal")
            .defineInRange("wardenShotsPerCoal", 20, 1, 1000);

    /**
     * The warden can hold 1 to 64 coal.
     */
    public static final ModConfigSpec.IntValue WARDEN_INVENTORY = BUILDER
            .comment("Coal a smoke warden can hold")
            .defineInRange("wardenInventory", 8, 1, 64);

    /**
     * Repair per clay ball can be 1 to 1000 health.
     */
    public static final ModConfigSpec.IntValue WARDEN_REPAIR_HEALTH = BUILDER
            .comment("Health one clay ball gives back to a smoke warden")
            .defineInRange("wardenRepairHealth", 8, 1, 1000);

    /**
     * From 1 to 1024 marks are allowed per chunk.
     */
    public static final ModConfigSpec.IntValue MARKS_PER_CHUNK = BUILDER
            .comment("Smoke marks allowed in one chunk")
            .defineInRange("marksPerChunk", 32, 1, 1024);

    /**
     * At 20 ml per item, a full 64 ml jar covers three items with 4 ml left over.
     */
    public static final ModConfigSpec.IntValue KILN_ML_PER_ITEM = BUILDER
            .comment("Note ml the kiln spends per infused item")
            .defineInRange("kilnMlPerItem", 20, 1, 1000);

    /**
     * Ten seconds is 200 ticks per item.
     */
    public static final ModConfigSpec.IntValue KILN_SECONDS_PER_ITEM = BUILDER
            .comment("Seconds the kiln needs per infused item")
            .defineInRange("kilnSecondsPerItem", 10, 1, 3600);

    /**
     * 3 seconds is 60 ticks.
     */
    public static final ModConfigSpec.IntValue INFUSION_EMBER_FIRE_SECONDS = BUILDER
            .comment("Seconds an Ember infused weapon sets targets on fire")
            .defineInRange("infusionEmberFireSeconds", 3, 0, 60);

    /**
     * At 10 percent, about one use in ten drops an ember.
     */
    public static final ModConfigSpec.IntValue INFUSION_EMBER_DROP_PCT = BUILDER
            .comment("Chance an Ember infused tool drops an ember, percent")
            .defineInRange("infusionEmberDropPct", 10, 0, 100);

    /**
     * The bonus can be 0 to 100 percent.
     */
    public static final ModConfigSpec.IntValue INFUSION_RESIN_DURABILITY_PCT = BUILDER
            .comment("Durability bonus of Resin infusion, percent")
            .defineInRange("infusionResinDurabilityPct", 10, 0, 100);

    /**
     * Up to 16 extra drops are allowed.
     */
    public static final ModConfigSpec.IntValue INFUSION_DEW_EXTRA_DROPS = BUILDER
            .comment("Extra drops of Dew infused shears and rods")
            .defineInRange("infusionDewExtraDrops", 1, 0, 16);

    /**
     * At 10, a target is finished once it falls below a tenth of its max health.
     */
    public static final ModConfigSpec.IntValue INFUSION_ASH_FINISH_PCT = BUILDER
            .comment("Health percent under which an Ash infused weapon burns the body")
            .defineInRange("infusionAshFinishPct", 10, 0, 100);

    /**
     * A double checked against 0.05 to 1.0.
     */
    public static final ModConfigSpec.DoubleValue COAL_GOLEM_SPEED = BUILDER
            .comment("Calloud golem movement speed")
            .defineInRange("coalGolemSpeed", 0.3, 0.05, 1.0);

    /**
     * Same range as the calloud golem's speed, with a lower default.
     */
    public static final ModConfigSpec.DoubleValue CLAY_GOLEM_SPEED = BUILDER
            .comment("Clay golem movement speed")
            .defineInRange("clayGolemSpeed", 0.25, 0.05, 1.0);

    // Golem needs

    public static final ModConfigSpec.IntValue GOLEM_HUNGER_MINUTES = BUILDER
            .comment("Real minutes a full golem satisfaction meter lasts while the golem idles, 40 is two Minecraft days")
            .defineInRange("golemSatietyMinutes", 40, 1, 1440);

    /**
     * At 0.3 percent per job, a full meter covers about 333 jobs even without idle drain. The idle
     * time above is stored under the key golemSatietyMinutes, not its field name, and its 40
     * minutes are 48000 ticks, two 24000-tick days.
     */
    public static final ModConfigSpec.DoubleValue GOLEM_JOB_COST_PCT = BUILDER
            .comment("Satisfaction percent a golem spends per finished job on top of the idle drain")
            .defineInRange("golemJobCostPct", 0.3, 0.0, 100.0);

    /**
     * Its range and default match the haze charge kaif minimum.
     */
    public static final ModConfigSpec.IntValue FRIES_MUNCHIES_MIN_KAIF = BUILDER
            .comment("Kaif from which French fries are eaten as a smoker's snack")
            .defineInRange("friesMunchiesMinKaif", 30, -100, 100);

    /**
     * The extra hunger can be 0 to 20 points.
     */
    public static final ModConfigSpec.IntValue FRIES_MUNCHIES_EXTRA_FOOD = BUILDER
            .comment("Extra hunger points French fries give as a smoker's snack")
            .defineInRange("friesMunchiesExtraFood", 3, 0, 20);

    /**
     * 60 seconds is 1200 ticks, and 0 is in range.
     */
    public static final ModConfigSpec.IntValue FRIES_KAIF_HOLD_SECONDS = BUILDER
            .comment("Seconds a smoker's snack of French fries holds kaif from decaying")
            .defineInRange("friesKaifHoldSeconds", 60, 0, 3600);

    /**
     * Four apples at 25 percent each fill an empty meter.
     */
    public static final ModConfigSpec.IntValue GOLEM_APPLE_PCT = BUILDER
            .comment("Satisfaction percent an apple gives a golem")
            .defineInRange("golemApplePct", 25, 1, 100);

    /**
     * With the 30-second cooldown below, petting the same golem adds at most 1 percent a minute at
     * the default of 0.5.
     */
    public static final ModConfigSpec.DoubleValue GOLEM_PET_PCT = BUILDER
            .comment("Satisfaction percent a golem gets from petting")
            .defineInRange("golemPetPct", 0.5, 0.0, 100.0);

    /**
     * 30 seconds is 600 ticks.
     */
    public static final ModConfigSpec.IntValue GOLEM_PET_COOLDOWN_SECONDS = BUILDER
            .comment("Seconds before the same golem can be petted again")
            .defineInRange("golemPetCooldownSeconds", 30, 0, 3600);

    /**
     * At the default of 100 blocks, program tables are found up to 200; the 160 ceiling lets
     * tables reach 320.
     */
    public static final ModConfigSpec.IntValue GOLEM_MARK_RADIUS = BUILDER
            .comment("Blocks around a golem where it finds its bound marks and walks to them, program tables count twice as far")
            .defineInRange("golemMarkRadius", 100, 16, 160);

    /**
     * Nested blocks count too, so brackets at every depth draw from the same 64-block budget.
     */
    public static final ModConfigSpec.IntValue PROGRAM_MAX_BLOCKS = BUILDER
            .comment("Most blocks a golem program can hold, nested ones count too")
            .defineInRange("programMaxBlocks", 64, 8, 256);

    /**
     * Nesting can go from 1 to 8 levels.
     */
    public static final ModConfigSpec.IntValue PROGRAM_MAX_NESTING = BUILDER
            .comment("How many loop and condition brackets can sit inside each other in a golem program")
            .defineInRange("programMaxNesting", 4, 1, 8);

    /**
     * Following the text, a loop whose body holds only logic blocks pauses until the next tick
     * after 32 of them at the default.
     */
    public static final ModConfigSpec.IntValue PROGRAM_LOGIC_PER_TICK = BUILDER
            .comment("Most loop and condition blocks a golem passes in one tick before it waits for the next one")
            .defineInRange("programLogicPerTick", 32, 4, 256);

    /**
     * 512 blocks is an 8 by 8 by 8 cube looked over per tick.
     */
    public static final ModConfigSpec.IntValue PROGRAM_AREA_SCAN_PER_TICK = BUILDER
            .comment("Most area blocks a golem looks over in one tick when the first action of a For each body has nothing to do there")
            .defineInRange("programAreaScanPerTick", 512, 16, 16384);

    /**
     * 10 ticks is half a second, so a waiting golem checks twice a second.
     */
    public static final ModConfigSpec.IntValue PROGRAM_SIGNAL_CHECK_TICKS = BUILDER
            .comment("Ticks between two looks of a golem waiting for a redstone signal in its program")
            .defineInRange("programSignalCheckTicks", 10, 1, 200);

    /**
     * The minimum and maximum waits are each checked only against their own range, so the spec
     * accepts a minimum above the maximum.
     */
    public static final ModConfigSpec.IntValue GOLEM_FISH_WAIT_MIN_SECONDS = BUILDER
            .comment("Shortest wait in seconds before a fish bites the line of a fisher golem, Lure takes off as for a player")
            .defineInRange("golemFishWaitMinSeconds", 6, 1, 300);

    /**
     * The defaults of 6 and 34 seconds give a 28-second spread.
     */
    public static final ModConfigSpec.IntValue GOLEM_FISH_WAIT_MAX_SECONDS = BUILDER
            .comment("Longest wait in seconds before a fish bites the line of a fisher golem")
            .defineInRange("golemFishWaitMaxSeconds", 34, 1, 600);

    /**
     * The link radius can be 1 to 32 blocks.
     */
    public static final ModConfigSpec.IntValue MARK_LINK_RADIUS = BUILDER
            .comment("Blocks around a storage mark where the golem staff can link containers")
            .defineInRange("markLinkRadius", 8, 1, 32);

    /**
     * One mark can link 1 to 64 containers.
     */
    public static final ModConfigSpec.IntValue MARK_MAX_LINKS = BUILDER
            .comment("Containers one storage mark can link with the golem staff")
            .defineInRange("markMaxLinks", 8, 1, 64);

    // Smoking golems

    public static final ModConfigSpec.IntValue GOLEM_SMOKE_CUSHION_REACH = BUILDER
            .comment("Blocks around a hookah where a golem with the pipe looks for a free cushion")
            .defineInRange("golemSmokeCushionReach", 2, 1, 4);

    /**
     * A 2-second pull in an 8-second round leaves 6 seconds between pulls.
     */
    public static final ModConfigSpec.IntValue GOLEM_SMOKE_PULL_SECONDS = BUILDER
            .comment("Seconds a smoking golem pulls the hookah in each round")
            .defineInRange("golemSmokePullSeconds", 2, 1, 10);

    /**
     * The ranges of 1 to 10 and 2 to 60 are not compared, so a pull longer than its round is
     * accepted.
     */
    public static final ModConfigSpec.IntValue GOLEM_SMOKE_ROUND_SECONDS = BUILDER
            .comment("Seconds of one smoking round of a golem, its pull included")
            .defineInRange("golemSmokeRoundSeconds", 8, 2, 60);

    /**
     * The default is 2 golems per hookah, and 0 is in range.
     */
    public static final ModConfigSpec.IntValue GOLEMS_PER_HOOKAH = BUILDER
            .comment("Golems that may smoke at one hookah and count in its kaif zone")
            .defineInRange("golemsPerHookah", 2, 0, 8);

    static {
        // Closes golems, so the builder is back at the root before the spec is built.
        BUILDER.pop();
    }

    /**
     * Built last, after every static initializer above has run in order; a value defined below
     * this line would not be part of the spec. It is package-private, unlike the public value
     * handles.
     */
    static final ModConfigSpec SPEC = BUILDER.build();
}
