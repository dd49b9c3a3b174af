package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeManager;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.mind.research.ResearchRules;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.progression.ProgressionPage;
import net.norralix.quasium.progression.ResearchNode;
import net.norralix.quasium.recipe.AnvilRecipes;
import net.norralix.quasium.ritual.RitualRecipe;
import net.norralix.quasium.ritual.RitualRecipes;

/**
 * End to end checks that keep research-gated content out of the regular articles: no regular
 * article may show, as a recipe card, an anvil or ritual result or a listed item, anything that
 * only a research article opens.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ResearchLeakGameTests {

	private static final String TEMPLATE = "empty";

	private ResearchLeakGameTests() {
	}

	/**
	 * No regular article shows anything a research article opens: not as a recipe card, not as an
	 * anvil or ritual result, not in the listed items.
	 */
	@GameTest(template = TEMPLATE)
	public static void regularArticlesShowNothingThatOnlyResearchOpens(final GameTestHelper helper) {
		// Article and item lists come from the live progression manager, so the check follows
		// whatever article files are loaded.
		final Collection<ProgressionArticle> articles = QuasiumMod.getProgressionArticleManager().getArticles().values();
		final Set<Item> researched = researchItems(helper, articles);
		// A floor of ten stops a silent pass: with an empty research set the leak loop below could
		// find nothing and still succeed.
		helper.assertTrue(researched.size() >= 10,
				"research articles should open their machines, got " + researched);

		final List<String> problems = new ArrayList<>();
		for (final ProgressionArticle article : articles) {
			if (article.isResearch()) {
				continue;
			}
			for (final ProgressionPage page : article.getPages()) {
				// One problem is recorded per page that shows a gated item, so an item on several
				// pages is reported several times.
				shown(helper, page).stream()
						.filter(researched::contains)
						.forEach(item -> problems.add(article.getId().getPath() + " shows "
								+ BuiltInRegistries.ITEM.getKey(item)));
			}
		}
		// Leaks are gathered first, so one failure lists every offending article, joined with ";
		// ".
		helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
		helper.succeed();
	}

	/** Everything the research articles open, taken from the article files themselves. */
	private static Set<Item> researchItems(final GameTestHelper helper, final Collection<ProgressionArticle> articles) {
		final Set<Item> items = new HashSet<>();
		for (final ProgressionArticle article : articles) {
			if (!article.isResearch()) {
				continue;
			}
			final ResearchNode node = article.getResearch();
			node.recipes().forEach(recipe -> recipeResult(helper, recipe).ifPresent(items::add));
			// A gives spec that ResearchRules.stack cannot resolve adds nothing here.
			node.gives().forEach(spec -> ResearchRules.stack(spec).ifPresent(stack -> items.add(stack.getItem())));
		}
		// Anvil and ritual recipes gated behind research count as opened by research too.
		AnvilRecipes.getRecipes().stream()
				.filter(recipe -> recipe.research() != null)
				.forEach(recipe -> items.add(recipe.output().get()));
		// Only rituals that carry a research gate and produce a result add an item.
		RitualRecipes.all().values().stream()
				.filter(ritual -> ritual.research().isPresent())
				.forEach(ritual -> ritual.result().ifPresent(stack -> items.add(stack.getItem())));
		return items;
	}

	/** What a regular page lets the player see: its recipe card, anvil and ritual results, listed items. */
	private static List<Item> shown(final GameTestHelper helper, final ProgressionPage page) {
		final List<Item> items = new ArrayList<>();
		if (page.getRecipe() != null) {
			recipeResult(helper, page.getRecipe()).ifPresent(items::add);
		}
		if (page.getAnvil() != null) {
			// Unlike the ritual id below, a malformed anvil id makes parse throw and fails the
			// test.
			items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(page.getAnvil())));
		}
		final RitualRecipe ritual = page.getRitual() == null ? null
				: RitualRecipes.get(ResourceLocation.tryParse(page.getRitual()));
		if (ritual != null) {
			ritual.result().ifPresent(stack -> items.add(stack.getItem()));
		}
		page.getItems().forEach(id -> items.add(BuiltInRegistries.ITEM.get(ResourceLocation.parse(id))));
		return items;
	}

	private static Optional<Item> recipeResult(final GameTestHelper helper, final String id) {
		final RecipeManager recipes = helper.getLevel().getRecipeManager();
		final ResourceLocation location = ResourceLocation.tryParse(id);
		// An unparsable id or a recipe the manager lacks gives empty, so that card counts as
		// showing nothing.
		return location == null ? Optional.empty()
				: recipes.byKey(location)
						.map(holder -> holder.value().getResultItem(helper.getLevel().registryAccess()))
						.map(ItemStack::getItem);
	}
}
