package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.client.renderer.entity.ClayGolemModel;
import net.norralix.quasium.client.renderer.entity.ClayGolemRenderer;
import net.norralix.quasium.golem.ClayGolems;

/** Client wiring for the clay golem: its body model and its renderer. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ClayGolemClient {
    /**
     * Only holds static event handlers, so it is never instantiated.
     */
    private ClayGolemClient() {
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(ClayGolemModel.LAYER, ClayGolemModel::createBodyLayer);
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The golem entity type supplier is resolved here, so that type must be registered before
        // renderers are.
        event.registerEntityRenderer(ClayGolems.CLAY_GOLEM.get(), ClayGolemRenderer::new);
    }
}
