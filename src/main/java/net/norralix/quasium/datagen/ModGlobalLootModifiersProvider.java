/*
 * Generates the mod's global loot modifier entries under the "quasium" namespace. start()
 * registers a bestiary modifier with no loot conditions, tobacco seeds for short and tall grass,
 * and extra seeds for two vanilla chest tables. The two private helpers build those seed
 * modifiers, each gated by a loot table id match plus a random chance. Every entry passes an empty
 * ICondition array, so none of them depends on a load condition.
 */
package net.norralix.quasium.datagen;

import java.util.concurrent.CompletableFuture;

import net.minecraft.core.HolderLookup;
import net.minecraft.data.PackOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.storage.loot.predicates.LootItemCondition;
import net.minecraft.world.level.storage.loot.predicates.LootItemRandomChanceCondition;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.data.GlobalLootModifierProvider;
import net.neoforged.neoforge.common.loot.LootTableIdCondition;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.loot.modifier.AddItemLootModifier;
import net.norralix.quasium.loot.modifier.WildSeedsLootModifier;
import net.norralix.quasium.mind.BestiaryLootModifier;

public class ModGlobalLootModifiersProvider extends GlobalLootModifierProvider {
    /**
     * Chance that a matching grass drop also yields tobacco seeds: 0.10 means roughly 1 drop in
     * 10.
     */
    private static final float TOBACCO_SEEDS_CHANCE = 0.10f;
    /**
     * Chance for a matching chest table, so about 1 chest in 5 of that type gets the extra seeds.
     */
    private static final float CHEST_SEEDS_CHANCE = 0.20f;

    public ModGlobalLootModifiersProvider(PackOutput output,
            CompletableFuture<HolderLookup.Provider> lookupProvider) {
        super(output, lookupProvider, "quasium");
    }

    @Override
    protected void start() {
        // The empty condition array means nothing in this list narrows which loot tables the
        // bestiary modifier runs on.
        this.add("bestiary", new BestiaryLootModifier(new LootItemCondition[0]), new ICondition[0]);

        addGrassSeeds("tobacco_seeds_from_short_grass", "blocks/short_grass");
        addGrassSeeds("tobacco_seeds_from_tall_grass", "blocks/tall_grass");

        addChestSeeds("ashen_seeds_in_nether_bridge", "chests/nether_bridge",
                ModItems.ASHEN_SEEDS.get());
        addChestSeeds("chorus_seeds_in_end_city", "chests/end_city_treasure",
                ModItems.CHORUS_SEEDS.get());
    }

    /**
     * The grass path is resolved in the vanilla namespace, so "blocks/short_grass" becomes
     * minecraft:blocks/short_grass. The table id test and the 10% roll must both pass before the
     * wild seeds modifier adds tobacco seeds, and name becomes the modifier's entry id.
     */
    private void addGrassSeeds(String name, String grass) {
        this.add(name, new WildSeedsLootModifier(new LootItemCondition[] {
                LootTableIdCondition.builder(ResourceLocation.withDefaultNamespace(grass)).build(),
                LootItemRandomChanceCondition.randomChance(TOBACCO_SEEDS_CHANCE).build()
        }, ModItems.TOBACCO_SEEDS.get()), new ICondition[0]);
    }

    /**
     * Works like addGrassSeeds, but adds a one-item stack of the given seeds. The chest path is
     * resolved in the vanilla namespace, and the seeds are added only when the 20% roll passes on
     * that table.
     */
    private void addChestSeeds(String name, String chest, Item seeds) {
        this.add(name, new AddItemLootModifier(new LootItemCondition[] {
                LootTableIdCondition.builder(ResourceLocation.withDefaultNamespace(chest)).build(),
                LootItemRandomChanceCondition.randomChance(CHEST_SEEDS_CHANCE).build()
        }, new ItemStack(seeds)), new ICondition[0]);
    }
}
