/*
 * Builds and poses the smoke warden's model: a body cube on the ground and a head with a barrel
 * cube attached. Each frame setupAnim resets the parts and points only the head, by yaw and pitch,
 * so the barrel, being part of the head, turns and tilts with it while the body stays still.
 */
package net.norralix.quasium.client.renderer.entity;

import net.minecraft.client.model.HierarchicalModel;
import net.minecraft.client.model.geom.ModelLayerLocation;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.model.geom.PartPose;
import net.minecraft.client.model.geom.builders.CubeListBuilder;
import net.minecraft.client.model.geom.builders.LayerDefinition;
import net.minecraft.client.model.geom.builders.MeshDefinition;
import net.minecraft.client.model.geom.builders.PartDefinition;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.norralix.quasium.golem.SmokeWardenEntity;

/**
 * The smoke warden turret: a squat body with a turning head that carries the barrel.
 */
public class SmokeWardenModel extends HierarchicalModel<SmokeWardenEntity> {

    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "smoke_warden"), "main");

    private final ModelPart root;
    private final ModelPart head;

    public SmokeWardenModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // A 12 by 10 by 12 body spanning y 14 to 24, so it rests on the ground at 24.
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-6F, -10F, -6F, 12F, 10F, 12F),
                PartPose.offset(0F, 24F, 0F));
        // The head pivots at y 14, the top of the body; the barrel box runs from z minus 10 to
        // minus 4, jutting out the front.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -6F, -4F, 8F, 6F, 8F)
                        .texOffs(32, 0).addBox(-1.5F, -4.5F, -10F, 3F, 3F, 6F),
                PartPose.offset(0F, 14F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(SmokeWardenEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Reset first so each frame's rotation replaces the last one rather than adding to it.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        // Degrees from the renderer are turned into radians for the model part.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

    }
}
