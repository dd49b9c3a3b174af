/*
 * Wraps the crust's real baked model and, on every quad or particle-icon query, returns the answer
 * from either that model or the disguise model. The choice depends on the current kaif value. When
 * a call carries ModelData with REVEALED set to true, the real model is used regardless of the
 * threshold. The choice is made at query time, so already-built chunk meshes only change once
 * their sections are rebuilt.
 */
package net.norralix.quasium.client.geode;

import java.util.List;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.block.model.BakedQuad;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.core.Direction;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.client.model.BakedModelWrapper;
import net.neoforged.neoforge.client.model.data.ModelData;
import net.neoforged.neoforge.client.model.data.ModelProperty;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.selection.geode.GeodeReveal;

import org.jetbrains.annotations.Nullable;

/** Casing model that disguises the quasium exterior as deepslate below the kaif threshold. */
public class QuasiumCrustModel extends BakedModelWrapper<BakedModel> {
    /**
     * Only Boolean.TRUE counts; a missing or false value falls back to the kaif threshold.
     */
    public static final ModelProperty<Boolean> REVEALED = new ModelProperty<>();
    /**
     * Prebuilt data for callers that need the real exterior regardless of progress.
     */
    public static final ModelData ALWAYS_REVEALED = ModelData.builder()
            .with(REVEALED, true)
            .build();

    private final BakedModel disguise;

    public QuasiumCrustModel(BakedModel revealed, BakedModel disguise) {
        super(revealed);
        this.disguise = disguise;
    }

    /**
     * Re-evaluates the threshold on each call; nothing is cached between queries.
     */
    private BakedModel shown() {
        return GeodeReveal.revealed(ClientKaifData.getKaifValue()) ? originalModel : disguise;
    }

    private BakedModel shown(ModelData data) {
        // Data flagged REVEALED always shows the real model, whatever the threshold.
        return Boolean.TRUE.equals(data.get(REVEALED)) ? originalModel : shown();
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand) {
        return shown().getQuads(state, side, rand);
    }

    @Override
    public List<BakedQuad> getQuads(@Nullable BlockState state, @Nullable Direction side, RandomSource rand,
                                    ModelData extraData, @Nullable RenderType renderType) {
        // The same extraData is forwarded to whichever model is chosen, so the disguise receives
        // it too.
        return shown(extraData).getQuads(state, side, rand, extraData, renderType);
    }

    @Override
    public TextureAtlasSprite getParticleIcon() {
        return shown().getParticleIcon();
    }

    @Override
    public TextureAtlasSprite getParticleIcon(ModelData data) {
        return shown(data).getParticleIcon(data);
    }
}
