package net.norralix.quasium.magic.page.form;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;

/**
 * Client-only rendering for the entities registered by this package, kept out of {@link
 * PageFormRegistry} so the common type-registration class can load on the physical server too.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class FormClient {

	private FormClient() {
	}

	/**
	 * Each registered entity type needs a client renderer. NoopRenderer draws nothing for the
	 * veil. This class is client-only, so it is the place for that.
	 */
	@SubscribeEvent
	public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
		// A veil has no model of its own.
		event.registerEntityRenderer(PageFormRegistry.SMOKE_VEIL.get(), NoopRenderer::new);
	}
}
