/*
 * Builds block loot tables during data generation: the tea bush gets crop-style drops gated on its
 * age property, while the samovar and the sobriety seal drop themselves. getKnownBlocks returns
 * every entry of the county's block register, so the parent provider expects each block registered
 * there to receive a table in generate.
 */
package net.norralix.quasium.ecology;

import java.util.Set;

import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.tea.TeaBlocks;
import net.norralix.quasium.tea.TeaBushBlock;

/** Block loot tables for the county's own blocks. */
public class EcologyLoot extends BlockLootSubProvider {

    public EcologyLoot(HolderLookup.Provider registries) {
        // The empty set exempts no items from explosion decay, and passing all feature flags keeps
        // any block from being filtered out by flags.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        // Tea bush: at age 3 it drops leaves and seeds; younger it drops seeds.
        add(TeaBlocks.TEA_BUSH.get(),
                createCropDrops(TeaBlocks.TEA_BUSH.get(), TeaBlocks.TEA_LEAF.get(), TeaBlocks.TEA_SEEDS.get(),
                        LootItemBlockStatePropertyCondition.hasBlockStateProperties(TeaBlocks.TEA_BUSH.get())
                                .setProperties(StatePropertiesPredicate.Builder.properties()
                                        .hasProperty(TeaBushBlock.AGE, 3))));
        dropSelf(TeaBlocks.SAMOVAR.get());

        dropSelf(SealBlocks.SOBRIETY_SEAL.get());
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Each holder is resolved with value(), so this only works once the blocks have been
        // registered.
        return EcologyRegistry.BLOCKS.getEntries().stream().map(DeferredHolder::value).toList();
    }
}
