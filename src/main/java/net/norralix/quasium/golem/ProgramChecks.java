/*
 * Answers whether a program check holds at this moment, reading the golem's load and mood, the
 * time of day, a block's state or redstone signal, or a container that ProgramHands finds at a
 * position and face. holds sends each check to one of these readings: container checks go through
 * holdsItem and packed, block checks through standsThere, and SIGNAL through powered. Nothing is
 * cached, so every call reads the world afresh.
 */
package net.norralix.quasium.golem;

import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.norralix.quasium.golem.program.Check;

import org.jetbrains.annotations.Nullable;

/** The standing conditions: how the world and a container answer "is it true right now". */
final class ProgramChecks {

    private ProgramChecks() {
    }

    /** True while the check's condition holds; container conditions read false when there is no container. */
    static boolean holds(ClayGolemEntity golem, Check check, BlockPos pos, Direction face, ItemStack filter) {
        Level level = golem.level();
        return switch (check) {
            case LOAD_FULL -> !golem.hasRoom();
            case LOAD_EMPTY -> !golem.hasCargo();
            case HUNGRY -> golem.mood().hungry();
            case DAY -> level.isDay();
            case NIGHT -> !level.isDay();
            case HAS_ITEM -> holdsItem(ProgramHands.container(level, pos, face), filter);
            case NO_ROOM -> packed(ProgramHands.container(level, pos, face), filter);
            // BLOCK_IS and EMPTY_AT read false while the position is not loaded, before any block
            // state is asked for.
            case BLOCK_IS -> level.isLoaded(pos) && standsThere(level.getBlockState(pos), filter);
            case EMPTY_AT -> level.isLoaded(pos) && level.getBlockState(pos).isAir();
            case SIGNAL -> powered(level, pos);
        };
    }

    /** True while the block receives a redstone signal or gives one off itself. */
    static boolean powered(Level level, BlockPos pos) {
        if (!level.isLoaded(pos)) return false;
        // A neighbour's power counts first; otherwise only a signal source can give off its own
        // signal, so each of its six sides is asked for one above zero.
        if (level.hasNeighborSignal(pos)) return true;
        BlockState state = level.getBlockState(pos);
        if (!state.isSignalSource()) return false;
        for (Direction side : Direction.values()) {
            if (state.getSignal(level, pos, side) > 0) return true;
        }
        return false;
    }

    /**
     * A single non-empty slot that matches the filter's predicate is enough; no container, or one
     * with no slots, reads false.
     */
    private static boolean holdsItem(@Nullable IItemHandler container, ItemStack filter) {
        if (container == null) return false;
        Predicate<ItemStack> wanted = ProgramHands.wanted(filter);
        for (int slot = 0; slot < container.getSlots(); slot++) {
            ItemStack stack = container.getStackInSlot(slot);
            if (!stack.isEmpty() && wanted.test(stack)) return true;
        }
        return false;
    }

    private static boolean packed(@Nullable IItemHandler container, ItemStack filter) {
        if (container == null) return false;
        // A simulated insert of one filter item: any remainder means no slot would take it, so the
        // container counts as full.
        if (!filter.isEmpty()) {
            // Full only for what this particular stack would do.
            return !ItemHandlerHelper.insertItemStacked(container, filter.copyWithCount(1), true).isEmpty();
        }
        // Without a filter, full means every slot is at the smaller of its slot limit and the
        // item's max stack size, so one empty slot or a stack of 63 out of 64 reads not full, and
        // a container with no slots reads full.
        for (int slot = 0; slot < container.getSlots(); slot++) {
            ItemStack stack = container.getStackInSlot(slot);
            if (stack.isEmpty()) return false;
            if (stack.getCount() < Math.min(container.getSlotLimit(slot), stack.getMaxStackSize())) return false;
        }
        return true;
    }

    private static boolean standsThere(BlockState state, ItemStack filter) {
        // An empty filter matches any non-air block; a filter item that is not a block item never
        // matches.
        if (filter.isEmpty()) return !state.isAir();
        return filter.getItem() instanceof BlockItem item && state.is(item.getBlock());
    }
}
