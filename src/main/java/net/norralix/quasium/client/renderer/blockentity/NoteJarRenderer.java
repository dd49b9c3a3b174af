/*
 * Draws a translucent box of smoke inside a note jar, tinted by the stored note's colour and as
 * tall as the jar's fill. render works out the height and RGB and passes six corner lists to face,
 * which writes one textured quad per list.
 */
package net.norralix.quasium.client.renderer.blockentity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderer;
import net.minecraft.client.renderer.blockentity.BlockEntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;

public class NoteJarRenderer implements BlockEntityRenderer<NoteJarBlockEntity> {
    /**
     * Used with entityTranslucent, which binds this texture on its own, so the UVs run 0 to 1 over
     * the whole image.
     */
    private static final ResourceLocation SMOKE = ResourceLocation.fromNamespaceAndPath("quasium", "textures/block/note_jar_smoke.png");
    /**
     * The box is inset from 4.2/16 to 11.8/16 horizontally and spans from 1.05/16 up to at most
     * 12.8/16.
     */
    private static final float MIN = 4.2F / 16F;
    private static final float MAX = 11.8F / 16F;
    private static final float BOTTOM = 1.05F / 16F;
    private static final float TOP = 12.8F / 16F;

    public NoteJarRenderer(BlockEntityRendererProvider.Context context) {
    }

    @Override
    public void render(NoteJarBlockEntity jar, float partialTick, PoseStack poseStack, MultiBufferSource buffers, int light, int overlay) {
        // With no note or a non-positive amount, nothing is drawn.
        if (jar.note() == null || jar.amount() <= 0) return;
        // The height interpolates from BOTTOM to TOP by fill; fill 0.5 gives 1.05/16 + 0.5 *
        // 11.75/16 = 6.925/16. No clamp is applied here.
        float height = BOTTOM + (TOP - BOTTOM) * jar.fill();
        int color = jar.note().color();
        VertexConsumer consumer = buffers.getBuffer(RenderType.entityTranslucent(SMOKE));
        PoseStack.Pose pose = poseStack.last();
        // The colour is read as packed 0xRRGGBB, and any higher byte is ignored; 0x3366FF gives r
        // 0.2, g 0.4, b 1.0.
        float r = ((color >> 16) & 255) / 255F;
        float g = ((color >> 8) & 255) / 255F;
        float b = (color & 255) / 255F;
        // The faces in order are top at the fill height, bottom, -Z, +Z, -X and +X.
        face(consumer, pose, r, g, b, light, new float[][]{{MIN, height, MIN}, {MIN, height, MAX}, {MAX, height, MAX}, {MAX, height, MIN}}, 0, 1, 0);
        face(consumer, pose, r, g, b, light, new float[][]{{MIN, BOTTOM, MIN}, {MAX, BOTTOM, MIN}, {MAX, BOTTOM, MAX}, {MIN, BOTTOM, MAX}}, 0, -1, 0);
        face(consumer, pose, r, g, b, light, new float[][]{{MIN, BOTTOM, MIN}, {MIN, height, MIN}, {MAX, height, MIN}, {MAX, BOTTOM, MIN}}, 0, 0, -1);
        face(consumer, pose, r, g, b, light, new float[][]{{MAX, BOTTOM, MAX}, {MAX, height, MAX}, {MIN, height, MAX}, {MIN, BOTTOM, MAX}}, 0, 0, 1);
        face(consumer, pose, r, g, b, light, new float[][]{{MIN, BOTTOM, MAX}, {MIN, height, MAX}, {MIN, height, MIN}, {MIN, BOTTOM, MIN}}, -1, 0, 0);
        face(consumer, pose, r, g, b, light, new float[][]{{MAX, BOTTOM, MIN}, {MAX, height, MIN}, {MAX, height, MAX}, {MAX, BOTTOM, MAX}}, 1, 0, 0);
    }

    private static void face(VertexConsumer consumer, PoseStack.Pose pose, float r, float g, float b, int light, float[][] corners, float nx, float ny, float nz) {
        // Corner i gets UV (0,1), (0,0), (1,0), (1,1) in turn. Every vertex uses a fixed alpha of
        // 0.78 and no overlay.
        float[][] uvs = {{0, 1}, {0, 0}, {1, 0}, {1, 1}};
        for (int i = 0; i < 4; i++) {
            consumer.addVertex(pose, corners[i][0], corners[i][1], corners[i][2])
                    .setColor(r, g, b, 0.78F)
                    .setUv(uvs[i][0], uvs[i][1])
                    .setOverlay(OverlayTexture.NO_OVERLAY)
                    .setLight(light)
                    .setNormal(pose, nx, ny, nz);
        }
    }
}
