/*
 * Shared helpers for spawning fuelled wardens and fake players, plus game tests for the warden's
 * combat rules: range, fuel, target choice, clay repair and holding off a zombie wave. The friend
 * tests reuse `player`, `warden`, `discard` and `TEMPLATE` from here. The range test runs in its
 * own batch. A before-batch hook saves the configured fire range and shrinks it to a fixed value,
 * and an after-batch hook writes the saved value back, so the distances in that test are computed
 * from `TEST_RANGE`. Every other test runs with whatever range is configured.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.AfterBatch;
import net.minecraft.gametest.framework.BeforeBatch;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.monster.Husk;
import net.minecraft.world.entity.monster.Slime;
import net.minecraft.world.entity.monster.Zombie;
import net.minecraft.world.entity.monster.ZombifiedPiglin;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.golem.SmokeWardenEntity;
import net.norralix.quasium.golem.WardenGolems;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class WardenGameTests {
    /**
     * Shared template name. The friend tests refer to it too, so every warden test builds in the
     * same empty structure.
     */
    static final String TEMPLATE = "empty";

    /**
     * Only tests tagged with this batch get the shortened range from the before/after hooks.
     */
    private static final String RANGE_BATCH = "warden_range";
    /**
     * The husk test places its husk at `TEST_RANGE + 1` and `TEST_RANGE - 6` blocks, so changing
     * this moves both spots.
     */
    private static final int TEST_RANGE = 12;

    /**
     * Holds the configured range between `shortenRange` and `restoreRange`. It only means
     * something while the range batch runs.
     */
    private static int configuredRange;

    private WardenGameTests() {
    }

    /**
     * Each call makes a new random UUID, so two calls with the same name give two distinct
     * players. The player is not added to the level.
     */
    static ServerPlayer player(GameTestHelper helper, String name) {
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * Spawns at structure-relative (x, 0, z) and feeds `coal` pieces before returning, so the
     * warden starts the test already fuelled.
     */
    static SmokeWardenEntity warden(GameTestHelper helper, float x, float z, int coal) {
        SmokeWardenEntity warden = helper.spawn(WardenGolems.SMOKE_WARDEN.get(), x, 0, z);
        feed(helper, warden, coal);
        return warden;
    }

    /**
     * Uses a fresh stoker holding a stack of exactly `coal` items and interacts once per piece.
     * With `coal` 0 the loop never runs.
     */
    private static void feed(GameTestHelper helper, SmokeWardenEntity warden, int coal) {
        ServerPlayer stoker = player(helper, "warden-stoker");
        stoker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.COAL, coal));
        for (int i = 0; i < coal; i++) {
            warden.interact(stoker, InteractionHand.MAIN_HAND);
        }
    }

    /**
     * Removes the entities a test spawned. Fake players that were never added to the level are
     * passed here too.
     */
    static void discard(Entity... entities) {
        for (Entity entity : entities) {
            entity.discard();
        }
    }

    @BeforeBatch(batch = RANGE_BATCH)
    public static void shortenRange(ServerLevel level) {
        configuredRange = Config.WARDEN_FIRE_RANGE.getAsInt();
        // Overwrites the live config value, which must be restored after the batch or later runs
        // would keep range 12.
        Config.WARDEN_FIRE_RANGE.set(TEST_RANGE);
    }

    @AfterBatch(batch = RANGE_BATCH)
    public static void restoreRange(ServerLevel level) {
        Config.WARDEN_FIRE_RANGE.set(configuredRange);
    }

    @GameTest(template = TEMPLATE, batch = RANGE_BATCH, timeoutTicks = 200)
    public static void wardenIgnoresHuskBeyondRange(GameTestHelper helper) {
        // The warden stands near the z = 0 edge so the husk can be placed up to 13 blocks down the
        // same x line.
        SmokeWardenEntity warden = warden(helper, 4.5f, 0.5f, 1);
        // Clear two blocks on the line between warden and husk
        helper.setBlock(new BlockPos(4, 1, 9), Blocks.AIR);
        helper.setBlock(new BlockPos(4, 2, 9), Blocks.AIR);
        // With range 12, the husk stands at z 13.5, which is 13 blocks from the warden at z 0.5,
        // one block past the range. No free will keeps it from walking in by itself.
        Husk husk = helper.spawnWithNoFreeWill(EntityType.HUSK, 4.5f, 0f, 0.5f + (TEST_RANGE + 1));
        helper.startSequence()
                .thenIdle(60)
                .thenExecute(() -> {
                    // Fuel still at 1 and a husk at full health show that nothing was fired.
                    helper.assertTrue(warden.fuel() == 1 && husk.getHealth() == husk.getMaxHealth(),
                            "warden fired at a husk " + (TEST_RANGE + 1) + " blocks away");
                    // Within range the warden must hurt and slow the very same husk
                    helper.moveTo(husk, 4.5f, 0f, 0.5f + (TEST_RANGE - 6));
                })
                .thenWaitUntil(() -> {
                    // After the move to z 6.5, which is 6 blocks away, the same husk must take
                    // damage and carry slowness. This is polled until the 200-tick timeout.
                    helper.assertTrue(husk.getHealth() < husk.getMaxHealth()
                                    && husk.hasEffect(MobEffects.MOVEMENT_SLOWDOWN),
                            "husk " + (TEST_RANGE - 6) + " blocks away stays untouched or shrugs off the slowness");
                })
                .thenExecute(() -> discard(warden, husk))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void coldWardenHoldsFireUntilFed(GameTestHelper helper) {
        // Zero coal, with a creeper three blocks away, tests that an empty warden neither targets
        // nor shoots.
        SmokeWardenEntity warden = warden(helper, 4.5f, 4.5f, 0);
        Creeper creeper = helper.spawnWithNoFreeWill(EntityType.CREEPER, 4.5f, 0f, 7.5f);
        helper.startSequence()
                .thenIdle(60)
                .thenExecute(() -> {
                    // Both a missing target and an unhurt creeper are needed, so merely picking a
                    // target without fuel also fails.
                    helper.assertTrue(warden.getTarget() == null && creeper.getHealth() == creeper.getMaxHealth(),
                            "warden fired without coal");
                    // One piece of coal wakes it right up
                    feed(helper, warden, 1);
                })
                .thenWaitUntil(() -> helper.assertTrue(creeper.hasEffect(MobEffects.POISON),
                        "fed warden never poisoned the creeper"))
                .thenExecute(() -> discard(warden, creeper))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void wardenLeavesCalmPiglinAlone(GameTestHelper helper) {
        SmokeWardenEntity warden = warden(helper, 4.5f, 4.5f, 1);
        // A zombified piglin spawns neutral with no anger, which is the calm case this test needs.
        ZombifiedPiglin piglin = helper.spawnWithNoFreeWill(EntityType.ZOMBIFIED_PIGLIN, 4.5f, 0f, 7.5f);
        helper.startSequence()
                .thenIdle(60)
                .thenExecute(() -> {
                    helper.assertTrue(warden.fuel() == 1 && piglin.getHealth() == piglin.getMaxHealth(),
                            "warden provoked a calm zombified piglin");
                    // An angry piglin is a valid target
                    piglin.setRemainingPersistentAngerTime(600);
                })
                .thenWaitUntil(() -> helper.assertTrue(piglin.getHealth() < piglin.getMaxHealth(),
                        "warden ignores an angry zombified piglin"))
                .thenExecute(() -> discard(warden, piglin))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void wardenShootsSlime(GameTestHelper helper) {
        SmokeWardenEntity warden = warden(helper, 4.5f, 4.5f, 1);
        Slime slime = helper.spawnWithNoFreeWill(EntityType.SLIME, 4.5f, 0f, 8.5f);
        // Passing `true` resets the slime's health to the new size's maximum, so the later "health
        // below max" check starts from full.
        slime.setSize(1, true);
        helper.startSequence()
                .thenWaitUntil(() -> helper.assertTrue(slime.getHealth() < slime.getMaxHealth(),
                        "warden lets a slime be"))
                .thenExecute(() -> discard(warden, slime))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void wardenAimsAtCreeperFirst(GameTestHelper helper) {
        SmokeWardenEntity warden = warden(helper, 4.5f, 4.5f, 1);
        // The zombie is about 2.8 blocks from the warden and the creeper about 4.5, so picking the
        // creeper must come from preferring its type, not from distance.
        Zombie zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 2.5f, 0f, 6.5f);
        Creeper creeper = helper.spawnWithNoFreeWill(EntityType.CREEPER, 6.5f, 0f, 8.5f);
        // A single check after 15 ticks, not a wait, so the creeper must already be chosen within
        // that window.
        helper.startSequence()
                .thenIdle(15)
                .thenExecute(() -> helper.assertTrue(warden.getTarget() == creeper,
                        "warden aims at a closer zombie while a creeper is around"))
                .thenExecute(() -> discard(warden, zombie, creeper))
                .thenSucceed();
    }

    @GameTest(template = TEMPLATE)
    public static void clayBallRepairsWarden(GameTestHelper helper) {
        // Zero coal keeps the warden from firing while it is hurt and repaired.
        SmokeWardenEntity warden = warden(helper, 4.5f, 4.5f, 0);
        float max = warden.getMaxHealth();
        warden.setHealth(max - 10);
        ServerPlayer mason = player(helper, "warden-mason");
        mason.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(Items.CLAY_BALL, 3));
        warden.interact(mason, InteractionHand.MAIN_HAND);
        // Starting 10 below max, one clay ball must add the configured repair amount, capped at
        // max. For example, with repair 4 the health must be max - 6.
        helper.assertTrue(warden.getHealth() == Math.min(max, max - 10 + Config.WARDEN_REPAIR_HEALTH.getAsInt()),
                "a clay ball did not patch the warden up");

        // A warden at full health refuses the clay entirely
        warden.setHealth(max);
        warden.interact(mason, InteractionHand.MAIN_HAND);
        // Three clay minus the one used above leaves 2. A second ball taken at full health would
        // leave 1.
        helper.assertTrue(mason.getMainHandItem().getCount() == 2, "a warden at full health still took clay");

        discard(warden);
        helper.succeed();
    }

    /** A square ring of oak fence with the given radius around (center, center), at ground level. */
    private static void fenceAround(GameTestHelper helper, int center, int radius) {
        for (int x = center - radius; x <= center + radius; x++) {
            for (int z = center - radius; z <= center + radius; z++) {
                if (Math.max(Math.abs(x - center), Math.abs(z - center)) == radius) {
                    helper.setBlock(new BlockPos(x, 0, z), Blocks.OAK_FENCE);
                }
            }
        }
    }

    /** Long-running: a wave of ten zombies must fall to a fully fuelled warden inside a fence ring. */
    @GameTest(template = TEMPLATE, timeoutTicks = 2400)
    public static void wardenBehindFenceBreaksWaveOfTenZombies(GameTestHelper helper) {
        // Fence ring around the center with the warden inside, the wave spawns outside
        fenceAround(helper, 4, 2);
        // Fed to the configured inventory size, the most coal the test expects the warden to hold.
        SmokeWardenEntity warden = warden(helper, 4.5f, 4.5f, Config.WARDEN_INVENTORY.getAsInt());
        // Ten spots on the edges of the 9x9 floor, all outside the fence ring that spans 2 to 6.
        float[][] spots = {
                {0.5f, 0.5f}, {4.5f, 0.5f}, {8.5f, 0.5f},
                {0.5f, 4.5f}, {8.5f, 4.5f},
                {0.5f, 8.5f}, {4.5f, 8.5f}, {8.5f, 8.5f},
                {2.5f, 0.5f}, {6.5f, 8.5f}
        };
        List<Zombie> wave = new ArrayList<>();
        for (float[] spot : spots) {
            Zombie zombie = helper.spawn(EntityType.ZOMBIE, spot[0], 0f, spot[1]);
            // Any head item stops zombies burning in daylight, so only the warden can kill them.
            zombie.setItemSlot(EquipmentSlot.HEAD, new ItemStack(Items.CARVED_PUMPKIN));
            zombie.setTarget(warden); // Send the wave straight at the warden
            wave.add(zombie);
        }

        helper.startSequence()
                .thenWaitUntil(() -> {
                    // Counts zombies still alive each tick until none remain or the 2400-tick
                    // timeout fails the test.
                    long standing = wave.stream().filter(Entity::isAlive).count();
                    helper.assertTrue(standing == 0, standing + " of 10 zombies still stand");
                })
                .thenExecute(() -> {
                    // Full health at the end means no zombie got close enough to hit through the
                    // fence.
                    helper.assertTrue(warden.getHealth() == warden.getMaxHealth(),
                            "a zombie reached the warden through the fence");
                    warden.discard();
                })
                .thenSucceed();
    }
}
