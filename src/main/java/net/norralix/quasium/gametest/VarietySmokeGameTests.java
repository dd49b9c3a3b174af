package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EndRodBlock;
import net.minecraft.world.level.block.StairBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.cart.HookahCarts;
import net.norralix.quasium.cart.HookahMinecart;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.event.ModEvents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.variety.VarietySmoke;

/**
 * End-to-end tests for the variety smoke effects.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class VarietySmokeGameTests {

    /**
     * With class-name prefixing turned off, the test structure is looked up by this name alone.
     */
    private static final String TEMPLATE = "empty";

    /** Where the hookahs stand in the room. */
    private static final BlockPos HOOKAH = new BlockPos(2, 1, 2);

    /** Where the cart's rail runs in the room. */
    private static final BlockPos RAIL = new BlockPos(4, 1, 4);

    /** A real puff is this many ticks of draw. */
    private static final int PUFF_TICKS = 10;

    private VarietySmokeGameTests() {}

    /**
     * A fake player to smoke with.
     */
    private static ServerPlayer smoker(GameTestHelper helper, String name) {
        // Each call gets a fresh random UUID, so two calls never share a profile, even with the
        // same name.
        return FakePlayerFactory.get(helper.getLevel(), new GameProfile(UUID.randomUUID(), name));
    }

    /**
     * An ashen bowl worth breathing.
     */
    private static ItemStack ashenBowl() {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());

        // Every key from 0 to 14 is present, all mapped to 0: fifteen entries.
        Map<Integer, Integer> slots = new HashMap<>();
        for (int slot = 0; slot < 15; slot++) slots.put(slot, 0);

        // A single ashen group is what both puff tests expect to give fire resistance.
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                new ModDataComponents.HookahBowlContents(
                        List.of(new ModDataComponents.BowlTobaccoGroup(
                                "self_mixed", "ashen", "ashen", 0.5f, List.of())
                        ),
                        slots, Set.of(), false));

        return bowl;
    }

    /**
     * A hot calloud for the hookah.
     */
    private static ItemStack hotCalloud() {
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        // The coal starts at its size's full tick count, so it has its whole burn ahead of it for
        // the draw.
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(),
                new ModDataComponents.CalloudData(
                        List.of(new ModDataComponents.CharcoalData(
                                ModDataComponents.CharcoalSize.MM_27,
                                ModDataComponents.CharcoalSize.MM_27.getMaxTicks(), 100f)),
                        List.of()));
        return calloud;
    }

    /** Ashen smoke is breathed only after a real puff, not a mere tap. */
    @GameTest(template = TEMPLATE)
    public static void hookahBreathesAshOnlyAfterARealPuff(GameTestHelper helper) {
        // The block must be placed first, or there is no block entity to fetch and cast.
        helper.setBlock(HOOKAH, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(HOOKAH);
        hookah.getItemHandler().setStackInSlot(0, hotCalloud());
        hookah.getItemHandler().setStackInSlot(1, ashenBowl());

        ServerPlayer player = smoker(helper, "hookah-tapper");
        // The hose takes world coordinates, so the test-relative HOOKAH is made absolute.
        HookahConnectionEntity hose = new HookahConnectionEntity(
                helper.getLevel(), player.getUUID(), helper.absolutePos(HOOKAH));

        // The tap: force, but no puff.
        hookah.startPuffing(hose);
        // No tryPuff between start and stop, so zero ticks are drawn.
        hookah.stopPuffing(hose, player);
        helper.assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE),
                "a tap without a puff must not breathe ash");

        // One real puff.
        hookah.startPuffing(hose);
        // The loop stops at the first refused tick, so puffed tells a hookah that won't draw apart
        // from one that drew but gave no effect.
        int puffed = 0;
        while (puffed < PUFF_TICKS && hookah.tryPuff(player)) puffed++;
        hookah.stopPuffing(hose, player);

        // Checked first, so a cold or empty hookah fails here with its tick count rather than at
        // the effect check.
        helper.assertTrue(puffed == PUFF_TICKS,
                "the hot hookah should draw, it drew " + puffed + " ticks");
        helper.assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE),
                "a real puff of ashen should give fire resistance");
        helper.succeed();
    }

    /** The cart keeps the same rule: a tap breathes nothing. */
    @GameTest(template = TEMPLATE)
    public static void cartBreathesAshOnlyAfterARealPuff(GameTestHelper helper) {
        // A rail needs a solid block beneath it.
        helper.setBlock(RAIL.below(), Blocks.STONE);
        helper.setBlock(RAIL, Blocks.RAIL);

        HookahMinecart cart =
                helper.spawn(HookahCarts.HOOKAH_MINECART.get(), RAIL);
        cart.hookah().getItemHandler().setStackInSlot(
                0, hotCalloud());
        cart.hookah().getItemHandler().setStackInSlot(
                1, ashenBowl());

        ServerPlayer player = smoker(helper, "cart-tapper");
        // 1.5 blocks on the -Z side of the rail's centre. Yaw 0 faces +Z, so the player looks
        // toward the cart.
        Vec3 spot = helper.absoluteVec(
                new Vec3(RAIL.getX() + 0.5, RAIL.getY(), RAIL.getZ() - 1.5));
        player.moveTo(spot.x, spot.y, spot.z, 0f, 0f);
        player.setItemInHand(InteractionHand.MAIN_HAND,
                new ItemStack(ModItems.HOOKAH_PIPE.get()));

        // The pipe must already be in the main hand when the cart is used.
        cart.interact(player, InteractionHand.MAIN_HAND);

        // The tap: force, but no puff.
        cart.startPuffing(player);
        cart.stopPuffing(player);
        helper.assertFalse(player.hasEffect(MobEffects.FIRE_RESISTANCE),
                "a tap on the cart hose must not breathe ash");

        // One real puff, drawn after the breath recovery window.
        helper.runAfterDelay(Config.BREATH_RECOVERY_MS.get() * 20 / 1000, () -> {
            cart.startPuffing(player);
            int puffed = 0;
            while (puffed < PUFF_TICKS && cart.hookah().tryPuff()) puffed++;
            cart.stopPuffing(player);

            helper.assertTrue(puffed == PUFF_TICKS,
                    "the hot cart should draw, it drew " + puffed + " ticks");
            helper.assertTrue(player.hasEffect(MobEffects.FIRE_RESISTANCE),
                    "a real puff of ashen should give fire resistance");
            // Succeeding inside the callback keeps the test open until the delayed draw has run. A
            // failed assertion here still fails it.
            helper.succeed();
        });
    }

    /** Paves {@code 9×9} of a floor at {@code y}. */
    private static void layout(GameTestHelper helper, int y,
                               BlockState block) {
        // 9 by 9 covers every x and z the tests use, up to x 6.
        for (int x = 0; x < 9; x++)
            for (int z = 0; z < 9; z++)
                helper.setBlock(new BlockPos(x, y, z), block);
    }

    /** A blinker standing at {@code standing}, looking at {@code pitch}. */
    private static ServerPlayer blinker(GameTestHelper helper, String name, Vec3 standing,
                                        float pitch) {
        ServerPlayer player = smoker(helper, name);
        Vec3 spot = helper.absoluteVec(standing);
        player.moveTo(spot.x, spot.y, spot.z, -90f, pitch); // -90 faces +X
        return player;
    }

    /**
     * Chorus: the blink must find the floor the player looks at and
     * carry the player forward onto it.
     */
    @GameTest(template = TEMPLATE)
    public static void chorusBlinkLandsOnTheFloorItLooksAt(GameTestHelper helper) {
        layout(helper, 0, Blocks.STONE.defaultBlockState());

        // Eyes about 1.6 above feet, looking 20° down: the sight line meets the floor about 1.6 /
        // tan 20° ≈ 4.4 blocks ahead.
        ServerPlayer player = blinker(helper, "floor-blinker",
                new Vec3(1.5, 1.0, 4.5), 20f);
        Vec3 target = VarietySmoke.blinkTarget(player);

        // assertTrue throws on failure, so the dereferences below only run on a non-null target.
        helper.assertTrue(target != null, "looking at the floor 4 blocks ahead should give a landing spot");
        // Exact comparison holds because a full block's top is a whole number.
        helper.assertTrue(target.y == helper.absolutePos(new BlockPos(0, 1, 0)).getY(),
                "the blink should land on the floor, not at " + target.y);
        helper.assertTrue(target.x - player.getX() > 3,
                "the blink should carry the player forward, it moves " + (target.x - player.getX()));

        // blinkTarget ran first and this blink must still go off, so working out a target spends
        // no cooldown.
        helper.assertTrue(VarietySmoke.blink(player),
                "a blink with a landing spot should go off");
        helper.succeed();
    }

    /** A carpeted floor is still a floor. */
    @GameTest(template = TEMPLATE)
    public static void chorusBlinkStandsOnCarpet(GameTestHelper helper) {
        layout(helper, 0, Blocks.STONE.defaultBlockState());
        layout(helper, 1, Blocks.WHITE_CARPET.defaultBlockState());

        ServerPlayer player = blinker(helper, "carpet-blinker",
                new Vec3(1.5, 1.0 + 1.0 / 16.0, 4.5), 20f);
        Vec3 target = VarietySmoke.blinkTarget(player);

        double carpetTop = helper.absolutePos(new BlockPos(0, 1, 0)).getY() + 1.0 / 16.0;
        // Null and a wrong height fail the same check, so the message prints the target either
        // way.
        helper.assertTrue(target != null && Math.abs(target.y - carpetTop) < 1e-6,
                "a carpeted floor is still a floor, the blink should stand on the carpet, got " + target);
        helper.succeed();
    }

    /**
     * The floor the player looks at is stood on even when another floor
     * lies below it: the blink must never drop a room down.
     */
    @GameTest(template = TEMPLATE)
    public static void chorusBlinkNeverDropsThroughTheFloorItLooksAt(GameTestHelper helper) {
        // The upper floor covers the whole 9 by 9, so a floor at the lower level can only be
        // reached by dropping through it.
        layout(helper, 0, Blocks.STONE.defaultBlockState());
        layout(helper, 3, Blocks.STONE.defaultBlockState());

        ServerPlayer player = blinker(helper, "upstairs-blinker",
                new Vec3(1.5, 4.0, 4.5), 20f);
        Vec3 target = VarietySmoke.blinkTarget(player);

        helper.assertTrue(target != null
                        && target.y == helper.absolutePos(new BlockPos(0, 4, 0)).getY(),
                "the blink should land on the upper floor, not in the room under it, got " + target);
        helper.succeed();
    }

    /**
     * An end rod is stood on only when the feet are really over it, not
     * when it merely sticks out beside them.
     */
    @GameTest(template = TEMPLATE)
    public static void chorusBlinkStandsOnAnEndRodOnlyWhenTheFeetAreOverIt(GameTestHelper helper) {
        layout(helper, 0, Blocks.STONE.defaultBlockState());

        // A stone wall with an end rod sticking out of it, hanging in the air.
        for (int y = 1; y < 6; y++)
            helper.setBlock(new BlockPos(6, y, 4), Blocks.STONE);
        // A west-facing end rod lies along X, 6/16 to 10/16 across in y and z. That gives it a top
        // of 10/16.
        helper.setBlock(new BlockPos(5, 3, 4), Blocks.END_ROD.defaultBlockState()
                .setValue(EndRodBlock.FACING, Direction.WEST));

        // The feet are off to the side of the rod.
        Vec3 beside = VarietySmoke.blinkTarget(
                blinker(helper, "rod-edge-blinker", new Vec3(1.5, 3.0, 4.95), 0f));
        // The ground floor's top, one block above the test origin.
        double floor = helper.absolutePos(new BlockPos(0, 1, 0)).getY();
        helper.assertTrue(beside != null && beside.y == floor,
                "the rod sticks out beside the feet, the blink should drop to the floor under it, "
                        + "not hang in the air at " + beside);

        // Feet right over the rod: it stands on it.
        Vec3 over = VarietySmoke.blinkTarget(
                blinker(helper, "rod-blinker", new Vec3(1.5, 3.0, 4.5), 0f));
        double rodTop = helper.absolutePos(new BlockPos(0, 3, 0)).getY() + 10.0 / 16.0;
        helper.assertTrue(over != null && Math.abs(over.y - rodTop) < 1e-6,
                "feet right over the rod should stand on it, got " + over);
        helper.succeed();
    }

    /**
     * Stairs have no full top: feet over the low half stand on the step,
     * not on the ground under the stairs, and a spot against the high
     * half is no landing, or the player would stand inside the step.
     */
    @GameTest(template = TEMPLATE)
    public static void chorusBlinkStandsOnTheLowStepAndNeverFallsThroughStairs(GameTestHelper helper) {
        layout(helper, 0, Blocks.STONE.defaultBlockState());

        // Stairs facing east: the low half is west, the high half east.
        helper.setBlock(new BlockPos(4, 3, 4), Blocks.OAK_STAIRS.defaultBlockState()
                .setValue(StairBlock.FACING, Direction.EAST));

        ServerPlayer player = blinker(helper, "stairs-blinker", new Vec3(1.5, 1.0, 4.5), 0f);
        int stairs = helper.absolutePos(new BlockPos(4, 3, 4)).getY();

        // Feet over the low half stand on its step, not on the ground.
        Vec3 low = VarietySmoke.landingAt(player, helper.absoluteVec(new Vec3(4.15, 3.9, 4.5)));
        helper.assertTrue(low != null && Math.abs(low.y - (stairs + 0.5)) < 1e-6,
                "feet over the low half of the stairs should stand on it, not drop to the ground under it, got " + low);

        // A spot against the high half is no landing at all: the body
        // would stand in the high part of the step.
        helper.assertTrue(VarietySmoke.landingAt(player, helper.absoluteVec(new Vec3(4.5, 3.9, 4.5))) == null,
                "a spot right against the high half is no landing, the body would stand in the step");

        // And feet over the high half stand on top of the step.
        Vec3 high = VarietySmoke.landingAt(player, helper.absoluteVec(new Vec3(4.75, 4.2, 4.5)));
        helper.assertTrue(high != null && Math.abs(high.y - (stairs + 1)) < 1e-6,
                "feet over the high half stand on top, got " + high);
        helper.succeed();
    }

    /**
     * Water is no landing spot. A blink with nowhere to land does not go
     * off and spends no cooldown.
     */
    @GameTest(template = TEMPLATE)
    public static void chorusBlinkRefusesWaterAndKeepsItsCharge(GameTestHelper helper) {
        layout(helper, 0, Blocks.STONE.defaultBlockState());
        // Water fills the whole y 1 layer. The stone at 323 then replaces the water under the
        // player.
        layout(helper, 1, Blocks.WATER.defaultBlockState());

        // The player stands on a single stone block, every spot ahead is water.
        helper.setBlock(new BlockPos(1, 1, 4), Blocks.STONE);

        // Standing on that stone's top at y 2, looking level at open water.
        ServerPlayer player = blinker(helper, "pond-blinker", new Vec3(1.5, 2.0, 4.5), 0f);

        helper.assertTrue(VarietySmoke.blinkTarget(player) == null,
                "every spot ahead is water, there is nowhere to land");
        helper.assertFalse(VarietySmoke.blink(player), "a blink over water must not go off");

        // No cooldown was spent: with the water drained, the same blink
        // goes off at once.
        layout(helper, 1, Blocks.AIR.defaultBlockState());
        helper.setBlock(new BlockPos(1, 1, 4), Blocks.STONE);
        helper.assertTrue(VarietySmoke.blink(player),
                "a refused blink must not start the cooldown");
        helper.succeed();
    }

    /**
     * The chorus cooldown carries over to the respawned player.
     */
    @GameTest(template = TEMPLATE)
    public static void chorusCooldownSurvivesDeath(GameTestHelper helper) {
        layout(helper, 0, Blocks.STONE.defaultBlockState());
        Vec3 feet = new Vec3(1.5, 1.0, 4.5);

        ServerPlayer player = blinker(helper, "dying-blinker", feet, 20f);
        helper.assertTrue(VarietySmoke.blink(player), "the first blink should go off");

        // The death and respawn, as the clone event hands them over.
        ServerPlayer reborn = blinker(helper, "reborn-blinker", feet, 20f);
        // The reborn player has its own UUID and name, so the cooldown must reach it through the
        // clone handler. true marks a death.
        ModEvents.onPlayerClone(new PlayerEvent.Clone(reborn, player, true));

        helper.assertFalse(VarietySmoke.blink(reborn),
                "the chorus cooldown should survive death");
        helper.succeed();
    }
}
