package net.norralix.quasium.magic;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.SaplingBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.TobaccoCropBlock;

/**
 * One growth step: a still-growing crop or a sapling may advance by one stage.
 */
public final class SproutGrowth {

    private SproutGrowth() {}

    /**
     * @param cropChance   probability a still-growing crop takes a step
     * @param saplingChance probability a sapling takes a step
     * @return whether anything grew
     */
    public static boolean grow(ServerLevel level, BlockPos pos, float cropChance, float saplingChance) {
        BlockState state = level.getBlockState(pos);
        // A single roll serves both branches. It is drawn even when the block is neither crop nor
        // sapling.
        float roll = level.random.nextFloat();
        boolean grew = false;

        // A crop at max age does not fall through to the sapling branch. It simply does not grow.
        if (state.getBlock() instanceof CropBlock crop && !crop.isMaxAge(state)) {
            if (roll < cropChance) {
                if (crop instanceof TobaccoCropBlock tobacco) {
                    // Tobacco advances through its own method instead of a raw age bump.
                    tobacco.growStage(level, pos, state);
                } else {
                    // age + 1 is in range because max age was excluded above.
                    level.setBlockAndUpdate(pos, crop.getStateForAge(crop.getAge(state) + 1));
                }
                grew = true;
            }
        } else if (state.getBlock() instanceof SaplingBlock sapling && roll < saplingChance) {
            sapling.advanceTree(level, pos, state, level.random);
            grew = true;
        }

        if (grew) {
            level.sendParticles(ParticleTypes.HAPPY_VILLAGER,
                    pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, 6, 0.3, 0.3, 0.3, 0.0);
        }
        return grew;
    }
}
