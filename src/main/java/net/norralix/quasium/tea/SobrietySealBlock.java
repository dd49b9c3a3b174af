/*
 * Defines the seal block: a low 10 x 4 x 10 pixel pad centred in its cell, drawn with its block
 * model, that creates a SobrietySealBlockEntity for each placed seal. The entity, not this block,
 * keeps the seal's position registered.
 */
package net.norralix.quasium.tea;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A seal whose field blocks casting, kaif gain and tobacco; the field lives in {@link SobrietySeals}.
 */
public class SobrietySealBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the Properties constructor alone, since the block has no
     * other fields; codec() hands it back.
     */
    public static final MapCodec<SobrietySealBlock> CODEC = simpleCodec(SobrietySealBlock::new);

    /**
     * Block.box takes pixel coordinates 0 to 16: inset 3 on each side and 4 high.
     */
    private static final VoxelShape SHAPE = Block.box(3, 0, 3, 13, 4, 13);

    public SobrietySealBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    /**
     * BaseEntityBlock renders as invisible unless overridden, so MODEL is what makes the seal
     * visible.
     */
    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SobrietySealBlockEntity(pos, state);
    }
}
