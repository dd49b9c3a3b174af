package net.norralix.quasium.ecology;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

/**
 * Immutable smog state for one chunk: a level clamped to <b>0..5</b> plus two
 * minute counters.
 */
public record ChunkSmog(int level, int fullMinutes, int cleanMinutes) {

	/** Level 0 with both counters at zero. */
	public static final ChunkSmog CLEAR = new ChunkSmog(0, 0, 0);

	/**
	 * Missing keys decode as 0, so partial or older saved data loads with zeroed fields. Decoding
	 * does not clamp the level.
	 */
	public static final Codec<ChunkSmog> CODEC = RecordCodecBuilder.create(instance -> instance.group(
			Codec.INT.optionalFieldOf("level", 0).forGetter(ChunkSmog::level),
			Codec.INT.optionalFieldOf("full_minutes", 0).forGetter(ChunkSmog::fullMinutes),
			Codec.INT.optionalFieldOf("clean_minutes", 0).forGetter(ChunkSmog::cleanMinutes)
	).apply(instance, ChunkSmog::new));

	/** Sets the level (clamped 0..5) and resets the clean timer on a rise. */
	public ChunkSmog withLevel(int newLevel) {
		int clamped = Math.max(0, Math.min(5, newLevel));
		// The rise test uses the unclamped input: at level 5, withLevel(9) still resets
		// cleanMinutes while the level stays 5.
		return new ChunkSmog(clamped, fullMinutes, newLevel > level ? 0 : cleanMinutes);
	}

	public boolean isClear() {
		// Record equality means all three fields must be zero; level 0 with a running counter is
		// not clear.
		return this.equals(CLEAR);
	}
}
