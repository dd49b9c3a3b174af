/*
 * Defines the fan block, whose RUNNING state the block entity switches while the fan works. Using
 * an ember essence bottle on the fan pours essence into the block entity through BottlePouring and
 * fan::fill. Any other item falls through to the default block interaction. The fan ticks only on
 * the server, through QuasiumFanBlockEntity.serverTick.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionHand;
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
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * A draft producer that burns ember from its tank; a held ember bottle tops it up.
 */
public class QuasiumFanBlock extends BaseEntityBlock {
    public static final MapCodec<QuasiumFanBlock> CODEC = simpleCodec(QuasiumFanBlock::new);

    /** Set by the block entity while it works. */
    public static final BooleanProperty RUNNING = BooleanProperty.create("running");

    public QuasiumFanBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // RUNNING starts false, so a freshly placed fan shows as idle until its block entity
        // reports work.
        registerDefaultState(stateDefinition.any().setValue(RUNNING, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(RUNNING);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a stack whose essence type resolves to EMBER is handled here. Any other item, or a
        // missing fan entity, passes on to the normal interaction.
        if (NoteType.byId(EssenceBottleItem.typeOf(stack)) != NoteType.EMBER
                || !(level.getBlockEntity(pos) instanceof QuasiumFanBlockEntity fan)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client only predicts success for the arm swing. The real pour happens on the server,
        // which can still refuse it.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // pour returns how much was moved into fill. A positive amount consumes the interaction;
        // zero, for example a full tank, hands the click back as if the bottle were not ember.
        return BottlePouring.pour(stack, player, hand, fan::fill) > 0
                ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new QuasiumFanBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Clients get no ticker, and the helper yields null for any block entity type other than
        // the fan's.
        return level.isClientSide ? null : createTickerHelper(type, GeneratorBlocks.QUASIUM_FAN_BE.get(), QuasiumFanBlockEntity::serverTick);
    }
}
