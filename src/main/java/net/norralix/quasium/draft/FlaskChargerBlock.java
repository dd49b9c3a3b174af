/*
 * Supplies the flask charger block: it renders as an ordinary model and creates a
 * FlaskChargerBlockEntity at its position. It has no ticker, interaction or state properties of
 * its own.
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
 * Charges the first adjacent hookah from the draft network.
 */
public class FlaskChargerBlock extends BaseEntityBlock {
    /**
     * simpleCodec works here because the constructor takes only the block Properties.
     */
    public static final MapCodec<FlaskChargerBlock> CODEC = simpleCodec(FlaskChargerBlock::new);

    public FlaskChargerBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // MODEL makes the block draw its baked model instead of the invisible shape
        // BaseEntityBlock uses.
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new FlaskChargerBlockEntity(pos, state);
    }
}
