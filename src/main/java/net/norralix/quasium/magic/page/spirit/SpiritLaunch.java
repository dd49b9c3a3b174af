package net.norralix.quasium.magic.page.spirit;

import java.util.Comparator;
import java.util.List;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.magic.CastContext;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.SpellAction;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageConfig;
import net.norralix.quasium.magic.page.PageEffect;
import net.norralix.quasium.magic.page.PageSpells;

import org.jetbrains.annotations.Nullable;

/**
 * Breathes a fan of spirits out in front of the caster, then fades the oldest ones past the
 * per-player cap.
 */
public final class SpiritLaunch {
	/** Yaw between neighbouring spirits in the fan. */
	private static final float SPREAD_DEGREES = 25;
	/** Where the flock is born: a little ahead of and below the eyes. */
	private static final double MOUTH_REACH = 0.6;
	private static final double MOUTH_DROP = 0.15;

	private SpiritLaunch() {
	}

	static void launch(CastContext ctx, SpellAction action) {
		ServerPlayer caster = ctx.caster();
		CompiledPage page = PageSpells.get(ctx.spellId());
		if (caster == null || page == null) {
			return;
		}
		// Rounded and floored at 1, so a count of 0 or below still breathes one spirit.
		int count = Math.max(1, Math.round(ctx.param("count", 1)));
		SpiritOrders orders = orders(ctx, page, count, SpiritMix.stars(caster));
		// Found once and shared by the whole flock, so every spirit prefers the same looked-at
		// target.
		LivingEntity looked = SpiritTargets.lookedAt(caster, orders.search());
		Vec3 look = caster.getLookAngle();
		Vec3 mouth = caster.getEyePosition().add(look.scale(MOUTH_REACH)).subtract(0, MOUTH_DROP, 0);
		for (int i = 0; i < count; i++) {
			// The fan is centred on the look direction. Count 3 gives −25°, 0° and 25°; count 2
			// gives ±12.5°.
			float spread = (i - (count - 1) / 2f) * SPREAD_DEGREES;
			// Rotates about the vertical axis, so every spirit keeps the look's pitch.
			Vec3 heading = look.yRot((float) Math.toRadians(spread));
			// Spaces the flock evenly around the orbit, plus up to one radian of random jitter.
			double orbitOffset = Math.PI * 2 * i / count + ctx.level().random.nextDouble();
			ctx.level().addFreshEntity(HookahSpirit.breathe(caster, orders, looked, mouth, heading, orbitOffset));
		}
		if (!orders.silent()) {
			ctx.level().playSound(null, mouth.x, mouth.y, mouth.z, SpiritRegistry.SQUEAK.get(),
					SoundSource.PLAYERS, 0.6f, SpiritMath.squeakPitch(orders.note()));
		}
		// Runs after the new spirits are added, so they count toward the cap.
		makeRoom(ctx.level(), caster);
	}

	/** The owner's spirits in the level, leaving out the ones already popping. */
	public static List<? extends HookahSpirit> of(ServerLevel level, ServerPlayer owner) {
		return level.getEntities(SpiritRegistry.HOOKAH_SPIRIT.get(),
				spirit -> spirit.serves(owner) && !spirit.popping());
	}

	/** New ones in, oldest out: spirits past the cap fade quietly, oldest first. */
	private static void makeRoom(ServerLevel level, ServerPlayer owner) {
		List<? extends HookahSpirit> spirits = of(level, owner);
		int extra = spirits.size() - PageConfig.SPIRIT_MAX_PER_PLAYER.getAsInt();
		if (extra <= 0) {
			return;
		}
		// Highest tickCount first, meaning the spirits that have lived longest fade first. Newly
		// breathed ones sort last.
		spirits.stream()
				.sorted(Comparator.<HookahSpirit>comparingInt(spirit -> spirit.tickCount).reversed())
				.limit(extra)
				.forEach(spirit -> spirit.fade(level));
	}

	private static SpiritOrders orders(CastContext ctx, CompiledPage page, int count, int stars) {
		double turn = SpiritMath.turnDegrees(ctx.param("turn", 8), ctx.param("homing", 0), stars,
				PageConfig.SPIRIT_HOMING_TURN_PCT.getAsInt(), PageConfig.SPIRIT_STAR_TURN_PCT.getAsInt());
		int lifeTicks = SpiritMath.lifeTicks(ctx.param("lifetime", 8), stars,
				PageConfig.SPIRIT_STAR_LIFE_SECONDS.getAsInt());
		// Power of each spirit for a flock of this size.
		float power = SpiritMath.flockPower(ctx.power(), count, PageConfig.FAN_COPY_POWER_PCT.getAsInt());
		// The loyal and taunt params are given in seconds. seconds turns them into ticks, so 1.5
		// becomes 30.
		return new SpiritOrders(ctx.spellId(), power, ctx.param("speed", 0.6f), turn,
				ctx.param("search", 16), PageConfig.SPIRIT_LAUNCH_TICKS.getAsInt(), lifeTicks,
				seconds(ctx, "loyal"), seconds(ctx, "taunt"), SpiritTargets.heals(page),
				ctx.param("silent", 0) > 0, page.spell().color(), firstNote(page));
	}

	private static int seconds(CastContext ctx, String key) {
		return Math.round(ctx.param(key, 0) * 20);
	}

	/** The note of the page's first heart effect, or null if it has none or the effect is unknown. */
	@Nullable
	private static NoteType firstNote(CompiledPage page) {
		if (page.hearts().isEmpty()) {
			return null;
		}
		PageEffect effect = PageCatalog.get().effect(page.hearts().getFirst());
		return effect == null ? null : effect.note();
	}
}
