// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class AbstractMinecart extends VehicleEntity {
    protected AbstractMinecart(EntityType<?> type, Level level) {
        super(type, level);
    }

    /** Whether a rail lies in the cart's block or the block below it. */
    public boolean isOnRails() {
        net.minecraft.core.BlockPos pos = blockPosition();
        return level().getBlockState(pos).getBlock() instanceof net.minecraft.world.level.block.BaseRailBlock
                || level().getBlockState(pos.below()).getBlock() instanceof net.minecraft.world.level.block.BaseRailBlock;
    }

    protected AbstractMinecart(EntityType<?> type, Level level, double x, double y, double z) {
        this(type, level);
        setPos(x, y, z);
        this.xo = x;
        this.yo = y;
        this.zo = z;
    }

    public abstract Type getMinecartType();

    @Override
    protected Item getDropItem() {
        return Items.MINECART;
    }

    /**
     * Always gives the default state in this stub, whereas Minecraft's minecart gives a custom
     * display block once one has been set.
     */
    public BlockState getDisplayBlockState() {
        return getDefaultDisplayBlockState();
    }

    public BlockState getDefaultDisplayBlockState() {
        return Blocks.AIR.defaultBlockState();
    }

    @Override
    public boolean isPickable() {
        return !isRemoved();
    }

    @Override
    public boolean isPushable() {
        return true;
    }

    @Override
    protected double getDefaultGravity() {
        return isInWater() ? 0.005 : 0.04;
    }

    public enum Type {
        RIDEABLE,
        CHEST,
        FURNACE,
        TNT,
        SPAWNER,
        HOPPER,
        COMMAND_BLOCK
    }
}
