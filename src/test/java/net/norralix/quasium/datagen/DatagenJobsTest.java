/*
 * Drives the mod's data generation. The first test posts a GatherDataEvent so the mod's listeners
 * register providers on a DataGenerator rooted in a temporary folder, runs each provider once with
 * no cache, and checks that JSON files land in the expected data folders. The second wraps a
 * recording RecipeOutput in ProgressionSteps.gate and checks which recipes the gate refuses and
 * what unlock advancement it passes on. count is the helper that counts JSON files under a folder,
 * and Kit.host supplies the event bus and the registry access the providers read.
 */
package net.norralix.quasium.datagen;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.advancements.Advancement;
import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.data.CachedOutput;
import net.minecraft.data.DataGenerator;
import net.minecraft.data.recipes.RecipeOutput;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.crafting.Recipe;
import net.neoforged.neoforge.common.conditions.ICondition;
import net.neoforged.neoforge.common.data.ExistingFileHelper;
import net.neoforged.neoforge.data.event.GatherDataEvent;
import net.norralix.quasium.Kit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatagenJobsTest {

    /** Job 90: a data run writes the mod's recipes, loot, advancements, tags, loot modifiers and worldgen features. */
    @Test
    void dataRunWritesTheModsData(@TempDir Path out) throws IOException {
        // The generator writes under the JUnit temporary folder, so each run starts empty and
        // count sees only files from this run.
        DataGenerator generator = new DataGenerator(out);
        // Posting the event only lets the listeners add their providers to the generator; nothing
        // is written until each provider is run below.
        Kit.host().post(new GatherDataEvent(generator, CompletableFuture.completedFuture(Kit.host().registryAccess),
                new ExistingFileHelper(List.of(), false), true, true));
        // The stand-in knows no vanilla biomes, so providers naming one cannot run here; every other provider must.
        Map<String, String> failed = new TreeMap<>();
        // Providers are run one at a time and joined, so a failure is recorded under the
        // provider's name and the remaining providers still run.
        generator.getProvidersView().forEach((name, provider) -> {
            try {
                provider.run(CachedOutput.NO_CACHE).join();
            } catch (RuntimeException e) {
                // join wraps a provider's failure in a RuntimeException, so the cause's message is
                // used when there is one; String.valueOf turns a null message into the text null
                // instead of throwing.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                failed.put(name, String.valueOf(cause.getMessage()));
            }
        });
        // Only failures whose message names a vanilla biome entry are dropped; any other failure
        // stays and fails the assert, listed in name order because failed is a TreeMap.
        failed.values().removeIf(message -> message.contains("minecraft:worldgen/biome / minecraft:"));
        assertEquals(Map.of(), failed, "providers that failed");

        Path data = out.resolve("data/quasium");
        // Each folder must hold at least one JSON file at any depth, since count walks subfolders
        // as well.
        for (String folder : List.of("recipe", "loot_table/blocks", "loot_table/entities", "advancement/progression",
                "tags/item", "loot_modifiers", "worldgen/configured_feature", "worldgen/placed_feature")) {
            assertTrue(count(data.resolve(folder)) > 0, folder + " is written");
        }
        // The global loot modifier list is written under the neoforge namespace, not under
        // quasium.
        assertTrue(Files.exists(out.resolve("data/neoforge/loot_modifiers/global_loot_modifiers.json")));
        JsonObject recipe;
        try (Stream<Path> files = Files.list(data.resolve("recipe"))) {
            // Any one recipe file will do, as Files.list gives no set order; the check keeps to
            // the type and result fields a recipe file is expected to carry.
            recipe = JsonParser.parseString(Files.readString(files.findFirst().orElseThrow())).getAsJsonObject();
        }
        assertTrue(recipe.has("type") && recipe.has("result"), "a recipe file has a type and a result: " + recipe);
    }

    /**
     * Counts files ending in .json at any depth below folder and returns 0 when the folder does
     * not exist, so the caller's assert names the folder instead of an IOException surfacing.
     */
    static long count(Path folder) throws IOException {
        if (!Files.isDirectory(folder)) {
            return 0;
        }
        try (Stream<Path> files = Files.walk(folder)) {
            return files.filter(file -> file.toString().endsWith(".json")).count();
        }
    }

    /** Recipe gate rules: a recipe no step teaches, or one without an unlock advancement, is refused before it is written; a taught one unlocks on any of its step's criteria or on having the recipe, and rewards it. */
    @Test
    void progressionGateRules() {
        Kit.host();
        List<AdvancementHolder> written = new ArrayList<>();
        // The inner RecipeOutput only records the unlock advancement handed to it, so written
        // shows exactly what the gate lets through.
        RecipeOutput gate = ProgressionSteps.gate(new RecipeOutput() {
            @Override
            public void accept(ResourceLocation id, Recipe<?> recipe, AdvancementHolder unlock, ICondition... conditions) {
                written.add(unlock);
            }

            @Override
            public Advancement.Builder advancement() {
                return Advancement.Builder.recipeAdvancement();
            }
        });
        // The first step with at least one recipe supplies an id the gate knows; orElseThrow fails
        // the test if no step teaches any recipe.
        ProgressionSteps.Step step = ProgressionSteps.all().stream().filter(s -> !s.recipes().isEmpty()).findFirst().orElseThrow();
        ResourceLocation taught = step.recipes().getFirst();
        // A bare recipe advancement with a fixed id, built only to check that the gate keeps that
        // id on what it writes.
        AdvancementHolder unlock = Advancement.Builder.recipeAdvancement().build(ResourceLocation.fromNamespaceAndPath("quasium", "recipes/x"));
        // The recipe argument is null in every call, so the gate's refusals here rest on the id
        // and the unlock alone.
        assertThrows(IllegalStateException.class, () -> gate.accept(ResourceLocation.fromNamespaceAndPath("quasium", "no_such_recipe"), null, unlock));
        assertThrows(IllegalStateException.class, () -> gate.accept(taught, null, null));
        assertEquals(List.of(), written, "a refused recipe writes nothing");

        // Only this call reaches the wrapped output, so written holds one holder and getFirst
        // reads it.
        gate.accept(taught, null, unlock);
        Advancement gated = written.getFirst().value();
        assertEquals(unlock.id(), written.getFirst().id(), "the provider's advancement id is kept");
        assertTrue(gated.criteria().keySet().containsAll(step.criteria().keySet()));
        // requirements().test is given a predicate true for one criterion name only, so a pass
        // means that single criterion satisfies the requirements on its own.
        assertTrue(gated.requirements().test("has_the_recipe"::equals), "having the recipe is enough");
        step.criteria().keySet().forEach(name -> assertTrue(gated.requirements().test(name::equals), name + " alone is enough"));
        // The advancement rewards the taught recipe and nothing else.
        assertEquals(List.of(taught), gated.rewards().recipes());
    }
}
