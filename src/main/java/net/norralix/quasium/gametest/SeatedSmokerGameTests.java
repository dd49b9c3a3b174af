/*
 * Game tests for a fake smoker seated on a lounge cushion: shift while holding the pipe attaches a
 * hose or blows a ring without standing the smoker up, while shift with an empty hand, or a jump,
 * does stand them up. The seated helper places the cushion, makes a smoker through
 * PuffSpamGameTests, which captures its action bar, and sits them down. The later helper runs each
 * check after a delay, then always removes the player, and passes the test only if the check does
 * not throw.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.entity.SeatEntity;
import net.norralix.quasium.entity.SmokeRingEntity;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.network.PacketAttachPipeToServerHandler;

/** Smokers seated on a lounge cushion while using the pipe. */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class SeatedSmokerGameTests {
  private static final String TEMPLATE = "empty";

  /**
   * The hookah at (2, 1, 2) and the cushion one block further along x at (3, 1, 2).
   */
  private static final BlockPos HOOKAH = new BlockPos(2, 1, 2);

  private static final BlockPos CUSHION = new BlockPos(3, 1, 2);

  /**
   * Translation key of the pipe control hint, counted among the captured action bar messages.
   */
  private static final String CONTROLS = "quasium.lounge.pipe_controls";

  private SeatedSmokerGameTests() {}

  @GameTest(template = TEMPLATE)
  public static void shiftOnACushionAttachesThePipeAndKeepsTheSmokerSeated(GameTestHelper helper) {
    PuffSpamGameTests.litHookah(helper);
    List<Component> actionBar = new ArrayList<>();
    ServerPlayer player = seated(helper, "seated-attacher", actionBar);

    // Shift is down before the attach, so the attach happens while the smoker sneaks in the seat.
    player.setShiftKeyDown(true);
    PacketAttachPipeToServerHandler.attach(player, helper.absolutePos(HOOKAH));

    // 10 ticks let the seat react to the held shift before the checks run.
    later(
        helper,
        player,
        10,
        () -> {
          helper.assertTrue(
              SeatEntity.isSeated(player), "shift with the pipe in hand must not stand the smoker up");

          AABB around = new AABB(helper.absolutePos(HOOKAH)).inflate(3);
          // Exactly one hose within 3 blocks of the hookah may name this player as attached.
          helper.assertValueEqual(
              helper
                  .getLevel()
                  .getEntitiesOfClass(
                      HookahConnectionEntity.class, around, hose -> player.getUUID().equals(hose.getAttachedPlayerUUID()))
                  .size(),
              1,
              "hoses attached from the cushion");
          // The control hint must show once, not be repeated.
          helper.assertValueEqual(
              Collections.frequency(AdvancementTestKit.keys(actionBar), CONTROLS),
              1,
              "control hints for a seat with the pipe");
        });
  }

  @GameTest(template = TEMPLATE)
  public static void aSeatedSmokerBlowsARingWithShift(GameTestHelper helper) {
    ServerPlayer player = seated(helper, "seated-ringer", new ArrayList<>());
    SmokecraftGameTests.TestSource source = new SmokecraftGameTests.TestSource(10);

    // Set before the charge, so sneaking has to read as a ring and not a stand-up.
    player.setShiftKeyDown(true);

    // The pull is done inside the check, after 25 ticks of held shift, so the smoker is shown to
    // still be seated first.
    later(
        helper,
        player,
        25,
        () -> {
          helper.assertTrue(
              SeatEntity.isSeated(player), "holding shift through a pull must keep the smoker seated");

          SmokeCasting.pullStarted(player);
          SmokecraftGameTests.pull(player, source, 25);
          SmokeCasting.markRing(player, 30, 1230L);
          SmokeCasting.release(player, source);

          AABB around = new AABB(helper.absolutePos(CUSHION)).inflate(8);
          // One pull and release should leave exactly one smoke ring within 8 blocks of the
          // cushion.
          helper.assertValueEqual(
              helper.getLevel().getEntitiesOfClass(SmokeRingEntity.class, around).size(), 1,
              "rings blown from the cushion");
        });
  }

  @GameTest(template = TEMPLATE)
  public static void shiftWithoutThePipeStillStandsUp(GameTestHelper helper) {
    ServerPlayer player = seated(helper, "plain-sitter", new ArrayList<>());
    // Empties the main hand, so that shift has no pipe to act on.
    player.setItemInHand(InteractionHand.MAIN_HAND, ItemStack.EMPTY);

    player.setShiftKeyDown(true);
    // After 2 ticks the smoker must already be standing.
    later(
        helper,
        player,
        2,
        () ->
            helper.assertFalse(
                SeatEntity.isSeated(player), "without the pipe shift should stand up as before"));
  }

  /** Jump stands a seated smoker up. */
  @GameTest(template = TEMPLATE)
  public static void jumpStandsTheSmokerUp(GameTestHelper helper) {
    ServerPlayer player = seated(helper, "jumping-smoker", new ArrayList<>());
    player.setJumping(true);
    later(
        helper,
        player,
        2,
        () ->
            helper.assertFalse(
                SeatEntity.isSeated(player), "jump should stand a smoker with the pipe up"));
  }

  /**
   * If sitting down fails, the player is removed and the test stops with an exception that names
   * the smoker.
   */
  private static ServerPlayer seated(
      GameTestHelper helper, String name, List<Component> actionBar) {
    helper.setBlock(CUSHION, LoungeBlocks.LOUNGE_CUSHION.get());

    ServerPlayer player = PuffSpamGameTests.smoker(helper, name, new ArrayList<>(), actionBar);
    if (SeatEntity.sit(player, helper.absolutePos(CUSHION))) {
      return player;
    }

    PuffSpamGameTests.leave(helper, player);
    throw new IllegalStateException("setup: " + name + " could not sit down");
  }

  /**
   * The finally block removes the player even when the check throws; helper.succeed is reached
   * only when the check passes.
   */
  private static void later(
      GameTestHelper helper, ServerPlayer player, int ticks, Runnable check) {
    helper.runAfterDelay(
        ticks,
        () -> {
          try {
            check.run();
          } finally {
            PuffSpamGameTests.leave(helper, player);
          }
          helper.succeed();
        });
  }
}
