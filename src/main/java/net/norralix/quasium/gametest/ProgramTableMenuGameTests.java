/*
 * Game tests for the program table window. Each test fetches the shared table, puts a fake or
 * connected server player next to it and opens a ProgramTableMenu by hand under a chosen container
 * id. Edits then go through ProgramEditPacket.apply as if the player had sent them, naming that
 * id, and the test checks the table's program, the cursor and the inventory. Helpers build players
 * and paths, and read the program back as a list of block kinds. One test builds a client-side
 * menu from a byte buffer and feeds it the server window's data slots through a mirroring
 * synchronizer, so it can read what the client would see.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import io.netty.buffer.Unpooled;
import io.netty.channel.embedded.EmbeddedChannel;

import it.unimi.dsi.fastutil.ints.Int2ObjectOpenHashMap;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.NonNullList;
import net.minecraft.core.component.DataComponents;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.protocol.game.ServerboundContainerClickPacket;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.server.network.Filterable;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.inventory.ContainerSynchronizer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.minecraft.world.item.component.ItemContainerContents;
import net.minecraft.world.item.component.WritableBookContent;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.payload.AdvancedOpenScreenPayload;
import net.neoforged.neoforge.network.registration.ChannelAttributes;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.screen.ProgramEditPacket;
import net.norralix.quasium.screen.ProgramTableMenu;

/**
 * The program table's window (see {@link ProgramTableMenu}) and what the server does when a
 * window asks for an edit (see {@link ProgramEditPacket}).
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ProgramTableMenuGameTests {

    private static final String TEMPLATE = "empty";

    /** The table this class's tests share. */
    static final BlockPos TABLE = new BlockPos(4, 1, 4);

    /** The menu slot where the player's hotbar begins. */
    static final int HOTBAR = 28;

    private ProgramTableMenuGameTests() {
    }

    /**
     * Every test starts here, so moving TABLE moves each test's table along with the east, west
     * and north spots where players stand.
     */
    static ProgramTableBlockEntity table(GameTestHelper helper) {
        return GolemTestKit.programTable(helper, TABLE);
    }

    /** A fake player standing on the given spot. */
    static ServerPlayer player(GameTestHelper helper, String name, BlockPos standing) {
        // FakePlayerFactory keeps fake players by profile, so a fresh random UUID gives each call
        // its own player instead of one reused from another call with the same name.
        return standing(helper, FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name)),
                standing);
    }

    /**
     * A player whose connection sits on an embedded channel, registered for the advanced open
     * screen payload (see {@link BookArticleGameTests#offlinePlayer}).
     */
    private static ServerPlayer connected(GameTestHelper helper, String name, BlockPos standing) {
        // Used where a real window must open from a click, as in the claimed-table test; plain
        // fake players are enough when the menu is opened by hand.
        ServerPlayer player = BookArticleGameTests.offlinePlayer(helper, name);
        // Building an EmbeddedChannel around the connection puts it in a live pipeline, so packets
        // sent to this player have a channel to go to instead of failing.
        new EmbeddedChannel(player.connection.getConnection());
        // Adding the payload id marks the connection as accepting NeoForge's advanced open screen
        // payload, the packet that opens a menu with extra data.
        ChannelAttributes.getOrCreateAdHocChannels(player.connection.getConnection())
                .add(AdvancedOpenScreenPayload.TYPE.id());
        return standing(helper, player, standing);
    }

    /** Moves the player to stand on the given spot. */
    static ServerPlayer standing(GameTestHelper helper, ServerPlayer player, BlockPos at) {
        // absolutePos turns the structure-relative spot into world coordinates, and
        // atBottomCenterOf adds 0.5 to x and z. For TABLE.east(), relative (5, 1, 4), the feet
        // land in the middle of the top of the block below that cell.
        Vec3 spot = Vec3.atBottomCenterOf(helper.absolutePos(at));
        player.moveTo(spot.x, spot.y, spot.z);
        return player;
    }

    /** Opens the table's window for the player by hand. */
    static ProgramTableMenu open(ServerPlayer player, ProgramTableBlockEntity table, int containerId) {
        // Building the menu straight on the block entity skips the block's click handling, so
        // tests can open windows without going through ownership or reach checks at open time.
        ProgramTableMenu menu = new ProgramTableMenu(containerId, player.getInventory(), table);
        // This makes the menu the player's open window. Edit packets are matched against it: the
        // tests show a different id, or a player whose window is still the inventory, is refused.
        player.containerMenu = menu;
        return menu;
    }

    /** Applies an edit packet as if the player had sent it. */
    static boolean edit(ServerPlayer player, int containerId, ProgramEdit action) {
        // The return value is what the tests treat as accepted (true) or refused (false). The
        // refused cases also leave the program unchanged.
        return new ProgramEditPacket(containerId, action).apply(player);
    }

    static ProgramPath path(Integer... steps) {
        // List.of copies the steps into an immutable list and throws on a null step. path(0) is
        // the first block of the program.
        return new ProgramPath(List.of(steps));
    }

    /** The block kinds of the program, in path order. */
    static List<BlockKind> kinds(Program program) {
        // For a program of Go then Wait this gives [GO, WAIT]. It is used both in equality checks
        // and inside failure messages.
        return program.paths().stream().map(path -> program.at(path).kind()).toList();
    }

    /** A shulker box holding two books full of text. */
    private static ItemStack shulkerWithBooks() {
        ItemStack book = new ItemStack(Items.WRITABLE_BOOK);
        // 150 repeats of "smoke " make a 900 character page. The same page is used three times per
        // book.
        Filterable<String> page = Filterable.passThrough("smoke ".repeat(150));
        book.set(DataComponents.WRITABLE_BOOK_CONTENT, new WritableBookContent(List.of(page, page, page)));
        ItemStack shulker = new ItemStack(Items.SHULKER_BOX);
        // book.copy() keeps the two entries as separate stacks. The result is a shulker heavy with
        // 2 books of 3 long pages, which the filter test uses to check that contents are left out.
        shulker.set(DataComponents.CONTAINER, ItemContainerContents.fromItems(List.of(book, book.copy())));
        return shulker;
    }

    private static ItemStack marker(GameTestHelper helper) {
        // The marker records relative (1, 1, 1) facing up, a spot a few blocks from the table and
        // well inside the mark radius.
        return GolemTestKit.marker(helper, new BlockPos(1, 1, 1), Direction.UP);
    }

    /** A vanilla pickup click on the card slot, handed to the network handler as an incoming packet. */
    private static void clickCardSlot(ServerPlayer player) {
        // The packet carries the open menu's own id and state id, so it passes through the
        // handler's normal path, including the menu's stillValid check, instead of calling clicked
        // directly. Slot 0 is the card slot and button 0 is a left pickup.
        player.connection.handleContainerClick(new ServerboundContainerClickPacket(
                player.containerMenu.containerId, player.containerMenu.getStateId(),
                0, 0, ClickType.PICKUP, ItemStack.EMPTY, new Int2ObjectOpenHashMap<>()));
    }

    @GameTest(template = TEMPLATE)
    public static void editPacketNeedsTheOpenMenuAndReach(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer near = player(helper, "programmer", TABLE.east());
        ProgramTableMenu menu = open(near, table, 7);

        // Adding at path 0 of an empty program inserts the first block, so the program becomes
        // exactly [GO].
        helper.assertTrue(edit(near, 7, ProgramEdit.add(path(0), BlockKind.GO))
                        && kinds(table.program()).equals(List.of(BlockKind.GO)),
                "an add packet puts Go into the empty program");

        // Seconds are clamped, and the window reads the same program as the table.
        edit(near, 7, ProgramEdit.number(path(0), 70));
        // 70 is above the limit and ends up as 60. The value is read back from the table, not from
        // the packet.
        helper.assertTrue(table.program().at(path(0)).number() == 60,
                "Go seconds stop at 60, got " + table.program().at(path(0)).number());
        edit(near, 7, ProgramEdit.number(path(0), 59));
        // menu.program reads the table's program through the level, so the window and the table
        // share one program rather than each keeping a copy.
        helper.assertTrue(menu.program(helper.getLevel()).at(path(0)).number() == 59,
                "the window reads the 59 seconds from the table");
        edit(near, 7, ProgramEdit.number(path(0), -5));
        // -5 is below the lower bound and becomes 0.
        helper.assertTrue(table.program().at(path(0)).number() == 0, "seconds stop at 0");

        // A filter is a one item copy of what is on the cursor; the cursor keeps its stack.
        menu.setCarried(new ItemStack(Items.COBBLESTONE, 5));
        // The edit is refused for Go even with cobblestone on the cursor, so the filter edit
        // depends on the block kind.
        helper.assertFalse(edit(near, 7, ProgramEdit.filter(path(0))), "Go has no filter to set");
        // Path 1 is one past the end of [GO], so the add appends: the program becomes [GO, PUT].
        edit(near, 7, ProgramEdit.add(path(1), BlockKind.PUT));
        helper.assertTrue(edit(near, 7, ProgramEdit.filter(path(1))), "Put takes a filter");
        ItemStack filter = table.program().at(path(1)).filter();
        // Checking the carried count after the edit shows the filter is made from a copy with
        // count 1, and the 5 stones stay on the cursor.
        helper.assertTrue(filter.is(Items.COBBLESTONE) && filter.getCount() == 1 && menu.getCarried().getCount() == 5,
                "the filter is a one item copy and the hand keeps all 5");
        // An empty hand clears it.
        menu.setCarried(ItemStack.EMPTY);
        // An empty cursor is itself a valid filter edit: it clears the stored filter instead of
        // being refused.
        edit(near, 7, ProgramEdit.filter(path(1)));
        helper.assertTrue(table.program().at(path(1)).filter().isEmpty(), "an empty hand clears the filter");

        // A bad path edits nothing, and neither does an unknown block id.
        helper.assertFalse(edit(near, 7, ProgramEdit.number(path(5), 1))
                        || edit(near, 7, ProgramEdit.number(path(-1), 1))
                        || edit(near, 7, new ProgramEdit(ProgramEdit.Op.ADD, path(0), path(0), 99)),
                "paths outside the program and unknown blocks are refused");
        // A window id that isn't the open one's.
        helper.assertFalse(edit(near, 8, ProgramEdit.add(path(0), BlockKind.WAIT)), "another window id is refused");

        // Someone who never opened the window cannot edit the table over the network.
        ServerPlayer stranger = player(helper, "stranger", TABLE.west());
        // stranger never had a menu assigned, so the open window is still the inventory menu with
        // container id 0, and id 7 does not match.
        helper.assertFalse(edit(stranger, 7, ProgramEdit.add(path(0), BlockKind.WAIT)),
                "a player without the window open cannot edit the table");

        // Open in a window but far away from the table.
        ServerPlayer far = player(helper, "far-away", TABLE.north());
        // Container ids belong to each player, so far can use 7 on the same table as near.
        open(far, table, 7);
        // The window stays open after the move, so only a reach check against the table's position
        // can refuse the next edit.
        far.moveTo(far.getX() + 20.0, far.getY(), far.getZ());
        helper.assertFalse(edit(far, 7, ProgramEdit.add(path(0), BlockKind.WAIT)),
                "a window left open 20 blocks away edits nothing");
        // The two blocks are Go and Put from above. The size shows that none of the refused
        // packets added, removed or changed a block.
        helper.assertTrue(table.program().size() == 2,
                "the program keeps its 2 blocks, got " + kinds(table.program()));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void placesGoOnlyIntoSocketsTheBlockReads(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer player = player(helper, "socket-tester", TABLE.east());
        ProgramTableMenu menu = open(player, table, 3);
        // Program [GO, WAIT, FOR_EACH] at paths 0, 1 and 2. Place index 0 is corner A and 1 is
        // corner B.
        table.setProgram(new Program(List.of(
                ProgramBlock.of(BlockKind.GO), ProgramBlock.of(BlockKind.WAIT), ProgramBlock.of(BlockKind.FOR_EACH))));
        ItemStack marker = marker(helper);

        // The carried marker's place is copied into the block, and the marker stays.
        menu.setCarried(marker);
        // Go reads only place A, so index 1 is refused. Wait reads no place at all, so even index
        // 0 is refused.
        helper.assertFalse(edit(player, 3, ProgramEdit.place(path(0), 1)), "Go has no place B");
        helper.assertFalse(edit(player, 3, ProgramEdit.place(path(1), 0)), "Wait reads no place");
        helper.assertTrue(edit(player, 3, ProgramEdit.place(path(0), 0)), "Go takes place A");
        // The stored place is read back from the marker after the edit, to show the block holds an
        // equal place.
        MarkedPlace stored = marker.get(ProgramBlocks.MARKED_PLACE.get());
        helper.assertTrue(table.program().at(path(0)).a().equals(Optional.of(stored)),
                "the block copies the marked place");
        // The == check proves the cursor holds the very same stack object, not a replacement, and
        // that it still carries its place.
        helper.assertTrue(menu.getCarried() == marker && marker.has(ProgramBlocks.MARKED_PLACE.get()),
                "the marker stays on the cursor with its place");

        // For each reads two corners: both get set.
        helper.assertTrue(edit(player, 3, ProgramEdit.place(path(2), 0))
                        && edit(player, 3, ProgramEdit.place(path(2), 1)),
                "For each block takes both corners");

        // A blank marker or anything else in hand is refused and the place stays.
        menu.setCarried(new ItemStack(ProgramBlocks.PLACE_MARKER.get()));
        // A freshly made marker has no MARKED_PLACE component, so there is nothing to copy and the
        // edit is refused.
        helper.assertFalse(edit(player, 3, ProgramEdit.place(path(0), 0)), "a blank marker has no place to copy");
        menu.setCarried(new ItemStack(Items.COBBLESTONE));
        helper.assertFalse(edit(player, 3, ProgramEdit.place(path(0), 0)), "a stone is no marker");
        // Neither refused click cleared corner A of the Go block, which still holds the place set
        // above.
        helper.assertTrue(table.program().at(path(0)).a().isPresent(), "refused clicks keep the place");

        // An empty-handed click clears the corner.
        menu.setCarried(ItemStack.EMPTY);
        // With an empty cursor the place edit succeeds and empties corner A, just as an empty
        // cursor clears a filter.
        helper.assertTrue(edit(player, 3, ProgramEdit.place(path(0), 0)) && table.program().at(path(0)).a().isEmpty(),
                "an empty hand clears the place");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void shiftClickPutsOnlyACardIntoTheTable(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer player = player(helper, "shift-clicker", TABLE.east());
        ProgramTableMenu menu = open(player, table, 4);
        // Inventory slots 0 to 3 are the first four hotbar slots. In the menu they are slots 28 to
        // 31, counting from HOTBAR.
        player.getInventory().setItem(0, marker(helper));
        player.getInventory().setItem(1, new ItemStack(Items.COBBLESTONE, 3));
        player.getInventory().setItem(2, new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));
        player.getInventory().setItem(3, new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));

        // Each of the first four hotbar slots gets one shift click: only the first card moves,
        // the Place Marker stays put, and so does the cobblestone.
        for (int hotbar = 0; hotbar < 4; hotbar++) {
            // Each quick move goes through the menu's own shift-click handling. The card in slot 2
            // fills the empty card slot, so the card in slot 3 finds it taken.
            menu.clicked(HOTBAR + hotbar, 0, ClickType.QUICK_MOVE, player);
        }
        helper.assertTrue(menu.card().is(ProgramBlocks.PROGRAM_CARD.get())
                        && player.getInventory().getItem(2).isEmpty(),
                "the first card goes into the slot");
        helper.assertTrue(player.getInventory().getItem(3).is(ProgramBlocks.PROGRAM_CARD.get()),
                "the second card finds the slot taken and stays");
        helper.assertTrue(player.getInventory().getItem(0).is(ProgramBlocks.PLACE_MARKER.get()),
                "a marker never goes into the table");
        helper.assertTrue(player.getInventory().getItem(1).getCount() == 3,
                "cobblestone never goes into the table");

        // Shift clicking the card slot takes the card back.
        menu.clicked(0, 0, ClickType.QUICK_MOVE, player);
        // Menu slot 0 is the card slot. The count of 2 is the card that came back plus the second
        // card that never left slot 3.
        helper.assertTrue(menu.card().isEmpty()
                        && player.getInventory().countItem(ProgramBlocks.PROGRAM_CARD.get()) == 2,
                "shift click takes the card back");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void twoPlayersEditOneTableWithoutCopies(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer first = player(helper, "first-editor", TABLE.east());
        ServerPlayer second = player(helper, "second-editor", TABLE.west());
        // Two windows on one table, each under its own player's id. An edit must name the id of
        // the sender's own window.
        ProgramTableMenu mine = open(first, table, 5);
        ProgramTableMenu theirs = open(second, table, 6);

        // Both windows edit the same program, each through its own edit packets.
        edit(first, 5, ProgramEdit.add(path(0), BlockKind.GO));
        edit(first, 5, ProgramEdit.number(path(0), 1));
        // The second player's 11 overwrites the first player's 1. Both menus read the table's one
        // program, so both show 11.
        edit(second, 6, ProgramEdit.number(path(0), 11));
        Level level = helper.getLevel();
        helper.assertTrue(mine.program(level).at(path(0)).number() == 11
                        && theirs.program(level).at(path(0)).number() == 11,
                "both windows show the last write, 11");

        // The marker's place is copied, never the marker: there is always exactly one marker.
        mine.setCarried(marker(helper));
        // The first player's marker gives the Go block a place A. Only the place is copied into
        // the block, not the marker item.
        helper.assertTrue(edit(first, 5, ProgramEdit.place(path(0), 0)), "the first player sets place A");
        // Removing the only block leaves the program empty, so the first player's path 0 now
        // points at nothing.
        helper.assertTrue(edit(second, 6, ProgramEdit.remove(path(0))) && table.program().isEmpty(),
                "the second player removes the block");
        // A path is checked against the current program, so an edit made against a block the other
        // player removed is refused instead of landing on another block.
        helper.assertFalse(edit(first, 5, ProgramEdit.number(path(0), 3)),
                "an edit of a block the other player removed is refused");

        // Counts the first cursor if it holds a marker, anything on the second cursor (nothing
        // should be there), and markers in both inventories. The expected 1 is the marker still on
        // the first player's cursor.
        int markers = (mine.getCarried().is(ProgramBlocks.PLACE_MARKER.get()) ? 1 : 0)
                + (theirs.getCarried().isEmpty() ? 0 : 1)
                + first.getInventory().countItem(ProgramBlocks.PLACE_MARKER.get())
                + second.getInventory().countItem(ProgramBlocks.PLACE_MARKER.get());
        helper.assertTrue(markers == 1, "the marker is never copied or eaten, " + markers + " in all");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void onlyTheOwnerOpensAndEditsAClaimedTable(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        // Both players are connected, because the owner's click has to open a real window over the
        // network.
        ServerPlayer owner = connected(helper, "table-owner", TABLE.east());
        ServerPlayer stranger = connected(helper, "table-stranger", TABLE.west());
        // The finally block stops both players' advancement listening even if an assertion throws
        // partway.
        try {
        // The table is claimed while a stranger's window is open on it: that window must not write.
        ProgramTableMenu peek = open(stranger, table, 11);
        // Before any claim, stillValid accepts the stranger, so the window opens normally.
        helper.assertTrue(peek.stillValid(stranger), "an unowned table is open to everyone");
        // Calling setPlacedBy with the owner as the placer claims the table while the stranger's
        // window is still open.
        ProgramBlocks.PROGRAM_TABLE.get().setPlacedBy(helper.getLevel(),
                helper.absolutePos(TABLE), helper.getBlockState(TABLE), owner, ItemStack.EMPTY);
        table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.GO))));
        // The card is set straight into slot 0 through the slot, skipping click handling, so there
        // is a card for the stranger's click to try to take.
        peek.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));

        // The window was opened before the claim, yet the stranger's edit is still refused, so
        // ownership is checked when an edit arrives and not only when the window opens.
        helper.assertFalse(edit(stranger, 11, ProgramEdit.number(path(0), 5)),
                "a window kept from before the claim edits no block");
        // Because the table is claimed, stillValid refuses the stranger, so the server handler
        // drops this click. The card stays in its slot and the cursor stays empty.
        clickCardSlot(stranger);
        helper.assertTrue(stranger.containerMenu.getCarried().isEmpty()
                        && peek.card().is(ProgramBlocks.PROGRAM_CARD.get()),
                "the server drops a stranger's slot click, the card stays in its slot");
        // A stranger's click on the claimed table opens nothing; the owner's opens the window.
        stranger.containerMenu = stranger.inventoryMenu;
        GolemTestKit.click(helper, stranger, TABLE, false);
        helper.assertTrue(stranger.containerMenu == stranger.inventoryMenu,
                "a stranger's click opens no window on a claimed table");
        GolemTestKit.click(helper, owner, TABLE, false);
        helper.assertTrue(owner.containerMenu instanceof ProgramTableMenu, "the owner's click opens the window");
        // The edit uses the id of the window the click actually opened, not a number picked by the
        // test.
        helper.assertTrue(edit(owner, owner.containerMenu.containerId, ProgramEdit.number(path(0), 1))
                        && table.program().at(path(0)).number() == 1,
                "the owner edits a block");
        } finally {
            owner.getAdvancements().stopListening();
            stranger.getAdvancements().stopListening();
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void ghostKeepsWhatTheItemIsButNotHeavyContents(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer player = player(helper, "filter-setter", TABLE.east());
        ProgramTableMenu menu = open(player, table, 12);
        // Put is at path 0 and Take at path 1. Both filter edits below target the Put block.
        table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.PUT), ProgramBlock.of(BlockKind.TAKE))));

        // An awkward potion keeps its potion contents.
        ItemStack awkward = PotionContents.createItemStack(Items.POTION, Potions.AWKWARD);
        menu.setCarried(awkward);
        edit(player, 12, ProgramEdit.filter(path(0)));
        // isSameItemSameComponents compares the item and all its components, so the ghost must
        // still be an awkward potion, not a plain bottle.
        helper.assertTrue(ItemStack.isSameItemSameComponents(table.program().at(path(0)).filter(), awkward),
                "the ghost of an awkward potion is that potion, not a nameless bottle");

        // A shulker's contents are left out of the ghost.
        menu.setCarried(shulkerWithBooks());
        edit(player, 12, ProgramEdit.filter(path(0)));
        ItemStack ghost = table.program().at(path(0)).filter();
        // An empty components patch means the ghost has no components beyond the shulker box's
        // defaults, so the 2 books are gone from it.
        helper.assertTrue(ghost.is(Items.SHULKER_BOX) && ghost.getComponentsPatch().isEmpty(),
                "a shulker full of written pages leaves a plain shulker ghost");
        // The ghost is built from a copy, so the carried shulker still has its container
        // component.
        helper.assertTrue(menu.getCarried().has(DataComponents.CONTAINER),
                "the shulker in hand keeps its books");

        // A table saved in the old rows and slots form with a heavy filter loads a plain ghost too.
        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        // 24 slots in the old form. The test expects the filter of row 0 to come from slot 2.
        ItemStackHandler oldSlots = new ItemStackHandler(24);
        oldSlots.setStackInSlot(2, shulkerWithBooks());
        ListTag rows = new ListTag();
        // Eight rows, where only row 0 has a type ("take") and the rest are empty compounds.
        for (int row = 0; row < 8; row++) {
            CompoundTag line = new CompoundTag();
            if (row == 0) {
                line.putString("Type", "take");
            }
            rows.add(line);
        }
        CompoundTag saved = table.saveWithoutMetadata(registries);
        // Removing "Program" from the save leaves the loader only the old "Rows" and "Slots" data
        // to build the program from.
        saved.remove("Program");
        saved.put("Rows", rows);
        saved.put("Slots", oldSlots.serializeNBT(registries));
        // The new block entity has the table's position and state but is not placed in the level,
        // so only the loaded tag shapes its program.
        ProgramTableBlockEntity loaded = new ProgramTableBlockEntity(table.getBlockPos(), table.getBlockState());
        loaded.loadWithComponents(saved, registries);
        // The filter comes from the old heavy shulker slot, so this checks that contents are
        // stripped on load as well as on edit.
        ItemStack old = loaded.program().at(path(0)).filter();
        helper.assertTrue(old.is(Items.SHULKER_BOX) && old.getComponentsPatch().isEmpty(),
                "an old table saved with a heavy shulker filter loads a plain one");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theWindowMarksAPlaceTooFarFromTheTable(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ProgramTableMenu menu = open(player(helper, "far-marker", TABLE.east()), table, 13);
        MarkedPlace near = GolemTestKit.place(helper, new BlockPos(1, 1, 1), Direction.UP);
        // Beyond the mark radius from the table.
        MarkedPlace far = GolemTestKit.place(helper, new BlockPos(4, 1, GolemBindings.markRadius() + 8), Direction.UP);
        // The same spot in another dimension.
        MarkedPlace nether = new MarkedPlace(GlobalPos.of(Level.NETHER, near.where().pos()), Direction.UP);
        // The far place sits in corner B of For each, so the window has to check both corners, not
        // only A.
        table.setProgram(new Program(List.of(
                ProgramBlock.of(BlockKind.GO).withPlace(0, Optional.of(near)),
                ProgramBlock.of(BlockKind.FOR_EACH).withPlace(0, Optional.of(near)).withPlace(1, Optional.of(far)))));

        Level level = helper.getLevel();
        // far takes the level, so a place counts as far both by distance from the table and by
        // being in another dimension.
        helper.assertFalse(menu.far(level, near), "a place 4 blocks from the table is in reach");
        helper.assertTrue(menu.far(level, far), "a place beyond the mark radius is marked in the window, even in corner B");
        helper.assertTrue(menu.far(level, nether), "a place in another dimension is marked too");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theWindowShowsTheGolemsAndTheBlockEachIsOn(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer player = player(helper, "step-watcher", TABLE.east());
        // Server and client menus share id 14. The client menu is built from extra data and does
        // not read the table directly.
        ProgramTableMenu server = open(player, table, 14);
        ProgramTableMenu client = clientMenu(helper, player, 14);
        table.setProgram(new Program(List.of(
                ProgramBlock.of(BlockKind.GO), ProgramBlock.of(BlockKind.WAIT), ProgramBlock.of(BlockKind.BREAK))));

        // Two golems, on blocks 2 and 63: the running mask reaches the client through 16 bit data slots.
        UUID walker = UUID.randomUUID();
        UUID runner = UUID.randomUUID();
        // running records which program block a golem is on. Block indexes 2 and 63 set bits 2 and
        // 63 of the running mask.
        table.running(walker, 2);
        table.running(runner, 63);
        // setSynchronizer sends all data at once through sendInitialData, which mirror copies into
        // the client menu.
        server.setSynchronizer(mirror(client));
        // Each value is cut to a short on its way to the client. A set bit 63 ends up in the sign
        // bit of a 16 bit value, so this checks that the client rebuilds the long mask without
        // sign-extension errors.
        helper.assertTrue(client.runningMask() == ((1L << 63) | (1L << 2)),
                "the window gets the blocks of both golems, bit 63 too, through 16 bit data, got "
                        + Long.toBinaryString(client.runningMask()));

        // A golem set to -1 has stopped; the other golem's block stays lit.
        table.running(runner, -1);
        // broadcastChanges sends only the data slots that changed, through sendDataChange, to the
        // client menu.
        server.broadcastChanges();
        helper.assertTrue(client.runningMask() == (1L << 2),
                "a golem that stopped leaves its block dark");

        // A golem bound to this table counts in the window.
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));
        // Binding the golem to this table, not just spawning it nearby, is what the test expects
        // the window's golem count to reflect.
        GolemTestKit.bind(helper, golem, TABLE);
        server.broadcastChanges();
        helper.assertTrue(client.golems() == 1,
                "the window counts the golem bound to the table, got " + client.golems());
        helper.succeed();
    }

    /** The client half of a window: built from the menu's extra data in the opening packet. */
    static ProgramTableMenu clientMenu(GameTestHelper helper, ServerPlayer player, int containerId) {
        // The buffer holds only the table's absolute position, the extra data the client menu
        // constructor reads to find its table.
        RegistryFriendlyByteBuf buf = new RegistryFriendlyByteBuf(Unpooled.buffer(), helper.getLevel().registryAccess());
        buf.writeBlockPos(helper.absolutePos(TABLE));
        return new ProgramTableMenu(containerId, player.getInventory(), buf);
    }

    /** A synchronizer that writes the server window's data slots into the client window. */
    private static ContainerSynchronizer mirror(ProgramTableMenu client) {
        // Only data slots are mirrored. Slot and cursor changes are ignored, since the test reads
        // only the mask and the golem count.
        return new ContainerSynchronizer() {
            @Override
            public void sendInitialData(AbstractContainerMenu menu, NonNullList<ItemStack> items, ItemStack carried,
                                        int[] data) {
                for (int index = 0; index < data.length; index++) {
                    // The cast matches how the network carries data slot values, as 16 bit shorts.
                    client.setData(index, (short) data[index]);
                }
            }

            @Override
            public void sendSlotChange(AbstractContainerMenu menu, int slot, ItemStack stack) {
            }

            @Override
            public void sendCarriedChange(AbstractContainerMenu menu, ItemStack stack) {
            }

            @Override
            public void sendDataChange(AbstractContainerMenu menu, int id, int value) {
                // A changed data slot reaches the client under the same index, cut to 16 bits like
                // the initial values.
                client.setData(id, (short) value);
            }
        };
    }

    @GameTest(template = TEMPLATE)
    public static void aBrokenTableClosesTheWindowAndGivesTheCardBackOnce(GameTestHelper helper) {
        ProgramTableBlockEntity table = table(helper);
        ServerPlayer player = player(helper, "breaker", TABLE.east());
        ProgramTableMenu menu = open(player, table, 9);
        table.setProgram(new Program(List.of(ProgramBlock.of(BlockKind.GO))));
        // The card is put straight into the card slot so there is a card for closing the window to
        // hand back.
        menu.getSlot(0).set(new ItemStack(ProgramBlocks.PROGRAM_CARD.get()));

        // Destroying the block removes the table the open menu was built on.
        helper.destroyBlock(TABLE);
        helper.assertFalse(menu.stillValid(player), "the window of a broken table closes");
        // The same id that worked before the break is now refused, because there is no table left
        // to edit.
        helper.assertFalse(edit(player, 9, ProgramEdit.add(path(0), BlockKind.WAIT)),
                "a broken table takes no edits");

        // Closing gives the card back to the inventory once and drops no card item.
        player.closeContainer();
        // Radius 2 around the table's spot, expected count 0: no card item entity may be lying
        // around.
        helper.assertItemEntityCountIs(ProgramBlocks.PROGRAM_CARD.get(), TABLE, 2, 0);
        // Exactly one card shows it was given back once, not twice through both the break and the
        // close.
        helper.assertTrue(player.getInventory().countItem(ProgramBlocks.PROGRAM_CARD.get()) == 1,
                "the card comes back to the inventory once");
        helper.succeed();
    }
}
