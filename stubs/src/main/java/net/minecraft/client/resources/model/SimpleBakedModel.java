// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.resources.model;

import java.util.EnumMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;

// A model made of fixed quads (the stand-in's missing model has none).
public class SimpleBakedModel implements BakedModel {
    private final List<BakedQuad> unculled;
    private final Map<Direction, List<BakedQuad>> culled;
    private final TextureAtlasSprite particle;
    private final boolean gui3d;

    /**
     * Ambient occlusion and block light stay fixed at true here; Minecraft's SimpleBakedModel
     * takes both as constructor arguments.
     */
    public SimpleBakedModel(List<BakedQuad> unculled, Map<Direction, List<BakedQuad>> culled, TextureAtlasSprite particle, boolean gui3d) {
        this.unculled = unculled;
        this.culled = new EnumMap<>(Direction.class);
        this.culled.putAll(culled);
        this.particle = particle;
        this.gui3d = gui3d;
    }

    @Override
    public List<BakedQuad> getQuads(BlockState state, Direction side, RandomSource random) {
        return side == null ? this.unculled : this.culled.getOrDefault(side, List.of());
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return this.particle;
    }

    @Override
    public boolean isGui3d() {
        return this.gui3d;
    }
}
