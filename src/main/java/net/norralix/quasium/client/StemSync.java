package net.norralix.quasium.client;

import org.lwjgl.openal.AL10;

/** Starts all stem sources together: once every stem has reported its source,
 * they are rewound and played in a single AL call. */
final class StemSync {
	private final int[] sources;
	private int started;

	StemSync(int stems) {
		this.sources = new int[stems];
	}

	/** Records a stem's source; once all stems are in, plays them all. */
	void started(int stem, int source) {
		sources[stem] = source;
		// This counts calls, not distinct stems, so a stem reporting twice counts twice. Once the
		// count is reached, every further call rewinds and replays them all.
		if (++started >= sources.length) {
			AL10.alSourceRewindv(sources);
			AL10.alSourcePlayv(sources);
		}
	}
}
