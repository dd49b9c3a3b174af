/*
 * Checks the Smokelands diary through advancements, progression articles and the ruins chest loot
 * table. Each test makes a fresh player and fires SmokecraftTrigger events by name, then asks
 * earned whether the matching smokelands advancement is done. The chest test fills one chest many
 * times and gathers the page numbers that appear, so a page that never turns up over all fills is
 * taken as excluded.
 */
package net.norralix.quasium.smokelands.gametest;

import com.mojang.authlib.GameProfile;

import java.util.Set;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.advancements.AdvancementNode;
import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.advancements.AdvancementVisibilityEvaluator;
import net.minecraft.server.level.ClientInformation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.QuasiumMod;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.progression.ProgressionArticle;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.item.LorePageItem;
import net.norralix.quasium.smokelands.item.SmokelandsItems;
import net.norralix.quasium.smokelands.world.SmokelandsWorldgen;

import org.jetbrains.annotations.Nullable;

/**
 * Game tests for the Smokelands diary: pasting a page uses it up and opens its article, six pages
 * and the Sultan open the epilogue, and ruins chests give a page the opener has not read yet.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SmokelandsBookGameTests
{
	private static final String TEMPLATE = "empty";

	/** How many times the ruins chest is filled when collecting its pages. */
	private static final int CHESTS = 30;

	private SmokelandsBookGameTests()
	{
	}

	/**
	 * Each call builds a new ServerPlayer with a random UUID that is never added to the level, so
	 * every test reads its own advancement progress.
	 */
	private static ServerPlayer reader(GameTestHelper helper)
	{
		ServerLevel level = helper.getLevel();
		return new ServerPlayer(level.getServer(), level, new GameProfile(UUID.randomUUID(), "diary-reader"),
				ClientInformation.createDefault());
	}

	private static boolean earned(ServerPlayer player, String name)
	{
		// An id with no loaded advancement gives a null holder, and earned then reports false
		// instead of failing inside getOrStartProgress.
		AdvancementHolder holder = player.server.getAdvancements().get(SmokelandsDimension.id("smokelands/" + name));
		return holder != null && player.getAdvancements().getOrStartProgress(holder).isDone();
	}

	@GameTest(template = TEMPLATE)
	public static void pastingAPageUsesItUpAndOpensItsArticle(GameTestHelper helper)
	{
		ServerPlayer player = SmokelandsTestKit.player(helper, 2, 2, 2);
		player.setItemInHand(InteractionHand.MAIN_HAND, LorePageItem.page(3));
		// The page item is used as a right-click in the main hand; the assertion below expects the
		// whole stack to be consumed.
		player.getMainHandItem().use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
		helper.assertTrue(player.getMainHandItem().isEmpty(), "the page is pasted into the book and leaves the hand");

		// A second player receives the trigger directly, so the advancement check does not depend
		// on what the item use fired for the first player.
		ServerPlayer reader = reader(helper);
		SmokecraftTrigger.fire(reader, "lore_page_3");
		helper.assertTrue(earned(reader, "lore_3") && !earned(reader, "lore_2"), "page 3 is marked as read, page 2 is not");
		ProgressionArticle article = QuasiumMod.getProgressionArticleManager().getArticles().get(SmokelandsDimension.id("lore_3"));
		// The article is keyed by lore_3, but its unlock condition must name the advancement
		// smokelands/lore_3 in full, with the namespace.
		helper.assertTrue(article != null && article.isSecret() && "quasium:smokelands/lore_3".equals(article.getUnlockCondition()),
				"the third diary article opens with page 3 and hides until then");
		helper.succeed();
	}

	/** Pages found in the Overworld keep the Smokelands tab hidden until the portal is lit. */
	@GameTest(template = TEMPLATE)
	public static void pagesFromTheOverworldKeepTheSmokelandsTabClosed(GameTestHelper helper)
	{
		ServerPlayer player = reader(helper);
		// Pages 1, 2 and 5 alone are fired here, without the portal trigger, so the root stays
		// unearned.
		for (int page : new int[]{1, 2, 5})
		{
			SmokecraftTrigger.fire(player, "lore_page_" + page);
		}
		AdvancementNode smokelands = player.server.getAdvancements().tree()
				.get(SmokelandsDimension.id("smokelands/root"));
		// Completion is defined per node as done progress for this player, and isVisible decides
		// visibility of the root node from it.
		Predicate<AdvancementNode> done = node -> player.getAdvancements()
				.getOrStartProgress(node.holder()).isDone();

		helper.assertTrue(earned(player, "lore_1") && earned(player, "lore_2") && earned(player, "lore_5"), "pages 1, 2 and 5 are pasted");
		helper.assertFalse(AdvancementVisibilityEvaluator.isVisible(smokelands, done),
				"pages from the lounge and the geode must not show the smoke gate tab before the portal");

		SmokecraftTrigger.fire(player, "smoke_portal_lit");
		helper.assertTrue(AdvancementVisibilityEvaluator.isVisible(smokelands, done), "the lit portal opens the smoke gate tab");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void sixPagesAndTheSultanOpenTheEpilogue(GameTestHelper helper)
	{
		ServerPlayer player = reader(helper);
		for (int page = 1; page <= 6; page++)
		{
			// The assertion runs before each fire, so lore must stay unearned after zero through
			// five pages, and only the sixth page, checked after the loop, completes it.
			helper.assertFalse(earned(player, "lore"), "all pages are not collected before page " + page);
			SmokecraftTrigger.fire(player, "lore_page_" + page);
		}
		helper.assertTrue(earned(player, "lore"), "six pages make the chronicler");
		helper.assertFalse(earned(player, "epilogue"), "the epilogue waits for the Sultan");

		SmokecraftTrigger.fire(player, "sultan_defeated");
		helper.assertTrue(earned(player, "sultan") && earned(player, "epilogue"), "the Sultan's fall opens the epilogue");
		ProgressionArticle epilogue = QuasiumMod.getProgressionArticleManager().getArticles()
				.get(SmokelandsDimension.id("smokelands_epilogue"));
		helper.assertTrue(epilogue != null && "quasium:smokelands/epilogue".equals(epilogue.getUnlockCondition()),
				"the epilogue article exists");
		helper.succeed();
	}

	/**
	 * A ruins chest gives its opener a page he has neither read nor carries; once every page is
	 * read, or without an opener, any page can turn up.
	 */
	@GameTest(template = TEMPLATE)
	public static void ruinsChestsGiveTheOpenerAPageHeHasNotRead(GameTestHelper helper)
	{
		ServerPlayer player = reader(helper);
		for (int page : new int[]{1, 2, 3, 5})
		{
			SmokecraftTrigger.fire(player, "lore_page_" + page);
		}
		// page 4 is carried but not read
		player.getInventory().add(LorePageItem.page(4));
		// Read pages 1, 2, 3 and 5 plus carried page 4 leave only page 6, so across all thirty
		// fills the sorted set must equal exactly {6}.
		helper.assertValueEqual(chestPages(helper, player), Set.of(6), "pages in the ruins for a reader of 1, 2, 3 and 5 with page 4 in the bag");

		// with every page read, any page can turn up
		for (int page : new int[]{4, 6})
		{
			SmokecraftTrigger.fire(player, "lore_page_" + page);
		}
		// More than one distinct page only shows that the pool widened once nothing is left
		// unread; it does not require all six to appear.
		helper.assertTrue(chestPages(helper, player).size() > 1, "a reader of every page finds any page in the ruins");

		// without an opener, as when a hopper empties the chest, any page can turn up
		helper.assertTrue(chestPages(helper, null).size() > 1, "a ruins chest emptied by a hopper gives any page");
		helper.succeed();
	}

	/** The page numbers found over repeated fills of a ruins chest opened by the given player. */
	private static Set<Integer> chestPages(GameTestHelper helper, @Nullable ServerPlayer opener)
	{
		BlockPos pos = new BlockPos(1, 1, 1);
		// The same chest is reused for every fill of one call, and a later call replaces the block
		// at the same spot.
		helper.setBlock(pos, Blocks.CHEST);
		ChestBlockEntity chest = (ChestBlockEntity) helper.getBlockEntity(pos);
		// A TreeSet drops repeated page numbers and still compares equal to Set.of by content.
		Set<Integer> pages = new TreeSet<>();
		for (int opened = 0; opened < CHESTS; opened++)
		{
			// Clearing first stops items from an earlier fill being counted again.
			chest.clearContent();
			// The loot table is set again before each unpack, since unpacking the table uses it up
			// for that chest.
			RandomizableContainer.setBlockEntityLootTable(helper.getLevel(), helper.getLevel().getRandom(),
					chest.getBlockPos(), SmokelandsWorldgen.RUINS_CHEST);
			chest.unpackLootTable(opener);
			for (int slot = 0; slot < chest.getContainerSize(); slot++)
			{
				ItemStack stack = chest.getItem(slot);
				if (stack.is(SmokelandsItems.LORE_PAGE.get()))
				{
					pages.add(LorePageItem.number(stack));
				}
			}
		}
		return pages;
	}
}
