/*
 * Checks every JSON hint scene the server loads from the hints folder: it must parse, have at
 * least one step, and name only registered items, valid block states and existing config values. A
 * scene's id is its file path with the folder and extension removed. While scanning, the test
 * keeps two pieces of state: which scene each item opens, so that no item opens two scenes, and
 * which ids exist in the quasium namespace. Once every file is checked, each book link is looked
 * up in that set of ids.
 */
package net.norralix.quasium.gametest;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.serialization.JsonOps;

import java.io.IOException;
import java.io.Reader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.commands.arguments.blocks.BlockStateParser;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.hint.HintScene;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Checks that every hint scene parses, refers only to existing items, block states and config values,
 * and that every scene the book links to is present.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class HintSceneGameTests {

    private static final String TEMPLATE = "empty";

    /** The folder the scenes live under, and the part of a resource id that is not the scene name. */
    private static final String FOLDER = "hints";

    /** The scenes the book links to by name. */
    private static final List<String> BOOK_SCENES = List.of(
            "tobacco_crops", "fermentation", "drying_shelf", "molasses", "essence_press",
            "soaking_bowl", "hookah_coals", "hookah_setup", "modular_hookah", "quasium_anvil",
            "distillation", "casting", "smoke_rings", "kaif_zones", "mixing_table", "draft_network",
            "draft_machines",
            "golems", "smoke_warden", "smoke_kiln", "golem_jobs", "golem_programs",
            "mobile_hookahs", "quasium_ore", "aroma_vial", "selection", "leaf_quality",
            "aphids", "rare_varieties", "quasium_geode", "hookah_master", "smoke_caravan",
            "abandoned_lounge",
            "smog",
            "tea", "tea_party", "sobriety_seal", "research_table", "dreams",
            "ritual_brazier", "ritual_draft", "dream_catcher", "smoke_portal", "smoke_sea",
            "note_clots", "draft_wisp", "sultan", "transmutation",
            "smoke_ruins", "smoke_boiler", "quasium_pipes", "essence_pump", "note_sorting", "ventilation",
            "smoke_cannon", "page_pyramid", "accords");

    private HintSceneGameTests() {
    }

    @GameTest(template = TEMPLATE)
    public static void everyHintSceneLoadsAndPointsAtRealThings(GameTestHelper helper) {
        // Read the scenes through the server's resource manager.
        Map<ResourceLocation, Resource> files = helper.getLevel().getServer().getResourceManager()
                .listResources(FOLDER, file -> file.getPath().endsWith(".json"));

        Set<String> found = new HashSet<>();
        // Which scene each item opens. An item may open only one scene.
        Map<ResourceLocation, String> openers = new HashMap<>();
        files.forEach((file, resource) -> {
            // Strips the folder, its slash and the extension, so "hints/tobacco_crops.json"
            // becomes "tobacco_crops", and "hints/sub/x.json" becomes "sub/x".
            String id = file.getPath().substring(FOLDER.length() + 1, file.getPath().length() - ".json".length());

            // A parse error throws instead of asserting, so the first broken file stops the whole
            // test.
            HintScene scene = HintScene.CODEC.parse(JsonOps.INSTANCE, read(file, resource))
                    .getOrThrow(error -> new IllegalStateException(file + " does not parse: " + error));
            helper.assertTrue(!scene.steps().isEmpty(), file + " has no steps");

            for (ResourceLocation item : scene.items()) {
                helper.assertTrue(BuiltInRegistries.ITEM.containsKey(item),
                        file + " opens from an unknown item " + item);
                // putIfAbsent returns the scene that already claimed the item, or null for a new
                // item. An item listed twice in the same scene also fails, because other then
                // equals id.
                String other = openers.putIfAbsent(item, id);
                helper.assertTrue(other == null,
                        item + " opens two scenes: " + other + " and " + id);
            }

            scene.steps().forEach(step -> {
                // Each placement's state string must parse as a block state.
                step.place().forEach(placement -> checkState(helper, file, placement.state()));
                step.icons().forEach(icon -> helper.assertTrue(BuiltInRegistries.ITEM.containsKey(icon.item()),
                        file + " floats an unknown item " + icon.item()));
                // Every config value a step names must still exist.
                step.args().forEach(arg -> helper.assertTrue(ConfigArgs.exists(arg),
                        file + " names a missing config value " + arg));
            });

            // Scenes from other namespaces are still checked, but only quasium ones satisfy the
            // book's links.
            if ("quasium".equals(file.getNamespace())) {
                found.add(id);
            }
        });

        // Every scene the book links to must be present in this mod's namespace.
        BOOK_SCENES.forEach(id -> helper.assertTrue(found.contains(id),
                "the book links to hint scene " + id + ", but it is missing"));

        // Reached only if no assertion above has thrown.
        helper.succeed();
    }

    private static JsonElement read(ResourceLocation file, Resource resource) {
        // Try-with-resources closes the reader on both success and failure.
        try (Reader reader = resource.openAsReader()) {
            return JsonParser.parseReader(reader);
        } catch (IOException e) {
            // Wraps the checked exception so the method can be called from inside the forEach
            // lambda.
            throw new IllegalStateException(file + " cannot be read", e);
        }
    }

    private static void checkState(GameTestHelper helper, ResourceLocation file, String state) {
        try {
            // Passing false for NBT means a state string carrying block entity data in braces is
            // rejected.
            BlockStateParser.parseForBlock(BuiltInRegistries.BLOCK.asLookup(), state, false);
        } catch (CommandSyntaxException e) {
            // helper.fail throws, so the first bad state ends the test.
            helper.fail(file + " places " + state + ": " + e.getMessage());
        }
    }
}
