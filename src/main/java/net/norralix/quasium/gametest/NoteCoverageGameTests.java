/*
 * Checks the note system against game data the server has loaded: that every vanilla item and
 * living mob gets a profile from NoteProfiles, that the notes_ignored tag holds exactly the
 * expected items, that derived profiles stay under the configured caps, that every rule in the
 * note_rule files reaches NoteRules, and that DerivedNotes survives its stream codec unchanged.
 * One test calls NoteDerivation.derive directly on a hand-built recipe with the fixed HALF tuning,
 * so its numbers don't depend on loaded data. A last test scans items for a real player and
 * compares Insight before and after. derivedFrom and total are helpers the tests share.
 */
package net.norralix.quasium.gametest;

import com.google.gson.JsonParser;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import net.minecraft.core.Holder;
import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.CookingBookCategory;
import net.minecraft.world.item.crafting.CraftingBookCategory;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.item.crafting.Recipe;
import net.minecraft.world.item.crafting.RecipeHolder;
import net.minecraft.world.item.crafting.ShapelessRecipe;
import net.minecraft.world.item.crafting.SmeltingRecipe;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerMagicData;
import net.norralix.quasium.item.ModItemTags;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.DerivedNotes;
import net.norralix.quasium.magic.NoteDerivation;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.magic.NoteRules;
import net.norralix.quasium.magic.NoteScanner;
import net.norralix.quasium.magic.NoteType;

/**
 * Every item and mob in the base game has notes, and the notes derived from recipes stay
 * weaker than the ingredients they stand for.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class NoteCoverageGameTests {

    /**
     * Structure template every test loads, used without a class name prefix.
     */
    private static final String TEMPLATE = "empty";

    /** Technical vanilla items that are expected to carry no notes. */
    private static final Set<Item> SILENT = Set.of(
            Items.AIR, Items.BARRIER,
            Items.COMMAND_BLOCK, Items.CHAIN_COMMAND_BLOCK, Items.REPEATING_COMMAND_BLOCK,
            Items.COMMAND_BLOCK_MINECART, Items.STRUCTURE_BLOCK, Items.STRUCTURE_VOID, Items.JIGSAW,
            Items.DEBUG_STICK, Items.LIGHT, Items.KNOWLEDGE_BOOK);

    /** Derivation tuning at half strength. */
    private static final NoteDerivation.Tuning HALF =
            new NoteDerivation.Tuning(50, 4, 8, 1);

    private NoteCoverageGameTests() {}

    /** Every base game item except the technical ones in {@code SILENT}. */
    @GameTest(template = TEMPLATE)
    public static void everyVanillaItemHasNotes(final GameTestHelper helper) {
        // Silent items are collected rather than failing at the first one, so the message names
        // them all.
        final List<String> silent = new ArrayList<>();
        for (final Item item : BuiltInRegistries.ITEM) {
            final ResourceLocation id = BuiltInRegistries.ITEM.getKey(item);
            // Only vanilla items count; entries in SILENT are skipped, and so are items from this
            // mod or others.
            if (!id.getNamespace().equals("minecraft") || SILENT.contains(item)) {
                continue;
            }
            final var profile = NoteProfiles.forStack(new ItemStack(item));
            // A missing profile and a profile with no notes both count as silent.
            if (profile == null || profile.getValue().notes().isEmpty()) {
                silent.add(id.getPath());
            }
        }
        helper.assertTrue(silent.isEmpty(),
                silent.size() + " vanilla items have no notes: " + String.join(", ", silent));
        helper.succeed();
    }

    /**
     * Items tagged {@code quasium:notes_ignored} say nothing, on purpose: the technical ones
     * and the note containers.
     */
    @GameTest(template = TEMPLATE)
    public static void onlyTechnicalItemsAndNoteContainersStaySilent(final GameTestHelper helper) {
        // getTag yields an optional named set; streaming it flattens to Items, and an unbound tag
        // gives an empty set, which then fails the equality below.
        final Set<Item> ignored = BuiltInRegistries.ITEM.getTag(ModItemTags.NOTES_IGNORED).stream()
                .flatMap(set -> set.stream().map(Holder::value))
                .collect(Collectors.toSet());

        // AIR is in SILENT but not expected in the tag, so it is filtered out before the four mod
        // containers are added.
        final Set<Item> expected = SILENT.stream()
                .filter(item -> item != Items.AIR)
                .collect(Collectors.toCollection(HashSet::new));
        expected.addAll(List.of(
                ModItems.ESSENCE_BOTTLE.get(), ModItems.AROMA_VIAL.get(),
                ModBlocks.NOTE_JAR_ITEM.get(), ModItems.HOOKAH_BOWL.get()));

        // The tag must match exactly.
        helper.assertTrue(ignored.equals(expected),
                "quasium:notes_ignored should be the technical items and note containers, got " + ignored);
        // Stricter than the coverage tests: tagged items must get no profile at all, not just one
        // with empty notes.
        for (final Item item : expected) {
            helper.assertTrue(NoteProfiles.forStack(new ItemStack(item)) == null,
                    BuiltInRegistries.ITEM.getKey(item) + " must stay silent");
        }
        helper.succeed();
    }

    /** Every living vanilla mob has notes of its own. */
    @GameTest(template = TEMPLATE)
    public static void everyVanillaMobHasNotes(final GameTestHelper helper) {
        final List<String> silent = new ArrayList<>();
        // Mobs come from NoteDerivation.livingMobs(), filtered to the vanilla namespace.
        for (final EntityType<?> type : NoteDerivation.livingMobs()) {
            final ResourceLocation id = BuiltInRegistries.ENTITY_TYPE.getKey(type);
            if (!id.getNamespace().equals("minecraft")) {
                continue;
            }
            final var profile = NoteProfiles.forEntity(type);
            if (profile == null || profile.getValue().notes().isEmpty()) {
                silent.add(id.getPath());
            }
        }
        helper.assertTrue(silent.isEmpty(),
                "vanilla mobs without notes: " + String.join(", ", silent));
        // If livingMobs() returned nothing, the loop above would pass; a cow is required to have
        // notes so that case fails.
        helper.assertTrue(NoteProfiles.forEntity(EntityType.COW) != null, "a cow should have notes");
        helper.succeed();
    }

    /**
     * An item without a hand-made profile inherits notes from the recipes that make it, at half
     * of what its ingredients carry; smelting adds a small share of ember on top.
     */
    @GameTest(template = TEMPLATE)
    public static void anUnknownItemCraftedFromNotedItemsInheritsWeakerNotes(
            final GameTestHelper helper) {
        // The kaifometer is used because it must have no hand-made profile, which is checked next,
        // so any notes it gets are derived.
        final Item stranger = ModItems.KAIFOMETER.get();
        helper.assertTrue(NoteProfiles.explicitFor(new ItemStack(stranger)) == null,
                "the stranger must not have a hand-made profile");

        // Crafting: ember and nectar go in, a little of each comes out, nothing else.
        final ShapelessRecipe crafted = new ShapelessRecipe("", CraftingBookCategory.MISC,
                new ItemStack(stranger), NonNullList.of(Ingredient.EMPTY,
                Ingredient.of(Items.COAL), Ingredient.of(Items.SUGAR)));
        // Worked numbers from the assertion: coal carries ember 4 and sugar nectar 2; at half
        // strength that gives ember 2 and nectar 1, and no other note.
        final Map<NoteType, Integer> notes = derivedFrom(helper, stranger, crafted);
        helper.assertTrue(notes.equals(Map.of(NoteType.EMBER, 2, NoteType.NECTAR, 1)),
                "coal (ember 4) and sugar (nectar 2) at half strength should give ember 2 and nectar 1,"
                        + " got " + notes);

        // Smelting: the same nectar, but the furnace adds its own ember on top.
        final SmeltingRecipe cooked = new SmeltingRecipe("", CookingBookCategory.MISC,
                Ingredient.of(Items.SUGAR), new ItemStack(stranger), 0f, 200);
        // Sugar still gives nectar 1; the furnace adds HALF.cookingEmber() of ember, read from the
        // tuning rather than written out.
        final Map<NoteType, Integer> smelted = derivedFrom(helper, stranger, cooked);
        helper.assertTrue(smelted.equals(Map.of(
                        NoteType.NECTAR, 1, NoteType.EMBER, HALF.cookingEmber())),
                "a furnace adds ember to what it cooks, got " + smelted);
        helper.succeed();
    }

    /** Hands one recipe to {@link NoteDerivation} and reads the notes derived for its result. */
    private static Map<NoteType, Integer> derivedFrom(final GameTestHelper helper,
            final Item result, final Recipe<?> recipe) {
        // Wraps the single recipe under a fixed id so NoteDerivation sees it like a loaded recipe.
        final RecipeHolder<?> holder = new RecipeHolder<>(
                ResourceLocation.fromNamespaceAndPath("quasium", "test/stranger"), recipe);
        // The item list holds only the result and the two ingredients, and the recipe list only
        // this one recipe, so no other game recipe affects the result.
        final var derived = NoteDerivation.derive(
                List.of(result, Items.COAL, Items.SUGAR), List.of(), List.of(holder),
                helper.getLevel().registryAccess(), List.of(), HALF);
        final var profile = derived.get(DerivedNotes.idOf(result));
        // assertTrue throws when the profile is missing, so the line below never sees null.
        helper.assertTrue(profile != null, "the stranger should get a derived profile from its recipe");
        return profile.notes();
    }

    /** Every derived profile stays under the configured caps, whole and per note. */
    @GameTest(template = TEMPLATE)
    public static void derivedNotesStayWeakerThanTheirIngredients(final GameTestHelper helper) {
        final int cap = Config.DERIVED_NOTE_CAP.getAsInt();
        final int totalCap = Config.DERIVED_TOTAL_CAP.getAsInt();
        // Strict comparisons: a profile exactly at a cap passes, one millilitre over it fails; the
        // paths of failing entries are listed.
        final List<String> loud = DerivedNotes.all().entrySet().stream()
                .filter(entry -> entry.getValue().totalMl() > totalCap
                        || entry.getValue().notes().values().stream().anyMatch(ml -> ml > cap))
                .map(entry -> entry.getKey().getPath())
                .toList();
        helper.assertTrue(loud.isEmpty(), "derived profiles above " + cap + " ml of a note or "
                + totalCap + " ml in all: " + loud);

        // An iron block must hold less than the nine ingots it is made of.
        final int ingot = total(Items.IRON_INGOT);
        final int block = total(Items.IRON_BLOCK);
        // ingot > 0 makes sure iron ingots have notes, so a block holding less than nine of them
        // means a real reduction and not two empty profiles.
        helper.assertTrue(ingot > 0 && block < 9 * ingot, "an iron block (" + block
                + ") must hold less than nine ingots (" + ingot + ")");
        helper.succeed();
    }

    /** Every rule in every {@code note_rule} file is parsed. */
    @GameTest(template = TEMPLATE)
    public static void everyNoteRuleParses(final GameTestHelper helper) throws IOException {
        // Counts rules in the raw JSON: the size of each note_rule file's "rules" array, summed,
        // for comparison with what NoteRules loaded.
        int written = 0;
        for (final var file : helper.getLevel().getServer().getResourceManager()
                .listResources("note_rule", path -> path.getPath().endsWith(".json")).values()) {
            // try-with-resources closes each reader, even when parsing throws.
            try (final var reader = file.openAsReader()) {
                written += JsonParser.parseReader(reader).getAsJsonObject()
                        .getAsJsonArray("rules").size();
            }
        }
        // written > 0 stops the test from passing when no rule files are found at all.
        helper.assertTrue(written > 0 && NoteRules.all().size() == written,
                NoteRules.all().size() + " of " + written + " note rules parsed");
        helper.succeed();
    }

    /** Derived notes cross the wire unchanged. */
    @GameTest(template = TEMPLATE)
    public static void derivedNotesSurviveTheTripToTheClient(final GameTestHelper helper) {
        // Encodes into a fresh heap buffer and decodes from the same buffer, whose reader index
        // starts where writing began.
        final ByteBuf buffer = Unpooled.buffer();
        DerivedNotes.STREAM_CODEC.encode(buffer, DerivedNotes.all());
        final Map<ResourceLocation, NoteProfile> received =
                DerivedNotes.STREAM_CODEC.decode(buffer);

        // Compares whole maps, so a changed, missing or extra profile all fail, as long as
        // NoteProfile compares by value.
        helper.assertTrue(received.equals(DerivedNotes.all()),
                "derived notes changed on the way: " + received.size()
                        + " of " + DerivedNotes.all().size());
        helper.succeed();
    }

    /**
     * Total millilitres of an item's profile, or 0 when it has none.
     */
    private static int total(final Item item) {
        final var profile = NoteProfiles.forStack(new ItemStack(item));
        return profile == null ? 0 : profile.getValue().totalMl();
    }

    /**
     * Scanning an item whose notes are derived gives no Insight and no scholar credit, while a
     * hand-made note still gives Insight.
     */
    @GameTest(template = TEMPLATE)
    public static void aDerivedNoteGivesNoInsightAndNoScholarCredit(final GameTestHelper helper) {
        final ServerPlayer player = AdvancementTestKit.realPlayer(helper, "derived-scanner");
        PlayerKaifData.setKaifValue(player, 100);

        // Picks the first registry item whose profile key is marked as derived; orElseThrow fails
        // the test if no item has a derived profile.
        final Item derived = BuiltInRegistries.ITEM.stream()
                .filter(item -> {
                    final var profile = NoteProfiles.forStack(new ItemStack(item));
                    return profile != null && DerivedNotes.isDerived(profile.getKey().toString());
                })
                .findFirst().orElseThrow();

        final int before = PlayerMagicData.getInsight(player);
        NoteScanner.scanItem(player, new ItemStack(derived), NoteScanner.Kind.ITEM);
        // Insight must be exactly unchanged, and the hand-made scan count must stay at 0.
        helper.assertValueEqual(PlayerMagicData.getInsight(player), before,
                "insight after scanning the derived " + derived);
        helper.assertValueEqual(NoteScanner.handMadeScanned(player), 0L,
                "hand-made notes counted after a derived scan");

        // Coal is expected to have a hand-made profile, so this scan must raise Insight above the
        // earlier value.
        NoteScanner.scanItem(player, new ItemStack(Items.COAL), NoteScanner.Kind.ITEM);
        player.getAdvancements().stopListening();
        helper.assertTrue(PlayerMagicData.getInsight(player) > before,
                "a hand-made note should still give insight");
        helper.succeed();
    }
}
