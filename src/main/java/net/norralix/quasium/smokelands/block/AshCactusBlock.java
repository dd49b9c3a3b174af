/*
 * Grows a column of ash cactus on random ticks. On each tick, a block with air above counts the
 * cactus blocks under it and raises its own AGE. At age 15 it places a fresh cactus above and
 * resets its age. Growth stops once the column is MAX_HEIGHT blocks tall.
 */
package net.norralix.quasium.smokelands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A cactus of ash that grows up to three blocks tall on random ticks.
 */
public class AshCactusBlock extends Block {

    /**
     * Growth counter: each random tick adds one, so the top block needs sixteen ticks, from 0 up
     * to 15 and then the growing tick, to add a block.
     */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 15);
    private static final int MAX_HEIGHT = 3;
    private static final VoxelShape SHAPE = Block.box(2, 0, 2, 14, 16, 14);

    public AshCactusBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        BlockPos above = pos.above();
        if (!level.isEmptyBlock(above)) {
            return;
        }
        int height = 1;
        // Counts this block plus the cactus blocks directly under it: the top of a two-block
        // column sees one cactus below and ends with height 2.
        while (level.getBlockState(pos.below(height)).is(this)) {
            height++;
        }
        // A column of three stops growing, and only a top block gets this far because lower blocks
        // have a cactus above them.
        if (height >= MAX_HEIGHT) {
            return;
        }
        int age = state.getValue(AGE);
        if (age == 15) {
            // The new block starts from the default state, so its age is 0.
            level.setBlockAndUpdate(above, defaultBlockState());
            // UPDATE_INVISIBLE stores the age change without neighbour updates or sending it to
            // clients.
            level.setBlock(pos, state.setValue(AGE, 0), Block.UPDATE_INVISIBLE);
        } else {
            level.setBlock(pos, state.setValue(AGE, age + 1), Block.UPDATE_INVISIBLE);
        }
    }
}
