/*
 * Registers three server-side data providers for the ecology content: recipes, block loot tables
 * and six advancements. Each provider is wrapped by named, so the generator reports it under a
 * readable label. The advancement provider calls achievements, which builds every advancement
 * through achievement. Each advancement gets one criterion fired by SmokecraftTrigger for the
 * event string that also forms its id and translation keys.
 */
package net.norralix.quasium.ecology;

import java.util.List;
import java.util.Set;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementType;
import net.minecraft.core.HolderLookup;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.DataProvider;
import net.minecraft.data.PackOutput;
import net.minecraft.data.advancements.AdvancementProvider;
import net.minecraft.data.advancements.AdvancementSubProvider;
import net.minecraft.data.loot.LootTableProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.storage.loot.parameters.LootContextParamSets;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.tea.SealBlocks;
import net.norralix.quasium.tea.TeaBlocks;

/**
 * Data generation of the ecology content: recipes, block loot and advancements. Each advancement is granted
 * by a {@link SmokecraftTrigger} on the event of the same name.
 */
public final class EcologyDatagen {

    /**
     * Offers only static entry points.
     */
    private EcologyDatagen() {
    }

    /**
     * Adds the ecology data providers for the {@code GatherDataEvent}.
     */
    public static void gather(
        GatherDataEvent event,
        DataGenerator generator,
        PackOutput output,
        CompletableFuture<HolderLookup.Provider> lookup
    ) {
        // includeServer gates all three providers, since recipes, loot and advancements are server
        // data; all of them share the same output and registry lookup future.
        generator.addProvider(event.includeServer(), named("Ecology recipes", new EcologyRecipes(output, lookup)));
        // Set.of() passes no required loot table ids, and the single sub-provider, EcologyLoot,
        // builds its tables with the block loot context parameter set.
        generator.addProvider(event.includeServer(), named("Ecology loot", new LootTableProvider(
            output, Set.of(), List.of(new LootTableProvider.SubProviderEntry(EcologyLoot::new, LootContextParamSets.BLOCK)), lookup
        )));
        // The cast lets the lambda stand for the sub-provider interface; it ignores the registries
        // argument and passes only the saver on.
        generator.addProvider(event.includeServer(), named("Ecology advancements", new AdvancementProvider(
            output, lookup, List.of((AdvancementSubProvider) (registries, saver) -> achievements(saver))
        )));
    }

    private static void achievements(
        Consumer<AdvancementHolder> saver
    ) {
        // Parents are resolved by id alone: tea_party hangs under the tea_cup advancement
        // generated here, and the others hang under smoky_air or tea_path.
        achievement(saver, "ecology/smoky_air", "dymnik_kill", SmogMobs.DYMNIK_SPAWN_EGG, AdvancementType.TASK);
        achievement(saver, "ecology/smoky_air", "garevshchik_kill", SmogMobs.GAREVSHCHIK_SPAWN_EGG, AdvancementType.GOAL);
        achievement(saver, "ecology/smoky_air", "smog_cleansed", ModItems.LAVENDER, AdvancementType.CHALLENGE);
        achievement(saver, "ecology/tea_path", "tea_cup", TeaBlocks.CUP_OF_TEA, AdvancementType.TASK);
        achievement(saver, "ecology/tea_cup", "tea_party", TeaBlocks.TEAPOT, AdvancementType.GOAL);
        achievement(saver, "ecology/tea_path", "sobriety_seal", SealBlocks.SOBRIETY_SEAL_ITEM, AdvancementType.GOAL);
    }

    private static void achievement(
        Consumer<AdvancementHolder> saver,
        String parent,
        String event,
        ItemLike icon,
        AdvancementType type
    ) {
        // With the event tea_party, the id becomes quasium:ecology/tea_party and the title key
        // becomes advancements.quasium.ecology.tea_party.title. The criterion is named by the same
        // string and is the only one. The null background and the three flags make it show a
        // toast, announce in chat and stay visible.
        saver.accept(Advancement.Builder.advancement()
            .parent(ResourceLocation.fromNamespaceAndPath("quasium", parent))
            .display(
                new ItemStack(icon),
                Component.translatable("advancements.quasium.ecology." + event + ".title"),
                Component.translatable("advancements.quasium.ecology." + event + ".description"),
                null, type, true, true, false
            )
            .addCriterion(event, SmokecraftTrigger.on(event))
            .build(ResourceLocation.fromNamespaceAndPath("quasium", "ecology/" + event))
        );
    }

    /**
     * Wraps a provider so that it shows up under the given name.
     */
    private static DataProvider named(
        String name,
        DataProvider provider
    ) {
        // Delegates run unchanged and replaces only getName, so the wrapped provider's output is
        // not affected.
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
}
