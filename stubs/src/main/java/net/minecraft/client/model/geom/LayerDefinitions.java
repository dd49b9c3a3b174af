// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.PhantomModel;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;

// The vanilla layers the mod's renderers bake, each a plain definition.
public class LayerDefinitions {
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        return Map.of(ModelLayers.VILLAGER, villager(), ModelLayers.PHANTOM, PhantomModel.createBodyLayer());
    }

    // A villager: the head VillagerModel turns, with no cubes (nothing is drawn).
    private static LayerDefinition villager() {
        MeshDefinition mesh = new MeshDefinition();
        mesh.getRoot().addOrReplaceChild("head", CubeListBuilder.create(), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
