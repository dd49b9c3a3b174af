package net.norralix.quasium.smokelands.mob;

import net.minecraft.world.level.block.LightBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * The invisible light a serving wisp carries; {@link WispService} places and removes it.
 */
public class WispLightBlock extends LightBlock {

    public WispLightBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }
}
