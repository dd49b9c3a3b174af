/*
 * Hooks the client mod bus registrations together: the research-table menu gets its screen, the
 * two mind entities get their renderers, and the smoke phantom's model layer is registered. Each
 * handler is a static method on this holder class, called once by the event bus when its
 * registration event fires.
 */
package net.norralix.quasium.mind.client;

import net.minecraft.client.model.PhantomModel;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;
import net.norralix.quasium.mind.MindRegistry;

/** Client wiring: menu screens, entity renderers and model layers. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class MindClient {

	private MindClient() {}

	@SubscribeEvent
	public static void onRegisterScreens(RegisterMenuScreensEvent event) {
		// Binds the research-table menu type to ResearchTableScreen, so opening that menu from the
		// server shows this screen.
		event.register(MindRegistry.RESEARCH_TABLE_MENU.get(),
				(menu, inventory, title) -> new ResearchTableScreen(menu, inventory, title));
	}

	@SubscribeEvent
	public static void onRegisterRenderers(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(MindRegistry.SMOKE_PHANTOM.get(), SmokePhantomRenderer::new);
		event.registerEntityRenderer(MindRegistry.HOOKAH_GHOST.get(), HookahGhostRenderer::new);
	}

	@SubscribeEvent
	public static void onRegisterLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
		// The smoke phantom reuses the vanilla phantom body model for its layer. No layer is
		// registered here for the hookah ghost.
		event.registerLayerDefinition(SmokePhantomRenderer.LAYER, PhantomModel::createBodyLayer);
	}
}
