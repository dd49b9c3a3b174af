/*
 * Renders the hookah cart as a chest minecart. When the cart reports a hose holder, it also draws
 * a hose from that player's hand to a point HOSE_HEIGHT above the cart, using
 * HookahConnectionRenderer.
 */
package net.norralix.quasium.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.culling.Frustum;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MinecartRenderer;
import net.minecraft.world.entity.player.Player;
import net.norralix.quasium.cart.HookahMinecart;

/** A stock chest minecart, drawn with a hose trailing from the player holding it. */
public class HookahMinecartRenderer extends MinecartRenderer<HookahMinecart> {

    /** The pipe end's height on the minecart. */
    private static final double HOSE_HEIGHT = 0.7D;

    public HookahMinecartRenderer(EntityRendererProvider.Context context) {
        super(context, ModelLayers.CHEST_MINECART);
    }

    /** Also renders while the hose holder is in view. */
    @Override
    public boolean shouldRender(HookahMinecart cart, Frustum frustum, double camX, double camY, double camZ) {
        // Keeps rendering when only the holder is in view, so the hose does not vanish once the
        // cart leaves the frustum.
        if (super.shouldRender(cart, frustum, camX, camY, camZ)) return true;
        Player holder = cart.hoseHolder();
        return holder != null && frustum.isVisible(holder.getBoundingBoxForCulling());
    }

    @Override
    public void render(HookahMinecart cart, float entityYaw, float partialTick, PoseStack poseStack,
                       MultiBufferSource buffer, int packedLight) {
        super.render(cart, entityYaw, partialTick, poseStack, buffer, packedLight);

        Player holder = cart.hoseHolder();
        if (holder == null) return;
        int holderLight = this.entityRenderDispatcher.getRenderer(holder).getPackedLightCoords(holder, partialTick);

        poseStack.pushPose();
        // Raises the pose origin to the pipe end. The hookah centre passed below is raised by the
        // same amount, so the hand offset is measured from that point.
        poseStack.translate(0.0D, HOSE_HEIGHT, 0.0D);
        HookahConnectionRenderer.renderHose(poseStack, buffer, holder,
                cart.getPosition(partialTick).add(0.0D, HOSE_HEIGHT, 0.0D),
                partialTick, packedLight, holderLight);
        poseStack.popPose();
    }
}
