/*
 * Defines the smoke cannon block, which faces away from the player who places it and records that
 * player as the owner in its SmokeCannonBlockEntity. Using an ash essence bottle on the cannon
 * pours ash into the entity through BottlePouring and cannon::fillAsh; other items fall through to
 * the default interaction. Ticking runs only on the server, through
 * SmokeCannonBlockEntity.serverTick, which may turn FACING towards a target. The owner UUID set
 * here is what SmokeShotEntity later uses to spare that player and credit kills.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.block.state.properties.DirectionProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * Fires ash shots at monsters; the block entity turns FACING towards its last target.
 */
public class SmokeCannonBlock extends BaseEntityBlock {
    public static final MapCodec<SmokeCannonBlock> CODEC = simpleCodec(SmokeCannonBlock::new);

    /**
     * FACING is limited to the four horizontal directions, so a target above or below is still
     * shown by a horizontal facing.
     */
    public static final DirectionProperty FACING = BlockStateProperties.HORIZONTAL_FACING;

    public SmokeCannonBlock(BlockBehaviour.Properties properties) {
        super(properties);
        registerDefaultState(stateDefinition.any().setValue(FACING, Direction.NORTH));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(FACING);
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        // A player looking north places a cannon facing south, towards the player.
        return defaultBlockState().setValue(FACING, context.getHorizontalDirection().getOpposite());
    }

    @Override
    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer,
                            ItemStack stack) {
        // super runs first so the normal placement handling is done before the owner is stored.
        super.setPlacedBy(level, pos, state, placer, stack);
        // Only a placing Player becomes owner. A dispenser or a mob placing it leaves the owner
        // unset, and shots from that cannon then spare no one and credit no kills.
        if (placer instanceof Player player && level.getBlockEntity(pos) instanceof SmokeCannonBlockEntity cannon) {
            cannon.setOwner(player.getUUID());
        }
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Only a stack whose essence resolves to ASH is handled. Other items, or a missing cannon
        // entity, pass on to the normal interaction.
        if (NoteType.byId(EssenceBottleItem.typeOf(stack)) != NoteType.ASH
                || !(level.getBlockEntity(pos) instanceof SmokeCannonBlockEntity cannon)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // The client predicts success only for the swing. The pour itself happens on the server.
        if (level.isClientSide) {
            return ItemInteractionResult.SUCCESS;
        }
        // A positive amount poured into fillAsh consumes the click. Zero, for example when the
        // cannon is full, passes it on as if no ash bottle were held.
        return BottlePouring.pour(stack, player, hand, cannon::fillAsh) > 0
                ? ItemInteractionResult.CONSUME : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        return RenderShape.MODEL;
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SmokeCannonBlockEntity(pos, state);
    }

    @Override
    public <T extends BlockEntity> @Nullable BlockEntityTicker<T> getTicker(Level level, BlockState state,
                                                                            BlockEntityType<T> type) {
        // Clients get no ticker. The helper yields null for any block entity type other than the
        // cannon's.
        return level.isClientSide ? null
                : createTickerHelper(type, ForgeBlocks.SMOKE_CANNON_BE.get(), SmokeCannonBlockEntity::serverTick);
    }
}
