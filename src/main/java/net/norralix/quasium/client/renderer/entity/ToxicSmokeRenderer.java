/*
 * Renderer for the toxic smoke entity that draws nothing itself. Its render override is empty and
 * does not call super, so none of the base renderer's output, such as a name tag, appears.
 */
package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.entity.ToxicSmokeEntity;

public class ToxicSmokeRenderer extends EntityRenderer<ToxicSmokeEntity> {

    /**
     * Returned only to satisfy getTextureLocation; the empty render never draws with it.
     */
    private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/toxic_smoke.png");

    public ToxicSmokeRenderer(EntityRendererProvider.Context context) {
        super(context);
    }

    @Override
    public ResourceLocation getTextureLocation(ToxicSmokeEntity entity) {
        return TEXTURE;
    }

    /** Draws nothing for the entity itself. */
    @Override
    public void render(ToxicSmokeEntity entity, float entityYaw, float partialTick, PoseStack poseStack, MultiBufferSource buffer, int packedLight) {
    }
}
