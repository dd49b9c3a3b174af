// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import java.util.Optional;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FluidState;

public interface BlockGetter extends LevelHeightAccessor {
    @Nullable
    BlockEntity getBlockEntity(BlockPos pos);

    default <T extends BlockEntity> Optional<T> getBlockEntity(BlockPos pos, BlockEntityType<T> type) {
        BlockEntity blockEntity = this.getBlockEntity(pos);
        return blockEntity != null && blockEntity.getType() == type ? Optional.of(type.getBlockEntity(this, pos)) : Optional.empty();
    }

    BlockState getBlockState(BlockPos pos);

    default FluidState getFluidState(BlockPos pos) {
        return this.getBlockState(pos).getFluidState();
    }

    default int getLightEmission(BlockPos pos) {
        return this.getBlockState(pos).getLightEmission(this, pos);
    }

    default int getMaxLightLevel() {
        return 15;
    }
}
