/*
 * Game tests that check the mod's shipped client data against registered content: sound events
 * against sounds.json, .ogg files and subtitles, loot-only items against their tooltip lines, and
 * seed soaking recipes against the bowl's sprouting logic. Assets are read straight out of the
 * mod's own file, found through ModList, parsed with Gson, and compared with registry or recipe
 * data while the test runs. The two asset tests gather every problem into a list and fail once
 * with all of them joined, so one run reports every gap. The soaking test stops at its first
 * failed assertion instead.
 */
package net.norralix.quasium.gametest;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.fml.ModList;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforgespi.locating.IModFile;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.recipe.SoakingRecipes;
import net.norralix.quasium.selection.variety.SeedSoaking;
import net.norralix.quasium.selection.world.LootOnlyItems;
import net.norralix.quasium.sound.ModSoundEvents;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ClientDataGameTests {

    /**
     * The one structure template every test in this class runs on; none of these tests places
     * blocks in it.
     */
    private static final String TEMPLATE = "empty";

    /**
     * Order matters: langs() returns the lang files in this order, and the tests pair langs.get(i)
     * with LOCALES.get(i) to name the locale in messages.
     */
    private static final List<String> LOCALES = List.of("ru_ru", "en_us");

    /** Anything outside printable ASCII and basic Cyrillic letters. */
    private static final Pattern NOT_ON_KEYBOARD = Pattern.compile("[^\\x20-\\x7E\\u0410-\\u044F]");
    /** Matches %s and positional %1$s placeholders. */
    private static final Pattern PLACEHOLDER = Pattern.compile("%(\\d+\\$)?s");

    private ClientDataGameTests() {}

    /**
     * Looked up again on every call rather than cached, so the helpers below can resolve paths
     * inside the mod file without holding on to it.
     */
    private static IModFile mod() {
        return ModList.get().getModFileById("quasium").getFile();
    }

    /**
     * Resolves the path segments inside the mod file and parses the text as a JSON object. A read
     * failure becomes a GameTestAssertException, so the test fails with the path in its message. A
     * file whose top level is not an object throws from getAsJsonObject.
     */
    private static JsonObject asset(String... path) {
        var resource = mod().findResource(path);
        try {
            return JsonParser.parseString(Files.readString(resource, StandardCharsets.UTF_8))
                    .getAsJsonObject();
        } catch (IOException e) {
            throw new GameTestAssertException("cannot read " + resource + ": " + e.getMessage());
        }
    }

    /** The lang files in the order of LOCALES. */
    private static List<JsonObject> langs() {
        // Parses one file per locale on every call, so each test calls this once and keeps the
        // list.
        return LOCALES.stream()
                .map(locale -> asset("assets", "quasium", "lang", locale + ".json"))
                .toList();
    }

    /**
     * Every sound event needs a sounds.json entry whose .ogg files exist, and
     * a subtitle that both languages translate.
     */
    @GameTest(template = TEMPLATE)
    public static void everySoundEventHasAnEntryAnOggAndSubtitles(GameTestHelper helper) {
        var sounds = asset("assets", "quasium", "sounds.json");
        var langs = langs();
        var problems = new ArrayList<String>();

        for (var event : ModSoundEvents.SOUND_EVENTS.getEntries()) {
            // The sounds.json key is the event's path without a namespace; for example, an event
            // quasium:foo.bar is looked up as "foo.bar".
            var name = event.getId().getPath();
            // Gson returns null for an absent key, and that null is the missing-entry case handled
            // below.
            var entry = sounds.getAsJsonObject(name);
            if (entry == null) {
                problems.add(name + " has no sounds.json entry");
                continue;
            }

            for (var sound : entry.getAsJsonArray("sounds")) {
                // A sound may be a plain string or an object with a name field; both forms are
                // reduced to the same resource location string.
                var fileName = sound.isJsonObject() ? sound.getAsJsonObject().get("name") : sound;
                // A string without a namespace parses to minecraft, so the .ogg is then searched
                // under assets/minecraft/sounds inside this mod's file. With a namespace,
                // "quasium:a/b" leads to assets/quasium/sounds/a/b.ogg.
                var file = ResourceLocation.parse(fileName.getAsString());
                var ogg = mod().findResource(
                        "assets", file.getNamespace(), "sounds", file.getPath() + ".ogg");
                if (!Files.isRegularFile(ogg)) {
                    problems.add(name + " plays a missing " + file + ".ogg");
                }
            }

            // Music discs may go without a subtitle.
            if (!entry.has("subtitle")) {
                // Music disc events are recognised only by this name prefix.
                if (!name.startsWith("music_disc.")) {
                    problems.add(name + " has no subtitle");
                }
                continue;
            }
            // The subtitle is a translation key, so it is checked as a key in each lang file.
            var subtitle = entry.get("subtitle").getAsString();
            for (int i = 0; i < LOCALES.size(); i++) {
                if (!langs.get(i).has(subtitle)) {
                    problems.add(LOCALES.get(i) + " misses " + subtitle);
                }
            }
        }

        // The problems are joined with semicolons, so a single failure message lists every gap
        // found in this run.
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    /** The tooltip of an item nobody can craft or trade has to be enough to find it. */
    @GameTest(template = TEMPLATE)
    public static void lootOnlyItemsTellWhereToFindThemInBothLanguages(GameTestHelper helper) {
        var langs = langs();
        var problems = new ArrayList<String>();

        for (var entry : LootOnlyItems.entries()) {
            // The check fails if the entry has no stacks at all, or if any of its stacks is empty.
            if (entry.stacks().isEmpty() || entry.stacks().stream().anyMatch(ItemStack::isEmpty)) {
                problems.add(entry.id() + " shows no item");
            }

            // Relies on each entry's text being a translatable component. Its key selects the lang
            // line, and its args are the values that fill the placeholders.
            var text = (TranslatableContents) entry.text().getContents();
            // Any argument equal to the literal string "?" is reported as a missing config value.
            if (List.of(text.getArgs()).contains("?")) {
                problems.add(entry.id() + " names a missing config value");
            }

            for (int i = 0; i < LOCALES.size(); i++) {
                // JsonObject.get returns null for an absent key, which is reported as a missing
                // line for that locale.
                var line = langs.get(i).get(text.getKey());
                if (line == null) {
                    problems.add(LOCALES.get(i) + " misses " + text.getKey());
                    continue;
                }
                var value = line.getAsString();
                // A single character outside the allowed ranges is enough to flag the line;
                // examples are a non-breaking space or a typographic quote or dash.
                if (NOT_ON_KEYBOARD.matcher(value).find()) {
                    problems.add(LOCALES.get(i) + " " + text.getKey() + " has a non-keyboard character");
                }
                // %s and %1$s are counted alike, so a line that uses %1$s twice counts two
                // placeholders and fails when there is one arg. %d is not counted.
                long placeholders = PLACEHOLDER.matcher(value).results().count();
                if (placeholders != text.getArgs().length) {
                    problems.add(LOCALES.get(i) + " " + text.getKey() + " has " + placeholders
                            + " placeholders for " + text.getArgs().length + " args");
                }
            }
        }

        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    /**
     * Each seed soaking recipe is shown with its catalyst as the only essence,
     * without molasses, and with fermented leaves that really sprout in the bowl.
     */
    @GameTest(template = TEMPLATE)
    public static void seedSoakingShowsTheCatalystInTheEssenceSlotWithoutMolasses(GameTestHelper helper) {
        // Builds the full soaking recipe list once; each seed is then matched against it by output
        // item.
        var recipes = SoakingRecipes.createRecipes();

        for (var seed : SeedSoaking.RECIPES) {
            var catalyst = new ItemStack(seed.catalyst());
            // If several recipes show the same item, only the first one in createRecipes order is
            // checked.
            var shown = recipes.stream()
                    .filter(recipe -> recipe.output().is(seed.shown().getItem()))
                    .findFirst().orElse(null);

            // assertTrue throws on failure, so shown is non-null on the following lines.
            helper.assertTrue(shown != null, "no soaking recipe shows " + seed.shown());
            helper.assertTrue(shown.molasses() == null, shown.output() + " should need no molasses");
            // There must be exactly one essence, and it must be the catalyst item itself.
            helper.assertTrue(shown.essences().size() == 1
                    && shown.essences().get(0).is(seed.catalyst()),
                    shown.output() + " should show only " + catalyst + " in the essence slot");

            // Every shown leaf must sprout with the catalyst.
            helper.assertFalse(shown.fermentedLeaves().isEmpty(), shown.output() + " shows no leaves");
            for (var leaves : shown.fermentedLeaves()) {
                // Each leaf must carry the FERMENTED component. The variety read from the leaf,
                // paired with the catalyst, must then give a non-empty sprout result.
                helper.assertTrue(leaves.has(ModDataComponents.FERMENTED.get()), leaves + " should be fermented");
                helper.assertFalse(SeedSoaking.sprout(catalyst, TobaccoVarieties.getVariety(leaves), 1).isEmpty(),
                        leaves + " does not sprout " + shown.output() + " in the bowl");
            }
        }

        // Reached only when every seed has passed, because a failed assertion has already thrown.
        helper.succeed();
    }
}
