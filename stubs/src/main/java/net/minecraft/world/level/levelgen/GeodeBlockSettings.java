// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.stateproviders.BlockStateProvider;

public class GeodeBlockSettings {
    /**
     * An empty inner_placements list decodes here; Minecraft's codec rejects it as an error.
     */
    public static final Codec<GeodeBlockSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            BlockStateProvider.CODEC.fieldOf("filling_provider").forGetter(settings -> settings.fillingProvider),
            BlockStateProvider.CODEC.fieldOf("inner_layer_provider").forGetter(settings -> settings.innerLayerProvider),
            BlockStateProvider.CODEC.fieldOf("alternate_inner_layer_provider").forGetter(settings -> settings.alternateInnerLayerProvider),
            BlockStateProvider.CODEC.fieldOf("middle_layer_provider").forGetter(settings -> settings.middleLayerProvider),
            BlockStateProvider.CODEC.fieldOf("outer_layer_provider").forGetter(settings -> settings.outerLayerProvider),
            BlockState.CODEC.listOf().fieldOf("inner_placements").forGetter(settings -> settings.innerPlacements),
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("cannot_replace").forGetter(settings -> settings.cannotReplace),
            TagKey.hashedCodec(Registries.BLOCK).fieldOf("invalid_blocks").forGetter(settings -> settings.invalidBlocks)
    ).apply(instance, GeodeBlockSettings::new));
    public final BlockStateProvider fillingProvider;
    public final BlockStateProvider innerLayerProvider;
    public final BlockStateProvider alternateInnerLayerProvider;
    public final BlockStateProvider middleLayerProvider;
    public final BlockStateProvider outerLayerProvider;
    public final List<BlockState> innerPlacements;
    public final TagKey<Block> cannotReplace;
    public final TagKey<Block> invalidBlocks;

    public GeodeBlockSettings(BlockStateProvider fillingProvider, BlockStateProvider innerLayerProvider,
            BlockStateProvider alternateInnerLayerProvider, BlockStateProvider middleLayerProvider,
            BlockStateProvider outerLayerProvider, List<BlockState> innerPlacements, TagKey<Block> cannotReplace,
            TagKey<Block> invalidBlocks) {
        this.fillingProvider = fillingProvider;
        this.innerLayerProvider = innerLayerProvider;
        this.alternateInnerLayerProvider = alternateInnerLayerProvider;
        this.middleLayerProvider = middleLayerProvider;
        this.outerLayerProvider = outerLayerProvider;
        this.innerPlacements = innerPlacements;
        this.cannotReplace = cannotReplace;
        this.invalidBlocks = invalidBlocks;
    }
}
