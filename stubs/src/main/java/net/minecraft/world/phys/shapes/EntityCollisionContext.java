// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.phys.shapes;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.Item;

public class EntityCollisionContext implements CollisionContext {
    static final CollisionContext EMPTY = new EntityCollisionContext(null);
    @Nullable
    private final Entity entity;

    /**
     * Reads the entity live on each call; Minecraft's context copies its height, sneaking and held
     * item when built.
     */
    public EntityCollisionContext(@Nullable Entity entity) {
        this.entity = entity;
    }

    @Override
    public boolean isDescending() {
        return this.entity != null && this.entity.isShiftKeyDown();
    }

    @Override
    public boolean isAbove(VoxelShape shape, BlockPos pos, boolean canAscend) {
        return this.entity != null && this.entity.getY() > pos.getY() + shape.max(net.minecraft.core.Direction.Axis.Y) - 1.0E-5F;
    }

    @Override
    public boolean isHoldingItem(Item item) {
        return this.entity instanceof LivingEntity living && living.getMainHandItem().is(item);
    }

    @Nullable
    public Entity getEntity() {
        return this.entity;
    }
}
