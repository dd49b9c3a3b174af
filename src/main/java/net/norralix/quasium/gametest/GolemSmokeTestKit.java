package net.norralix.quasium.gametest;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.ModItems;

// Lounge helpers for the golem smoking tests.
final class GolemSmokeTestKit {

    static final BlockPos HOOKAH = new BlockPos(4, 1, 4);
    static final BlockPos ZONE = new BlockPos(4, 1, 1);
    static final BlockPos WEST = new BlockPos(2, 1, 4);
    static final BlockPos EAST = new BlockPos(6, 1, 4);
    static final BlockPos SOUTH = new BlockPos(4, 1, 6);

    private GolemSmokeTestKit() {}

    // A staked zone with a hookah and however many cushions the test needs.
    static HookahBlockEntity lounge(GameTestHelper helper, BlockPos... cushions) {
        GolemTestKit.floor(helper);
        HookahBlockEntity hookah = hookahAt(helper, HOOKAH);
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        for (BlockPos cushion : cushions) {
            helper.setBlock(cushion, LoungeBlocks.LOUNGE_CUSHION.get());
        }
        return hookah;
    }

    // A lit hookah at a cell the caller chose, so the reach tests can put it in a corner.
    static HookahBlockEntity hookahAt(GameTestHelper helper, BlockPos at) {
        helper.setBlock(at, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(at);
        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        // A calloud holding one 25 mm charcoal at its full tick count keeps the hookah lit for the
        // whole test.
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                List.of(new ModDataComponents.CharcoalData(ModDataComponents.CharcoalSize.MM_25,
                        ModDataComponents.CharcoalSize.MM_25.getMaxTicks(), 100f)), List.of()));
        hookah.getItemHandler().setStackInSlot(0, calloud);
        hookah.getItemHandler().setStackInSlot(1, HookahBurnGameTests.mintBowl());
        return hookah;
    }

    // A staffed clay golem pointed at a zone mark, ready whenever it decides to smoke.
    static ClayGolemEntity smoker(GameTestHelper helper, ServerPlayer owner, BlockPos at) {
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), at);
        ItemStack staff = owner.getMainHandItem();
        owner.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Hand over the pipe first, then click again with the staff; the pipe must be the golem's
        // tool before the staff click.
        owner.interactOn(golem, InteractionHand.MAIN_HAND);
        helper.assertTrue(golem.tool().is(ModItems.HOOKAH_PIPE.get()),
                "a right click with the pipe should hand it to the golem");
        // The owner's original item goes back in hand, so the caller keeps the staff for later
        // clicks.
        owner.setItemInHand(InteractionHand.MAIN_HAND, staff);
        owner.interactOn(golem, InteractionHand.MAIN_HAND);
        GolemTestKit.click(helper, owner, ZONE, false);
        return golem;
    }

    // Pulls on the hookah once a second while smoking[0] is set, topping up air first.
    static void smokeAlong(GameTestHelper helper, HookahBlockEntity hookah,
                            ServerPlayer owner, boolean[] smoking) {
        helper.onEachTick(() -> {
            // getTick() is checked every tick, so flipping smoking[0] takes effect by the next
            // pull, at most 20 ticks later.
            if (!smoking[0] || helper.getTick() % 20L != 0L) return;
            owner.setAirSupply(owner.getMaxAirSupply());
            hookah.tryPuff(owner);
        });
    }

    // Backdates the player's last pull in the hookah's zone by the given number of ticks.
    static void lastPullAgo(GameTestHelper helper, HookahBlockEntity hookah,
                             ServerPlayer owner, int ticks) {
        // With ticks = memory() + 20 the recorded pull lands one second before the memory window
        // opens.
        hookah.zone().notePuff(owner.getUUID(), helper.getLevel().getGameTime() - ticks);
    }

    static int memory() {
        // Seconds to ticks, for example 30 s gives 600 ticks.
        return Config.ZONE_SMOKER_MEMORY_SEC.getAsInt() * 20;
    }

    static boolean sitting(ClayGolemEntity golem) {
        // Only the pose is checked, not which cushion or seat entity the golem is on.
        return golem.getPose() == Pose.SITTING;
    }

    // A clay golem spawned on a stone block south of the lounge.
    static ClayGolemEntity beyondHaze(GameTestHelper helper) {
        BlockPos spot = new BlockPos(4, 1, 11);
        // Put stone under the spawn spot, since this cell is outside the lounge area.
        helper.setBlock(spot.below(), Blocks.STONE);
        return helper.spawn(ClayGolems.CLAY_GOLEM.get(), spot);
    }

    static double away(GameTestHelper helper, ClayGolemEntity golem, BlockPos spot) {
        // Measured to the bottom center of the cell, so a golem standing on that block reads about
        // 0.
        return Math.sqrt(golem.distanceToSqr(Vec3.atBottomCenterOf(helper.absolutePos(spot))));
    }
}
