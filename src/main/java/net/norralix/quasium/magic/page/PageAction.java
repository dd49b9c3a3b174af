package net.norralix.quasium.magic.page;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.SpellAction;

/**
 * One action serving every page spell; the cast's spell id tells which
 * compiled page to run.
 */
public final class PageAction implements SpellAction {

  public static final String ID = "page";

  /** The action's one instance - it keeps no state of its own. */
  public static final PageAction INSTANCE = new PageAction();

  /**
   * Widest pulse radius for which blocks inside the area are hit too.
   */
  private static final int MAX_BLOCK_RADIUS = 8;

  private PageAction() {}

  /** Strikes a single body with the page at full strength. */
  @Override
  public void hitEntity(CastContext ctx, LivingEntity target) {
    // Unknown spell ids do nothing here and in every other hook.
    CompiledPage page = PageSpells.get(ctx.spellId());
    if (page != null) {
      PageStrike.hit(ctx, page, target, 1.0F);
    }
  }

  /**
   * Whether any of the page's hearts works on blocks.
   */
  @Override
  public boolean usesBlocks(CastContext ctx) {
    CompiledPage page = PageSpells.get(ctx.spellId());
    if (page == null) {
      return false;
    }
    for (String id : page.hearts()) {
      HeartBehavior behavior = HeartEffects.get(id);
      if (behavior != null && behavior.usesBlocks()) {
        return true;
      }
    }
    return false;
  }

  /** Hits a block with every heart that works on blocks. */
  @Override
  public void hitBlock(CastContext ctx, BlockPos pos) {
    CompiledPage page = PageSpells.get(ctx.spellId());
    if (page == null) {
      return;
    }
    // Unlike impactBlock, hearts that don't use blocks are skipped.
    forEachHeart(ctx, page, 1.0F, (hit, behavior) -> {
      if (behavior.usesBlocks()) {
        behavior.hitBlock(hit, pos);
      }
    });
  }

  /** Hits the block where the spell lands with every heart. */
  @Override
  public void impactBlock(CastContext ctx, BlockPos pos) {
    CompiledPage page = PageSpells.get(ctx.spellId());
    if (page == null) {
      return;
    }
    forEachHeart(ctx, page, 1.0F, (hit, behavior) -> behavior.hitBlock(hit, pos));
  }

  /**
   * Strikes every living body in the cloud at the page's cloud strength.
   */
  @Override
  public void cloudTick(CastContext ctx, Vec3 center, float radius, List<LivingEntity> inside) {
    CompiledPage page = PageSpells.get(ctx.spellId());
    if (page == null) {
      return;
    }
    // cloud_strength comes from the spell's params and is the same for every body; the caster is
    // not excluded here, unlike in pulse.
    float strength = page.param("cloud_strength", 1.0F);
    for (LivingEntity target : inside) {
      if (target.isAlive() && !target.isSpectator()) {
        PageStrike.hit(ctx, page, target, strength);
      }
    }
  }

  /**
   * One beat over an area: strikes every living body in the radius except
   * the caster, lets each heart pulse at the centre, and - for small enough
   * radii and pages with block hearts - hits the blocks in the area as well.
   */
  @Override
  public void pulse(CastContext ctx, Vec3 center, float radius) {
    CompiledPage page = PageSpells.get(ctx.spellId());
    if (page == null) {
      return;
    }
    List<LivingEntity> around = ctx.level().getEntitiesOfClass(
        LivingEntity.class,
        new AABB(center, center).inflate(radius),
        target -> target.isAlive()
            && !target.isSpectator()
            && !ctx.isCaster(target)
            && target.distanceToSqr(center) <= radius * radius
    );
    // Bodies are struck before the hearts pulse.
    around.forEach(target -> PageStrike.hit(ctx, page, target, 1.0F));
    forEachHeart(ctx, page, 1.0F, (hit, behavior) -> behavior.pulse(hit, center, radius));

    // Above 8 no blocks are hit. At radius 8 the sweep already checks 17 × 5 × 17 = 1445
    // positions.
    if (radius > MAX_BLOCK_RADIUS || !usesBlocks(ctx)) {
      return;
    }
    BlockPos origin = BlockPos.containing(center);
    // Rounds half up: radius 2.4 gives 2, and 2.5 gives 3.
    int reach = Math.round(radius);
    // Only five layers, two below to two above the centre, are swept.
    for (BlockPos pos : BlockPos.betweenClosed(
        origin.offset(-reach, -2, -reach),
        origin.offset(reach, 2, reach)
    )) {
      // The distance counts height too, so at reach 1 the layers two blocks up and down fall
      // outside.
      if (pos.distSqr(origin) <= (double) reach * reach) {
        // betweenClosed hands back one reused mutable position, so a copy is passed on.
        hitBlock(ctx, pos.immutable());
      }
    }
  }

  /** Casts the page on the caster and lets every heart pulse around them. */
  public void self(CastContext ctx) {
    CompiledPage page = PageSpells.get(ctx.spellId());
    // Without a caster nothing happens.
    if (page == null || ctx.caster() == null) {
      return;
    }
    PageStrike.hit(ctx, page, ctx.caster(), 1.0F);
    Vec3 center = ctx.caster().position();
    forEachHeart(
        ctx,
        page,
        1.0F,
        (hit, behavior) -> behavior.pulse(hit, center, hit.param("radius", 4.0F))
    );
  }

  /**
   * Walks a page's hearts in order, calling back for each one that has both
   * a catalog entry and a registered behaviour.
   *
   * @param ctx the running cast
   * @param page whose hearts are walked
   * @param strength the strength each hit carries
   * @param call what to do with each heart's hit
   */
  private static void forEachHeart(
      CastContext ctx, CompiledPage page, float strength, HeartCall call
  ) {
    PageCatalog catalog = PageCatalog.get();
    for (String id : page.hearts()) {
      PageEffect effect = catalog.effect(id);
      HeartBehavior behavior = HeartEffects.get(id);
      // Hearts missing from the catalog or from the behaviours are skipped without notice.
      if (effect != null && behavior != null) {
        call.run(new PageHit(ctx, page, effect, strength), behavior);
      }
    }
  }

  @FunctionalInterface
  private interface HeartCall {

    void run(PageHit hit, HeartBehavior behavior);
  }
}
