/*
 * Adds the seal's position to SobrietySeals when its block entity loads on the server, and takes
 * it out when the entity is removed or its chunk unloads. Client-side instances never touch it.
 */
package net.norralix.quasium.tea;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Keeps the seal's position in {@link SobrietySeals} while it is loaded on the server.
 */
public class SobrietySealBlockEntity extends BlockEntity {

    public SobrietySealBlockEntity(BlockPos pos, BlockState state) {
        super(SealBlocks.SOBRIETY_SEAL_BE.get(), pos, state);
    }

    @Override
    public void onLoad() {
        super.onLoad();
        if (level != null && !level.isClientSide) {
            SobrietySeals.add(level, worldPosition);
        }
    }

    @Override
    public void setRemoved() {
        if (level != null && !level.isClientSide) {
            SobrietySeals.remove(level, worldPosition);
        }
        super.setRemoved();
    }

    /**
     * Unloading drops the position as well, and onLoad adds it back when the chunk loads again.
     */
    @Override
    public void onChunkUnloaded() {
        if (level != null && !level.isClientSide) {
            SobrietySeals.remove(level, worldPosition);
        }
        super.onChunkUnloaded();
    }
}
