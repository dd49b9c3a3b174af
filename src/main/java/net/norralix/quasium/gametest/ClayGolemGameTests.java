/*
 * Checks clay golem behaviour in the "empty" structure: harvesting bound wheat into a chest,
 * shearing a tobacco bush without uprooting it, ignoring marks it is not bound to, the menthol
 * speed-up, ash burning rotten flesh, and the anvil recipe that makes the golem. Work tests place
 * a harvest mark and, where the crop must be stored, a fill mark next to a chest, then pass them
 * with the spawned golem to GolemTestKit.bind. Note effects are applied through pour, which
 * right-clicks the golem with an essence bottle holding one upgrade charge's millilitres from
 * Config.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.ClayGolems;
import net.norralix.quasium.golem.MarkBlocks;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;

/**
 * Game tests for the clay golem. The notes' effects use the values from
 * {@link Config}, so the asserted numbers follow the config rather than fixed
 * constants.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ClayGolemGameTests {

    /**
     * Same template in every test; PrefixGameTestTemplate(false) keeps it unprefixed.
     */
    private static final String TEMPLATE = "empty";

    /** Relative to the floor layer at y=1 of the empty template. */
    private static final BlockPos CHEST = new BlockPos(7, 1, 6);
    /**
     * The fill mark sits one block from CHEST, at the next lower x.
     */
    private static final BlockPos FILL = new BlockPos(6, 1, 6);

    private ClayGolemGameTests() {
    }

    /**
     * Delegates to GolemTestKit.floor; every test except anvilMakesGolemOnlyFromResin calls it
     * first.
     */
    private static void stoneFloor(GameTestHelper helper) {
        GolemTestKit.floor(helper);
    }

    /**
     * Places the fill mark and its chest together; tests that bind FILL read their results from
     * CHEST.
     */
    private static void fillMarkWithChest(GameTestHelper helper) {
        helper.setBlock(FILL, MarkBlocks.FILL_MARK.get());
        helper.setBlock(CHEST, Blocks.CHEST);
    }

    /**
     * Spawns on the y=1 layer at the given relative x and z.
     */
    private static ClayGolemEntity golem(GameTestHelper helper, int x, int z) {
        return helper.spawn(ClayGolems.CLAY_GOLEM.get(), new BlockPos(x, 1, z));
    }

    /** Pours a note bottle of one upgrade charge into the golem, the way the player does. */
    private static ServerPlayer pour(GameTestHelper helper, ClayGolemEntity golem, NoteType note) {
        // A random UUID gives each pour its own fake player.
        ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
                new GameProfile(UUID.randomUUID(), "golem-keeper"));
        // The bottle holds exactly CLAY_UPGRADE_ML_PER_CHARGE millilitres of the note, so one pour
        // is one charge.
        player.setItemInHand(InteractionHand.MAIN_HAND,
                EssenceBottleItem.of(note.id(), Config.CLAY_UPGRADE_ML_PER_CHARGE.getAsInt()));
        // interactOn runs the right click on the golem; the player is returned so the caller can
        // check what is left in the hand.
        player.interactOn(golem, InteractionHand.MAIN_HAND);
        return player;
    }

    /**
     * 1200 ticks gives the golem time to walk to the crops, reap them and carry the wheat to the
     * chest.
     */
    @GameTest(template = TEMPLATE, timeoutTicks = 1200)
    public static void golemHarvestsWheatAndFillsChest(GameTestHelper helper) {
        stoneFloor(helper);

        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        GolemTestKit.ripeWheat(helper);

        BlockPos harvest = new BlockPos(5, 1, 2);
        helper.setBlock(harvest, MarkBlocks.HARVEST_MARK.get());
        fillMarkWithChest(helper);
        // The golem is bound to the harvest mark first, then to the fill mark.
        GolemTestKit.bind(helper, golem(helper, 5, 4), harvest, FILL);

        // succeedWhen lets the golem work its way over and around the grid.
        helper.succeedWhen(() -> {
            ChestBlockEntity chest = helper.getBlockEntity(CHEST);
            // Nine is one wheat for each cell of the 3 by 3 grid at x and z 1 to 3 checked below;
            // more still passes.
            helper.assertTrue(chest.countItem(Items.WHEAT) >= 9,
                    "chest holds " + chest.countItem(Items.WHEAT) + " wheat");
            // Reaped, not dug out: the crops are young again.
            for (int x = 1; x <= 3; x++) {
                // Every cell must still hold wheat, but below its maximum age.
                for (int z = 1; z <= 3; z++) {
                    BlockState crop = helper.getBlockState(new BlockPos(x, 1, z));
                    helper.assertTrue(crop.is(Blocks.WHEAT) && !wheat.isMaxAge(crop),
                            "no fresh wheat at " + x + ", " + z);
                }
            }
        });
    }

    /** Shearing a ripe bush yields leaves and leaves the plant at age 3. */
    @GameTest(template = TEMPLATE, timeoutTicks = 800)
    public static void golemShearsTobaccoAndKeepsTheBush(GameTestHelper helper) {
        stoneFloor(helper);
        BlockPos bush = new BlockPos(2, 1, 2);
        // Farmland under the bush.
        helper.setBlock(bush.below(), Blocks.FARMLAND);
        // The bush starts at age 4; after shearing it must be at age 3 with leaves in the chest.
        helper.setBlock(bush, ModBlocks.DIKAR_CROP.get().defaultBlockState()
                .setValue(TobaccoCropBlock.AGE, 4));

        BlockPos harvest = new BlockPos(4, 1, 2);
        helper.setBlock(harvest, MarkBlocks.HARVEST_MARK.get());
        fillMarkWithChest(helper);
        GolemTestKit.bind(helper, golem(helper, 4, 4), harvest, FILL);

        helper.succeedWhen(() -> {
            ChestBlockEntity chest = helper.getBlockEntity(CHEST);
            helper.assertTrue(chest.countItem(ModItems.DIKAR_LEAVES.get()) > 0, "no tobacco leaves in the chest");
            helper.assertTrue(helper.getBlockState(bush).getValue(TobaccoCropBlock.AGE) == 3,
                    "the sheared bush should stay at age 3");
        });
    }

    /** Marks the golem is not bound to are ignored. */
    @GameTest(template = TEMPLATE, timeoutTicks = 300)
    public static void unboundMarksAreIgnored(GameTestHelper helper) {
        stoneFloor(helper);
        CropBlock wheat = (CropBlock) Blocks.WHEAT;
        GolemTestKit.ripeWheat(helper);

        helper.setBlock(new BlockPos(5, 1, 2), MarkBlocks.HARVEST_MARK.get());
        fillMarkWithChest(helper);

        // The golem is spawned but never bound to either mark.
        ClayGolemEntity golem = golem(helper, 5, 4);
        // Success comes after 200 ticks without any reaping; the 300-tick timeout leaves room for
        // that delay.
        helper.runAfterDelay(200, () -> {
            for (int x = 1; x <= 3; x++) {
                for (int z = 1; z <= 3; z++) {
                    helper.assertTrue(wheat.isMaxAge(helper.getBlockState(new BlockPos(x, 1, z))),
                            "a golem reaped wheat at an unbound mark");
                }
            }
            // GolemTestKit.carried must report no wheat for the golem.
            helper.assertTrue(GolemTestKit.carried(golem, Items.WHEAT) == 0,
                    "a golem without bound marks carries nothing");
            helper.succeed();
        });
    }

    @GameTest(template = TEMPLATE)
    public static void mentholSpeedsGolemUp(GameTestHelper helper) {
        stoneFloor(helper);
        ClayGolemEntity golem = golem(helper, 4, 4);

        // The base speed must equal CLAY_GOLEM_SPEED within 1e-6.
        double base = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
        helper.assertTrue(Math.abs(base - Config.CLAY_GOLEM_SPEED.getAsDouble()) < 1.0e-6,
                "base speed " + base + " ignores the config");

        ServerPlayer player = pour(helper, golem, NoteType.MENTHOL);
        // Menthol raises speed by CLAY_MENTHOL_SPEED_PCT percent of the base; with 20 percent and
        // a base of 0.25 this is 0.25 × 1.2 = 0.3.
        double expected = base * (1.0 + Config.CLAY_MENTHOL_SPEED_PCT.getAsInt() / 100.0);
        double speed = golem.getAttributeValue(Attributes.MOVEMENT_SPEED);
        helper.assertTrue(Math.abs(speed - expected) < 1.0e-6,
                "menthol speed is " + speed + ", expected " + expected);
        // Pouring leaves an empty glass bottle in the player's hand.
        helper.assertTrue(player.getMainHandItem().is(Items.GLASS_BOTTLE),
                "the poured bottle should come back empty");
        helper.succeed();
    }

    /** An ash golem bound to a harvest mark burns rotten flesh lying nearby. */
    @GameTest(template = TEMPLATE, timeoutTicks = 400)
    public static void ashBurnsRottenFleshAtHarvestMark(GameTestHelper helper) {
        stoneFloor(helper);
        BlockPos harvest = new BlockPos(4, 1, 4);
        helper.setBlock(harvest, MarkBlocks.HARVEST_MARK.get());

        ClayGolemEntity golem = golem(helper, 6, 6);
        // Bound only to the harvest mark, with no fill mark.
        GolemTestKit.bind(helper, golem, harvest);
        pour(helper, golem, NoteType.ASH);
        // The flesh is dropped near relative (2.5, 1, 2.5), a few blocks from the mark at (4, 1,
        // 4).
        helper.spawnItem(Items.ROTTEN_FLESH, 2.5F, 1.0F, 2.5F);

        // Passes once no rotten flesh item entity remains anywhere in the test bounds and the
        // golem carries none, so picking it up without burning it fails.
        helper.succeedWhen(() -> {
            java.util.List<net.minecraft.world.entity.item.ItemEntity> left =
                    helper.getLevel().getEntitiesOfClass(net.minecraft.world.entity.item.ItemEntity.class,
                            helper.getBounds(), item -> item.getItem().is(Items.ROTTEN_FLESH));
            helper.assertTrue(left.isEmpty(), "rotten flesh still lies near the mark");
            helper.assertTrue(GolemTestKit.carried(golem, Items.ROTTEN_FLESH) == 0,
                    "the golem carries the junk instead of burning it");
        });
    }

    /** Clay forges a golem with a resin bottle but not with an ash bottle. */
    @GameTest(template = TEMPLATE)
    public static void anvilMakesGolemOnlyFromResin(GameTestHelper helper) {
        // Both bottles are filled to NOTE_BOTTLE_CAPACITY so that only the note differs between
        // the two lookups.
        int full = Config.NOTE_BOTTLE_CAPACITY.getAsInt();
        // find takes the anvil inputs in order: clay, the bottle, and an empty third slot.
        net.norralix.quasium.recipe.AnvilRecipes.AnvilRecipe resin =
                net.norralix.quasium.recipe.AnvilRecipes.find(java.util.List.of(
                        new ItemStack(Items.CLAY),
                        EssenceBottleItem.of(NoteType.RESIN.id(), full),
                        ItemStack.EMPTY));
        // A null result or any other output fails the check.
        helper.assertTrue(resin != null && resin.output().get() == ClayGolems.CLAY_GOLEM_ITEM.get(),
                "clay and resin should forge a clay golem");
        // Ash with the same clay and amount must match no recipe.
        helper.assertTrue(net.norralix.quasium.recipe.AnvilRecipes.find(java.util.List.of(
                        new ItemStack(Items.CLAY),
                        EssenceBottleItem.of(NoteType.ASH.id(), full),
                        ItemStack.EMPTY)) == null,
                "ash must not forge a clay golem");
        helper.succeed();
    }
}
