package net.norralix.quasium.draft;

import net.minecraft.core.Direction;

/**
 * A block entity that produces draft, consumes it, or both.
 *
 * <p>The pipe network treats nodes uniformly: every tick it asks each one for
 * the amount it produces and the amount it wants, and then tells consumers what
 * fraction of their demand was met through
 * {@link #draftSupplied(Direction, float)}. Nodes that only produce return zero
 * demand; nodes that only consume return zero output.</p>
 */
public interface DraftNode {
    /** The amount this node produces per second from the given face. Zero if it produces nothing. */
    default int draftOutput(Direction side) {
        // Per second. The network clamps negative values to zero and adds one twentieth of the
        // output each tick.
        return 0;
    }

    /** The amount this node wants per second from the given face. Zero if it consumes nothing. */
    default int draftDemand(Direction side) {
        // Per second. With zero or negative demand, the node is not sent draftSupplied that tick.
        return 0;
    }

    /**
     * Receive this tick's supply ratio: a value in {@code [0, 1]} saying what
     * fraction of the requested demand was actually delivered. {@code 1} means
     * fully fed; {@code 0} means starved.
     */
    default void draftSupplied(Direction side, float efficiency) {}
}
