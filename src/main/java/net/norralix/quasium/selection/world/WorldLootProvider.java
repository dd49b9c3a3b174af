/*
 * Generates three chest loot tables: the geode chest, the abandoned lounge and the ruined smoke
 * portal. Each finished builder is handed to the callback in generate. Pools come from small
 * builder methods, and the public ones return builders that callers can extend, as the lounge does
 * with the bulb pool. Note bottles are essence bottles stamped with a note id and a fixed amount.
 * The Ancient Mix entry copies its components from the stack LootOnlyItems builds, so that stack
 * is the one place its values are set.
 */
package net.norralix.quasium.selection.world;

import java.util.Comparator;
import java.util.function.BiConsumer;

import net.minecraft.core.component.TypedDataComponent;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.data.loot.LootTableSubProvider;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.EmptyLootItem;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolSingletonContainer;
import net.minecraft.world.level.storage.loot.functions.LootItemConditionalFunction;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.geode.QuasiumGeodeFeature;
import net.norralix.quasium.smokelands.item.SmokelandsItems;

/**
 * Chest loot tables for the geode, the abandoned lounge and the ruined smoke portal.
 */
public class WorldLootProvider implements LootTableSubProvider {

    public static final ResourceKey<LootTable> ABANDONED_LOUNGE = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("quasium", "chests/abandoned_lounge"));
    public static final ResourceKey<LootTable> RUINED_SMOKE_PORTAL = ResourceKey.create(Registries.LOOT_TABLE,
            ResourceLocation.fromNamespaceAndPath("quasium", "chests/ruined_smoke_portal"));

    /**
     * Essence amount in each looted note bottle.
     */
    public static final int NOTE_BOTTLE_ML = 20;
    /**
     * Chance that the geode chest's recipe pool yields anything; at 0.25, about one geode chest in
     * four holds the secret recipe.
     */
    public static final float GEODE_RECIPE_CHANCE = 0.25f;

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> out) {
        // The geode chest always gets one to three note bottles and lore page 2, then the recipe
        // on its own chance roll.
        out.accept(QuasiumGeodeFeature.CHEST_LOOT, LootTable.lootTable()
                .withPool(noteBottles())
                .withPool(lorePage(2))
                .withPool(LootPool.lootPool()
                        .when(LootItemRandomChanceCondition.randomChance(GEODE_RECIPE_CHANCE))
                        .add(LootItem.lootTableItem(SelectionRegistry.SECRET_RECIPE.get()))));
        // Each pool rolls once unless told otherwise. Bulbs weigh 1 each by default, so with
        // recipe weight 2 and empty weight 3 the total is 8: each bulb comes 1 in 8, the recipe 2
        // in 8 and nothing 3 in 8. The last pool rolls one to three times, with string 3 in 5 and
        // bone 2 in 5 per roll.
        out.accept(ABANDONED_LOUNGE, LootTable.lootTable()
                .withPool(lorePage(1))
                .withPool(lorePage(5))
                .withPool(LootPool.lootPool().add(ancientMix()))
                .withPool(rareBulbs()
                        .add(LootItem.lootTableItem(SelectionRegistry.SECRET_RECIPE.get()).setWeight(2))
                        .add(EmptyLootItem.emptyItem().setWeight(3)))
                .withPool(LootPool.lootPool()
                        .setRolls(UniformGenerator.between(1, 3))
                        .add(LootItem.lootTableItem(Items.STRING).setWeight(3)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1, 3))))
                        .add(LootItem.lootTableItem(Items.BONE).setWeight(2)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(1, 2))))));
        // Portal chests hold only ash and ember bottles, plus two to five charcoal.
        out.accept(RUINED_SMOKE_PORTAL, LootTable.lootTable()
                .withPool(noteBottles(NoteType.ASH, NoteType.EMBER))
                .withPool(LootPool.lootPool()
                        .add(LootItem.lootTableItem(Items.CHARCOAL)
                                .apply(SetItemCountFunction.setCount(UniformGenerator.between(2, 5))))));
    }

    /** One to three note bottles of any note. */
    public static LootPool.Builder noteBottles() {
        return noteBottles(NoteType.values());
    }

    /** One to three note bottles drawn from the given notes. */
    public static LootPool.Builder noteBottles(NoteType... notes) {
        // All note entries share the default weight, so each roll picks a note evenly. With no
        // notes given, the pool has no entries and adds nothing.
        LootPool.Builder pool = LootPool.lootPool().setRolls(UniformGenerator.between(1, 3));
        for (NoteType type : notes) {
            pool.add(LootItem.lootTableItem(ModItems.ESSENCE_BOTTLE.get())
                    .apply(SetComponentsFunction.setComponent(ModDataComponents.ESSENCE_TYPE.get(), type.id()))
                    .apply(SetComponentsFunction.setComponent(ModDataComponents.ESSENCE_AMOUNT.get(),
                            NOTE_BOTTLE_ML)));
        }
        return pool;
    }

    /** One of the three rare hookah bulbs. */
    public static LootPool.Builder rareBulbs() {
        // On its own each bulb comes one time in three; entries a caller adds share the same roll
        // and lower those odds.
        return LootPool.lootPool()
                .add(LootItem.lootTableItem(ModBlocks.MODULAR_HOOKAH_JADE_ITEM.get()))
                .add(LootItem.lootTableItem(ModBlocks.MODULAR_HOOKAH_VIOLET_ITEM.get()))
                .add(LootItem.lootTableItem(ModBlocks.MODULAR_HOOKAH_GOLD_ITEM.get()));
    }

    private static LootPool.Builder lorePage(int page) {
        return LootPool.lootPool()
                .add(LootItem.lootTableItem(SmokelandsItems.LORE_PAGE.get())
                        .apply(SetComponentsFunction.setComponent(SmokelandsItems.LORE_PAGE_NUMBER.get(), page)));
    }

    /**
     * Ancient Mix as a loot entry: every component of {@link LootOnlyItems#ancientMix()}, set in
     * registry-key order.
     */
    public static LootPoolSingletonContainer.Builder<?> ancientMix() {
        LootPoolSingletonContainer.Builder<?> entry = LootItem.lootTableItem(ModItems.SELF_MIXED_TOBACCO.get());
        // Only the added side of the patch is copied, meaning the components ancientMix() sets
        // over the item's defaults. Sorting by registry key keeps the function order the same on
        // every run, so the generated table does not change between runs.
        LootOnlyItems.ancientMix().getComponentsPatch().split().added().stream()
                .sorted(Comparator.comparing(c -> BuiltInRegistries.DATA_COMPONENT_TYPE.getKey(c.type()).toString()))
                .forEach(component -> entry.apply(setComponent(component)));
        return entry;
    }

    /**
     * Taking a typed component lets the compiler tie the type and value to one T, which a wildcard
     * component from the stream cannot do when passed straight to setComponent.
     */
    private static <T> LootItemConditionalFunction.Builder<?> setComponent(TypedDataComponent<T> component) {
        return SetComponentsFunction.setComponent(component.type(), component.value());
    }
}
