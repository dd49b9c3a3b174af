package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.golem.CalloudGolemEntity;
import net.norralix.quasium.golem.CalloudGolems;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemJournal;
import net.norralix.quasium.golem.MarkBlocks;

/**
 * The Clay Golems' jobs: the clay golem killing monsters inside the zone of its bound guard mark,
 * leaving them alone outside it or without a bound mark, and staying where it was left when it has
 * no mark; the calloud golem defending its owner and being tied only to its heat mark. A bound guard
 * mark far down a lane walks its golem all the way there.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemGuardGameTests {

    /**
     * With template prefixing off, this names the shared "empty" structure rather than one
     * prefixed by this class.
     */
    private static final String TEMPLATE = "empty";

    private GolemGuardGameTests() {}

    private static ClayGolemEntity guard(GameTestHelper helper, BlockPos post, boolean bound) {
        GolemTestKit.floor(helper);
        helper.setBlock(post, MarkBlocks.GUARD_MARK.get());
        // The golem starts one block north of its post, so it begins inside any zone around the
        // mark.
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), post.north());
        if (bound) {
            GolemTestKit.bind(helper, golem, post);
        }
        return golem;
    }

    /**
     * Spawned with no free will so it neither wanders nor fights back. The helmet stops it burning
     * in daylight, so any health lost comes from the golem.
     */
    private static Zombie zombie(GameTestHelper helper, int x, int z) {
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, new BlockPos(x, 1, z));
        zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.LEATHER_HELMET));
        return zombie;
    }

    private static List<String> keys(ClayGolemEntity golem) {
        return golem.journal().entries().stream().map(GolemJournal.Entry::key).toList();
    }

    /**
     * A zombie inside the zone of a bound guard golem: the golem fights it and kills it, and both go to its journal.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void boundGuardKillsAZombieInItsZone(GameTestHelper helper) {
        // The post is at (4,4) and the zombie at (6,6), about 2.8 blocks apart.
        ClayGolemEntity golem = guard(helper, new BlockPos(4, 1, 4), true);
        Zombie zombie = zombie(helper, 6, 6);
        helper.succeedWhen(() -> {
            helper.assertTrue(!zombie.isAlive(), "the zombie is still alive with " + zombie.getHealth() + " health");
            helper.assertTrue(keys(golem).contains("quasium.golem.log.fight") && keys(golem).contains("quasium.golem.log.killed"),
                    "the fight and the kill go to the journal, got " + keys(golem));
        });
    }

    /**
     * A zombie beyond the guard radius is left unhurt.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void guardIgnoresAZombieOutsideItsZone(GameTestHelper helper) {
        // The post is at (0,1) and the zombie at (8,8), about 10.6 blocks apart, outside the zone.
        guard(helper, new BlockPos(0, 1, 1), true);
        Zombie zombie = zombie(helper, 8, 8);
        // After 120 ticks the golem has had time to act, well before the 200-tick timeout.
        helper.runAfterDelay(120, () -> {
            // Health must be exactly full, so a single hit fails the test.
            helper.assertTrue(zombie.getHealth() == zombie.getMaxHealth(), "a zombie beyond the guard radius got hit");
            helper.succeed();
        });
    }

    /**
     * A golem next to a guard mark it is not bound to does not fight a nearby zombie.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void unboundGuardMarkMeansNoFight(GameTestHelper helper) {
        guard(helper, new BlockPos(4, 1, 4), false);
        // This zombie is nearer the golem than the one in the bound test, so only the missing
        // binding can keep it safe.
        Zombie zombie = zombie(helper, 5, 6);
        helper.runAfterDelay(120, () -> {
            helper.assertTrue(zombie.getHealth() == zombie.getMaxHealth(), "a golem near an unbound guard mark must not fight");
            helper.succeed();
        });
    }

    /**
     * A calloud golem bound to a heat mark hits a zombie that targets its owner.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void calloudDefendsItsOwnerInsideTheHeatAnchor(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos heat = new BlockPos(3, 1, 4);
        helper.setBlock(heat, MarkBlocks.HEAT_MARK.get());
        CalloudGolemEntity golem = helper.spawn(CalloudGolems.CALLOUD_GOLEM.get(), new BlockPos(2, 1, 4));
        ServerPlayer owner = GolemTestKit.bind(helper, golem, heat);
        Zombie zombie = zombie(helper, 6, 4);
        zombie.setTarget(owner);
        helper.succeedWhen(() -> {
            helper.assertTrue(zombie.getHealth() < zombie.getMaxHealth(),
                    "the calloud golem never hit the zombie that went for its owner");
            // This runs only after the assertion above passes, because a failed assert throws
            // first.
            golem.discard();
            zombie.discard();
        });
    }

    /**
     * A golem with no mark, moved away from where it was spawned, stays where it was moved to.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void aClayGolemWithoutAMarkStaysWhereItWasLeft(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));

        // Move the golem away from its spawn point, then check it has not walked back.
        Vec3 left = Vec3.atBottomCenterOf(helper.absolutePos(new BlockPos(7, 1, 7)));
        // Moved at tick 5, so the spawn settles first. `left` is an absolute position, as
        // `teleportTo` and `position()` expect.
        helper.runAfterDelay(5, () -> golem.teleportTo(left.x, left.y, left.z));
        helper.runAfterDelay(200, () -> {
            // A 1.5-block tolerance allows small drift. Walking back toward (1,1) would put it
            // about 8.5 blocks away.
            helper.assertTrue(golem.position().distanceTo(left) < 1.5, "a golem with no mark should not walk back to where it was placed, it is "
                    + golem.position().distanceTo(left) + " blocks from where it was left");
            helper.succeed();
        });
    }

    /**
     * A calloud golem has no restriction until it is bound to a heat mark, and then it is restricted to that mark.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void aCalloudGolemIsTiedOnlyToItsHeatMark(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        BlockPos heat = new BlockPos(7, 1, 7);
        helper.setBlock(heat, MarkBlocks.HEAT_MARK.get());
        CalloudGolemEntity golem = helper.spawn(CalloudGolems.CALLOUD_GOLEM.get(), new BlockPos(1, 1, 1));

        // The 120 idle ticks give the golem time to pick up any restriction before the first
        // check.
        helper.startSequence()
                .thenIdle(120)
                .thenExecute(() -> helper.assertFalse(golem.hasRestriction(), "with no heat mark the calloud golem is not tied to the spot it was placed"))
                .thenExecute(() -> GolemTestKit.bind(helper, golem, heat))
                .thenWaitUntil(() -> helper.assertTrue(golem.hasRestriction() && golem.getRestrictCenter().equals(helper.absolutePos(heat)),
                        "a bound heat mark ties the calloud golem to it"))
                .thenSucceed();
    }

    /**
     * A golem bound to a guard mark more than ninety blocks away walks the whole lane to it.
     */
    @GameTest(template = "lane", timeoutTicks = 2400)
    public static void aGolemWalksToAGuardMarkNinetyBlocksAway(GameTestHelper helper) {
        // Lays a stone floor 100 blocks long and 5 wide for the golem to walk on.
        for (int x = 0; x < 100; x++) {
            for (int z = 0; z < 5; z++) {
                helper.setBlock(new BlockPos(x, 0, z), Blocks.STONE);
            }
        }
        BlockPos post = new BlockPos(96, 1, 2);
        helper.setBlock(post, MarkBlocks.GUARD_MARK.get());
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(2, 1, 2));
        GolemTestKit.bind(helper, golem, post);

        Vec3 mark = Vec3.atBottomCenterOf(helper.absolutePos(post));
        // Checks the layout first, so the test cannot pass just because the golem started close.
        // The mark at x=96 is 94 blocks from the spawn at x=2.
        helper.assertTrue(golem.position().distanceTo(mark) > 90.0, "the guard mark should lie more than 90 blocks away");

        // Within 4 blocks counts as arrived. The 2400-tick timeout is two minutes of game time.
        helper.succeedWhen(() -> helper.assertTrue(golem.position().distanceTo(mark) <= 4.0,
                "the golem should walk the whole lane to its mark, it is " + (int) golem.position().distanceTo(mark) + " blocks away"));
    }
}
