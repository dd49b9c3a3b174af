// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.resources.model;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;

// The baked models by location; with no model files read, unknown locations answer the missing model.
public class ModelManager {
    private final Map<ModelResourceLocation, BakedModel> models = new HashMap<>();
    private final BakedModel missingModel = new SimpleBakedModel(List.of(), Map.of(),
            new TextureAtlas(TextureAtlas.LOCATION_BLOCKS).getSprite(ResourceLocation.withDefaultNamespace("missingno")), false);

    public BakedModel getModel(ModelResourceLocation location) {
        return this.models.getOrDefault(location, this.missingModel);
    }

    public BakedModel getMissingModel() {
        return this.missingModel;
    }

    public Map<ModelResourceLocation, BakedModel> getModels() {
        return this.models;
    }

    public void putModel(ModelResourceLocation location, BakedModel model) {
        this.models.put(location, model);
    }
}
