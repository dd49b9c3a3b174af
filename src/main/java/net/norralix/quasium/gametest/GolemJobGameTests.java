/*
 * Game tests that run each clay golem job to completion inside one empty structure. Each test
 * calls worker to lay the floor, place the zone mark and spawn a golem holding a tool. Some tests
 * also call storage to add a fill mark and a stocked chest. Each test places its marks, blocks and
 * stock before calling GolemTestKit.bind, then passes succeedWhen a block of assertions. The
 * framework reruns that block every tick until it passes or the timeout runs out, so the
 * assertions describe the finished state rather than single steps, and several of them look for
 * journal keys gathered by keys.
 */
package net.norralix.quasium.gametest;

import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.animal.Cow;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.block.entity.FermentationBarrelBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.GolemJournal;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionRegistry;
import net.norralix.quasium.selection.quality.LeafQuality;

/**
 * The jobs, one test each: woodcutting puts the logs into the golem's load and
 * takes the durability, herding keeps the herd at {@link ClayGolemEntity#herdLimit}
 * while the calf survives, shearing puts the wool into the load and tobacco work moves
 * the leaves stage by stage.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class GolemJobGameTests {
    /**
     * Because of PrefixGameTestTemplate(false), this structure name is used without the class-name
     * prefix, within the holder's namespace; every test in the class uses it.
     */
    private static final String TEMPLATE = "empty";
    /**
     * Relative position of the zone mark that worker places and that every bind call passes; the
     * golems spawn a few blocks from it, for example the lumberjack at (6,1,6), two blocks off on
     * both x and z.
     */
    private static final BlockPos ZONE = new BlockPos(4, 1, 4);
    /**
     * The fill mark that storage places; the tobacco shelf test and the toolkeeper test pass it to
     * bind as a second mark.
     */
    private static final BlockPos FILL = new BlockPos(7, 1, 7);
    /**
     * The chest stands right beside the fill mark, one block further along x.
     */
    private static final BlockPos CHEST = new BlockPos(8, 1, 7);

    /**
     * Only the static test methods are used, so the class has no instances.
     */
    private GolemJobGameTests() {
    }

    /**
     * Lays the test floor before anything else, then sets the tool in the main hand after
     * spawning; passing ItemStack.EMPTY leaves the hand empty, as the tobacco tests do.
     */
    private static ClayGolemEntity worker(final GameTestHelper helper, final BlockPos at,
                                          final ItemStack tool) {
        GolemTestKit.floor(helper);
        helper.setBlock(ZONE, MarkBlocks.ZONE_MARK.get());
        final ClayGolemEntity golem = helper.spawn(ClayGolems.CLAY_GOLEM.get(), at);
        golem.setItemSlot(EquipmentSlot.MAINHAND, tool);
        return golem;
    }

    /**
     * Stacks go into consecutive chest slots starting at 0, so in the toolkeeper test the sword
     * lands in slot 0 and the fresh axe in slot 1.
     */
    private static ChestBlockEntity storage(final GameTestHelper helper, final ItemStack... stacks) {
        helper.setBlock(FILL, MarkBlocks.FILL_MARK.get());
        helper.setBlock(CHEST, Blocks.CHEST);
        final ChestBlockEntity chest = helper.getBlockEntity(CHEST);
        for (int slot = 0; slot < stacks.length; slot++) {
            chest.setItem(slot, stacks[slot]);
        }
        return chest;
    }

    /**
     * Maps the journal to its entry keys in order, keeping duplicates, so assertions can look for
     * a key with contains and print the whole list on failure.
     */
    private static java.util.List<String> keys(final ClayGolemEntity golem) {
        return golem.journal().entries().stream().map(GolemJournal.Entry::key).toList();
    }

    /**
     * 1200 ticks, 60 seconds at the normal 20 ticks per second, give the golem time to fell and
     * then plant; the shorter jobs get 800.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 1200)
    public static void lumberjackFellsATreeAndPlantsASapling(final GameTestHelper helper) {
        final BlockPos base = new BlockPos(2, 1, 2);
        final ClayGolemEntity golem = worker(helper, new BlockPos(6, 1, 6), new ItemStack(Items.IRON_AXE));
        GolemTestKit.oakTree(helper, base);
        // A sapling lying away from the trunk, for the golem to pick up and plant.
        helper.spawnItem(Items.OAK_SAPLING, 6.5F, 1.2F, 2.5F);
        GolemTestKit.bind(helper, golem, ZONE);
        helper.succeedWhen(() -> {
            // range(1, 3) covers the two blocks directly above the base, y + 1 and y + 2; the base
            // block itself must hold the sapling instead.
            IntStream.range(1, 3).forEach(y -> helper.assertBlockNotPresent(Blocks.OAK_LOG, base.above(y)));
            helper.assertBlockPresent(Blocks.OAK_SAPLING, base);
            // The log count and the tool damage must both be exactly 3, which ties one durability
            // point to each felled log.
            helper.assertTrue(GolemTestKit.carried(golem, Items.OAK_LOG) == 3,
                    "the golem carries " + GolemTestKit.carried(golem, Items.OAK_LOG)
                            + " logs instead of 3");
            helper.assertTrue(golem.tool().getDamageValue() == 3,
                    "one durability point per log, got " + golem.tool().getDamageValue());
            helper.assertTrue(keys(golem).contains("quasium.golem.log.felled")
                            && keys(golem).contains("quasium.golem.log.planted"),
                    "felling and planting go to the journal, got " + keys(golem));
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 1200)
    public static void herderCullsFourCowsToTheLimitAndSparesTheCalf(final GameTestHelper helper) {
        final ClayGolemEntity golem = worker(helper, new BlockPos(4, 1, 1), new ItemStack(Items.IRON_SWORD));
        GolemTestKit.bind(helper, golem, ZONE);
        // Three calls to adjustHerd(false) before any cow exists; the succeed block expects them
        // to leave herdLimit at 2.
        IntStream.range(0, 3).forEach(step -> golem.adjustHerd(false));
        // Four adults apart from each other; with the calf counted, one adult should remain.
        final List<Cow> adults = IntStream.of(1, 3, 5, 7).mapToObj(x ->
                helper.<Cow>spawnWithNoFreeWill(EntityType.COW, new BlockPos(x, 1, 6))).toList();
        // The calf stands apart at (2,1,3) and becomes a baby only after spawning;
        // spawnWithNoFreeWill keeps all five cows from moving, so the golem has to walk to each
        // one.
        final Cow calf = helper.spawnWithNoFreeWill(EntityType.COW, new BlockPos(2, 1, 3));
        calf.setBaby(true);
        helper.succeedWhen(() -> {
            helper.assertTrue(golem.herdLimit() == 2, "the herd limit went down to " + golem.herdLimit());
            // With a limit of 2 and the calf counted, three of the four adults must die, leaving
            // one adult plus the calf.
            final long alive = adults.stream().filter(LivingEntity::isAlive).count();
            helper.assertTrue(alive == 1L, alive + " adult cows left, the calf counts toward the herd of 2");
            // Full health rather than merely alive, so even one stray hit on the calf fails the
            // test.
            helper.assertTrue(calf.isAlive() && calf.getHealth() == calf.getMaxHealth(), "the calf got hurt");
            helper.assertTrue(keys(golem).contains("quasium.golem.log.herd_ok"),
                    "the herder never settled, got " + keys(golem));
            helper.assertTrue(GolemTestKit.carried(golem, Items.BEEF) > 0, "the beef should land in the load");
            // The golem's current attack damage must exceed its base value, which shows that the
            // sword in the main hand adds to it.
            helper.assertTrue(golem.getAttributeValue(Attributes.ATTACK_DAMAGE)
                            > golem.getAttributeBaseValue(Attributes.ATTACK_DAMAGE),
                    "the sword adds no damage to the golem");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void shearerShearsASheep(final GameTestHelper helper) {
        final ClayGolemEntity golem = worker(helper, new BlockPos(1, 1, 1), new ItemStack(Items.SHEARS));
        GolemTestKit.bind(helper, golem, ZONE);
        // The sheep is held still at (6,1,6), five blocks from the golem on both axes.
        final Sheep sheep = helper.spawnWithNoFreeWill(EntityType.SHEEP, new BlockPos(6, 1, 6));
        helper.succeedWhen(() -> {
            helper.assertTrue(sheep.isSheared(), "the sheep still has its wool");
            helper.assertTrue(GolemTestKit.carried(golem, Items.WHITE_WOOL) > 0,
                    "the wool should land in the load");
            // Exactly one point: shearing a second time would raise the damage to 2 and fail.
            helper.assertTrue(golem.tool().getDamageValue() == 1, "shearing costs one durability point");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void tobaccoHandLaysLeavesFromStorageOnAShelf(final GameTestHelper helper) {
        final BlockPos shelf = new BlockPos(1, 1, 3);
        // The tobacco tests give the golem an empty hand.
        final ClayGolemEntity golem = worker(helper, new BlockPos(5, 1, 5), ItemStack.EMPTY);
        // One stack of four leaves in chest slot 0, with no drying stage or quality set.
        final ChestBlockEntity chest = storage(helper, new ItemStack(ModItems.DIKAR_LEAVES.get(), 4));
        helper.setBlock(shelf, ModBlocks.DRYING_SHELF.get());
        GolemTestKit.bind(helper, golem, ZONE, FILL);
        helper.succeedWhen(() -> {
            final DryingShelfBlockEntity rack = helper.getBlockEntity(shelf);
            // The laid leaf is expected in slot 0 of the shelf's item handler.
            helper.assertTrue(rack.getItemHandler().getStackInSlot(0).is(ModItems.DIKAR_LEAVES.get()),
                    "the shelf is still empty");
            // Exactly three left: the golem should take a single leaf, not the whole stack.
            helper.assertTrue(chest.countItem(ModItems.DIKAR_LEAVES.get()) == 3,
                    "exactly one leaf should leave the chest, "
                            + chest.countItem(ModItems.DIKAR_LEAVES.get()) + " left");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void tobaccoHandFermentsADriedLeafFromTheShelf(final GameTestHelper helper) {
        final BlockPos shelf = new BlockPos(1, 1, 3);
        final BlockPos barrel = new BlockPos(6, 1, 2);
        final ClayGolemEntity golem = worker(helper, new BlockPos(4, 1, 6), ItemStack.EMPTY);
        helper.setBlock(shelf, ModBlocks.DRYING_SHELF.get());
        helper.setBlock(barrel, ModBlocks.FERMENTATION_BARREL.get());
        final ItemStack dried = new ItemStack(ModItems.DIKAR_LEAVES.get());
        // Stage 2 with progress 100 is the dried state this test starts from; the leaf goes
        // straight into shelf slot 0, so the golem only has to move it on.
        dried.set(ModDataComponents.DRYING_STAGE.get(), 2);
        dried.set(ModDataComponents.DRYING_PROGRESS.get(), 100);
        helper.<DryingShelfBlockEntity>getBlockEntity(shelf).getItemHandler().setStackInSlot(0, dried);
        // This test binds only the zone mark; it places no fill mark and no chest.
        GolemTestKit.bind(helper, golem, ZONE);
        helper.succeedWhen(() -> {
            final FermentationBarrelBlockEntity vat = helper.getBlockEntity(barrel);
            // The shelf slot must end empty, and the barrel must both be fermenting and hold dikar
            // leaves in slot 0.
            helper.assertTrue(helper.<DryingShelfBlockEntity>getBlockEntity(shelf)
                    .getItemHandler().getStackInSlot(0).isEmpty(), "the dried leaf is still on the shelf");
            helper.assertTrue(vat.isFermenting()
                            && vat.getItemHandler().getStackInSlot(0).is(ModItems.DIKAR_LEAVES.get()),
                    "the barrel should ferment the leaf");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void tobaccoHandTopsUpABarrelOnlyWithItsQuality(final GameTestHelper helper) {
        final BlockPos barrel = new BlockPos(6, 1, 2);
        final ClayGolemEntity golem = worker(helper, new BlockPos(4, 1, 6), ItemStack.EMPTY);
        helper.setBlock(barrel, ModBlocks.FERMENTATION_BARREL.get());
        final FermentationBarrelBlockEntity vat = helper.getBlockEntity(barrel);
        // The barrel starts with one four-star leaf; the expected end count of 3 is this 1 plus
        // the 2 four-star leaves from cargo slot 1.
        vat.getItemHandler().setStackInSlot(0, driedDikar(4, 1));
        // A one-star stack ahead of the matching four-star one: only the four-star
        // leaves may top up the barrel.
        golem.cargo().insertItem(0, driedDikar(1, 3), false);
        golem.cargo().insertItem(1, driedDikar(4, 2), false);
        GolemTestKit.bind(helper, golem, ZONE);
        helper.succeedWhen(() -> {
            final ItemStack inside = vat.getItemHandler().getStackInSlot(0);
            helper.assertTrue(vat.isFermenting(), "the barrel should start with the matching leaves");
            helper.assertTrue(inside.getCount() == 3 && LeafQuality.of(inside) == 4,
                    "the barrel holds " + inside.getCount() + " leaves at " + LeafQuality.of(inside) + " stars");
            // Cargo slot 0 must still hold all 3 one-star leaves.
            helper.assertTrue(golem.cargo().getStackInSlot(0).getCount() == 3,
                    "the 1-star leaves must stay with the golem");
        });
    }

    /**
     * Builds a stack at drying stage 2 with the given star quality and no drying progress; the
     * top-up tests use it for both barrel contents and cargo.
     */
    private static ItemStack driedDikar(final int stars, final int count) {
        final ItemStack leaves = new ItemStack(ModItems.DIKAR_LEAVES.get(), count);
        leaves.set(ModDataComponents.DRYING_STAGE.get(), 2);
        leaves.set(SelectionRegistry.LEAF_QUALITY.get(), stars);
        return leaves;
    }

    /**
     * Four-star dried leaves with an explicit progress value, so two stacks can differ in progress
     * alone.
     */
    private static ItemStack driedAt(final int progress, final int count) {
        final ItemStack leaves = driedDikar(4, count);
        leaves.set(ModDataComponents.DRYING_PROGRESS.get(), progress);
        return leaves;
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void tobaccoHandTopsUpOnlyWithIdenticalLeaves(final GameTestHelper helper) {
        final BlockPos barrel = new BlockPos(6, 1, 2);
        final BlockPos overdriedBarrel = new BlockPos(5, 1, 5);
        final ClayGolemEntity golem = worker(helper, new BlockPos(4, 1, 6), ItemStack.EMPTY);
        helper.setBlock(barrel, ModBlocks.FERMENTATION_BARREL.get());
        helper.setBlock(overdriedBarrel, ModBlocks.FERMENTATION_BARREL.get());
        final FermentationBarrelBlockEntity vat = helper.getBlockEntity(barrel);
        final FermentationBarrelBlockEntity overdriedVat = helper.getBlockEntity(overdriedBarrel);
        // The main barrel starts with one leaf at progress 100; the second barrel gets the same
        // leaf moved to stage 3, the overdried case.
        vat.getItemHandler().setStackInSlot(0, driedAt(100, 1));
        final ItemStack overdried = driedAt(100, 1);
        overdried.set(ModDataComponents.DRYING_STAGE.get(), 3);
        overdriedVat.getItemHandler().setStackInSlot(0, overdried);
        // A mutation or a foreign lineage each make a leaf unfit for the top-up.
        final ItemStack mutated = driedAt(100, 1);
        // The mutation is a plain string component; only its presence sets this leaf apart from
        // the barrel's.
        mutated.set(ModDataComponents.TOBACCO_MUTATION.get(), "toxic");
        final ItemStack crossed = driedAt(100, 1);
        crossed.set(SelectionRegistry.TOBACCO_LINEAGE.get(), java.util.List.of("dikar", "chorus"));
        golem.cargo().insertItem(0, mutated, false);
        golem.cargo().insertItem(1, crossed, false);
        // Cargo slot 2 holds two leaves that match the barrel's in everything but progress, 117
        // instead of 100; these are the only leaves meant to go in.
        golem.cargo().insertItem(2, driedAt(117, 2), false);
        GolemTestKit.bind(helper, golem, ZONE);
        helper.succeedWhen(() -> {
            final ItemStack inside = vat.getItemHandler().getStackInSlot(0);
            helper.assertTrue(vat.isFermenting(), "the barrel should start with the leaves that differ only in drying progress");
            // 1 + 2 = 3 leaves, and the barrel keeps its own progress of 100 rather than taking
            // the incoming 117.
            helper.assertTrue(inside.getCount() == 3
                            && inside.getOrDefault(ModDataComponents.DRYING_PROGRESS.get(), 0) == 100,
                    "the barrel holds " + inside.getCount() + " leaves at "
                            + inside.get(ModDataComponents.DRYING_PROGRESS.get()) + "%, not 3 at its own 100%");
            // The stage 3 barrel must stay at one leaf and must not ferment, so the stage 2 leaves
            // may go only to the first barrel.
            helper.assertTrue(!overdriedVat.isFermenting()
                            && overdriedVat.getItemHandler().getStackInSlot(0).getCount() == 1,
                    "dried leaves must not top up a barrel of overdried ones");
            // The mutated leaf in slot 0 and the crossed leaf in slot 1 must both stay at a count
            // of one.
            helper.assertTrue(golem.cargo().getStackInSlot(0).getCount() == 1
                            && golem.cargo().getStackInSlot(1).getCount() == 1,
                    "mutated and crossed leaves must stay with the golem");
        });
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void toolkeeperSwapsAWornAxeAtStorage(final GameTestHelper helper) {
        final ItemStack worn = new ItemStack(Items.IRON_AXE);
        // Setting damage to the maximum minus 5 leaves the axe five uses from breaking.
        worn.setDamageValue(worn.getMaxDamage() - 5);
        final ClayGolemEntity golem = worker(helper, new BlockPos(4, 1, 1), worn);
        // The sword sits in slot 0 ahead of the fresh axe in slot 1, so the golem cannot just take
        // whatever is in the first slot.
        final ChestBlockEntity chest = storage(helper, new ItemStack(Items.IRON_SWORD), new ItemStack(Items.IRON_AXE));
        GolemTestKit.bind(helper, golem, ZONE, FILL);
        // Checked once, at setup, outside succeedWhen: the first becomeToolkeeper call must return
        // true and the second must return false.
        helper.assertTrue(golem.becomeToolkeeper() && !golem.becomeToolkeeper(), "the module goes in once");
        helper.succeedWhen(() -> {
            // A damage of 0 shows the golem holds the chest's fresh axe and not the worn one.
            helper.assertTrue(golem.tool().is(Items.IRON_AXE) && golem.tool().getDamageValue() == 0,
                    "the golem holds " + golem.tool());
            // One axe and one sword in the chest: the worn axe has taken the fresh one's place,
            // and the sword was left alone.
            helper.assertTrue(chest.countItem(Items.IRON_AXE) == 1 && chest.countItem(Items.IRON_SWORD) == 1,
                    "the worn axe goes in, the sword stays");
            helper.assertTrue(keys(golem).contains("quasium.golem.log.tool_stored")
                            && keys(golem).contains("quasium.golem.log.tool_taken"),
                    "both halves of the swap go to the journal, got " + keys(golem));
        });
    }
}
