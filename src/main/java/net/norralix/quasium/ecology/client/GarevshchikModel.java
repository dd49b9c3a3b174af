/*
 * Client model for the garevshchik, built on the humanoid layout: a head, a torso, two arms and
 * two legs. The constructor keeps the parts that animate, and the torso is not stored because it
 * never moves. setupAnim resets every part, aims the head and swings the limbs in a walking cycle.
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
import net.norralix.quasium.ecology.GarevshchikEntity;

/**
 * The Cinderman: a tall, charred humanoid whose limbs swing as it walks.
 */
public class GarevshchikModel extends HierarchicalModel<GarevshchikEntity> {

    /**
     * The renderer and layer registration must both use this location to pair the baked model with
     * createBodyLayer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "garevshchik"), "main");

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    public GarevshchikModel(ModelPart root) {
        this.root = root;
        // Each name must match a child created in createBodyLayer, or the lookup finds no part.
        this.head = root.getChild("head");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();
        // Head and torso pivot at the origin. The 8-unit head sits above it and the 12-unit torso
        // hangs below it.
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -8F, -4F, 8F, 8F, 8F),
                PartPose.offset(0F, 0F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(16, 16).addBox(-4F, 0F, -2F, 8F, 12F, 4F),
                PartPose.offset(0F, 0F, 0F));
        // Arms pivot at shoulder height, 2 units down and 5 units to each side. Their boxes are
        // offset so each arm hangs just outside the torso.
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(40, 16).addBox(-3F, -2F, -2F, 4F, 12F, 4F),
                PartPose.offset(-5F, 2F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(40, 16).mirror().addBox(-1F, -2F, -2F, 4F, 12F, 4F),
                PartPose.offset(5F, 2F, 0F));
        // Legs pivot at y 12, the bottom of the torso, 1.9 units either side of centre, and hang
        // 12 units down.
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 16).addBox(-2F, 0F, -2F, 4F, 12F, 4F),
                PartPose.offset(-1.9F, 12F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(0, 16).mirror().addBox(-2F, 0F, -2F, 4F, 12F, 4F),
                PartPose.offset(1.9F, 12F, 0F));
        // The texture offsets above all index into this 64 by 64 sheet.
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(GarevshchikEntity entity, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Each frame starts from the baked pose, so no rotation carries over from the last frame.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;
        // cos(limbSwing × 0.6662) × 1.4 scales with limbSwingAmount. A standing mob (amount 0)
        // gets 0, and at full stride the swing peaks at 1.4 rad, about 80°.
        float walk = Mth.cos(limbSwing * 0.6662F) * 1.4F * limbSwingAmount;
        // Legs swing in opposite directions, and each arm swings against the leg on its own side,
        // giving a walking gait.
        this.rightLeg.xRot = walk;
        this.leftLeg.xRot = -walk;
        this.rightArm.xRot = -walk;
        this.leftArm.xRot = walk;
    }
}
