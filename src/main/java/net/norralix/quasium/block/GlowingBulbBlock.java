/*
 * Defines a plain block with no state and no block entity whose only custom behaviour is its
 * outline and collision shape.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

/** A decorative glowing glass bulb, one block per colour. */
public class GlowingBulbBlock extends Block {
    /**
     * simpleCodec rebuilds the block from its properties alone.
     */
    public static final MapCodec<GlowingBulbBlock> CODEC = simpleCodec(GlowingBulbBlock::new);

    /** The glass globe on its socket. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(6, 0, 6, 10, 2, 10),
            Block.box(4, 2, 4, 12, 10, 12));

    public GlowingBulbBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same union for every state and position: a 4x2x4 socket with an 8x8x8 globe above
        // it, both centred.
        return SHAPE;
    }
}
