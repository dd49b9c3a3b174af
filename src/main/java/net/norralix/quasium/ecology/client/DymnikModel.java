/*
 * Client model for the dymnik with two animated parts. createBodyLayer builds a head and a body
 * with a tail, both pivoting at the same point. The constructor looks those parts up by name, and
 * setupAnim turns the head to follow the look direction. Every frame it also bobs head and body
 * together and sways the body.
 */
package net.norralix.quasium.ecology.client;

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
import net.norralix.quasium.ecology.DymnikEntity;

/**
 * The dymnik: a small hooded wisp of smoke with a trailing tail, drifting up and down as it flies.
 */
public class DymnikModel extends HierarchicalModel<DymnikEntity> {

    /**
     * The renderer and layer registration must both use this location to pair the baked model with
     * createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "dymnik"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;

    public DymnikModel(ModelPart root) {
        this.root = root;
        // These child names must match the ones given in createBodyLayer, or the lookup finds no
        // part.
        this.head = root.getChild("head");
        this.body = root.getChild("body");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Both parts pivot at y 12 in model units, where 16 units make a block and y points down.
        // The head box spans 6 units above the pivot, the body 6 below it, and the tail a further
        // 4 below that.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-3F, -6F, -3F, 6F, 6F, 6F),
                PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 12).addBox(-2.5F, 0F, -2F, 5F, 6F, 4F)
                        .texOffs(18, 12).addBox(-1.5F, 6F, -1F, 3F, 4F, 2F),
                PartPose.offset(0F, 12F, 0F));
        // Texture offsets (0,0), (0,12) and (18,12) index into this 64 by 64 sheet.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(DymnikEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // The reset is required because the bob below adds to y. Without it the offsets would pile
        // up frame after frame and the parts would drift away.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        // Yaw and pitch arrive in degrees and model rotations use radians.
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // sin(age × 0.1) × 1.5 gives a rise and fall of 1.5 units with a period of about 63 ticks,
        // roughly 3 seconds. Head and body get the same offset so they stay joined.
        float bob = Mth.sin(ageInTicks * 0.1F) * 1.5F;
        this.head.y += bob;
        this.body.y += bob;
        // The body sways forward and back by up to 0.15 rad, about 8.6°, over a period of about 42
        // ticks. The head is not swayed.
        this.body.xRot = Mth.sin(ageInTicks * 0.15F) * 0.15F;
    }
}
