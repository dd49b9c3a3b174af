package net.norralix.quasium.selection.geode;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The hidden crust of a quasium geode. It looks like deepslate to a player below the kaif
 * threshold; that disguise is client-side only.
 */
public class QuasiumCrustBlock extends Block {

    public QuasiumCrustBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
