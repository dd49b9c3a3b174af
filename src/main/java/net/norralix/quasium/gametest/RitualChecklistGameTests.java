package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualChecklist;
import net.norralix.quasium.ritual.brazier.RitualPreview;
import net.norralix.quasium.ritual.brazier.RitualStart;

/**
 * End to end checks for the ritual checklist and the in-world preview of a prepared circle.
 * The checklist is judged against the live world, like the ignition it refuses, and the preview
 * has to survive the brazier's own update packet.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RitualChecklistGameTests {

	private static final String TEMPLATE = "empty";

	/**
	 * Delay in ticks before the preview is read, both after placing the circle and again after the
	 * catalyst is cleared.
	 */
	private static final int PREVIEW_WAIT = 12;

	private RitualChecklistGameTests() {
	}

	/** Every missing requirement is named at once, not found by cycling. */
	@GameTest(template = TEMPLATE)
	public static void checklistListsEveryMissingRequirementAtOnce(final GameTestHelper helper) {
		final RitualTestKit kit = new RitualTestKit(helper);
		// Only this test places this stone, and this test alone expects the platform report to
		// fail.
		helper.setBlock(new BlockPos(3, 1, 3), Blocks.STONE);
		kit.pedestal(4, 1, new ItemStack(RitualRegistry.DREAM_QUARTZ.get()));
		// The empty pedestal is where the preview ghost appears and the reason the pedestal check
		// fails. The filled one passes, so the pedestal key is in both lists.
		kit.pedestal(4, 7, ItemStack.EMPTY);
		// Menthol 32 of 32 passes and dew 10 of 32 fails, so the note report is also in both
		// lists.
		kit.jar(1, 1, NoteType.MENTHOL, 32);
		kit.jar(7, 1, NoteType.DEW, 10);
		final RitualBrazierBlockEntity brazier = kit.brazier(new ItemStack(Items.AMETHYST_BLOCK));

		final ServerPlayer asker = kit.participant(4.5, 6.5, 20);
		final RitualChecklist.Result result = RitualChecklist.of(helper.getLevel(), brazier, asker);

		// Keys are sorted and duplicates are kept, so the comparison ignores check order but still
		// counts repeated lines.
		final List<String> failing = result.checks().stream()
				.filter(check -> !check.ok()).map(check -> key(check.line())).sorted().toList();
		final List<String> passing = result.checks().stream()
				.filter(RitualChecklist.Check::ok).map(check -> key(check.line())).sorted().toList();
		helper.assertValueEqual(failing, List.of(
				"quasium.ritual.check.kaif_or_clear",
				"quasium.ritual.check.pedestal",
				"quasium.ritual.check.research",
				"quasium.ritual.report.note",
				"quasium.ritual.report.platform"), "failing checks");
		helper.assertValueEqual(passing, List.of(
				"quasium.ritual.check.catalyst",
				"quasium.ritual.check.pedestal",
				"quasium.ritual.report.note"), "passing checks");

		// The pedestal line names the one thing still missing, not the whole recipe again.
		final Component pedestals = result.checks().stream()
				.filter(check -> !check.ok() && key(check.line()).equals("quasium.ritual.check.pedestal"))
				.findFirst().orElseThrow().refusal();
		// Keys come from the whole component tree, including args and siblings, so a missing item
		// named inside an argument is still found.
		final Set<String> named = Set.copyOf(keys(pedestals));
		helper.assertTrue(named.contains("item.minecraft.phantom_membrane")
						&& !named.contains("item.quasium.dream_quartz"),
				"the pedestal refusal should name only the missing membrane, names " + named);

		// The ignite path refuses on the same facts and prints every failing line to the chat
		helper.assertFalse(RitualStart.ignite(helper.getLevel(), brazier, asker),
				"the ritual lit with half of its checklist missing");
		// With five failing checks, the chat must hold exactly five "check.no" lines. A missing or
		// duplicated line fails the test.
		helper.assertTrue(kit.chat().stream().filter(line -> key(line).equals("quasium.ritual.check.no")).count()
						== failing.size(),
				"a refused ignite should print every missing line to the chat");
		kit.leave();
		helper.succeed();
	}

	/** A ready catalyst shows ghosts on the empty pedestals and bars for the notes. */
	@GameTest(template = TEMPLATE)
	public static void aReadyCatalystShowsGhostsOnEmptyPedestalsAndNoteBars(final GameTestHelper helper) {
		final RitualTestKit kit = new RitualTestKit(helper);
		kit.pedestal(4, 1, new ItemStack(RitualRegistry.DREAM_QUARTZ.get()));
		kit.pedestal(4, 7, ItemStack.EMPTY);
		kit.jar(1, 1, NoteType.MENTHOL, 32);
		kit.jar(7, 1, NoteType.DEW, 10);
		final RitualBrazierBlockEntity brazier = kit.brazier(new ItemStack(Items.AMETHYST_BLOCK));

		// Read the preview only after the brazier has had time to refresh it
		helper.runAfterDelay(PREVIEW_WAIT, () -> {
			final RitualPreview preview = brazier.preview();
			helper.assertValueEqual(preview.ghosts(), List.of(new RitualPreview.Ghost(
							helper.absolutePos(new BlockPos(4, 1, 7)), Items.PHANTOM_MEMBRANE)), "ghosts");
			helper.assertValueEqual(Set.copyOf(preview.notes()), Set.of(
					new RitualPreview.NoteBar(NoteType.MENTHOL, 32, 32),
					new RitualPreview.NoteBar(NoteType.DEW, 10, 32)), "note bars");

			// The preview is server state reduced to a packet - the client has to see it too.
			final RitualBrazierBlockEntity client = new RitualBrazierBlockEntity(
					brazier.getBlockPos(), brazier.getBlockState());
			client.loadWithComponents(brazier.getUpdateTag(helper.getLevel().registryAccess()),
					helper.getLevel().registryAccess());
			helper.assertValueEqual(client.preview(), preview, "preview after the update packet");

			// Empty brazier, empty preview - nothing draws without an armed catalyst
			brazier.setCatalyst(ItemStack.EMPTY);
			helper.runAfterDelay(PREVIEW_WAIT, () -> {
				helper.assertTrue(brazier.preview().isEmpty(), "an empty brazier should show no ghosts");
				kit.leave();
				helper.succeed();
			});
		});
	}

	private static String key(final Component line) {
		// A line that is not translatable maps to "", which matches none of the expected keys.
		return line.getContents() instanceof TranslatableContents text ? text.getKey() : "";
	}

	/** Every translatable key in a component tree, args and siblings included. */
	private static List<String> keys(final Component component) {
		final List<String> found = new ArrayList<>();
		// Args are searched only inside translatable contents. Args that are not components, such
		// as strings or numbers, are skipped.
		if (component.getContents() instanceof TranslatableContents text) {
			found.add(text.getKey());
			for (final Object arg : text.getArgs()) {
				if (arg instanceof Component nested) {
					found.addAll(keys(nested));
				}
			}
		}
		component.getSiblings().forEach(sibling -> found.addAll(keys(sibling)));
		return found;
	}
}
