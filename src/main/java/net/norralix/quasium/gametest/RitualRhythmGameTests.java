/*
 * Runs the dream quartz rhythm ritual through whole runs and checks how each one ends. Every test
 * builds the same stage with RitualTestKit, lights the brazier with one fake participant and keeps
 * the RitualRun from the start. The brazier's run() turns null once the run ends, so later checks
 * read progress, drawn notes and starving from that kept object. The tests then press on each
 * beat, press off the beat, feed only the draft, or load a saved tag. They finish by removing the
 * players and checking timing, instability, the drops around the brazier or jar contents.
 */
package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.LongArrayTag;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.brazier.RitualBrazierBlockEntity;
import net.norralix.quasium.ritual.brazier.RitualRun;
import net.norralix.quasium.ritual.brazier.RitualStart;

/**
 * The whole rhythm rendition run for real: with a player on every beat the draft finishes
 * in about forty seconds, and with one who only misses it breaks.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class RitualRhythmGameTests {
  private static final String TEMPLATE = "empty";

  /**
   * Ticks per second: used to turn tick counts into seconds for messages, and as a tolerance of
   * two seconds (40 ticks).
   */
  private static final int SECOND = 20;
  /**
   * Caps every run loop at 36000 ticks (30 minutes), so a ritual that never ends stops the loop
   * and the asserts that follow fail.
   */
  private static final int LIMIT = 36000;

  private RitualRhythmGameTests() {}

  @GameTest(template = TEMPLATE)
  public static void aPlayerOnEveryBeatFinishesTheDreamQuartzInAboutFortySeconds(
      GameTestHelper helper) {
    RitualTestKit kit = new RitualTestKit(helper);
    RitualBrazierBlockEntity brazier = dreamQuartz(kit);
    ServerPlayer smoker = kit.participant(4.5, 6.5, 0);

    helper.assertTrue(
        RitualStart.ignite(helper.getLevel(), brazier, smoker),
        "the dream quartz ritual did not start");
    // Kept because brazier.run() is null after the ritual ends, while this object still holds the
    // final progress.
    RitualRun run = brazier.run();

    float worst = 0f;
    int ticks = 0;
    // Each pass calls beat for a single tick, so instability can be sampled every tick; beat works
    // out the next beat again from the run's clock on each call, so presses stay on the beat
    // across calls.
    while (brazier.run() != null && ticks < LIMIT) {
      worst = Math.max(worst, run.instability());
      ticks += kit.beat(1, 0.0, smoker);
    }
    kit.leave();

    // A clean run gives one clean hit per beat, so its length is hits times period; for example,
    // 40 hits at 20 ticks is 800 ticks, or 40 s, inside the 35–45 s window checked below.
    double expected = run.recipe().cleanHits() * run.period();
    helper.assertTrue(
        brazier.run() == null && run.progress() >= 1f,
        "the ritual did not finish, progress " + run.progress());
    helper.assertTrue(
        Math.abs(ticks - expected) <= SECOND * 2,
        "a clean run should take " + expected / SECOND + " s, took " + ticks / SECOND + " s");
    helper.assertTrue(
        ticks >= 35 * SECOND && ticks <= 45 * SECOND,
        "a clean first tier run should take about 40 s, took " + ticks / SECOND + " s");
    // The worst instability seen during the run must stay below the break threshold, or the run
    // counts as lucky rather than stable.
    helper.assertTrue(
        worst < RitualConfig.RITUAL_BREAK_THRESHOLD.getAsInt(), "instability reached " + worst);
    // A finished run uses up the amethyst catalyst and leaves two dream quartz near the brazier.
    assertPopped(helper, brazier, 2);
    helper.succeed();
  }

  @GameTest(template = TEMPLATE)
  public static void aPlayerWhoOnlyMissesBreaksTheRitual(GameTestHelper helper) {
    RitualTestKit kit = new RitualTestKit(helper);
    RitualBrazierBlockEntity brazier = dreamQuartz(kit);
    ServerPlayer smoker = kit.participant(4.5, 6.5, 0);

    helper.assertTrue(
        RitualStart.ignite(helper.getLevel(), brazier, smoker),
        "the dream quartz ritual did not start");
    RitualRun run = brazier.run();

    // Press half a beat off, so every press is a miss.
    int ticks = kit.beat(LIMIT, 0.5, smoker);
    kit.leave();

    // Exactly zero progress shows that no off-beat press moved the draft forward.
    helper.assertTrue(
        brazier.run() == null && run.progress() == 0f,
        "only misses should break the ritual, progress " + run.progress());
    helper.assertTrue(
        ticks < 60 * SECOND,
        "missing every beat should break it within a minute, took " + ticks / SECOND + " s");
    // After a break, an amethyst shard item must be within 3 blocks of the brazier.
    helper.assertItemEntityPresent(
        Items.AMETHYST_SHARD, RitualTestKit.BRAZIER, 3.0);
    helper.succeed();
  }

  @GameTest(template = TEMPLATE)
  public static void theNetworkAloneFinishesTheDreamQuartzSlowlyWithoutBreaking(
      GameTestHelper helper) {
    RitualTestKit kit = new RitualTestKit(helper);
    RitualBrazierBlockEntity brazier = dreamQuartz(kit);
    ServerPlayer smoker = kit.participant(4.5, 6.5, 0);

    helper.assertTrue(
        RitualStart.ignite(helper.getLevel(), brazier, smoker),
        "the dream quartz ritual did not start");
    RitualRun run = brazier.run();

    float worst = 0f;
    int ticks = 0;
    while (brazier.run() != null && ticks < LIMIT) {
      worst = Math.max(worst, run.instability());
      // Feeds the draft at full efficiency for one tick while nobody presses, so only the network
      // drives progress.
      ticks += kit.runFor(1, 1f);
    }
    kit.leave();

    double rhythm = run.recipe().cleanHits() * run.period();
    // Draft speed as a percentage: the maximum streak bonus scaled by the network share; for
    // example, 150 and 50 give 75.
    double speeds =
        RitualConfig.STREAK_MAX_PCT.getAsInt() * RitualConfig.NETWORK_SPEED_PCT.getAsInt() / 100.0;
    // Ticks for the network alone: work beats scaled by 100/speeds; at 75 percent this is work
    // times period divided by 0.75.
    double network = run.recipe().work() * run.period() * 100.0 / speeds;

    helper.assertTrue(
        brazier.run() == null && run.progress() >= 1f,
        "the network alone did not finish the ritual, progress " + run.progress());
    helper.assertTrue(
        Math.abs(ticks - network) <= SECOND * 2,
        "the network should take " + network / SECOND + " s, took " + ticks / SECOND + " s");
    helper.assertTrue(
        ticks > rhythm * 1.5,
        "the network should be much slower than a clean rhythm: " + ticks / SECOND + " s");
    helper.assertTrue(
        worst < RitualConfig.RITUAL_BREAK_THRESHOLD.getAsInt(), "instability reached " + worst);
    assertPopped(helper, brazier, 2);
    helper.succeed();
  }

  @GameTest(template = TEMPLATE)
  public static void aBrokenRitualReturnsHalfItsNotesAndBottlesWhatHasNoJar(
      GameTestHelper helper) {
    RitualTestKit kit = new RitualTestKit(helper);
    // The same stage as dreamQuartz, written out so that the menthol and ash jars can be checked
    // afterwards.
    NoteJarBlockEntity menthol = kit.jar(1, 1, NoteType.MENTHOL, 16);
    NoteJarBlockEntity ash = kit.jar(7, 1, NoteType.ASH, 16);
    kit.jar(1, 7, NoteType.EMBER, 8);
    RitualBrazierBlockEntity brazier = kit.brazier(new ItemStack(Items.AMETHYST_SHARD));
    ServerPlayer smoker = kit.participant(4.5, 6.5, 0);

    helper.assertTrue(
        RitualStart.ignite(helper.getLevel(), brazier, smoker),
        "the dream quartz ritual did not start");
    RitualRun run = brazier.run();

    // Get half way in, then pull the jar of the bottled note out from under the run.
    while (brazier.run() != null && run.progress() < 0.5f) {
      kit.runFor(SECOND, 1f);
    }
    // One more second of fed draft past the half-way mark, before the ember jar at (1, 1, 7) is
    // replaced with air.
    kit.runFor(SECOND, 1f);
    helper.setBlock(new BlockPos(1, 1, 7), Blocks.AIR);
    // Nobody presses from here on; the run goes on until it starves or hits LIMIT.
    int ticks = kit.runFor(LIMIT, 1f);
    kit.leave();

    helper.assertTrue(
        brazier.run() == null && run.starved(),
        "a ritual left without ember should starve and break, it ran " + ticks / SECOND + " s");

    // Integer percent of each drawn note that a failed run gives back.
    int pct = RitualConfig.FAIL_NOTE_RETURN_PCT.getAsInt();
    for (NoteJarBlockEntity jar : List.of(menthol, ash)) {
      NoteType note = jar == menthol ? NoteType.MENTHOL : NoteType.ASH;
      int drawn = run.drawn().getOrDefault(note, 0);
      helper.assertTrue(drawn > 0, "the ritual drew no " + note);
      // Each jar should hold its start minus what was drawn, plus the share returned; for example,
      // 6 drawn at 50 percent gives 16 - 6 + 3 = 13.
      helper.assertValueEqual(
          jar.amount(), 16 - drawn + drawn * pct / 100, note + " back in its jar");
    }

    // Ember's share is owed too, but with its jar gone it must come back as essence bottles within
    // 2 blocks of the brazier.
    int ember = run.drawn().getOrDefault(NoteType.EMBER, 0) * pct / 100;
    AABB around = new AABB(helper.absolutePos(RitualTestKit.BRAZIER)).inflate(2);
    int bottled =
        helper
            .getLevel()
            .getEntitiesOfClass(
                ItemEntity.class,
                around,
                drop -> EssenceBottleItem.typeOf(drop.getItem()).equals(NoteType.EMBER.id()))
            .stream()
            .mapToInt(drop -> EssenceBottleItem.amountOf(drop.getItem()))
            .sum();
    // ember > 0 makes sure some ember was drawn before the jar vanished, so an empty result cannot
    // pass by accident.
    helper.assertTrue(
        ember > 0 && bottled == ember,
        "the ember without a jar should come back in bottles: " + bottled + " of " + ember);
    helper.succeed();
  }

  @GameTest(template = TEMPLATE)
  public static void aBrazierSavedMidRitualByTheOldVersionKeepsBurning(GameTestHelper helper) {
    RitualTestKit kit = new RitualTestKit(helper);
    RitualBrazierBlockEntity brazier = dreamQuartz(kit);

    // An old save stored the delivered draft directly; half of it must load as half the progress.
    CompoundTag saved = brazier.saveWithoutMetadata(helper.getLevel().registryAccess());
    // A hand-built run tag with Delivered in place of progress, empty pedestals and nothing drawn,
    // put under "Run" in the brazier's own save.
    CompoundTag run = new CompoundTag();
    run.putString("Ritual", "quasium:dream_quartz");
    run.put("Pedestals", new LongArrayTag(new long[0]));
    run.putFloat("Delivered", 12000f);
    run.putFloat("Instability", 30f);
    run.put("Drawn", new CompoundTag());
    saved.put("Run", run);
    brazier.loadWithComponents(saved, helper.getLevel().registryAccess());

    // The loaded progress may differ from one half by less than 0.02.
    helper.assertTrue(
        brazier.run() != null && Math.abs(brazier.run().progress() - 0.5f) < 0.02f,
        "an old save at half the draft should load at half the progress");
    helper.assertValueEqual(Math.round(brazier.run().instability()), 30, "instability of the old save");

    // 40 ticks at full efficiency must move progress past the loaded half.
    kit.runFor(40, 1f);
    helper.assertTrue(
        brazier.run() != null && brazier.run().progress() > 0.5f, "the loaded ritual should keep burning");
    helper.succeed();
  }

  /**
   * Places menthol 16 at (1, 1), ash 16 at (7, 1) and ember 8 at (1, 7), then sets an amethyst
   * shard as the catalyst.
   */
  private static RitualBrazierBlockEntity dreamQuartz(RitualTestKit kit) {
    kit.jar(1, 1, NoteType.MENTHOL, 16);
    kit.jar(7, 1, NoteType.ASH, 16);
    kit.jar(1, 7, NoteType.EMBER, 8);
    return kit.brazier(new ItemStack(Items.AMETHYST_SHARD));
  }

  /**
   * Adds up the stack counts of dream quartz item entities within 1.5 blocks of the brazier, so
   * two stacks of one pass the same as one stack of two, and requires the catalyst slot to be
   * empty.
   */
  private static void assertPopped(
      GameTestHelper helper, RitualBrazierBlockEntity brazier, int count) {
    AABB above = new AABB(helper.absolutePos(RitualTestKit.BRAZIER)).inflate(1.5);
    int popped =
        helper
            .getLevel()
            .getEntitiesOfClass(
                ItemEntity.class,
                above,
                drop -> drop.getItem().is(RitualRegistry.DREAM_QUARTZ.get()))
            .stream()
            .mapToInt(drop -> drop.getItem().getCount())
            .sum();
    helper.assertTrue(
        brazier.catalyst().isEmpty() && popped == count,
        "the dream quartz should pop out of the brazier, popped " + popped);
  }
}
