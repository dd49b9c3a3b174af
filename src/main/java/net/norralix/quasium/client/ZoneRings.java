package net.norralix.quasium.client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.norralix.quasium.particle.ModParticles;

/**
 * Smoke rings that expand from a hookah out to a zone's radius over a short
 * roll, spawning puffs along the rim reached so far. Purely cosmetic.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class ZoneRings {

	/** A ring's roll lasts 12 ticks (~0.6 s). */
	private static final int ROLL_TICKS = 12;
	/** Rim length, in blocks, covered by one smoke puff. */
	private static final double PUFF_SPACING = 0.7;
	/** Fraction of the radius the smoke drifts outward over a whole roll. */
	private static final double DRIFT = 0.25;

	/**
	 * Rings are only touched from client events, and the list is emptied on logout.
	 */
	private static final List<Ring> RINGS = new ArrayList<>();

	private ZoneRings() {
	}

	/** Starts a ring centred on the given hookah. */
	public static void start(BlockPos hookah, int radius, int color) {
		// The centre is the hookah block's middle, 0.3 above its base.
		RINGS.add(new Ring(new Vec3(hookah.getX() + 0.5, hookah.getY() + 0.3, hookah.getZ() + 0.5),
				radius, color));
	}

	@SubscribeEvent
	public static void onClientTick(ClientTickEvent.Post event) {
		Minecraft mc = Minecraft.getInstance();
		// While paused, rings neither age nor emit smoke.
		if (mc.level == null || mc.isPaused() || RINGS.isEmpty()) {
			return;
		}
		Iterator<Ring> it = RINGS.iterator();
		while (it.hasNext()) {
			Ring ring = it.next();
			// Age rises before rolling, so the first tick draws radius/12 and the last draws the
			// full radius.
			ring.age++;
			roll(mc.level, ring);
			if (ring.age >= ROLL_TICKS) {
				// A ring is dropped on the tick it reaches the full radius, after that tick's
				// smoke.
				it.remove();
			}
		}
	}

	/** Scatter the smoke over exactly the rim the disc has reached so far. */
	private static void roll(ClientLevel level, Ring ring) {
		// Example: radius 6 at age 6 gives a 3-block rim.
		double rimRadius = ring.radius * ring.age / (double)ROLL_TICKS;
		// The outward speed scales with the radius: radius 6 gives 0.25 × 6 / 12 = 0.125 per tick.
		double drift = DRIFT * ring.radius / ROLL_TICKS;
		// A 3-block rim needs ceil(2π × 3 / 0.7) = 27 puffs. The floor of 8 keeps the smallest
		// early rims visibly round.
		int puffs = Math.max(8, (int)Math.ceil(Math.PI * 2 * rimRadius / PUFF_SPACING));
		ColorParticleOption puff = ModParticles.noteSmoke(ring.color);
		RandomSource rand = level.random;
		for (int i = 0; i < puffs; i++) {
			// Each puff lands at a random point inside its own equal slice of the circle, so
			// spacing stays even without a fixed pattern.
			double angle = (i + rand.nextDouble()) * Math.PI * 2 / puffs;
			double dx = Math.cos(angle);
			double dz = Math.sin(angle);
			level.addParticle(puff, ring.center.x + dx * rimRadius,
					ring.center.y + rand.nextDouble() * 0.3,
					ring.center.z + dz * rimRadius,
					dx * drift, 0, dz * drift);
		}
	}

	@SubscribeEvent
	public static void onLogout(ClientPlayerNetworkEvent.LoggingOut event) {
		RINGS.clear();
	}

	private static final class Ring {
		private final Vec3 center;
		private final int radius;
		private final int color;
		private int age;

		private Ring(Vec3 center, int radius, int color) {
			this.center = center;
			this.radius = radius;
			this.color = color;
		}
	}
}
