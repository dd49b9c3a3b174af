/*
 * Client effects for the cinder storm. They apply only while raging(), meaning a level is loaded,
 * it is the Smokelands, and the network layer reports the storm. While it rages, the fog is pulled
 * in and tinted, ash particles spawn around the camera each tick, and one looping StormSound is
 * kept playing. That sound reads raging() every tick to fade itself in or out, then stops itself
 * once silent.
 */
package net.norralix.quasium.smokelands.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.resources.sounds.AbstractTickableSoundInstance;
import net.minecraft.client.resources.sounds.SoundInstance;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.ViewportEvent;
import net.norralix.quasium.progression.ConfigArgs;
import net.norralix.quasium.smokelands.SmokelandsConfig;
import net.norralix.quasium.smokelands.SmokelandsDimension;
import net.norralix.quasium.smokelands.SmokelandsNetwork;
import net.norralix.quasium.smokelands.SmokelandsSounds;

@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class StormClient {
private static final int ASH_PER_TICK = 8; private static final double ASH_REACH = 12.0; private StormClient() {}
private static StormSound sound; static boolean raging() { var minecraft = Minecraft.getInstance(); return minecraft.level != null && SmokelandsDimension.contains(minecraft.level) && SmokelandsNetwork.stormSeenByClient(); }
/**
 * The far plane is multiplied by the fraction kept: a synced cut of 40 keeps 0.6, so a far plane
 * of 100 becomes 60. The near plane is then capped at 20% of that, here 12. The event is cancelled
 * because NeoForge applies the changed distances only when it is cancelled.
 */
@SubscribeEvent public static void onFog(ViewportEvent.RenderFog event) { if (!raging()) return; float keep = 1.0F - ConfigArgs.synced(SmokelandsConfig.STORM_VISIBILITY_CUT_PCT) / 100.0F; event.setFarPlaneDistance(event.getFarPlaneDistance() * keep); event.setNearPlaneDistance(Math.min(event.getNearPlaneDistance(), event.getFarPlaneDistance() * 0.2F)); event.setCanceled(true); }
/**
 * Each channel keeps 60% of its value plus a warm offset, so a red of 0.5 becomes 0.5 × 0.6 + 0.12
 * = 0.42.
 */
@SubscribeEvent public static void onFogColor(ViewportEvent.ComputeFogColor event) { if (!raging()) return; event.setRed(event.getRed() * 0.6F + 0.12F); event.setGreen(event.getGreen() * 0.6F + 0.10F); event.setBlue(event.getBlue() * 0.6F + 0.08F); }
/**
 * The particle option sets the count: 8 per tick on ALL, 8 / 4 = 2 on DECREASED, and none on
 * MINIMAL. Particles land within 12 blocks of the eye on x and z, and between 3.6 below and 8.4
 * above it on y. A new StormSound starts whenever the last one is missing, has stopped, or is no
 * longer active in the sound manager.
 */
@SubscribeEvent public static void onClientTick(ClientTickEvent.Post event) { var minecraft = Minecraft.getInstance(); if (minecraft.isPaused() || minecraft.level == null) return; if (!raging()) return; Vec3 eye = minecraft.gameRenderer.getMainCamera().getPosition(); var random = minecraft.level.getRandom(); int count = switch (minecraft.options.particles().get()) { case ALL -> ASH_PER_TICK; case DECREASED -> ASH_PER_TICK / 4; case MINIMAL -> 0; }; for (int i = 0; i < count; i++) { double x = eye.x + (random.nextDouble() - 0.5) * 2.0 * ASH_REACH; double y = eye.y + (random.nextDouble() - 0.3) * ASH_REACH; double z = eye.z + (random.nextDouble() - 0.5) * 2.0 * ASH_REACH; minecraft.level.addParticle(random.nextBoolean() ? ParticleTypes.ASH : ParticleTypes.WHITE_ASH, x, y, z, 0.3, -0.02, 0.12); } if (sound == null || sound.isStopped() || !minecraft.getSoundManager().isActive(sound)) { sound = new StormSound(); minecraft.getSoundManager().play(sound); } }
// Looping storm ambience that fades in while the storm rages and fades out afterwards.
private static final class StormSound extends AbstractTickableSoundInstance {
/**
 * Each tick moves the volume by 0.7 / 40 = 0.0175, so a full fade in or out takes 40 ticks.
 */
private static final float FULL = 0.7F; private static final int FADE_TICKS = 40; private static final float FADE_STEP = FULL / FADE_TICKS;
private StormSound() { super(SmokelandsSounds.CINDER_STORM.get(), SoundSource.WEATHER, SoundInstance.createUnseededRandom());
// Looping with no delay keeps the ambience continuous for as long as the instance lives.
looping = true;
// The sound starts silent and fades in; canStartSilent returning true keeps the sound manager from
// skipping it at zero volume.
delay = 0; volume = 0.0F;
// Being relative with no attenuation, the sound plays at the listener at constant loudness rather
// than from a world position. Once the volume falls to zero after the storm, stop() ends it, and
// the client tick creates a fresh instance if the storm returns.
relative = true; attenuation = Attenuation.NONE; } @Override public boolean canStartSilent() { return true; } @Override public void tick() { volume = Math.min(FULL, volume + (StormClient.raging() ? FADE_STEP : -FADE_STEP)); if (volume <= 0.0F) stop(); }
}
}
