/*
 * Renders the Calloud golem through the shared worker-golem renderer, passing its baked model,
 * 0.35F and its texture name. Two layers are stacked on top of that: held items, and a glowing
 * face. The glow layer draws the parent model a second time with an eyes render type. It uses the
 * glow texture that face picks from GLOWS for this golem, so the glow matches the face shown.
 */
package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.layers.ItemInHandLayer;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.golem.CalloudGolemEntity;

/**
 * Render des Calloud Golems mit Item in der Hand und leuchtendem Gesicht.
 */
public class CalloudGolemRenderer extends WorkerGolemRenderer<CalloudGolemEntity, CalloudGolemModel> {

    /**
     * Leuchttexturen der Gesichter, passend zum jeweiligen Gesicht des Golems gewählt.
     */
    private static final ResourceLocation[] GLOWS = faces("calloud_golem_glow");

    //render the model with additional layers: items in hand, glowing eyes
    public CalloudGolemRenderer(EntityRendererProvider.Context ctx) {
        super(ctx, new CalloudGolemModel(ctx.bakeLayer(CalloudGolemModel.LAYER)), 0.35F, "calloud_golem");
        // ItemInHandLayer places held items through the model's hand transform.
        this.addLayer(new ItemInHandLayer<>(this, ctx.getItemInHandRenderer()));
        this.addLayer(new RenderLayer<>(this) {
            @Override
            public void render(PoseStack poseStack, MultiBufferSource buffer, int packedLight,
                               CalloudGolemEntity golem, float limbSwing, float limbSwingAmount,
                               float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
                // Drawing the parent model again reuses the pose it was just animated into, so the
                // glow follows head and body movement.
                getParentModel().renderToBuffer(poseStack,
                        buffer.getBuffer(RenderType.eyes(face(GLOWS, golem))),
                        15728640, OverlayTexture.NO_OVERLAY);
            }
        });
    }
}
