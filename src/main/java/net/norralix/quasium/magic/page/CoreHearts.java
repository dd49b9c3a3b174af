package net.norralix.quasium.magic.page;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.tags.EntityTypeTags;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.animal.AbstractGolem;
import net.minecraft.world.level.block.BaseFireBlock;
import net.norralix.quasium.effect.ModEffects;

/**
 * The six built-in heart behaviours.
 */
public final class CoreHearts {

  private CoreHearts() {}

  /** Registers the six built-in hearts. */
  static void registerAll() {
    // These ids are the keys page hearts are looked up by.
    HeartEffects.register("frost", new Frost());
    HeartEffects.register("heat", new Heat());
    HeartEffects.register("healing", new Healing());
    HeartEffects.register("soak", new Soak());
    HeartEffects.register("heaviness", new Heaviness());
    HeartEffects.register("choke", new Choke());
  }

  /**
   * Whether the body breathes - undead and golems don't.
   *
   * @param entity the living body in question
   *
   * @return true where the body needs air
   */
  static boolean breathes(LivingEntity entity) {
    // Only undead and golems are left out; every other living body counts as breathing.
    return !entity.getType().is(EntityTypeTags.UNDEAD) && !(entity instanceof AbstractGolem);
  }

  /**
   * Whether the body is wet - soaked, or in water, rain or bubbles.
   *
   * @param entity the living body in question
   *
   * @return true where the body counts as wet
   */
  public static boolean isWet(LivingEntity entity) {
    // The soaked effect counts as wet even on dry ground.
    return entity.hasEffect(PageRegistry.SOAKED) || entity.isInWaterRainOrBubble();
  }

  /** Sends a burst of particles around the body. */
  private static void puff(PageHit hit, LivingEntity target, ParticleOptions particle, int count) {
    // Burst sits at 60% of the body's height, spread half its width sideways and a third of its
    // height up and down.
    hit.level().sendParticles(
        particle,
        target.getX(), target.getY(0.6), target.getZ(),
        count,
        target.getBbWidth() / 2.0F, target.getBbHeight() / 3.0F, target.getBbWidth() / 2.0F,
        0.02
    );
  }

  /** Damage, slowness and freezing; fire-immune and cold-sensitive mobs take extra damage. */
  private static final class Frost implements HeartBehavior {

    @Override
    public void hitEntity(PageHit hit, LivingEntity target) {
      float damage = hit.param("damage", 2.0F);
      if (target.fireImmune() || target.getType().is(EntityTypeTags.FREEZE_HURTS_EXTRA_TYPES)) {
        // Applied once even when a mob is both fire-immune and hurt extra by freezing.
        damage *= hit.param("fire_mob_multiplier", 2.0F);
      }
      hit.damage(target, damage);
      // slow_level is 1-based: the default 3 becomes amplifier 2.
      target.addEffect(new MobEffectInstance(
          MobEffects.MOVEMENT_SLOWDOWN,
          hit.ticks("slow_seconds", 4.0F),
          Math.round(hit.param("slow_level", 3.0F)) - 1
      ));
      // Push frozen ticks past the threshold so the vanilla freeze takes hold.
      if (target.canFreeze()) {
        // Frozen ticks thaw two per tick outside powder snow, so the time past the threshold is
        // doubled to last about freeze_seconds.
        int frozen = target.getTicksRequiredToFreeze() + hit.ticks("freeze_seconds", 3.0F) * 2;
        // Math.max keeps a deeper freeze already in place.
        target.setTicksFrozen(Math.max(target.getTicksFrozen(), frozen));
      }
      CoreHearts.puff(hit, target, ParticleTypes.SNOWFLAKE, 10);
    }
  }

  /** Damage and burning; wet targets take less damage and don't catch fire. */
  private static final class Heat implements HeartBehavior {

    @Override
    public void hitEntity(PageHit hit, LivingEntity target) {
      float damage = hit.param("damage", 3.0F);
      if (CoreHearts.isWet(target)) {
        damage *= hit.param("wet_multiplier", 0.5F);
      }
      hit.damage(target, damage);
      // Wet targets still take the reduced damage but never catch fire.
      if (!CoreHearts.isWet(target)) {
        target.igniteForTicks(hit.ticks("burn_seconds", 4.0F));
      }
    }

    /**
     * Places fire in an empty spot, but only where no neighbouring block
     * is flammable, so the fire can't spread.
     */
    @Override
    public void hitBlock(PageHit hit, BlockPos pos) {
      // Only empty spots where vanilla fire could stand are used.
      if (!hit.level().isEmptyBlock(pos)
          || !BaseFireBlock.canBePlacedAt(hit.level(), pos, Direction.UP)) {
        return;
      }
      // All six sides are checked, including above and below.
      for (Direction side : Direction.values()) {
        BlockPos neighbour = pos.relative(side);
        if (hit.level().getBlockState(neighbour).isFlammable(hit.level(), neighbour, side.getOpposite())) {
          return;
        }
      }
      // getState picks the fire that fits the block beneath, such as soul fire.
      hit.level().setBlockAndUpdate(pos, BaseFireBlock.getState(hit.level(), pos));
    }
  }

  /** Mending for the living, damage for the undead. */
  private static final class Healing implements HeartBehavior {

    @Override
    public void hitEntity(PageHit hit, LivingEntity target) {
      float amount = hit.param("heal", 4.0F);
      // Undead take the raw heal value as damage; the power factor below scales healing only.
      if (target.getType().is(EntityTypeTags.UNDEAD)) {
        hit.damage(target, amount);
        return;
      }
      // the strength of the casting scales the healing
      target.heal(amount * hit.power());
      CoreHearts.puff(hit, target, ParticleTypes.HEART, 3);
    }
  }

  /** Puts out fire and leaves the target soaked. */
  private static final class Soak implements HeartBehavior {

    @Override
    public void hitEntity(PageHit hit, LivingEntity target) {
      // Fire is cleared first, and the soaked effect then keeps Heat from igniting the target
      // while it lasts.
      target.clearFire();
      target.addEffect(new MobEffectInstance(
          PageRegistry.SOAKED,
          hit.ticks("wet_seconds", 6.0F),
          0
      ));
      CoreHearts.puff(hit, target, ParticleTypes.SPLASH, 12);
    }
  }

  /** Slows and weighs the target down, pulling fliers toward the ground. */
  private static final class Heaviness implements HeartBehavior {

    @Override
    public void hitEntity(PageHit hit, LivingEntity target) {
      // Slowness and heaviness share one duration.
      int ticks = hit.ticks("effect_seconds", 3.0F);

      target.addEffect(new MobEffectInstance(
          MobEffects.MOVEMENT_SLOWDOWN,
          ticks,
          Math.round(hit.param("slow_level", 2.0F)) - 1
      ));
      target.addEffect(new MobEffectInstance(
          ModEffects.HEAVY, ticks,
          0
      ));
      // Grounding.pull only moves bodies that fly; walkers are not pushed down.
      Grounding.pull(target, hit.param("pull_down", 0.8F));
    }
  }

  /**
   * Chokes creatures that breathe; under water the choking is stronger.
   */
  private static final class Choke implements HeartBehavior {

    @Override
    public void hitEntity(PageHit hit, LivingEntity target) {
      // Non-breathers get nothing, not even particles.
      if (!CoreHearts.breathes(target)) {
        return;
      }
      // the casting's power scales the amplifier
      int amplifier = Math.round(hit.param("damage_per_second", 1.0F) * hit.power()) - 1;
      if (target.isUnderWater()) {
        // Under water 0 becomes 1 and 1 becomes 3; a negative amplifier stays negative and is
        // clamped to 0 below.
        amplifier = amplifier * 2 + 1;
      }
      target.addEffect(new MobEffectInstance(
          PageRegistry.CHOKING,
          hit.flatTicks("choke_seconds", 5.0F),
          Math.max(0, amplifier)
      ));
      CoreHearts.puff(hit, target, ParticleTypes.SMOKE, 8);
    }
  }
}
