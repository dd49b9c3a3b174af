/*
 * Defines the smoke boiler block, which lights up through its LIT state and stores water and fuel
 * in SmokeBoilerBlockEntity. Using an item that holds water adds its millilitres to the boiler on
 * the server and empties the item only if addWater accepted them. An empty hand opens the boiler
 * menu instead. Breaking the block or replacing it with another block drops the entity's contents.
 * Ticking runs only on the server, through SmokeBoilerBlockEntity.serverTick.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.util.WaterFilling;

import org.jetbrains.annotations.Nullable;

/**
 * Boils water over burning fuel into draft. Water buckets and bottles are poured in by hand.
 */
public class SmokeBoilerBlock extends BaseEntityBlock {
    public static final MapCodec<SmokeBoilerBlock> CODEC = simpleCodec(SmokeBoilerBlock::new);

    /**
     * LIT is the vanilla lit property, defaulting to false so a new boiler looks cold.
     */
    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    public SmokeBoilerBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(LIT);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // mlIn reports how much water the held stack carries. Zero or less means the item is not a
        // water container and is ignored.
        int ml = WaterFilling.mlIn(stack);
        if (ml <= 0 || !(level.getBlockEntity(pos) instanceof SmokeBoilerBlockEntity boiler)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Water is added only on the server. The client just returns success below so the arm
        // swings.
        if (!level.isClientSide) {
            // When addWater refuses the water, CONSUME still claims the click, so no other use of
            // the item runs, and the stack stays full.
            if (!boiler.addWater(ml)) {
                return ItemInteractionResult.CONSUME;
            }
            // The item is emptied only after the boiler accepted the water, so a refused pour
            // never loses any.
            WaterFilling.pourOut(stack, player, hand, level, pos);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (!level.isClientSide && level.getBlockEntity(pos) instanceof SmokeBoilerBlockEntity boiler) {
            // The position is sent along with the menu opening, so the client side of the menu can
            // locate this boiler.
            player.openMenu(boiler, pos);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Only a real replacement by another block drops the contents. A state change such as LIT
        // flipping keeps them.
        if (!state.is(newState.getBlock()) && level.getBlockEntity(pos) instanceof SmokeBoilerBlockEntity boiler) {
            boiler.drops();
        }
        // super runs after the drop, because the parent removes the block entity that drops still
        // reads.
        super.onRemove(state, level, pos, newState, isMoving);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeBoilerBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Clients get no ticker. The helper yields null unless type is the boiler's registered
        // block entity type.
        return level.isClientSide ? null
                : createTickerHelper(type, GeneratorBlocks.SMOKE_BOILER_BE.get(), SmokeBoilerBlockEntity::serverTick);
    }
}
