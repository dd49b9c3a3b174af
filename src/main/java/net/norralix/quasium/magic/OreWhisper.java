package net.norralix.quasium.magic;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.mind.BlockFinder;
import net.norralix.quasium.network.OreGlowPacket;

/**
 * What the Ore Whisper talks about.
 */
public final class OreWhisper
{
	private OreWhisper()
	{
	}

	/**
	 * Finds the configured ores within {@code radius} of {@code anchor} (at most 512 of them), tells the
	 * {@code viewer} where to see them glow and returns the blocks found.
	 */
	public static List<BlockPos> reveal(ServerLevel level, ServerPlayer viewer, Vec3 anchor, int radius, int ticks)
	{
		// The search stops at 512 blocks, so a rich area reports only part of its ores.
		List<BlockPos> ores = BlockFinder.near(level, BlockPos.containing(anchor), radius,
				BlockFinder.matching(Config.WHISPER_ORES.get()), 512);

		// The packet is sent even when nothing was found.
		PacketDistributor.sendToPlayer(viewer, new OreGlowPacket(ores, ticks));
		// The flame burst plays at the anchor whether or not any ore was found.
		level.sendParticles(ParticleTypes.FLAME, anchor.x, anchor.y + 1, anchor.z, 24, 0.8, 0.4, 0.8, 0.02);

		return ores;
	}
}
