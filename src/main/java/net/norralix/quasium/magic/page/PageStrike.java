package net.norralix.quasium.magic.page;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.page.effect.NoteMarks;
import net.norralix.quasium.magic.page.effect.Tolerance;
import net.norralix.quasium.magic.page.form.Quiet;
import net.norralix.quasium.particle.ModParticles;

/**
 * Where composed effects touch a living thing. The page's {@code chain} param says how many
 * jumps follow the hit; each goes to the nearest foe not yet struck, at a configured fraction
 * of the last hit's power, drawn as a particle trail in the spell's colour unless the cast is quiet.
 */
public final class PageStrike {

    private PageStrike() {}

    /**
     * The primary target is marked struck first so the chain never jumps back to it.
     */
    public static void hit(CastContext ctx, CompiledPage page, LivingEntity primary, float strength) {
        Set<UUID> struck = new HashSet<>();
        struck.add(primary.getUUID());
        strike(ctx, page, primary, strength);
        // The chain count is rounded, so 2.4 gives 2 jumps; zero or negative means no chain.
        chain(ctx, page, primary, strength, Math.round(page.param("chain", 0f)), struck);
    }

    private static void strike(CastContext ctx, CompiledPage page, LivingEntity target, float strength) {
        // Self pages skip the targeting check.
        boolean bearer = page.spell().form() == SpellForm.SELF;
        PageCatalog catalog = PageCatalog.get();
        List<Landing> landings = new ArrayList<>();
        for (String id : page.hearts()) {
            PageEffect effect = catalog.effect(id);
            HeartBehavior behavior = HeartEffects.get(id);
            // Hearts missing from the catalog or with no behavior are skipped silently.
            if (effect == null || behavior == null
                    || (!bearer && !PageTargets.accepts(effect.target(), ctx.caster(), target))) continue;
            landings.add(new Landing(effect, behavior));
        }
        // Tolerance is applied per note, before anything lands; world effects carry no note here.
        List<NoteType> notes = landings.stream().map(Landing::effect)
                .filter(e -> e.target() != PageTarget.WORLD).map(PageEffect::note).distinct().toList();
        // Tolerance is called once per strike with all distinct notes.
        Map<NoteType, Float> felt = Tolerance.strike(target, notes);
        for (Landing landing : landings)
            landing.behavior().hitEntity(new PageHit(ctx, page, landing.effect(),
                    strength * felt.getOrDefault(landing.effect().note(), 1f)), target);
        // Reactions and note marks run after every heart has landed.
        PageReactions.afterHit(ctx, page, target, strength);
        NoteMarks.afterHit(ctx, page, target, notes, strength);
    }

    private record Landing(PageEffect effect, HeartBehavior behavior) {}

    private static void chain(CastContext ctx, CompiledPage page, LivingEntity from, float strength,
            int jumps, Set<UUID> struck) {
        if (jumps <= 0) return;
        // Inflate grows the box on every axis, so the search area is a cube; the nearest target is
        // then picked by squared distance.
        double reach = PageConfig.CHAIN_REACH.get();
        LivingEntity next = ctx.level().getEntitiesOfClass(LivingEntity.class,
                        from.getBoundingBox().inflate(reach),
                        e -> e.isAlive() && !e.isSpectator() && !struck.contains(e.getUUID())
                                && PageTargets.accepts(PageTarget.FOE, ctx.caster(), e))
                .stream().min(Comparator.comparingDouble(from::distanceToSqr)).orElse(null);
        if (next == null) return;
        // The target is marked before recursing so later jumps skip it.
        struck.add(next.getUUID());
        // Power compounds per jump: 10 at 50% gives 5, then 2.5.
        float chained = strength * PageConfig.CHAIN_POWER_PCT.getAsInt() / 100f;
        if (!Quiet.of(ctx)) trail(ctx, page, from.getEyePosition(), next.getEyePosition());
        strike(ctx, page, next, chained);
        // Recursion depth is bounded by the jump count.
        chain(ctx, page, next, chained, jumps - 1, struck);
    }

    /** Server-sent particles between the two heads: a few points along the line, fixed in place. */
    private static void trail(CastContext ctx, CompiledPage page, Vec3 a, Vec3 b) {
        Vec3 step = b.subtract(a);
        // Two points per block, so 3 blocks gives 6 points, and always at least 1; i starts at 1,
        // so none is drawn at the source and the last sits at b.
        int points = Math.max(1, (int) (step.length() * 2.0));
        for (int i = 1; i <= points; i++) {
            Vec3 at = a.add(step.scale((double) i / points));
            ctx.level().sendParticles(ModParticles.noteSmoke(page.spell().color()),
                    at.x, at.y, at.z, 1, 0.02, 0.02, 0.02, 0.0);
        }
    }
}
