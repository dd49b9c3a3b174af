package net.norralix.quasium.golem;

import com.mojang.serialization.Codec;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.chunk.LevelChunk;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.attachment.AttachmentType;
import net.neoforged.neoforge.registries.DeferredRegister;
import net.neoforged.neoforge.registries.NeoForgeRegistries;

/**
 * Data attachments of the golem system. Every registered smoke mark is kept in
 * its chunk's {@link #MARKS} attachment as a packed {@link BlockPos#asLong long},
 * so lookups only need to scan the chunks around a position. A mark's block is
 * re-checked against the live world state at every use.
 */
public final class SmokeMarks {
	public static final DeferredRegister<AttachmentType<?>> ATTACHMENTS =
			DeferredRegister.create(NeoForgeRegistries.ATTACHMENT_TYPES, "quasium");

	/** Every registered mark's position — tamed and untamed alike — by chunk. */
	public static final Supplier<AttachmentType<List<Long>>> MARKS = ATTACHMENTS.register("smoke_marks",
			() -> AttachmentType.<List<Long>>builder(ArrayList::new).serialize(Codec.LONG.listOf()).build());

	static final Supplier<AttachmentType<ProgramCursor>> PROGRAM_CURSOR = ATTACHMENTS.register("program_cursor",
			() -> AttachmentType.builder(() -> new ProgramCursor())
					.serialize(ProgramCursor.CODEC, ProgramCursor::worthSaving).build());

	static final Supplier<AttachmentType<GolemSmoke>> SMOKE = ATTACHMENTS.register("golem_smoke",
			() -> AttachmentType.builder(() -> new GolemSmoke()).build());

	public static final Supplier<AttachmentType<GolemNap>> NAP = ATTACHMENTS.register("golem_nap",
			() -> AttachmentType.builder(() -> new GolemNap()).serialize(GolemNap.CODEC, GolemNap::worthSaving).build());

	public static final Supplier<AttachmentType<GolemPipe>> PIPE = ATTACHMENTS.register("golem_pipe",
			() -> AttachmentType.builder(() -> new GolemPipe(BlockPos.ZERO, 0L, 0L)).sync(GolemPipe.STREAM_CODEC)
					.build());

	private SmokeMarks() {}

	/** How many marks are registered inside {@code pos}'s chunk. */
	public static int count(Level level, BlockPos pos) {
		return level.getChunkAt(pos).getData(MARKS).size();
	}

	/** Registers a mark at {@code pos}, unless it is already registered. */
	static void add(Level level, BlockPos pos) {
		LevelChunk chunk = level.getChunkAt(pos);
		// Works on a copy and stores it back with setData, so the chunk is only marked unsaved
		// when a position is actually added.
		List<Long> marks = new ArrayList<>(chunk.getData(MARKS));
		if (!marks.contains(pos.asLong())) {
			marks.add(pos.asLong());
			chunk.setData(MARKS, marks);
			chunk.setUnsaved(true);
		}
	}

	/** Unregisters {@code pos}, if it was registered. */
	static void remove(Level level, BlockPos pos) {
		LevelChunk chunk = level.getChunkAt(pos);
		List<Long> marks = new ArrayList<>(chunk.getData(MARKS));
		// The cast selects remove(Object); an unboxed long would not compile, and an int would
		// call remove(int index).
		if (marks.remove((Long) pos.asLong())) {
			chunk.setData(MARKS, marks);
			chunk.setUnsaved(true);
		}
	}

	/**
	 * Every registered mark of {@code type} within {@code radius} of {@code
	 * center}, nearest first. Loaded chunks only.
	 */
	public static List<BlockPos> near(Level level, BlockPos center, int radius, MarkType type) {
		List<BlockPos> found = new ArrayList<>();
		// The chunk range covers the square around center. The y offset is 0 because a chunk
		// position ignores height.
		ChunkPos min = new ChunkPos(center.offset(-radius, 0, -radius));
		ChunkPos max = new ChunkPos(center.offset(radius, 0, radius));
		// Squared so it can be compared with distSqr, e.g. radius 16 gives 256. distSqr is 3D, so
		// vertical distance also counts.
		double limit = (double) radius * radius;
		for (int cx = min.x; cx <= max.x; cx++) {
			for (int cz = min.z; cz <= max.z; cz++) {
				// Unloaded chunks are skipped, so a search never loads or generates chunks.
				if (!level.hasChunk(cx, cz)) continue;
				for (long packed : level.getChunk(cx, cz).getData(MARKS)) {
					BlockPos pos = BlockPos.of(packed);
					if (pos.distSqr(center) > limit) continue;
					// A position whose block is no longer a smoke mark is skipped but left in the
					// list.
					if (!(level.getBlockState(pos).getBlock() instanceof SmokeMarkBlock mark)) continue;
					if (mark.type() == type) found.add(pos);
				}
			}
		}
		found.sort(Comparator.comparingDouble(pos -> pos.distSqr(center)));
		return found;
	}

	/**
	 * The marks of {@code type} within {@code radius}, nearest first, whose
	 * block entity lists {@code golem} among its golems.
	 */
	public static List<BlockPos> near(Level level, BlockPos center, int radius, MarkType type, UUID golem) {
		// Filtering keeps the nearest-first order of the unfiltered search.
		return near(level, center, radius, type).stream().filter(pos -> level.getBlockEntity(pos) instanceof SmokeMarkBlockEntity be
				&& be.golems().contains(golem)).toList();
	}

	/**
	 * The block positions served by {@code mark}: its live links, if it has
	 * any, otherwise every one of its 6 immediate neighbours.
	 */
	static List<BlockPos> stores(Level level, BlockPos mark) {
		if (level.getBlockEntity(mark) instanceof SmokeMarkBlockEntity be && be.hasLinks()) {
			return be.liveLinks();
		}
		// The fallback also applies when there is no mark block entity at the position.
		return Arrays.stream(Direction.values()).map(mark::relative).toList();
	}

	public static void register(IEventBus modBus) {
		ATTACHMENTS.register(modBus);
	}
}
