package net.norralix.quasium.golem;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.golem.program.BlockKind;
import net.norralix.quasium.golem.program.ProgramBlock;

/** One step of a golem's program: its block, the place it acts on, the face, and whether it is part of an area. */
record ProgramTask(ProgramBlock block, BlockPos place, Direction face, boolean inArea) {
	BlockKind type() {
		return block.kind();
	}

	/**
	 * Where the task is aimed: for a go, the bottom centre of the block beside {@link #place()} on
	 * {@link #face()}; for anything else, the centre of {@link #place()}.
	 */
	Vec3 spot() {
		// A go aims where the golem would stand: place (0, 64, 0) with face UP gives (0.5, 65,
		// 0.5).
		return type() == BlockKind.GO ? Vec3.atBottomCenterOf(place.relative(face)) : Vec3.atCenterOf(place);
	}
}
