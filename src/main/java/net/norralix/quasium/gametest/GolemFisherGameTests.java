package net.norralix.quasium.gametest;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemJob;
import net.norralix.quasium.golem.MarkBlocks;

/**
 * The fisher is a job the golem takes from a rod in its hand. The
 * mark says where to fish; the golem does the rest.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemFisherGameTests {
    private static final String TEMPLATE = "empty";
    private static final BlockPos ZONE = new BlockPos(4, 1, 4);

    private GolemFisherGameTests() {}

    private static boolean caughtFish(ClayGolemEntity golem) {
        IItemHandler cargo = golem.cargo();
        for (int slot = 0; slot < cargo.getSlots(); slot++) {
            // The FISHES tag covers any kind of fish the catch may give.
            if (cargo.getStackInSlot(slot).is(ItemTags.FISHES)) return true;
        }
        return false;
    }

    /**
     * A fisher by the water lands a fish in its load, the rod loses
     * durability, and the catch goes to the journal.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 3600)
    public static void aFisherGolemByTheWaterCatchesFishIntoItsLoad(GameTestHelper helper) {
        GolemTestKit.floor(helper);
        // A small pond beside the zone mark.
        for (int x = 5; x <= 7; x++) {
            for (int z = 5; z <= 7; z++) {
                // The pond replaces the floor at y=0 in a 3x3 square just past the zone mark.
                helper.setBlock(new BlockPos(x, 0, z), Blocks.WATER);
            }
        }

        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(1, 1, 1));
        // The rod is equipped before the job check, since the job is read from the item in the
        // main hand.
        golem.setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(Items.FISHING_ROD));
        helper.assertTrue(golem.job() == GolemJob.FISHER, "a fishing rod makes a fisher");
        GolemTestKit.bind(helper, golem, ZONE);

        helper.succeedWhen(() -> {
            helper.assertTrue(caughtFish(golem), "the fisher should land a fish in its load, journal " + ProgramTestKit.keys(golem));
            // Damage above zero shows the rod was used for at least one catch.
            helper.assertTrue(golem.tool().getDamageValue() > 0, "every catch costs the rod durability");
            helper.assertTrue(ProgramTestKit.keys(golem).contains("quasium.golem.log.caught"), "the catch goes to the journal");
        });
    }
}
