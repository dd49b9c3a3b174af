/*
 * Game tests for forging a smoke jar on the quasium anvil and for the smoke cannon, all built on
 * an empty template. One helper loads an anvil with a glass bottle and a mint essence bottle.
 * Another sets a pneumatic hammer over it, with a chest below and two redstone-powered bellows
 * joined by a copper pipe behind it. A further helper drafts a cannon at the origin through three
 * powered bellows and a pipe. Hammer ownership goes through a fake player whose kaif value each
 * test chooses. Tests check results either at a fixed tick or with `succeedWhen`, which retries
 * every tick until its assertions pass or the timeout ends the test.
 */
package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.draft.SmokeCannonBlockEntity;
import net.norralix.quasium.item.ModItems;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ForgeGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * The chest sits directly under the anvil and the hammer directly over it, so forged output
     * has a container to land in.
     */
    private static final BlockPos CHEST = new BlockPos(4, 0, 4);
    private static final BlockPos ANVIL = new BlockPos(4, 1, 4);
    private static final BlockPos HAMMER = new BlockPos(4, 2, 4);
    private static final BlockPos CANNON = new BlockPos(0, 0, 0);

    private ForgeGameTests() {}


    /**
     * The pipe's state is worked out from the level at its position before it is set, so callers
     * place it after the blocks it should connect to.
     */
    private static void pipe(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, DraftBlocks.COPPER_PIPE.get()
                .connectedState(helper.getLevel(), helper.absolutePos(pos)));
    }

    /**
     * A redstone block directly above the bellows keeps it powered for the whole test.
     */
    private static void poweredBellows(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, DraftBlocks.BELLOWS.get());
        helper.setBlock(pos.above(), Blocks.REDSTONE_BLOCK);
    }

    private static ServerPlayer smith(GameTestHelper helper, int kaif) {
        var player = net.neoforged.neoforge.common.util.FakePlayerFactory.get(
                helper.getLevel(),
                new com.mojang.authlib.GameProfile(java.util.UUID.randomUUID(), "forge-smith"));
        PlayerKaifData.setKaifValue(player, kaif);
        return player;
    }

    /**
     * The glass bottle goes in slot 0 and a mint essence bottle with 10 in slot 1; the tests later
     * read both slots to see whether forging consumed them.
     */
    private static QuasiumAnvilBlockEntity smokeJarOnAnvil(GameTestHelper helper, BlockPos pos) {
        helper.setBlock(pos, ModBlocks.QUASIUM_ANVIL.get());
        var anvil = (QuasiumAnvilBlockEntity) helper.getBlockEntity(pos);
        anvil.getItemHandler().setStackInSlot(0, new ItemStack(net.minecraft.world.item.Items.GLASS_BOTTLE));
        anvil.getItemHandler().setStackInSlot(1, net.norralix.quasium.item.EssenceBottleItem.of("mint", 10));
        return anvil;
    }

    /**
     * `setBlock` does not run the placement hook, so `setPlacedBy` is called by hand with the fake
     * smith as placer; this is the player whose kaif the gate test lowers. The two bellows at x 3
     * and 5 flank the pipe at x 4, all one block behind the hammer.
     */
    private static QuasiumAnvilBlockEntity hammerOverAnvil(GameTestHelper helper, int ownerKaif) {
        helper.setBlock(CHEST, Blocks.CHEST);
        var anvil = smokeJarOnAnvil(helper, ANVIL);
        helper.setBlock(HAMMER, ForgeBlocks.PNEUMATIC_HAMMER.get());
        ForgeBlocks.PNEUMATIC_HAMMER.get()
                .setPlacedBy(helper.getLevel(), helper.absolutePos(HAMMER), helper.getBlockState(HAMMER),
                        smith(helper, ownerKaif), ItemStack.EMPTY);
        poweredBellows(helper, new BlockPos(3, 2, 5));
        poweredBellows(helper, new BlockPos(5, 2, 5));
        pipe(helper, new BlockPos(4, 2, 5));
        return anvil;
    }

    /**
     * The pipe at (0,1,0) sits on top of the cannon and touches all three bellows, one along x,
     * one along z and one above.
     */
    private static SmokeCannonBlockEntity draftedCannon(GameTestHelper helper) {
        helper.setBlock(CANNON, ForgeBlocks.SMOKE_CANNON.get());
        poweredBellows(helper, new BlockPos(1, 1, 0));
        poweredBellows(helper, new BlockPos(0, 1, 1));
        poweredBellows(helper, new BlockPos(0, 2, 0));
        pipe(helper, new BlockPos(0, 1, 0));
        return (SmokeCannonBlockEntity) helper.getBlockEntity(CANNON);
    }

    /**
     * All monsters within cannon range plus 2 are removed first, so the spawned zombie is the only
     * target. It stands at (8.5, 0, 6.5), about 10.7 blocks from the cannon corner. The carved
     * pumpkin on its head keeps daylight from setting it on fire, so any lost health comes from
     * the cannon.
     */
    private static net.minecraft.world.entity.monster.Zombie zombieTenBlocksAway(GameTestHelper helper) {
        var reach = new net.minecraft.world.phys.AABB(helper.absolutePos(CANNON))
                .inflate(Config.CANNON_RANGE.getAsInt() + 2);
        helper.getLevel()
                .getEntitiesOfClass(net.minecraft.world.entity.monster.Monster.class, reach)
                .forEach(net.minecraft.world.entity.Entity::discard);
        var zombie = helper.spawnWithNoFreeWill(
                net.minecraft.world.entity.EntityType.ZOMBIE, 8.5f, 0, 6.5f);
        zombie.setItemSlot(net.minecraft.world.entity.EquipmentSlot.HEAD,
                new ItemStack(net.minecraft.world.item.Items.CARVED_PUMPKIN));
        return zombie;
    }

    @GameTest(template = TEMPLATE)
    public static void handHammerStillForges(GameTestHelper helper) {
        // This test uses its own anvil position, without chest, hammer block or bellows.
        BlockPos pos = new BlockPos(4, 0, 4);
        smokeJarOnAnvil(helper, pos);
        var smith = smith(helper, 30);
        var hammer = new ItemStack(ModItems.NETHERITE_HAMMER.get());
        smith.setItemInHand(
                net.minecraft.world.InteractionHand.MAIN_HAND,
                hammer);

        var absolute = helper.absolutePos(pos);
        var hit = new net.minecraft.world.phys.BlockHitResult(
                net.minecraft.world.phys.Vec3.atCenterOf(absolute),
                net.minecraft.core.Direction.UP, absolute, false);
        // The block is struck three times by calling `useItemOn` directly. The assertions expect
        // exactly one jar in the smith's inventory and hammer damage of 3, which is one point per
        // hit.
        for (int i = 0; i < 3; i++) {
            helper.getBlockState(pos).useItemOn(hammer, helper.getLevel(), smith,
                    net.minecraft.world.InteractionHand.MAIN_HAND, hit);
        }

        helper.assertTrue(
                smith.getInventory().countItem(ModItems.EMPTY_SMOKE_JAR.get()) == 1,
                "no smoke jar after three hits");
        helper.assertTrue(hammer.getDamageValue() == 3,
                "hammer took " + hammer.getDamageValue() + " damage instead of 3");
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void pneumaticHammerForgesSmokeJar(GameTestHelper helper) {
        var anvil = hammerOverAnvil(helper, 30);
        // The tick floor of 200 fails the test if the jar appears too early, so it checks that the
        // two-bellows draft slows the hammer and not only that a jar is made.
        helper.succeedWhen(() -> {
            helper.assertContainerContains(CHEST, ModItems.EMPTY_SMOKE_JAR.get());
            helper.assertTrue(anvil.getItemHandler().getStackInSlot(0).isEmpty(),
                    "anvil kept the glass bottle");
            helper.assertTrue(helper.getTick() >= 200,
                    "three hits at half draft took only " + helper.getTick() + " ticks");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 200)
    public static void pneumaticHammerKeepsOwnerKaifGate(GameTestHelper helper) {
        // The owner's kaif is 10 here against 30 in the working test. By tick 160 the anvil must
        // show no hits, keep its essence, and leave the chest empty.
        var anvil = hammerOverAnvil(helper, 10);
        helper.runAtTickTime(160, () -> {
            helper.assertTrue(anvil.getHitCount() == 0,
                    "hammer struck " + anvil.getHitCount() + " times for an owner with kaif 10");
            helper.assertTrue(!anvil.getItemHandler().getStackInSlot(1).isEmpty(),
                    "anvil lost its essence bottle");
            helper.assertContainerEmpty(CHEST);
            helper.succeed();
        });
    }

    /**
     * Armed and dry cannon tests run in separate batches. The tank must drop by exactly one shot's
     * cost, so the check passes on the first tick after a single shot. The cannon and zombie are
     * removed only once the assertions pass, which stops any further shots.
     */
    @GameTest(template = TEMPLATE, batch = "smoke_cannon_armed", timeoutTicks = 200)
    public static void cannonHitsZombieTenBlocksAway(GameTestHelper helper) {
        var cannon = draftedCannon(helper);
        cannon.fillAsh(4);
        var zombie = zombieTenBlocksAway(helper);
        helper.succeedWhen(() -> {
            helper.assertTrue(zombie.getHealth() < zombie.getMaxHealth(),
                    "zombie untouched, cannon charge " + cannon.chargePercent() + "%");
            helper.assertTrue(cannon.ashMl() == 4 - Config.CANNON_ASH_PER_SHOT.getAsInt(),
                    "a shot should burn ash, tank " + cannon.ashMl());
            helper.setBlock(CANNON, Blocks.AIR);
            zombie.discard();
        });
    }

    @GameTest(template = TEMPLATE, batch = "smoke_cannon_dry", timeoutTicks = 200)
    public static void cannonWithoutAshHoldsFire(GameTestHelper helper) {
        var cannon = draftedCannon(helper);
        var zombie = zombieTenBlocksAway(helper);
        // By tick 140 the draft must have charged the cannon, yet with an empty ash tank the
        // zombie must still be at full health.
        helper.runAtTickTime(140, () -> {
            helper.assertTrue(cannon.charged(),
                    "cannon should be charged by now, " + cannon.chargePercent() + "%");
            helper.assertTrue(zombie.getHealth() == zombie.getMaxHealth(),
                    "a cannon without ash hurt the zombie");
            zombie.discard();
            helper.succeed();
        });
    }
}
