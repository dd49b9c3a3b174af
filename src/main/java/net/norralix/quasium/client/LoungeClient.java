/*
 * Client-only subscriber that, when the renderer registration event fires, binds a renderer to the
 * low table block entity type and a no-op renderer to the seat entity type.
 */
package net.norralix.quasium.client;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.client.renderer.blockentity.LowTableRenderer;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class LoungeClient {

    private LoungeClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        event.registerBlockEntityRenderer(LoungeBlocks.LOW_TABLE_BE.get(), LowTableRenderer::new);
        // The seat entity gets NoopRenderer, so it exists in the world but draws nothing.
        event.registerEntityRenderer(LoungeBlocks.SEAT.get(), NoopRenderer::new);
    }
}
