package net.norralix.quasium.smokelands.block;

import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * Smoke turned to stone: the building block of Smokelands ruins, the arena and portal frames.
 */
public class PetrifiedSmokeBlock extends Block {

    public PetrifiedSmokeBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
