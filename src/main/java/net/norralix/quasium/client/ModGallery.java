/*
 * Stages a timed gallery tour for screenshots: scenes are queued on the ClientShowcase timeline by
 * tick number, and the final tick is returned so later steps can follow on. Each Diorama is
 * rebuilt around MagicFilmStage.STAND on the server while the client pins the camera to that
 * scene's eye and look points. Then ModGalleryScreens runs, and a fly-over of four Smokelands
 * biomes follows. The static eye and look fields are the only link between the server-side staging
 * and the per-tick client camera pin. The helpers at, put, floor, ripe, still and ring are what
 * ModGalleryBuilds uses to place blocks and posed mobs relative to the stand.
 */
package net.norralix.quasium.client;

import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.smokelands.SmokelandsDimension;

final class ModGallery {

	/**
	 * Each diorama gets 50 ticks and its shot is queued 30 ticks in, so the eleven scenes in
	 * schedule span 550 ticks; each biome stop gets 160 ticks with its shot at 150, so the tour
	 * spans 640.
	 */
	private static final int SCENE_TICKS = 50;
	private static final int TRAVEL_TICKS = 160;
	/**
	 * Search radius in blocks for findClosestBiome3d, measured around (0, 80, 0).
	 */
	private static final int SEARCH = 2000;

	/**
	 * Written by stage and read by pin on every pinned tick; a null eye makes pin do nothing.
	 */
	private static Vec3 eye;
	private static Vec3 look;

	/**
	 * One scene: a screenshot name suffix, the day time to set, the camera eye and look target
	 * (already in world coordinates via at), and the server-side builder.
	 */
	record Diorama(String name, long time, Vec3 eye, Vec3 look, Consumer<ServerPlayer> build) {}

	static final Diorama LOUNGE = new Diorama("lounge", 13_200, at(4.5D, 2.2D, 5.0D), at(0.0D, 0.4D, 0.0D), ModGalleryBuilds::lounge);

	private ModGallery() {}

	/**
	 * Turns an offset from the stand into a world point, centred on the block in X and Z but not
	 * in Y; with STAND at (10, 64, -5), at(4.5, 2.2, 5.0) gives (15.0, 66.2, 0.5).
	 */
	static Vec3 at(double x, double y, double z) {
		return new Vec3(MagicFilmStage.STAND.getX() + 0.5D + x, MagicFilmStage.STAND.getY() + y, MagicFilmStage.STAND.getZ() + 0.5D + z);
	}

	static int schedule(int start) {
		List<Diorama> dioramas = List.of(
				LOUNGE,
				new Diorama("farm", 1_500, at(5.2D, 2.56D, 2.2D), at(0.0D, 0.0D, -3.0D), ModGalleryBuilds::farm),
				new Diorama("alchemy", 6_000, at(3.8D, 2.13D, 4.25D), at(0.0D, 0.6D, 0.0D), ModGalleryBuilds::alchemy),
				new Diorama("draft", 6_000, at(4.25D, 2.6D, 4.53D), at(0.0D, 0.3D, -1.0D), ModGalleryBuilds::draft),
				new Diorama("golems", 6_000, at(0.5D, 2.2D, 5.5D), at(0.0D, 0.7D, -1.2D), ModGalleryBuilds::golems),
				new Diorama("brazier", 12_600, at(3.75D, 2.48D, 3.75D), at(0.0D, 0.3D, 0.0D), ModGalleryBuilds::brazier),
				new Diorama("tea", 12_200, at(2.47D, 1.55D, 2.47D), at(0.0D, 0.7D, 0.0D), ModGalleryBuilds::tea),
				new Diorama("smog", 12_800, at(1.75D, 1.4D, -0.75D), at(0.0D, 1.0D, -4.0D), ModGalleryBuilds::smog),
				new Diorama("caravan", 2_500, at(2.2D, 1.55D, 0.85D), at(0.0D, 1.0D, -3.0D), ModGalleryBuilds::caravan),
				new Diorama("ghost", 18_000, at(3.5D, 1.9D, 4.0D), at(0.0D, 1.0D, 0.0D), ModGalleryBuilds::ghost),
				new Diorama("sultan", 12_900, at(0.5D, 2.4D, 5.5D), at(0.0D, 1.6D, -3.0D), ModGalleryBuilds::sultan));

		// Both the staging and the shot for a scene are queued at fixed offsets from its start
		// tick, so reordering the list only changes the order of the scenes.
		int tick = start;
		for (Diorama diorama : dioramas) {
			stage(tick, diorama);
			ClientShowcase.shot(tick + 30, "gallery_mod_" + diorama.name());
			tick += SCENE_TICKS;
		}

		tick = ModGalleryScreens.schedule(tick);

		// Pins the camera on every tick from the first diorama through the end of the screen
		// section, so the player cannot drift between rebuilds.
		for (int pin = start; pin < tick; pin++) {
			ClientShowcase.at(pin, ModGallery::pin);
		}

		List<ResourceKey<Biome>> tour = List.of(SmokelandsDimension.ASH_DUNES, SmokelandsDimension.COAL_MARSH, SmokelandsDimension.NICOTINE_JUNGLE, SmokelandsDimension.SMOKE_SEA);
		// Clearing eye releases the camera before the biome tour moves the player with real
		// teleports.
		ClientShowcase.at(tick, () -> {
			eye = null;
			Minecraft.getInstance().options.gamma().set(1.0D);
		});
		for (ResourceKey<Biome> biome : tour) {
			ClientShowcase.server(tick, player -> visit(player, biome));
			ClientShowcase.shot(tick + TRAVEL_TICKS - 10, "gallery_mod_" + biome.location().getPath());
			tick += TRAVEL_TICKS;
		}

		return tick;
	}

	/**
	 * Queues two actions for the same tick: on the client, set the camera target, hide the GUI and
	 * clear toasts; on the server, reset the stand, switch to spectator, set the time and build
	 * the scene.
	 */
	static void stage(int at, Diorama diorama) {
		ClientShowcase.at(at, () -> {
			eye = diorama.eye();
			look = diorama.look();
			Minecraft minecraft = Minecraft.getInstance();
			minecraft.options.hideGui = true;
			minecraft.options.setCameraType(CameraType.FIRST_PERSON);
			minecraft.getToasts().clear();
		});
		ClientShowcase.server(at, player -> {
			MagicFilmStage.reset(player, false);
			player.setGameMode(GameType.SPECTATOR);
			player.serverLevel().setDayTime(diorama.time());
			diorama.build().accept(player);
		});
	}

	/**
	 * Flies the player to the nearest block of one Smokelands biome. It returns silently if the
	 * dimension or biome is missing, though spectator mode is already set in the second case.
	 */
	private static void visit(ServerPlayer player, ResourceKey<Biome> biome) {
		ServerLevel level = player.server.getLevel(SmokelandsDimension.LEVEL);
		if (level == null) {
			return;
		}
		player.setGameMode(GameType.SPECTATOR);
		Pair<BlockPos, Holder<Biome>> found = level.findClosestBiome3d(holder -> holder.is(biome), new BlockPos(0, 80, 0), SEARCH, 32, 64);
		if (found == null) {
			return;
		}
		BlockPos column = found.getFirst();
		// Loads the chunk first so that the heightmap read on the next line reflects real terrain.
		level.getChunk(column.getX() >> 4, column.getZ() >> 4);
		int surface = level.getHeight(Heightmap.Types.MOTION_BLOCKING, column.getX(), column.getZ());
		level.setDayTime(6_000L);
		player.teleportTo(level, column.getX() + 0.5D, surface + 7.0D, column.getZ() + 0.5D, 135.0F, 22.0F);
	}

	/**
	 * Holds the player's eye exactly at eye and turns toward look. For LOUNGE the vector is (-4.5,
	 * -1.8, -5.0), so yaw = atan2(4.5, -5.0) ≈ 138° and pitch = -atan2(-1.8, 6.73) ≈ 15° (looking
	 * down).
	 */
	private static void pin() {
		LocalPlayer player = Minecraft.getInstance().player;
		if (player == null || eye == null) {
			return;
		}
		player.setPos(eye.subtract(0.0D, player.getEyeHeight(), 0.0D));
		player.setDeltaMovement(Vec3.ZERO);
		Vec3 to = look.subtract(eye);
		ClientShowcase.turn(player, (float) Math.toDegrees(Math.atan2(-to.x, to.z)),
				(float) Math.toDegrees(-Math.atan2(to.y, Math.sqrt(to.x * to.x + to.z * to.z))));
	}

	/**
	 * Snaps the offset to the block containing it and shapes the state from the blocks already
	 * around it, so connecting blocks join their neighbours; y -1.0 lands one block below stand
	 * level.
	 */
	static void put(ServerPlayer player, double x, double y, double z, Block block) {
		BlockPos pos = BlockPos.containing(at(x, y, z));
		ServerLevel level = player.serverLevel();
		level.setBlockAndUpdate(pos, Block.updateFromNeighbourShapes(block.defaultBlockState(), level, pos));
	}

	/**
	 * Fills a (2·radius+1)² square one level below the stand, e.g. 81 blocks for radius 4.
	 */
	static void floor(ServerPlayer player, int radius, Block block) {
		for (int x = -radius; x <= radius; x++) {
			for (int z = -radius; z <= radius; z++) {
				put(player, x, -1.0D, z, block);
			}
		}
	}

	/**
	 * Puts farmland underneath; a CropBlock is set to its maximum age, and any other block uses
	 * its default state.
	 */
	static void ripe(ServerPlayer player, double x, double z, Block crop) {
		put(player, x, -1.0D, z, Blocks.FARMLAND);
		BlockPos pos = BlockPos.containing(at(x, 0.0D, z));
		if (crop instanceof CropBlock grown) {
			player.serverLevel().setBlockAndUpdate(pos, grown.getStateForAge(grown.getMaxAge()));
		} else {
			player.serverLevel().setBlockAndUpdate(pos, crop.defaultBlockState());
		}
	}

	/**
	 * Spawns with COMMAND spawn type, then moves the mob to the exact unsnapped point. Head and
	 * body take the yaw too, and AI is off and persistence on, so the mob holds its pose for the
	 * shot. A failed spawn throws rather than leaving the scene incomplete.
	 */
	static <T extends Mob> T still(ServerPlayer player, EntityType<T> type, double x, double y, double z, float yaw) {
		Vec3 pos = at(x, y, z);
		T mob = type.spawn(player.serverLevel(), BlockPos.containing(pos), MobSpawnType.COMMAND);
		if (mob == null) {
			throw new IllegalStateException("no mob " + type);
		}
		mob.moveTo(pos.x, pos.y, pos.z, yaw, 0.0F);
		mob.setYHeadRot(yaw);
		mob.setYBodyRot(yaw);
		mob.setNoAi(true);
		mob.setPersistenceRequired();
		return mob;
	}

	/**
	 * Returns count points evenly spaced on a flat circle, starting on +X; ring(8, 3) puts the
	 * second point at about (2.12, 0, 2.12). A count of zero yields an empty list.
	 */
	static List<Vec3> ring(int count, double radius) {
		List<Vec3> points = new ArrayList<>();
		for (int i = 0; i < count; i++) {
			double angle = Math.PI * 2.0D * i / count;
			points.add(new Vec3(Math.cos(angle) * radius, 0.0D, Math.sin(angle) * radius));
		}
		return points;
	}
}
