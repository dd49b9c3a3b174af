/*
 * Builds and poses the calloud golem's model from six named parts hung directly off the root.
 * createBodyLayer defines the cubes that the constructor then looks up by name, so the two lists
 * of names must match. setupAnim resets every part each frame, then turns the head, swings legs
 * and arms with walking, lowers the whole model and raises the legs when sitting, and finally
 * hands head, body and arms to GolemDance while vibing. translateToHand moves a pose stack onto
 * the chosen arm so held items follow it.
 */
package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.ArmedModel;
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
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.Pose;
import net.norralix.quasium.golem.CalloudGolemEntity;

/**
 * Squat calloud golem: a clay bowl for a head on a round body. It walks, sits and dances while
 * vibing, and holds items in its hands.
 */
public class CalloudGolemModel extends HierarchicalModel<CalloudGolemEntity> implements ArmedModel {

    /**
     * Layer key under which the layer from createBodyLayer is registered and baked for the
     * renderer.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "calloud_golem"), "main");

    /**
     * Held items are drawn at three quarters size in the golem's hands.
     */
    private static final float SCALE = 0.75F;
    /**
     * Model units push downwards, so 4 lowers the whole golem by 4 sixteenths while it sits.
     */
    private static final float SIT_DROP = 4F;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Each child name must exist in createBodyLayer, or getChild fails when the model is built.
     */
    public CalloudGolemModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /**
     * In model space y 24 is the ground: the body spans 12 to 20, the head's pivot at 12 sits on
     * it, and the legs run from 20 down to 24. Texture offsets index a 64 by 64 sheet.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        //bowl-shaped head with its rim
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -5F, -4F, 8F, 5F, 8F)
                        .texOffs(32, 0).addBox(-5F, -6F, -5F, 10F, 1F, 10F),
                PartPose.offset(0F, 12F, 0F));
        root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 13).addBox(-5F, -8F, -4F, 10F, 8F, 8F),
                PartPose.offset(0F, 20F, 0F));
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(36, 13).addBox(-3F, -1F, -1.5F, 3F, 7F, 3F),
                PartPose.offset(-5F, 13F, 0F));
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(48, 13).addBox(0F, -1F, -1.5F, 3F, 7F, 3F),
                PartPose.offset(5F, 13F, 0F));
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 29).addBox(-2F, 0F, -2F, 4F, 4F, 4F),
                PartPose.offset(-2.5F, 20F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(16, 29).addBox(-2F, 0F, -2F, 4F, 4F, 4F),
                PartPose.offset(2.5F, 20F, 0F));
        return LayerDefinition.create(mesh, 64, 64);
    }

    @Override
    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(CalloudGolemEntity golem, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        // Every frame starts from the baked pose, so the sit drop and dance moves never pile up
        // across frames.
        this.root.getAllParts().forEach(ModelPart::resetPose);
        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

        // Legs and arms swing in opposite pairs, arms at 0.8 of the leg swing; with
        // limbSwingAmount 0 the swing is 0 and the golem stands straight.
        float walk = Mth.cos(limbSwing * 0.6662F) * 1.2F * limbSwingAmount;
        this.rightLeg.xRot = walk;
        this.leftLeg.xRot = -walk;
        this.rightArm.xRot = -walk * 0.8F;
        this.leftArm.xRot = walk * 0.8F;

        // Sitting overrides the walk swing on the legs, setting both to minus 90 degrees so they
        // point straight ahead.
        if (golem.getPose() == Pose.SITTING) {
            this.root.y = SIT_DROP;
            this.leftLeg.xRot = this.rightLeg.xRot = -Mth.HALF_PI;
        }
        if (golem.isVibing()) {
            // The dance runs last, after walk and sit poses are set, and is given the head, body
            // and arms.
            GolemDance.apply(ageInTicks, this.head, this.body, this.rightArm, this.leftArm);
        }
    }

    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        // The root's transform is applied before the arm's, so held items also follow the sitting
        // drop.
        this.root.translateAndRotate(poseStack);
        (arm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm).translateAndRotate(poseStack);
        poseStack.scale(SCALE, SCALE, SCALE);
    }
}
