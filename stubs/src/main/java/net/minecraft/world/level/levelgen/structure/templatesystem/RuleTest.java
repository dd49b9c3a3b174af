// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import com.mojang.serialization.Codec;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

/** A test on the block a feature would replace; written with its "predicate_type" (the mod uses the tag match). */
public abstract class RuleTest {
    public static final Codec<RuleTest> CODEC = Codec.STRING.dispatch("predicate_type", RuleTest::type,
            type -> type.equals(TagMatchTest.TYPE) ? TagMatchTest.CODEC : null);

    public abstract boolean test(BlockState state, RandomSource random);

    protected abstract String type();
}
