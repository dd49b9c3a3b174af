package net.norralix.quasium.magic.page;

import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectCategory;
import net.minecraft.world.entity.LivingEntity;

/**
 * Smoke in the lungs: amplifier + 1 damage every second. Healing is blocked meanwhile (see
 * {@link PageEvents}).
 */
public class ChokingEffect extends MobEffect {

  private static final int TICKS_PER_SECOND = 20;

  public ChokingEffect() {
    super(MobEffectCategory.HARMFUL, 0x5A5A5A);
  }

  @Override
  public boolean shouldApplyEffectTickThisTick(int duration, int amplifier) {
    return duration % TICKS_PER_SECOND == 0;
  }

  @Override
  public boolean applyEffectTick(LivingEntity entity, int amplifier) {
    entity.hurt(entity.damageSources().drown(), amplifier + 1);
    return true;
  }
}
