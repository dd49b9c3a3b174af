package net.norralix.quasium.client;

import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.block.LoungeBlocks;
import net.norralix.quasium.client.renderer.blockentity.LowTableRenderer;

/**
 * Client-only subscriber, so the renderer classes are only referenced on the client.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class LoungeClient {

    private LoungeClient() {
    }

    @SubscribeEvent
    public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) {
        // Raw casts let the registry values pass where the generic entity type parameters would
        // otherwise not match.
        event.registerBlockEntityRenderer((BlockEntityType) LoungeBlocks.LOW_TABLE_BE.get(), LowTableRenderer::new);
        // NoopRenderer draws nothing, so seat entities have no visible model.
        event.registerEntityRenderer((EntityType) LoungeBlocks.SEAT.get(), NoopRenderer::new);
    }
}
