package net.norralix.quasium.hookah;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.network.PacketStopHookahPuffSoundClient;
import net.norralix.quasium.particle.ModParticles;
import net.norralix.quasium.sound.ModSoundEvents;

/**
 * Player-facing hookah signals: action-bar messages plus sounds and particles at the top of the hookah.
 */
public final class HookahSignals {
  private HookahSignals() {
  }

  /** The hookah is ready: a hiss, smoke and a few small flames at the top, server-side so everyone nearby
   * sees and hears it. */
  public static void ready(ServerLevel level, Vec3 smoke) {
    // A null player makes the sound audible to everyone nearby.
    level.playSound(null, smoke.x, smoke.y, smoke.z,
        ModSoundEvents.CALLOUD_HISS.get(), SoundSource.BLOCKS, 0.7f, 1.15f);
    level.sendParticles(ParticleTypes.SMOKE, smoke.x, smoke.y, smoke.z, 10, 0.12, 0.08, 0.12, 0.01);
    level.sendParticles(ParticleTypes.SMALL_FLAME, smoke.x, smoke.y, smoke.z, 3, 0.08, 0.02, 0.08, 0.0);
  }

  /** Shows the {@code quasium.message.<key>} message on the smoker's action bar. */
  public static void unlit(ServerPlayer smoker, String key) {
    // true sends the text to the action bar, not chat.
    smoker.displayClientMessage(Component.translatable("quasium.message." + key), true);
  }

  /** A refused puff: the message, plus telling the client to stop its puff sound. */
  public static void refuse(ServerPlayer smoker, String key) {
    unlit(smoker, key);
    // Only the refused smoker is told to stop the puff sound. Nearby players get nothing.
    PacketDistributor.sendToPlayer(smoker, new PacketStopHookahPuffSoundClient());
  }

  /** The peak effect at the top plus a peak message for the smoker. */
  public static void peak(ServerPlayer smoker, Vec3 smoke) {
    // Everyone nearby sees and hears the effect, but only the smoker gets the message.
    peak(smoker.serverLevel(), smoke);
    smoker.displayClientMessage(Component.translatable("quasium.hookah.peak"), true);
  }

  /** Level-wide peak effect: a brewing sound, cosy smoke and happy-villager particles at the top. */
  public static void peak(ServerLevel level, Vec3 smoke) {
    level.playSound(null, smoke.x, smoke.y, smoke.z,
        SoundEvents.BREWING_STAND_BREW, SoundSource.BLOCKS, 0.8f, 1.2f);
    level.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE, smoke.x, smoke.y + 0.2, smoke.z,
        6, 0.15, 0.1, 0.15, 0.02);
    level.sendParticles(ParticleTypes.HAPPY_VILLAGER, smoke.x, smoke.y, smoke.z,
        5, 0.25, 0.15, 0.25, 0.0);
  }

  public static void tail(ServerPlayer smoker) {
    // The number 5 is passed as the message's only argument.
    smoker.displayClientMessage(Component.translatable("quasium.hookah.tail", 5), true);
  }

  public static void overheat(ServerPlayer smoker) {
    smoker.displayClientMessage(Component.translatable("quasium.hookah.overheat"), true);
  }

  /**
   * A row change's flavour signal: a burst of tinted note smoke ({@link ModParticles#noteSmoke}) above the top,
   * plus an action-bar line naming the old and the new flavour.
   */
  public static void flavorChanged(ServerPlayer smoker, Vec3 smoke, String fromFlavor, String toFlavor, int noteColor) {
    // Sixteen particles 0.2 above the top, spread about 0.2 sideways.
    smoker.serverLevel().sendParticles(ModParticles.noteSmoke(noteColor),
        smoke.x, smoke.y + 0.2, smoke.z, 16, 0.2, 0.15, 0.2, 0.01);
    // Flavour names come from quasium.flavor.<flavor>. BowlLayers only calls this with two known,
    // differing flavours.
    smoker.displayClientMessage(Component.translatable("quasium.hookah.flavor_changed",
        Component.translatable("quasium.flavor." + fromFlavor),
        Component.translatable("quasium.flavor." + toFlavor)), true);
  }
}
