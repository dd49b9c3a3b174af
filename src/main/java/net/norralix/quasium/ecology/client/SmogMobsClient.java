/*
 * Client-side rendering setup for the two smog mobs. The layer-definition event registers each
 * model's body-layer factory under its LAYER key, and the renderer event binds each entity type to
 * a renderer that bakes that same key into its model. Every renderer pairs a fixed body texture
 * with an EyesLayer that draws a second eyes texture. Texture locations are resolved once, when
 * the class loads.
 */
package net.norralix.quasium.ecology.client;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.MobRenderer;
import net.minecraft.client.renderer.entity.layers.EyesLayer;
import net.minecraft.resources.ResourceLocation;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.ecology.DymnikEntity;
import net.norralix.quasium.ecology.GarevshchikEntity;
import net.norralix.quasium.ecology.SmogMobs;

import org.jetbrains.annotations.Nullable;

/**
 * How the smog mobs look: a {@link MobRenderer} and an {@link EyesLayer} per kind,
 * each with a model, a body texture and a glowing eyes texture.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmogMobsClient {

    /**
     * Built by texture(), so "dymnik_eyes" becomes quasium:textures/entity/dymnik_eyes.png.
     */
    private static final ResourceLocation DYMNIK = texture("dymnik");
    private static final ResourceLocation DYMNIK_EYES = texture("dymnik_eyes");
    private static final ResourceLocation GAREVSHCHIK = texture("garevshchik");
    private static final ResourceLocation GAREVSHCHIK_EYES = texture("garevshchik_eyes");

    private SmogMobsClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The get() calls resolve the registered entity types when this event fires; the
        // constructor reference is then called with a fresh context for each renderer the game
        // builds.
        event.registerEntityRenderer(SmogMobs.DYMNIK.get(), DymnikRenderer::new);
        event.registerEntityRenderer(SmogMobs.GAREVSHCHIK.get(), GarevshchikRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        // These keys must match the ones baked in the renderer constructors, or bakeLayer finds no
        // definition for the model.
        event.registerLayerDefinition(DymnikModel.LAYER, DymnikModel::createBodyLayer);
        event.registerLayerDefinition(GarevshchikModel.LAYER, GarevshchikModel::createBodyLayer);
    }

    private static ResourceLocation texture(String name) {
        return ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/" + name + ".png");
    }

    // ------------------------------------------------------------------ dymnik

    private static final class DymnikRenderer extends MobRenderer<DymnikEntity, DymnikModel> {

        private DymnikRenderer(EntityRendererProvider.Context context) {
            // 0.3F is the shadow radius; the garevshchik uses a wider 0.45F.
            super(context, new DymnikModel(context.bakeLayer(DymnikModel.LAYER)), 0.3F);
            // Only renderType is overridden; the eyes render type draws the texture glowing,
            // whatever the light.
            addLayer(new EyesLayer<>(this) {
                @Override
                public RenderType renderType() {
                    return RenderType.eyes(DYMNIK_EYES);
                }
            });
        }

        /**
         * Every dymnik shares the one texture, with no per-entity variants.
         */
        @Override
        public ResourceLocation getTextureLocation(DymnikEntity entity) {
            return DYMNIK;
        }

        /** Always drawn translucent, so the mob blends into the smoke around it. */
        @Override
        protected @Nullable RenderType getRenderType(
                DymnikEntity entity, boolean bodyVisible, boolean translucent, boolean glowing) {
            // The three flags are ignored, so invisibility and glowing never change the
            // translucent body pass.
            return RenderType.entityTranslucent(DYMNIK);
        }
    }

    // -------------------------------------------------------------- garevshchik

    private static final class GarevshchikRenderer extends MobRenderer<GarevshchikEntity, GarevshchikModel> {

        private GarevshchikRenderer(EntityRendererProvider.Context context) {
            super(context, new GarevshchikModel(context.bakeLayer(GarevshchikModel.LAYER)), 0.45F);
            addLayer(new EyesLayer<>(this) {
                @Override
                public RenderType renderType() {
                    return RenderType.eyes(GAREVSHCHIK_EYES);
                }
            });
        }

        /**
         * Unlike the dymnik, this renderer keeps MobRenderer's own choice of render type.
         */
        @Override
        public ResourceLocation getTextureLocation(GarevshchikEntity entity) {
            return GAREVSHCHIK;
        }
    }
}
