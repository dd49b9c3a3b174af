// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.FlowingFluid;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.phys.BlockHitResult;

/** A bucket holding a fluid (or none); emptying places the fluid's source block. */
public class BucketItem extends Item {
    public final Fluid content;

    public BucketItem(Fluid content, Item.Properties properties) {
        super(properties);
        this.content = content;
    }

    public Fluid getFluid() {
        return this.content;
    }

    /**
     * Pours the fluid at pos when the block there is air or lets the fluid replace it; otherwise
     * tries the block beside the hit face, if there is a hit.
     */
    public boolean emptyContents(Player player, Level level, BlockPos pos, BlockHitResult hit, ItemStack container) {
        if (!(this.content instanceof FlowingFluid flowing)) {
            return false;
        }
        BlockState state = level.getBlockState(pos);
        boolean replaceable = state.canBeReplaced(this.content);
        if (!state.isAir() && !replaceable) {
            return hit != null && emptyContents(player, level, hit.getBlockPos().relative(hit.getDirection()), null, container);
        }
        if (!level.isClientSide() && replaceable && !state.isAir() && !state.liquid()) {
            level.destroyBlock(pos, true);
        }
        return level.setBlock(pos, flowing.getSource().defaultFluidState().createLegacyBlock(), 11)
                || state.getFluidState().isSource();
    }
}
