/*
 * Gives the smoke liquid block a collision shape that changes with the player standing on it.
 * Anyone who is not a player, or a player the sea does not hold, gets an empty shape and passes
 * through the smoke. A held player on the top smoke block who is above it and not descending gets
 * a full block and stands on the surface.
 */
package net.norralix.quasium.smokelands.fluid;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.LiquidBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.EntityCollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class SmokeBlock extends LiquidBlock {
    public SmokeBlock(FlowingFluid fluid, BlockBehaviour.Properties properties) {
        super(fluid, properties);
    }

    @Override
    protected VoxelShape getCollisionShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // Only the top surface is solid, and only for a player the sea holds who is above it and not descending.
        boolean surface = level.getFluidState(pos.above()).isEmpty();

        // All conditions must hold at once. A held player who sneaks is descending and gets no
        // collision, so they sink through the surface. A player whose feet are below the block top
        // gets none either, so the block never pushes them up from inside.
        if (surface && context instanceof EntityCollisionContext entityContext
                && entityContext.getEntity() instanceof Player player
                && SmokeSea.holds(player) && !context.isDescending()
                && context.isAbove(Shapes.block(), pos, true)) {
            return Shapes.block();
        }

        // Everyone else passes through, which matches the noCollission set on the block's
        // properties.
        return Shapes.empty();
    }
}
