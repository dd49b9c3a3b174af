/*
 * Hands out tree-keeping chores for each marked zone, trying them in a fixed order: replant a
 * remembered stump from a sapling in cargo, pick up saplings, sticks and apples lying around, then
 * fell the nearest tree. Felling floods outward from a log standing on dirt, keeps the tree only
 * if natural leaves touch its logs, and chops one log per call from the top down. Each chopped log
 * that stood on dirt is added to the golem's stump set, which plant later reads and prunes.
 * Nothing is offered while mob griefing is off for the golem.
 */
package net.norralix.quasium.golem;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.ItemTags;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.neoforged.neoforge.event.EventHooks;

import org.jetbrains.annotations.Nullable;

/**
 * Works the trees in the golem's zones: replants stumps, picks up saplings, sticks and apples,
 * and fells trees.
 */
final class LumberjackGoal extends ClayChoreGoal {

    /** Most logs one tree is allowed to have. */
    private static final int MAX_LOGS = 64;

    LumberjackGoal(ClayGolemEntity golem) {
        super(golem, GolemJob.LUMBERJACK);
    }

    @Override
    @Nullable
    protected Chore next(List<BlockPos> marks) {
        Level level = golem.level();
        // Checked before any zone is looked at, so even picking up items stops while griefing is
        // off.
        if (!EventHooks.canEntityGrief(level, golem)) {
            golem.waitFor("no_griefing");
            return null;
        }
        for (BlockPos mark : marks) {
            BoundingBox area = ZoneBox.of(level, mark);
            // Unloaded zones are skipped rather than read, and the next mark is tried.
            if (!ZoneBox.loaded(level, area)) {
                continue;
            }
            Chore chore = plant(mark, area);
            // Picking up and felling both fill the cargo, so they are tried only while there is
            // room; planting only empties the cargo and runs regardless.
            if (chore == null && golem.hasRoom()) {
                chore = pickUp(mark);
            }
            if (chore == null && golem.hasRoom()) {
                chore = fell(mark, area);
            }
            if (chore != null) {
                return chore;
            }
        }
        // A full golem waits without reporting "no_trees", since the trees may still be there.
        if (golem.hasRoom()) {
            golem.waitFor("no_trees");
        }
        return null;
    }

    /** Replants a remembered stump in the zone, if the cargo holds a sapling. */
    @Nullable
    private Chore plant(BlockPos mark, BoundingBox area) {
        if (ClayStores.slotOf(golem.cargo(), LumberjackGoal::sapling) < 0) {
            return null;
        }
        Level level = golem.level();
        // Drops stumps whose spot is loaded but no longer plantable; stumps in unloaded chunks are
        // kept because their blocks can't be checked yet.
        golem.stumps().removeIf(stump -> level.isLoaded(stump) && !free(stump));
        for (BlockPos stump : golem.stumps()) {
            // Takes the first fitting stump in the set's iteration order, not the nearest one.
            if (area.isInside(stump) && !golem.isUnreachable(stump) && level.isLoaded(stump)) {
                return Chore.at(mark, stump, () -> free(stump), () -> plantAt(stump));
            }
        }
        return null;
    }

    private boolean free(BlockPos stump) {
        return golem.level().getBlockState(stump).canBeReplaced()
                && golem.level().getBlockState(stump.below()).is(BlockTags.DIRT);
    }

    private boolean plantAt(BlockPos stump) {
        // Looks the sapling up again because the cargo may have changed since the chore was
        // chosen; finishing with no sapling just ends the chore.
        int slot = ClayStores.slotOf(golem.cargo(), LumberjackGoal::sapling);
        if (slot < 0) {
            return true;
        }
        Level level = golem.level();
        ItemStack sapling = golem.cargo().getStackInSlot(slot);
        // The cast holds because sapling() only matches stacks whose item is a BlockItem.
        BlockState tree = ((BlockItem) sapling.getItem()).getBlock().defaultBlockState();
        // The stump is forgotten before the survival check, so a spot where the sapling can't live
        // is not offered again.
        golem.stumps().remove(stump);
        if (!tree.canSurvive(level, stump)) {
            return true;
        }
        level.setBlockAndUpdate(stump, tree);
        level.playSound(null, stump, tree.getSoundType(level, stump, golem).getPlaceSound(),
                SoundSource.BLOCKS, 1, 0.9f);
        golem.note("planted", sapling.getDescriptionId());
        golem.cargo().extractItem(slot, 1, false);
        return true;
    }

    /**
     * Requires a BlockItem because plantAt places the item's block.
     */
    private static boolean sapling(ItemStack stack) {
        return stack.is(ItemTags.SAPLINGS) && stack.getItem() instanceof BlockItem;
    }

    @Nullable
    private Chore pickUp(BlockPos mark) {
        ItemEntity item = nearest(around(ItemEntity.class, mark, this::litter));
        if (item == null) {
            return null;
        }
        return Chore.on(mark, item, () -> litter(item), () -> {
            golem.pickUp(item);
            return true;
        });
    }

    /** Saplings, sticks and apples on the ground that the golem wants. */
    private boolean litter(ItemEntity item) {
        ItemStack stack = item.getItem();
        // Items still under a pickup delay, such as ones just dropped, are left alone.
        return !item.hasPickUpDelay() && (stack.is(ItemTags.SAPLINGS)
                        || stack.is(Items.STICK) || stack.is(Items.APPLE))
                && golem.wants(stack);
    }

    /** Fells the nearest reachable tree standing on dirt in the zone. */
    @Nullable
    private Chore fell(BlockPos mark, BoundingBox area) {
        Level level = golem.level();
        List<BlockPos> bases = new ArrayList<>();
        // A log only counts as a base when dirt is right under it, so the upper logs of a trunk
        // are never bases themselves.
        for (BlockPos pos : ZoneBox.blocks(area)) {
            if (level.getBlockState(pos).is(BlockTags.LOGS)
                    && level.getBlockState(pos.below()).is(BlockTags.DIRT)
                    && !golem.isUnreachable(pos)) {
                bases.add(pos.immutable());
            }
        }
        // Nearest base first by squared distance to the block centre; the loop below takes the
        // first base whose tree has leaves.
        bases.sort(Comparator.comparingDouble(pos -> golem.distanceToSqr(pos.getCenter())));

        for (BlockPos base : bases) {
            Deque<BlockPos> logs = tree(level, base);
            if (logs == null) {
                continue;
            }
            Felling felling = new Felling(base, logs);
            return Chore.at(mark, base,
                    // Stops once the cargo is full or griefing is no longer allowed.
                    () -> golem.hasRoom() && EventHooks.canEntityGrief(level, golem),
                    felling::chop);
        }
        return null;
    }

    /**
     * Collects the logs connected to {@code base}, no lower than it.
     *
     * @return the logs top-down, or {@code null} when no natural leaves touch them
     */
    @Nullable
    private static Deque<BlockPos> tree(Level level, BlockPos base) {
        // logs doubles as the queue of a breadth-first search: the index walks forward while new
        // logs are appended behind it.
        List<BlockPos> logs = new ArrayList<>(List.of(base));
        Set<BlockPos> seen = new HashSet<>(logs);
        boolean leafy = false;
        for (int i = 0; i < logs.size(); i++) {
            BlockPos log = logs.get(i);
            // The 3x3x3 cube includes diagonals, so branches joined only at an edge or corner
            // still count as part of the tree.
            for (BlockPos near : BlockPos.betweenClosed(log.offset(-1, -1, -1), log.offset(1, 1, 1))) {
                // Nothing below the base is followed, which keeps the search from climbing down
                // into a neighbouring trunk.
                if (near.getY() < base.getY() || seen.contains(near) || !level.isLoaded(near)) {
                    continue;
                }
                BlockState state = level.getBlockState(near);
                // Past 64 logs further logs are ignored, but the scan still runs so leaves are
                // found; a 100-log tree yields its first 64 logs in search order.
                if (state.is(BlockTags.LOGS) && logs.size() < MAX_LOGS) {
                    BlockPos found = near.immutable();
                    seen.add(found);
                    logs.add(found);
                } else if (state.is(BlockTags.LEAVES)
                        && !state.getOptionalValue(LeavesBlock.PERSISTENT).orElse(false)) {
                    leafy = true;
                }
            }
        }
        if (!leafy) {
            return null;
        }
        // Highest first so the deque pops from the top; logs at the same height keep their search
        // order.
        logs.sort(Comparator.comparingInt(Vec3i::getY).reversed());
        return new ArrayDeque<>(logs);
    }

    /** The logs of one tree, felled from the top down. */
    private final class Felling {

        private final BlockPos base;
        private final Deque<BlockPos> logs;
        /**
         * Counts logs this felling actually chopped, for the final note.
         */
        private int felled;

        private Felling(BlockPos base, Deque<BlockPos> logs) {
            this.base = base;
            this.logs = logs;
        }

        /** Fells one log per call; true once no logs are left. */
        boolean chop() {
            ServerLevel level = (ServerLevel) golem.level();
            // Skip logs that are already gone.
            while (!logs.isEmpty() && !level.getBlockState(logs.peek()).is(BlockTags.LOGS)) {
                logs.pop();
            }
            if (!logs.isEmpty()) {
                BlockPos log = logs.pop();
                BlockState state = level.getBlockState(log);
                // Drops are worked out with the golem's tool before the block is destroyed;
                // destroyBlock is told not to drop them, so they reach the world only through
                // takeIn.
                List<ItemStack> drops = Block.getDrops(state, level, log,
                        level.getBlockEntity(log), golem, golem.tool());
                level.destroyBlock(log, false, golem);
                golem.takeIn(drops, log);
                // Remember the spot for replanting.
                if (level.getBlockState(log.below()).is(BlockTags.DIRT)) {
                    golem.stumps().add(log);
                }
                GolemTools.use(golem);
                felled++;
            }
            // Returning false keeps the chore going for the next log; true ends it, with a note
            // only if at least one log fell.
            if (!logs.isEmpty()) {
                return false;
            }
            if (felled > 0) {
                golem.note("felled", felled, base);
            }
            return true;
        }
    }
}
