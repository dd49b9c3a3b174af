/*
 * Generates the mod's advancement files by handing NeoForge's AdvancementProvider four generators,
 * and defines the loot table key for the progression book gift. The inner generator first builds
 * every advancement listed by ProgressionSteps, putting each saved holder into a map by id. The
 * smokecraft, golem, selection and first-contact advancements then look up their parents in that
 * map by fixed ids such as "root" or "smokecraft/first_cast". All of them must therefore be built
 * after the step loop. The smokecraft helpers derive translation keys from a short name and save
 * under quasium:smokecraft/<name>. The first-contact advancement's reward rolls the table that
 * bookGift writes.
 */
package net.norralix.quasium.datagen;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.function.BiConsumer;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementRequirements;
import net.minecraft.advancements.AdvancementRewards;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.advancements.Criterion;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.ItemPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentPredicate;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.PackOutput;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.progression.BookGift;
import net.norralix.quasium.selection.SelectionRegistry;

/** Root registry of all QUASIUM advancement trees. Keep child lists below their parents. */
public class ModAdvancementProvider extends AdvancementProvider {
    /**
     * Used only on the root step's display, since a background is only drawn for a tree root;
     * every other advancement here passes null.
     */
    private static final ResourceLocation BACKGROUND = ResourceLocation.fromNamespaceAndPath(
        "quasium", "textures/gui/advancements/backgrounds/quasium.png");

    /**
     * Shared key for the gift table: bookGift writes the table under it, and the first-contact
     * advancement below names it as its loot reward, so both refer to
     * quasium:gifts/progression_book.
     */
    public static final ResourceKey<LootTable> BOOK_GIFT = ResourceKey.create(
        Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("quasium", "gifts/progression_book"));

    public ModAdvancementProvider(PackOutput output, CompletableFuture<HolderLookup.Provider> lookupProvider,
                                  ExistingFileHelper existingFileHelper) {
        super(output, lookupProvider, existingFileHelper, List.of(
            new ModAdvancementGenerator(),
            new AllTobaccosAdvancement(),
            new SmokeTricksAdvancement(),
            new TetradAdvancements()
        ));
    }

    /**
     * Writes the gift table as one pool holding a single entry, the progression book, with the
     * pool builder's default roll count; it takes a plain output callback so a loot table provider
     * can call it.
     */
    static void bookGift(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        output.accept(BOOK_GIFT, LootTable.lootTable()
            .withPool(LootPool.lootPool()
                .add(LootItem.lootTableItem(ModItems.PROGRESSION_BOOK.get()))));
    }

    /** Progression steps from {@link ProgressionSteps} plus the smokecraft and selection trees hanging off them. */
    private static class ModAdvancementGenerator implements AdvancementGenerator {
        @Override
        public void generate(HolderLookup.Provider registries, Consumer<AdvancementHolder> saver, ExistingFileHelper existingFileHelper) {
            // Filled in the order of ProgressionSteps.all(), so a step can only find its parent if
            // the parent came earlier; stepAdvancement throws otherwise.
            Map<String, AdvancementHolder> steps = new HashMap<>();
            for (ProgressionSteps.Step step : ProgressionSteps.all()) {
                // Steps whose advancement() is empty are skipped and get no map entry. The put
                // runs only after stepAdvancement returns, so a step's lookups see only earlier
                // steps, never itself.
                step.advancement().ifPresent(id -> steps.put(id, stepAdvancement(step, id, steps, saver, existingFileHelper)));
            }

            // These ids must be produced by the step loop, because every tree below hangs off
            // holders read from the map.
            AdvancementHolder root = steps.get("root");
            AdvancementHolder firstCast = steps.get("smokecraft/first_cast");

            // Each call of this overload makes one advancement completed by a single
            // SmokecraftTrigger event, named by the last argument; here the event
            // "kill:frost_breath:creeper" differs from the advancement name "frost_creeper".
            smokecraft(saver, existingFileHelper, firstCast, "frost_creeper",
                new ItemStack(Items.SNOWBALL), AdvancementType.GOAL, "kill:frost_breath:creeper");
            AdvancementHolder firstZone = steps.get("smokecraft/zone_1");
            smokecraft(saver, existingFileHelper, firstZone, "zone_3",
                new ItemStack(ModItems.MUSIC_DISC_LOFI_KAIF_BEATS.get()), AdvancementType.GOAL, "zone_3");
            // Built through the five-argument builder so it can be hidden (true), and its
            // criterion is added by hand before saving.
            smokecraft(firstZone, "cozy_evening",
                new ItemStack(Items.LANTERN), AdvancementType.GOAL, true)
                .addCriterion("cozy_evening", SmokecraftTrigger.on("cozy_evening"))
                .save(saver, smokecraftId("cozy_evening"), existingFileHelper);
            smokecraft(saver, existingFileHelper, firstCast, "ring_combo_5",
                new ItemStack(Items.FIREWORK_STAR), AdvancementType.GOAL, "ring_combo_5");
            smokecraft(saver, existingFileHelper, firstCast, "smoke_step",
                new ItemStack(Items.ENDER_PEARL), AdvancementType.TASK, "smoke_step");
            // No requirements strategy is set, so the builder's default AND applies and all six
            // upgrades must be held; each criterion is named by the item's registry path.
            Advancement.Builder allUpgrades = smokecraft(firstCast, "all_upgrades",
                new ItemStack(ModItems.FOCUS_UPGRADE_RESONATOR.get()), AdvancementType.CHALLENGE);
            for (var upgrade : java.util.List.of(
                ModItems.FOCUS_UPGRADE_RESONATOR, ModItems.FOCUS_UPGRADE_COLLIMATOR,
                ModItems.FOCUS_UPGRADE_COOLER, ModItems.FOCUS_UPGRADE_SPLITTER,
                ModItems.FOCUS_UPGRADE_CONDENSER, ModItems.FOCUS_UPGRADE_FILTER)) {
                allUpgrades.addCriterion(upgrade.getId().getPath(),
                    InventoryChangeTrigger.TriggerInstance.hasItems(upgrade.get()));
            }
            allUpgrades.save(saver, smokecraftId("all_upgrades"), existingFileHelper);
            AdvancementHolder bellows = steps.get("smokecraft/bellows");
            smokecraft(saver, existingFileHelper, bellows, "hammer_craft",
                new ItemStack(Items.PISTON), AdvancementType.GOAL, "hammer_craft");
            smokecraft(saver, existingFileHelper, bellows, "cannon_kill",
                new ItemStack(Items.DISPENSER), AdvancementType.GOAL, "cannon_kill");
            smokecraft(saver, existingFileHelper, bellows, "cart_cast",
                new ItemStack(Items.MINECART), AdvancementType.CHALLENGE, "cart_cast");
            // The saved holder becomes the parent of the golem and warden goals that follow.
            AdvancementHolder firstMark = smokecraft(saver, existingFileHelper, root, "mark_place",
                new ItemStack(MarkBlocks.HEAT_MARK_ITEM.get()), AdvancementType.TASK, "mark_place");
            smokecraft(saver, existingFileHelper, firstMark, "golem_heat",
                new ItemStack(Items.CHARCOAL), AdvancementType.GOAL, "golem_heat");
            smokecraft(saver, existingFileHelper, firstMark, "golem_harvest",
                new ItemStack(Items.WHEAT), AdvancementType.GOAL, "golem_harvest");
            smokecraft(saver, existingFileHelper, firstMark, "warden_kill",
                new ItemStack(Items.ZOMBIE_HEAD), AdvancementType.GOAL, "warden_kill");
            smokecraft(saver, existingFileHelper, root, "kiln_infuse",
                new ItemStack(Items.IRON_SWORD), AdvancementType.TASK, "kiln_infuse");

            // First-contact advancement with no display, so it does not appear in the advancement
            // screen. The OR strategy lets any one of the four criteria grant it. Granting it
            // rolls the BOOK_GIFT table, which hands out the progression book. It is saved under
            // BookGift.ADVANCEMENT rather than a smokecraft id.
            Advancement.Builder.advancement()
                .addCriterion("has_tobacco_seeds", ProgressionSteps.has(ModItemTags.TOBACCO_SEEDS))
                .addCriterion("has_herb_seeds", ProgressionSteps.has(
                    ModItems.MINT_CROP_SEEDS, ModItems.ANISE_SEEDS, ModItems.LAVENDER_SEEDS, ModItems.COCOA_CROP_SEEDS))
                .addCriterion("has_mod_item", ProgressionSteps.has(ModItemTags.FIRST_CONTACT))
                .addCriterion("mod_contact", SmokecraftTrigger.on("mod_contact"))
                .requirements(AdvancementRequirements.Strategy.OR)
                .rewards(AdvancementRewards.Builder.loot(BOOK_GIFT))
                .save(saver, BookGift.ADVANCEMENT, existingFileHelper);

            // Runs last, after the step loop has filled the map it reads its parents from.
            selection(steps, saver, existingFileHelper);
        }

        /**
         * Adds the selection tree: hybrid, aphid, geode, echo and note-count goals parented to
         * step ids, then a two-level chain of five-star leaf advancements.
         */
        private static void selection(Map<String, AdvancementHolder> steps, Consumer<AdvancementHolder> saver,
                                      ExistingFileHelper existingFileHelper) {
            AdvancementHolder seeds = steps.get("progression/found_seeds");
            AdvancementHolder firstHybrid = smokecraft(saver, existingFileHelper, seeds,
                "hybrid_first", new ItemStack(ModItems.HYBRID_TOBACCO_SEEDS.get()), AdvancementType.TASK, "hybrid_first");
            smokecraft(saver, existingFileHelper, firstHybrid, "hybrid_wild_pairs",
                new ItemStack(ModItems.HYBRID_TOBACCO_LEAVES.get()), AdvancementType.CHALLENGE, "hybrid_wild_pairs");
            smokecraft(saver, existingFileHelper, seeds, "aphid_cure",
                EssenceBottleItem.of(NoteType.EMBER.id(), 20), AdvancementType.TASK, "aphid_cure");

            smokecraft(saver, existingFileHelper, steps.get("kaif/kaif_level_30"), "geode",
                new ItemStack(SelectionRegistry.QUASIUM_CLUSTER.get()), AdvancementType.GOAL, "geode");
            smokecraft(saver, existingFileHelper, steps.get("progression/self_mixed_obtained"), "echo_warden",
                new ItemStack(ModItems.ECHO_LEAVES.get()), AdvancementType.GOAL, "echo_warden");
            smokecraft(saver, existingFileHelper, steps.get("smokecraft/first_scan"), "notes_100",
                new ItemStack(ModBlocks.NOTE_JAR_ITEM.get()), AdvancementType.GOAL, "notes_100");
            // Completed by holding any tobacco leaf whose LEAF_QUALITY component is exactly 5. The
            // holder returned by save is needed as the parent of wild_five_star.
            AdvancementHolder fiveStars = smokecraft(seeds, "leaf_five_star",
                new ItemStack(ModItems.DIKAR_LEAVES.get()), AdvancementType.TASK)
                .addCriterion("leaf_quality_5", fiveStarLeaves(
                    net.minecraft.advancements.critereon.ItemPredicate.Builder.item().of(ModItemTags.TOBACCO_LEAVES)))
                .save(saver, smokecraftId("leaf_five_star"), existingFileHelper);
            // One criterion per wild leaf, each named by the item's registry path. With the
            // builder's default AND, a quality-5 stack of all four leaves is required.
            Advancement.Builder allWild = smokecraft(fiveStars, "wild_five_star",
                new ItemStack(Items.NETHER_STAR), AdvancementType.GOAL);
            for (var leaves : java.util.List.of(
                ModItems.DIKAR_LEAVES, ModItems.PESCHANIK_LEAVES,
                ModItems.BOLOTNIK_LEAVES, ModItems.LEDYANOY_LEAVES)) {
                allWild.addCriterion(leaves.getId().getPath(), fiveStarLeaves(
                    net.minecraft.advancements.critereon.ItemPredicate.Builder.item().of(leaves.get())));
            }
            allWild.save(saver, smokecraftId("wild_five_star"), existingFileHelper);
        }

        /**
         * Adds a component check for LEAF_QUALITY equal to 5 to the given item predicate and wraps
         * it as an inventory-change criterion. The builder passed in is changed, so each caller
         * creates a fresh one.
         */
        private static Criterion<InventoryChangeTrigger.TriggerInstance> fiveStarLeaves(ItemPredicate.Builder leaves) {
            return InventoryChangeTrigger.TriggerInstance.hasItems(leaves
                .hasComponents(DataComponentPredicate.builder()
                    .expect(SelectionRegistry.LEAF_QUALITY.get(), 5).build()));
        }

        /**
         * Builds one step advancement from its ProgressionSteps entry. Title and description keys
         * come from step.key(), for example advancements.quasium.<key>.title. The step is saved as
         * quasium:<id>, so "progression/found_seeds" becomes quasium:progression/found_seeds.
         */
        private static AdvancementHolder stepAdvancement(ProgressionSteps.Step step, String id,
                                                         Map<String, AdvancementHolder> saved,
                                                         Consumer<AdvancementHolder> saver,
                                                         ExistingFileHelper existingFileHelper) {
            // The root gets the background and has its toast and chat announcement turned off by
            // the two !root flags; every other step shows both. No step is hidden.
            boolean root = id.equals("root");
            Advancement.Builder builder = Advancement.Builder.advancement()
                .display(new ItemStack(step.icon()),
                    Component.translatable("advancements.quasium." + step.key() + ".title"),
                    Component.translatable("advancements.quasium." + step.key() + ".description"),
                    root ? BACKGROUND : null, AdvancementType.TASK, !root, !root, false)
                // Any one of the step's criteria completes it.
                .requirements(AdvancementRequirements.Strategy.OR);
            // The root gets no parent, which makes it the top of the tree; every other step's
            // parent must already be in saved.
            if (!root) {
                AdvancementHolder parent = saved.get(step.parent());
                if (parent == null) {
                    throw new IllegalStateException(id + " is listed before its parent " + step.parent());
                }
                builder.parent(parent);
            }
            step.criteria().forEach(builder::addCriterion);
            // The reward is set only for a positive amount; a step with 0 experience gets no
            // rewards.
            if (step.experience() > 0) builder.rewards(AdvancementRewards.Builder.experience(step.experience()));
            return builder.save(saver, ResourceLocation.fromNamespaceAndPath("quasium", id), existingFileHelper);
        }

        /**
         * Saves an advancement whose only criterion is the named SmokecraftTrigger event, and
         * returns the holder so it can serve as a parent.
         */
        private static AdvancementHolder smokecraft(Consumer<AdvancementHolder> saver,
                ExistingFileHelper existingFileHelper, AdvancementHolder parent, String name,
                ItemStack icon, AdvancementType type, String event) {
            return smokecraft(parent, name, icon, type)
                .addCriterion(event, SmokecraftTrigger.on(event))
                .save(saver, smokecraftId(name), existingFileHelper);
        }

        /**
         * Same display as the five-argument form, never hidden; callers add criteria and save
         * themselves.
         */
        private static Advancement.Builder smokecraft(AdvancementHolder parent, String name,
                                                      ItemStack icon, AdvancementType type) {
            return smokecraft(parent, name, icon, type, false);
        }

        /**
         * Display with no background, toast and chat turned on, and hidden as given. Keys follow
         * advancements.quasium.smokecraft.<name>.title and .description.
         */
        private static Advancement.Builder smokecraft(AdvancementHolder parent, String name,
                                                      ItemStack icon, AdvancementType type, boolean hidden) {
            return Advancement.Builder.advancement().parent(parent)
                .display(icon,
                    Component.translatable("advancements.quasium.smokecraft." + name + ".title"),
                    Component.translatable("advancements.quasium.smokecraft." + name + ".description"),
                    null, type, true, true, hidden);
        }

        /**
         * For example, "zone_3" becomes quasium:smokecraft/zone_3; the same name also forms the
         * translation keys above.
         */
        private static ResourceLocation smokecraftId(String name) {
            return ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/" + name);
        }
    }
}
