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
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemPipe;
import net.norralix.quasium.golem.SmokeMarks;

/**
 * Small humanoid clay golem with a flask on its back. It walks, sits, dances while vibing and
 * raises its main arm while smoking a pipe at a hookah.
 */
public class ClayGolemModel extends HierarchicalModel<ClayGolemEntity> implements ArmedModel {

    /**
     * ClayGolemRenderer bakes this layer, so createBodyLayer must be registered under this key.
     */
    public static final ModelLayerLocation LAYER =
            new ModelLayerLocation(ResourceLocation.fromNamespaceAndPath("quasium", "clay_golem"), "main");

    //item-in-hand scale and vertical offset
    private static final float SCALE = 0.75F;
    private static final float LIFT = -0.0625F;

    //root drop while sitting
    private static final float SIT_DROP = 5F;

    //outward splay of the legs while sitting
    private static final float LEG_SPLAY = 0.3F;

    //arm pose offsets relative to the head when the pipe is raised
    private static final float PIPE_PITCH = 1.9F;
    /**
     * PIPE_PITCH of 1.9 rad is about 109° and PIPE_YAW of 0.6 rad about 34°, both applied relative
     * to the head's current rotation.
     */
    private static final float PIPE_YAW = 0.6F;

    //offset from the arm pivot to the fist
    private static final float FIST_X = 0.09375F;
    /**
     * These values are model pixels in blocks: 0.09375 = 1.5/16 is half the 3 px arm width, and
     * 0.4375 = 7/16 is the arm box's bottom (−1 + 8 px).
     */
    private static final float FIST_Y = 0.4375F;

    private final ModelPart root;
    private final ModelPart head;
    private final ModelPart body;
    private final ModelPart rightArm;
    private final ModelPart leftArm;
    private final ModelPart rightLeg;
    private final ModelPart leftLeg;

    /**
     * Each child name must match one added in createBodyLayer, or getChild throws.
     */
    public ClayGolemModel(ModelPart root) {
        this.root = root;
        this.head = root.getChild("head");
        this.body = root.getChild("body");
        this.rightArm = root.getChild("right_arm");
        this.leftArm = root.getChild("left_arm");
        this.rightLeg = root.getChild("right_leg");
        this.leftLeg = root.getChild("left_leg");
    }

    /**
     * Builds the mesh on a 64x64 texture.
     */
    public static LayerDefinition createBodyLayer() {
        MeshDefinition mesh = new MeshDefinition();
        PartDefinition root = mesh.getRoot();

        //head with a small nose in front
        root.addOrReplaceChild("head", CubeListBuilder.create()
                        .texOffs(0, 0).addBox(-4F, -6F, -3.5F, 8F, 6F, 7F)
                        .texOffs(46, 0).addBox(-1F, -3F, -4.5F, 2F, 2F, 1F),
                PartPose.offset(0F, 11F, 0F));

        //torso
        PartDefinition body = root.addOrReplaceChild("body", CubeListBuilder.create()
                        .texOffs(0, 13).addBox(-5.5F, -8F, -3.5F, 11F, 8F, 7F),
                PartPose.offset(0F, 19F, 0F));

        //flask on the back with neck and cap
        body.addOrReplaceChild("flask", CubeListBuilder.create()
                        .texOffs(32, 28).addBox(-2.5F, -6F, 3.5F, 5F, 5F, 4F)
                        .texOffs(50, 28).addBox(-1F, -9F, 4.5F, 2F, 3F, 2F)
                        .texOffs(30, 0).addBox(-2F, -11F, 3.5F, 4F, 2F, 4F),
                PartPose.ZERO);

        //arms hang from the shoulders
        root.addOrReplaceChild("right_arm", CubeListBuilder.create()
                        .texOffs(36, 13).addBox(-3F, -1F, -1.5F, 3F, 8F, 3F),
                PartPose.offset(-5.5F, 12F, 0F));
        // The left arm box spans 0..3 and the right arm box −3..0, so both hang outside the
        // torso's ±5.5 px edges.
        root.addOrReplaceChild("left_arm", CubeListBuilder.create()
                        .texOffs(48, 13).addBox(0F, -1F, -1.5F, 3F, 8F, 3F),
                PartPose.offset(5.5F, 12F, 0F));

        //legs hang below the body box
        root.addOrReplaceChild("right_leg", CubeListBuilder.create()
                        .texOffs(0, 28).addBox(-2F, 0F, -2F, 4F, 5F, 4F),
                PartPose.offset(-2.5F, 19F, 0F));
        root.addOrReplaceChild("left_leg", CubeListBuilder.create()
                        .texOffs(16, 28).addBox(-2F, 0F, -2F, 4F, 5F, 4F),
                PartPose.offset(2.5F, 19F, 0F));

        // Heights are in pixels with Y pointing down and the ground at 24: legs span 19–24, torso
        // 11–19, head 5–11. All texture offsets must fit inside 64×64.
        return LayerDefinition.create(mesh, 64, 64);
    }

    public ModelPart root() {
        return root;
    }

    @Override
    public void setupAnim(ClayGolemEntity golem, float limbSwing, float limbSwingAmount, float ageInTicks,
                          float netHeadYaw, float headPitch) {
        //reset to the baked pose, then apply walk, sitting, dance and pipe raise on top
        this.root.getAllParts().forEach(ModelPart::resetPose);

        this.head.yRot = netHeadYaw * Mth.DEG_TO_RAD;
        this.head.xRot = headPitch * Mth.DEG_TO_RAD;

        // Legs swing in opposite phase, and the amplitude scales with limbSwingAmount, so a
        // standing golem gets no swing.
        float walk = Mth.cos(limbSwing * 0.6662F) * 1.2F * limbSwingAmount;
        this.rightLeg.xRot = walk;
        this.leftLeg.xRot = -walk;
        //arms counter-swing to the legs and chop down together when attacking
        float swing = Mth.sin(this.attackTime * Mth.PI) * 1.3F;
        this.rightArm.xRot = -walk * 0.8F - swing;
        this.leftArm.xRot = walk * 0.8F - swing;

        //seated pose
        if (golem.getPose() == Pose.SITTING) {
            // The root drops 5 px, exactly the leg length, so the body rests on the ground once
            // the legs are turned forward to −90°.
            this.root.y = SIT_DROP;
            this.leftLeg.xRot = this.rightLeg.xRot = -Mth.HALF_PI;
            this.rightLeg.yRot = LEG_SPLAY;
            this.leftLeg.yRot = -LEG_SPLAY;
        }

        //dance while vibing, unless attacking
        if (golem.isVibing() && this.attackTime == 0F) {
            GolemDance.apply(ageInTicks, this.head, this.body, this.rightArm, this.leftArm);
        }

        //raise the main arm while smoking the pipe
        GolemPipe pipe = golem.getExistingDataOrNull(SmokeMarks.PIPE);
        if (pipe != null) {
            // ageInTicks − tickCount recovers this frame's partial tick for the pipe's raise
            // amount.
            raisePipe(pipe.raise(golem.level().getGameTime(), ageInTicks - golem.tickCount), golem.getMainArm());
        }
    }

    /**
     * Blends the given arm toward a raised pose in front of the head by the given amount.
     */
    private void raisePipe(float raise, HumanoidArm side) {
        // raise is the lerp factor toward the raised pose: 0 keeps the pose set above and 1 is
        // fully raised.
        if (raise <= 0F) {
            return;
        }
        boolean right = side == HumanoidArm.RIGHT;
        ModelPart arm = right ? this.rightArm : this.leftArm;
        //arm forward and turned slightly inward toward the head
        arm.xRot = Mth.lerp(raise, arm.xRot, this.head.xRot - PIPE_PITCH);
        arm.yRot = Mth.lerp(raise, arm.yRot, this.head.yRot + (right ? -PIPE_YAW : PIPE_YAW));
        arm.zRot = Mth.lerp(raise, arm.zRot, 0F);
    }

    /**
     * Transforms the pose to the fist of the given arm.
     */
    void translateToFist(HumanoidArm side, PoseStack poseStack) {
        // This must follow the same root-then-arm chain as translateToHand, and it reads whatever
        // pose setupAnim last left in the parts.
        this.root.translateAndRotate(poseStack);
        (side == HumanoidArm.RIGHT ? this.rightArm : this.leftArm).translateAndRotate(poseStack);
        //fist at the lower end of the arm
        poseStack.translate((side == HumanoidArm.RIGHT ? -FIST_X : FIST_X), FIST_Y, 0F);
    }

    //item in hand: arm transform, then scaled down and lifted slightly
    @Override
    public void translateToHand(HumanoidArm arm, PoseStack poseStack) {
        this.root.translateAndRotate(poseStack);
        (arm == HumanoidArm.RIGHT ? this.rightArm : this.leftArm).translateAndRotate(poseStack);
        poseStack.scale(SCALE, SCALE, SCALE);
        // The translate comes after the scale, so the 1/16 block lift shrinks to 0.75/16 in arm
        // space.
        poseStack.translate(0F, LIFT, 0F);
    }
}
