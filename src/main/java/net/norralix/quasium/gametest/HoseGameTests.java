/*
 * Game tests that drive the hookah hose through the server-side packet handlers, then check what
 * survives and what the client is sent. Most tests set up a hookah at HOOKAH in an empty template
 * and create a fake smoker whose outgoing payloads and action-bar lines are collected into lists.
 * They attach a hose with attach, act, and assert on those lists and on the hose entity. Helpers
 * find a player's hoses by UUID in a box around the hookah, move the player along one axis, fire a
 * pipe click straight at a block state, and move the pipe from the hand into a bag slot. Tests
 * remove the smoker again through leave, in finally blocks or guarded steps, so a failing
 * assertion does not leave it in the level.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestAssertException;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.LowTableBlockEntity;
import net.norralix.quasium.data.BackpackHookahState;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.entity.ModEntityTypes;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.network.PacketAttachPipeToServerHandler;
import net.norralix.quasium.network.PacketStartPuffingServerHandler;
import net.norralix.quasium.network.PacketStopHookahPuffSoundClient;
import net.norralix.quasium.network.PacketSyncBackpackPipeConnection;
import net.norralix.quasium.network.PacketSyncHookahConnection;

/**
 * The hookah hose as a round trip through the packet handlers: the pipe that keeps the hose
 * in the bag as well as in the hand, the three-and-a-half-block reach, the blocks a pipe click
 * passes through, and what the client is told when a hose or a pull ends.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class HoseGameTests {

    /**
     * Template name used as written: the class-name prefix is switched off, and the holder
     * annotation supplies the quasium namespace.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Hookah spot relative to the test structure. It is converted with absolutePos before it
     * reaches any handler, and hoses searches around it.
     */
    private static final BlockPos HOOKAH = new BlockPos(2, 1, 2);
    /**
     * Slot 9 is the first main-inventory slot after the nine hotbar slots, so a pipe put there is
     * neither in the hand nor on the hotbar.
     */
    private static final int BAG_SLOT = 9;

    /**
     * Holds only static tests and helpers, so it is never instantiated.
     */
    private HoseGameTests() {}

    @GameTest(template = TEMPLATE)
    public static void aPipeAnywhereOnTheSmokerKeepsTheHose(GameTestHelper helper) {
        // The returned block entity is not needed here; only a lit hookah at HOOKAH matters for
        // the hose to attach.
        PuffSpamGameTests.litHookah(helper);
        List<Component> actionBar = new ArrayList<>();
        // The payload list is thrown away; only the action-bar lines are checked in the last step.
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "bag-smoker", new ArrayList<>(), actionBar);
        HookahConnectionEntity hose = attach(helper, player);
        // Each step below waits a few ticks so the server's verdict lands before the next move.
        ItemStack pipe = pocket(player);
        helper.startSequence()
                .thenExecuteAfter(3, guarded(helper, player, () -> {
                    helper.assertTrue(hose.isAlive(),
                            "a pipe in the bag should keep the hose on");
                    // Clearing the whole inventory also empties BAG_SLOT, so after this the stack
                    // on the cursor is the only pipe the player has.
                    player.getInventory().clearContent();
                    player.containerMenu.setCarried(pipe);
                }))
                .thenExecuteAfter(3, guarded(helper, player, () -> {
                    helper.assertTrue(hose.isAlive(),
                            "a pipe on the cursor should keep the hose on");
                    player.containerMenu.setCarried(ItemStack.EMPTY);
                }))
                .thenExecuteAfter(3, guarded(helper, player, () -> {
                    // By this step the inventory and the cursor are both empty, so nothing should
                    // hold the hose.
                    helper.assertFalse(hose.isAlive(),
                            "with no pipe left the hose should come off");
                    // keys reduces the collected action-bar components to their keys, so the check
                    // matches the message key rather than rendered text.
                    helper.assertTrue(AdvancementTestKit.keys(actionBar).contains("quasium.message.let_go"),
                            "losing the pipe should say so above the hotbar");
                }))
                .thenExecute(() -> PuffSpamGameTests.leave(helper, player))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE)
    public static void puttingThePipeAwayEndsThePullButKeepsTheHose(GameTestHelper helper) {
        HookahBlockEntity hookah = PuffSpamGameTests.litHookah(helper);
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "pocket-smoker", new ArrayList<>(), new ArrayList<>());
        HookahConnectionEntity hose = attach(helper, player);
        // The pull is started on the entity directly, not through the start packet, so the
        // hookah's heat plays no part here.
        hose.startPuffing(hookah);
        pocket(player);
        // If an assertion throws, the finally block still removes the player and the failure
        // propagates, so succeed is reached only when both checks pass.
        helper.runAfterDelay(2L, () -> {
            try {
                helper.assertTrue(hose.isAlive(), "a pipe put in the bag should keep the hose on");
                helper.assertFalse(hose.isPuffing(), "a pipe out of hand should end the pull");
            } finally {
                PuffSpamGameTests.leave(helper, player);
            }
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void aBrokenHookahTellsTheClientItsHoseIsGone(GameTestHelper helper) {
        PuffSpamGameTests.litHookah(helper);
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "orphan-smoker", received, new ArrayList<>());
        try {
            HookahConnectionEntity hose = attach(helper, player);
            // Packets sent while attaching are dropped, so only what follows the break is
            // examined.
            received.clear();
            // The checks run right after setBlock without waiting a tick, so the hose must already
            // be discarded and the packet sent while the block is being replaced.
            helper.setBlock(HOOKAH, Blocks.AIR);
            helper.assertFalse(hose.isAlive(), "breaking the hookah should take the hose");
            // A sync payload with an empty connectedHookahPos is the form that tells the client it
            // has no hose.
            helper.assertTrue(received.stream().anyMatch(payload ->
                            payload instanceof PacketSyncHookahConnection sync && sync.connectedHookahPos().isEmpty()),
                    "the client should hear that its hose is gone");
            // Checked on the entity type itself, so hoses are never written into saved chunks
            // whatever their state.
            helper.assertFalse(ModEntityTypes.HOOKAH_CONNECTION.get().canSerialize(),
                    "a hose must not be saved with the world");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void theHoseReachesThreeAndAHalfBlocks(GameTestHelper helper) {
        PuffSpamGameTests.litHookah(helper);
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "far-smoker", new ArrayList<>(), actionBar);
        // The hookah block's centre is at x 2.5, and stand keeps z at that centre, so x 5.5 puts
        // the player 5.5 − 2.5 = 3 blocks away.
        stand(helper, player, 5.5D);
        HookahConnectionEntity hose = attach(helper, player);
        helper.startSequence()
                .thenExecuteAfter(5, guarded(helper, player, () -> {
                    helper.assertTrue(hose.isAlive(), "three blocks from the hookah the hose should hold");
                    // x 6.5 gives 6.5 − 2.5 = 4 blocks, past the three-and-a-half-block reach.
                    stand(helper, player, 6.5D);
                }))
                .thenExecuteAfter(2, guarded(helper, player, () -> {
                    helper.assertFalse(hose.isAlive(), "four blocks away the hose should come off");
                    helper.assertTrue(AdvancementTestKit.keys(actionBar).contains("quasium.message.walked_away"),
                            "walking off should say so above the hotbar");
                }))
                .thenExecute(() -> PuffSpamGameTests.leave(helper, player))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE)
    public static void aHookahOutOfReachRefusesTheHoseWithAReason(GameTestHelper helper) {
        PuffSpamGameTests.litHookah(helper);
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "too-far-smoker", new ArrayList<>(), actionBar);
        try {
            // At 4 blocks the attach must fail. For that reason the handler is called directly:
            // the attach helper would throw when no hose appears.
            stand(helper, player, 6.5D);
            PacketAttachPipeToServerHandler.attach(player, helper.absolutePos(HOOKAH));
            helper.assertTrue(hoses(helper, player).isEmpty(),
                    "a hookah four blocks away should not take the hose");
            helper.assertTrue(AdvancementTestKit.keys(actionBar).contains("quasium.message.pipe_too_far"),
                    "the refusal should say why");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void reattachingTheSameHookahKeepsTheHose(GameTestHelper helper) {
        PuffSpamGameTests.litHookah(helper);
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "double-clicker", new ArrayList<>(), new ArrayList<>());
        try {
            HookahConnectionEntity hose = attach(helper, player);
            // A second attach request for the same position; the check below requires exactly one
            // hose for this player, and that it is the first one.
            PacketAttachPipeToServerHandler.attach(player, helper.absolutePos(HOOKAH));
            helper.assertTrue(hose.isAlive() && hoses(helper, player).equals(List.of(hose)),
                    "a second click on the same hookah should keep the same hose");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aBrokenModularHookahSaysWhyTheHoseIsGone(GameTestHelper helper) {
        // A modular hookah is placed as a bare block, without the lighting setup, yet the hose is
        // still expected to attach to it.
        helper.setBlock(HOOKAH, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "modular-orphan", new ArrayList<>(), actionBar);
        try {
            HookahConnectionEntity hose = attach(helper, player);
            helper.setBlock(HOOKAH, Blocks.AIR);
            helper.assertFalse(hose.isAlive(), "breaking the modular hookah should take the hose");
            helper.assertTrue(AdvancementTestKit.keys(actionBar).contains("quasium.message.pipe_detached_broken"),
                    "the break should say why above the hotbar");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aLowTableLetsThePipeClickThrough(GameTestHelper helper) {
        // Placed away from HOOKAH so the table is the only block the click can reach.
        BlockPos table = new BlockPos(4, 1, 4);
        helper.setBlock(table, LoungeBlocks.LOW_TABLE.get());
        // A plain fake player from the factory, not a smoker: nothing is captured, and leave is
        // never called.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "table-smoker"));
        // A pipe click passes through the table instead of setting the pipe down on it.
        helper.assertValueEqual(pipeClick(helper, player, table),
                ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION, "low table answer to a pipe click");
        // The cast relies on the low table block creating a LowTableBlockEntity at that spot.
        LowTableBlockEntity top = (LowTableBlockEntity) helper.getBlockEntity(table);
        helper.assertTrue(top.isEmpty() && player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get()),
                "the pipe should stay in hand, not on the table");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aModularHookahLetsThePipeClickThroughToAPull(GameTestHelper helper) {
        helper.setBlock(HOOKAH, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "modular-smoker"));
        // A pipe click on a modular hookah is left to the pipe rather than handled by the block.
        helper.assertValueEqual(pipeClick(helper, player, HOOKAH),
                ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION, "modular hookah answer to a pipe click");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void aColdHookahRefusesTheStartAndStopsTheClient(GameTestHelper helper) {
        HookahBlockEntity hookah = PuffSpamGameTests.litHookah(helper);
        // Slot 0 of the hookah gets a cold load, so the hookah is still there but has too little
        // heat to start a pull.
        hookah.getItemHandler().setStackInSlot(0, PuffSpamGameTests.coldCalloud());
        List<CustomPacketPayload> received = new ArrayList<>();
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "refused-smoker", received, actionBar);
        try {
            HookahConnectionEntity hose = attach(helper, player);
            // Both lists are emptied after the attach, so the exact-list check below sees only
            // what the start request produced.
            received.clear();
            actionBar.clear();
            PacketStartPuffingServerHandler.start(player, helper.absolutePos(HOOKAH));
            helper.assertFalse(hose.isPuffing(), "a cold hookah should refuse the pull");
            // assertValueEqual against a one-item list means the refusal must send exactly this
            // one line and nothing else.
            helper.assertValueEqual(AdvancementTestKit.keys(actionBar), List.of("quasium.message.not_enough_heat"),
                    "refusal lines");
            // The client starts its pull sound before the server answers, so a refusal has to send
            // this stop payload back.
            helper.assertTrue(received.stream().anyMatch(PacketStopHookahPuffSoundClient.class::isInstance),
                    "the client should drop the pull it started");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void onlyAPullTheServerEndsTellsTheClientToStop(GameTestHelper helper) {
        HookahBlockEntity hookah = PuffSpamGameTests.litHookah(helper);
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "breathless-smoker", received, new ArrayList<>());
        try {
            HookahConnectionEntity hose = attach(helper, player);
            PacketStartPuffingServerHandler.start(player, helper.absolutePos(HOOKAH));
            helper.assertTrue(hose.isPuffing(), "setup: a hot hookah should start the pull");
            // Keep pulling for twenty ticks before the player lets go.
            for (int tick = 0; tick < 20; tick++) {
                // tryPuff is called directly twenty times in a row, with no real ticks passing
                // between calls.
                hookah.tryPuff(player);
            }
            // Cleared after the pull, so only payloads from the release and stop steps below are
            // inspected.
            received.clear();
            SmokeCasting.release(player, hookah);
            hose.stopPuffing(hookah, player);
            // After a player-side stop, no stop-sound payload is expected.
            helper.assertFalse(received.stream().anyMatch(PacketStopHookahPuffSoundClient.class::isInstance),
                    "a pull the player let go needs no stop from the server");
            // The list is not cleared again. Since the check above found no stop payload, any stop
            // payload found later must come from the air-out.
            hose.startPuffing(hookah);
            // With zero air supply, the next tryPuff call is expected to end the pull from the
            // server side.
            player.setAirSupply(0);
            hookah.tryPuff(player);
            helper.assertFalse(hose.isPuffing(), "running out of air should end the pull");
            helper.assertTrue(received.stream().anyMatch(PacketStopHookahPuffSoundClient.class::isInstance),
                    "a pull the server ended should stop the client too");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void takingTheBackpackOffDisconnectsItsPipe(GameTestHelper helper) {
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = PuffSpamGameTests.smoker(helper, "backpack-shrugger", received, new ArrayList<>());
        try {
            // Creates the backpack state so that taking it off has something to remove.
            BackpackHookahState.getOrCreate(player);
            received.clear();
            BackpackHookahState.takenOff(player);
            helper.assertTrue(received.stream().anyMatch(payload ->
                            payload instanceof PacketSyncBackpackPipeConnection sync && !sync.connected()),
                    "the client should hear that the backpack pipe is off");
            // Looked up by UUID, so the check passes only if takenOff dropped the entry entirely.
            helper.assertTrue(BackpackHookahState.getState(player.getUUID()) == null,
                    "a removed backpack should leave no state");
        } finally {
            PuffSpamGameTests.leave(helper, player);
        }
        helper.succeed();
    }

    /**
     * Attaches through the same packet the client sends, and returns the hose it produced.
     */
    static HookahConnectionEntity attach(GameTestHelper helper, ServerPlayer player) {
        // The handler gets the absolute position, the same form a client packet would carry.
        PacketAttachPipeToServerHandler.attach(player, helper.absolutePos(HOOKAH));
        List<HookahConnectionEntity> hoses = hoses(helper, player);
        // Exactly one hose is accepted as a successful attach. Zero or several make the setup
        // fail, and the message reports the count.
        if (hoses.size() == 1) {
            return hoses.getFirst();
        }
        // The player is removed before the throw, so callers that call attach outside a try block
        // still clean up.
        PuffSpamGameTests.leave(helper, player);
        throw new GameTestAssertException("setup: the pipe should attach once, hoses " + hoses.size());
    }

    static List<HookahConnectionEntity> hoses(GameTestHelper helper, ServerPlayer player) {
        // inflate(4.0) grows the one-block box around the hookah by 4 on every side, giving a
        // 9×9×9 region. Only hoses whose attached UUID matches this player are returned, so other
        // smokers' hoses are ignored.
        return helper.getLevel().getEntitiesOfClass(HookahConnectionEntity.class,
                new AABB(helper.absolutePos(HOOKAH)).inflate(4.0D),
                hose -> player.getUUID().equals(hose.getAttachedPlayerUUID()));
    }

    /**
     * Wraps a sequence step so that a failing step still takes the player off the server
     * before the failure is passed on.
     */
    static Runnable guarded(GameTestHelper helper, ServerPlayer player, Runnable step) {
        // GameTestAssertException is a RuntimeException, so assertion failures are caught too. The
        // same exception is rethrown, so the sequence fails with its original message.
        return () -> {
            try {
                step.run();
            } catch (RuntimeException failure) {
                PuffSpamGameTests.leave(helper, player);
                throw failure;
            }
        };
    }

    /**
     * A fresh pipe is put in the main hand, and the block state's useItemOn is called directly
     * with a hit on the top face at the block centre. The result is the block's own answer, before
     * any item-side handling.
     */
    private static ItemInteractionResult pipeClick(GameTestHelper helper, ServerPlayer player, BlockPos target) {
        ItemStack pipe = new ItemStack(ModItems.HOOKAH_PIPE.get());
        player.setItemInHand(InteractionHand.MAIN_HAND, pipe);
        BlockPos at = helper.absolutePos(target);
        return helper.getLevel().getBlockState(at).useItemOn(pipe, helper.getLevel(), player,
                InteractionHand.MAIN_HAND, new BlockHitResult(Vec3.atCenterOf(at), Direction.UP, at, false));
    }

    private static void stand(GameTestHelper helper, ServerPlayer player, double x) {
        // y 1.0 and z 2.5 stay fixed, so only x changes the distance to the hookah; absoluteVec
        // maps the relative point into the level.
        Vec3 spot = helper.absoluteVec(new Vec3(x, 1.0D, 2.5D));
        player.moveTo(spot.x, spot.y, spot.z);
    }

    /**
     * Puts the held pipe away in the bag and hands back a copy of it.
     */
    private static ItemStack pocket(ServerPlayer player) {
        // The hand's stack is copied before the hand is emptied. The returned stack is the same
        // instance that goes into BAG_SLOT, not a second copy.
        ItemStack pipe = player.getMainHandItem().copy();
        player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        player.getInventory().setItem(BAG_SLOT, pipe);
        return pipe;
    }
}
