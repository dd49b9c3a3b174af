// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A test on the block a feature would replace. */
public abstract class RuleTest {
    public abstract boolean test(BlockState state, RandomSource random);
}
