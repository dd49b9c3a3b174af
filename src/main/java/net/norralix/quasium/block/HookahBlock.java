/*
 * Runs a hookah block with a fixed multi-box outline whose interactions open the block entity's
 * menu on the server, after firing an advancement trigger and syncing the player's tobacco data.
 * Shift-clicking and holding a hookah pipe skip the menu, and smoke jars or kaifometers bypass
 * block handling entirely. When the block is replaced or broken, pipe connection entities tied to
 * this position are stopped and removed before the block entity drops its contents. Ticking runs
 * only on the server.
 */
package net.norralix.quasium.block;

import com.mojang.logging.LogUtils;
import com.mojang.serialization.MapCodec;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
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
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.advancements.triggers.QuasiumModAdvancements;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class HookahBlock extends BaseEntityBlock {

    private static final Logger LOGGER = LogUtils.getLogger();

    /**
     * Outline in pixel units, where 16 is one block, built from stacked boxes from base to top;
     * the top box reaches 18, above the block's own height.
     */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3.5, 0, 3.5, 12.5, 5, 12.5),
            Block.box(4.5, 5, 4.5, 11.5, 7, 11.5),
            Block.box(6, 7, 6, 10, 15, 10),
            Block.box(3, 15, 3, 13, 17, 13),
            Block.box(6.5, 17, 6.5, 9.5, 18, 9.5)
    );

    public HookahBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    public RenderShape getRenderShape(BlockState blockState) {
        return RenderShape.MODEL;
    }

    @Override
    protected boolean canBeReplaced(BlockState state, Fluid fluid) {
        // Fluids can never replace the hookah, so it is not washed away.
        return false;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext ctx) {
        return SHAPE;
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack itemStack, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hit) {
        // Checked before the side test so client and server agree; SKIP_DEFAULT_BLOCK_INTERACTION
        // skips useWithoutItem and lets the item's own use run.
        if (itemStack.is(ModItems.EMPTY_SMOKE_JAR.get()) || itemStack.is(ModItems.KAIFOMETER.get()))
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;

        // The client reports the same outcome the server will reach, so it does not use the item.
        if (level.isClientSide())
            return itemStack.is(ModItems.HOOKAH_PIPE.get()) || !player.isShiftKeyDown()
                    ? ItemInteractionResult.SUCCESS
                    : ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof HookahBlockEntity hookahBlockEntity) {

            // Holding a pipe consumes the click without opening the menu.
            if (itemStack.is(ModItems.HOOKAH_PIPE.get()))
                return ItemInteractionResult.CONSUME;

            if (!player.isShiftKeyDown()) {
                // The casts rely on this code running only on the server, where players are
                // ServerPlayer.
                triggerHookahAdvancement((ServerPlayer) player);
                // Both menu paths sync tobacco data before openMenu, so the client has current
                // values when the screen opens.
                PlayerTobaccoData.syncOnLogin((ServerPlayer) player);
                ((ServerPlayer) player).openMenu(hookahBlockEntity, pos);
                return ItemInteractionResult.CONSUME;
            }

            // Shift with any other item goes on to useWithoutItem, where shift is consumed with no
            // effect.
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        } else {
            // A hookah block without its block entity is treated as a broken state and aborts the
            // interaction.
            LOGGER.error("Server: Hookah Block Entity not found at {}. Throwing IllegalStateException.", pos);
            throw new IllegalStateException("Our Container provider is missing!");
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // Unlike the item path, an empty-hand click on the client passes and leaves the decision
        // to the server.
        if (level.isClientSide())
            return InteractionResult.PASS;

        BlockEntity be = level.getBlockEntity(pos);
        if (be instanceof HookahBlockEntity hookahBlockEntity) {
            if (player.isShiftKeyDown())
                return InteractionResult.CONSUME;
             else {
                triggerHookahAdvancement((ServerPlayer) player);
                PlayerTobaccoData.syncOnLogin((ServerPlayer) player);
                ((ServerPlayer) player).openMenu(hookahBlockEntity, pos);
                return InteractionResult.CONSUME;
            }
        } else {
            LOGGER.error("Server: Hookah Block Entity not found at {}. Throwing IllegalStateException.", pos);
            throw new IllegalStateException("Our Container provider is missing!");
        }
    }

    @Override
    public @Nullable BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new HookahBlockEntity(pos, state);
    }

    @Override
    public void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean pMovedByPiston) {
        if (state.getBlock() != newState.getBlock()) {

            // Pipe cleanup and drops happen only on the server, and only when the block itself
            // changes.
            if (!level.isClientSide()) {
                BlockEntity blockEntity = level.getBlockEntity(pos);
                if (blockEntity instanceof HookahBlockEntity hookahBlockEntity) {

                    // Detach every pipe connected to this hookah
                    List<HookahConnectionEntity> hookahPipeEntities = level.getEntitiesOfClass(
                            HookahConnectionEntity.class,
                            new AABB(pos).inflate(13.25),
                            hookahPipe ->
                                    hookahPipe.getHookahBlockPos() != null && hookahPipe.getHookahBlockPos().equals(pos)
                    );

                    for (HookahConnectionEntity hookahPipeEntity : hookahPipeEntities) {
                        // If the attached player is not found in this level, stopPuffing and the
                        // message are skipped but the pipe is still discarded.
                        Player p = level.getPlayerByUUID(hookahPipeEntity.getAttachedPlayerUUID());
                        if (p != null) {
                            hookahPipeEntity.stopPuffing(hookahBlockEntity, p);
                            p.displayClientMessage(Component.translatable("quasium.message.pipe_detached_broken"),true);
                        }
                        hookahPipeEntity.discard();
                    }

                    // Contents drop only after every pipe has been stopped against this block
                    // entity.
                    hookahBlockEntity.drops();
                }
            }
        }

        super.onRemove(state, level, pos, newState, pMovedByPiston);
    }

    @Override
    public @Nullable <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> pBlockEntityType) {
        // Clients get no ticker, so HookahBlockEntity.tick runs only on the server.
        return level.isClientSide() ? null : HookahBlock.createTickerHelper(
                pBlockEntityType, ModBlockEntities.HOOKAH_BE.get(),
                ((level1, pos, state1, blockEntity) -> HookahBlockEntity.tick(level1, pos, state1, blockEntity))
        );
    }

    @Override
    public MapCodec<? extends BaseEntityBlock> codec() {
        return simpleCodec(HookahBlock::new);
    }

    /**
     * Fires the hookah-opened advancement trigger for the player who opened the menu.
     */
    private void triggerHookahAdvancement(ServerPlayer serverPlayer) {
        QuasiumModAdvancements.HOOKAH_OPENED.get().trigger(serverPlayer);
    }
}
