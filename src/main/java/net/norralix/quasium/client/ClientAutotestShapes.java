package net.norralix.quasium.client;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.EmptyBlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.client.model.IQuadTransformer;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.block.ModBlocks;
import net.norralix.quasium.block.QuasiumAnvilBlock;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.draft.BellowsBlock;
import net.norralix.quasium.draft.DraftBlocks;
import net.norralix.quasium.draft.ForgeBlocks;
import net.norralix.quasium.draft.SmokeCannonBlock;
import net.norralix.quasium.hookah.HookahShaftVariant;
import net.norralix.quasium.item.ModItems;

/**
 * The outline probe. Every quasium block state is compared with the box its baked model
 * is drawn in: the outline the player aims at may not stick out past the model by more
 * than a pixel, and a full-cube outline needs a model that covers every face.
 *
 * A small gallery of blocks is also built and photographed from a player's position so
 * the outlines can be looked at.
 */
final class ClientAutotestShapes {

    /** One model pixel, in blocks. */
    private static final double PIXEL = 0.0625;

    /**
     * Horizontal distance, in blocks, from the block's centre to where the photographing player
     * stands.
     */
    private static final double VIEW_DISTANCE = 2.2;

    /** Where the gallery blocks are built. */
    private static final BlockPos GALLERY = ClientAutotest.ORIGIN.offset(-6, 0, -9);
    /**
     * Must match the gallery list: index 2 is the modular hookah, built at GALLERY.east(2).
     * Reordering the list means moving this too.
     */
    private static final BlockPos MODULAR_HOOKAH = GALLERY.east(2);
    /**
     * Index 5 of the gallery list is the bellows.
     */
    private static final BlockPos BELLOWS = GALLERY.east(5);

    private ClientAutotestShapes() {
    }

    /**
     * Returns the first tick after this sequence's last step, so the next sequence can start
     * there.
     */
    static int schedule(int start) {
        int s = start;

        // The gallery, and the bulb at the start of it.
        ClientAutotest.server(s, ClientAutotestShapes::buildGallery);
        // Aims the eyes 4.5 pixels above the bulb block's floor.
        ClientAutotest.server(s + 5, p -> aim(p, GALLERY, 4.5));
        ClientAutotest.shot(s + 20, "53_outline_bulb");
        s += 23;

        // The modular hookah and the bellows, each aimed at on its own.
        ClientAutotest.server(s, p -> aim(p, MODULAR_HOOKAH, 3.0));
        ClientAutotest.shot(s + 15, "54_outline_modular_hookah");
        s += 18;
        ClientAutotest.server(s, p -> aim(p, BELLOWS, 7.0));
        ClientAutotest.shot(s + 15, "55_outline_bellows");

        return s + 19;
    }

    /**
     * Every state of every quasium block against the shape the player aims at.
     */
    static void checkOutlines() {
        Minecraft minecraft = Minecraft.getInstance();
        // Fixed seed, so models with random variants give the same quads on every run.
        RandomSource random = RandomSource.create(42);

        for (Block block : BuiltInRegistries.BLOCK) {
            if (!BuiltInRegistries.BLOCK.getKey(block).getNamespace().equals("quasium")) continue;
            for (BlockState state : block.getStateDefinition().getPossibleStates()) {
                BakedModel model = minecraft.getBlockRenderer().getBlockModel(state);
                AABB drawn = drawnBounds(model, state, random);
                // A state drawn without quads has nothing to measure and can never fail here.
                if (drawn == null) continue; // no quads to measure

                // Read with no neighbours at the origin, so a shape that depends on its
                // surroundings is judged as the block alone.
                VoxelShape outline = state.getShape(EmptyBlockGetter.INSTANCE, BlockPos.ZERO);
                if (outline.isEmpty()) {
                    ClientAutotest.fail(state + " draws a model but has no outline to aim at");
                    continue;
                }

                // Only the outline's bounding box is compared, so a hollow or stepped outline
                // counts as its whole bounds.
                compare(state, outline.bounds(), drawn);
                if (Block.isShapeFullBlock(outline) && !isCube(model, state, random)) {
                    ClientAutotest.fail(state + " is not a cube on screen, but its outline is the whole cube");
                }
            }
        }
    }

    /** The outline may not stick out of the model; undershooting it is fine. */
    private static void compare(BlockState state, AABB outline, AABB model) {
        for (Direction side : Direction.values()) {
            Direction.Axis axis = side.getAxis();
            // Positive means the outline passes the model on that side. Example: outline max y
            // 1.0, model max y 0.875 gives 0.125, which is 2 px and fails.
            double past = side.getAxisDirection() == Direction.AxisDirection.POSITIVE
                    ? outline.max(axis) - model.max(axis)
                    : model.min(axis) - outline.min(axis);
            // Up to one pixel over is allowed. The 1.0E-4 absorbs float rounding in the vertex
            // positions.
            if (past > PIXEL + 1.0E-4) {
                ClientAutotest.fail(String.format(Locale.ROOT,
                        "%s outline sticks out %.1f px past its model on the %s side",
                        state, past / PIXEL, side));
            }
        }
    }

    private static boolean isCube(BakedModel model, BlockState state, RandomSource random) {
        for (Direction side : Direction.values()) {
            if (!ClientAutotest.coversFace(model, state, side, random)) return false;
        }
        return true;
    }

    /**
     * The box the model is drawn in, read straight off the quads' vertex positions, or
     * null when the model has no quads.
     */
    private static AABB drawnBounds(BakedModel model, BlockState state, RandomSource random) {
        // The null side gives the quads that are never culled. The six side lists add the culled
        // ones, so every quad is measured.
        List<BakedQuad> quads = new ArrayList<>(model.getQuads(state, null, random, ModelData.EMPTY, null));
        for (Direction side : Direction.values()) {
            quads.addAll(model.getQuads(state, side, random, ModelData.EMPTY, null));
        }
        if (quads.isEmpty()) return null;

        double[] min = {Double.MAX_VALUE, Double.MAX_VALUE, Double.MAX_VALUE};
        // -Double.MAX_VALUE, not Double.MIN_VALUE, which is the smallest positive double.
        double[] max = {-Double.MAX_VALUE, -Double.MAX_VALUE, -Double.MAX_VALUE};
        for (BakedQuad quad : quads) {
            for (int vertex = 0; vertex < 4; vertex++) {
                // Vertex data is packed ints, STRIDE per vertex, with x, y, z starting at
                // POSITION.
                int at = vertex * IQuadTransformer.STRIDE + IQuadTransformer.POSITION;
                for (int axis = 0; axis < 3; axis++) {
                    // Positions are stored as float bits in block-local units, the same units as
                    // the outline.
                    double coordinate = Float.intBitsToFloat(quad.getVertices()[at + axis]);
                    min[axis] = Math.min(min[axis], coordinate);
                    max[axis] = Math.max(max[axis], coordinate);
                }
            }
        }
        return new AABB(min[0], min[1], min[2], max[0], max[1], max[2]);
    }

    private static void buildGallery(ServerPlayer player) {
        ServerLevel level = player.serverLevel();
        // Built in a row going east, one block per step.
        List<BlockState> gallery = List.of(
                LoungeBlocks.GLOWING_BULB_AMBER.get().defaultBlockState(),
                ModBlocks.NOTE_JAR.get().defaultBlockState(),
                ModBlocks.MODULAR_HOOKAH_BLUE.get().defaultBlockState(),
                ModBlocks.HOOKAH_BLOCK.get().defaultBlockState(),
                ModBlocks.QUASIUM_ANVIL.get().defaultBlockState().setValue(QuasiumAnvilBlock.FACING, Direction.EAST),
                DraftBlocks.BELLOWS.get().defaultBlockState().setValue(BellowsBlock.FACING, Direction.SOUTH),
                ForgeBlocks.SMOKE_CANNON.get().defaultBlockState().setValue(SmokeCannonBlock.FACING, Direction.SOUTH),
                ModBlocks.SOAKING_BOWL.get().defaultBlockState(),
                DraftBlocks.SMOKE_VALVE.get().defaultBlockState(),
                ModBlocks.BONSAI_POT.get().defaultBlockState());

        for (int i = 0; i < gallery.size(); i++) {
            level.setBlockAndUpdate(GALLERY.east(i), gallery.get(i));
        }

        // Fill the modular hookah: a blue shaft, a bowl and a calloud.
        if (level.getBlockEntity(MODULAR_HOOKAH) instanceof ModularHookahBlockEntity hookah) {
            hookah.setShaft(HookahShaftVariant.BLUE);
            hookah.getItemHandler().setStackInSlot(1, new ItemStack(ModItems.HOOKAH_BOWL.get()));
            hookah.getItemHandler().setStackInSlot(0, new ItemStack(ModItems.CALLOUD.get()));
        }
    }

    /**
     * Stands 2.2 blocks south of the block, facing north, pitched so the eyes look at the
     * point {@code heightPx} pixels above the block's floor.
     */
    private static void aim(ServerPlayer player, BlockPos block, double heightPx) {
        // Positive pitch looks down. Example: eye height 1.62 and a target of 4.5 px (0.28125)
        // give atan2(1.33875, 2.2), about 31.3°.
        float pitch = (float) Math.toDegrees(Math.atan2(
                player.getEyeHeight() - heightPx * PIXEL, VIEW_DISTANCE));
        // Feet at the block's own y. Yaw 180 faces north, towards the block.
        player.connection.teleport(block.getX() + 0.5, block.getY(), block.getZ() + 0.5 + VIEW_DISTANCE,
                180.0F, pitch);
    }
}
