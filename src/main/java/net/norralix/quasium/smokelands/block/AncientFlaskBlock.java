/*
 * Defines a decorative flask block whose outline is a small body with a thin neck, the same for
 * every state.
 */
package net.norralix.quasium.smokelands.block;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A glowing flask left in the ruins.
 */
public class AncientFlaskBlock extends Block {

    /**
     * A 6 by 7 by 6 pixel body centred on the block floor, with a 2 by 3 by 2 pixel neck on top
     * that reaches 10 pixels high.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(5, 0, 5, 11, 7, 11),
            Block.box(7, 7, 7, 9, 10, 9));

    public AncientFlaskBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }
}
