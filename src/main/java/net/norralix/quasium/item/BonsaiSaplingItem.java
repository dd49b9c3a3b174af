package net.norralix.quasium.item;

import java.util.function.Supplier;

import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.block.Block;

/**
 * A sapling of one tree type that can only be used on its bonsai pot.
 */
public class BonsaiSaplingItem extends Item {

    private final Supplier<Block> bonsaiPot;
    private final String treeType;

    public BonsaiSaplingItem(Supplier<Block> bonsaiPot, String treeType, Properties properties) {
        super(properties);
        this.bonsaiPot = bonsaiPot;
        this.treeType = treeType;
    }

    public String treeType() {
        return treeType;
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        // On its own pot the item does nothing itself and returns PASS. On any other block it
        // returns FAIL.
        if (context.getLevel().getBlockState(context.getClickedPos()).is(bonsaiPot.get())) {
            return InteractionResult.PASS;
        }
        return InteractionResult.FAIL; // nothing to plant in: no swing, no consume
    }
}
