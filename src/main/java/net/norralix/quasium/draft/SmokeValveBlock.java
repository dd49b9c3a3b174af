/*
 * Defines the smoke valve, a draft pipe fitting whose POWERED state follows the redstone signal
 * around it and whose conducts answer is the inverse of POWERED. When the signal flips on the
 * server, the block updates its state, plays a click and calls DraftNetworks.invalidate at its
 * position. Shape, tier and the rest of the pipe behaviour come from SmokePipeBlock.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.norralix.quasium.sound.ModSoundEvents;

/**
 * A pipe fitting that stops conducting while it is powered by redstone.
 */
public class SmokeValveBlock extends SmokePipeBlock {

    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;

    /**
     * Unlike the simpleCodec blocks, the valve also stores its PipeTier under the key "tier", read
     * back through SmokePipeBlock::tier, so a valve keeps its tier when it is encoded and decoded.
     */
    public static final MapCodec<SmokeValveBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            PipeTier.CODEC.fieldOf("tier").forGetter(SmokePipeBlock::tier),
            propertiesCodec()
    ).apply(instance, SmokeValveBlock::new));

    public SmokeValveBlock(PipeTier tier, BlockBehaviour.Properties properties) {
        // The box spans 5 to 11 on each axis of the 16-pixel block, a 6-pixel cube in the centre.
        super(tier, box(5, 5, 5, 11, 11, 11), properties);
        // Building on defaultBlockState keeps whatever defaults the pipe constructor set and adds
        // POWERED as false.
        registerDefaultState(defaultBlockState().setValue(POWERED, false));
    }

    @Override
    protected MapCodec<? extends SmokeValveBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The pipe's own properties are added first, and POWERED joins them, so all of them exist
        // in every valve state.
        super.createBlockStateDefinition(builder);
        builder.add(POWERED);
    }

    @Override
    public boolean conducts(BlockState state) {
        // A powered valve answers false and an unpowered one answers true.
        return !state.getValue(POWERED);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // The valve starts with the signal present where it is placed, so a valve set next to a
        // powered block begins closed.
        return super.getStateForPlacement(context)
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
            BlockPos fromPos, boolean isMoving) {
        // super runs first so the pipe's own neighbour handling still happens for every update.
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        boolean powered = level.hasNeighborSignal(pos);
        // Nothing changes unless the signal actually flipped, and only the server writes state or
        // rebuilds networks.
        if (powered != state.getValue(POWERED) && level instanceof ServerLevel server) {
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
            // Closing clicks at pitch 0.8 and opening at 1.2, so the two sound different.
            level.playSound(null, pos, ModSoundEvents.VALVE_CLICK.get(), SoundSource.BLOCKS, 0.5f, powered ? 0.8f : 1.2f);
            // The draft networks at this position are invalidated because the valve's conducts
            // answer has just changed.
            DraftNetworks.invalidate(server, pos);
        }
    }
}
