package net.norralix.quasium.magic;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.Tags;

/**
 * Shared relocation core. Rolls a fixed number of candidates displaced from the current position,
 * teleports the target to the first one that vanilla's {@link LivingEntity#randomTeleport} accepts,
 * and plays the teleport event and sound.
 */
public final class ScatterTeleport
{
	/** How many candidate positions to try before giving up. */
	private static final int TRIES = 16;

	private ScatterTeleport()
	{
	}

	/**
	 * Scatters {@code target} up to {@code scatter} blocks from where it stands.
	 *
	 * @return true if the entity was moved, false if no valid spot was found in {@link #TRIES}
	 *         attempts or the target is protected (bosses)
	 */
	public static boolean scatter(ServerLevel level, LivingEntity target, double scatter)
	{
		// Entity types tagged as bosses are never moved.
		if (target.getType().is(Tags.EntityTypes.BOSSES))
			return false;

		RandomSource random = target.getRandom();
		Vec3 from = target.position();

		for (int attempt = 0; attempt < TRIES; attempt++)
		{
			// x and z each fall within scatter of the start. For example, scatter 8 gives an
			// offset from -8 up to, but not including, +8.
			double x = from.x + (random.nextDouble() - 0.5D) * 2.0D * scatter;
			// The y roll is clamped to the build limits so the destination never leaves the world.
			double y = Mth.clamp(from.y + random.nextInt(17) - 8, level.getMinBuildHeight(),
					level.getMaxBuildHeight() - 1);
			double z = from.z + (random.nextDouble() - 0.5D) * 2.0D * scatter;

			// Dismount before teleporting.
			if (target.isPassenger())
				target.stopRiding();

			if (target.randomTeleport(x, y, z, true))
			{
				// The event and the sound are placed at the starting position, not at the
				// destination.
				level.gameEvent(GameEvent.TELEPORT, from, GameEvent.Context.of(target));
				level.playSound(null, from.x, from.y, from.z, SoundEvents.CHORUS_FRUIT_TELEPORT,
						SoundSource.HOSTILE, 1.0F, 0.7F);
				// A mob that was moved drops its current target.
				if (target instanceof Mob mob)
					mob.setTarget(null);
				return true;
			}
		}
		return false;
	}
}
