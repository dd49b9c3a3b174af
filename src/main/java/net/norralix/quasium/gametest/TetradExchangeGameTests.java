/*
 * Game tests that drive the notebook's server-side handlers in TetradPackets (tear, paste, flip,
 * copyOver) and PageRules.check against a test player's real inventory, then read the stored
 * TetradContents back to check the result. Each test gets a caster from SmokecraftGameTests and
 * puts a notebook in the main hand with tetradInHand. Sheets go into free inventory slots through
 * put, whose returned index is what paste is told to read. Assertions check both the boolean or
 * count each handler returns and the pages left in the notebook or sheet.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.page.PageRegistry;
import net.norralix.quasium.magic.page.PageRules;
import net.norralix.quasium.magic.page.SpellPage;
import net.norralix.quasium.magic.page.SpellTetradItem;
import net.norralix.quasium.magic.page.TetradContents;
import net.norralix.quasium.magic.page.TetradPackets;

/**
 * Pages move by hand: torn out, pasted in, copied over, flipped through. The real packets, the real inventories.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public class TetradExchangeGameTests {
	private static final String TEMPLATE = "empty";

	/**
	 * The three shared pages differ only in name, form and their single-entry heart list, so an
	 * equality check on a page shows which one landed where.
	 */
	private static final SpellPage EMBER_BEAM = new SpellPage("ember beam", "beam", List.of("heat"), List.of(), "", "");
	private static final SpellPage FROST_CONE = new SpellPage("frost cone", "cone", List.of("frost"), List.of(), "", "");
	private static final SpellPage SHACKLE_BOLT = new SpellPage("from a friend", "bolt", List.of("shackles"), List.of(), "", "");

	/** A notebook of whichever size in the player's hand, with {@code pages} written into it. */
	private static ItemStack tetradInHand(ServerPlayer player, boolean large, SpellPage... pages) {
		ItemStack tetrad = new ItemStack(large ? PageRegistry.LARGE_SPELL_TETRAD.get() : PageRegistry.SPELL_TETRAD.get());
		// The capacity comes from a fresh item of the chosen size, so the written contents always
		// match that notebook's page count.
		TetradContents contents = TetradContents.empty(SpellTetradItem.contents(tetrad).size());
		for (int i = 0; i < pages.length; i++) {
			// Pages land at their argument index, so passing SpellPage.EMPTY leaves a gap; the
			// flipping test uses this to put written pages at 0, 3 and 5.
			contents = contents.with(i, pages[i]);
		}
		SpellTetradItem.store(tetrad, contents);
		player.setItemInHand(InteractionHand.MAIN_HAND, tetrad);
		// The stack is read back from the hand, so the tests check the stack the player actually
		// holds, the one the packet handlers look up by hand.
		return player.getMainHandItem();
	}

	/** A torn-out sheet carrying {@code page}. */
	private static ItemStack sheet(SpellPage page) {
		ItemStack sheet = new ItemStack(PageRegistry.TORN_PAGE.get());
		sheet.set(PageRegistry.PAGE.get(), page);
		return sheet;
	}

	private static int put(ServerPlayer player, ItemStack stack) {
		// The slot index is returned because paste takes the sheet's slot, not the stack.
		int slot = player.getInventory().getFreeSlot();
		player.getInventory().setItem(slot, stack);
		return slot;
	}

	@GameTest(template = TEMPLATE)
	public static void tearingAPageGivesASheetWithThePageAndLeavesItEmpty(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		ItemStack tetrad = tetradInHand(player, false, EMBER_BEAM);

		helper.assertTrue(TetradPackets.tear(player, InteractionHand.MAIN_HAND, 0), "the page should tear out");
		helper.assertTrue(SpellTetradItem.contents(tetrad).page(0).isEmpty(), "the torn page must be empty");

		// If no torn page is found, this falls back to ItemStack.EMPTY, so the next assertion
		// fails cleanly instead of throwing.
		ItemStack torn = player.getInventory().items.stream()
				.filter(stack -> stack.is(PageRegistry.TORN_PAGE.get()))
				.findFirst().orElse(ItemStack.EMPTY);
		helper.assertValueEqual(torn.get(PageRegistry.PAGE.get()), EMBER_BEAM, "the sheet keeps the page");
		// Tearing the same page a second time finds it empty and must refuse.
		helper.assertFalse(TetradPackets.tear(player, InteractionHand.MAIN_HAND, 0), "an empty page has nothing to tear");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void aSheetPastesOnlyIntoAnEmptyPageAndIsUsedUp(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		ItemStack tetrad = tetradInHand(player, false, EMBER_BEAM);
		ItemStack sheet = sheet(FROST_CONE);
		int slot = put(player, sheet);

		// Page 0 already holds EMBER_BEAM; the refusal must leave the sheet whole, because the
		// next call pastes from the same slot.
		helper.assertFalse(TetradPackets.paste(player, InteractionHand.MAIN_HAND, 0, slot), "a written page must not be pasted over");
		helper.assertTrue(TetradPackets.paste(player, InteractionHand.MAIN_HAND, 1, slot), "the sheet should paste into an empty page");
		helper.assertValueEqual(SpellTetradItem.contents(tetrad).page(1), FROST_CONE, "the pasted page");
		// The local sheet is the stack placed in the slot, so its emptiness shows that paste used
		// it up in place.
		helper.assertTrue(sheet.isEmpty(), "the sheet is glued in and gone");
		// Page 2 is free, so this refusal can only come from the emptied slot.
		helper.assertFalse(TetradPackets.paste(player, InteractionHand.MAIN_HAND, 2, slot), "no sheet is left to paste");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void flippingVisitsOnlyWrittenPagesInBothDirections(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		// written at 0, 3, 5
		ItemStack tetrad = tetradInHand(player, false, EMBER_BEAM, SpellPage.EMPTY, SpellPage.EMPTY, FROST_CONE,
				SpellPage.EMPTY, SHACKLE_BOLT);

		// The active page starts at 0, so a forward flip skips the blank pages 1 and 2 and stops
		// at 3.
		helper.assertTrue(TetradPackets.flip(player, 1), "flip forward");
		helper.assertValueEqual(SpellTetradItem.contents(tetrad).active(), 3, "the next written page");
		TetradPackets.flip(player, 1);
		helper.assertValueEqual(SpellTetradItem.contents(tetrad).active(), 5, "the page after it");
		TetradPackets.flip(player, 1);
		helper.assertValueEqual(SpellTetradItem.contents(tetrad).active(), 0, "flipping wraps to the first written page");
		TetradPackets.flip(player, -1);
		helper.assertValueEqual(SpellTetradItem.contents(tetrad).active(), 5, "flipping back wraps to the last written page");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void flippingAnEmptyNotebookChangesNothing(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		ItemStack tetrad = tetradInHand(player, false);

		// With no written page anywhere, flip reports false instead of moving.
		helper.assertFalse(TetradPackets.flip(player, 1), "nothing to flip to");
		helper.assertValueEqual(SpellTetradItem.contents(tetrad).active(), 0, "the active page stays");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void aFriendsPageKeepsItsClosedPartsButOnlyOpenOnesCanBeChanged(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		ItemStack tetrad = tetradInHand(player, false);
		int slot = put(player, sheet(SHACKLE_BOLT));

		helper.assertTrue(TetradPackets.paste(player, InteractionHand.MAIN_HAND, 0, slot), "a friend's page pastes in");
		SpellPage stored = SpellTetradItem.contents(tetrad).page(0);

		// Open parts are yours to change: a power can be added to the friend's page
		SpellPage stronger = new SpellPage(stored.name(), stored.form(), stored.hearts(), List.of("power"), "power", "");
		// An empty result from PageRules.check means the change from stored to stronger is
		// allowed; a present one, as below, means it is refused.
		helper.assertTrue(PageRules.check(player, stronger, stored).isEmpty(), "an open top can be added to the friend's page");

		// Closed ones are not: the friend's heart cannot be swapped
		SpellPage swapped = new SpellPage(stored.name(), stored.form(), List.of("blast"), List.of(), "", "");
		helper.assertTrue(PageRules.check(player, swapped, stored).isPresent(), "a closed heart must not replace the friend's one");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void theLargeNotebookCopiesPagesOfThePlainOneIntoFreePlacesOnce(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		ItemStack large = tetradInHand(player, true, EMBER_BEAM);

		ItemStack small = new ItemStack(PageRegistry.SPELL_TETRAD.get());
		// The plain notebook has EMBER_BEAM at 0 and FROST_CONE at 2. The large one already holds
		// EMBER_BEAM, so only FROST_CONE is missing.
		SpellTetradItem.store(small, TetradContents.empty(8).with(0, EMBER_BEAM).with(2, FROST_CONE));
		put(player, small);

		// copyOver returns how many pages it copied: here 1, skipping the page the large notebook
		// already has.
		helper.assertValueEqual(TetradPackets.copyOver(player, InteractionHand.MAIN_HAND), 1, "only the missing page is copied");
		// Index 1 is the large notebook's first empty page, not the source's index 2.
		helper.assertValueEqual(SpellTetradItem.contents(large).page(1), FROST_CONE, "the copy lands in the first free place");
		helper.assertValueEqual(SpellTetradItem.contents(large).page(0), EMBER_BEAM, "a written page is never overwritten");

		// Both pages are now present, so a repeat copies 0 and nothing is duplicated.
		helper.assertValueEqual(TetradPackets.copyOver(player, InteractionHand.MAIN_HAND), 0, "a second copy adds nothing");
		helper.assertFalse(SpellTetradItem.contents(small).page(2).isEmpty(), "the plain notebook keeps its pages");
		helper.succeed();
	}

	@GameTest(template = TEMPLATE)
	public static void pagesStayInWhileSmokeIsInTheLungs(final GameTestHelper helper) {
		ServerPlayer player = SmokecraftGameTests.caster(helper, 4, 1, 0.0F);
		ItemStack tetrad = tetradInHand(player, false, EMBER_BEAM);

		// With smoke held, paper cannot be put in or pulled out
		SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10, "ember");
		SmokecraftGameTests.pull(player, source, 10);
		// This guards the precondition: without held smoke, the refusal below would prove nothing.
		helper.assertTrue(SmokeCasting.holdsSmoke(player), "the test needs smoke in the lungs");
		helper.assertFalse(TetradPackets.tear(player, InteractionHand.MAIN_HAND, 0), "no tearing mid breath");
		helper.assertFalse(SpellTetradItem.contents(tetrad).page(0).isEmpty(), "the page stays written");

		// The smoke state kept for this player's UUID is dropped once the check is done.
		SmokeCasting.forget(player.getUUID());
		helper.succeed();
	}
}
