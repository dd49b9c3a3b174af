package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.golem.ClayGolemEntity;
import net.norralix.quasium.golem.GolemPipe;
import net.norralix.quasium.golem.SmokeMarks;

import org.joml.Vector3f;

/**
 * Render des Clay Golems mit Schlauch zur Hookah beim Rauchen.
 */
public class ClayGolemRenderer extends WorkerGolemRenderer<ClayGolemEntity, ClayGolemModel> {

    /**
     * This matches the living renderer's own −1.501 shift, which puts model Y = 24 px (1.5 blocks)
     * at the feet.
     */
    private static final float MODEL_DROP = 1.501F;

    //render the model with an additional layer: items in hand
    public ClayGolemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new ClayGolemModel(ctx.bakeLayer(ClayGolemModel.LAYER)), 0.45F, "clay_golem");
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
    }

    /**
     * Draws the hookah hose from the golem's fist to the hookah while a pipe is active.
     */
    @Override
    public void render(ClayGolemEntity golem, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        // super.render runs first so the model parts hold this frame's pose when fist() reads
        // them.
        super.render(golem, entityYaw, partialTick, poseStack, buffer, packedLight);
        GolemPipe pipe = golem.getExistingDataOrNull(SmokeMarks.PIPE);
        if (pipe == null) {
            return;
        }
        Vec3 origin = golem.getPosition(partialTick);
        // The hose's far end is the centre of the hookah block, not its corner.
        Vec3 hookah = Vec3.atCenterOf(pipe.hookah());
        poseStack.pushPose();
        // The pose origin moves from the golem to the hookah centre before the hose is drawn.
        poseStack.translate(hookah.x - origin.x, hookah.y - origin.y, hookah.z - origin.z);
        HookahConnectionRenderer.renderHose(poseStack, buffer, origin.add(fist(golem, partialTick)), hookah,
                LevelRenderer.getLightColor(golem.level(), pipe.hookah()), packedLight);
        poseStack.popPose();
    }

    //fist offset from the golem's position: the living-entity render transform plus the model's arm transform
    private Vec3 fist(ClayGolemEntity golem, float partialTick) {
        // A fresh stack with no camera offset, so the result is the fist's offset from the golem's
        // feet, in blocks.
        PoseStack pose = new PoseStack();
        float scale = golem.getScale();
        // Body yaw and the (−s, −s, s) scale reproduce the living renderer's transform, which
        // flips model space so Y points down.
        pose.mulPose(Axis.YP.rotationDegrees(180F - Mth.rotLerp(partialTick, golem.yBodyRotO, golem.yBodyRot)));
        pose.scale(-scale, -scale, scale);
        pose.translate(0F, -MODEL_DROP, 0F);
        this.getModel().translateToFist(golem.getMainArm(), pose);
        // Transforming the origin yields the fist position under the combined transform.
        Vector3f fist = pose.last().pose().transformPosition(0F, 0F, 0F, new Vector3f());
        return new Vec3(fist.x, fist.y, fist.z);
    }
}
