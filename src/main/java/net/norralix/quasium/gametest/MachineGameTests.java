/*
 * NeoForge game tests for draft-driven machines: the essence pump moving essence between a jar and
 * bottles, hoppers feeding the pump, the flask charger topping up a hookah, and ventilation
 * lowering smoke density. Draft comes from bellows powered by a redstone block on top, carried
 * along copper pipes at template height 1; pipe and poweredBellows build that chain. Each test
 * sets up its machines and then polls with succeedWhen until the expected state appears or the
 * timeout ends the test.
 */
package net.norralix.quasium.gametest;

import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.draft.EssencePumpBlockEntity;
import net.norralix.quasium.draft.FlaskChargerBlockEntity;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class MachineGameTests {

    private static final String TEMPLATE = "empty";

    private MachineGameTests() {}

    /**
     * The block must be a SmokePipeBlock; its connected state is worked out from the level as it
     * stands at this call, so it only sees neighbours already placed.
     */
    private static void pipe(GameTestHelper helper, int x, int z, net.minecraft.world.level.block.Block block) {
        net.minecraft.core.BlockPos pos = new net.minecraft.core.BlockPos(x, 1, z);
        helper.setBlock(pos, ((net.norralix.quasium.draft.SmokePipeBlock) block)
                .connectedState(helper.getLevel(), helper.absolutePos(pos)));
    }

    /**
     * The redstone block sits directly on top of the bellows to power it.
     */
    private static void poweredBellows(GameTestHelper helper, int x, int z) {
        helper.setBlock(new net.minecraft.core.BlockPos(x, 1, z),
                net.norralix.quasium.draft.DraftBlocks.BELLOWS.get());
        helper.setBlock(new net.minecraft.core.BlockPos(x, 2, z), net.minecraft.world.level.block.Blocks.REDSTONE_BLOCK);
    }

    /// The pump at (4,4) with a powered bellows at (2,4) drafting through a pipe at (3,4),
    /// the jar at (5,4).
    private static EssencePumpBlockEntity pumpBesideJar(GameTestHelper helper) {
        // Builds a line along z=4 from west to east: bellows at x=2, pipe at 3, pump at 4, jar at
        // 5.
        poweredBellows(helper, 2, 4);
        pipe(helper, 3, 4, net.norralix.quasium.draft.DraftBlocks.COPPER_PIPE.get());
        helper.setBlock(new net.minecraft.core.BlockPos(4, 1, 4),
                net.norralix.quasium.draft.MachineBlocks.ESSENCE_PUMP.get());
        helper.setBlock(new net.minecraft.core.BlockPos(5, 1, 4),
                net.norralix.quasium.block.ModBlocks.NOTE_JAR.get());
        return (EssencePumpBlockEntity) helper.getBlockEntity(new net.minecraft.core.BlockPos(4, 1, 4));
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 600)
    public static void pumpFillsBottleFromJar(GameTestHelper helper) {
        EssencePumpBlockEntity pump = pumpBesideJar(helper);
        var items = pump.getItems();
        var jar = (NoteJarBlockEntity) helper.getBlockEntity(new net.minecraft.core.BlockPos(5, 1, 4));
        // The jar gets one bottle's capacity plus 5 ml; with a capacity of 100 it holds 105, and
        // after one full bottle it should have 5 left.
        int bottle = Config.NOTE_BOTTLE_CAPACITY.getAsInt();
        jar.pour(NoteType.EMBER, bottle + 5);
        // Two empty bottles go into input slot 0; the checks expect one to be filled into output
        // slot 1 and one to stay behind.
        items.setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE, 2));
        helper.succeedWhen(() -> {
            ItemStack filled = items.getStackInSlot(1);
            helper.assertTrue(EssenceBottleItem.typeOf(filled).equals(NoteType.EMBER.id())
                            && EssenceBottleItem.amountOf(filled) == bottle,
                    "output holds " + EssenceBottleItem.amountOf(filled) + " ml of " + EssenceBottleItem.typeOf(filled));
            helper.assertTrue(jar.amount() == 5, "jar should keep 5 ml, has " + jar.amount());
            helper.assertTrue(items.getStackInSlot(0).getCount() == 1, "pump should use one glass bottle");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void pumpDrainsBottleIntoJar(GameTestHelper helper) {
        EssencePumpBlockEntity pump = pumpBesideJar(helper);
        var items = pump.getItems();
        var jar = (NoteJarBlockEntity) helper.getBlockEntity(new net.minecraft.core.BlockPos(5, 1, 4));
        // A 5 ml bottle in the input should end up with the jar holding 5 ml of menthol and an
        // empty glass bottle in output slot 1.
        items.setStackInSlot(0, EssenceBottleItem.of(NoteType.MENTHOL.id(), 5));
        helper.succeedWhen(() -> {
            helper.assertTrue(jar.note() == NoteType.MENTHOL && jar.amount() == 5,
                    "jar holds " + jar.amount() + " ml of " + jar.note());
            helper.assertTrue(items.getStackInSlot(0).isEmpty(), "drained bottle stayed in input");
            helper.assertTrue(items.getStackInSlot(1).is(Items.GLASS_BOTTLE), "no glass bottle in output");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 100)
    public static void hoppersFeedPumpAndTakeBottles(GameTestHelper helper) {
        // The pump sits at y=2 so one hopper fits above it and another below it at y=1; no bellows
        // is placed, so this test only covers item transfer.
        net.minecraft.core.BlockPos pumpPos = new net.minecraft.core.BlockPos(4, 2, 4);
        helper.setBlock(pumpPos, net.norralix.quasium.draft.MachineBlocks.ESSENCE_PUMP.get());
        helper.setBlock(pumpPos.above(), net.minecraft.world.level.block.Blocks.HOPPER);
        helper.setBlock(pumpPos.below(), net.minecraft.world.level.block.Blocks.HOPPER);
        var feeder = (net.minecraft.world.level.block.entity.HopperBlockEntity) helper
                .getBlockEntity(pumpPos.above());
        var taker = (net.minecraft.world.level.block.entity.HopperBlockEntity) helper
                .getBlockEntity(pumpPos.below());
        var pump = (EssencePumpBlockEntity) helper.getBlockEntity(pumpPos);
        var items = pump.getItems();
        feeder.setItem(0, new ItemStack(Items.GLASS_BOTTLE, 3));
        // A full ember bottle is placed straight into output slot 1 for the lower hopper to pull.
        items.setStackInSlot(1, EssenceBottleItem.of(NoteType.EMBER.id(), Config.NOTE_BOTTLE_CAPACITY.getAsInt()));
        helper.succeedWhen(() -> {
            helper.assertTrue(items.getStackInSlot(0).getCount() == 3, "hopper did not feed 3 glass bottles into the input");
            helper.assertTrue(EssenceBottleItem.typeOf(taker.getItem(0)).equals(NoteType.EMBER.id()),
                    "hopper below did not pull the filled bottle");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void chargerFillsFlaskToCap(GameTestHelper helper) {
        // The bellows at (2,4) feeds the pipe at (3,4), and the second bellows at (3,3) sits north
        // of that same pipe; the line runs east through the pipe at (4,4) into the charger's west
        // side.
        poweredBellows(helper, 2, 4);
        poweredBellows(helper, 3, 3);
        pipe(helper, 3, 4, net.norralix.quasium.draft.DraftBlocks.COPPER_PIPE.get());
        pipe(helper, 4, 4, net.norralix.quasium.draft.DraftBlocks.COPPER_PIPE.get());
        helper.setBlock(new net.minecraft.core.BlockPos(5, 1, 4),
                net.norralix.quasium.draft.MachineBlocks.FLASK_CHARGER.get());
        helper.setBlock(new net.minecraft.core.BlockPos(6, 1, 4),
                net.norralix.quasium.block.ModBlocks.HOOKAH_BLOCK.get());
        var charger = (FlaskChargerBlockEntity) helper.getBlockEntity(new net.minecraft.core.BlockPos(5, 1, 4));
        var hookah = (HookahBlockEntity) helper.getBlockEntity(new net.minecraft.core.BlockPos(6, 1, 4));
        int cap = Config.FLASK_MAX_CHARGES.getAsInt();
        // Adds cap - 1 charges before the test starts, so the charger only has to supply the last
        // one; for a cap of 4 the loop adds 3.
        for (int charge = 1; charge < cap; charge++) hookah.addFlaskCharge();
        helper.succeedWhen(() -> {
            helper.assertTrue(hookah.flaskCharges() == cap,
                    "hookah has " + hookah.flaskCharges() + " of " + cap + " charges");
            // At the cap, the charger should stop asking for draft on the side that faces the
            // pipe.
            helper.assertTrue(charger.draftDemand(net.minecraft.core.Direction.WEST) == 0,
                    "charger still asks for draft at the cap");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900, batch = "ventilation")
    public static void ventilationClearsSmoke(GameTestHelper helper) {
        // Three powered bellows along z=3 sit beside four pipes along z=4, which run from x=2 to
        // x=5 into the vent at x=6.
        for (int x = 2; x <= 4; x++) poweredBellows(helper, x, 3);
        for (int x = 2; x <= 5; x++) pipe(helper, x, 4, net.norralix.quasium.draft.DraftBlocks.COPPER_PIPE.get());
        net.minecraft.core.BlockPos vent = new net.minecraft.core.BlockPos(6, 1, 4);
        helper.setBlock(vent, net.norralix.quasium.draft.MachineBlocks.VENTILATION.get());
        net.minecraft.core.BlockPos chunkAnchor = helper.absolutePos(vent);
        // The same absolute position is used for add and get so both refer to the same density
        // record, and smoky is the value add returns; the test passes once the density falls below
        // it.
        int smoky = SmokeDensity.add(helper.getLevel(), chunkAnchor, 10);
        helper.succeedWhen(() -> {
            helper.assertTrue(helper.getBlockState(vent)
                    .getValue(net.norralix.quasium.draft.VentilationBlock.RUNNING), "ventilation is not running");
            int density = SmokeDensity.get(helper.getLevel(), chunkAnchor);
            helper.assertTrue(density < smoky,
                    "density stayed at " + density);
        });
    }
}
