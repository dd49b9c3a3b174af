package net.norralix.quasium.magic.page.form;

import java.util.Comparator;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Enemy;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.page.PageTarget;
import net.norralix.quasium.magic.page.PageTargets;

import org.jetbrains.annotations.Nullable;

/**
 * The single reading of the {@code "lurk"} knob in a composed page, shared by every form that lurks.
 */
public final class Lurk {

	private Lurk() {
	}

	/** The lurk time in ticks, from the knob's seconds: 0 means no lurking. */
	public static int ticks(CastContext ctx) {
		// Seconds to ticks, rounded: 1.5 becomes 30. Anything under 0.025 seconds rounds to 0,
		// which means no lurking.
		return Math.round(ctx.param("lurk", 0f) * 20f);
	}

	public static double reach() {
		// Read on every call, so a config reload applies to the next check.
		return FormConfig.LURK_REACH.get();
	}

	/** The foe closest to {@code from} inside {@code area}, or {@code null} — what wakes a lurking form. */
	@Nullable
	public static LivingEntity foe(CastContext ctx, AABB area, Vec3 from) {
		// Only bodies that are both inside area and pass wakes count. The nearest is measured from
		// from, not from the centre of area.
		return ctx.level()
				.getEntitiesOfClass(LivingEntity.class, area, target -> wakes(ctx, target))
				.stream()
				.min(Comparator.comparingDouble(target -> target.distanceToSqr(from)))
				.orElse(null);
	}

	private static boolean wakes(CastContext ctx, LivingEntity target) {
		// Only monsters and players wake a form, and only those PageTargets accepts as foes of the
		// caster.
		return target.isAlive()
				&& !target.isSpectator()
				&& (target instanceof Enemy || target instanceof Player)
				&& PageTargets.accepts(PageTarget.FOE, ctx.caster(), target);
	}
}
