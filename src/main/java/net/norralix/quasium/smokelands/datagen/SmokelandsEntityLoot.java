/*
 * Defines the loot tables for the Smokelands' own mobs. getKnownEntityTypes reports every entity
 * in SmokelandsRegistry.ENTITY_TYPES. The base EntityLootSubProvider expects a table for each of
 * those, which is why the draft wisp and the sultan are given empty tables. The mist phantom's two
 * drops sit in separate pools, each gated on a player kill and then on its own entry chance. The
 * tar slime always drops one essence bottle carrying a fixed essence type and amount.
 */
package net.norralix.quasium.smokelands.datagen;

import java.util.stream.Stream;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.loot.EntityLootSubProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.flag.FeatureFlags;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.functions.SetComponentsFunction;
import net.minecraft.world.level.storage.loot.predicates.LootItemKilledByPlayerCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsRegistry;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.mob.SmokelandsEntities;
import net.norralix.quasium.smokelands.sultan.Sultans;
import net.norralix.quasium.smokelands.world.OptionalItemEntry;

/**
 * Loot tables for the Smokelands' own mobs: the mist phantom drops dream quartz and the rare ash of
 * time when killed by a player; the tar slime drops a bottle of resin essence.
 */
public class SmokelandsEntityLoot extends EntityLootSubProvider {
    /**
     * Both chances sit on the entry, inside a pool that first needs a player kill. The rolls are
     * separate, so a player kill drops both items 0.10 × 0.05 = 0.5% of the time.
     */
    private static final float DREAM_QUARTZ_CHANCE = 0.10f; // modest/rare
    private static final float ASH_OF_TIME_CHANCE = 0.05f;  // the rare item, less often than quartz
    /**
     * Written into the bottle's ESSENCE_AMOUNT component, so every tar slime bottle holds exactly
     * this amount of resin.
     */
    private static final int TAR_RESIN_ML = 2;

    public SmokelandsEntityLoot(HolderLookup.Provider registries) {
        // Passing all feature flags keeps every registered entity type in scope, so none is left
        // out of the missing-table check.
        super(FeatureFlags.REGISTRY.allFlags(), registries);
    }

    @Override
    public void generate() {
        // The quartz entry comes from OptionalItemEntry by id and not from a registry holder as
        // the ash of time is.
        add(SmokelandsEntities.MIST_PHANTOM.get(), LootTable.lootTable()
                .withPool(LootPool.lootPool()
                        .when(LootItemKilledByPlayerCondition.killedByPlayer())
                        .add(OptionalItemEntry.of(SmokelandsDimension.id("dream_quartz")) // only when killed by a player
                                .when(LootItemRandomChanceCondition.randomChance(DREAM_QUARTZ_CHANCE))))
                .withPool(LootPool.lootPool()
                        .when(LootItemKilledByPlayerCondition.killedByPlayer())
                        .add(LootItem.lootTableItem(SmokelandsItems.ASH_OF_TIME.get())
                                .when(LootItemRandomChanceCondition.randomChance(ASH_OF_TIME_CHANCE)))));

        // The pool has no condition, so the slime drops a bottle on any death, whether or not a
        // player killed it.
        add(SmokelandsEntities.TAR_SLIME.get(), LootTable.lootTable()
                .withPool(LootPool.lootPool()
                        .add(LootItem.lootTableItem(ModItems.ESSENCE_BOTTLE.get())
                                .apply(SetComponentsFunction.setComponent(ModDataComponents.ESSENCE_TYPE.get(), NoteType.RESIN.id()))
                                .apply(SetComponentsFunction.setComponent(ModDataComponents.ESSENCE_AMOUNT.get(), TAR_RESIN_ML)))));

        // An empty table gives no drops but still counts as a table for the known-entity check, so
        // leaving these lines out would fail generation for these two types.
        add(SmokelandsEntities.DRAFT_WISP.get(), LootTable.lootTable()); // drops nothing
        add(Sultans.SULTAN.get(), LootTable.lootTable()); // drops nothing
    }

    @Override
    protected Stream<EntityType<?>> getKnownEntityTypes() {
        // Any entity added to ENTITY_TYPES must also get an add(...) call in generate, even if it
        // is only an empty table.
        return SmokelandsRegistry.ENTITY_TYPES.getEntries().stream().map(DeferredHolder::get);
    }
}
