/*
 * Draws the boss with its textured model at 1.4 times model size, plus a second pass of the same
 * model with a glow texture. The glow pass reuses the poses `setupAnim` has just set. It is
 * skipped while entity flag 2 is on, the same flag that stops the crown's spin.
 */
package net.norralix.quasium.smokelands.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.sultan.SultanOfSmoke;

final class SultanRenderer extends MobRenderer<SultanOfSmoke, SultanModel> {
    private static final ResourceLocation TEXTURE =
        SmokelandsDimension.id("textures/entity/sultan_of_smoke.png");
    private static final RenderType GLOW =
        RenderType.eyes(SmokelandsDimension.id("textures/entity/sultan_of_smoke_glow.png"));
    /**
     * Used both as the shadow radius passed to `MobRenderer` and as the uniform scale in `scale`.
     */
    private static final float SCALE = 1.4f;

    SultanRenderer(EntityRendererProvider.Context context) {
        super(context, new SultanModel(context.bakeLayer(SultanModel.LAYER)), SCALE);
        addLayer(new Glow(this));
    }

    @Override
    protected void scale(SultanOfSmoke sultan, PoseStack pose, float partialTick) {
        // Scales all three axes equally, so the model's proportions stay the same at the larger
        // size.
        pose.scale(SCALE, SCALE, SCALE);
    }

    @Override
    public ResourceLocation getTextureLocation(SultanOfSmoke sultan) {
        return TEXTURE;
    }

    private static final class Glow extends RenderLayer<SultanOfSmoke, SultanModel> {
        private Glow(RenderLayerParent<SultanOfSmoke, SultanModel> parent) {
            super(parent);
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource bufferSource, int light,
                           SultanOfSmoke sultan, float limbSwing, float limbSwingAmount,
                           float partialTick, float age, float headYaw, float headPitch) {
            if (sultan.flag(2)) return;
            // Draws the already posed parent model again with the eyes render type and a constant
            // packed light in place of `light`, so the glow's brightness does not follow the
            // surroundings.
            getParentModel().renderToBuffer(pose, bufferSource.getBuffer(GLOW), 0xF00000,
                OverlayTexture.NO_OVERLAY);
        }
    }
}
