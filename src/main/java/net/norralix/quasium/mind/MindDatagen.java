/*
 * Registers three server-side data providers at data-generation time for the Research Table: a
 * shaped crafting recipe, a block loot table that drops the table itself, and an advancement
 * provider fed by MindAdvancements. Each provider is wrapped by named, so the generator reports a
 * readable label while the work is delegated unchanged. All three are added only when the event
 * includes server data, and they share the same registry lookup future.
 */
package net.norralix.quasium.mind;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.data.recipes.RecipeCategory;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.data.recipes.ShapedRecipeBuilder;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.common.data.AdvancementProvider;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.datagen.SteppedRecipeProvider;

/**
 * Datagen for the mind system: a recipe crafting the Research Table, a loot table so it drops
 * itself, and an advancement provider for the mind advancements.
 */
public final class MindDatagen {
    private MindDatagen() {
    }

    public static void gather(GatherDataEvent event, DataGenerator generator, PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookup) {
        generator.addProvider(event.includeServer(), named("Mind recipes", new Recipes(output, lookup)));

        // The empty set declares no loot tables that must exist. The single sub-provider entry
        // builds its tables in the block loot context, which supplies the parameters block drops
        // need.
        generator.addProvider(event.includeServer(), named("Mind loot", new LootTableProvider(output, Set.of(),
                List.of(new LootTableProvider.SubProviderEntry(BlockLoot::new, LootContextParamSets.BLOCK)), lookup)));

        // The existing file helper lets the advancement provider resolve references to resources
        // that already exist rather than only generated ones.
        generator.addProvider(event.includeServer(), named("Mind advancements",
                new AdvancementProvider(output, lookup, event.getExistingFileHelper(), List.of(new MindAdvancements()))));
    }

    /**
     * Only run and getName are overridden. run forwards the cache untouched, so the written files
     * are exactly the wrapped provider's; only the name reported for the provider changes.
     */
    private static DataProvider named(String name, DataProvider provider) {
        return new DataProvider() {
            @Override
            public CompletableFuture<?> run(CachedOutput cache) {
                return provider.run(cache);
            }

            @Override
            public String getName() {
                return name;
            }
        };
    }

    private static final class Recipes extends SteppedRecipeProvider {
        private Recipes(PackOutput output, CompletableFuture<HolderLookup.Provider> registries) {
            super(output, registries);
        }

        @Override
        protected void buildRecipes(RecipeOutput output) {
            // The top row is feather, book and ink sac, the middle row is three planks of any
            // kind, and the bottom row has planks in both corners with the centre left empty. The
            // unlock criterion ON_STEP comes from SteppedRecipeProvider.
            ShapedRecipeBuilder.shaped(RecipeCategory.DECORATIONS, MindRegistry.RESEARCH_TABLE_ITEM.get())
                    .pattern("FBI")
                    .pattern("PPP")
                    .pattern("P P")
                    .define('F', Items.FEATHER)
                    .define('B', Items.BOOK)
                    .define('I', Items.INK_SAC)
                    .define('P', ItemTags.PLANKS)
                    .unlockedBy("progression_step", ON_STEP)
                    .save(output);
        }
    }

    private static final class BlockLoot extends BlockLootSubProvider {
        private BlockLoot(HolderLookup.Provider registries) {
            // The empty set names no explosion-resistant items, and passing every feature flag
            // keeps the table from being gated by any flag.
            super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
        }

        @Override
        protected void generate() {
            // dropSelf yields a table that drops the block's own item when it is broken.
            dropSelf(MindRegistry.RESEARCH_TABLE.get());
        }

        @Override
        protected Iterable<Block> getKnownBlocks() {
            return List.of(MindRegistry.RESEARCH_TABLE.get());
        }
    }
}
