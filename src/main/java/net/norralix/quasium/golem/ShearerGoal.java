package net.norralix.quasium.golem;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.animal.Sheep;
import net.minecraft.world.level.gameevent.GameEvent;

import org.jetbrains.annotations.Nullable;

/** Shears sheep that are ready for shearing and takes in their wool. */
final class ShearerGoal extends ClayChoreGoal {
	ShearerGoal(ClayGolemEntity golem) {
		super(golem, GolemJob.SHEARER);
	}

	@Override
	@Nullable
	protected Chore next(List<BlockPos> zones) {
		// no room for the wool
		if (!golem.hasRoom())
			return null;

		for (var zone : zones) {
			var sheep = nearest(around(Sheep.class, zone, Sheep::readyForShearing));
			if (sheep != null)
				return Chore.on(zone, sheep, () -> sheep.readyForShearing() && golem.hasRoom(), () -> shear(sheep));
		}

		golem.waitFor("no_sheep");
		return null;
	}

	/** Shears the sheep with the golem's tool and takes in the wool. */
	private boolean shear(Sheep sheep) {
		// The sheep is sheared with no player, and the wool goes straight to the golem at the
		// sheep's position.
		golem.takeIn(sheep.onSheared(null, golem.tool(), golem.level(), sheep.blockPosition()), sheep.blockPosition());
		sheep.gameEvent(GameEvent.SHEAR, golem);
		GolemTools.use(golem);
		golem.note("sheared");
		return true;
	}
}
