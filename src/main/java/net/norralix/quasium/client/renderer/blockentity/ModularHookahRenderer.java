/*
 * Draws a hookah built from separate standalone block models stacked at fixed heights, plus a
 * tinted water box whose height follows the stored water amount. The water is always attempted;
 * every other part needs a shaft. After the shaft (whose model depends on its variant) come an
 * optional diffuser, a bowl from slot 1 and, only when the bowl is present, a calloud from slot 0.
 * The calloud carries a coal model picked by its charcoal count. Parts go through renderPart with
 * the cutout render type, while face and vertex write the water quads straight into the
 * translucent buffer.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.client.renderer.texture.TextureAtlasSprite;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.ModelManager;
import net.minecraft.client.resources.model.ModelResourceLocation;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.entity.ModularHookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.hookah.HookahShaftVariant;

public class ModularHookahRenderer implements BlockEntityRenderer<ModularHookahBlockEntity> {
    /**
     * Heights are in block units: the shaft starts 5/16 up and is 9/16 tall, so the bowl sits at
     * 14/16 and the calloud at 17/16, above the block's top.
     */
    private static final float SHAFT_BASE = 5F / 16F;
    private static final float SHAFT_MODEL_H = 9F / 16F;
    private static final float SHAFT_TOP = SHAFT_BASE + SHAFT_MODEL_H;
    private static final float BOWL_Y = SHAFT_TOP;
    private static final float CALLOUD_Y = SHAFT_TOP + 3F / 16F;

    private final BlockEntityRendererProvider.Context context;

    public ModularHookahRenderer(BlockEntityRendererProvider.Context context) {
        this.context = context;
    }

    @Override
    public void render(ModularHookahBlockEntity entity, float partialTick, PoseStack poseStack,
                       MultiBufferSource bufferSource, int light, int overlay) {
        // Drawn before the shaft check, so water still shows on a base without a shaft.
        renderWater(entity, poseStack, bufferSource, light, overlay);

        if (!entity.hasShaft()) {
            return;
        }

        ModelManager modelManager = Minecraft.getInstance().getModelManager();
        HookahShaftVariant variant = entity.getShaftVariant();
        // A null variant falls back to WHITE so a shaft model name can always be built.
        if (variant == null) {
            variant = HookahShaftVariant.WHITE;
        }
        renderPart(modelManager, "modular_shaft_part_" + variant.getName(), poseStack, bufferSource, light, overlay, SHAFT_BASE);

        if (entity.hasScrewedDiffuser()) {
            // The diffuser is drawn at the same offset as the shaft.
            renderPart(modelManager, "modular_diffuser_part", poseStack, bufferSource, light, overlay, SHAFT_BASE);
        }

        ItemStack bowl = entity.getItemHandler().getStackInSlot(1);
        if (!bowl.isEmpty()) {
            renderPart(modelManager, "modular_bowl_part", poseStack, bufferSource, light, overlay, BOWL_Y);
            // The calloud in slot 0 is only looked at when slot 1 holds a bowl.
            ItemStack calloud = entity.getItemHandler().getStackInSlot(0);
            if (!calloud.isEmpty()) {
                renderPart(modelManager, "modular_calloud_part", poseStack, bufferSource, light, overlay, CALLOUD_Y);
                int coals = calloudCharcoalCount(calloud);
                if (coals > 0) {
                    // Counts above 8 share the last model; for example, 11 coals selects
                    // modular_calloud_coals_8.
                    int coalModel = Math.max(1, Math.min(coals, 8));
                    renderPart(modelManager, "modular_calloud_coals_" + coalModel, poseStack, bufferSource, light, overlay, CALLOUD_Y);
                }
            }
        }
    }

    /**
     * Adds the sizes of the two charcoal lists, with a missing CALLOUD_CONTENTS component counting
     * as 0.
     */
    private int calloudCharcoalCount(ItemStack calloud) {
        ModDataComponents.CalloudData data = calloud.get(ModDataComponents.CALLOUD_CONTENTS.get());
        if (data == null) {
            return 0;
        }
        return data.charcoals().size() + data.stackedCharcoals().size();
    }

    private void renderPart(ModelManager modelManager, String path, PoseStack poseStack,
                            MultiBufferSource bufferSource, int light, int overlay, float yOffset) {
        // Builds a standalone model id under the quasium namespace, for example
        // block/modular_bowl_part.
        ModelResourceLocation modelId = ModelResourceLocation.standalone(ResourceLocation.fromNamespaceAndPath("quasium", "block/" + path));
        BakedModel model = modelManager.getModel(modelId);
        poseStack.pushPose();
        // Parts are shifted only vertically and share the block's x/z origin.
        poseStack.translate(0.0F, yOffset, 0.0F);
        // Renders with a null block state, colour multipliers of 1.0 (untinted) and the cutout
        // render type.
        Minecraft.getInstance().getBlockRenderer().getModelRenderer().renderModel(
                poseStack.last(),
                bufferSource.getBuffer(RenderType.cutout()),
                null,
                model,
                1.0F,
                1.0F,
                1.0F,
                light,
                overlay
        );
        poseStack.popPose();
    }

    private void renderWater(ModularHookahBlockEntity entity, PoseStack poseStack, MultiBufferSource bufferSource,
                             int light, int overlay) {
        int waterMb = entity.getWaterMb();
        if (waterMb <= 0) return;
        // The fill fraction is capped at 1.0, so 500 mb gives 0.5 and 2000 mb gives 1.0. At full
        // fill the top y1 is 0.03125 + 0.33125 = 0.3625.
        float fill = Math.min(1.0F, waterMb / 1000.0F);
        // The box spans 4.2/16 to 11.8/16 on both x and z.
        float lo = 4.2F / 16F;
        float hi = 11.8F / 16F;
        float y0 = 0.5F / 16F;
        float y1 = y0 + fill * 0.33125F;

        // Uses the still-water sprite from the block atlas. Its U/V bounds are that sprite's
        // region, so each face shows the whole sprite stretched across it.
        TextureAtlasSprite sprite = Minecraft.getInstance()
                .getTextureAtlas(TextureAtlas.LOCATION_BLOCKS)
                .apply(ResourceLocation.withDefaultNamespace("block/water_still"));
        VertexConsumer buffer = bufferSource.getBuffer(RenderType.translucent());
        PoseStack.Pose pose = poseStack.last();
        float uu0 = sprite.getU0();
        float uu1 = sprite.getU1();
        float vv0 = sprite.getV0();
        float vv1 = sprite.getV1();
        // A fixed blue tint with alpha 235 of 255 is applied to every vertex.
        int r = 60;
        int g = 130;
        int b = 235;
        int a = 235;
        // Packed full block and sky light, so the water ignores the light passed in and always
        // looks fully lit.
        int waterLight = 0xF000F0;

        // The six faces in order are top, bottom, -Z, +Z, -X and +X, with each face's normal in
        // the last three arguments.
        face(pose, buffer, lo, y1, lo, lo, y1, hi, hi, y1, hi, hi, y1, lo, uu0, vv0, uu1, vv1, r, g, b, a, waterLight, overlay, 0, 1, 0);
        face(pose, buffer, lo, y0, hi, lo, y0, lo, hi, y0, lo, hi, y0, hi, uu0, vv0, uu1, vv1, r, g, b, a, waterLight, overlay, 0, -1, 0);
        face(pose, buffer, hi, y1, lo, hi, y0, lo, lo, y0, lo, lo, y1, lo, uu0, vv0, uu1, vv1, r, g, b, a, waterLight, overlay, 0, 0, -1);
        face(pose, buffer, lo, y1, hi, lo, y0, hi, hi, y0, hi, hi, y1, hi, uu0, vv0, uu1, vv1, r, g, b, a, waterLight, overlay, 0, 0, 1);
        face(pose, buffer, lo, y1, lo, lo, y0, lo, lo, y0, hi, lo, y1, hi, uu0, vv0, uu1, vv1, r, g, b, a, waterLight, overlay, -1, 0, 0);
        face(pose, buffer, hi, y1, hi, hi, y0, hi, hi, y0, lo, hi, y1, lo, uu0, vv0, uu1, vv1, r, g, b, a, waterLight, overlay, 1, 0, 0);
    }

    private void face(PoseStack.Pose pose, VertexConsumer buf,
                      float ax, float ay, float az,
                      float bx, float by, float bz,
                      float cx, float cy, float cz,
                      float dx, float dy, float dz,
                      float u0, float v0, float u1, float v1,
                      int r, int g, int b, int a, int light, int overlay,
                      float nx, float ny, float nz) {
        // Writes the four corners in order a, b, c, d with UVs (u0,v0), (u0,v1), (u1,v1) and
        // (u1,v0), so the sprite region covers the quad.
        vertex(pose, buf, ax, ay, az, u0, v0, r, g, b, a, light, overlay, nx, ny, nz);
        vertex(pose, buf, bx, by, bz, u0, v1, r, g, b, a, light, overlay, nx, ny, nz);
        vertex(pose, buf, cx, cy, cz, u1, v1, r, g, b, a, light, overlay, nx, ny, nz);
        vertex(pose, buf, dx, dy, dz, u1, v0, r, g, b, a, light, overlay, nx, ny, nz);
    }

    private void vertex(PoseStack.Pose pose, VertexConsumer buf, float x, float y, float z, float u, float v,
                        int r, int g, int b, int a, int light, int overlay, float nx, float ny, float nz) {
        // The normal is transformed by the same pose as the position.
        buf.addVertex(pose, x, y, z).setColor(r, g, b, a).setUv(u, v).setOverlay(overlay).setLight(light)
                .setNormal(pose, nx, ny, nz);
    }
}
