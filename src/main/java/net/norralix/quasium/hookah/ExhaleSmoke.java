package net.norralix.quasium.hookah;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.magic.SmokeTricks;
import net.norralix.quasium.mind.MindConfig;
import net.norralix.quasium.network.ModPackets;
import net.norralix.quasium.network.PacketSpawnSmoke;
import net.norralix.quasium.sound.ModSoundEvents;
import net.norralix.quasium.tea.SobrietySeals;
import net.norralix.quasium.util.SmokeColorUtil;

import org.jetbrains.annotations.Nullable;

/**
 * The exhale half of a puff: the smoke packet, coloured and thickened by the smoker's sickness, and a dry cough
 * once the smoker is sick enough.
 */
public final class ExhaleSmoke {
  private ExhaleSmoke() {
  }

  /**
   * Sends the exhaled smoke to the smoker and everyone tracking them, unless a smoke trick holds the exhale. The
   * density grows with sickness. A cough follows when {@link #coughs} says so.
   */
  public static void exhale(ServerPlayer smoker, @Nullable ModDataComponents.HookahBowlContents layers) {
    if (!SmokeTricks.holdsExhale(smoker)) {
      // Sickness scales the base density. For example, a density of 10 with sickness 0.5 rounds to
      // 15. A held exhale sends no smoke.
      int density = Math.round(SmokeColorUtil.smokeDensity(layers)
          * (1.0f + sickness(smoker)));
      ModPackets.sendToClientsTrackingEntityAndSelf(
          new PacketSpawnSmoke(smoker.getId(), smoker.getLookAngle(), color(smoker, layers), density),
          smoker);
    }
    // The cough does not depend on holdsExhale, so a held exhale can still cough.
    if (coughs(smoker)) {
      dryCough(smoker);
    }
  }

  /** The cloud's colour: the bowl's smoke colour blended toward a sickly tone by the smoker's sickness. */
  public static int color(ServerPlayer smoker, @Nullable ModDataComponents.HookahBowlContents layers) {
    // Sickness is the blend weight. A seal-covered smoker gets weight 0.
    return SmokeColorUtil.blend(SmokeColorUtil.colorForContents(layers), 12175674, sickness(smoker));
  }

  private static float sickness(ServerPlayer smoker) {
    // A sobriety seal zeroes sickness, which removes both the extra density and the colour shift.
    if (SobrietySeals.covers(smoker)) {
      return 0.0f;
    }
    return SmokeColorUtil.sickness(PlayerOverdoseData.windowShare(smoker),
        MindConfig.SICK_SMOKE_FROM_PCT.getAsInt());
  }

  /** Whether this puff gets a cough: the overdose window share is at or past the configured cough percentage and
   * no sobriety seal covers the smoker. */
  public static boolean coughs(ServerPlayer smoker) {
    return !SobrietySeals.covers(smoker)
        && PlayerOverdoseData.windowShare(smoker) * 100.0f >= MindConfig.SICK_COUGH_FROM_PCT.getAsInt();
  }

  /** The cough sound at the smoker's eyes and a few smoke particles just in front of the mouth. */
  private static void dryCough(ServerPlayer smoker) {
    // With a null player the sound reaches everyone nearby, the smoker included. Pitch varies
    // between 0.95 and 1.05.
    smoker.level().playSound(null, smoker.getX(), smoker.getEyeY(), smoker.getZ(),
        ModSoundEvents.DRY_COUGH.get(), SoundSource.PLAYERS,
        0.8f, 0.95f + smoker.getRandom().nextFloat() * 0.1f);
    // 0.4 blocks ahead along the look direction, in front of the face.
    Vec3 mouth = smoker.getEyePosition().add(smoker.getLookAngle().scale(0.4));
    smoker.serverLevel().sendParticles(ParticleTypes.SMOKE, mouth.x, mouth.y, mouth.z,
        3, 0.05, 0.05, 0.05, 0.01);
  }
}
