/*
 * Game test for the whole hookah loop. It fills and loads a modular hookah through
 * ModularHookahBlock.handleInteraction, holds a pull for a fixed number of ticks, then releases a
 * cast and waits for it to affect a zombie. The use helper sets the held item and sneak state
 * around each handler call. The test schedules one puff per tick before the release tick.
 */
package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.alchemy.PotionContents;
import net.minecraft.world.item.alchemy.Potions;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.ModularHookahBlock;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.Spells;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class CoreLoopGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Position of the hookah relative to the test; use() converts it to an absolute position for
     * the handler.
     */
    private static final BlockPos HOOKAH = new BlockPos(4, 1, 1);
    /**
     * Length of the pull in ticks. The release runs on the tick after it, inside the 120-tick
     * timeout.
     */
    private static final int PULL_TICKS = 45;

    private CoreLoopGameTests() {}

    /**
     * The whole loop: three water bottles, a shaft, a mint bowl and a hot
     * calloud go on the hookah, then a pull of PULL_TICKS ticks and a cast
     * must slow and hurt a zombie.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 120)
    public static void waterBowlCoalPuffAndCast(GameTestHelper helper) {
        helper.setBlock(HOOKAH, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        var hookah = (ModularHookahBlockEntity) helper.getBlockEntity(HOOKAH);
        var smoker = SmokecraftGameTests.caster(helper, 4, 2, 0.0F);

        // Water bottles are used while standing; the shaft, bowl and calloud below are used while
        // sneaking.
        for (int bottle = 0; bottle < 3; bottle++) {
            use(helper, hookah, smoker, PotionContents.createItemStack(Items.POTION, Potions.WATER), false);
        }
        use(helper, hookah, smoker, new ItemStack(ModItems.MODULAR_SHAFT_WHITE.get()), true);
        use(helper, hookah, smoker, CartGameTests.mintBowl(), true);
        use(helper, hookah, smoker, CartGameTests.hotCalloud(), true);

        helper.assertTrue(hookah.getWaterMb() == 750, "three bottles should fill the bulb to the best level");
        helper.assertTrue(hookah.hasShaft() && hookah.getTotalTobaccoWeight() > 0 && hookah.getCharcoalCount() == 1,
                "shaft, bowl and calloud should all sit on the hookah");
        // Tobacco weight before any puff, kept so that burning can be proven after the cast.
        int fullBowl = hookah.getTotalTobaccoWeight();

        smoker.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.HOOKAH_PIPE.get()));
        // Spawned without AI so the zombie stays where it is placed.
        var zombie = helper.spawnWithNoFreeWill(EntityType.ZOMBIE, 4.5f, 1, 5);

        // One puff is scheduled for each tick from 1 to 45; any puff that returns false fails the
        // test on that tick.
        for (int tick = 1; tick <= PULL_TICKS; tick++) {
            helper.runAtTickTime(tick, () ->
                    helper.assertTrue(hookah.tryPuff(smoker), "the pull broke off before the cast"));
        }
        // The release runs on tick 46, after the full pull.
        helper.runAtTickTime(PULL_TICKS + 1L, () -> {
            SmokeCasting.release(smoker, hookah);
            helper.assertTrue(hookah.getTotalTobaccoWeight() < fullBowl,
                    "puffing and casting burned no tobacco");
            // After the cast, the first focus of the bowl must hold 19 ml.
            helper.assertTrue(Spells.focusOf(hookah.smokeBowl()).getFirst().ml() == 19,
                    "the cast should take 1 ml of mint");
        });

        // succeedWhen retries this check every tick until it passes or the timeout ends the test.
        helper.succeedWhen(() -> {
            helper.assertTrue(zombie.hasEffect(MobEffects.MOVEMENT_SLOWDOWN), "frost breath did not slow the zombie");
            helper.assertTrue(zombie.getHealth() < zombie.getMaxHealth(), "frost breath did not hurt the zombie");
        });
    }

    /**
     * Puts the stack in the main hand with the given sneak state and calls the handler at the
     * absolute hookah position. It then clears sneaking so the next step starts standing.
     */
    private static void use(GameTestHelper helper, ModularHookahBlockEntity hookah, ServerPlayer player,
            ItemStack stack, boolean sneaking) {
        player.setItemInHand(InteractionHand.MAIN_HAND, stack);
        player.setShiftKeyDown(sneaking);
        ModularHookahBlock.handleInteraction(hookah, stack, helper.getLevel(),
                helper.absolutePos(HOOKAH), player, InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }
}
