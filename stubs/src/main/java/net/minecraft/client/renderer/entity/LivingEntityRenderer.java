// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;

// A living entity's renderer: a model and its layers. render poses the model and runs the layers through a real pose stack; nothing is drawn.
public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) {
        return this.layers.add(layer);
    }

    @Override
    public M getModel() {
        return this.model;
    }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int packedLight) {
        pose.pushPose();
        float bodyRot = entity.yBodyRot;
        float bob = this.getBob(entity, partialTick);
        float scale = entity.getScale();
        pose.scale(scale, scale, scale);
        this.setupRotations(entity, pose, bob, bodyRot, partialTick, scale);
        pose.scale(-1.0F, -1.0F, 1.0F);
        this.scale(entity, pose, partialTick);
        pose.translate(0.0F, -1.501F, 0.0F);
        // Limb swing, its amount and head yaw stay 0 here, where the game derives them from the
        // walk animation and head rotation.
        float limbSwing = 0.0F;
        float limbSwingAmount = 0.0F;
        float headYaw = 0.0F;
        float headPitch = entity.getXRot();
        this.model.prepareMobModel(entity, limbSwing, limbSwingAmount, partialTick);
        this.model.setupAnim(entity, limbSwing, limbSwingAmount, bob, headYaw, headPitch);
        boolean visible = !entity.isInvisible();
        RenderType type = this.getRenderType(entity, visible, !visible, false);
        if (type != null) {
            this.model.renderToBuffer(pose, buffers.getBuffer(type), packedLight, getOverlayCoords(entity, 0.0F), -1);
        }
        if (!entity.isSpectator()) {
            for (RenderLayer<T, M> layer : this.layers) {
                layer.render(pose, buffers, packedLight, entity, limbSwing, limbSwingAmount, partialTick, bob, headYaw, headPitch);
            }
        }
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffers, packedLight);
    }

    protected RenderType getRenderType(T entity, boolean bodyVisible, boolean translucent, boolean glowing) {
        // The glowing flag is ignored here; the game returns an outline render type for glowing
        // entities.
        if (translucent) return RenderType.entityTranslucent(this.getTextureLocation(entity));
        return bodyVisible ? this.model.renderType(this.getTextureLocation(entity)) : null;
    }

    // The overlay for the entity (the stand-in shows no hurt tint).
    public static int getOverlayCoords(LivingEntity entity, float whiteOverlayProgress) {
        return OverlayTexture.pack(OverlayTexture.u(whiteOverlayProgress), OverlayTexture.v(false));
    }

    protected float getBob(T entity, float partialTick) {
        return entity.tickCount + partialTick;
    }

    protected void setupRotations(T entity, PoseStack pose, float bob, float yBodyRot, float partialTick, float scale) {
        // Only the body yaw is applied; the game also turns dying and sleeping entities here.
        pose.mulPose(com.mojang.math.Axis.YP.rotationDegrees(180.0F - yBodyRot));
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {
    }
}
