/*
 * Declares the mod's items as lazily built entries on one DeferredRegister under the quasium
 * namespace, so no item constructor runs until register(IEventBus) has attached ITEMS to the mod
 * event bus and the item registry is filled. Repeated shapes (seeds, leaves, jerky, flavoured
 * tobacco, shafts and focus upgrades) go through small private helpers. Each helper builds the
 * registry name from a variety, flavour, colour or upgrade id and applies one shared set of
 * properties. Several items carry a data component with a starting value, so every freshly made
 * stack already has it. Other code reads the public DeferredItem fields, and shaftItemFor maps a
 * shaft variant back to a stack.
 */
package net.norralix.quasium.item;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import net.minecraft.world.food.FoodProperties;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemNameBlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Rarity;
import net.minecraft.world.level.block.Block;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredItem;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.hookah.HookahShaftVariant;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.KaifZones;
import net.norralix.quasium.ritual.armor.QuasiumArmorItem;

public class ModItems {
    /**
     * Declared first because the static initialisers below call ITEMS.register while the class
     * loads, and Java initialises static fields in textual order. Registry names must be unique
     * within this register. A DeferredItem's get() only yields an item once registration has run.
     */
    public static final DeferredRegister.Items ITEMS = DeferredRegister.createItems("quasium");

    // basic items
    public static final DeferredItem<Item> QUASIUMINGOT = ITEMS.register("quasiumingot",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> RAWQUASIUM = ITEMS.register("rawquasium",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> KAIFOMETER = ITEMS.register("kaifometer",
            () -> new KaifometerItem(new Item.Properties()));

    public static final DeferredItem<Item> PROGRESSION_BOOK = ITEMS.register("progression_book",
            () -> new ProgressionBookItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> HOOKAH_PIPE = ITEMS.register("hookah_pipe",
            () -> new HookahPipeItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> BACKPACK_HOOKAH = ITEMS.register("backpack_hookah",
            () -> new BackpackHookahItem(new Item.Properties().stacksTo(1)));

    // --- TOBACCO VARIETIES ---
    // 6 base tobacco varieties. Each plants from its own seed item and grows its
    // own crop block.
    public static final DeferredItem<Item> DIKAR_SEEDS = registerVarietySeeds("dikar", () -> ModBlocks.DIKAR_CROP.get());
    public static final DeferredItem<Item> PESCHANIK_SEEDS = registerVarietySeeds("peschanik", () -> ModBlocks.PESCHANIK_CROP.get());
    public static final DeferredItem<Item> BOLOTNIK_SEEDS = registerVarietySeeds("bolotnik", () -> ModBlocks.BOLOTNIK_CROP.get());
    public static final DeferredItem<Item> LEDYANOY_SEEDS = registerVarietySeeds("ledyanoy", () -> ModBlocks.LEDYANOY_CROP.get());
    public static final DeferredItem<Item> HYBRID_TOBACCO_SEEDS = registerVarietySeeds("hybrid_tobacco", () -> ModBlocks.HYBRID_TOBACCO_CROP.get());
    public static final DeferredItem<Item> ECHO_SEEDS = registerVarietySeeds("echo", () -> ModBlocks.ECHO_CROP.get());
    // 3 further varieties.
    public static final DeferredItem<Item> ASHEN_SEEDS = registerVarietySeeds("ashen", () -> ModBlocks.ASHEN_CROP.get());
    public static final DeferredItem<Item> CHORUS_SEEDS = registerVarietySeeds("chorus", () -> ModBlocks.CHORUS_CROP.get());
    public static final DeferredItem<Item> PRIMORDIAL_SEEDS = registerVarietySeeds("primordial", () -> ModBlocks.PRIMORDIAL_CROP.get());

    /**
     * The crop arrives as a Supplier and is handed on to TobaccoSeedsItem unresolved, so
     * ModBlocks' crop holders are not read while this class initialises. For example "echo"
     * registers echo_seeds bound to ECHO_CROP.
     */
    private static DeferredItem<Item> registerVarietySeeds(String name, Supplier<Block> crop) {
        return ITEMS.register(name + "_seeds",
                () -> new TobaccoSeedsItem(crop, new Item.Properties()));
    }

    // Per-variety leaves.
    public static final DeferredItem<Item> DIKAR_LEAVES = registerVarietyLeaves("dikar");
    public static final DeferredItem<Item> PESCHANIK_LEAVES = registerVarietyLeaves("peschanik");
    public static final DeferredItem<Item> BOLOTNIK_LEAVES = registerVarietyLeaves("bolotnik");
    public static final DeferredItem<Item> LEDYANOY_LEAVES = registerVarietyLeaves("ledyanoy");
    public static final DeferredItem<Item> HYBRID_TOBACCO_LEAVES = registerVarietyLeaves("hybrid_tobacco");
    public static final DeferredItem<Item> ECHO_LEAVES = registerVarietyLeaves("echo");
    public static final DeferredItem<Item> ASHEN_LEAVES = registerVarietyLeaves("ashen");
    public static final DeferredItem<Item> CHORUS_LEAVES = registerVarietyLeaves("chorus");
    public static final DeferredItem<Item> PRIMORDIAL_LEAVES = registerVarietyLeaves("primordial");

    /**
     * All leaves share the LeavesItem type and differ only by registry name, e.g. "ashen" gives
     * ashen_leaves.
     */
    private static DeferredItem<Item> registerVarietyLeaves(String name) {
        return ITEMS.register(name + "_leaves", () -> new LeavesItem(new Item.Properties()));
    }

    // Aliases — Dikar is the canonical "Tobacco".
    public static final DeferredItem<Item> TOBACCO_SEEDS = DIKAR_SEEDS;
    /**
     * These aliases are the same DeferredItem objects as the Dikar fields, so they add no registry
     * entries. They must stay below those fields, since static fields initialise in textual order
     * and an alias placed earlier would copy null.
     */
    public static final DeferredItem<Item> TOBACCO_LEAVES = DIKAR_LEAVES;

    /**
     * Every sapling targets the single BONSAI_POT block and tells BonsaiSaplingItem which plant to
     * grow through a string key. The pot is passed as a supplier, so its holder is read only when
     * BonsaiSaplingItem calls it.
     */
    public static final DeferredItem<Item> LEMON_SAPLING = ITEMS.register("lemon_sapling",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "lemon", new Item.Properties()));

    public static final DeferredItem<Item> LIME_SAPLING = ITEMS.register("lime_sapling",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "lime", new Item.Properties()));

    public static final DeferredItem<Item> ORANGE_SAPLING = ITEMS.register("orange_sapling",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "orange", new Item.Properties()));

    public static final DeferredItem<Item> GRAPEFRUIT_SAPLING = ITEMS.register("grapefruit_sapling",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "grapefruit", new Item.Properties()));

    public static final DeferredItem<Item> GRAPE_SAPLING = ITEMS.register("grape_sapling",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "grape", new Item.Properties()));

    public static final DeferredItem<Item> COCONUT_SAPLING = ITEMS.register("coconut_sapling",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "coconut", new Item.Properties()));

    public static final DeferredItem<Item> LEMON = ITEMS.register("lemon",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> LIME = ITEMS.register("lime",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> ORANGE = ITEMS.register("orange",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> GRAPEFRUIT = ITEMS.register("grapefruit",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> GRAPE = ITEMS.register("grape",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> COCONUT = ITEMS.register("coconut",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> ANISE = ITEMS.register("anise",
            () -> new Item(new Item.Properties()));

    /**
     * Here the block is fetched with get() directly inside the factory. That works because the
     * factory runs during item registration, which the platform performs after blocks are
     * registered.
     */
    public static final DeferredItem<Item> MINT_CROP_SEEDS = ITEMS.register("mint_crop_seeds",
            () -> new ItemNameBlockItem(ModBlocks.MINT_CROP.get(), new Item.Properties()));

    public static final DeferredItem<Item> MINT_LEAVES = ITEMS.register("mint_leaves",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> LAVENDER = ITEMS.register("lavender",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> COCOA_NIBS = ITEMS.register("cocoa_nibs",
            () -> new Item(new Item.Properties()));

    public static final DeferredItem<Item> ANISE_SEEDS = ITEMS.register("anise_seeds",
            () -> new ItemNameBlockItem(ModBlocks.ANISE_CROP.get(), new Item.Properties()));

    /**
     * Lavender and cocoa seeds have no crop block of their own here; like the saplings they go
     * into the bonsai pot, keyed by "lavender" and "cocoa".
     */
    public static final DeferredItem<Item> LAVENDER_SEEDS = ITEMS.register("lavender_seeds",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "lavender", new Item.Properties()));

    public static final DeferredItem<Item> COCOA_CROP_SEEDS = ITEMS.register("cocoa_crop_seeds",
            () -> new BonsaiSaplingItem(() -> ModBlocks.BONSAI_POT.get(), "cocoa", new Item.Properties()));

    public static final DeferredItem<Item> TALLOW = ITEMS.register("tallow",
            () -> new Item(new Item.Properties()));

    // --- RECEPTACLE COMPONENTS ---

    public static final DeferredItem<Item> BOTTLED_GHAST_ACID = ITEMS.register("bottled_ghast_acid",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> GLYCERIN_BOTTLE = ITEMS.register("glycerin_bottle",
            () -> new Item(new Item.Properties().stacksTo(16)));

    /**
     * Every new molasses bottle starts with MOLASSES_MASS 5, the same fallback MolassesBottleItem
     * shows when a stack lacks the component.
     */
    public static final DeferredItem<Item> MOLASSES_BOTTLE = ITEMS.register("molasses_bottle",
            () -> new MolassesBottleItem(new Item.Properties().stacksTo(1)
                    .component(ModDataComponents.MOLASSES_MASS, 5)));

    public static final DeferredItem<Item> ESSENCE_BOTTLE = ITEMS.register("essence_bottle",
            () -> new EssenceBottleItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> AROMA_VIAL = ITEMS.register("aroma_vial",
            () -> new AromaVialItem(new Item.Properties().stacksTo(16)));

    /**
     * Fries restore 6 nutrition with a 0.6 saturation modifier.
     */
    public static final DeferredItem<Item> FRIES = ITEMS.register("fries",
            () -> new FriesItem(new Item.Properties()
                    .food(new FoodProperties.Builder().nutrition(6).saturationModifier(0.6f).build())));

    // --- JERKY (dried meat) ---

    public static final DeferredItem<Item> BEEF_JERKY = registerJerky("beef_jerky", 6, 0.8f, 60 * 20 * 2);
    /**
     * Pork has the highest nutrition (7) and saturation (0.9) of the jerky set; chicken, rabbit
     * and cod share the lowest values (5 and 0.7).
     */
    public static final DeferredItem<Item> PORK_JERKY = registerJerky("pork_jerky", 7, 0.9f, 60 * 20 * 2);
    public static final DeferredItem<Item> CHICKEN_JERKY = registerJerky("chicken_jerky", 5, 0.7f, 50 * 20 * 2);
    public static final DeferredItem<Item> MUTTON_JERKY = registerJerky("mutton_jerky", 6, 0.8f, 55 * 20 * 2);
    public static final DeferredItem<Item> RABBIT_JERKY = registerJerky("rabbit_jerky", 5, 0.7f, 50 * 20 * 2);
    public static final DeferredItem<Item> COD_JERKY = registerJerky("cod_jerky", 5, 0.7f, 45 * 20 * 2);
    public static final DeferredItem<Item> SALMON_JERKY = registerJerky("salmon_jerky", 6, 0.8f, 50 * 20 * 2);

    /**
     * Each jerky gets its own food values plus a tick count handed to JerkyItem. The counts are
     * written as seconds × 20 ticks × 2, so beef's 60 * 20 * 2 comes to 2400 ticks and cod's 45 *
     * 20 * 2 to 1800.
     */
    private static DeferredItem<Item> registerJerky(String name, int nutrition, float saturation, int burnTimeTicks) {
        return ITEMS.register(name, () -> new JerkyItem(burnTimeTicks,
                new Item.Properties().food(new FoodProperties.Builder()
                        .nutrition(nutrition).saturationModifier(saturation).build())));
    }

    /**
     * Durability is set on the properties here, not in QuasiumArmorItem, which receives only the
     * slot type: helmet 330, chestplate 480, leggings 450, boots 390.
     */
    public static final DeferredItem<Item> QUASIUM_HELMET = ITEMS.register("quasium_helmet",
            () -> new QuasiumArmorItem(ArmorItem.Type.HELMET, new Item.Properties().durability(330)));

    public static final DeferredItem<Item> QUASIUM_CHESTPLATE = ITEMS.register("quasium_chestplate",
            () -> new QuasiumArmorItem(ArmorItem.Type.CHESTPLATE, new Item.Properties().durability(480)));

    public static final DeferredItem<Item> QUASIUM_LEGGINGS = ITEMS.register("quasium_leggings",
            () -> new QuasiumArmorItem(ArmorItem.Type.LEGGINGS, new Item.Properties().durability(450)));

    public static final DeferredItem<Item> QUASIUM_BOOTS = ITEMS.register("quasium_boots",
            () -> new QuasiumArmorItem(ArmorItem.Type.BOOTS, new Item.Properties().durability(390)));

    /**
     * Mint and berry are built inline with the same properties registerFlavoredTobacco applies. So
     * every tobacco item, inline or via the helper, stacks to 1, and its stacks start with
     * TOBACCO_WEIGHT 30.
     */
    public static final DeferredItem<Item> MINT_TOBACCO = ITEMS.register("mint_tobacco",
            () -> new TobaccoItem("mint", new Item.Properties().stacksTo(1).component(ModDataComponents.TOBACCO_WEIGHT, 30)));
    public static final DeferredItem<Item> BERRY_TOBACCO = ITEMS.register("berry_tobacco",
            () -> new TobaccoItem("berry", new Item.Properties().stacksTo(1).component(ModDataComponents.TOBACCO_WEIGHT, 30)));
    public static final DeferredItem<Item> LEMON_TOBACCO = registerFlavoredTobacco("lemon");
    public static final DeferredItem<Item> LIME_TOBACCO = registerFlavoredTobacco("lime");
    public static final DeferredItem<Item> ORANGE_TOBACCO = registerFlavoredTobacco("orange");
    public static final DeferredItem<Item> GRAPEFRUIT_TOBACCO = registerFlavoredTobacco("grapefruit");
    public static final DeferredItem<Item> APPLE_TOBACCO = registerFlavoredTobacco("apple");
    public static final DeferredItem<Item> WATERMELON_TOBACCO = registerFlavoredTobacco("watermelon");
    public static final DeferredItem<Item> GRAPE_TOBACCO = registerFlavoredTobacco("grape");
    public static final DeferredItem<Item> CHERRY_TOBACCO = registerFlavoredTobacco("cherry");
    public static final DeferredItem<Item> VANILLA_TOBACCO = registerFlavoredTobacco("vanilla");
    public static final DeferredItem<Item> COFFEE_TOBACCO = registerFlavoredTobacco("coffee");
    public static final DeferredItem<Item> CINNAMON_TOBACCO = registerFlavoredTobacco("cinnamon");
    public static final DeferredItem<Item> COCONUT_TOBACCO = registerFlavoredTobacco("coconut");
    public static final DeferredItem<Item> ROSE_TOBACCO = registerFlavoredTobacco("rose");
    public static final DeferredItem<Item> ANISE_TOBACCO = registerFlavoredTobacco("anise");

    /**
     * The flavour string is used twice, as the registry-name prefix and as the flavour given to
     * TobaccoItem. For example "rose" registers rose_tobacco with flavour rose.
     */
    private static DeferredItem<Item> registerFlavoredTobacco(String flavor) {
        return ITEMS.register(flavor + "_tobacco",
                () -> new TobaccoItem(flavor, new Item.Properties().stacksTo(1).component(ModDataComponents.TOBACCO_WEIGHT, 30)));
    }

    /**
     * Unlike the flavoured tobaccos, the self-mixed item gets no starting TOBACCO_WEIGHT component
     * here.
     */
    public static final DeferredItem<Item> SELF_MIXED_TOBACCO = ITEMS.register("self_mixed_tobacco",
            () -> new SelfMixedTobaccoItem(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> NETHERITE_HAMMER = ITEMS.register("netherite_hammer",
            () -> new NetheriteHammerItem(new Item.Properties()));

    public static final DeferredItem<Item> UNFIRED_HOOKAH_BOWL = ITEMS.register("unfired_hookah_bowl",
            () -> new Item(new Item.Properties()));

    /**
     * New bowls start with an empty list, map and set and a false flag. Code that reads
     * HOOKAH_BOWL_CONTENTS from a fresh bowl therefore finds the component present.
     */
    public static final DeferredItem<Item> HOOKAH_BOWL = ITEMS.register("hookah_bowl",
            () -> new HookahBowlItem(new Item.Properties().stacksTo(1)
                    .component(ModDataComponents.HOOKAH_BOWL_CONTENTS,
                            new ModDataComponents.HookahBowlContents(List.of(), Map.of(), Set.of(), false))));

    /** 1g tobacco portion. */
    public static final DeferredItem<Item> ONE_GRAM_TOBACCO = ITEMS.register("one_gram_tobacco",
            () -> new OneGramTobaccoItem(new Item.Properties().stacksTo(64)));

    /** 1g of self-mixed tobacco. */
    public static final DeferredItem<Item> ONE_GRAM_SELF_MIXED_TOBACCO = ITEMS.register("one_gram_self_mixed_tobacco",
            () -> new OneGramSelfMixedTobaccoItem(new Item.Properties().stacksTo(64)));

    public static final DeferredItem<Item> BURNED_TOBACCO = ITEMS.register("burned_tobacco",
            () -> new BurnedTobaccoItem(new Item.Properties().stacksTo(64)));

    public static final DeferredItem<Item> RAW_BRIQUETTE = ITEMS.register("raw_briquette",
            () -> new Item(new Item.Properties().stacksTo(64)));

    /** Charcoal in three sizes. */
    public static final DeferredItem<CharcoalItem> CHARCOAL_22 = ITEMS.register("charcoal_22",
            () -> new CharcoalItem(ModDataComponents.CharcoalSize.MM_22, new Item.Properties().stacksTo(64)));
    /**
     * These holders are typed as CharcoalItem rather than Item, so get() returns the subclass
     * without a cast. Each of the three sizes is fixed per item through CharcoalSize.
     */
    public static final DeferredItem<CharcoalItem> CHARCOAL_25 = ITEMS.register("charcoal_25",
            () -> new CharcoalItem(ModDataComponents.CharcoalSize.MM_25, new Item.Properties().stacksTo(64)));
    public static final DeferredItem<CharcoalItem> CHARCOAL_27 = ITEMS.register("charcoal_27",
            () -> new CharcoalItem(ModDataComponents.CharcoalSize.MM_27, new Item.Properties().stacksTo(64)));

    public static final DeferredItem<Item> HOOKAH_DIFFUSER = ITEMS.register("hookah_diffuser",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> HOOKAH_COOLER = ITEMS.register("hookah_cooler",
            () -> new Item(new Item.Properties().stacksTo(1)));

    public static final DeferredItem<Item> HOOKAH_ICE_CHAMBER = ITEMS.register("hookah_ice_chamber",
            () -> new Item(new Item.Properties().stacksTo(1)));

    // Modular hookah shaft variants — one per colour in HookahShaftVariant.
    public static final DeferredItem<Item> MODULAR_SHAFT_WHITE = registerShaft("white", HookahShaftVariant.WHITE);
    public static final DeferredItem<Item> MODULAR_SHAFT_BLACK = registerShaft("black", HookahShaftVariant.BLACK);
    public static final DeferredItem<Item> MODULAR_SHAFT_RED   = registerShaft("red",   HookahShaftVariant.RED);
    public static final DeferredItem<Item> MODULAR_SHAFT_BLUE  = registerShaft("blue",  HookahShaftVariant.BLUE);
    public static final DeferredItem<Item> MODULAR_SHAFT_AMBER = registerShaft("amber", HookahShaftVariant.AMBER);

    /**
     * Names follow modular_shaft_<colour>. The colour string and the variant are passed
     * separately, so they have to stay paired by hand, since shaftItemFor maps variants back to
     * these fields.
     */
    private static DeferredItem<Item> registerShaft(String color, HookahShaftVariant variant) {
        return ITEMS.register("modular_shaft_" + color,
                () -> new HookahShaftItem(variant, new Item.Properties().stacksTo(16)));
    }

    /** Returns a new stack of the shaft item matching the variant. */
    public static ItemStack shaftItemFor(HookahShaftVariant variant) {
        // The switch expression has no default, so the compiler requires every HookahShaftVariant
        // to have a case, and adding a variant without one stops compilation. Each call makes a
        // fresh stack of count 1, e.g. RED gives one modular_shaft_red. It needs registration to
        // have run, because get() resolves the registered item.
        return switch (variant) {
            case WHITE -> new ItemStack(MODULAR_SHAFT_WHITE.get());
            case BLACK -> new ItemStack(MODULAR_SHAFT_BLACK.get());
            case RED   -> new ItemStack(MODULAR_SHAFT_RED.get());
            case BLUE  -> new ItemStack(MODULAR_SHAFT_BLUE.get());
            case AMBER -> new ItemStack(MODULAR_SHAFT_AMBER.get());
        };
    }

    // --- CALLOUD ---

    public static final DeferredItem<Item> CALLOUD = ITEMS.register("calloud",
            () -> new CalloudItem(new Item.Properties()
                    .stacksTo(1)
                    .component(ModDataComponents.CALLOUD_CONTENTS,
                            new ModDataComponents.CalloudData(List.of(), List.of()))));

    // --- FOCUS UPGRADES ---

    public static final DeferredItem<Item> FOCUS_UPGRADE_RESONATOR   = registerUpgrade(FocusUpgrade.RESONATOR);
    public static final DeferredItem<Item> FOCUS_UPGRADE_COLLIMATOR  = registerUpgrade(FocusUpgrade.COLLIMATOR);
    public static final DeferredItem<Item> FOCUS_UPGRADE_COOLER      = registerUpgrade(FocusUpgrade.COOLER);
    public static final DeferredItem<Item> FOCUS_UPGRADE_SPLITTER    = registerUpgrade(FocusUpgrade.SPLITTER);
    public static final DeferredItem<Item> FOCUS_UPGRADE_CONDENSER   = registerUpgrade(FocusUpgrade.CONDENSER);
    public static final DeferredItem<Item> FOCUS_UPGRADE_FILTER      = registerUpgrade(FocusUpgrade.FILTER);

    /**
     * The registry name is focus_upgrade_ followed by whatever upgrade.id() returns, so two
     * upgrades sharing an id would collide on one name. Each FocusUpgradeItem is tied to its enum
     * constant and stacks to 16.
     */
    private static DeferredItem<Item> registerUpgrade(FocusUpgrade upgrade) {
        return ITEMS.register("focus_upgrade_" + upgrade.id(),
                () -> new FocusUpgradeItem(upgrade, new Item.Properties().stacksTo(16)));
    }

    // --- KAIF SYSTEM ---

    public static final DeferredItem<Item> EMPTY_SMOKE_JAR = ITEMS.register("empty_smoke_jar",
            () -> new EmptySmokeJarItem(new Item.Properties().stacksTo(16)));

    // --- MUSIC DISCS ---

    public static final DeferredItem<Item> MUSIC_DISC_LOFI_KAIF_BEATS = ITEMS.register("music_disc_lofi_kaif_beats",
            () -> new Item(new Item.Properties().stacksTo(1).rarity(Rarity.RARE)
                    .jukeboxPlayable(KaifZones.LOFI_SONG)));

    /**
     * Call this once with the mod event bus during mod construction. It is what makes the queued
     * factories above run, and no DeferredItem here resolves before that.
     */
    public static void register(IEventBus eventBus) {
        ITEMS.register(eventBus);
    }
}
