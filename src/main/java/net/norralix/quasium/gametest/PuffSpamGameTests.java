package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.cart.HookahMinecart;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.PlayerZones;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.mind.MindRegistry;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.network.PacketSpawnSmoke;
import net.norralix.quasium.network.PacketStopHookahPuffSoundClient;

/// Rails against puff spam.
///
/// Quick taps on the pipe must give no cloud, no puff count, no kaif
/// change and no effect, while a real pull still smokes and counts.
/// A pull that gives no smoke says why on the action bar.
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class PuffSpamGameTests {

    private static final String TEMPLATE = "empty";
    private static final BlockPos HOOKAH = new BlockPos(2, 1, 2);
    private static final BlockPos RAIL = new BlockPos(5, 1, 2);
    private static final BlockPos IDLE_HOOKAH = new BlockPos(2, 1, 6);
    /**
     * Kaif set on every smoker; assertNothingCounted checks it is still exactly this after taps,
     * so any tap that moves kaif fails.
     */
    private static final int KAIF = 40;
    /**
     * Ticks per second, so ONE_SECOND ticks of pulling is one second of draw.
     */
    private static final int ONE_SECOND = 20;

    private PuffSpamGameTests() {
    }

    /// Taps of one to three ticks on a hookah give no cloud, no puff and
    /// no mint effect, though the tobacco they burned stays burned.
    @GameTest(template = TEMPLATE)
    public static void quickTapsOnAHookahCountForNothing(GameTestHelper helper) {
        HookahBlockEntity hookah = litHookah(helper);
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = smoker(helper, "hookah-tapper", received, new ArrayList<>());

        try {
            HookahConnectionEntity hose = hose(helper, player);
            int puffs = MindStats.get(player, MindRegistry.PUFFS);
            int bowl = hookah.getTotalTobaccoWeight();

            // Taps of 1, 2 and 3 ticks draw 6 ticks in all, which is where the floor of 6 in the
            // bowl check below comes from.
            for (int ticks = 1; ticks <= 3; ticks++) {
                pull(hookah, hose, player, ticks);
            }

            assertNothingCounted(helper, player, received, puffs);
            helper.assertTrue(bowl - hookah.getTotalTobaccoWeight() >= 6,
                    "the tobacco the taps burned should stay burned");
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// The same taps on a hookah minecart.
    @GameTest(template = TEMPLATE)
    public static void quickTapsOnACartCountForNothing(GameTestHelper helper) {
        HookahMinecart cart = litCart(helper);
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = smoker(helper, "cart-tapper", received, new ArrayList<>());

        try {
            cart.interact(player, InteractionHand.MAIN_HAND);
            helper.assertTrue(cart.isHeldBy(player), "setup: the pipe should hook the cart");
            int puffs = MindStats.get(player, MindRegistry.PUFFS);

            for (int ticks = 1; ticks <= 3; ticks++) {
                // Starts the hookah directly. cart.startPuffing(player) right after an exhale is
                // held back for the breath (see breathHoldsTheNextPullBackForAMoment), which would
                // leave the second and third taps undrawn.
                cart.hookah().startPuffing();
                for (int tick = 0; tick < ticks; tick++) {
                    cart.hookah().tryPuff();
                }
                cart.stopPuffing(player);
            }

            assertNothingCounted(helper, player, received, puffs);
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// Rail for the other side: a genuine pull, one second of it, still
    /// smokes and counts — the guards kill taps, not smoking.
    @GameTest(template = TEMPLATE)
    public static void aOneSecondPullStillSmokesAndCounts(GameTestHelper helper) {
        HookahBlockEntity hookah = litHookah(helper);
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = smoker(helper, "steady-smoker", received, new ArrayList<>());

        try {
            int puffs = MindStats.get(player, MindRegistry.PUFFS);
            pull(hookah, hose(helper, player), player, ONE_SECOND);

            helper.assertValueEqual(clouds(received, player), 1L, "clouds after a one second pull");
            helper.assertValueEqual(MindStats.get(player, MindRegistry.PUFFS), puffs + 1,
                    "puffs after a one second pull");
            helper.assertTrue(player.hasEffect(MobEffects.MOVEMENT_SPEED),
                    "a one second pull of mint should give its effect");
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// A pull started right after an exhale waits for the breath; once
    /// Config.BREATH_RECOVERY_MS has passed the pipe draws again.
    @GameTest(template = TEMPLATE)
    public static void breathHoldsTheNextPullBackForAMoment(GameTestHelper helper) {
        HookahMinecart cart = litCart(helper);
        // A fake player not added to the level and with no packet capture, so leave is not used
        // and the casting state is dropped by hand when a check fails or the delayed check ends.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "eager-smoker"));
        // Same spot and facing as smoker.
        Vec3 spot = helper.absoluteVec(new Vec3(3.5, 1.0, 2.5));
        player.moveTo(spot.x, spot.y, spot.z, 90.0f, 0.0f);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));

        try {
            cart.interact(player, InteractionHand.MAIN_HAND);
            // The first pull starts with the breath fresh; the exhale right after it is what starts
            // the recovery.
            cart.startPuffing(player);
            helper.assertTrue(cart.hookah().isPuffing(), "setup: the first pull should start");
            cart.stopPuffing(player);

            cart.startPuffing(player);
            helper.assertFalse(cart.hookah().isPuffing(),
                    "a pull right after the exhale must wait for the breath");
        } catch (RuntimeException e) {
            SmokeCasting.forget(player.getUUID());
            throw e;
        }

        // Converts milliseconds to ticks at 20 per second, e.g. 1500 ms gives 1500 * 20 / 1000 =
        // 30 ticks.
        helper.runAfterDelay(Config.BREATH_RECOVERY_MS.get() * ONE_SECOND / 1000, () -> {
            try {
                cart.startPuffing(player);
                helper.assertTrue(cart.hookah().isPuffing(), "once the breath is back the pipe should draw again");
            } finally {
                // Clear the casting state this player left behind.
                SmokeCasting.forget(player.getUUID());
            }
            helper.succeed();
        });
    }

    /// A pull on a cold hookah gives no smoke, stops the draw sound and
    /// says on the action bar that the heat is missing.
    @GameTest(template = TEMPLATE)
    public static void aColdHookahGivesNoSmokeAndSaysWhy(GameTestHelper helper) {
        HookahBlockEntity hookah = litHookah(helper);
        // Slot 0 holds the calloud and slot 1 the bowl; only the coal is swapped, so heat is the
        // one thing missing.
        hookah.getItemHandler().setStackInSlot(0, coldCalloud());
        List<CustomPacketPayload> received = new ArrayList<>();
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = smoker(helper, "cold-puller", received, actionBar);

        try {
            HookahConnectionEntity hose = hose(helper, player);
            pull(hookah, hose, player, ONE_SECOND);

            assertUnlit(helper, player, received, actionBar, "not_enough_heat");
            // A cold hookah is not a dead hookah: the hose can wait.
            helper.assertFalse(hose.isRemoved(), "the hose should stay on a cold hookah");
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// A hookah without a bowl gives no smoke and says it needs content.
    @GameTest(template = TEMPLATE)
    public static void anEmptyHookahGivesNoSmokeAndSaysWhy(GameTestHelper helper) {
        HookahBlockEntity hookah = litHookah(helper);
        // Emptying slot 1 leaves the hot calloud, so missing content is the one reason left.
        hookah.getItemHandler().setStackInSlot(1, ItemStack.EMPTY);
        List<CustomPacketPayload> received = new ArrayList<>();
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = smoker(helper, "empty-puller", received, actionBar);

        try {
            pull(hookah, hose(helper, player), player, ONE_SECOND);
            assertUnlit(helper, player, received, actionBar, "needs_content");
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// A cold cart refuses the pull and says why.
    @GameTest(template = TEMPLATE)
    public static void aColdCartGivesNoSmokeAndSaysWhy(GameTestHelper helper) {
        HookahMinecart cart = litCart(helper);
        cart.hookah().getItemHandler().setStackInSlot(0, coldCalloud());
        List<CustomPacketPayload> received = new ArrayList<>();
        List<Component> actionBar = new ArrayList<>();
        ServerPlayer player = smoker(helper, "cold-cart-puller", received, actionBar);

        try {
            cart.interact(player, InteractionHand.MAIN_HAND);
            cart.startPuffing(player);
            helper.assertFalse(cart.hookah().isPuffing(), "a cold cart should refuse the pull");
            assertUnlit(helper, player, received, actionBar, "not_enough_heat");
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// One hot 22 mm coal is enough to light the mint in the bowl.
    @GameTest(template = TEMPLATE)
    public static void oneHotMatchingCoalLightsItsTobacco(GameTestHelper helper) {
        HookahBlockEntity hookah = litHookah(helper);
        // One 22 mm coal at 99, under the 100 the idle-coal check treats as still holding its
        // heat.
        hookah.getItemHandler().setStackInSlot(0, calloud(ModDataComponents.CharcoalSize.MM_22, 99.0f));
        List<CustomPacketPayload> received = new ArrayList<>();
        ServerPlayer player = smoker(helper, "one-coal-smoker", received, new ArrayList<>());

        try {
            pull(hookah, hose(helper, player), player, ONE_SECOND);
            helper.assertValueEqual(clouds(received, player), 1L,
                    "clouds from one hot 22 mm coal on aromatic tobacco");
        } finally {
            leave(helper, player);
        }
        helper.succeed();
    }

    /// The coal of a hookah smoked 5 s ago keeps its heat, while the coal
    /// of a hookah nobody smokes cools.
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void coalsHoldTheirHeatWhileTheHookahIsSmoked(GameTestHelper helper) {
        HookahBlockEntity smoked = litHookah(helper);
        helper.setBlock(IDLE_HOOKAH, ModBlocks.HOOKAH_BLOCK.get());
        // setBlock just placed the hookah block, so a hookah entity is expected here.
        HookahBlockEntity idle = (HookahBlockEntity) helper.getBlockEntity(IDLE_HOOKAH);
        // Loaded like litHookah but never pulled, as the contrast for cooling.
        idle.getItemHandler().setStackInSlot(0, CartGameTests.hotCalloud());
        idle.getItemHandler().setStackInSlot(1, plainMint());
        // Not added to the level and never leaves, so the casting state is forgotten by hand at
        // the end.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "short-break-smoker"));
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));

        pull(smoked, hose(helper, player), player, ONE_SECOND);
        // Heat right after the pull; the smoked coal must hold exactly this value 5 s later.
        float heat = heatOf(smoked);

        // 5 s is 100 ticks, inside the 200 tick timeout.
        helper.runAfterDelay(5 * ONE_SECOND, () -> {
            try {
                helper.assertValueEqual(heatOf(smoked), heat, "coal heating of a hookah smoked 5 s ago");
                helper.assertTrue(heatOf(idle) < 100.0f,
                        "the coal of a hookah nobody smokes should cool, it holds " + heatOf(idle));
            } finally {
                SmokeCasting.forget(player.getUUID());
            }
            helper.succeed();
        });
    }

    /// Heating progress of the first coal in the hookah's calloud.
    private static float heatOf(HookahBlockEntity hookah) {
        // Expects slot 0 to hold a calloud with at least one coal; an empty slot or empty coal
        // list throws.
        return hookah.getItemHandler().getStackInSlot(0)
                .get(ModDataComponents.CALLOUD_CONTENTS.get()).charcoals().getFirst().heatingProgress();
    }

    /**
     * A refused pull must send no cloud for this player, tell the client to stop the draw sound,
     * and put exactly one action bar line, quasium.message. plus the given reason.
     */
    private static void assertUnlit(GameTestHelper helper, ServerPlayer player, List<CustomPacketPayload> received,
                                    List<Component> actionBar, String reason) {
        helper.assertValueEqual(clouds(received, player), 0L, "clouds from a hookah that does not smoke");
        helper.assertTrue(received.stream().anyMatch(PacketStopHookahPuffSoundClient.class::isInstance),
                "the client should be told to stop the draw sound");
        helper.assertValueEqual(AdvancementTestKit.keys(actionBar),
                List.of("quasium.message." + reason), "action bar lines");
    }

    /**
     * Nothing from the taps may count: no cloud, the same puff count, kaif still at KAIF, and no
     * mint effect.
     */
    private static void assertNothingCounted(GameTestHelper helper, ServerPlayer player,
                                             List<CustomPacketPayload> received, int puffs) {
        helper.assertValueEqual(clouds(received, player), 0L, "clouds after taps of 1-3 ticks");
        helper.assertValueEqual(MindStats.get(player, MindRegistry.PUFFS), puffs, "puffs after taps");
        helper.assertValueEqual(PlayerKaifData.getKaifValue(player), KAIF, "kaif after taps");
        helper.assertFalse(player.hasEffect(MobEffects.MOVEMENT_SPEED), "a tap must not give the mint effect");
    }

    // region fixture

    /// A hookah at HOOKAH with a hot calloud and a bowl of plain mint.
    static HookahBlockEntity litHookah(GameTestHelper helper) {
        helper.setBlock(HOOKAH, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(HOOKAH);
        hookah.getItemHandler().setStackInSlot(0, CartGameTests.hotCalloud());
        hookah.getItemHandler().setStackInSlot(1, plainMint());
        return hookah;
    }

    /// A hookah minecart on a rail at RAIL, loaded like litHookah.
    private static HookahMinecart litCart(GameTestHelper helper) {
        // Stone under the rail so the rail has a block to stand on.
        helper.setBlock(RAIL.below(), Blocks.STONE);
        helper.setBlock(RAIL, Blocks.RAIL);
        HookahMinecart cart = helper.spawn(HookahCarts.HOOKAH_MINECART.get(), RAIL);
        cart.hookah().getItemHandler().setStackInSlot(0, CartGameTests.hotCalloud());
        cart.hookah().getItemHandler().setStackInSlot(1, plainMint());
        return cart;
    }

    /// A calloud with one 25 mm coal and no heat.
    static ItemStack coldCalloud() {
        return calloud(ModDataComponents.CharcoalSize.MM_25, 0.0f);
    }

    private static ItemStack calloud(ModDataComponents.CharcoalSize size, float heat) {
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(size, size.getMaxTicks(), heat)),
                List.of()));
        return calloud;
    }

    /// The mint bowl of CartGameTests without its focus.
    private static ItemStack plainMint() {
        // Removing the focus leaves plain mint, so these tests see the tobacco alone.
        ItemStack mint = CartGameTests.mintBowl();
        mint.remove(ModDataComponents.BOWL_FOCUS.get());
        return mint;
    }

    /// A real player facing the rig with a pipe in hand, added to the
    /// level with KAIF kaif. Packets and action bar lines from the setup
    /// are cleared, so the assertions see only what the pull sends.
    static ServerPlayer smoker(GameTestHelper helper, String name, List<CustomPacketPayload> received,
                                List<Component> actionBar) {
        // Packets sent to this player go into received and action bar lines into actionBar.
        ServerPlayer player = AdvancementTestKit.realPlayer(helper, name, received, actionBar);
        Vec3 spot = helper.absoluteVec(new Vec3(3.5, 1.0, 2.5));
        player.moveTo(spot.x, spot.y, spot.z, 90.0f, 0.0f);
        player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        helper.getLevel().addNewPlayer(player);
        PlayerKaifData.setKaifValue(player, KAIF);
        // Clearing after the setup keeps packets and lines sent while joining and setting kaif out
        // of the assertions.
        received.clear();
        actionBar.clear();
        return player;
    }

    /**
     * Called from finally so a failed assertion still removes the player and its per-player state.
     */
    static void leave(GameTestHelper helper, ServerPlayer player) {
        helper.getLevel().removePlayerImmediately(player, Entity.RemovalReason.DISCARDED);
        // Stops advancement listeners for the removed player.
        player.getAdvancements().stopListening();
        // Drop the casting and zone state kept per player.
        SmokeCasting.forget(player.getUUID());
        PlayerZones.forget(player.getUUID());
    }

    /// A hose from the player to HOOKAH, not added to the level.
    static HookahConnectionEntity hose(GameTestHelper helper, ServerPlayer player) {
        // The hose is built but never added to the level, so nothing ticks it; the tests drive it
        // by hand.
        return new HookahConnectionEntity(helper.getLevel(), player.getUUID(), helper.absolutePos(HOOKAH));
    }

    /// One draw: starts puffing, puffs for up to the given ticks while the
    /// hookah allows it, then releases the cast and stops.
    static void pull(HookahBlockEntity hookah, HookahConnectionEntity hose, ServerPlayer player, int ticks) {
        hose.startPuffing(hookah);
        for (int drawn = 0; drawn < ticks; drawn++) {
            // Stops at the first refused puff, so a cold or empty hookah ends the draw after one
            // try.
            if (!hookah.tryPuff(player)) {
                break;
            }
        }
        // Release and stop run even when no puff was drawn, so a refused pull still ends the draw
        // and the cast.
        SmokeCasting.release(player, hookah);
        hose.stopPuffing(hookah, player);
    }

    /**
     * Counts only the smoke packets whose smoker is this player.
     */
    static long clouds(List<CustomPacketPayload> received, ServerPlayer player) {
        return received.stream()
                .filter(payload -> payload instanceof PacketSpawnSmoke smoke
                        && smoke.smokerEntityId() == player.getId())
                .count();
    }

    // endregion
}
