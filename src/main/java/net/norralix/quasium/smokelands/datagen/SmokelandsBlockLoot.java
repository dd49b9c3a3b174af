/*
 * Generates the block loot tables for the dimension. Plain blocks drop themselves. Others have
 * tables that depend on the tool, random chance, block state or explosions. `getKnownBlocks` lists
 * every block in the dimension's registry, and the parent class checks each of them against the
 * tables added in `generate`, so a block added to that registry needs an entry here.
 */
package net.norralix.quasium.smokelands.datagen;

import java.util.List;
import java.util.Set;

import net.minecraft.advancements.critereon.StatePropertiesPredicate;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.BlockLootSubProvider;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.SetItemCountFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemBlockStatePropertyCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.minecraft.world.level.storage.loot.providers.number.UniformGenerator;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsRegistry;
import net.norralix.quasium.smokelands.block.NoteClotBlock;
import net.norralix.quasium.smokelands.block.PrimordialTobaccoBlock;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.sultan.SultanRewards;
import net.norralix.quasium.smokelands.world.OptionalItemEntry;

public class SmokelandsBlockLoot extends BlockLootSubProvider {
    /**
     * Chance per break, without shears or silk touch, that nicotine leaves drop a fruit; 0.05
     * means 1 in 20.
     */
    private static final float FRUIT_CHANCE = 0.05f;
    /**
     * Chance of the extra pool in the smolder table; 0.01 means 1 in 100.
     */
    private static final float ETERNAL_COAL_CHANCE = 0.01f;

    public SmokelandsBlockLoot(HolderLookup.Provider registries) {
        // An empty set means no block here gets the parent's explosion-immune handling; all
        // feature flags are enabled.
        super(Set.of(), FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    protected void generate() {
        List.of(SmokelandsBlocks.ASH_SAND, SmokelandsBlocks.ASH_STONE, SmokelandsBlocks.ASH_BRICKS,
                SmokelandsBlocks.CRACKED_ASH_BRICKS, SmokelandsBlocks.PETRIFIED_SMOKE,
                SmokelandsBlocks.ASH_CACTUS, SmokelandsBlocks.SOOT_MUD,
                SmokelandsBlocks.NICOTINE_MOSS,
                SmokelandsBlocks.HOOKAH_LOG, SmokelandsBlocks.ANCIENT_FLASK)
            .forEach(block -> dropSelf(block.get()));
        SmokelandsBlocks.MOSAICS.values().forEach(block -> dropSelf(block.get()));

        // The block always drops itself from the first pool, and a second, separate pool adds the
        // rare coal entry.
        add(SmokelandsBlocks.SMOLDER.get(), createSingleItemTable(SmokelandsBlocks.SMOLDER.get())
            .withPool(LootPool.lootPool().add(OptionalItemEntry.of(SultanRewards.ETERNAL_COAL)
                .when(LootItemRandomChanceCondition.randomChance(ETERNAL_COAL_CHANCE)))));

        // Each clot drops itself only at full charge; at any lower charge it drops nothing.
        SmokelandsBlocks.CLOTS.values().forEach(clot -> add(clot.get(), whole(clot.get())));

        add(SmokelandsBlocks.NICOTINE_LEAVES.get(),
            leaves(SmokelandsBlocks.NICOTINE_LEAVES.get()));
        add(SmokelandsBlocks.HOSE_VINE.get(),
            createShearsOnlyDrop(SmokelandsBlocks.HOSE_VINE.get()));

        // Budding dream quartz never drops anything, even with silk touch.
        add(SmokelandsBlocks.BUDDING_DREAM_QUARTZ.get(), noDrop());
        add(SmokelandsBlocks.DREAM_QUARTZ_BUD.get(),
            createSilkTouchOnlyTable(SmokelandsBlocks.DREAM_QUARTZ_BUD.get()));
        // With silk touch the cluster drops itself; otherwise it drops 1 to 2 dream quartz, which
        // explosions can reduce.
        add(SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get(), createSilkTouchDispatchTable(
            SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get(),
            applyExplosionDecay(SmokelandsBlocks.DREAM_QUARTZ_CLUSTER.get(),
                OptionalItemEntry.of(SmokelandsDimension.id("dream_quartz"))
                    .apply(SetItemCountFunction.setCount(UniformGenerator.between(1.0f, 2.0f))))));

        // The table has only this pool, so the plant drops nothing below age 3 and never drops
        // itself; at age 3 it drops the seeds entry.
        add(SmokelandsBlocks.PRIMORDIAL_TOBACCO.get(), LootTable.lootTable()
            .withPool(LootPool.lootPool()
                .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(
                        SmokelandsBlocks.PRIMORDIAL_TOBACCO.get())
                    .setProperties(StatePropertiesPredicate.Builder.properties().hasProperty(
                        PrimordialTobaccoBlock.AGE, 3)))
                .add(OptionalItemEntry.of(PrimordialTobaccoBlock.SEEDS))));
    }

    private LootTable.Builder whole(Block clot) {
        // The pool is gated both on surviving an explosion and on `CHARGES` equal to 4.
        return LootTable.lootTable().withPool(applyExplosionCondition(clot,
            LootPool.lootPool()
                .when(LootItemBlockStatePropertyCondition.hasBlockStateProperties(clot)
                    .setProperties(StatePropertiesPredicate.Builder.properties().hasProperty(
                        NoteClotBlock.CHARGES, 4)))
                .add(LootItem.lootTableItem(clot))));
    }

    private LootTable.Builder leaves(Block block) {
        // Shears or silk touch give the leaves block; otherwise 0 to 2 sticks, reduced by
        // explosion decay.
        return createSilkTouchOrShearsDispatchTable(block,
            applyExplosionDecay(block, LootItem.lootTableItem(Items.STICK)
                .apply(SetItemCountFunction.setCount(UniformGenerator.between(0.0f, 2.0f)))))
            .withPool(LootPool.lootPool().when(HAS_SHEARS.or(hasSilkTouch()).invert())
                .add(LootItem.lootTableItem(SmokelandsItems.NICOTINE_FRUIT.get())
                    .when(LootItemRandomChanceCondition.randomChance(FRUIT_CHANCE))));
    }

    @Override
    protected Iterable<Block> getKnownBlocks() {
        // Every entry in the dimension's block registry counts as known, so each one must get a
        // table in `generate`.
        return SmokelandsRegistry.BLOCKS.getEntries().stream()
            .<Block>map(DeferredHolder::get)
            .toList();
    }
}
