/*
 * Generates the geode block loot tables at data-generation time: generate registers a table per
 * block, and getKnownBlocks tells the base class which registered blocks those tables must cover.
 */
package net.norralix.quasium.selection.geode;

import java.util.List;
import java.util.Set;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.selection.SelectionRegistry;

/** Block loot: the crust drops itself, each bud stage only with silk touch. */
public class GeodeLootProvider extends BlockLootSubProvider {
    public GeodeLootProvider(HolderLookup.Provider registries) {
        // No explosion-resistant items and every feature flag enabled, so no block is left out by
        // flags.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        dropSelf(SelectionRegistry.QUASIUM_CRUST.get());
        List<Block> buds = List.of(SelectionRegistry.SMALL_QUASIUM_BUD.get(),
                SelectionRegistry.MEDIUM_QUASIUM_BUD.get(), SelectionRegistry.LARGE_QUASIUM_BUD.get());
        for (Block bud : buds) {
            // Silk touch brings the bud away whole.
            add(bud, createSilkTouchOnlyTable(bud));
        }
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Every block in BLOCKS is expected to get a table in generate; a listed block left
        // without one makes the data run fail.
        return SelectionRegistry.BLOCKS.getEntries().stream().map(DeferredHolder::value).toList();
    }
}
