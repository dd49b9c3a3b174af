/*
 * Declares the tobacco progression once, as an ordered list of steps, and uses it to rewrite the
 * unlock advancement of every generated recipe. Each step is built through chained private
 * setters. It holds named criteria, recipe ids in the "quasium" namespace, and, optionally, an
 * advancement path with icon, key, parent and experience. A nested holder class builds that list
 * and a recipe-to-step map the first time all(), teaching() or a gated recipe needs them, and
 * refuses a recipe claimed twice. gate wraps a RecipeOutput so that each recipe it receives gets a
 * new advancement: its step's criteria plus a "has_the_recipe" criterion, joined by OR, with the
 * recipe itself as the reward. Recipe generation has to send its recipes through the wrapper for
 * this to happen.
 */
package net.norralix.quasium.datagen;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.advancements.critereon.RecipeUnlockedTrigger;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.level.ItemLike;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.norralix.quasium.advancements.triggers.HookahOpenedTrigger;
import net.norralix.quasium.advancements.triggers.KaifLevelTrigger;
import net.norralix.quasium.advancements.triggers.QuasiumOreMinedTrigger;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.tea.TeaBlocks;

import org.jetbrains.annotations.Nullable;

/**
 * The tobacco-progression web, described once.
 *
 * A {@link Step} names what a recipe teaches, what has to happen before it unlocks, and which
 * advancement, if any, marks the moment. {@link #gate} hands every recipe its unlock advancement
 * built from the criteria of the step that teaches it.
 *
 * A recipe with no step is an {@link IllegalStateException} while the data is generated, and a
 * recipe taught by two steps is an {@link IllegalStateException} when the index is built.
 */
public final class ProgressionSteps {

    /**
     * Only static members are used, so no instance is ever made.
     */
    private ProgressionSteps() {}

    /** One milestone: its criteria, the recipes it teaches and the advancement it opens. */
    public static final class Step {
        /**
         * Shown by name() and used in the duplicate-recipe message from the index, so it should be
         * unique enough to tell steps apart there.
         */
        private final String name;
        /**
         * Insertion order is kept, so gate adds the criteria in the order the on() calls list
         * them. Calling on() twice with one name replaces the trigger but keeps the first
         * position.
         */
        private final Map<String, Criterion<?>> criteria = new LinkedHashMap<>();
        /**
         * Duplicates are not filtered here. If one step lists the same path twice, the index's put
         * returns that same step and the build throws, naming the step as both teacher and rival.
         */
        private final List<ResourceLocation> recipes = new ArrayList<>();
        /** {@code null} when the step opens no advancement of its own. */
        @Nullable private String advancement;
        /**
         * Every step defaults to the "root" path as its parent, and only under() changes it. In
         * the web, just the first_distill, zone_1, ritual_brazier and first_ritual steps do.
         */
        private String parent = "root";
        /**
         * icon and key stay null for any step that never calls opens(), for example wooden_pole,
         * research_table and every researched(...) step.
         */
        private ItemLike icon;
        private String key;
        /**
         * Stays 0 unless rewarding() is called, which in the web happens only for kaif_30, with
         * 10.
         */
        private int experience;

        /**
         * Private, so steps come only from step() and researched() in this class.
         */
        private Step(String name) {
            this.name = name;
        }

        public String name() { return name; }
        /**
         * The getters return read-only views of live collections. The private builders mutate them
         * only while build() runs, before the list is published, so the views are stable
         * afterwards.
         */
        public Map<String, Criterion<?>> criteria() { return Collections.unmodifiableMap(criteria); }
        public List<ResourceLocation> recipes() { return Collections.unmodifiableList(recipes); }
        /**
         * Wrapped in Optional because steps without opens() leave advancement null.
         */
        public Optional<String> advancement() { return Optional.ofNullable(advancement); }
        public String parent() { return parent; }
        public ItemLike icon() { return icon; }
        public String key() { return key; }
        public int experience() { return experience; }

        /**
         * Returns this so the web can chain calls. The criterion name becomes the key in the
         * advancement gate() builds.
         */
        private Step on(String criterion, Criterion<?> trigger) {
            this.criteria.put(criterion, trigger);
            return this;
        }

        private Step teaches(String... paths) {
            // Each path gets the "quasium" namespace, so teaches("hookah_block") records
            // quasium:hookah_block. This id must equal the one the recipe provider passes to
            // accept, or gate finds no step.
            for (String path : paths) recipes.add(ResourceLocation.fromNamespaceAndPath("quasium", path));
            return this;
        }

        /**
         * Sets path, icon and key together, so a step that has an advancement always has all
         * three.
         */
        private Step opens(String advancement, ItemLike icon, String key) {
            this.advancement = advancement;
            this.icon = icon;
            this.key = key;
            return this;
        }

        /**
         * Takes an advancement path, for example "smokecraft/first_scan" for first_distill, rather
         * than a step name.
         */
        private Step under(String parent) {
            this.parent = parent;
            return this;
        }

        /**
         * Only the experience number is stored here. Nothing in this class applies it to an
         * advancement.
         */
        private Step rewarding(int experience) {
            this.experience = experience;
            return this;
        }
    }

    /**
     * As a nested holder, this class is initialized by the JVM on the first read of STEPS or
     * BY_RECIPE, not when ProgressionSteps loads. A duplicate recipe therefore surfaces at that
     * first call, as an ExceptionInInitializerError wrapping the IllegalStateException.
     */
    private static final class Index {
        /**
         * Must come before BY_RECIPE, because static initializers run in textual order and index()
         * reads this list.
         */
        static final List<Step> STEPS = build();

        /** Built once: two steps teaching one recipe is refused. */
        static final Map<ResourceLocation, Step> BY_RECIPE = index(STEPS);

        /**
         * Builds recipe id to step in one pass over all steps and their recipes.
         */
        private static Map<ResourceLocation, Step> index(List<Step> steps) {
            Map<ResourceLocation, Step> byRecipe = new HashMap<>();
            for (Step step : steps) {
                for (ResourceLocation recipe : step.recipes) {
                    // HashMap.put returns the previous value. A non-null result means an earlier
                    // step, or the same step listing the path twice, already claimed this recipe.
                    Step other = byRecipe.put(recipe, step);
                    if (other != null) {
                        // For example, if found_seeds and wooden_pole both taught
                        // "wooden_tobacco_pole", this would read "quasium:wooden_tobacco_pole is
                        // taught by found_seeds and wooden_pole", earlier step first.
                        throw new IllegalStateException(recipe + " is taught by " + other.name + " and " + step.name);
                    }
                }
            }
            // Map.copyOf gives an immutable map, so teaching() callers cannot alter the index.
            return Map.copyOf(byRecipe);
        }
    }

    /** Every step, in declaration order. */
    public static List<Step> all() { return Index.STEPS; }

    /** The step that teaches a recipe, or {@code null} when no step teaches it. */
    @Nullable
    public static Step teaching(ResourceLocation recipe) { return Index.BY_RECIPE.get(recipe); }

    /**
     * Wraps a {@link RecipeOutput} so every recipe it receives gets an unlock advancement made of
     * its step's criteria. A recipe no step teaches, or a recipe that arrives without an unlock
     * advancement, is an {@link IllegalStateException} naming the recipe.
     */
    public static RecipeOutput gate(RecipeOutput output) {
        // Anonymous delegate: accept is rewritten, and advancement() passes straight through to
        // the wrapped output.
        return new RecipeOutput() {
            @Override
            public void accept(ResourceLocation id, Recipe<?> recipe, @Nullable AdvancementHolder unlock,
                               ICondition... conditions) {
                // The first call here forces Index to build, so a duplicate-recipe error can show
                // up at the first gated recipe.
                Step step = teaching(id);
                // A recipe missing from every teaches(...) list stops generation rather than being
                // written with no step's criteria.
                if (step == null) {
                    throw new IllegalStateException("no progression step teaches " + id);
                }
                // Only the id of the incoming advancement is kept. Its criteria, rewards and
                // requirements are thrown away and rebuilt below.
                if (unlock == null) {
                    throw new IllegalStateException(id + " comes without a recipe advancement");
                }
                // Starts from a fresh builder taken from the wrapped output. "has_the_recipe" lets
                // a player who already knows the recipe complete the advancement, and the reward
                // grants the recipe on completion.
                var gated = output.advancement()
                        .addCriterion("has_the_recipe", RecipeUnlockedTrigger.unlocked(id))
                        .rewards(AdvancementRewards.Builder.recipe(id))
                        // Any one of the step's criteria is enough.
                        .requirements(AdvancementRequirements.Strategy.OR);
                // Reads the private map directly and adds each criterion under its step-local
                // name, in declaration order. Under OR, for example, the drying step's recipes
                // unlock once the player holds leaves, tallow or a drying shelf.
                step.criteria.forEach(gated::addCriterion);
                // Reuses the provider's advancement id, so the file lands where the provider
                // meant, and forwards the recipe and conditions unchanged.
                output.accept(id, recipe, gated.build(unlock.id()), conditions);
            }

            @Override
            public Advancement.Builder advancement() {
                // Delegating keeps the builder type and any setup of the wrapped output, which the
                // accept override above also relies on.
                return output.advancement();
            }
        };
    }

    // === The web ===

    private static List<Step> build() {
        // List.of is immutable and rejects null elements, and its order is what all() returns.
        // Criterion names such as has_tallow or has_anvil repeat across steps on purpose: each
        // step's criteria land in a separate advancement, so equal names never collide.
        return List.of(
            step("root").on("tick", PlayerTrigger.TriggerInstance.tick())
                .teaches("progression_book_from_book_and_tobacco_seeds")
                .opens("root", ModItems.PROGRESSION_BOOK, "root"),
            step("found_seeds").on("has_tobacco_seeds", has(ModItemTags.TOBACCO_SEEDS))
                .teaches("wooden_tobacco_pole")
                .opens("progression/found_seeds", ModItems.TOBACCO_SEEDS, "found_seeds"),
            step("wooden_pole").on("has_wooden_pole", has(ModBlocks.WOODEN_TOBACCO_POLE_ITEM))
                .teaches("reinforced_tobacco_pole"),
            step("reinforced_pole").on("has_reinforced_pole", has(ModBlocks.REINFORCED_TOBACCO_POLE_ITEM))
                .teaches("golden_tobacco_pole"),
            step("golden_pole").on("has_golden_pole", has(ModBlocks.GOLDEN_TOBACCO_POLE_ITEM))
                .teaches("diamond_tobacco_pole"),
            step("drying")
                .on("has_leaves", has(ModItemTags.TOBACCO_LEAVES))
                .on("has_tallow", has(ModItems.TALLOW))
                .on("has_drying_shelf", has(ModBlocks.DRYING_SHELF_ITEM))
                .teaches("drying_shelf_from_planks_and_sticks", "fries_from_potatoes_and_tallow")
                .opens("progression/obtained_tallow", ModItems.TALLOW, "obtained_tallow"),
            step("fermentation")
                .on("has_dried_leaves", leavesDried(2))
                .on("has_overdried_leaves", leavesDried(3))
                .on("has_fermented_barrel", has(ModBlocks.FERMENTATION_BARREL_ITEM))
                .teaches("fermentation_barrel_from_planks_and_iron", "netherite_hammer_from_netherite_ingot")
                .opens("progression/fermented_leaves", ModItems.TOBACCO_LEAVES, "fermented_leaves"),
            step("molasses")
                .on("has_tallow", has(ModItems.TALLOW))
                .on("has_glycerin", has(ModItems.GLYCERIN_BOTTLE))
                .on("has_molasses", has(ModItems.MOLASSES_BOTTLE))
                .teaches("bottled_ghast_acid_from_ghast_tear", "molasses_bottle_from_glycerin")
                .opens("progression/obtained_glycerin", ModItems.GLYCERIN_BOTTLE, "obtained_glycerin"),
            step("garden")
                .on("has_fermented_leaves", leavesFermented())
                .on("has_harvest", has(harvest()))
                .on("has_planting", has(ModBlocks.BONSAI_POT_ITEM, ModItems.LEMON_SAPLING,
                        ModItems.LIME_SAPLING, ModItems.ORANGE_SAPLING, ModItems.GRAPEFRUIT_SAPLING,
                        ModItems.GRAPE_SAPLING, ModItems.COCONUT_SAPLING, ModItems.MINT_CROP_SEEDS,
                        ModItems.ANISE_SEEDS, ModItems.LAVENDER_SEEDS,
                        ModItems.COCOA_CROP_SEEDS))
                .teaches("lemon_sapling_from_oak_sapling", "lime_sapling_from_oak_sapling",
                    "orange_sapling_from_oak_sapling", "grapefruit_sapling_from_oak_sapling",
                    "grape_sapling_from_azalea", "coconut_sapling_from_jungle_sapling",
                    "mint_seeds_from_fern", "anise_seeds_from_wheat_seeds",
                    "lavender_seeds_from_lilac", "cocoa_seeds_from_cocoa_beans",
                    "bonsai_pot_from_bricks_and_dirt")
                // One vial recipe per flavor.
                .teaches(PlayerFlavorPreferenceData.FLAVORS.stream().map(FlavorRecipeProvider::vialRecipe)
                    .toArray(String[]::new))
                .opens("progression/obtained_fruit", ModItems.LEMON, "obtained_fruit"),
            step("essence")
                .on("has_harvest", has(harvest()))
                .on("has_essence", has(ModBlocks.ESSENCE_PRESS_ITEM, ModItems.ESSENCE_BOTTLE))
                .teaches("essence_press")
                .opens("progression/obtained_essence", ModItems.ESSENCE_BOTTLE, "obtained_essence"),
            step("soaking")
                .on("has_essence_or_molasses", has(ModItems.ESSENCE_BOTTLE, ModItems.MOLASSES_BOTTLE))
                .on("has_self_mixed", has(ModItems.SELF_MIXED_TOBACCO))
                .on("has_soaking_bowl", has(ModBlocks.SOAKING_BOWL_ITEM))
                .teaches("soaking_bowl_from_brick_and_clay")
                .opens("progression/self_mixed_obtained", ModItems.SELF_MIXED_TOBACCO, "self_mixed_obtained"),
            step("first_tobacco")
                .on("has_flavored_tobacco", has(ModItemTags.FLAVORED_TOBACCOS))
                .on("has_self_mixed", has(ModItems.SELF_MIXED_TOBACCO))
                .on("has_tobacco_gram", has(ModItems.ONE_GRAM_TOBACCO, ModItems.ONE_GRAM_SELF_MIXED_TOBACCO))
                .on("has_briquette", has(ModItems.RAW_BRIQUETTE))
                .on("has_charcoal", has(ModItems.CHARCOAL_22, ModItems.CHARCOAL_25, ModItems.CHARCOAL_27))
                .on("has_heater", has(ModBlocks.HEATER_ITEM))
                .on("has_calloud", has(ModItems.CALLOUD))
                .on("has_bowl", has(ModItems.UNFIRED_HOOKAH_BOWL, ModItems.HOOKAH_BOWL))
                .teaches("raw_briquette_from_charcoal_and_clay",
                    "charcoal_22_from_briquette_stonecutting", "charcoal_25_from_briquette_stonecutting",
                    "charcoal_27_from_briquette_stonecutting", "heater_from_brick_copper_iron",
                    "calloud_from_iron_and_copper", "unfired_hookah_bowl_from_clay",
                    "hookah_bowl_from_smelting_unfired_hookah_bowl",
                    "hookah_block", "hookah_pipe")
                .opens("progression/first_tobacco", ModItems.MINT_TOBACCO, "first_tobacco"),
            step("hookah")
                .on("hookah_opened", HookahOpenedTrigger.opened())
                .on("has_hookah", has(ModBlocks.HOOKAH_BLOCK_ITEM,
                    ModBlocks.MODULAR_HOOKAH_AMBER_ITEM, ModBlocks.MODULAR_HOOKAH_BLACK_ITEM,
                    ModBlocks.MODULAR_HOOKAH_BLUE_ITEM, ModBlocks.MODULAR_HOOKAH_RED_ITEM,
                    ModBlocks.MODULAR_HOOKAH_WHITE_ITEM, HookahCarts.HOOKAH_MINECART_ITEM))
                .teaches("hookah_diffuser", "hookah_cooler", "hookah_ice_chamber",
                    "modular_hookah_amber", "modular_hookah_black", "modular_hookah_blue",
                    "modular_hookah_red", "modular_hookah_white",
                    "modular_shaft_amber", "modular_shaft_black", "modular_shaft_blue",
                    "modular_shaft_red", "modular_shaft_white",
                    "hookah_minecart")
                .opens("hookah/opened_gui", ModItems.HOOKAH_PIPE, "hookah_opened"),
            step("backpack_hookah")
                .on("has_anvil", has(ModBlocks.QUASIUM_ANVIL_ITEM))
                .on("has_backpack_hookah", has(ModItems.BACKPACK_HOOKAH))
                .opens("progression/obtained_backpack_hookah", ModItems.BACKPACK_HOOKAH, "obtained_backpack_hookah"),
            step("kaifometer")
                .on("reached_kaif_1", KaifLevelTrigger.reached(1))
                .on("has_kaifometer", has(ModItems.KAIFOMETER))
                .teaches("kaifometer_from_iron_and_redstone")
                .opens("progression/obtained_kaifometer", ModItems.KAIFOMETER, "obtained_kaifometer"),
            step("kaif_20")
                .on("reached_kaif_20", KaifLevelTrigger.reached(20))
                .opens("kaif/kaif_level_20", Items.EXPERIENCE_BOTTLE, "kaif_level_20"),
            step("kaif_30")
                .on("reached_kaif_30", KaifLevelTrigger.reached(30))
                .opens("kaif/kaif_level_30", Items.EMERALD, "kaif_level_30")
                .rewarding(10),
            // The Distillation Cube sub-branch.
            step("overdose")
                .on("overdose", SmokecraftTrigger.on("overdose"))
                .opens("smokecraft/overdose", ModItems.BURNED_TOBACCO, "smokecraft.overdose"),
            step("first_scan")
                .on("scan", SmokecraftTrigger.on("scan"))
                .teaches("distillation_cube", "note_jar", "spell_tetrad")
                .opens("smokecraft/first_scan", ModItems.KAIFOMETER, "smokecraft.first_scan"),
            step("first_distill")
                .on("distill", SmokecraftTrigger.on("distill"))
                .teaches("bellows", "clay_pipe", "copper_pipe", "glass_pipe",
                    "smoke_valve", "smoke_splitter")
                .opens("smokecraft/first_distill", ModBlocks.DISTILLATION_CUBE_ITEM, "smokecraft.first_distill")
                .under("smokecraft/first_scan"),
            step("first_cast")
                .on("cast", SmokecraftTrigger.on("cast"))
                .teaches("mixing_table")
                .opens("smokecraft/first_cast", ModItems.HOOKAH_PIPE, "smokecraft.first_cast"),
            step("zone_1")
                .on("zone_1", SmokecraftTrigger.on("zone_1"))
                .teaches("lounge_cushion", "low_table", "aroma_lamp",
                    "glowing_bulb_amber", "glowing_bulb_black", "glowing_bulb_blue",
                    "glowing_bulb_red", "glowing_bulb_white")
                .opens("smokecraft/zone_1", ModBlocks.SMOKE_JAR_ITEM, "smokecraft.zone_1")
                .under("smokecraft/first_cast"),
            step("bellows")
                .on("bellows", SmokecraftTrigger.on("bellows"))
                .teaches("flask_charger", "pneumatic_hammer")
                .opens("smokecraft/bellows", DraftBlocks.BELLOWS_ITEM, "smokecraft.bellows"),
            step("quasium_ore")
                .on("reached_kaif_10", KaifLevelTrigger.reached(10))
                .on("mined_quasium_ore", QuasiumOreMinedTrigger.mined())
                .opens("quasium_ore/mined_with_kaif", ModItems.RAWQUASIUM, "quasium_ore_mined"),
            step("smelting")
                .on("has_raw_quasium", has(ModItems.RAWQUASIUM))
                .on("smelted_quasium", has(ModItems.QUASIUMINGOT))
                .teaches("quasiumingot_from_smelting_rawquasium",
                    "quasiumingot_from_blasting_rawquasium", "undried_quasium_block_from_quasium_ingots")
                .opens("smelt_raw_quasium", ModItems.QUASIUMINGOT, "smelt_raw_quasium"),
            step("anvil")
                .on("has_quasium_block", has(ModBlocks.QUASIUM_BLOCK_ITEM))
                .on("has_anvil", has(ModBlocks.QUASIUM_ANVIL_ITEM))
                .teaches("quasium_anvil_from_quasium_blocks", "harvest_mark", "fill_mark",
                    "guard_mark", "heat_mark", "zone_mark", "golem_staff", "golem_feeder",
                    "warden_blank", "program_table", "place_marker", "program_card")
                .opens("progression/obtained_anvil", ModBlocks.QUASIUM_ANVIL_ITEM, "obtained_anvil"),
            step("smoke_portal")
                .on("has_quasium_block", has(ModBlocks.QUASIUM_BLOCK_ITEM))
                .on("has_anvil", has(ModBlocks.QUASIUM_ANVIL_ITEM))
                .on("ruined_portal", SmokecraftTrigger.on("ruined_portal"))
                .opens("progression/smoke_portal", SmokelandsBlocks.PETRIFIED_SMOKE, "smoke_portal"),
            step("armor")
                .on("has_armor", has(ModItems.QUASIUM_HELMET, ModItems.QUASIUM_CHESTPLATE,
                    ModItems.QUASIUM_LEGGINGS, ModItems.QUASIUM_BOOTS))
                .opens("progression/obtained_armor", ModItems.QUASIUM_CHESTPLATE, "obtained_armor"),
            step("smoky_air")
                .on("density_40", SmokecraftTrigger.on("density_40"))
                .on("smog", SmokecraftTrigger.on("smog"))
                .opens("ecology/smoky_air", Items.CAMPFIRE, "ecology.smoky_air"),
            step("tea_path")
                .on("density_40", SmokecraftTrigger.on("density_40"))
                .on("smog", SmokecraftTrigger.on("smog"))
                .on("overdose", SmokecraftTrigger.on("overdose"))
                .on("has_tea", has(TeaBlocks.TEA_SEEDS, TeaBlocks.TEA_LEAF, TeaBlocks.DRIED_TEA,
                    TeaBlocks.TEA_CUP, TeaBlocks.CUP_OF_TEA, TeaBlocks.TEAPOT,
                    TeaBlocks.SAMOVAR_ITEM))
                .teaches("tea_seeds_from_leaves", "samovar", "teapot", "tea_cup")
                .opens("ecology/tea_path", TeaBlocks.TEA_LEAF, "ecology.tea_path"),
            step("research_table")
                .on("scan", SmokecraftTrigger.on("scan"))
                .on("has_research_table", has(MindRegistry.RESEARCH_TABLE_ITEM))
                .teaches("research_table"),
            researched("research_notes_sorting", "note_filter", "smoke_sorter"),
            researched("research_notes_pump", "essence_pump", "auto_distiller"),
            researched("research_notes_kiln", "smoke_kiln"),
            researched("research_draft_boiler", "smoke_boiler"),
            researched("research_draft_quasium_pipes", "quasium_pipe", "quasium_fan"),
            researched("research_smog_ventilation", "ventilation"),
            researched("research_smoke_cannon", "smoke_cannon"),
            // The Rituals branch.
            step("ritual_brazier")
                .on("has_quasium_anvil", has(ModBlocks.QUASIUM_ANVIL_ITEM))
                .on("zone_2", SmokecraftTrigger.on("zone_2"))
                .on("has_brazier", has(RitualRegistry.RITUAL_BRAZIER_ITEM))
                .teaches("ritual_brazier", "ritual_pedestal", "signal_pipe")
                .opens("ritual/brazier", RitualRegistry.RITUAL_BRAZIER_ITEM, "ritual.brazier")
                .under("smokecraft/zone_1"),
            step("first_ritual")
                .on("ritual", SmokecraftTrigger.on("ritual"))
                .opens("ritual/first_ritual", RitualRegistry.DREAM_QUARTZ, "ritual.first_ritual")
                .under("ritual/brazier"),
            // Smokelands materials.
            step("ash_stone")
                .on("has_ash_stone", has(SmokelandsBlocks.ASH_STONE))
                .teaches("ash_bricks"),
            step("ash_of_time")
                .on("has_ash_of_time", has(SmokelandsItems.ASH_OF_TIME))
                .teaches("ash_sachet")
        );
    }

    /**
     * Only a factory over the private constructor; every field except name starts at its default.
     */
    private static Step step(String name) {
        // Each call makes a new, independent step, so nothing built for one entry leaks into
        // another.
        return new Step(name);
    }

    /** A step unlocked by the research grant for {@code node}. */
    private static Step researched(String node, String... recipes) {
        // For example, researched("research_smoke_cannon", "smoke_cannon") yields a step named
        // research_smoke_cannon. Its single "researched" criterion listens for
        // "research:research_smoke_cannon", and it teaches quasium:smoke_cannon with no
        // advancement of its own.
        return step(node)
            .on("researched", SmokecraftTrigger.on("research:" + node))
            .teaches(recipes);
    }

    /**
     * Returns a new array on each call. Both garden and essence pass it to has(ItemLike...), so
     * either step unlocks on holding any one of these harvest items.
     */
    private static ItemLike[] harvest() {
        return new ItemLike[] {
            ModItems.LEMON, ModItems.LIME, ModItems.ORANGE, ModItems.GRAPEFRUIT,
            ModItems.GRAPE, ModItems.COCONUT,
            ModItems.ANISE, ModItems.MINT_LEAVES, ModItems.LAVENDER, ModItems.COCOA_NIBS
        };
    }

    // Fires when the player holds any of the given items.
    static Criterion<InventoryChangeTrigger.TriggerInstance> has(ItemLike... items) {
        // Builds one ItemPredicate over all given items, so the criterion is met by holding any
        // single one of them. For example, has(CHARCOAL_22, CHARCOAL_25, CHARCOAL_27) fires on any
        // one charcoal.
        return InventoryChangeTrigger.TriggerInstance.hasItems(
            new ItemPredicate.Builder[]{ItemPredicate.Builder.item().of(items)});
    }

    /**
     * Tag form of has: it matches any item in the tag, such as every entry of TOBACCO_SEEDS for
     * the found_seeds step.
     */
    static Criterion<InventoryChangeTrigger.TriggerInstance> has(TagKey<Item> tag) {
        // Still a single predicate, so one matching stack in the inventory is enough.
        return InventoryChangeTrigger.TriggerInstance.hasItems(
            new ItemPredicate.Builder[]{ItemPredicate.Builder.item().of(tag)});
    }

    /** Tobacco leaves whose drying-stage component equals {@code stage}. */
    private static Criterion<InventoryChangeTrigger.TriggerInstance> leavesDried(int stage) {
        // Requires an item both in the tobacco-leaves tag and carrying a DRYING_STAGE component
        // equal to the given stage. The fermentation step calls it with 2 and 3, under the names
        // has_dried_leaves and has_overdried_leaves.
        return InventoryChangeTrigger.TriggerInstance.hasItems(
            new ItemPredicate.Builder[]{ItemPredicate.Builder.item()
                .of(ModItemTags.TOBACCO_LEAVES)
                .hasComponents(DataComponentPredicate.builder()
                    .expect(ModDataComponents.DRYING_STAGE.get(), stage)
                    .build())});
    }

    /**
     * Like leavesDried, but it matches tobacco leaves whose FERMENTED component is true. The
     * garden step uses it as one of its three alternatives.
     */
    private static Criterion<InventoryChangeTrigger.TriggerInstance> leavesFermented() {
        // The component type comes from a registry holder through get(), so this may only run once
        // that registration exists, which holds whenever Index builds during data generation.
        return InventoryChangeTrigger.TriggerInstance.hasItems(
            new ItemPredicate.Builder[]{ItemPredicate.Builder.item()
                .of(ModItemTags.TOBACCO_LEAVES)
                .hasComponents(DataComponentPredicate.builder()
                    .expect(ModDataComponents.FERMENTED.get(), true)
                    .build())});
    }
}
