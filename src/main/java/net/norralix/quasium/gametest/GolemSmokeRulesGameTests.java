/*
 * Game tests for clay golems that carry a hookah pipe and smoke beside a lit hookah on their
 * owner's behalf. Each test builds a lounge through GolemSmokeTestKit, binds a golem to its owner
 * with the staff, then drives the owner's pulls with smokeAlong, a per-tick callback gated by a
 * one-element boolean array. Sequence steps read and flip that same array, so pulls can stop
 * partway through a test. Messages, seats, chest contents and shelf slots are then checked against
 * that timeline.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemBindings;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.golem.ZoneBox;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.PlayerZones;

/**
 * Template names such as "empty" and "wide" are used as written, without the class name as a
 * prefix, because prefixing is switched off here.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemSmokeRulesGameTests {

    /**
     * Most tests share this template; the far-corner reach test uses "wide" instead because it
     * lays its own 32 by 32 floor.
     */
    private static final String TEMPLATE = "empty";
    /**
     * The fill mark and the chest sit side by side, one block apart on x; the pipe-golem tests
     * expect cargo and leaves to move through this chest.
     */
    private static final BlockPos FILL = new BlockPos(7, 1, 7);
    private static final BlockPos CHEST = new BlockPos(8, 1, 7);

    private GolemSmokeRulesGameTests() {}

    /**
     * Places both blocks and returns the chest's block entity; the cast relies on setBlock having
     * just created a chest at CHEST.
     */
    private static ChestBlockEntity storage(GameTestHelper helper) {
        helper.setBlock(FILL, MarkBlocks.FILL_MARK.get());
        helper.setBlock(CHEST, Blocks.CHEST);
        return (ChestBlockEntity) helper.getBlockEntity(CHEST);
    }

    /**
     * 600 ticks is 30 seconds at 20 ticks per second.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aGolemPullPastFiveGramsStillWarnsTheSmoker(GameTestHelper helper) {
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper, GolemSmokeTestKit.WEST);
        List<Component> told = new ArrayList<>();
        // Every chat or overlay message sent to this player is captured in told, so the test can
        // search for a translation key instead of rendered text.
        ServerPlayer owner = new FakePlayer(helper.getLevel(), new GameProfile(UUID.randomUUID(), "tail-smoker")) {
            @Override
            public void displayClientMessage(Component message, boolean overlay) {
                told.add(message);
            }
        };
        helper.getLevel().addNewPlayer(owner);
        // smoker reads the main-hand item as the staff and puts it back after handing over the
        // pipe, so the staff must be in hand before that call.
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        ClayGolemEntity golem = GolemSmokeTestKit.smoker(helper, owner, new BlockPos(1, 1, 7));

        // A one-element array lets the sequence step below switch off the pulls that the
        // smokeAlong callback keeps reading.
        boolean[] smoking = {true};
        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, smoking);

        HolderLookup.Provider registries = helper.getLevel().registryAccess();
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(GolemSmokeTestKit.sitting(golem),
                        "the golem should sit down"))
                .thenExecute(() -> {
                    // The owner's own pulls stop here, so any tail warning that arrives afterwards
                    // has to come from the golem's pull.
                    smoking[0] = false;
                    // Park the session in the warning band: the borrowed pull past the five-gram
                    // mark must still ring through to a player breathing this hookah.
                    CompoundTag saved = hookah.saveWithoutMetadata(registries);
                    saved.putInt("TotalTobaccoWeight", 1502);
                    saved.putInt("WarmupPuffsRemaining", 0);
                    hookah.loadWithComponents(saved, registries);
                    // Clearing the log drops messages from the owner's earlier pulls, which could
                    // otherwise satisfy the wait below before the golem has pulled.
                    told.clear();
                })
                .thenWaitUntil(() -> helper.assertTrue(told.stream().anyMatch(message ->
                                message.getContents() instanceof TranslatableContents line
                                        && line.getKey().equals("quasium.hookah.tail")),
                        "the smoker should hear the bowl is nearly done even when a golem burned past it"))
                .thenExecute(() -> helper.getLevel().removePlayerImmediately(owner, Entity.RemovalReason.DISCARDED))
                .thenSucceed();
    }

    /**
     * This runs in its own batch on the larger template and gets 900 ticks, giving the golem time
     * to cross the floor.
     */
    @GameTest(template = "wide", batch = "golem_short_reach", timeoutTicks = 900)
    public static void aHookahInTheFarCornerOfABigZoneKeepsItsGolemSeated(GameTestHelper helper) {
        // Lays stone at y = 0 across the whole 32 by 32 area so the golem can walk from the centre
        // to the corner.
        for (int x = 0; x < 32; x++) {
            for (int z = 0; z < 32; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        // The hookah goes at (30, 1, 30) and the cushion two blocks west of it, at the far side of
        // the area from the zone mark.
        HookahBlockEntity hookah = GolemSmokeTestKit.hookahAt(helper, new BlockPos(30, 1, 30));
        BlockPos cushion = new BlockPos(28, 1, 30);
        helper.setBlock(cushion, LoungeBlocks.LOUNGE_CUSHION.get());
        helper.setBlock(GolemSmokeTestKit.ZONE, MarkBlocks.ZONE_MARK.get());

        ServerPlayer owner = GolemTestKit.keeper(helper);
        // Two staff clicks, first on the zone mark and then on the far corner (31, 1, 31); the
        // assertion below checks that together they stretch the zone over the cushion.
        GolemTestKit.click(helper, owner, GolemSmokeTestKit.ZONE, true);
        GolemTestKit.click(helper, owner, new BlockPos(31, 1, 31), false);
        // ZoneBox and distSqr work in world coordinates, so both cells are turned into absolute
        // positions first.
        BlockPos mark = helper.absolutePos(GolemSmokeTestKit.ZONE);
        BlockPos seat = helper.absolutePos(cushion);
        helper.assertTrue(ZoneBox.of(helper.getLevel(), mark).isInside(seat),
                "the staff should stretch the zone over the far corner");
        // Relative to the template, the mark is at (4, 1, 1) and the seat at (28, 1, 30), so
        // distSqr is 24² + 29² = 1417, about 37 blocks; the check passes only if that exceeds the
        // mark radius squared.
        helper.assertTrue(mark.distSqr(seat) > GolemBindings.markRadius() * GolemBindings.markRadius(),
                "the cushion should lie beyond the mark radius");

        // The golem starts at the centre of the area, so it has to path out to the corner.
        ClayGolemEntity golem = GolemSmokeTestKit.smoker(helper, owner, new BlockPos(16, 1, 16));
        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, new boolean[]{true});

        // First waits for the golem to sit, then for 100 ticks checks on every tick that it is
        // still sitting exactly on the cushion cell.
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(GolemSmokeTestKit.sitting(golem),
                        "the golem should walk to the far corner and sit, it stands at " + golem.blockPosition()
                                + " with " + ProgramTestKit.keys(golem)))
                .thenExecuteFor(100, () -> helper.assertTrue(
                        GolemSmokeTestKit.sitting(golem) && golem.blockPosition().equals(seat),
                        "the golem keeps its seat " + (int) Math.sqrt(mark.distSqr(seat))
                                + " blocks from its zone mark"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void aPipeGolemHoldsItsDeliveryWhileTheOwnerSmokes(GameTestHelper helper) {
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper);
        ChestBlockEntity chest = storage(helper);
        ServerPlayer owner = GolemTestKit.keeper(helper);
        ClayGolemEntity golem = GolemSmokeTestKit.smoker(helper, owner, new BlockPos(1, 1, 7));
        // With the staff back in hand after smoker, the owner also clicks the fill mark beside the
        // chest; the wheat is later expected in that chest.
        GolemTestKit.click(helper, owner, FILL, false);
        // Passing false to insertItem performs the insert, so four wheat are really in cargo slot
        // 0 before any pulls start.
        golem.cargo().insertItem(0, new ItemStack(Items.WHEAT, 4), false);

        boolean[] smoking = {true};
        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, smoking);
        helper.startSequence()
                .thenExecuteFor(200, () -> helper.assertTrue(chest.isEmpty(),
                        "while the owner smokes the pipe golem keeps its cargo, no cushion or not"))
                .thenExecute(() -> {
                    // Stops the pulls and backdates the last one to one second past the smoker
                    // memory; for example, a memory of 600 ticks puts the last pull 620 ticks in
                    // the past.
                    smoking[0] = false;
                    GolemSmokeTestKit.lastPullAgo(helper, hookah, owner,
                            GolemSmokeTestKit.memory() + 20);
                })
                .thenWaitUntil(() -> helper.assertTrue(chest.countItem(Items.WHEAT) == 4,
                        "once the owner is forgotten the golem delivers"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900)
    public static void aPipeGolemLeavesTheShelvesWhileTheOwnerSmokes(GameTestHelper helper) {
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper);
        ChestBlockEntity chest = storage(helper);
        // Four leaves wait in the chest, giving the golem something to carry to the shelf once it
        // is free.
        chest.setItem(0, new ItemStack(ModItems.DIKAR_LEAVES.get(), 4));
        BlockPos shelf = new BlockPos(1, 1, 3);
        helper.setBlock(shelf, ModBlocks.DRYING_SHELF.get());
        // The cast assumes setBlock created a drying shelf block entity at that cell.
        DryingShelfBlockEntity rack = (DryingShelfBlockEntity) helper.getBlockEntity(shelf);

        ServerPlayer owner = GolemTestKit.keeper(helper);
        // The golem itself is not kept, because this test judges it only through the shelf slot
        // and the chest count.
        GolemSmokeTestKit.smoker(helper, owner, new BlockPos(1, 1, 7));
        GolemTestKit.click(helper, owner, FILL, false);

        boolean[] smoking = {true};
        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, smoking);
        helper.startSequence()
                .thenExecuteFor(200, () -> helper.assertTrue(
                        rack.getItemHandler().getStackInSlot(0).isEmpty()
                                && chest.countItem(ModItems.DIKAR_LEAVES.get()) == 4,
                        "while the owner smokes the pipe golem does not cure tobacco"))
                .thenExecute(() -> {
                    smoking[0] = false;
                    GolemSmokeTestKit.lastPullAgo(helper, hookah, owner,
                            GolemSmokeTestKit.memory() + 20);
                })
                .thenWaitUntil(() -> helper.assertTrue(
                        rack.getItemHandler().getStackInSlot(0).is(ModItems.DIKAR_LEAVES.get()),
                        "once the owner is forgotten the golem lays a leaf on the shelf"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void nobodySitsOnTheCushionOfASmokingGolem(GameTestHelper helper) {
        // Two cushions, so the guest has a free seat to compare against the one the golem takes.
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper, GolemSmokeTestKit.WEST, GolemSmokeTestKit.EAST);
        ServerPlayer owner = GolemTestKit.keeper(helper);
        ClayGolemEntity golem = GolemSmokeTestKit.smoker(helper, owner, new BlockPos(1, 1, 7));
        ServerPlayer guest = AdvancementTestKit.realPlayer(helper, "cushion-guest");

        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, new boolean[]{true});
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(GolemSmokeTestKit.sitting(golem)
                                && golem.blockPosition().equals(helper.absolutePos(GolemSmokeTestKit.WEST)),
                        "the golem should sit on the near cushion"))
                .thenExecute(() -> {
                    helper.assertTrue(SeatEntity.isOccupied(helper.getLevel(), helper.absolutePos(GolemSmokeTestKit.WEST)),
                            "a sitting golem takes its cushion");
                    // The guest first proves the free east cushion works, then dismounts, so the
                    // isPassenger check that follows reflects only the attempt on the west
                    // cushion.
                    GolemTestKit.click(helper, guest, GolemSmokeTestKit.EAST, false);
                    helper.assertTrue(guest.isPassenger(), "a free cushion seats the guest");
                    guest.stopRiding();
                    GolemTestKit.click(helper, guest, GolemSmokeTestKit.WEST, false);
                    helper.assertFalse(guest.isPassenger(), "the guest cannot sit on the golem's cushion");
                })
                .thenExecuteFor(40, () -> helper.assertTrue(GolemSmokeTestKit.sitting(golem), "the golem keeps its seat"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void aStrangerAtTheHookahDoesNotSeatTheGolem(GameTestHelper helper) {
        // Both cushions are placed, so seating is not limited by space and only whose pulls are
        // counted decides the result.
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper, GolemSmokeTestKit.WEST, GolemSmokeTestKit.EAST);
        ServerPlayer owner = GolemTestKit.keeper(helper);
        ClayGolemEntity golem = GolemSmokeTestKit.smoker(helper, owner, new BlockPos(1, 1, 7));
        ServerPlayer stranger = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "hookah-stranger"));

        // Starts false, so for the first 200 ticks only the stranger pulls on the hookah.
        boolean[] owned = {false};
        // The stranger's pulls never stop; the golem must still stay standing until the owner's
        // own pulls begin.
        GolemSmokeTestKit.smokeAlong(helper, hookah, stranger, new boolean[]{true});
        GolemSmokeTestKit.smokeAlong(helper, hookah, owner, owned);
        helper.startSequence()
                .thenExecuteFor(200, () -> helper.assertFalse(GolemSmokeTestKit.sitting(golem),
                        "only the owner's pulls seat the golem"))
                .thenExecute(() -> owned[0] = true)
                .thenWaitUntil(() -> helper.assertTrue(GolemSmokeTestKit.sitting(golem),
                        "the owner's pulls should seat the golem"))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void golemsNeverEarnTheKaifFamily(GameTestHelper helper) {
        HookahBlockEntity hookah = GolemSmokeTestKit.lounge(helper, GolemSmokeTestKit.WEST, GolemSmokeTestKit.EAST);
        ServerPlayer solo = AdvancementTestKit.realPlayer(helper, "solo-smoker");
        // The player stands at the centre of cell (4, 1, 6), next to the hookah, and is added to
        // the level before the staff is handed over.
        Vec3 at = helper.absoluteVec(new Vec3(4.5, 1.0, 6.5));
        solo.moveTo(at.x, at.y, at.z);
        helper.getLevel().addNewPlayer(solo);
        solo.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(MarkBlocks.GOLEM_STAFF.get()));
        // Both golems are bound to the same player, one at each side of the lounge.
        List<ClayGolemEntity> golems = List.of(
                GolemSmokeTestKit.smoker(helper, solo, new BlockPos(1, 1, 7)),
                GolemSmokeTestKit.smoker(helper, solo, new BlockPos(7, 1, 7)));
        GolemSmokeTestKit.smokeAlong(helper, hookah, solo, new boolean[]{true});
        // Drive the player's zone tiers every tick of the test.
        helper.onEachTick(() -> PlayerZones.tick(solo));

        helper.startSequence()
                .thenWaitUntil(() -> {
                    // The wait ends only once both golems sit, the player's zone tier reads 3 and
                    // the first zone advancement is earned.
                    helper.assertTrue(golems.stream().allMatch(GolemSmokeTestKit::sitting),
                            "both golems should sit down");
                    helper.assertTrue(PlayerZones.tier(solo) == 3,
                            "two golems lift the solo smoker's zone to Nirvana");
                    helper.assertTrue(AdvancementTestKit.earned(solo, "smokecraft/zone_1"),
                            "the solo smoker earns the first zone himself");
                })
                .thenIdle(20)
                .thenExecute(() -> helper.assertFalse(AdvancementTestKit.earned(solo, "smokecraft/zone_3"),
                        "golems never earn a player the Kaif Family, it takes three people"))
                .thenExecute(() -> helper.getLevel().removePlayerImmediately(solo, Entity.RemovalReason.DISCARDED))
                .thenSucceed();
    }
}
