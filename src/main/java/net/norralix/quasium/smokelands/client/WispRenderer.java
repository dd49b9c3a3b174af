/*
 * Draws the wisp entity as one flat textured square that always faces the camera. It is lit at
 * full block light. Its size pulses and its height bobs over time. The tick count plus the partial
 * tick drive both waves, so the motion stays smooth between ticks.
 */
package net.norralix.quasium.smokelands.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.mob.DraftWisp;

final class WispRenderer extends EntityRenderer<DraftWisp> {

    private static final ResourceLocation TEXTURE =
        SmokelandsDimension.id("textures/entity/draft_wisp.png");
    private static final RenderType RENDER_TYPE = RenderType.entityTranslucentEmissive(TEXTURE);
    private static final float SIZE = 0.7f;

    WispRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    protected int getBlockLightLevel(DraftWisp wisp, BlockPos pos) {
        // Returns full block light whatever the surroundings, so the wisp never looks dark.
        return 15;
    }

    @Override
    public void render(DraftWisp wisp, float yRot, float partialTick, PoseStack pose,
                       MultiBufferSource bufferSource, int packedLight) {
        float age = wisp.tickCount + partialTick;
        // Size varies by plus or minus 12% around 0.7, so from about 0.616 to 0.784 blocks.
        float growth = SIZE * (1.0f + 0.12f * Mth.sin(age * 0.25f));

        pose.pushPose();
        // Centres the quad on the bounding box's mid-height and bobs it by up to 0.06 blocks.
        pose.translate(0.0, wisp.getBbHeight() * 0.5 + 0.06 * Mth.sin(age * 0.1f), 0.0);
        // Rotating by the camera orientation makes the unit quad in the xy plane face the viewer
        // from any angle.
        pose.mulPose(this.entityRenderDispatcher.cameraOrientation());
        pose.scale(growth, growth, growth);

        PoseStack.Pose last = pose.last();
        VertexConsumer buffer = bufferSource.getBuffer(RENDER_TYPE);
        // Corners run counter-clockwise from bottom-left; v is 1 at the bottom so the texture
        // appears upright.
        vertex(buffer, last, packedLight, -0.5f, -0.5f, 0, 1);
        vertex(buffer, last, packedLight, 0.5f, -0.5f, 1, 1);
        vertex(buffer, last, packedLight, 0.5f, 0.5f, 1, 0);
        vertex(buffer, last, packedLight, -0.5f, 0.5f, 0, 0);

        // Pops the billboard transform before calling the parent, so the parent's drawing uses the
        // untransformed pose.
        pose.popPose();
        super.render(wisp, yRot, partialTick, pose, bufferSource, packedLight);
    }

    private static void vertex(VertexConsumer buffer, PoseStack.Pose last, int light,
                               float x, float y, int u, int v) {
        // Full white opaque colour leaves the texture's own colours unchanged; the normal is fixed
        // because the quad always faces the camera.
        buffer.addVertex(last, x, y, 0.0f).setColor(0xFFFFFFFF).setUv(u, v)
            .setOverlay(OverlayTexture.NO_OVERLAY).setLight(light).setNormal(last, 0.0f, 1.0f, 0.0f);
    }

    @Override
    public ResourceLocation getTextureLocation(DraftWisp wisp) {
        return TEXTURE;
    }
}
