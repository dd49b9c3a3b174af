package net.norralix.quasium.smokelands.gametest;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.util.FakePlayer;
import net.neoforged.neoforge.common.util.FakePlayerFactory;
import net.norralix.quasium.smokelands.sultan.SultanArena;

/// Helpers shared by the Smokelands game tests: placed fake players and
/// forced chunks around a test site.
final class SmokelandsTestKit {

	private SmokelandsTestKit() {
	}

	/// A fake player standing at (x, y, z) in template space.
	static ServerPlayer player(GameTestHelper helper, double x, double y, double z) {
		ServerPlayer player = FakePlayerFactory.get(helper.getLevel(),
				new GameProfile(UUID.randomUUID(), "smokelands-tester"));
		place(helper, player, x, y, z);
		return player;
	}

	/// A fake witness that is also a receiver: overlay messages addressed to
	/// it are collected so a test can ask what a player would have read on
	/// the actionbar.
	static Witness witness(GameTestHelper helper, double x, double y, double z) {
		Witness witness = new Witness(helper.getLevel());
		place(helper, witness, x, y, z);
		return witness;
	}

	static void place(GameTestHelper helper, ServerPlayer player, double x, double y, double z) {
		// Adding 0.5 to x and z centres the player on the block, and y is the feet height. For
		// example, (1, 1, 1) stands at (1.5, 1, 1.5) from the template origin.
		Vec3 pos = helper.absoluteVec(new Vec3(x + 0.5, y, z + 0.5));
		player.moveTo(pos.x, pos.y, pos.z, 0.0F, 0.0F);
	}

	/// A receiving fake player - see [#witness].
	static final class Witness extends FakePlayer {

		private final List<Component> bar = new ArrayList<>();

		private Witness(ServerLevel level) {
			super(level, new GameProfile(UUID.randomUUID(), "smokelands-witness"));
		}

		@Override
		public void displayClientMessage(Component message, boolean overlay) {
			// Chat messages that are not overlays are dropped.
			if (overlay) {
				bar.add(message);
			}
		}

		/// Every overlay line with the given translation key, as its args.
		List<Object[]> bar(String key) {
			return bar.stream()
					.map(Component::getContents)
					.filter(TranslatableContents.class::isInstance)
					.map(TranslatableContents.class::cast)
					.filter(line -> line.getKey().equals(key))
					.map(TranslatableContents::getArgs)
					.toList();
		}

	}

	/// Forces the chunks around a test site, waits until their entities are
	/// loaded, runs the test and then releases the chunks it forced.
	static void withChunksAround(GameTestHelper helper, BlockPos centre, Runnable test) {
		ServerLevel level = helper.getLevel();
		ChunkPos middle = new ChunkPos(centre);
		List<ChunkPos> forced = new ArrayList<>();
		for (int dx = -1; dx <= 1; dx++) {
			for (int dz = -1; dz <= 1; dz++) {
				// Only chunks this call newly forced are recorded, so chunks that were already
				// forced stay forced afterwards. The loop covers the 3 by 3 chunks around the
				// centre.
				if (level.setChunkForced(middle.x + dx, middle.z + dz, true)) {
					forced.add(new ChunkPos(middle.x + dx, middle.z + dz));
				}
			}
		}
		helper.startSequence()
				.thenWaitUntil(() -> helper.assertTrue(
						SultanArena.entitiesLoadedAround(level, centre),
						"the chunks around " + centre + " still load"))
				.thenExecute(() -> {
					try {
						test.run();
					} finally {
						forced.forEach(chunk -> level.setChunkForced(chunk.x, chunk.z, false));
					}
				})
				.thenSucceed();
	}

}
