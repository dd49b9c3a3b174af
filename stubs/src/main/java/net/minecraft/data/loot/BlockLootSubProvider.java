// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.data.loot;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.function.Function;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.flag.FeatureFlagSet;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.storage.loot.BuiltInLootTables;
import net.minecraft.world.level.storage.loot.LootPool;
import net.minecraft.world.level.storage.loot.LootTable;
import net.minecraft.world.level.storage.loot.entries.LootItem;
import net.minecraft.world.level.storage.loot.entries.LootPoolEntryContainer;
import net.minecraft.world.level.storage.loot.functions.ApplyBonusCount;
import net.minecraft.world.level.storage.loot.functions.ApplyExplosionDecay;
import net.minecraft.world.level.storage.loot.functions.FunctionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.ConditionUserBuilder;
import net.minecraft.world.level.storage.loot.predicates.ExplosionCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.MatchTool;
import net.minecraft.world.level.storage.loot.providers.number.ConstantValue;

/** Block loot: every known block that has a loot table must get one in generate(). */
public abstract class BlockLootSubProvider implements LootTableSubProvider {
    /** Passes when the tool is shears. */
    protected static final LootItemCondition.Builder HAS_SHEARS = MatchTool.toolMatches(MatchTool.Test.SHEARS);

    protected final HolderLookup.Provider registries;
    protected final Set<Item> explosionResistant;
    protected final FeatureFlagSet enabledFeatures;
    protected final Map<ResourceKey<LootTable>, LootTable.Builder> map = new HashMap<>();

    protected BlockLootSubProvider(Set<Item> explosionResistant, FeatureFlagSet enabledFeatures, HolderLookup.Provider registries) {
        this.explosionResistant = explosionResistant;
        this.enabledFeatures = enabledFeatures;
        this.registries = registries;
    }

    protected abstract void generate();

    protected Iterable<Block> getKnownBlocks() {
        return BuiltInRegistries.BLOCK;
    }

    @Override
    public void generate(BiConsumer<ResourceKey<LootTable>, LootTable.Builder> output) {
        generate();
        Set<ResourceKey<LootTable>> seen = new HashSet<>();
        // Blocks are not filtered by enabledFeatures here, while Minecraft skips blocks that flag
        // set does not enable, so a disabled block with a loot table still needs one from
        // generate().
        for (Block block : getKnownBlocks()) {
            ResourceKey<LootTable> key = block.getLootTable();
            if (key.equals(BuiltInLootTables.EMPTY) || !seen.add(key)) continue;
            LootTable.Builder table = map.remove(key);
            if (table == null) {
                throw new IllegalStateException("Missing loottable '" + key.location() + "' for '"
                        + BuiltInRegistries.BLOCK.getKey(block) + "'");
            }
            output.accept(key, table);
        }
        if (!map.isEmpty()) {
            throw new IllegalStateException("Created block loot tables for non-blocks: " + map.keySet());
        }
    }

    protected void add(Block block, LootTable.Builder table) {
        map.put(block.getLootTable(), table);
    }

    protected void add(Block block, Function<Block, LootTable.Builder> factory) {
        add(block, factory.apply(block));
    }

    protected void dropSelf(Block block) {
        dropOther(block, block);
    }

    protected void dropOther(Block block, ItemLike drop) {
        add(block, createSingleItemTable(drop));
    }

    public LootTable.Builder createSingleItemTable(ItemLike item) {
        return LootTable.lootTable().withPool(applyExplosionCondition(item,
                LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item))));
    }

    public static LootTable.Builder noDrop() {
        return LootTable.lootTable();
    }

    /** The pool or entry survives an explosion with chance 1/radius, unless the item is explosion resistant. */
    protected <T extends ConditionUserBuilder<T>> T applyExplosionCondition(ItemLike item, ConditionUserBuilder<T> builder) {
        return explosionResistant.contains(item.asItem()) ? builder.unwrap() : builder.when(ExplosionCondition.survivesExplosion());
    }

    /** Each item of the drop survives an explosion with chance 1/radius, unless the item is explosion resistant. */
    protected <T extends FunctionUserBuilder<T>> T applyExplosionDecay(ItemLike item, FunctionUserBuilder<T> builder) {
        return explosionResistant.contains(item.asItem()) ? builder.unwrap() : builder.apply(ApplyExplosionDecay.explosionDecay());
    }

    protected LootItemCondition.Builder hasSilkTouch() {
        // Minecraft builds this from the silk-touch enchantment looked up in the registries; this
        // test does not use the registries field.
        return MatchTool.toolMatches(MatchTool.Test.SILK_TOUCH);
    }

    protected LootItemCondition.Builder doesNotHaveSilkTouch() {
        return hasSilkTouch().invert();
    }

    /** One roll: the block itself when the condition passes, otherwise the other entry. */
    protected static LootTable.Builder createSelfDropDispatchTable(Block block, LootItemCondition.Builder condition,
            LootPoolEntryContainer.Builder<?> other) {
        // Two entries, one guarded by the condition and one by its inverse, stand where Minecraft
        // builds a single alternatives entry (the block, otherwise the other), so the written
        // table has a different shape.
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
                .add(LootItem.lootTableItem(block).when(condition))
                .add(other.when(condition.invert())));
    }

    protected LootTable.Builder createSilkTouchDispatchTable(Block block, LootPoolEntryContainer.Builder<?> other) {
        return createSelfDropDispatchTable(block, hasSilkTouch(), other);
    }

    protected static LootTable.Builder createShearsDispatchTable(Block block, LootPoolEntryContainer.Builder<?> other) {
        return createSelfDropDispatchTable(block, HAS_SHEARS, other);
    }

    protected LootTable.Builder createSilkTouchOrShearsDispatchTable(Block block, LootPoolEntryContainer.Builder<?> other) {
        return createSelfDropDispatchTable(block, HAS_SHEARS.or(hasSilkTouch()), other);
    }

    public LootTable.Builder createSilkTouchOnlyTable(ItemLike item) {
        return LootTable.lootTable().withPool(LootPool.lootPool().when(hasSilkTouch())
                .setRolls(ConstantValue.exactly(1.0F)).add(LootItem.lootTableItem(item)));
    }

    public static LootTable.Builder createShearsOnlyDrop(ItemLike item) {
        return LootTable.lootTable().withPool(LootPool.lootPool().setRolls(ConstantValue.exactly(1.0F))
                .when(HAS_SHEARS).add(LootItem.lootTableItem(item)));
    }

    /**
     * A crop: grown, it drops the grown item, else the seeds; grown, a second pool adds seeds
     * (a binomial count of three tries at 4/7). Both can be lost to explosions.
     */
    protected LootTable.Builder createCropDrops(Block crop, Item grownItem, Item seedsItem, LootItemCondition.Builder grown) {
        // The first pool likewise uses two guarded entries where Minecraft chains the grown item
        // with the seeds as its otherwise.
        return applyExplosionDecay(crop, LootTable.lootTable()
                .withPool(LootPool.lootPool()
                        .add(LootItem.lootTableItem(grownItem).when(grown))
                        .add(LootItem.lootTableItem(seedsItem).when(grown.invert())))
                .withPool(LootPool.lootPool().when(grown)
                        .add(LootItem.lootTableItem(seedsItem).apply(ApplyBonusCount.addBonusBinomialDistributionCount(3, 0.5714286F)))));
    }
}
