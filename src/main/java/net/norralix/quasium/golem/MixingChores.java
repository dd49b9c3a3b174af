package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.items.IItemHandler;
import net.norralix.quasium.block.entity.BowlAutomation;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.block.entity.TobaccoAutomation;

import org.jetbrains.annotations.Nullable;

/**
 * Soaking bowls, for golems with hands: pour leaf and liquid from the cargo into a bowl, take
 * the mixed result out once it is ready, and name what an idle bowl still lacks.
 */
final class MixingChores {

    private final ClayGolemEntity golem;

    MixingChores(ClayGolemEntity golem) {
        this.golem = golem;
    }

    /** The mixing routines' share of what a golem is carrying -- fermented leaf and liquids. */
    static boolean kept(
            ItemStack stack) {
        return TobaccoAutomation.fermentedLeaf(stack) || BowlAutomation.liquid(stack);
    }

    /** A trip taking a ready bowl's result: the mixed item and the empties into the golem's load. */
    @Nullable
    ClayChoreGoal.Chore collect(BlockPos zone, BlockEntity rack) {
        // Checked once here to skip bowls with nothing to take, and again in the trip's condition,
        // because the bowl can be emptied or broken before the golem arrives.
        if (!(rack instanceof SoakingBowlBlockEntity bowl) || !(bowl.isReady() && bowl.holdsResult())) return null;
        BowlAutomation hands = new BowlAutomation(bowl);
        BlockPos pos = rack.getBlockPos();
        return ClayChoreGoal.Chore.at(zone, pos,
                () -> bowl.isReady() && bowl.holdsResult() && !bowl.isRemoved(),
                () -> {
            // Slot 0 gives one mixed item and slot 1 up to 64 empties; either may come back empty,
            // and both go to takeIn as they are.
            ItemStack mixed = hands.extractItem(0, 1, false);
            ItemStack empties = hands.extractItem(1, 64, false);
            golem.note("took_mixed", mixed.getDescriptionId());
            golem.takeIn(List.of(mixed, empties), pos);
            return true;
        });
    }

    /** A trip charging a bowl from the cargo, one item at a time while any fits. */
    @Nullable
    ClayChoreGoal.Chore load(BlockPos zone, BlockEntity rack) {
        if (!(rack instanceof SoakingBowlBlockEntity bowl)) return null;
        BowlAutomation hands = new BowlAutomation(bowl);
        // No trip when nothing in the cargo fits the bowl. The condition checks again on arrival,
        // since the cargo or bowl may change on the way.
        if (next(hands) < 0) return null;
        return ClayChoreGoal.Chore.at(zone, rack.getBlockPos(),
                () -> !bowl.isRemoved() && next(hands) >= 0,
                () -> {
                    // next() rescans from slot 0 after every pour, so items go in one at a time
                    // until the bowl refuses everything left or the cargo runs out.
                    for (int slot = next(hands); slot >= 0; slot = next(hands)) {
                        ItemStack poured = golem.cargo().extractItem(slot, 1, false);
                        hands.insertItem(2, poured, false);
                        golem.note("poured_bowl", poured.getDescriptionId());
                    }
                    if (bowl.isSoaking()) golem.note("bowl_started");
                    return true;
                });
    }

    /**
     * What an idle bowl lacks that the cargo cannot supply, or null when nothing is missing.
     */
    @Nullable
    Predicate<ItemStack> missing(BlockEntity rack) {
        if (!(rack instanceof SoakingBowlBlockEntity bowl)) return null;
        BowlAutomation hands = new BowlAutomation(bowl);
        // Only an idle bowl that nothing in the cargo can feed reports a lack; a bowl still able
        // to take something reports nothing.
        if (!hands.idle() || next(hands) >= 0) return null;

        List<Predicate<ItemStack>> wanted = new ArrayList<>();
        if (!hands.hasLeaf() && ClayStores.slotOf(golem.cargo(), TobaccoAutomation::fermentedLeaf) < 0) {
            wanted.add(TobaccoAutomation::fermentedLeaf);
        }
        if (!hands.hasLiquid() && ClayStores.slotOf(golem.cargo(), BowlAutomation::liquid) < 0) {
            wanted.add(BowlAutomation::liquid);
        }
        // With both lacking, the result matches either leaf or liquid. With neither, the empty
        // list reduces to null.
        return wanted.stream().reduce(Predicate::or).orElse(null);
    }

    /** The next cargo slot whose stack the bowl accepts in its input slot, or -1 for none. */
    private int next(BowlAutomation hands) {
        IItemHandler cargo = golem.cargo();
        for (int slot = 0; slot < cargo.getSlots(); slot++) {
            ItemStack stack = cargo.getStackInSlot(slot);
            // Slot 2 is the slot load() pours into, so only stacks that slot accepts count.
            if (!stack.isEmpty() && hands.isItemValid(2, stack)) return slot;
        }
        return -1;
    }
}
