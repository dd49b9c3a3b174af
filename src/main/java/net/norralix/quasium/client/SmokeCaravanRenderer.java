/*
 * Draws the smoke caravan entity on the client with the vanilla wandering trader renderer,
 * changing only its texture. The static handler, subscribed through the annotation on the client
 * side only, binds this renderer's constructor to the registered caravan entity type, so every
 * caravan entity is drawn with the trader model and the skin below.
 */
package net.norralix.quasium.client;

import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.WanderingTraderRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.npc.WanderingTrader;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.selection.SelectionRegistry;

/** Reuses the Wandering Trader model with its own skin. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmokeCaravanRenderer extends WanderingTraderRenderer {

	private static final ResourceLocation SKIN =
			ResourceLocation.fromNamespaceAndPath("quasium", "textures/entity/smoke_caravan.png");

	public SmokeCaravanRenderer(EntityRendererProvider.Context context) {
		super(context);
	}

	/**
	 * Returns the same skin for every trader this renderer draws, whatever that trader's state.
	 */
	@Override
	public ResourceLocation getTextureLocation(WanderingTrader trader) {
		return SKIN;
	}

	@SubscribeEvent
	public static void register(EntityRenderersEvent.RegisterRenderers event) {
		event.registerEntityRenderer(SelectionRegistry.SMOKE_CARAVAN.get(), SmokeCaravanRenderer::new);
	}
}
