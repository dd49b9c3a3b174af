package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemPrograms;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.Check;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramRecipes;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;

/**
 * The program table: a block the player edits, the {@link ProgramEdit} it applies, the place
 * markers that point it at a place, and how a program runs on a bound golem.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
@SuppressWarnings("unused")
public final class ProgramTableGameTests {

    /**
     * With prefixing turned off, this is the structure name as it is, not joined to the class
     * name.
     */
    private static final String TEMPLATE = "empty";

    private ProgramTableGameTests() {}

    /** A program table placed at {@code at}, with the block entity behind it. */
    private static ProgramTableBlockEntity table(GameTestHelper helper, BlockPos at) {
        helper.setBlock(at, ProgramBlocks.PROGRAM_TABLE.get());
        return (ProgramTableBlockEntity) helper.getBlockEntity(at);
    }

    /** Right click with the main hand on the {@code face} of {@code relative}, as a player does. */
    private static void click(
            GameTestHelper helper, ServerPlayer player, BlockPos relative, Direction face) {
        BlockPos pos = helper.absolutePos(relative);
        // The hit is placed at the block's center with inside false, and it goes through the
        // player's game mode, so both item and block use run as for a real click.
        player.gameMode.useItemOn(
                player,
                helper.getLevel(),
                player.getMainHandItem(),
                InteractionHand.MAIN_HAND,
                new BlockHitResult(Vec3.atCenterOf(pos), face, pos, false));
    }

    /** A fake player with the given name. */
    private static ServerPlayer editor(GameTestHelper helper, String name) {
        // A random id gives each call a new profile, so the factory does not hand back a fake
        // player from another test with its held item or shift state.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    /** Types {@code number} at block {@code index}, top level, as the editor screen sends it. */
    private static int number(
            ProgramTableBlockEntity table, ServerPlayer player, int index, int number) {
        // The number is read back from the table, so the result is what was stored after clamping,
        // not what was typed.
        table.apply(ProgramEdit.number(ProgramPath.top(index), number), player, ItemStack.EMPTY);
        return table.program().blocks().get(index).number();
    }

    /** Points place {@code corner} of block {@code index}, top level, with {@code carried}, as the screen does. */
    private static boolean place(
            ProgramTableBlockEntity table,
            ServerPlayer player,
            int index,
            int corner,
            ItemStack carried) {
        // The result tells whether the table accepted the edit; carried is the stack the screen
        // would report under the cursor.
        return table.apply(ProgramEdit.place(ProgramPath.top(index), corner), player, carried);
    }

    /** Drops the stack in {@code carried} on block {@code index}, top level, as the screen does. */
    private static boolean filter(
            ProgramTableBlockEntity table, ServerPlayer player, int index, ItemStack carried) {
        return table.apply(ProgramEdit.filter(ProgramPath.top(index)), player, carried);
    }

    /**
     * Right clicking a block with the place marker stores the block, the face struck and the world
     * it is in; the program table never overwrites it, and shift with a click in the air clears it.
     */
    @GameTest(template = TEMPLATE)
    public static void placeMarkerStoresAndClearsAPlace(GameTestHelper helper) {
        BlockPos chest = new BlockPos(2, 1, 2);
        helper.setBlock(chest, Blocks.CHEST);
        table(helper, new BlockPos(6, 1, 6));

        ServerPlayer player = editor(helper, "marker-holder");
        ItemStack marker = new ItemStack(ProgramBlocks.PLACE_MARKER.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, marker);

        // A click on a chest stores the chest and the face that was struck.
        click(helper, player, chest, Direction.NORTH);
        // The expected place holds the level's dimension and the absolute position, not the
        // test-relative one, along with the face.
        MarkedPlace stored =
                new MarkedPlace(GlobalPos.of(helper.getLevel().dimension(), helper.absolutePos(chest)), Direction.NORTH);
        helper.assertTrue(stored.equals(marker.get(ProgramBlocks.MARKED_PLACE.get())),
                "a click on a chest should store it with the north face, got "
                        + marker.get(ProgramBlocks.MARKED_PLACE.get()));

        // A click on the program table does not overwrite it: the table is where markers go.
        click(helper, player, new BlockPos(6, 1, 6), Direction.UP);
        helper.assertTrue(stored.equals(marker.get(ProgramBlocks.MARKED_PLACE.get())),
                "the program table is where markers go, it never overwrites one");

        // A plain click in the air keeps the place.
        BlockPos above = helper.absolutePos(new BlockPos(4, 40, 4));
        // Standing forty blocks up and looking straight up (pitch -90) leaves no block for the use
        // ray to hit, so the next use is a click in the air rather than on a block.
        player.moveTo(above.getX() + 0.5, above.getY(), above.getZ() + 0.5, 0.0F, -90.0F);
        // The item's own use is called here, not useItemOn, because a click in the air has no
        // block to hit.
        marker.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertTrue(marker.has(ProgramBlocks.MARKED_PLACE.get()),
                "a plain click in the air keeps the place");

        // Shift and clicking in the air clears the place.
        player.setShiftKeyDown(true);
        marker.use(helper.getLevel(), player, InteractionHand.MAIN_HAND);
        helper.assertFalse(marker.has(ProgramBlocks.MARKED_PLACE.get()),
                "shift and a click in the air should clear the marker");
        helper.succeed();
    }

    /** The table's program, with places, filters and nested bodies, comes back from its saved NBT. */
    @GameTest(template = TEMPLATE)
    public static void programTableKeepsBlocksThroughNbt(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper, new BlockPos(4, 1, 4));
        // 99 is asked for and 64 is stored, so the assertions below read the clamped number.
        ProgramBlock put =
                GolemTestKit.block(helper, BlockKind.PUT, 99, new BlockPos(1, 1, 1)).withFilter(new ItemStack(Items.COBBLESTONE));
        // 64 seconds is asked for and 60 is stored.
        ProgramBlock go = GolemTestKit.block(helper, BlockKind.GO, 64);
        table.setProgram(new Program(List.of(
                put, ProgramTestKit.wrap(ProgramBlock.of(BlockKind.REPEAT).withNumber(5), go))));
        // The numbers are clamped as they are set.
        helper.assertTrue(put.number() == 64, "a count stops at 64, got " + put.number());
        helper.assertTrue(go.number() == 60, "seconds stop at 60, got " + go.number());

        // The table is saved and loaded into a fresh block entity built on the same position and
        // state, so only what the NBT holds can come back.
        CompoundTag saved = table.saveWithoutMetadata(helper.getLevel().registryAccess());
        ProgramTableBlockEntity loaded = new ProgramTableBlockEntity(table.getBlockPos(), table.getBlockState());
        loaded.loadWithComponents(saved, helper.getLevel().registryAccess());

        List<ProgramBlock> blocks = loaded.program().blocks();
        helper.assertTrue(
                blocks.size() == 2 && blocks.get(0).kind() == BlockKind.PUT && blocks.get(0).number() == 64,
                "block 1 should come back as Put 64");
        helper.assertTrue(blocks.get(0).a().equals(put.a()), "the place should come back with the block");
        helper.assertTrue(blocks.get(0).filter().is(Items.COBBLESTONE), "the filter should come back");

        ProgramBlock repeat = blocks.get(1);
        helper.assertTrue(
                repeat.kind() == BlockKind.REPEAT && repeat.number() == 5, "the repeat should come back with 5 turns");
        helper.assertTrue(
                repeat.body().size() == 1 && repeat.body().getFirst().number() == 60,
                "the Go 60 inside the repeat should come back");
        helper.succeed();
    }

    /**
     * A number typed into a block is clamped to the range its kind reads, when the screen types it:
     * a count stays in 0..64, seconds in 0..60, a repeat in 1..64, and a kind without a number
     * keeps 0.
     */
    @GameTest(template = TEMPLATE)
    public static void numberFollowsTheRangeOfTheBlockKind(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper, new BlockPos(4, 1, 4));
        table.setProgram(new Program(List.of(
                ProgramBlock.of(BlockKind.PUT),
                ProgramBlock.of(BlockKind.GO),
                ProgramBlock.of(BlockKind.BREAK),
                ProgramBlock.of(BlockKind.WAIT),
                ProgramBlock.of(BlockKind.REPEAT))));

        ServerPlayer player = editor(helper, "number-editor");
        int most = number(table, player, 0, 1000);
        int least = number(table, player, 0, -5);
        helper.assertTrue(most == 64 && least == 0,
                "a count stays in 0..64, got " + most + " and " + least);
        helper.assertTrue(number(table, player, 1, 1000) == 60, "Go stops at 60 s");

        // A kind with no number reads none: typing one changes nothing.
        helper.assertTrue(number(table, player, 2, 5) == 0, "Break has no number");
        // The lowest int checks that the clamp still lands on 0 at the very bottom of the range.
        helper.assertTrue(number(table, player, 3, Integer.MIN_VALUE) == 0,
                "negative seconds stop at 0");

        // A repeat turns once at least and 64 times at most.
        int once = number(table, player, 4, 0);
        // Typing 0 reads back 1 and typing 100 reads back 64.
        int often = number(table, player, 4, 100);
        helper.assertTrue(once == 1 && often == 64,
                "a repeat turns 1..64 times, got " + once + " and " + often);
        helper.succeed();
    }

    /**
     * Each kind takes only the places and the filter it reads, so a marker and a stack land on the
     * block that uses them and are refused by the one that does not. The marker stays with the
     * player and the filter is a ghost copy of a single count.
     */
    @GameTest(template = TEMPLATE)
    public static void aBlockTakesOnlyThePlacesAndTheFilterItReads(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper, new BlockPos(4, 1, 4));
        table.setProgram(new Program(List.of(
                ProgramBlock.of(BlockKind.GO), // one place
                ProgramBlock.of(BlockKind.WAIT), // nothing
                ProgramBlock.of(BlockKind.FOR_EACH), // two places
                ProgramBlock.of(BlockKind.IF).withCheck(Check.HAS_ITEM), // a place and a filter
                ProgramBlock.of(BlockKind.IF).withCheck(Check.DAY), // nothing
                ProgramBlock.of(BlockKind.PUT)))); // a filter

        ServerPlayer player = editor(helper, "block-editor");
        ItemStack marker = GolemTestKit.marker(helper, new BlockPos(1, 1, 1), Direction.UP);
        ItemStack cobblestone = new ItemStack(Items.COBBLESTONE, 5);

        // Corner 0 is place A and corner 1 is place B, so Go must accept the first and refuse the
        // second.
        helper.assertTrue(place(table, player, 0, 0, marker) && !place(table, player, 0, 1, marker),
                "Go reads only place A");
        helper.assertFalse(place(table, player, 1, 0, marker), "Wait reads no place");
        helper.assertTrue(place(table, player, 2, 1, marker), "For each reads place B");
        helper.assertTrue(place(table, player, 3, 0, marker), "a container check reads place A");
        helper.assertFalse(place(table, player, 4, 0, marker), "a day check reads no place");
        // With && the container check is tried only if Put accepted; block 3 then holds both a
        // place and a filter.
        helper.assertTrue(filter(table, player, 5, cobblestone) && filter(table, player, 3, cobblestone),
                "Put and a container check read the filter");
        helper.assertFalse(filter(table, player, 1, cobblestone), "Wait reads no filter");

        // The marker is read, not taken, and the filter is a ghost copy of a single count.
        helper.assertTrue(marker.getCount() == 1 && marker.has(ProgramBlocks.MARKED_PLACE.get()),
                "the marker stays with the player");
        // The player's stack keeps its 5 while the table holds a single count.
        helper.assertTrue(cobblestone.getCount() == 5 && table.program().blocks().get(5).filter().getCount() == 1,
                "the filter is a ghost copy, the stack stays with the player");

        // An empty hand clears the place at the slot.
        helper.assertTrue(place(table, player, 0, 0, ItemStack.EMPTY)
                && table.program().blocks().getFirst().a().isEmpty(), "an empty hand clears the place");
        helper.succeed();
    }

    /**
     * A block missing its places, or whose place is in another world, is skipped without a journal
     * entry, and the program goes on to the next block: the Go after them still moves the golem.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void blocksWithoutTheirPlacesOrFromAnotherWorldAreSkipped(GameTestHelper helper) {
        ClayGolemEntity golem = ProgramTestKit.worker(helper, ItemStack.EMPTY);
        BlockPos chest = new BlockPos(7, 1, 1);
        BlockPos spot = new BlockPos(7, 0, 7);
        helper.setBlock(chest, Blocks.CHEST);
        // The same position as the real chest, so the world is the only thing wrong with this
        // place.
        MarkedPlace nether = new MarkedPlace(GlobalPos.of(Level.NETHER, helper.absolutePos(chest)), Direction.UP);
        // The first three blocks each lack something: Break has no place, For each has one corner
        // of its two, and Take points into the nether. Only the Go can move the golem.
        ProgramTestKit.program(
                helper,
                ProgramBlock.of(BlockKind.BREAK),
                GolemTestKit.block(helper, BlockKind.FOR_EACH, 0, new BlockPos(4, 1, 4)),
                ProgramBlock.of(BlockKind.TAKE).withPlace(0, Optional.of(nether)),
                GolemTestKit.block(helper, BlockKind.GO, 30, spot));
        GolemTestKit.bind(helper, golem, ProgramTestKit.TABLE);
        // The check is retried each tick until it passes or the 400 ticks run out, which gives the
        // golem time to walk to the spot.
        helper.succeedWhen(() -> {
            // Only the Go after all three moved it: nothing aborted, the golem reached the spot
            // and its journal holds no failure.
            helper.assertTrue(
                    ProgramTestKit.near(helper, golem, spot),
                    "Break without a place, For each with one corner and Take in the nether "
                            + "are skipped, the golem goes on to the Go block");
            // Every program_ key but program_start counts as a failure, since program_start is
            // logged when the program begins even on a clean run.
            List<String> failed = ProgramTestKit.keys(golem).stream()
                    .filter(key -> key.startsWith("quasium.golem.log.program_") && !key.endsWith("program_start"))
                    .toList();
            helper.assertTrue(failed.isEmpty(), "a skipped block leaves nothing in the journal, got " + failed);
        });
    }

    /** A clay golem binds to a table and runs it once the table holds a block. */
    @GameTest(template = TEMPLATE)
    public static void clayGolemRunsATableWithOneBlock(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(6, 1, 6);
        ProgramTableBlockEntity table = table(helper, at);
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(2, 1, 2));

        GolemTestKit.bind(helper, golem, at);
        helper.assertTrue(table.golems().contains(golem.getUUID()), "the staff binds a clay golem to the table");
        helper.assertTrue(
                helper.absolutePos(at).equals(GolemPrograms.table(golem)), "the bound table is the golem's program");
        // The golem is bound but the table holds no block yet, so nothing runs.
        helper.assertFalse(GolemPrograms.running(golem), "an empty table runs nothing");

        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 5);
        helper.assertTrue(GolemPrograms.running(golem), "one Wait block is a program");
        helper.succeed();
    }

    /**
     * A calloud golem runs no program: the staff picks it up but the table refuses the pair, so the
     * table stays without golems and the golem has no program.
     */
    @GameTest(template = TEMPLATE)
    public static void calloudGolemCannotBindToATable(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos at = new BlockPos(6, 1, 6);
        ProgramTableBlockEntity table = table(helper, at);
        // One block, so the table is not empty: only the pairing check keeps the golem from it.
        GolemTestKit.appendBlock(helper, table, BlockKind.WAIT, 0);

        CalloudGolemEntity golem = helper.spawn(CalloudGolems.CALLOUD_GOLEM.get(), new BlockPos(2, 1, 2));
        ServerPlayer keeper = GolemTestKit.bind(helper, golem, at);
        // The staff must hold this golem's id; otherwise an empty table list could come from the
        // staff, not from the table's refusal.
        helper.assertTrue(
                golem.getUUID().equals(keeper.getMainHandItem().get(MarkBlocks.STAFF_GOLEM.get())),
                "the staff should pick the calloud golem, so the refusal comes from the table"
                        + " and not from an empty staff");
        helper.assertTrue(
                table.golems().isEmpty(), "a calloud golem does not run programs, the staff refuses the pair");
        helper.assertTrue(
                GolemPrograms.table(golem) == null && !GolemPrograms.running(golem), "a calloud golem has no program");
        golem.discard();
        helper.succeed();
    }

    /**
     * The table keeps copies of the markers and filters set on it, so breaking it drops neither a
     * marker nor the filter stack.
     */
    @GameTest(template = TEMPLATE)
    public static void aTableKeepsCopiesSoNothingDropsWhenItBreaks(GameTestHelper helper) {
        BlockPos at = new BlockPos(4, 1, 4);
        ProgramTableBlockEntity table = table(helper, at);
        table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.PUT))));
        ServerPlayer player = editor(helper, "table-breaker");

        // A blank marker is not a place, so it sets none.
        helper.assertFalse(place(table, player, 0, 0, new ItemStack(ProgramBlocks.PLACE_MARKER.get())),
                "a blank marker sets no place");
        helper.assertTrue(place(table, player, 0, 0, GolemTestKit.marker(helper, new BlockPos(1, 1, 1), Direction.UP)),
                "a marker with a place sets it");
        helper.assertTrue(filter(table, player, 0, new ItemStack(Items.COBBLESTONE, 5)), "a stack sets the ghost filter");

        // Breaking the table drops its contents if it has any; both checks look within 2 blocks
        // for a marker or a cobblestone item.
        helper.destroyBlock(at);
        helper.assertItemEntityNotPresent(ProgramBlocks.PLACE_MARKER.get(), at, 2.0);
        helper.assertItemEntityNotPresent(Items.COBBLESTONE, at, 2.0);
        helper.succeed();
    }

    /**
     * Placing a program table does not earn the smoke mark's place advancement, while placing a
     * harvest mark does.
     */
    @GameTest(template = TEMPLATE)
    public static void placingAProgramTableIsNotPlacingASmokeMark(GameTestHelper helper) {
        ServerPlayer builder = AdvancementTestKit.realPlayer(helper, "table-builder");

        BlockPos table = new BlockPos(2, 1, 2);
        // Setting the block does not run setPlacedBy, so it is called by hand with the builder, as
        // placing the item would.
        helper.setBlock(table, ProgramBlocks.PROGRAM_TABLE.get());
        ProgramBlocks.PROGRAM_TABLE.get()
                .setPlacedBy(
                        helper.getLevel(),
                        helper.absolutePos(table),
                        helper.getBlockState(table),
                        builder,
                        ItemStack.EMPTY);
        // The table is placed and nothing is smoked: the smoke mark's own advancement must stay.
        helper.assertFalse(
                AdvancementTestKit.earned(builder, "smokecraft/mark_place"),
                "a program table is not a smoke mark");

        // The same builder places a mark next, so a pass here also shows this player can earn the
        // advancement at all, and that the check above did not pass by default.
        BlockPos mark = new BlockPos(5, 1, 5);
        helper.setBlock(mark, MarkBlocks.HARVEST_MARK.get());
        MarkBlocks.HARVEST_MARK.get()
                .setPlacedBy(
                        helper.getLevel(),
                        helper.absolutePos(mark),
                        helper.getBlockState(mark),
                        builder,
                        ItemStack.EMPTY);
        helper.assertTrue(
                AdvancementTestKit.earned(builder, "smokecraft/mark_place"),
                "a harvest mark is");
        helper.succeed();
    }

    /**
     * A player who already stands past the anvil step learns the table and marker recipes through
     * the carry-over on login; a player before that step learns nothing.
     */
    @GameTest(template = TEMPLATE)
    public static void oldSavesPastTheAnvilGetTheProgramRecipesOnLogin(GameTestHelper helper) {
        ServerPlayer veteran = AdvancementTestKit.realPlayer(helper, "anvil-veteran");
        AdvancementTestKit.complete(veteran, "progression/obtained_anvil");
        ServerPlayer newcomer = AdvancementTestKit.realPlayer(helper, "anvil-newcomer");

        List<ResourceLocation> recipes = List.of(
                ResourceLocation.fromNamespaceAndPath("quasium", "program_table"),
                ResourceLocation.fromNamespaceAndPath("quasium", "place_marker"));
        // The veteran must not know the recipes beforehand, or the check after carryOver proves
        // nothing.
        helper.assertFalse(
                recipes.stream().anyMatch(veteran.getRecipeBook()::contains),
                "the veteran knew the program recipes before logging in");

        // carryOver is called directly in place of a login. The newcomer never completed the anvil
        // step, so it has nothing to carry over.
        ProgramRecipes.carryOver(veteran);
        ProgramRecipes.carryOver(newcomer);
        helper.assertTrue(
                recipes.stream().allMatch(veteran.getRecipeBook()::contains),
                "a save past the anvil step should learn the table and marker recipes");
        helper.assertFalse(
                recipes.stream().anyMatch(newcomer.getRecipeBook()::contains),
                "a newcomer before the anvil step learns nothing");
        helper.succeed();
    }
}
