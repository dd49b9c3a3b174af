package net.norralix.quasium.selection.geode;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BuddingAmethystBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluids;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.norralix.quasium.selection.SelectionRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The living crust: grows little quasium buds out of itself, slowly, one face at a
 * time, progressing small to large. Buds sprouting in water sprout waterlogged.
 */
public class BuddingQuasiumBlock extends QuasiumCrustBlock {
    private static final int GROWTH_CHANCE = 5; // 1-in-5 per random tick
    private static final Direction[] DIRECTIONS = Direction.values();

    public BuddingQuasiumBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Random ticks already come rarely, and only one in GROWTH_CHANCE of them grows anything,
        // so a bud advances slowly.
        if (random.nextInt(GROWTH_CHANCE) != 0) return;

        // One of the six faces is picked at random. If that face is blocked, the tick is simply
        // lost and no other face is tried.
        Direction face = DIRECTIONS[random.nextInt(DIRECTIONS.length)];
        BlockPos target = pos.relative(face);
        BlockState existing = level.getBlockState(target);
        Block next = nextStage(existing, face);
        if (next == null) return;

        // The bud faces the direction it grew toward, pointing away from this block. It is
        // waterlogged only if water already fills the target spot.
        level.setBlockAndUpdate(target, next.defaultBlockState()
                .setValue(AmethystClusterBlock.FACING, face)
                .setValue(AmethystClusterBlock.WATERLOGGED, existing.getFluidState().getType() == Fluids.WATER));
    }

    /** The bud a growth tick grows next: a fresh small bud on air or water, the next stage on a bud, none on full. */
    @Nullable
    private static Block nextStage(BlockState existing, Direction face) {
        List<DeferredBlock<Block>> stages = SelectionRegistry.BUD_STAGES;
        // An open spot starts at the first stage.
        if (BuddingAmethystBlock.canClusterGrowAtState(existing)) return stages.getFirst().get();
        for (int i = 0; i < stages.size() - 1; i++) {
            // A bud advances only while it points away from this block, so a bud hanging off
            // another block is left alone. The loop stops before the last stage, so a full-grown
            // bud returns null.
            if (existing.is(stages.get(i)) && existing.getValue(AmethystClusterBlock.FACING) == face) {
                return stages.get(i + 1).get();
            }
        }
        return null;
    }
}
