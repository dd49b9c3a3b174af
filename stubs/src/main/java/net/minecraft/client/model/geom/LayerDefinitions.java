// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.model.geom;

import java.util.Map;

import net.minecraft.client.model.PhantomModel;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;

// The vanilla layers the mod's renderers bake, each a plain definition.
public class LayerDefinitions {
    public static Map<ModelLayerLocation, LayerDefinition> createRoots() {
        return Map.of(ModelLayers.VILLAGER, villager(), ModelLayers.PHANTOM, PhantomModel.createBodyLayer());
    }

    // A villager: a head (the part VillagerModel turns) over a body.
    private static LayerDefinition villager() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        root.addOrReplaceChild("head", CubeListBuilder.create().texOffs(0, 0).addBox(-4.0F, -10.0F, -4.0F, 8.0F, 10.0F, 8.0F), PartPose.ZERO);
        root.addOrReplaceChild("body", CubeListBuilder.create().texOffs(16, 20).addBox(-4.0F, 0.0F, -3.0F, 8.0F, 24.0F, 6.0F), PartPose.ZERO);
        return LayerDefinition.create(mesh, 64, 64);
    }
}
