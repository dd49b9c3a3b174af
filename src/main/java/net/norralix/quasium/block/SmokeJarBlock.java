/*
 * Defines a jar block that holds smoke in a block entity and ticks that entity on the server only.
 * The block itself adds just the shape, the model render and the ticker wiring; keeping the
 * flavour and timing the jar out belong to SmokeJarBlockEntity.serverTick.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.block.entity.SmokeJarBlockEntity;

import org.jetbrains.annotations.Nullable;

/**
 * A placed jar of smoke. It keeps the flavour it was filled with and breaks itself once its time
 * is up.
 */
public class SmokeJarBlock extends BaseEntityBlock {
    public static final MapCodec<SmokeJarBlock> CODEC = simpleCodec(SmokeJarBlock::new);

    /**
     * The same 8 by 8 by 14 sixteenths jar shape as the note jar.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 14, 12);

    public SmokeJarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeJarBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so serverTick never runs there.
        if (level.isClientSide()) return null;
        // createTickerHelper yields a ticker only when the requested type is the smoke jar's own
        // block entity type, and null otherwise.
        return createTickerHelper(type, ModBlockEntities.SMOKE_JAR_BE.get(), SmokeJarBlockEntity::serverTick);
    }
}
