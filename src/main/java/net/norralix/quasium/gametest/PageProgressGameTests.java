/*
 * Game tests that move a server player through study nodes, essence bottle pickups, scans and
 * accord triggers, then check which spell-page parts, recipes and advancements become open. Most
 * tests follow one pattern: assert that a page or unlock is refused, apply one piece of progress
 * through MindData, a trigger or a packet, then assert that it is accepted. Page acceptance goes
 * through writes, which treats an empty result from PageRules.check as success. The catalog test
 * instead reads the page catalog and the progression articles and gathers every mismatch into one
 * list, so a single failure reports all of them.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.function.Function;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.CriteriaTriggers;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.datagen.ProgressionSteps;
import net.norralix.quasium.datagen.TetradAdvancements;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PagePackets;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.PageRules;
import net.norralix.quasium.magic.page.PageUnlocks;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.mind.MindData;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.TetradRecipes;

/**
 * The page learns along the mind: an essence opens notes, a study node opens
 * its family of parts.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class PageProgressGameTests {

	private static final String TEMPLATE = "empty";
	/**
	 * Used as the third argument of every PageRules.check call in writes, and as the page sent in
	 * the edit-packet test. That test refuses it until the Heart and Bases nodes are studied and
	 * the menthol and dew notes are raised.
	 */
	private static final SpellPage FROST_CONE = page("cone", List.of("frost", "soak"), List.of());

	/** Where each content node sits in the tree, so a moved node is caught here. */
	private static final Map<String, String> NODE_PLACES = Map.of(
			"research_smoke_heart", "research_smoke 1",
			"research_smoke_bases", "research_smoke 2",
			"research_smoke_tops", "research_smoke 2",
			"research_notes_overtones", "research_notes 2",
			"research_smoke_veil", "research_smoke 3",
			"research_mirror_spiritism", "research_mirror 2");

	private PageProgressGameTests() {}

	/**
	 * Only form, hearts and tops vary between the pages built here; the other three string fields
	 * are always empty.
	 */
	private static SpellPage page(String form, List<String> hearts, List<String> tops) {
		return new SpellPage("", form, hearts, tops, "", "");
	}

	/**
	 * Reads an empty result from PageRules.check as "nothing refused", so true means the player
	 * may put this page down.
	 */
	private static boolean writes(ServerPlayer player, SpellPage page) {
		return PageRules.check(player, page, FROST_CONE).isEmpty();
	}

	/**
	 * Stores "quasium:" + node under the "Research" key, so "research_smoke_heart" becomes
	 * "quasium:research_smoke_heart". This is the id that catalog unlocks name as
	 * "research:quasium:research_smoke_heart".
	 */
	private static void study(ServerPlayer player, String node) {
		MindData.add(player, "Research", "quasium:" + node);
	}

	/** Pockets the stack like a pickup and fires the inventory trigger a real pickup fires. */
	private static void pickUp(ServerPlayer player, ItemStack stack) {
		// The inventory gets a copy, and the untouched original is the stack handed to the
		// trigger.
		player.getInventory().add(stack.copy());
		CriteriaTriggers.INVENTORY_CHANGED.trigger(player, player.getInventory(), stack);
	}

	@GameTest(template = TEMPLATE)
	public static void theFirstBottleOfANoteOpensItsFirstEffect(GameTestHelper helper) {
		ServerPlayer player = AdvancementTestKit.realPlayer(helper, "note-finder");
		// The Heart node is studied up front, so the later refusal of the frost-and-heat page can
		// only come from the missing ember note.
		study(player, "research_smoke_heart");
		SpellPage frostAndHeat = page("cone", List.of("frost", "heat"), List.of());

		helper.assertFalse(PageUnlocks.open(player, "note:ember"), "ember is closed before any ember bottle");
		helper.assertFalse(writes(player, frostAndHeat), "heat waits for the first ember bottle");

		// Negative case: per the assertion, a coffee extract that carries ember must not open
		// note:ember. Only a bottle of ember itself does.
		pickUp(player, EssenceBottleItem.of("coffee", 20));
		helper.assertFalse(PageUnlocks.open(player, "note:ember"), "an extract that carries ember is not a bottle of ember");

		pickUp(player, EssenceBottleItem.of("ember", 20));
		helper.assertTrue(PageUnlocks.open(player, "note:ember"), "the first ember bottle opens heat");
		// Guards against one bottle opening every note instead of only its own.
		helper.assertFalse(PageUnlocks.open(player, "note:menthol"), "ember opens nothing of menthol");

		// The note sits in the synced mind data the client reads.
		helper.assertTrue(writes(player, frostAndHeat), "heat goes into the heart once ember is known");
		// The same key that PageUnlocks.open answered for must also be a MindData flag, since the
		// client reads it from there.
		helper.assertTrue(MindData.flag(player, "note:ember"), "the note sits in the synced mind data, the client reads it there");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void everyPartWaitsForItsOwnNode(GameTestHelper helper) {
		PageCatalog catalog = PageCatalog.get();
		// Each map goes from part id to its unlock string. The TreeMap in unlocks keeps ids
		// sorted, so problem messages come out in a stable order.
		Map<String, String> forms = unlocks(catalog.forms(), form -> form.unlock());
		Map<String, String> effects = unlocks(catalog.effects(), effect -> effect.unlock());
		Map<String, String> tops = unlocks(catalog.tops(), top -> top.unlock());
		List<String> problems = new ArrayList<>();

		// Each node's full family, checked exact both ways: nothing vanishes
		// from the page, and nothing joins a family from another door.
		expect(problems, effects, "research_smoke_heart", Set.of("gust", "blast", "sticky", "calm", "shackles", "blind"));
		expect(problems, effects, "research_notes_overtones", Set.of("clarity", "whisper", "growth", "dissolve", "carapace", "decay"));
		expect(problems, forms, "research_smoke_bases", Set.of("wave", "self"));
		expect(problems, forms, "research_smoke_veil", Set.of("veil", "ring"));
		expect(problems, forms, "research_mirror_spiritism", Set.of("spirit"));
		expect(problems, tops, "research_smoke_tops", Set.of("fan", "chain", "homing", "lurk", "pierce", "silence"));
		expect(problems, tops, "research_mirror_spiritism", Set.of("flock", "loyalty", "taunt"));

		// An effect no node opens must open by its own note.
		catalog.effects().forEach((id, effect) -> {
			// Any effect not tied to a node must open by noteUnlock of its own note. An effect
			// opened by a different note, or by any other string, is reported.
			if (!effect.unlock().startsWith("research:") && !effect.unlock().equals(PageUnlocks.noteUnlock(effect.note())))
				problems.add(id + " opens by " + effect.unlock() + " instead of its note or a node");
		});

		// Each node sits in its expected category and tier.
		Map<ResourceLocation, ProgressionArticle> articles = QuasiumMod.getProgressionArticleManager().getArticles();
		NODE_PLACES.forEach((node, place) -> {
			// Articles are keyed by the quasium namespace plus the node name, the same id that
			// study writes into mind data.
			ProgressionArticle article = articles.get(ResourceLocation.fromNamespaceAndPath("quasium", node));
			// A missing article and an article that is not research both give the same problem,
			// and the tier check is skipped for them.
			if (article == null || !article.isResearch())
				problems.add(node + " is not a research node");
			else if (!place.equals(article.getCategory() + " " + article.getResearch().tier()))
				problems.add(node + " sits in " + article.getCategory() + " tier " + article.getResearch().tier() + " instead of " + place);
		});

		// Joining all problems makes one failed run list every mismatch instead of stopping at the
		// first.
		helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
		helper.succeed();
	}

	/**
	 * Copies id to unlock string through the given getter, so forms, effects and tops, which have
	 * different types, share one code path.
	 */
	private static <T> Map<String, String> unlocks(Map<String, T> parts, Function<T, String> unlock) {
		Map<String, String> unlocks = new TreeMap<>();
		parts.forEach((id, part) -> unlocks.put(id, unlock.apply(part)));
		return unlocks;
	}

	/**
	 * Collects the ids whose unlock equals "research:quasium:" + node exactly. Comparing the whole
	 * set fails both on a missing part and on an extra part from another node.
	 */
	private static void expect(List<String> problems, Map<String, String> unlocks, String node, Set<String> wanted) {
		String unlock = "research:quasium:" + node;
		Set<String> found = new TreeSet<>();
		unlocks.forEach((id, part) -> {
			if (part.equals(unlock)) found.add(id);
		});
		// Set.of has no fixed order, so the wanted set is copied into a TreeSet for both the
		// comparison and the message.
		if (!found.equals(new TreeSet<>(wanted)))
			problems.add(node + " opens " + found + " instead of " + new TreeSet<>(wanted));
	}

	@GameTest(template = TEMPLATE)
	public static void studyingANodeLetsItsPartsOntoAPage(GameTestHelper helper) {
		ServerPlayer player = AdvancementTestKit.realPlayer(helper, "page-student");
		SpellPage gust = page("cone", List.of("frost", "gust"), List.of());
		SpellPage clarity = page("cone", List.of("frost", "clarity"), List.of());
		SpellPage wave = page("wave", List.of("frost", "soak"), List.of());
		SpellPage veil = page("veil", List.of("frost", "soak"), List.of());
		SpellPage spirit = page("spirit", List.of("frost", "soak"), List.of("flock"));
		SpellPage chain = page("cone", List.of("frost", "soak"), List.of("chain"));

		// The power top needs no study, which shows that the base frost-and-soak cone is accepted
		// before any node.
		helper.assertTrue(writes(player, page("cone", List.of("frost", "soak"), List.of("power"))), "power is open from the start");
		helper.assertFalse(writes(player, gust), "the heart is locked before the Heart node");

		// Each step studies one node and checks only the page that differs by that node's part.
		// Earlier studies stay in place, so the later refusals show that the previous nodes do not
		// open these parts.
		study(player, "research_smoke_heart");
		helper.assertTrue(writes(player, gust), "the Heart node opens gust");
		helper.assertFalse(writes(player, clarity), "clarity waits for Overtones");

		study(player, "research_notes_overtones");
		helper.assertTrue(writes(player, clarity), "Overtones opens clarity");

		helper.assertFalse(writes(player, wave), "the base is locked before the Bases node");
		study(player, "research_smoke_bases");
		helper.assertTrue(writes(player, wave), "the Bases node opens wave");

		helper.assertFalse(writes(player, veil), "veil waits for the Veil node");
		study(player, "research_smoke_veil");
		helper.assertTrue(writes(player, veil), "the Veil node opens veil");

		// This page carries both the spirit form and the flock top, and the catalog test ties both
		// to Spiritism.
		helper.assertFalse(writes(player, spirit), "spirit and flock wait for Spiritism");
		study(player, "research_mirror_spiritism");
		helper.assertTrue(writes(player, spirit), "Spiritism opens spirit and flock");

		helper.assertFalse(writes(player, chain), "chain waits for Top Notes");
		study(player, "research_smoke_tops");
		helper.assertTrue(writes(player, chain), "Top Notes opens chain");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void theNotebookRecipeWaitsForTheFirstScan(GameTestHelper helper) {
		helper.assertTrue(helper.getLevel().getRecipeManager().byKey(TetradRecipes.TETRAD).isPresent(), "the notebook has a recipe");

		// The teaching step for the notebook recipe must exist and be named first_scan.
		ProgressionSteps.Step step = ProgressionSteps.teaching(TetradRecipes.TETRAD);
		helper.assertTrue(step != null && step.name().equals("first_scan"), "the notebook is taught with the first exhale article");

		// A new player does not own the recipe, and the first scan gives it.
		ServerPlayer newcomer = AdvancementTestKit.realPlayer(helper, "notebook-newcomer");
		helper.assertFalse(newcomer.getRecipeBook().contains(TetradRecipes.TETRAD), "the recipe is hidden before the first scan");
		// The newcomer gets the recipe only through the scan trigger, with no advancement granted
		// by hand.
		SmokecraftTrigger.fire(newcomer, "scan");
		helper.assertTrue(newcomer.getRecipeBook().contains(TetradRecipes.TETRAD), "the first scan teaches the notebook");

		// An old save that already scanned before the notebook existed. The
		// advancement stands, so logging in gives the recipe.
		ServerPlayer veteran = AdvancementTestKit.realPlayer(helper, "notebook-veteran");
		// Completing the advancement directly skips whatever the trigger does, which leaves a
		// player who has the advancement but not the recipe.
		AdvancementTestKit.complete(veteran, "smokecraft/first_scan");
		helper.assertFalse(veteran.getRecipeBook().contains(TetradRecipes.TETRAD), "an old save scanned before the notebook existed");
		// carryOver stands in for the login path and must grant the recipe from the completed
		// advancement alone.
		TetradRecipes.carryOver(veteran);
		helper.assertTrue(veteran.getRecipeBook().contains(TetradRecipes.TETRAD), "an old save gets the notebook recipe on login");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void writingTheFirstPageEarnsItsAdvancement(GameTestHelper helper) {
		ServerPlayer player = AdvancementTestKit.realPlayer(helper, "page-writer");
		player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(PageRegistry.SPELL_TETRAD.get()));
		String written = "smokecraft/page_written";

		// The same index is used for the refused and the accepted edit, so only the learned
		// progress differs between the two calls.
		int last = 7;
		helper.assertFalse(PagePackets.edit(player, new PagePackets.Edit(false, last, FROST_CONE)), "a new page needs the nodes and notes");
		helper.assertFalse(AdvancementTestKit.earned(player, written), "a refused page earns nothing");

		study(player, "research_smoke_heart");
		study(player, "research_smoke_bases");
		// The notes are raised directly here, rather than through bottle pickups as in the first
		// test.
		MindData.raise(player, "note:menthol");
		MindData.raise(player, "note:dew");
		helper.assertTrue(PagePackets.edit(player, new PagePackets.Edit(false, last, FROST_CONE)), "the page should be written");
		helper.assertTrue(AdvancementTestKit.earned(player, written), "the first written page earns its advancement");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void accordAdvancementsCountEveryAccordOfTheData(GameTestHelper helper) {
		// Copying both sides into TreeSets makes the check ignore order and duplicates in
		// TetradAdvancements.ACCORDS.
		Set<String> data = new TreeSet<>(PageCatalog.get().accords().keySet());
		helper.assertTrue(data.equals(new TreeSet<>(TetradAdvancements.ACCORDS)),
				"advancements list " + TetradAdvancements.ACCORDS + ", data has " + data);

		// The all-accords advancement waits on exactly one criterion per accord of the data.
		AdvancementHolder all = helper.getLevel().getServer().getAdvancements()
				.get(ResourceLocation.fromNamespaceAndPath("quasium", "smokecraft/all_accords"));
		// The criterion names of all_accords must be exactly the accord ids, one criterion for
		// each.
		helper.assertTrue(all != null && new TreeSet<>(all.value().criteria().keySet()).equals(data),
				"all accords should wait for every accord");

		ServerPlayer player = AdvancementTestKit.realPlayer(helper, "accord-hunter");
		SmokecraftTrigger.fire(player, "accord:rime");
		// Firing a single accord must be enough for first_accord while all_accords stays open.
		helper.assertTrue(AdvancementTestKit.earned(player, "smokecraft/first_accord"), "any accord is the first accord");
		helper.assertFalse(AdvancementTestKit.earned(player, "smokecraft/all_accords"), "one accord is not all of them");

		// This fires every data accord, rime again included, after which all_accords must be
		// earned.
		data.forEach(accord -> SmokecraftTrigger.fire(player, "accord:" + accord));
		helper.assertTrue(AdvancementTestKit.earned(player, "smokecraft/all_accords"), "every accord heard");
		helper.succeed();
	}
}
