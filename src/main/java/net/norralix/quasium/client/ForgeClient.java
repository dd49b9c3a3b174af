package net.norralix.quasium.client;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.draft.ForgeBlocks;

/** Client-only entity renderers for the forge blocks. */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ForgeClient {

    private ForgeClient() {}

    /**
     * Every entity type needs a renderer registered on the client. NoopRenderer fills that slot
     * without drawing anything.
     */
    @SubscribeEvent
    public static void onEntityRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // The smoke shot draws no model of its own
        event.registerEntityRenderer(ForgeBlocks.SMOKE_SHOT.get(), NoopRenderer::new);
    }
}
