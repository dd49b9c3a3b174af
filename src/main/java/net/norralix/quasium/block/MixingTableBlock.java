/*
 * Defines a block whose MixingTableBlockEntity holds the items and serves as the menu provider.
 * The block creates that entity, opens its menu on an empty-hand click, and has it drop its
 * contents when the block is removed. getTicker is not overridden, so the entity gets no tick
 * through this block.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.block.entity.MixingTableBlockEntity;

import org.jetbrains.annotations.Nullable;

/** The mixing table: a bench that works essence and catalysts into a focus bowl. */
public class MixingTableBlock extends BaseEntityBlock {
    public static final MapCodec<MixingTableBlock> CODEC = simpleCodec(MixingTableBlock::new);

    public MixingTableBlock(BlockBehaviour.Properties properties) {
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

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new MixingTableBlockEntity(pos, state);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The menu's client side needs no extra data, so the plain openMenu is enough.
        if (!level.isClientSide() && level.getBlockEntity(pos) instanceof MixingTableBlockEntity table) {
            // Opened only on the server, which sends the menu to the client.
            player.openMenu(table);
        }
        // SUCCESS on the client swings the hand, and CONSUME on the server ends the interaction.
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // Only a real change of block counts, not a state update, and the drop happens only on the
        // server.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof MixingTableBlockEntity table) {
            table.dropContents();
        }
        // Runs after dropContents, because the superclass removes the block entity and the items
        // it holds.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
