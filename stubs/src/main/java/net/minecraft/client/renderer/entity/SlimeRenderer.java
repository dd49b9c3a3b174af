// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.renderer.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import net.minecraft.client.model.EntityModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;

public class SlimeRenderer extends MobRenderer<Slime, EntityModel<Slime>> {
    private static final ResourceLocation SLIME_LOCATION = ResourceLocation.withDefaultNamespace("textures/entity/slime/slime.png");

    public SlimeRenderer(EntityRendererProvider.Context context) {
        // The model here is empty and no outer layer is added, and scale below leaves out the
        // squish the game applies.
        super(context, new EntityModel<>() {
            @Override
            public void setupAnim(Slime entity, float limbSwing, float limbSwingAmount, float ageInTicks, float netHeadYaw, float headPitch) {
            }

            @Override
            public void renderToBuffer(PoseStack pose, VertexConsumer buffer, int packedLight, int packedOverlay, int color) {
            }
        }, 0.25F);
    }

    @Override
    protected void scale(Slime slime, PoseStack pose, float partialTick) {
        float size = slime.getSize();
        pose.scale(0.999F * size, 0.999F * size, 0.999F * size);
    }

    @Override
    public ResourceLocation getTextureLocation(Slime entity) {
        return SLIME_LOCATION;
    }
}
