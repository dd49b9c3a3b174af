package net.norralix.quasium.magic.page;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;

/**
 * What a heart does. Every hook defaults to doing nothing; usesBlocks()
 * tells the dispatcher whether the heart wants area block hits at all.
 */
public interface HeartBehavior {

  /**
   * The heart's effect on a body.
   *
   * @param hit the hit at hand, with its strength
   * @param target the body struck
   */
  default void hitEntity(PageHit hit, LivingEntity target) {}

  /**
   * Whether this heart works on blocks.
   *
   * @return false for hearts that only affect bodies
   */
  default boolean usesBlocks() {
    // PageAction's hitBlock and its area sweep skip hearts that return false, but impactBlock
    // calls hitBlock on every heart regardless.
    return false;
  }

  /**
   * The heart's effect on one block.
   *
   * @param hit the hit at hand, with its strength
   * @param pos the block hit
   */
  default void hitBlock(PageHit hit, BlockPos pos) {}

  /**
   * The heart's effect on an area around a point.
   *
   * @param hit the hit at hand, with its strength
   * @param center the area's centre
   * @param radius the area's radius
   */
  default void pulse(PageHit hit, Vec3 center, float radius) {}
}
