package net.norralix.quasium.magic.page;

import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.magic.CastContext;

/**
 * What an accord does when it sounds on a target.
 */
public interface AccordBehavior {

  /**
   * Plays this accord on a target.
   *
   * @param ctx the running cast
   * @param page the page being cast
   * @param accord the accord that sounds
   * @param target the body struck
   * @param strength how hard the accord lands here
   */
  void sound(CastContext ctx, CompiledPage page, Accord accord, LivingEntity target, float strength);
}
