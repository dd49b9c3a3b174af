/*
 * Defines a small lamp block with a LIT state and a block entity that holds poured essence; the
 * block handles clicks and hands the work to that entity. A bottle carrying an essence type is
 * poured in through BottlePouring, and flint and steel lights the lamp when the entity allows it.
 * The entity's tick runs only on the server. The client only predicts the click result, and every
 * change to the lamp is made on the server.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.entity.AromaLampBlockEntity;
import net.norralix.quasium.draft.BottlePouring;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * An aroma lamp: essence poured from a bottle burns slowly once flint and steel lights it. The
 * block entity puts it out when the essence runs dry.
 */
public class AromaLampBlock extends BaseEntityBlock {
    public static final MapCodec<AromaLampBlock> CODEC = simpleCodec(AromaLampBlock::new);

    public static final BooleanProperty LIT = BlockStateProperties.LIT;

    /**
     * An 8x9x8-pixel box centred on the block: from 4 to 12 on x and z, 9 pixels tall.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 9, 12);

    public AromaLampBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // A newly placed lamp starts unlit.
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
        return new AromaLampBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // No ticker on the client, so the burn logic runs only on the server.
        if (level.isClientSide()) return null;
        // createTickerHelper returns the ticker only when type is the lamp's registered type, and
        // null for any other type.
        return createTickerHelper(type, LoungeBlocks.AROMA_LAMP_BE.get(), AromaLampBlockEntity::tick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the lamp's block entity at pos, the click falls through to the default
        // interaction.
        if (!(level.getBlockEntity(pos) instanceof AromaLampBlockEntity lamp)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        String essence = EssenceBottleItem.typeOf(stack);
        // A non-blank essence type marks the held stack as something to pour; a blank one moves on
        // to the flint and steel check.
        if (!essence.isBlank()) {
            if (!level.isClientSide()) {
                // The callback hands the lamp the essence type together with the millilitre amount
                // that BottlePouring supplies.
                BottlePouring.pour(stack, player, hand, ml -> lamp.pour(essence, ml));
            }
            // SUCCESS on the client makes the hand swing, and CONSUME on the server ends the
            // interaction.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // Flint and steel lights the lamp only when canLight allows it; otherwise the click passes
        // on to the default interaction.
        if (stack.is(Items.FLINT_AND_STEEL) && lamp.canLight()) {
            if (!level.isClientSide()) {
                lamp.setLit(true);
                // A null player sends the sound to every nearby player, including the one who lit
                // the lamp.
                level.playSound(null, pos, ModSoundEvents.LAMP_LIT.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
                // Uses one point of durability from the flint and steel, charged to the slot of
                // the hand that used it.
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }
}
