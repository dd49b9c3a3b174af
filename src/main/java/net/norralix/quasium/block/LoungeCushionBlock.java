/*
 * A plain block with a slab-like shape six pixels high. useWithoutItem asks SeatEntity whether the
 * spot is taken, then asks it to seat the player, and turns the boolean answer into the click
 * result.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.entity.SeatEntity;

/** A floor cushion. An empty hand sits the player down on it, unless someone already sits there. */
public class LoungeCushionBlock extends Block {
    public static final MapCodec<LoungeCushionBlock> CODEC = simpleCodec(LoungeCushionBlock::new);

    /** Six pixels high, the height the seat puts its rider at. */
    private static final VoxelShape SHAPE = Block.box(0, 0, 0, 16, 6, 16);

    public LoungeCushionBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPE;
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // The client answers SUCCESS without any checks so the hand swings at once; the server
        // decides whether the player sits.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A player already riding something, or a cushion that is already occupied, gets PASS,
        // which lets other handlers try.
        if (player.isPassenger() || SeatEntity.isOccupied(level, pos)) return InteractionResult.PASS;
        // CONSUME only when sit reports success; a false result leaves the click unused.
        return SeatEntity.sit(player, pos) ? InteractionResult.CONSUME : InteractionResult.PASS;
    }
}
