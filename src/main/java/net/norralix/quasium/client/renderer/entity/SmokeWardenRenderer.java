/*
 * Renders the smoke warden with a model baked from its own layer and one fixed texture, whatever
 * the entity's state.
 */
package net.norralix.quasium.client.renderer.entity;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.golem.SmokeWardenEntity;

public class SmokeWardenRenderer extends MobRenderer<SmokeWardenEntity, SmokeWardenModel> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/smoke_warden.png");

    public SmokeWardenRenderer(EntityRendererProvider.Context context) {
        // 0.5F is the shadow radius handed to MobRenderer.
        super(context, new SmokeWardenModel(context.bakeLayer(SmokeWardenModel.LAYER)), 0.5F);
    }

    @Override
    public ResourceLocation getTextureLocation(SmokeWardenEntity entity) {
        return TEXTURE;
    }
}
