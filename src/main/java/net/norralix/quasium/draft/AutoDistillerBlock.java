/*
 * Supplies the block for the automatic distiller: it renders as an ordinary model and creates an
 * AutoDistillerBlockEntity at its position. It adds no ticker, no interaction and no state
 * properties of its own.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Draft-driven distiller beside a distillation cube; the network drives its block entity.
 */
public class AutoDistillerBlock extends BaseEntityBlock {
    /**
     * simpleCodec builds the codec from the block Properties alone, which fits because the
     * constructor takes nothing else.
     */
    public static final MapCodec<AutoDistillerBlock> CODEC = simpleCodec(AutoDistillerBlock::new);

    public AutoDistillerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL is set so the block is drawn from its baked model instead of the invisible shape
        // BaseEntityBlock uses.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new AutoDistillerBlockEntity(pos, state);
    }
}
