/*
 * Registers client-side rendering for the Calloud golem entity. NeoForge calls the two static
 * handlers during client start-up: one binds the body model's layer location to its mesh builder,
 * and the other binds the golem entity type to its renderer constructor.
 */
package net.norralix.quasium.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.client.renderer.entity.CalloudGolemModel;
import net.norralix.quasium.client.renderer.entity.CalloudGolemRenderer;
import net.norralix.quasium.golem.CalloudGolems;

/** Client layer and renderer registration for the Calloud golem entity. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class CalloudGolemClient {
    /**
     * Only holds static event handlers, so it is never instantiated.
     */
    private CalloudGolemClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The entity type's supplier is resolved here, so its registration must already be done
        // when renderers are registered.
        event.registerEntityRenderer(CalloudGolems.CALLOUD_GOLEM.get(), CalloudGolemRenderer::new);
    }

    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(CalloudGolemModel.LAYER, CalloudGolemModel::createBodyLayer);
    }
}
