package net.norralix.quasium.magic.page;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;

/** Brings flying bodies down: pulls them toward the ground and takes away player flight. */
public final class Grounding {

  /**
   * Vertical speed that grounded non-player fliers are pushed down to every tick.
   */
  private static final double GROUNDED_FALL = -0.4;

  private Grounding() {}

  /**
   * Whether this body is holding itself up in the air.
   *
   * @param entity the body in question
   *
   * @return true for flying players, and for mobs without gravity or airborne and not falling
   */
  public static boolean flies(LivingEntity entity) {
    // Players fly only through abilities or elytra; gravity and ground checks don't apply to them.
    if (entity instanceof Player player) {
      return player.getAbilities().flying || player.isFallFlying();
    }
    // airborne mobs count as flying unless they are already falling or in water
    return entity.isNoGravity()
        || (!entity.onGround() && entity.getDeltaMovement().y > -0.1 && !entity.isInWater());
  }

  /**
   * Makes a flying body fall at least this fast. Bodies that don't fly, and
   * creative or spectator players, are left alone.
   *
   * @param entity the body to weigh down
   * @param speed the least downward speed, in blocks per tick
   */
  public static void pull(LivingEntity entity, float speed) {
    if (!flies(entity) || immune(entity)) {
      return;
    }
    Vec3 motion = entity.getDeltaMovement();
    // speed is positive: 0.8 sets y to at most -0.8, and a faster fall already under way is kept.
    entity.setDeltaMovement(motion.x, Math.min(motion.y, -speed), motion.z);
    // Makes the server send the new velocity to the client.
    entity.hurtMarked = true;
  }

  /**
   * Pulls the body down, ends player flight and applies the grounded effect
   * for the given time.
   *
   * @param entity the body to bring down
   * @param pullDown the least downward speed, in blocks per tick
   * @param ticks how long the grounding holds
   */
  public static void ground(LivingEntity entity, float pullDown, int ticks) {
    // Checked here too so immune players don't get the grounded effect.
    if (immune(entity)) {
      return;
    }
    // Pull must come before dropFlight: once a player's flight is dropped, flies() is false and
    // pull would do nothing.
    pull(entity, pullDown);
    dropFlight(entity);
    entity.addEffect(new MobEffectInstance(PageRegistry.GROUNDED, ticks, 0));
  }

  /** Creative and spectator players are never grounded. */
  private static boolean immune(LivingEntity entity) {
    return entity instanceof Player player && (player.isCreative() || player.isSpectator());
  }

  /**
   * Stops elytra gliding and ability flight. Server players only.
   */
  private static void dropFlight(LivingEntity entity) {
    // Only server players are touched; ability changes have to be sent from the server side.
    if (!(entity instanceof ServerPlayer player)) {
      return;
    }
    if (player.isFallFlying()) {
      player.stopFallFlying();
    }
    if (player.getAbilities().flying) {
      player.getAbilities().flying = false;
      // Sends the changed abilities to the client, which would otherwise keep flying.
      player.onUpdateAbilities();
    }
  }

  /**
   * The grounded effect: while it lasts, player flight is taken away every
   * tick and other fliers are pushed down.
   */
  public static class GroundedEffect extends MobEffect {

    public GroundedEffect() {
      super(MobEffectCategory.HARMFUL, 0x4A3A2A);
    }

    @Override
    public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
      // True every tick, so flight is taken away again as soon as it is regained.
      return true;
    }

    @Override
    public boolean applyEffectTick(LivingEntity entity, int amplifier) {
      if (immune(entity)) {
        // Returning true keeps the effect running; false would end it early.
        return true;
      }
      dropFlight(entity);
      // players are handled by dropping their flight; other fliers are pushed down
      if (!(entity instanceof Player) && flies(entity)) {
        Vec3 motion = entity.getDeltaMovement();
        // The fixed GROUNDED_FALL is used here, not a heart's pull_down param.
        entity.setDeltaMovement(motion.x, Math.min(motion.y, GROUNDED_FALL), motion.z);
        entity.hurtMarked = true;
      }
      return true;
    }
  }
}
