// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.ai.village.poi;

import java.util.Set;

import net.minecraft.world.level.block.state.BlockState;

/** A kind of point of interest: the block states that are one, how many may claim it, how near counts. */
public record PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
    public PoiType(Set<BlockState> matchingStates, int maxTickets, int validRange) {
        this.matchingStates = Set.copyOf(matchingStates);
        this.maxTickets = maxTickets;
        this.validRange = validRange;
    }

    public boolean is(BlockState state) {
        return this.matchingStates.contains(state);
    }
}
