/*
 * Builds a small smoke-powered factory in an empty test structure and waits until it produces. A
 * boiler at one end of a 20-pipe copper route drives an auto-distiller that feeds a note jar, and
 * it also drives a pneumatic hammer standing over an anvil. Every machine is placed before the
 * route from twentyPipeRoute, so each pipe's connected state already sees its neighbours. A
 * separate test checks that bellows skip render culling but still collide as a full, sturdy block.
 */
package net.norralix.quasium.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.neoforged.neoforge.gametest.GameTestHolder;
import net.neoforged.neoforge.gametest.PrefixGameTestTemplate;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.entity.DistillationCubeBlockEntity;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.block.entity.QuasiumAnvilBlockEntity;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.DraftNetwork;
import net.norralix.quasium.draft.DraftNetworks;
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.draft.GeneratorBlocks;
import net.norralix.quasium.draft.SmokeBoilerBlockEntity;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.NoteType;

/**
 * End-to-end production chain: boiler → draft network → distiller → note
 * jar, and anvil → hammer, over a 20-pipe route.
 */
@GameTestHolder("quasium")
@PrefixGameTestTemplate(false)
public final class DraftFactoryGameTests {
    /**
     * Name of the blank structure every test here loads; the class annotation turns off the
     * class-name prefix, so the name is used exactly as written.
     */
    private static final String TEMPLATE = "empty";

    private DraftFactoryGameTests() {
    }

    /**
     * The 20-pipe route from the boiler at (0,1,0) to the auto-distiller
     * beside the distillation cube at (2,1,8).
     */
    private static List<BlockPos> twentyPipeRoute() {
        // Three legs in order, so each entry touches the one before: 8 pipes along z=0 (x 1–8), 8
        // along x=8 (z 1–8), and 4 back along z=8 (x 7–4), 8+8+4 = 20. The first pipe touches the
        // boiler at (0,1,0), and the last, at (4,1,8), touches the auto-distiller at (3,1,8).
        List<BlockPos> route = new ArrayList<>();

        for (int x = 1; x <= 8; x++) {
            route.add(new BlockPos(x, 1, 0));
        }

        for (int z = 1; z <= 8; z++) {
            route.add(new BlockPos(8, 1, z));
        }

        for (int x = 7; x >= 4; x--) {
            route.add(new BlockPos(x, 1, 8));
        }

        return route;
    }

    /**
     * Bellows must not hide the faces of their neighbours, yet keep a full
     * collision box and sturdy faces on every side.
     */
    @GameTest(template = TEMPLATE)
    public static void bellowsKeepTheFloorUnderThemVisible(GameTestHelper helper) {
        // Stone goes under the bellows so there is a real neighbour face whose culling can be
        // checked.
        BlockPos floor = new BlockPos(1, 1, 1);
        BlockPos bellowsPos = floor.above();
        helper.setBlock(floor, Blocks.STONE);
        helper.setBlock(bellowsPos, DraftBlocks.BELLOWS.get());

        BlockState bellows = helper.getBlockState(bellowsPos);
        helper.assertFalse(bellows.canOcclude(), "bellows are not a full cube on screen, "
                + "so they must not hide neighbour faces");
        // shouldRenderFace asks whether the stone's top face is drawn, given the block above it;
        // an occluding block above would make this false.
        helper.assertTrue(Block.shouldRenderFace(helper.getBlockState(floor),
                        helper.getLevel(), helper.absolutePos(floor),
                        Direction.UP, helper.absolutePos(bellowsPos)),
                "the stone under the bellows lost its top face");

        BlockPos absolute = helper.absolutePos(bellowsPos);
        // The outline shape and the collision shape are checked separately: the first must not be
        // a full cube, the second must be one.
        helper.assertFalse(Block.isShapeFullBlock(bellows.getShape(helper.getLevel(), absolute)),
                "the outline follows the bellows, not the cube");
        helper.assertTrue(Block.isShapeFullBlock(bellows.getCollisionShape(helper.getLevel(), absolute)),
                "the bellows still collide as a full block");

        // All six directions are checked, since attachments may sit on any face.
        for (Direction side : Direction.values()) {
            helper.assertTrue(bellows.isFaceSturdy(helper.getLevel(), absolute, side),
                    "levers and buttons hold on the " + side + " side of the bellows");
        }
        helper.succeed();
    }

    @GameTest(template = TEMPLATE, timeoutTicks = 900, batch = "draft_factory")
    public static void boilerRunsDistillerAndHammerOverTwentyPipes(GameTestHelper helper) {
        // The boiler block entity is fetched right after placement, so water and coal are loaded
        // within this setup call, before the test ticks.
        helper.setBlock(new BlockPos(0, 1, 0), GeneratorBlocks.SMOKE_BOILER.get());
        SmokeBoilerBlockEntity boiler =
                (SmokeBoilerBlockEntity) helper.getBlockEntity(new BlockPos(0, 1, 0));
        boiler.addWater(4000);
        boiler.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 8));

        // The cube at (2,1,8) gets 1500 water, two coal to distil in slot 0 and four charcoal in
        // slot 1; the auto-distiller goes between it and the end of the route.
        helper.setBlock(new BlockPos(2, 1, 8), ModBlocks.DISTILLATION_CUBE.get());
        DistillationCubeBlockEntity cube =
                (DistillationCubeBlockEntity) helper.getBlockEntity(new BlockPos(2, 1, 8));
        cube.addWater(1500);
        cube.getItems().setStackInSlot(0, new ItemStack(Items.COAL, 2));
        cube.getItems().setStackInSlot(1, new ItemStack(Items.CHARCOAL, 4));

        helper.setBlock(new BlockPos(3, 1, 8), DraftBlocks.AUTO_DISTILLER.get());

        // The jar at (5,1,1) sits beside route pipe (5,1,0), so notes can reach it from the first
        // leg.
        helper.setBlock(new BlockPos(5, 1, 1), ModBlocks.NOTE_JAR.get());
        NoteJarBlockEntity jar =
                (NoteJarBlockEntity) helper.getBlockEntity(new BlockPos(5, 1, 1));

        // The anvil is one level down, under the hammer at (7,1,5); the hammer sits beside route
        // pipe (8,1,5). Slot 0 gets a glass bottle and slot 1 an essence bottle.
        BlockPos anvilPos = new BlockPos(7, 0, 5);
        helper.setBlock(anvilPos, ModBlocks.QUASIUM_ANVIL.get());
        QuasiumAnvilBlockEntity anvil =
                (QuasiumAnvilBlockEntity) helper.getBlockEntity(anvilPos);
        anvil.getItemHandler().setStackInSlot(0, new ItemStack(Items.GLASS_BOTTLE));
        anvil.getItemHandler().setStackInSlot(1, EssenceBottleItem.of("mint", 20));

        BlockPos hammerPos = new BlockPos(7, 1, 5);
        helper.setBlock(hammerPos, ForgeBlocks.PNEUMATIC_HAMMER.get());
        // A fake player with a random UUID acts as the hammer's owner.
        ServerPlayer owner =
                FakePlayerFactory.get(
                        helper.getLevel(), new GameProfile(
                                UUID.randomUUID(), "factory-owner"));
        // The kaif value is set before the placement call below, so it is already present when
        // setPlacedBy runs.
        PlayerKaifData.setKaifValue(owner, 40);
        // helper.setBlock only sets the block state, so setPlacedBy is called by hand with the
        // fake player and an empty stack to run the placement step a player would trigger.
        ForgeBlocks.PNEUMATIC_HAMMER.get()
                .setPlacedBy(helper.getLevel(), helper.absolutePos(hammerPos),
                        helper.getBlockState(hammerPos), owner,
                        ItemStack.EMPTY);

        // Each pipe's connectedState is computed at its absolute position after all machines
        // exist, so their positions are already filled when the state is worked out.
        for (BlockPos pipe : twentyPipeRoute()) {
            helper.setBlock(pipe, DraftBlocks.COPPER_PIPE.get()
                    .connectedState(helper.getLevel(), helper.absolutePos(pipe)));
        }

        // The search box is the origin block grown 10 blocks each way, which covers the anvil and
        // hammer column where a forged item would drop.
        AABB area = new AABB(helper.absolutePos(BlockPos.ZERO)).inflate(10);

        // succeedWhen reruns this check each tick until no assertion throws or the 900-tick
        // timeout fails the test.
        helper.succeedWhen(() -> {
            // (8,1,4) lies mid-route on the second leg, so one network of exactly 20 pipes means
            // the chain is unbroken. The null check shares the condition, so a missing network
            // fails the assertion instead of throwing.
            DraftNetwork network = DraftNetworks.networkAt(helper.getLevel(),
                    helper.absolutePos(new BlockPos(8, 1, 4)));
            helper.assertTrue(network != null && network.pipes().size() == 20,
                    "the route should form one network of 20 pipes");
            helper.assertTrue(jar.note() == NoteType.EMBER && jar.amount() >= 4,
                    "jar holds " + jar.amount() + " ml of " + jar.note());

            // The forged smoke jar is expected as a dropped item entity near the hammer, not
            // inside the anvil.
            boolean forged = !helper.getLevel().getEntitiesOfClass(ItemEntity.class, area,
                            item -> item.getItem().is(ModItems.EMPTY_SMOKE_JAR.get()))
                    .isEmpty();
            helper.assertTrue(forged, "the hammer has not forged the smoke jar yet");
        });
    }
}
