/*
 * Sets up client rendering for the smoke warden golem. It registers the warden model's body layer
 * definition, then binds renderers to the warden entity and its shot entity. Both handlers are
 * annotated subscriptions that run only on the client.
 */
package net.norralix.quasium.client;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.client.renderer.entity.SmokeWardenModel;
import net.norralix.quasium.client.renderer.entity.SmokeWardenRenderer;
import net.norralix.quasium.golem.WardenGolems;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class WardenClient {

	private WardenClient() {
	}

	@SubscribeEvent
	public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		event.registerLayerDefinition(SmokeWardenModel.LAYER, SmokeWardenModel::createBodyLayer);
	}

	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(WardenGolems.SMOKE_WARDEN.get(), SmokeWardenRenderer::new);
		// The shot gets a no-op renderer, so it has no visible model of its own.
		event.registerEntityRenderer(WardenGolems.WARDEN_SHOT.get(), NoopRenderer::new);
	}
}
