/*
 * Game tests check the outline, collision and model shapes of the mod's blocks. One test builds a
 * modular hookah part by part, reading the top of the outline through outlineTop after each step,
 * then compares the collision top with the bare outline. Another walks every state of every
 * quasium block except the bellows and checks that the collision bounds lie inside the outline
 * bounds. The crop tests pass each age from 0 to 4 to TeaShapeGameTests.checkCropModel, which adds
 * to a shared problem list that is reported at once. The last test checks that a fixed list of
 * blocks still blocks motion.
 */
package net.norralix.quasium.gametest;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.EssenceCropBlock;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.hookah.HookahShaftVariant;
import net.norralix.quasium.item.ModItems;

/**
 * Outline, collision and model shapes of the mod's blocks.
 * <p>
 * The solid part of a block must sit inside its outline, otherwise players bump into air.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class ShapeGameTests {

    private static final String TEMPLATE = "empty";
    /**
     * Tolerance for comparing shape coordinates, which are doubles and may carry rounding error.
     */
    private static final double EPSILON = 1e-6;

    private ShapeGameTests() {}

    @GameTest(template = TEMPLATE)
    public static void modularHookahOutlineGrowsWithItsParts(GameTestHelper helper) {
        BlockPos pos = new BlockPos(1, 1, 1);
        helper.setBlock(pos, ModBlocks.MODULAR_HOOKAH_WHITE.get());
        ModularHookahBlockEntity hookah = (ModularHookahBlockEntity) helper.getBlockEntity(pos);

        // Read before any part is added, so this is the height of the bare bulb.
        double bulb = outlineTop(helper, pos);
        hookah.setShaft(HookahShaftVariant.WHITE);
        double shaft = outlineTop(helper, pos);
        // The bowl goes into slot 1 and the calloud into slot 0; the outline is read after each
        // insert.
        hookah.getItemHandler().setStackInSlot(1,
                new ItemStack(ModItems.HOOKAH_BOWL.get()));
        double bowl = outlineTop(helper, pos);
        hookah.getItemHandler().setStackInSlot(0,
                new ItemStack(ModItems.CALLOUD.get()));
        double calloud = outlineTop(helper, pos);

        // A strict chain, so each added part must raise the outline, not just leave it as it was.
        helper.assertTrue(bulb < shaft && shaft < bowl && bowl < calloud,
                "the outline should grow with the shaft, bowl and calloud, got "
                        + bulb + ", " + shaft + ", " + bowl + ", " + calloud);

        // Only the bulb collides; the parts above it are outline only.
        double collisionTop = helper.getBlockState(pos)
                .getCollisionShape(helper.getLevel(), helper.absolutePos(pos))
                .max(Direction.Axis.Y);
        // The collision top must match the bare bulb's outline top, so the shaft, bowl and calloud
        // add no collision.
        helper.assertTrue(Math.abs(collisionTop - bulb) < EPSILON,
                "only the bulb should collide, its top is " + collisionTop);

        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void nothingCollidesOutsideItsOutline(GameTestHelper helper) {
        // Every state of every mod block except the bellows: its collision box must fit
        // inside its outline box.
        for (Block block : BuiltInRegistries.BLOCK) {
            // Skips blocks whose registry namespace is not quasium, so vanilla and other mods'
            // blocks are not checked.
            if (!"quasium".equals(BuiltInRegistries.BLOCK.getKey(block).getNamespace())) {
                continue;
            }
            // The bellows is left out of the check.
            if (block == DraftBlocks.BELLOWS.get()) {
                continue;
            }
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                // Shapes are taken in an empty world at the origin, so any shape that depends on
                // neighbours or block data is checked in its bare form.
                VoxelShape collision = state.getCollisionShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                // VoxelShape.bounds throws on an empty shape, and a state with no collision cannot
                // collide outside its outline anyway.
                if (collision.isEmpty()) continue;

                // Inflating by EPSILON lets a collision box that ends exactly on the outline's
                // edge pass despite rounding.
                AABB outline = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO)
                        .bounds().inflate(EPSILON);
                AABB solid = collision.bounds();
                // Both shapes are reduced to their bounding boxes, so containing both corners
                // means the whole collision box fits. A concave outline is judged by its bounds.
                helper.assertTrue(outline.contains(solid.minX, solid.minY, solid.minZ)
                                && outline.contains(solid.maxX, solid.maxY, solid.maxZ),
                        state + " collides outside its outline, players would bump into air");
            }
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void tobaccoOutlineFollowsTheBush(GameTestHelper helper) {
        // Every tobacco crop on every growth stage is checked against its model.
        List<String> problems = new ArrayList<>();
        for (Block crop : List.of(
                ModBlocks.DIKAR_CROP.get(), ModBlocks.PESCHANIK_CROP.get(),
                ModBlocks.BOLOTNIK_CROP.get(), ModBlocks.LEDYANOY_CROP.get(),
                ModBlocks.HYBRID_TOBACCO_CROP.get(), ModBlocks.ECHO_CROP.get(),
                ModBlocks.ASHEN_CROP.get(), ModBlocks.CHORUS_CROP.get(),
                ModBlocks.PRIMORDIAL_CROP.get())) {
            // The registry path plus _stageN is the label checkCropModel receives for each state.
            String name = BuiltInRegistries.BLOCK.getKey(crop).getPath();
            // setValue throws if AGE does not allow a value, so every crop listed must accept ages
            // 0 to 4.
            for (int age = 0; age <= 4; age++) {
                BlockState state = crop.defaultBlockState()
                        .setValue(TobaccoCropBlock.AGE, age);
                TeaShapeGameTests.checkCropModel(state, name + "_stage" + age, problems);
            }
        }
        // Joins every problem into one message, so a single run reports all crops and stages that
        // fail.
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void mintAndAniseStandOnFarmland(GameTestHelper helper) {
        // Mint and anise on every growth stage, checked against their models like the tobacco crops.
        List<String> problems = new ArrayList<>();
        for (Block crop : List.of(ModBlocks.MINT_CROP.get(), ModBlocks.ANISE_CROP.get())) {
            String name = BuiltInRegistries.BLOCK.getKey(crop).getPath();
            for (int age = 0; age <= 4; age++) {
                BlockState state = crop.defaultBlockState()
                        .setValue(EssenceCropBlock.AGE, age);
                TeaShapeGameTests.checkCropModel(state, name + "_stage" + age, problems);
            }
        }
        helper.assertTrue(problems.isEmpty(), String.join("; ", problems));
        helper.succeed();
    }

    @GameTest(template = TEMPLATE)
    public static void formerCubesStillHoldBackWater(GameTestHelper helper) {
        // Each of these must still block motion, or flowing water would wash it away.
        for (Block block : List.of(
                ModBlocks.HOOKAH_BLOCK.get(), ModBlocks.QUASIUM_ANVIL.get(),
                ModBlocks.SOAKING_BOWL.get(), ModBlocks.BONSAI_POT.get(),
                ModBlocks.MODULAR_HOOKAH_WHITE.get(), ModBlocks.NOTE_JAR.get(),
                ModBlocks.SMOKE_JAR.get(),
                LoungeBlocks.GLOWING_BULB_AMBER.get(),
                DraftBlocks.CLAY_PIPE.get(),
                DraftBlocks.COPPER_PIPE.get(),
                DraftBlocks.GLASS_PIPE.get(),
                DraftBlocks.QUASIUM_PIPE.get())) {
            // blocksMotion must stay true for each listed block, as the loop's opening comment
            // explains.
            helper.assertTrue(block.defaultBlockState().blocksMotion(),
                    block + " would be washed away by flowing water now");
        }
        helper.succeed();
    }

    /**
     * Highest Y of the outline at the block's absolute position, in block units, where 1.0 is a
     * full block.
     */
    private static double outlineTop(GameTestHelper helper, BlockPos pos) {
        return helper.getBlockState(pos)
                .getShape(helper.getLevel(), helper.absolutePos(pos))
                .max(Direction.Axis.Y);
    }
}
