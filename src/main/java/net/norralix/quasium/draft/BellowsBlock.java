/*
 * Defines a bellows block that faces away from the player who places it, keeps its POWERED state
 * equal to the redstone signal around it, and hands manual pumping to BellowsBlockEntity. On the
 * server a right-click calls pump with the current game time. Only when pump returns true does the
 * block play the bellows sound and fire the smokecraft advancement trigger for the clicking
 * player. Ticking runs only on the server, through BellowsBlockEntity.serverTick, which can read
 * the FACING and POWERED values kept here.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * A draft producer: a hand pump gives a pulse, redstone power a steady flow.
 */
public class BellowsBlock extends BaseEntityBlock {
    public static final MapCodec<BellowsBlock> CODEC = simpleCodec(BellowsBlock::new);

    /**
     * FACING and POWERED reuse the vanilla property objects, so they share the names used by
     * standard block state files. PUMPING is a property of this block alone.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;
    public static final BooleanProperty POWERED = BlockStateProperties.POWERED;
    public static final BooleanProperty PUMPING = BooleanProperty.create("pumping");

    public BellowsBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Every property needs a default here, because the state definition below declares all
        // three and any missing value would leave the default state incomplete.
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH)
                .setValue(POWERED, false).setValue(PUMPING, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING, POWERED, PUMPING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // getHorizontalDirection is the way the placer looks, so a player looking north places a
        // bellows facing south. POWERED is read at placement, so a bellows set beside an active
        // lever starts powered without waiting for a neighbour update.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite())
                .setValue(POWERED, context.getLevel().hasNeighborSignal(context.getClickedPos()));
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
                                   BlockPos fromPos, boolean isMoving) {
        boolean powered = level.hasNeighborSignal(pos);
        // The state is written only when the signal actually flipped. Each setBlock with
        // UPDATE_ALL notifies neighbours and clients, so writing unchanged values would cause
        // needless updates.
        if (powered != state.getValue(POWERED)) {
            level.setBlock(pos, state.setValue(POWERED, powered), Block.UPDATE_ALL);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client skips this whole branch. pump decides from the game time whether this click
        // counts; when it returns false, no sound plays and no trigger fires.
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof BellowsBlockEntity bellows
                && bellows.pump(level.getGameTime())) {
            // Passing a null player sends the sound to every nearby player, including the one who
            // clicked.
            level.playSound(null, pos, ModSoundEvents.BELLOWS.get(), SoundSource.BLOCKS, 1.0f, 1.0f);
            if (player instanceof ServerPlayer serverPlayer) {
                // The trigger needs a ServerPlayer. A player that is not one still pumps but earns
                // no advancement progress.
                SmokecraftTrigger.fire(serverPlayer, "bellows");
            }
        }
        // This counts as success on both sides, even when pump refused the click, so the hand
        // always swings and no item use follows.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new BellowsBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Clients get no ticker. createTickerHelper returns null unless type is the registered
        // bellows block entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, DraftBlocks.BELLOWS_BE.get(), BellowsBlockEntity::serverTick);
    }
}
