/*
 * Tests the golem features end to end on the live server level, and for some steps through the
 * local client. Golems are placed by using their items on the floor, given jobs by handing them
 * tools or modules, bound to marks and program tables with the staff, and checked for ownership,
 * care and program-edit rules. Each test starts from Kit.spot(); tests that drive screens or
 * client clicks create their player with Kit.local, and the others use Kit.player. Every mob a
 * test finds or spawns goes into the spawned list, and discardMobs empties the world of them after
 * that test. Edit packets go through PacketDistributor.sendToServer when a client is running, and
 * through send, which calls the server handler directly, when it is not.
 */
package net.norralix.quasium.golem;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.Predicate;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.GlobalPos;
import net.minecraft.core.component.DataComponents;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.PacketFlow;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.BedBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.properties.BedPart;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.network.PacketDistributor;
import net.neoforged.neoforge.network.handling.SimplePayloadContext;
import net.neoforged.neoforge.network.registration.NetworkRegistry;
import net.norralix.quasium.Config;
import net.norralix.quasium.Kit;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.MarkedPlace;
import net.norralix.quasium.golem.program.Program;
import net.norralix.quasium.golem.program.ProgramBlock;
import net.norralix.quasium.hookah.HookahJobsTest;
import net.norralix.quasium.golem.program.ProgramBlocks;
import net.norralix.quasium.golem.program.ProgramEdit;
import net.norralix.quasium.golem.program.ProgramPath;
import net.norralix.quasium.golem.program.ProgramTableBlockEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.screen.GolemMenu;
import net.norralix.quasium.screen.GolemScreen;
import net.norralix.quasium.screen.ProgramEditPacket;
import net.norralix.quasium.screen.ProgramTableScreen;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * JUnit makes a new instance for each test method by default, so spawned starts empty for every
 * test.
 */
class GolemJobsTest {
    /** The mobs this test placed; they are removed after it, so they neither tick nor get in later tests' way. */
    private final List<Entity> spawned = new ArrayList<>();

    /**
     * JUnit runs this after each test even when the test fails, so a failed test still removes its
     * mobs.
     */
    @AfterEach
    void discardMobs() {
        spawned.forEach(Entity::discard);
    }

    /**
     * Runs the payload through its registered server-bound handler as if the player had sent it.
     * No client connection is needed, and any reply is dropped.
     */
    static void send(ServerPlayer player, CustomPacketPayload payload) {
        // A false result is reported as no handler being registered for the payload's type, so a
        // wrongly registered packet fails the test here instead of silently doing nothing.
        assertTrue(NetworkRegistry.handle(payload, new SimplePayloadContext(player, PacketFlow.SERVERBOUND, null, reply -> {})),
                "no handler for " + payload.type().id());
    }

    /** The one new entity of the class standing near pos. */
    <T extends Entity> T near(Class<T> type, BlockPos pos) {
        // new AABB(pos).inflate(3) is the block's cube grown by three on every side, a 7×7×7 box.
        // Mobs already in spawned are skipped, which lets a test place a second golem nearby: in
        // strangersCannotPickOrBind the golem at pos.east(3) falls inside this box, but the one at
        // pos is excluded.
        List<T> found = Kit.level().getEntitiesOfClass(type, new AABB(pos).inflate(3), mob -> !spawned.contains(mob));
        // Zero means the placement failed and two means the match is ambiguous; both fail here.
        assertEquals(1, found.size(), "entities of " + type.getSimpleName() + " near " + pos);
        // Recording the mob makes discardMobs remove it and keeps later near calls from finding it
        // again.
        spawned.add(found.get(0));
        return found.get(0);
    }

    /** A clay golem placed with its item on the floor spot pos. */
    ClayGolemEntity clayGolem(ServerPlayer player, BlockPos pos) {
        // The item is used on the block under pos, and the golem is searched for around pos
        // itself.
        Kit.use(player, pos.below(), new ItemStack(ClayGolems.CLAY_GOLEM_ITEM.get()));
        return near(ClayGolemEntity.class, pos);
    }

    /**
     * Job 26: the clay golem item places an owned golem; handing it an axe makes it a lumberjack that fells a tree in its
     * zone; a module fits; with a sword it feeds two cows wheat from its linked chest, with a rod it fishes; named
     * Dozer314 by a name tag, it smokes with its owner and then naps in a bed until kicked.
     */
    @Test
    void clayGolemTakesTheJobOfItsTool() {
        BlockPos pos = Kit.spot();
        // This must be the local player, because the name tag and hookah steps below act through
        // the client's Minecraft instance.
        ServerPlayer player = Kit.local(pos.north(2));
        ClayGolemEntity golem = clayGolem(player, pos);
        assertTrue(golem.isOwnedBy(player));
        // A freshly placed golem with no tool reports the TOBACCO job.
        assertEquals(GolemJob.TOBACCO, golem.job());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_AXE));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        assertEquals(GolemJob.LUMBERJACK, golem.job());
        assertTrue(golem.tool().is(Items.IRON_AXE));
        BlockPos zone = pos.offset(-2, 0, -2);
        Kit.place(zone, MarkBlocks.ZONE_MARK.get());
        // A staff click on the golem picks it. The pick is kept on the held stack, as
        // strangersCannotPickOrBind checks through the STAFF_GOLEM component.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // The held stack is read back after the click so that later uses carry the golem picked
        // onto it.
        ItemStack staff = player.getMainHandItem();
        Kit.use(player, zone, staff);
        // The log stands on dirt with leaves above it, the setup the assertion message names for a
        // tree the lumberjack will fell.
        Kit.place(pos.east(2).below(), Blocks.DIRT);
        Kit.place(pos.east(2), Blocks.OAK_LOG);
        Kit.place(pos.east(2).above(), Blocks.OAK_LEAVES);
        Kit.tick(100);
        assertTrue(Kit.level().getBlockState(pos.east(2)).isAir(), "the lumberjack should fell the log on dirt under leaves");
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ClayGolems.SOMMELIER_MODULE.get()));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        assertTrue(golem.isSommelier());

        BlockPos fill = pos.offset(-3, 0, 2);
        // The fill mark item is used on the floor block, so the mark is placed at fill.
        Kit.use(player, fill.below(), new ItemStack(MarkBlocks.FILL_MARK_ITEM.get()));
        Kit.place(fill.west(), Blocks.CHEST);
        ((ChestBlockEntity) Kit.level().getBlockEntity(fill.west())).setItem(0, new ItemStack(Items.WHEAT, 2));
        // A plain staff click binds the fill mark to the picked golem. The sneak-click that
        // follows selects the mark, so that the chest click after it links the chest as the mark's
        // store.
        Kit.use(player, fill, staff);
        player.setShiftKeyDown(true);
        Kit.use(player, fill, staff);
        player.setShiftKeyDown(false);
        Kit.use(player, fill.west(), staff);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_SWORD));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // The cows are added to spawned so they are discarded afterwards, since near did not find
        // them.
        List<Cow> cows = List.of(EntityType.COW.spawn(Kit.level(), pos.offset(-1, 0, 1), MobSpawnType.MOB_SUMMONED),
                EntityType.COW.spawn(Kit.level(), pos.offset(-3, 0, -1), MobSpawnType.MOB_SUMMONED));
        spawned.addAll(cows);
        // Polls for up to 30 × 20 = 600 ticks and stops as soon as both cows are in love.
        for (int i = 0; i < 30 && !cows.stream().allMatch(Cow::isInLove); i++) Kit.tick(20);
        assertTrue(cows.stream().allMatch(Cow::isInLove), "the herder feeds both cows the chest's wheat");

        // The water sits one block below floor level for the fisher to use.
        Kit.place(pos.offset(-4, -1, -4), Blocks.WATER);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.FISHING_ROD));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        Predicate<ItemStack> fish = stack -> stack.is(Items.COD) || stack.is(Items.SALMON);
        // Waits at most 60 × 20 = 1200 ticks for a cod or salmon in the golem's cargo.
        for (int i = 0; i < 60 && ClayStores.count(golem.cargo(), fish) == 0; i++) Kit.tick(20);
        assertTrue(ClayStores.count(golem.cargo(), fish) > 0, "the fisher lands fish in its load");

        ItemStack tag = new ItemStack(Items.NAME_TAG);
        // The tag carries GolemNap.SLEEPER as its name, the name the nap behaviour keys on.
        tag.set(DataComponents.CUSTOM_NAME, Component.literal(GolemNap.SLEEPER));
        Kit.hold(tag);
        Minecraft minecraft = Minecraft.getInstance();
        // The tag is applied through the client's game mode against the client copy of the golem,
        // found by its entity id. The check on the next line reads the server player's hand, which
        // shows the two are the same player.
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(golem.getId()), InteractionHand.MAIN_HAND);
        assertTrue(player.getMainHandItem().isEmpty(), "the name tag is used up");
        // Handing the golem a hookah pipe sets it up to smoke with its owner.
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // A lit hookah, a lounge cushion and a bed head are laid out within a few blocks of the
        // golem.
        HookahJobsTest.litHookah(pos.offset(0, 0, -4));
        Kit.place(pos.offset(-2, 0, -4), LoungeBlocks.LOUNGE_CUSHION.get());
        Kit.level().setBlockAndUpdate(pos.offset(-4, 0, -2), Blocks.RED_BED.defaultBlockState().setValue(BedBlock.PART, BedPart.HEAD));
        Kit.hold(new ItemStack(ModItems.HOOKAH_PIPE.get()));
        Kit.click(pos.offset(0, 0, -4));
        // Each round starts using the pipe, holds it for 45 ticks and releases it. This is one
        // puff, repeated for at most 60 rounds until the golem sleeps.
        for (int pull = 0; pull < 60 && !golem.isSleeping(); pull++) {
            Kit.click();
            Kit.tick(45);
            minecraft.player.releaseUsingItem();
        }
        assertTrue(golem.isSleeping(), "Dozer314 naps after smoking with its owner");
        // The stand-in's goal selector only ticks running goals on the tick after an odd tickCount; the kick lands before it.
        if (golem.tickCount % 2 == 0) Kit.tick(1);
        // An attack with an empty hand is the kick, and one tick lets the wake-up take effect.
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.attack(golem);
        Kit.tick(1);
        assertFalse(golem.isSleeping(), "a kick wakes Dozer314 for good");
    }

    /** Job 27: a calloud golem with coal relights a cooling hookah next to it, spending one coal. */
    @Test
    void calloudGolemRelightsCoolingHookah() {
        BlockPos pos = Kit.spot();
        BlockPos hookahPos = pos.east();
        // The hookah is placed as a block so that its block entity exists and can be fetched at
        // hookahPos.
        Kit.place(hookahPos, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) Kit.level().getBlockEntity(hookahPos);
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        // The coal has its full burn ticks left but zero heat, which makes the hookah cooling
        // rather than burnt out.
        ModDataComponents.CharcoalData coal = new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_22,
                ModDataComponents.CharcoalSize.MM_22.getMaxTicks(), 0.0F);
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(coal), List.of()));
        // Slot 0 of the hookah holds the calloud.
        hookah.getItemHandler().setStackInSlot(0, calloud);

        ServerPlayer player = Kit.player(pos.north(2));
        Kit.use(player, pos.below(), new ItemStack(CalloudGolems.CALLOUD_GOLEM_ITEM.get()));
        CalloudGolemEntity golem = near(CalloudGolemEntity.class, pos);
        // The golem is given two charcoal to spend.
        golem.addCoal(new ItemStack(ModItems.CHARCOAL_25.get(), 2));
        Kit.tick(200);

        ModDataComponents.CalloudData after = hookah.getItemHandler().getStackInSlot(0).get(ModDataComponents.CALLOUD_CONTENTS.get());
        // Two coals means the original one plus the one the golem added. The golem is left with 2
        // − 1 = 1, and the heat rises above 1.0.
        assertEquals(2, after.charcoalCount());
        assertTrue(after.totalHeat() > 1.0F, "heat " + after.totalHeat());
        assertEquals(1, golem.coalCount());
    }

    /**
     * The paper's custom name carries the player name that the warden reads to add or remove a
     * friend.
     */
    static ItemStack paper(String name) {
        ItemStack paper = new ItemStack(Items.PAPER);
        paper.set(DataComponents.CUSTOM_NAME, Component.literal(name));
        return paper;
    }

    /** Job 28: a fed smoke warden fires on a zombie; its owner (not a stranger) writes a friend in by named paper and crosses him out. */
    @Test
    void wardenShootsAndKeepsFriends() {
        BlockPos pos = Kit.spot();
        ServerPlayer owner = Kit.player(pos.north(2));
        ServerPlayer friend = Kit.player(pos.west(3));
        Kit.use(owner, pos.below(), new ItemStack(WardenGolems.SMOKE_WARDEN_ITEM.get()));
        SmokeWardenEntity warden = near(SmokeWardenEntity.class, pos);
        // One coal gives a fuel of 1.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL));
        owner.interactOn(warden, InteractionHand.MAIN_HAND);
        assertEquals(1, warden.fuel());
        // The zombie is recorded so it is discarded, and it spawns four blocks south within 40
        // ticks of the warden.
        Zombie zombie = EntityType.ZOMBIE.spawn(Kit.level(), pos.south(4), MobSpawnType.MOB_SUMMONED);
        spawned.add(zombie);
        Kit.tick(40);
        assertEquals(zombie, warden.getTarget());
        // The shot spends the single fuel, so fuel returns to 0.
        assertEquals(0, warden.fuel());
        assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "zombie health " + zombie.getHealth());

        friend.setItemInHand(InteractionHand.MAIN_HAND, paper(friend.getGameProfile().getName()));
        // The friend clicks with paper naming himself, but he is not the owner, so nothing is
        // written.
        friend.interactOn(warden, InteractionHand.MAIN_HAND);
        assertFalse(warden.isFriend(friend.getUUID()), "a stranger can't write himself in");
        owner.setItemInHand(InteractionHand.MAIN_HAND, paper(friend.getGameProfile().getName()));
        owner.interactOn(warden, InteractionHand.MAIN_HAND);
        assertTrue(warden.isFriend(friend.getUUID()));
        // A sneak-click by the owner with the same named paper crosses the friend out. The owner's
        // hand must still hold paper afterwards.
        owner.setShiftKeyDown(true);
        owner.interactOn(warden, InteractionHand.MAIN_HAND);
        owner.setShiftKeyDown(false);
        assertFalse(warden.isFriend(friend.getUUID()));
        assertTrue(owner.getMainHandItem().is(Items.PAPER));
    }

    /** Job 29: the staff picks a golem and binds a harvest mark to it, a second click unbinds it; a picked fill mark links a chest as its store. */
    @Test
    void staffBindsMarksToGolem() {
        BlockPos pos = Kit.spot();
        ServerPlayer keeper = Kit.player(pos.north(2));
        ClayGolemEntity golem = clayGolem(keeper, pos);
        BlockPos mark = pos.offset(2, 0, 2);
        Kit.place(mark, MarkBlocks.HARVEST_MARK.get());
        ItemStack staff = new ItemStack(MarkBlocks.GOLEM_STAFF.get());
        keeper.setItemInHand(InteractionHand.MAIN_HAND, staff);
        keeper.interactOn(golem, InteractionHand.MAIN_HAND);
        // The first staff click on the harvest mark binds it to the picked golem, and
        // SmokeMarks.near then finds only that mark within 32 blocks for the golem's UUID.
        Kit.use(keeper, mark, keeper.getMainHandItem());
        assertEquals(List.of(mark), SmokeMarks.near(Kit.level(), golem.blockPosition(), 32, MarkType.HARVEST, golem.getUUID()));
        // A second click on the same mark unbinds it.
        Kit.use(keeper, mark, keeper.getMainHandItem());
        assertTrue(SmokeMarks.near(Kit.level(), golem.blockPosition(), 32, MarkType.HARVEST, golem.getUUID()).isEmpty());

        BlockPos fill = pos.offset(-2, 0, 2);
        BlockPos chest = pos.west(2);
        Kit.use(keeper, fill.below(), new ItemStack(MarkBlocks.FILL_MARK_ITEM.get()));
        Kit.place(chest, Blocks.CHEST);
        // A sneak-click selects the fill mark, and the next click on the chest links the chest to
        // it. links() must then hold exactly that chest.
        keeper.setShiftKeyDown(true);
        Kit.use(keeper, fill, staff);
        keeper.setShiftKeyDown(false);
        Kit.use(keeper, chest, staff);
        assertEquals(List.of(chest), ((SmokeMarkBlockEntity) Kit.level().getBlockEntity(fill)).links());
    }

    /** Job 30: a plain click opens the golem menu and screen for its owner; the feed packet feeds a hungry golem an apple. */
    @Test
    void careForGolem() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.local(pos.north(2));
        ClayGolemEntity golem = clayGolem(player, pos);
        Kit.hold(ItemStack.EMPTY);
        Minecraft minecraft = Minecraft.getInstance();
        // A plain click with an empty hand, sent from the client, must open GolemMenu on the
        // server and GolemScreen on the client.
        minecraft.gameMode.interact(minecraft.player, minecraft.level.getEntity(golem.getId()), InteractionHand.MAIN_HAND);
        assertInstanceOf(GolemMenu.class, player.containerMenu);
        assertInstanceOf(GolemScreen.class, minecraft.screen);

        // Ticking the mood by half a period lowers the meter first. The apple's gain is then
        // measured from that lowered value.
        golem.mood().tick(GolemMood.periodTicks() / 2L, false);
        float before = golem.mood().meter();
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        // The packet carries only the golem's id. The apple is taken from the server player's main
        // hand.
        PacketDistributor.sendToServer(new GolemFeedPacket(golem.getId()));
        assertTrue(player.getMainHandItem().isEmpty());
        // The gain must equal GOLEM_APPLE_PCT exactly, within 0.001.
        assertEquals(before + Config.GOLEM_APPLE_PCT.getAsInt(), golem.mood().meter(), 0.001f);
    }

    /**
     * Job 31: a player marks a spot with a place marker, opens the program table's screen and its edit packets add a
     * Go block with that place; a golem the staff binds to the table walks there from the world's ticks.
     */
    @Test
    void programTheTable() {
        BlockPos pos = Kit.spot();
        // This must be the local player, because the table's screen is opened and edited through
        // the client.
        ServerPlayer player = Kit.local(pos.north());
        Kit.place(pos, ProgramBlocks.PROGRAM_TABLE.get());
        ProgramTableBlockEntity table = (ProgramTableBlockEntity) Kit.level().getBlockEntity(pos);
        // The marker is used on the block at spot, and the golem is expected to stand on top of
        // it, at spot.above().
        BlockPos spot = pos.offset(4, -1, 4);
        ItemStack marker = new ItemStack(ProgramBlocks.PLACE_MARKER.get());
        Kit.use(player, spot, marker);
        Kit.hold(ItemStack.EMPTY);
        Kit.click(pos);
        ProgramTableScreen screen = assertInstanceOf(ProgramTableScreen.class, Minecraft.getInstance().screen);
        // Edit packets must carry the id of the open menu; programEditRules shows that another id
        // edits nothing.
        int window = screen.getMenu().containerId;
        // The path [0] addresses the first top-level block of the program.
        ProgramPath first = new ProgramPath(List.of(0));
        PacketDistributor.sendToServer(new ProgramEditPacket(window, ProgramEdit.add(first, BlockKind.GO)));
        // The edit with slot 0 takes its place from the stack the player carries in the menu, so
        // the marker is put there before the edit is sent.
        player.containerMenu.setCarried(marker);
        PacketDistributor.sendToServer(new ProgramEditPacket(window, ProgramEdit.place(first, 0)));
        assertEquals(1, table.program().size());
        assertEquals(BlockKind.GO, table.program().at(first).kind());

        // Closing the table's menu first leaves the player free to place the golem and use the
        // staff.
        player.closeContainer();
        ClayGolemEntity golem = clayGolem(player, pos.offset(-3, 0, -3));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        // Using the staff on the table binds the picked golem to it, after which the world's ticks
        // run its program.
        Kit.use(player, pos, player.getMainHandItem());
        Kit.tick(60);
        // Squared distances are compared, so the golem must end within 1.5 blocks of the centre of
        // the top of spot.
        assertTrue(golem.distanceToSqr(spot.above().getBottomCenter()) < 1.5 * 1.5, "golem at " + golem.position());
    }

    /** Job 31: a program's area break mines a stone patch with the golem's iron pickaxe, and its put unloads the stone into a chest. */
    @Test
    void programMinesAPatchIntoAChest() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.local(pos.north(2));
        Kit.place(pos, ProgramBlocks.PROGRAM_TABLE.get());
        BlockPos from = pos.offset(2, 0, -2);
        BlockPos to = pos.offset(3, 0, -2);
        // betweenClosed includes both ends, so this places two stones, at x offsets 2 and 3.
        BlockPos.betweenClosed(from, to).forEach(stone -> Kit.place(stone, Blocks.STONE));
        BlockPos chest = pos.offset(-2, 0, 2);
        Kit.place(chest, Blocks.CHEST);
        ((ProgramTableBlockEntity) Kit.level().getBlockEntity(pos)).setProgram(new Program(List.of(
                ProgramBlock.of(BlockKind.FOR_EACH).withPlace(0, mark(from)).withPlace(1, mark(to))
                        .withBody(0, List.of(ProgramBlock.of(BlockKind.BREAK))),
                ProgramBlock.of(BlockKind.PUT).withPlace(0, mark(chest)))));
        ClayGolemEntity golem = clayGolem(player, pos.east());
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.IRON_PICKAXE));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        Kit.use(player, pos, player.getMainHandItem());
        ChestBlockEntity box = (ChestBlockEntity) Kit.level().getBlockEntity(chest);
        // Polls for up to 30 × 10 = 300 ticks and stops as soon as anything is in the chest. The
        // count check therefore expects the put to unload both stones together.
        for (int i = 0; i < 30 && box.isEmpty(); i++) Kit.tick(10);
        assertEquals(2, box.countItem(Items.STONE), "the patch's stone ends up in the chest");
    }

    /**
     * Wraps pos in the current dimension with face UP, in the Optional form that withPlace takes.
     */
    static Optional<MarkedPlace> mark(BlockPos pos) {
        return Optional.of(new MarkedPlace(GlobalPos.of(Kit.level().dimension(), pos), Direction.UP));
    }

    // ---- rules ----

    /** A stranger's staff can neither pick someone else's golem nor unbind it from the keeper's mark, nor bind to that mark. */
    @Test
    void strangersCannotPickOrBind() {
        BlockPos pos = Kit.spot();
        ServerPlayer keeper = Kit.player(pos.north(2));
        ServerPlayer stranger = Kit.player(pos.south(2));
        ClayGolemEntity golem = clayGolem(keeper, pos);
        // This golem sits three blocks east; near skips the keeper's golem, which is already in
        // spawned.
        ClayGolemEntity strangersGolem = clayGolem(stranger, pos.east(3));
        BlockPos post = pos.offset(-2, 0, 2);
        Kit.place(post, MarkBlocks.GUARD_MARK.get());

        keeper.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        keeper.interactOn(golem, InteractionHand.MAIN_HAND);
        // The stranger's click on the keeper's golem must leave no STAFF_GOLEM component on the
        // stranger's staff.
        stranger.interactOn(golem, InteractionHand.MAIN_HAND);
        assertFalse(stranger.getMainHandItem().has(MarkBlocks.STAFF_GOLEM.get()));
        Kit.use(keeper, post, keeper.getMainHandItem());
        SmokeMarkBlockEntity mark = (SmokeMarkBlockEntity) Kit.level().getBlockEntity(post);
        assertTrue(mark.isOwnedBy(keeper) && mark.golems().contains(golem.getUUID()));

        // The stranger uses a copy of the keeper's picked staff, so the keeper's own stack is
        // untouched. The binding must survive.
        Kit.use(stranger, post, keeper.getMainHandItem().copy());
        assertTrue(mark.golems().contains(golem.getUUID()));
        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        stranger.interactOn(strangersGolem, InteractionHand.MAIN_HAND);
        // The stranger's staff, carrying his own golem, must not bind that golem to a mark the
        // keeper owns.
        Kit.use(stranger, post, stranger.getMainHandItem());
        assertFalse(mark.golems().contains(strangersGolem.getUUID()));
    }

    /** Care rules: a full golem refuses food on a sneak-click, a pet counts once per cooldown, a stranger's click neither claims nor feeds. */
    @Test
    void careRules() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.north(2));
        ClayGolemEntity golem = clayGolem(player, pos);
        // The sneak stays down through the petting below and is released on the line after the
        // cooldown check.
        player.setShiftKeyDown(true);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE, 2));
        // The freshly placed golem is full, so the sneak-click leaves both apples in the hand.
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        assertEquals(2, player.getMainHandItem().getCount());

        golem.mood().tick(GolemMood.periodTicks() / 2L, false);
        // The expected meter is a drained meter plus exactly one GOLEM_PET_PCT.
        float expected = golem.mood().meter() + (float) Config.GOLEM_PET_PCT.getAsDouble();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        assertEquals(expected, golem.mood().meter(), 0.001f);
        // A second pet within the cooldown leaves the meter where the first one put it.
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        assertEquals(expected, golem.mood().meter(), 0.001f);
        assertTrue(golem.petCooldown() > 0);
        player.setShiftKeyDown(false);

        ServerPlayer stranger = Kit.player(pos.south(2));
        stranger.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.APPLE));
        // The stranger's apple click must leave ownership unchanged, the apple unspent and no
        // golem menu open.
        stranger.interactOn(golem, InteractionHand.MAIN_HAND);
        assertTrue(golem.isOwnedBy(player) && !golem.isOwnedBy(stranger));
        assertEquals(1, stranger.getMainHandItem().getCount());
        assertFalse(stranger.containerMenu instanceof GolemMenu);
    }

    /** Program edits: Go seconds clamp to 0..60; another window id and a player without the window edit nothing. */
    @Test
    void programEditRules() {
        BlockPos pos = Kit.spot();
        // No local client is used here, so edits go through send straight to the handler.
        ServerPlayer player = Kit.player(pos.north());
        ServerPlayer stranger = Kit.player(pos.south());
        Kit.place(pos, ProgramBlocks.PROGRAM_TABLE.get());
        ProgramTableBlockEntity table = (ProgramTableBlockEntity) Kit.level().getBlockEntity(pos);
        // Using the table with an empty stack opens its menu on the server, whose id becomes
        // window.
        Kit.use(player, pos, ItemStack.EMPTY);
        int window = player.containerMenu.containerId;
        ProgramPath first = new ProgramPath(List.of(0));
        send(player, new ProgramEditPacket(window, ProgramEdit.add(first, BlockKind.GO)));
        // Seconds outside the allowed range are clamped: 70 is stored as 60, and −5 becomes 0.
        send(player, new ProgramEditPacket(window, ProgramEdit.number(first, 70)));
        assertEquals(60, table.program().at(first).number());
        send(player, new ProgramEditPacket(window, ProgramEdit.number(first, -5)));
        assertEquals(0, table.program().at(first).number());

        // Both of these adds are refused, so the program still holds only the first GO block.
        send(player, new ProgramEditPacket(window + 1, ProgramEdit.add(new ProgramPath(List.of(1)), BlockKind.WAIT)));
        send(stranger, new ProgramEditPacket(window, ProgramEdit.add(new ProgramPath(List.of(1)), BlockKind.WAIT)));
        assertEquals(1, table.program().size());
    }

    /** The golem's feeder is left alone at half a meter; below a quarter the golem eats one apple from it, on time. */
    @Test
    void feederFeedsAHungryGolem() {
        BlockPos pos = Kit.spot();
        ServerPlayer player = Kit.player(pos.north(2));
        ClayGolemEntity golem = clayGolem(player, pos);
        // Passing false inserts for real rather than simulating, so two apples go into the feeder.
        golem.feeder().insertItem(0, new ItemStack(Items.APPLE, 2), false);
        golem.mood().tick(GolemMood.periodTicks() / 2L, false);
        // After a half-period drain the meter is near half, and the feeder must keep both apples
        // over these 21 ticks.
        Kit.tick(21);
        assertEquals(2, golem.feeder().getStackInSlot(0).getCount());
        // This drains the meter to 24, just under a quarter. For example, a meter of 50 gives
        // ticks = (50 − 24)/100 × period = 0.26 periods, which removes 26 points, taking as given
        // that a full period drains 100 points.
        golem.mood().tick((long) ((golem.mood().meter() - 24f) / 100f * GolemMood.periodTicks()), false);
        Kit.tick(21);
        assertEquals(1, golem.feeder().getStackInSlot(0).getCount());
        // The 0.5 margin allows for the drain over the 21 ticks after the apple is eaten.
        assertTrue(golem.mood().meter() > 24f + Config.GOLEM_APPLE_PCT.getAsInt() - 0.5f, "meter " + golem.mood().meter());
        assertEquals(1, golem.mood().streak());
    }
}
