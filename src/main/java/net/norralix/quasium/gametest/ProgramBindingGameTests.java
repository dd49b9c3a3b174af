package net.norralix.quasium.gametest;

import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.GolemJournal;
import net.norralix.quasium.golem.GolemPrograms;
import net.norralix.quasium.golem.MarkType;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * The program table and the golems bound to it: saving and loading, edits,
 * reach and binding to another table.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramBindingGameTests {

    private ProgramBindingGameTests() {
    }

    /** After saving and loading, the golem still stands at the block it saved. */
    @GameTest(template = "empty", timeoutTicks = 600)
    public static void saveAndLoadKeepsTheBlock(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos near = new BlockPos(1, 0, 7);
        BlockPos far = new BlockPos(7, 0, 7);
        BlockPos at = new BlockPos(0, 1, 8);
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, at);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, near);
        // Block 2 gets 60 where block 1 gets 0; the test relies on the golem staying at block 2
        // long enough to be saved there.
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 60, far);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));
        GolemTestKit.bind(helper, golem, at);

        // A one-element array so the reloaded golem can pass from one sequence step to the next.
        ClayGolemEntity[] copy = new ClayGolemEntity[1];
        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, far) <= 1.5,
                "the golem should reach block 2's spot"))
            .thenExecute(() -> {
                // Read from the original golem before the reload, so the path is the one written
                // into the saved tag.
                List<Integer> path = ProgramTestKit.savedPath(golem);
                copy[0] = ProgramTestKit.reload(helper, golem, ProgramTestKit.saved(golem));
                // The golem is waiting at block 2, so the saved path points at it.
                helper.assertTrue(path.equals(List.of(1)),
                    "the golem should save block 2, saved path " + path);
            })
            // Starting over would walk it back to block 1 first.
            .thenExecuteFor(80, () -> helper.assertTrue(copy[0] != null
                && ProgramTestKit.away(helper, copy[0], far) <= 2.0,
                "the loaded golem should keep standing at block 2 instead of starting over"))
            .thenSucceed();
    }

    /** Block 1 loses its place while the golem waits at block 2: the run starts over, skips block 1 and keeps the golem at block 2. */
    @GameTest(template = "empty", timeoutTicks = 600)
    public static void aBlockThatLostItsPlaceIsSkippedAfterTheEdit(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(0, 1, 8);
        BlockPos first = new BlockPos(1, 0, 7);
        BlockPos second = new BlockPos(7, 0, 7);
        BlockPos third = new BlockPos(7, 0, 1);
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, at);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, first);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 60, second);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, third);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));
        GolemTestKit.bind(helper, golem, at);

        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, golem, second) <= 1.5,
                "the golem should reach block 2's spot"))
            // While it stands at block 2, block 1 loses its place.
            .thenExecute(() -> table.setProgram(table.program()
                .replace(ProgramPath.top(0), first0 -> first0.withPlace(0, Optional.empty())).orElseThrow()))
            .thenExecuteFor(80, () -> helper.assertTrue(
                ProgramTestKit.away(helper, golem, second) <= 2.0,
                "the edit starts over, block 1 without its place is skipped "
                    + "and block 2 keeps the golem there"))
            .thenExecute(() -> helper.assertTrue(ProgramTestKit.savedPath(golem).equals(List.of(1)),
                "the cursor is back on block 2, saved " + ProgramTestKit.savedPath(golem)))
            .thenSucceed();
    }

    /**
     * {@link MarkedPlace}s beyond the table's reach drop out, and a golem bound
     * far from the table still runs it, and finds it again after it forgot its
     * table.
     */
    @GameTest(template = "wide", batch = "golem_short_reach")
    public static void farMarkersDropOutAndAFarGolemStillFindsItsTable(GameTestHelper helper) {
        // 41 blocks from the golem below.
        BlockPos at = new BlockPos(1, 1, 1);
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, at);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, new BlockPos(25, 0, 25));
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, new BlockPos(20, 0, 20));
        MarkedPlace far = GolemTestKit.place(helper, new BlockPos(25, 0, 25), Direction.UP);
        MarkedPlace kept = GolemTestKit.place(helper, new BlockPos(20, 0, 20), Direction.UP);
        // From the table at (1, 1, 1): (25, 0, 25) is sqrt(24² + 1 + 24²) ≈ 34 blocks and (20, 0,
        // 20) is sqrt(19² + 1 + 19²) ≈ 27, so this batch's reach falls between those two
        // distances.
        helper.assertTrue(!table.reaches(far) && table.reaches(kept),
            "a place 34 blocks from the table drops out, one 27 blocks away stays");

        // (30, 1, 30) is sqrt(29² + 29²) ≈ 41 blocks from the table, farther than the place that
        // dropped out.
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(30, 1, 30));
        GolemTestKit.bind(helper, golem, at);
        helper.assertTrue(helper.absolutePos(at).equals(GolemPrograms.table(golem)),
            "a golem bound 41 blocks away runs the table");

        // Saved without its attachments, the golem loads without its table binding.
        CompoundTag tag = ProgramTestKit.saved(golem);
        // NeoForge keeps data attachments under this key; dropping it loses the binding and the
        // cursor, so the table can only be found again by search.
        tag.remove("neoforge:attachments");
        ClayGolemEntity copy = ProgramTestKit.reload(helper, golem, tag);
        helper.assertTrue(helper.absolutePos(at).equals(GolemPrograms.table(copy)),
            "a golem that forgot its table finds it 41 blocks away");
        // Finding the table is not enough; the golem has to run it too.
        helper.assertTrue(GolemPrograms.running(copy), "and runs it");
        copy.discard();
        helper.succeed();
    }

    /** Binding a golem to a second Program Table unbinds it from the first. */
    @GameTest(template = "empty")
    public static void bindingToASecondTableUnbindsTheFirst(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos first = new BlockPos(0, 1, 8);
        BlockPos second = new BlockPos(8, 1, 8);
        ProgramTableBlockEntity old = GolemTestKit.programTable(helper, first);
        ProgramTableBlockEntity fresh = GolemTestKit.programTable(helper, second);
        GolemTestKit.appendBlock(helper, old, BlockKind.WAIT, 5);
        GolemTestKit.appendBlock(helper, fresh, BlockKind.WAIT, 5);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
        // The test expects the golem to end up bound to the second table of the two.
        GolemTestKit.bind(helper, golem, first, second);

        helper.assertTrue(fresh.golems().contains(golem.getUUID()) && !old.golems().contains(golem.getUUID()),
            "binding to a second table should unbind the first");
        helper.assertTrue(helper.absolutePos(second).equals(GolemPrograms.table(golem)),
            "the golem runs the second table");
        // The unbinding is written to the golem's journal with the old table's position.
        String firstAt = helper.absolutePos(first).toShortString();
        helper.assertTrue(golem.journal().entries().stream()
                .anyMatch(entry -> entry.key().equals("quasium.golem.log.unbound")
                    && entry.args().contains(firstAt)),
            "the unbinding goes to the journal, got " + golem.journal().entries().stream()
                .map(GolemJournal.Entry::key).toList());
        helper.succeed();
    }

    /** A golem standing far from its Program Table does not see it: the binding survives, the run does not. */
    @GameTest(template = "empty")
    public static void aGolemTooFarFromItsTableWaitsForIt(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(0, 1, 8);
        GolemTestKit.appendBlock(helper, GolemTestKit.programTable(helper, at),
            BlockKind.WAIT, 5);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
        GolemTestKit.bind(helper, golem, at);
        helper.assertTrue(GolemPrograms.running(golem), "a golem near its table runs it");

        // Lifted far above the table: the binding still names it (so it comes back when brought near) but
        // the golem does not see it at that distance, so it runs nothing until it moves back within reach.
        Vec3 home = golem.position();
        // Gravity off so the golem stays at the height it is put at rather than falling back
        // within reach.
        golem.setNoGravity(true);
        // Six blocks past the program reach, so the check does not sit on the boundary.
        int beyond = GolemBindings.reach(MarkType.PROGRAM) + 6;
        golem.teleportTo(home.x, home.y + beyond, home.z);
        helper.assertFalse(GolemPrograms.running(golem),
            beyond + " blocks from its table the golem does not see it, as the staff says");

        golem.teleportTo(home.x, home.y, home.z);
        // Restored so later ticks see the golem as it was before it was lifted.
        golem.setNoGravity(false);
        helper.assertTrue(helper.absolutePos(at).equals(GolemPrograms.table(golem)),
            "back near the table the golem runs it again");
        helper.succeed();
    }

    /** Binding elsewhere unbinds the old table even when it is beyond the golem's search. */
    @GameTest(template = "empty")
    public static void bindingElsewhereUnbindsATableBeyondTheSearch(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        // The golem at (4, 1, 4) is about 79 blocks from this table, almost all of it vertical.
        BlockPos high = new BlockPos(1, 80, 1);
        BlockPos near = new BlockPos(8, 1, 8);
        ProgramTableBlockEntity first = GolemTestKit.programTable(helper, high);
        ProgramTableBlockEntity second = GolemTestKit.programTable(helper, near);
        GolemTestKit.appendBlock(helper, first, BlockKind.WAIT, 5);
        GolemTestKit.appendBlock(helper, second, BlockKind.WAIT, 5);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
        GolemTestKit.bind(helper, golem, high, near);

        // The first table is 79 blocks away, beyond the search, and is still unbound.
        helper.assertTrue(first.golems().isEmpty(), "binding to a second table unbinds the first one 79 blocks away");
        helper.assertTrue(helper.absolutePos(near).equals(GolemPrograms.table(golem)),
            "the golem runs the second table");
        helper.succeed();
    }

    /** A table that still lists a golem bound elsewhere forgets it, and the golem does not take that table up. */
    @GameTest(template = "empty")
    public static void aStaleTableIsForgottenNotFollowed(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos staleAt = new BlockPos(0, 1, 8);
        BlockPos currentAt = new BlockPos(8, 1, 8);
        ProgramTableBlockEntity stale = GolemTestKit.programTable(helper, staleAt);
        GolemTestKit.appendBlock(helper, stale, BlockKind.WAIT, 5);
        GolemTestKit.appendBlock(helper, GolemTestKit.programTable(helper, currentAt), BlockKind.WAIT, 5);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(4, 1, 4));
        GolemTestKit.bind(helper, golem, currentAt);

        // The stale table is made to list the golem by hand.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // A save and load round trip writes the Golems list straight into the table, so it lists
        // the golem without the golem being bound to it.
        CompoundTag old = stale.saveCustomOnly(registries);
        ListTag golems = new ListTag();
        // The UUID is stored as an NBT int array, the form the table reads back.
        golems.add(NbtUtils.createUUID(golem.getUUID()));
        old.put("Golems", golems);
        stale.loadCustomOnly(old, registries);

        // With its current table gone, the golem must not fall back to the stale one.
        helper.destroyBlock(currentAt);
        helper.succeedWhen(() -> {
            helper.assertTrue(stale.golems().isEmpty(), "a binding the golem was moved away from is forgotten");
            helper.assertTrue(GolemPrograms.table(golem) == null, "the golem does not pick the stale table up");
        });
    }

    /** A cursor saved in the old row and block form still loads: kept table, top of the program. */
    @GameTest(template = "empty", timeoutTicks = 600)
    public static void anOldSavedCursorLoadsKeepsItsTableAndStartsAtTheTop(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(0, 1, 8);
        BlockPos first = new BlockPos(7, 0, 1);
        BlockPos second = new BlockPos(1, 0, 7);
        ProgramTableBlockEntity table = GolemTestKit.programTable(helper, at);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 0, first);
        GolemTestKit.appendBlock(helper, table, BlockKind.GO, 60, second);

        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));
        GolemTestKit.bind(helper, golem, at);

        CompoundTag tag = ProgramTestKit.saved(golem);
        // The cursor lives in the golem's attachments under its own key.
        CompoundTag cursor = tag.getCompound("neoforge:attachments").getCompound("quasium:program_cursor");
        // An old-form cursor: the table pointer and a row number it can no
        // longer read (block 3 is past this two-block program).
        cursor.remove("path");
        cursor.remove("frames");
        // The row and block numbers point past the end of this two-block program, so only a fresh
        // start at the top can give a valid cursor.
        cursor.putInt("row", 1);
        cursor.putInt("block", 3);
        cursor.putIntArray("origin", new int[] {1, 1, 1});

        ClayGolemEntity copy = ProgramTestKit.reload(helper, golem, tag);
        helper.assertTrue(helper.absolutePos(at).equals(GolemPrograms.table(copy)),
            "a golem with an old cursor keeps its table");
        // Watch which block the golem reaches first: using the old row number
        // would start it at block 2.
        boolean[] secondFirst = {false};
        boolean[] firstSeen = {false};
        helper.onEachTick(() -> {
            // firstSeen is updated before secondFirst, so a tick on which the golem is near both
            // counts as reaching the first block first.
            firstSeen[0] |= ProgramTestKit.away(helper, copy, first) <= 1.5;
            secondFirst[0] |= !firstSeen[0] && ProgramTestKit.away(helper, copy, second) <= 1.5;
        });
        helper.startSequence()
            .thenWaitUntil(() -> helper.assertTrue(firstSeen[0], "the old cursor starts at the top block"))
            .thenWaitUntil(() -> helper.assertTrue(ProgramTestKit.away(helper, copy, second) <= 1.5,
                "and goes on to block 2"))
            .thenExecute(() -> helper.assertFalse(secondFirst[0], "the old row number is not used"))
            .thenSucceed();
    }

    /** A block whose place is beyond the table's reach is skipped. */
    @GameTest(template = "empty", batch = "golem_short_reach", timeoutTicks = 400)
    public static void aBlockWhosePlaceIsBeyondTheTableReachIsSkipped(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos spot = new BlockPos(7, 0, 7);
        ProgramTestKit.program(helper,
            // A place beyond the short reach of this batch.
            GolemTestKit.block(helper, BlockKind.GO, 0, new BlockPos(48, 0, 8)),
            GolemTestKit.block(helper, BlockKind.GO, 30, spot));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);

        helper.succeedWhen(() -> {
            helper.assertTrue(ProgramTestKit.away(helper, golem, spot) <= 1.5,
                "the golem should skip the far Go and walk to the near one");
            // The unreachable log key would mean the golem tried the far block before skipping it.
            helper.assertFalse(ProgramTestKit.keys(golem).contains("quasium.golem.log.program_unreachable"),
                "a place out of reach is skipped, not tried");
        });
    }
}
