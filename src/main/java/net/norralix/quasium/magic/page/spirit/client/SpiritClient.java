/*
 * Registers the hookah spirit's client rendering on the NeoForge client event bus: the entity
 * renderer for the spirit type, and the two model layers that renderer needs.
 */
package net.norralix.quasium.magic.page.spirit.client;

import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.magic.page.spirit.SpiritRegistry;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SpiritClient {

    private SpiritClient() {}

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerEntityRenderer(SpiritRegistry.HOOKAH_SPIRIT.get(), HookahSpiritRenderer::new);
    }

    /**
     * The renderer's constructor bakes HookahSpiritModel.LAYER and SpiritFaces.LAYER, so each of
     * those layers needs a definition registered here.
     */
    @SubscribeEvent
    public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) {
        event.registerLayerDefinition(HookahSpiritModel.LAYER, HookahSpiritModel::createBodyLayer);
        event.registerLayerDefinition(SpiritFaces.LAYER, SpiritFaces::createFaceLayer);
    }
}
