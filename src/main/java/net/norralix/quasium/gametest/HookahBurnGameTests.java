/*
 * Measures how quickly a hookah bowl burns down by building a hookah in an empty structure,
 * filling it with a calloud of hot coals and a full mint bowl, and puffing with a fake player. A
 * full pull counts puffs until the hookah refuses one. One test checks that overheating burns
 * exactly two weight units per puffed tick. The other counts full pulls until the bowl is empty.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.util.HookahLogic;

/**
 * Checks how fast a hookah bowl burns: a full bowl lasts about seventy-five full pulls, and
 * overheating doubles the burn per tick.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class HookahBurnGameTests {

    private static final String TEMPLATE = "empty";

    /**
     * Relative to the test structure's origin.
     */
    private static final BlockPos HOOKAH = new BlockPos(2, 1, 2);

    /**
     * The total weight getTotalTobaccoWeight reports for a full 15 g bowl; the burn tests measure
     * by subtracting from it.
     */
    private static final int FULL = 3750;

    private HookahBurnGameTests() {
    }

    private static HookahBlockEntity hookah(GameTestHelper helper,
                                            ModDataComponents.CharcoalSize size, int coals) {
        // The block must be set before getBlockEntity, or there is no block entity to cast.
        helper.setBlock(HOOKAH, ModBlocks.HOOKAH_BLOCK.get());
        HookahBlockEntity hookah = (HookahBlockEntity) helper.getBlockEntity(HOOKAH);

        ItemStack calloud = new ItemStack(ModItems.CALLOUD.get());
        // Builds a calloud holding coals identical charcoals of the given size, each at its size's
        // maximum ticks.
        calloud.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(
                Collections.nCopies(coals,
                        new ModDataComponents.CharcoalData(size, size.getMaxTicks(), 100f)),
                List.of()));
        // Slot 0 holds the calloud and slot 1 the bowl.
        hookah.getItemHandler().setStackInSlot(0, calloud);

        hookah.getItemHandler().setStackInSlot(1, mintBowl());
        return hookah;
    }

    /** A full 15 g bowl of regular mint tobacco. */
    static ItemStack mintBowl() {
        ItemStack bowl = new ItemStack(ModItems.HOOKAH_BOWL.get());
        Map<Integer, Integer> slots = new HashMap<>();
        // Fills slots 0 through 14, one for each gram, each with the value 0.
        for (int slot = 0; slot < 15; slot++) {
            slots.put(slot, 0);
        }
        bowl.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), new ModDataComponents.HookahBowlContents(
                List.of(new ModDataComponents.BowlTobaccoGroup(
                        "regular", "mint", "regular", 0f, List.of())),
                slots, Set.of(), false));
        return bowl;
    }

    /** Puffs until the hookah refuses, returning how many ticks the pull lasted. */
    private static int fullPull(HookahBlockEntity hookah, ServerPlayer player) {
        // Refills the player's air first so every pull starts from the same player state.
        player.setAirSupply(player.getMaxAirSupply());
        int ticks = 0;
        while (hookah.tryPuff(player)) {
            ticks++;
        }
        return ticks;
    }

    private static ServerPlayer smoker(GameTestHelper helper) {
        // A random UUID gives each call a profile of its own.
        return FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "bowl-smoker"));
    }

    @GameTest(template = TEMPLATE)
    public static void overheatOnlyDoublesTheBurn(GameTestHelper helper) {
        // Four hot 22 mm coals overheat the bowl, which then burns twice as much tobacco per tick.
        HookahBlockEntity hookah = hookah(helper, ModDataComponents.CharcoalSize.MM_22, 4);
        helper.assertTrue(hookah.getTotalTobaccoWeight() == FULL,
                "bowl should hold 15 g, got " + hookah.getTotalTobaccoWeight());
        helper.assertTrue(hookah.mood() == HookahLogic.Mood.OVERHEAT,
                "four hot 22 mm coals should overheat bought tobacco");

        ServerPlayer player = smoker(helper);
        int ticks = fullPull(hookah, player);
        int burned = FULL - hookah.getTotalTobaccoWeight();

        // Requiring more than 40 ticks keeps a pull that ends at once (0 ticks, 0 burned) from
        // passing; for example, 50 ticks must burn exactly 100.
        helper.assertTrue(ticks > 40 && burned == ticks * 2,
                "an overheated pull of " + ticks + " ticks burned " + burned);
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void fullBowlLastsSeventyFivePulls(GameTestHelper helper) {
        // A single 25 mm coal should smoke a full bowl in about seventy-five full pulls.
        HookahBlockEntity hookah = hookah(helper, ModDataComponents.CharcoalSize.MM_25, 1);

        helper.assertTrue(hookah.mood() == HookahLogic.Mood.WARMUP,
                "a fresh bowl should start warming up");

        ServerPlayer player = smoker(helper);
        int pulls = 0;
        // The cap of 200 ends the loop if the bowl never empties, and the range check below then
        // fails.
        while (hookah.getTotalTobaccoWeight() > 0 && pulls < 200) {
            fullPull(hookah, player);
            pulls++;
        }

        // The bowl must empty in 75 to 80 pulls, reusing the same player and hookah each time.
        helper.assertTrue(pulls >= 75 && pulls <= 80,
                "a full 15 g bowl lasted " + pulls + " full pulls");
        helper.succeed();
    }
}
