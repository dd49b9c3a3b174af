// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;

public abstract class FlowingFluid extends Fluid {
    public static final BooleanProperty FALLING = BlockStateProperties.FALLING;
    public static final IntegerProperty LEVEL = BlockStateProperties.LEVEL_FLOWING;

    public Fluid getFlowing() {
        return this;
    }

    public Fluid getSource() {
        return this;
    }

    /**
     * Ignores amount and falling and always gives the one flowing state, unlike Minecraft, which
     * sets the level and falling properties.
     */
    public FluidState getFlowing(int amount, boolean falling) {
        return this.getFlowing().flowingFluidState();
    }

    public FluidState getSource(boolean falling) {
        return this.getSource().defaultFluidState();
    }

    protected boolean canConvertToSource(net.minecraft.world.level.Level level) {
        return false;
    }

    protected void beforeDestroyingBlock(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    protected int getSlopeFindDistance(LevelReader level) {
        return 4;
    }

    protected int getDropOff(LevelReader level) {
        return 1;
    }
}
