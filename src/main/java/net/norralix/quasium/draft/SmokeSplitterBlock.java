package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.world.level.block.state.BlockBehaviour;

/**
 * A splitter is a pipe with a body at its centre that reports {@code splits()}.
 */
public class SmokeSplitterBlock extends SmokePipeBlock {

    /**
     * Its own codec makes decoding build a splitter, with its centre body, rather than a plain
     * pipe.
     */
    public static final MapCodec<SmokeSplitterBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            PipeTier.CODEC.fieldOf("tier").forGetter(SmokePipeBlock::tier),
            propertiesCodec()).apply(i, SmokeSplitterBlock::new));

    public SmokeSplitterBlock(PipeTier tier, BlockBehaviour.Properties properties) {
        // The centre body overlays every shape.
        super(tier, box(4.0, 4.0, 4.0, 12.0, 12.0, 12.0), properties);
    }

    @Override
    protected MapCodec<? extends SmokeSplitterBlock> codec() {
        return CODEC;
    }

    @Override
    public boolean splits() {
        return true;
    }
}
