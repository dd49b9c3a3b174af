// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.feature.stateproviders;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import net.minecraft.core.BlockPos;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;

/** Gives the block state a feature places at a position. */
public abstract class BlockStateProvider {
    /** Written with its "type"; the one kind the mod uses is the simple state provider. */
    public static final Codec<BlockStateProvider> CODEC = Codec.STRING.dispatch("type", BlockStateProvider::type,
            type -> type.equals(Simple.TYPE) ? Simple.CODEC : null);

    public static BlockStateProvider simple(Block block) {
        return simple(block.defaultBlockState());
    }

    public static BlockStateProvider simple(BlockState state) {
        return new Simple(state);
    }

    public abstract BlockState getState(RandomSource random, BlockPos pos);

    protected abstract String type();

    private static final class Simple extends BlockStateProvider {
        static final String TYPE = "minecraft:simple_state_provider";
        static final MapCodec<Simple> CODEC = BlockState.CODEC.fieldOf("state").xmap(Simple::new, simple -> simple.state);
        private final BlockState state;

        Simple(BlockState state) {
            this.state = state;
        }

        @Override
        public BlockState getState(RandomSource random, BlockPos pos) {
            return state;
        }

        @Override
        protected String type() {
            return TYPE;
        }
    }
}
