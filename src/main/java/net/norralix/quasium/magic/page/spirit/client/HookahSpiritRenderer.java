package net.norralix.quasium.magic.page.spirit.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.client.ClientKaifData;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.spirit.HookahSpirit;

import org.jetbrains.annotations.Nullable;

/**
 * Draws the spirit, then overlays whichever face texture its state calls for.
 * One entity model covers all seven flavours - only the face picked from the atlas changes.
 */
public class HookahSpiritRenderer extends MobRenderer<HookahSpirit, HookahSpiritModel> {

    private static final ResourceLocation BODY = texture("hookah_spirit");
    private static final ResourceLocation FACES = texture("hookah_spirit_faces");

    /** Blink interval and duration, in ticks. Offset per spirit so a row of them doesn't blink in time. */
    private static final int BLINK_EVERY_TICKS = 64;
    private static final int BLINK_TICKS = 3;

    public HookahSpiritRenderer(EntityRendererProvider.Context context) {
        // 0.15F is the shadow radius.
        super(context, new HookahSpiritModel(context.bakeLayer(HookahSpiritModel.LAYER)), 0.15F);
        // The face layer bakes its own model layer, separate from the body. SpiritClient must
        // register both locations before this constructor runs.
        addLayer(new FaceLayer(this, new SpiritFaces(context.bakeLayer(SpiritFaces.LAYER))));
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/" + name + ".png");
    }

    @Override
    public ResourceLocation getTextureLocation(HookahSpirit entity) {
        return BODY;
    }

    // Null hides the body; otherwise it is always drawn translucent.
    @Nullable
    @Override
    protected RenderType getRenderType(HookahSpirit entity, boolean visible, boolean translucent,
                                       boolean glowing) {
        // Null only when the body is neither visible nor translucent. A translucent-only spirit is
        // still drawn with the normal translucent body.
        if (!visible && !translucent) return null;
        return RenderType.entityTranslucent(BODY);
    }

    private static final class FaceLayer extends RenderLayer<HookahSpirit, HookahSpiritModel> {

        private final SpiritFaces faces;

        private FaceLayer(RenderLayerParent<HookahSpirit, HookahSpiritModel> parent,
                          SpiritFaces faces) {
            super(parent);
            this.faces = faces;
        }

        @Override
        public void render(PoseStack pose, MultiBufferSource buffers, int packedLight, HookahSpirit entity,
                           float walkPosition, float walkSpeed, float partial, float bob, float yaw, float pitch) {
            // Checked separately from the body, so an invisible spirit shown translucent still
            // gets no face.
            if (entity.isInvisible()) return;
            // Faces only show once the viewer's kaif is high enough.
            if (ClientKaifData.getKaifValue() < PageConfig.SPIRIT_FACE_KAIF.getAsInt()) return;

            // Each spirit's id shifts its blink phase by 13 ticks. It blinks for 3 of every 64
            // ticks. For example, id 1 blinks when tickCount % 64 is 51, 52 or 53.
            boolean blinking = (entity.tickCount + entity.getId() * 13) % BLINK_EVERY_TICKS < BLINK_TICKS;
            String face = SpiritFaces.name(entity.face(), entity.mood(), blinking);

            // Faces come from their own atlas in a separate translucent buffer, so the body
            // texture is not reused here.
            VertexConsumer buffer = buffers.getBuffer(RenderType.entityTranslucent(FACES));
            faces.render(getParentModel().head(), face, pose, buffer, packedLight, OverlayTexture.NO_OVERLAY);
        }
    }
}
