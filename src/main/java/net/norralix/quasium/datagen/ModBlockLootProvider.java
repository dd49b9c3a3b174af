/*
 * Generates block loot tables. Each block in one list drops itself as an item. The note jar drops
 * itself with its essence type and amount copied from the block entity, guarded by the explosion
 * condition. The smoke jar drops an empty smoke jar item. getKnownBlocks lists exactly these
 * blocks, so adding a block means giving it a table in generate and including it there.
 */
package net.norralix.quasium.datagen;

import java.util.List;
import java.util.Set;
import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.CopyComponentsFunction;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;

public class ModBlockLootProvider extends BlockLootSubProvider {
    /**
     * Read by both generate and getKnownBlocks, so adding a block here gives it a self-drop table
     * and registers it as known in one step.
     */
    private static final List<DeferredBlock<Block>> SELF_DROPPING = List.of(
        ModBlocks.HOOKAH_BLOCK,
        ModBlocks.MODULAR_HOOKAH_WHITE, ModBlocks.MODULAR_HOOKAH_BLACK, ModBlocks.MODULAR_HOOKAH_RED,
        ModBlocks.MODULAR_HOOKAH_BLUE, ModBlocks.MODULAR_HOOKAH_AMBER, ModBlocks.MODULAR_HOOKAH_JADE,
        ModBlocks.MODULAR_HOOKAH_VIOLET, ModBlocks.MODULAR_HOOKAH_GOLD,
        ModBlocks.WOODEN_TOBACCO_POLE, ModBlocks.REINFORCED_TOBACCO_POLE,
        ModBlocks.GOLDEN_TOBACCO_POLE, ModBlocks.DIAMOND_TOBACCO_POLE,
        ModBlocks.BONSAI_POT, ModBlocks.DRYING_SHELF,
        ModBlocks.FERMENTATION_BARREL, ModBlocks.SOAKING_BOWL, ModBlocks.ESSENCE_PRESS,
        ModBlocks.UNDRIED_QUASIUM_BLOCK, ModBlocks.QUASIUM_BLOCK, ModBlocks.QUASIUM_ANVIL, ModBlocks.HEATER, ModBlocks.DISTILLATION_CUBE
    );

    public ModBlockLootProvider(HolderLookup.Provider registries) {
        // An empty explosion-resistant set and every feature flag enabled.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        // dropSelf gives each listed block a table that drops the block's own item.
        SELF_DROPPING.forEach(b -> this.dropSelf(b.get()));
        // The note jar keeps its stored essence when broken.
        this.add(ModBlocks.NOTE_JAR.get(), LootTable.lootTable()
            .withPool(this.applyExplosionCondition(ModBlocks.NOTE_JAR.get(), LootPool.lootPool().setRolls(ConstantValue.exactly(1))
                .add(LootItem.lootTableItem(ModBlocks.NOTE_JAR.get())
                    .apply(CopyComponentsFunction.copyComponents(CopyComponentsFunction.Source.BLOCK_ENTITY)
                        .include(ModDataComponents.ESSENCE_TYPE.get())
                        .include(ModDataComponents.ESSENCE_AMOUNT.get()))))));

        // The smoke jar drops the empty jar item, not itself, so whatever it held is not carried
        // over.
        this.dropOther(ModBlocks.SMOKE_JAR.get(), ModItems.EMPTY_SMOKE_JAR.get());
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Must match the blocks that generate gives tables to: the self-dropping list plus the
        // note jar and smoke jar.
        return Stream.concat(SELF_DROPPING.stream(), Stream.of(ModBlocks.NOTE_JAR, ModBlocks.SMOKE_JAR))
            .map(DeferredHolder::get).toList();
    }
}
