/*
 * Client registrations for the sultan boss: the model layer, a renderer for the sultan, and an
 * invisible NoopRenderer for its ring entity. It also swaps in the sultan theme as the music
 * whenever the player is in the Smokelands and the boss overlay asks for music.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.entity.NoopRenderer;
import net.minecraft.sounds.Music;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.EntityRenderersEvent;
import net.neoforged.neoforge.client.event.SelectMusicEvent;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsSounds;
import net.norralix.quasium.smokelands.sultan.Sultans;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SultanClient {
/**
 * The theme Music is created once on first use and then reused for every later music selection.
 */
private static Music theme; private SultanClient() {}
@SubscribeEvent public static void registerLayers(EntityRenderersEvent.RegisterLayerDefinitions event) { event.registerLayerDefinition(SultanModel.LAYER, SultanModel::createBodyLayer); } @SubscribeEvent public static void registerRenderers(EntityRenderersEvent.RegisterRenderers event) { event.registerEntityRenderer(Sultans.SULTAN.get(), SultanRenderer::new); event.registerEntityRenderer(Sultans.RING.get(), NoopRenderer::new); }
/**
 * The Music is built with zero minimum and maximum delay and with replaceCurrentMusic set to true,
 * so it takes over from any track already playing.
 */
@SubscribeEvent public static void onSelectMusic(SelectMusicEvent event) { var minecraft = Minecraft.getInstance(); if (minecraft.level == null || !SmokelandsDimension.contains(minecraft.level) || !minecraft.gui.getBossOverlay().shouldPlayMusic()) return; if (theme == null) theme = new Music(SmokelandsSounds.SULTAN_THEME, 0, 0, true); event.overrideMusic(theme); }
}
