/*
 * Registers entity renderers for the three Smokelands mobs: the mist phantom, the tar slime and
 * the draft wisp.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.renderer.entity.SlimeRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.monster.Slime;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.mob.SmokelandsEntities;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmokelandsMobClient {
private SmokelandsMobClient() {} private static final ResourceLocation TAR_SLIME = SmokelandsDimension.id("textures/entity/tar_slime.png");
/**
 * The tar slime reuses the vanilla slime renderer through an anonymous subclass that overrides
 * only the texture, so its model and layers are those of a normal slime.
 */
@SubscribeEvent public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) { event.registerEntityRenderer(SmokelandsEntities.MIST_PHANTOM.get(), MistPhantomRenderer::new); event.registerEntityRenderer(SmokelandsEntities.TAR_SLIME.get(), context -> new SlimeRenderer(context) { @Override public ResourceLocation getTextureLocation(Slime slime) { return TAR_SLIME; } }); event.registerEntityRenderer(SmokelandsEntities.DRAFT_WISP.get(), WispRenderer::new); }
}
