package net.norralix.quasium.golem;

import java.util.Comparator;
import java.util.List;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.norralix.quasium.block.entity.DryingShelfBlockEntity;
import net.norralix.quasium.block.entity.FermentationBarrelBlockEntity;
import net.norralix.quasium.block.entity.SoakingBowlBlockEntity;
import net.norralix.quasium.block.entity.TobaccoAutomation;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.TobaccoVarieties;

import org.jetbrains.annotations.Nullable;

/**
 * The tobacco line: fresh leaves go onto drying shelves, dried leaves come off and go into
 * fermentation barrels, fermented results are collected, and the mixing line is fed and
 * emptied alongside.
 */
final class CuringGoal extends ClayChoreGoal {
	// Drying stage at which a leaf counts as dried.
	private static final int DRIED = 2;

	private final MixingChores mixing;
	// A fresh leaf was wanted for an empty shelf this scan and none could be fetched.
	private boolean starved;
	// A bowl was missing supplies this scan and none could be fetched.
	private boolean bowlStarved;
	// A drying shelf was seen in a zone this scan.
	private boolean shelfSeen;

	CuringGoal(ClayGolemEntity golem) {
		super(golem, GolemJob.TOBACCO);
		this.mixing = new MixingChores(golem);
	}

	@Override
	protected void noZone() {
		// Fresh leaves on hand but no drying shelf to put them on.
		if (this.hasFreshLeaves()) this.golem.waitFor("leaves_no_shelf");
	}

	@Override
	protected @Nullable Chore next(List<BlockPos> zones) {
		// The three flags start fresh on every scan and decide which wait reason is reported after
		// the zone loop.
		var level = this.golem.level();
		this.starved = false;
		this.bowlStarved = false;
		this.shelfSeen = false;
		for (var zone : zones) {
			var box = ZoneBox.of(level, zone);
			if (!ZoneBox.loaded(level, box)) continue; // unloaded -- not known empty
			var weights = ZoneBox.blockEntities(level, box).stream()
					.filter(be -> !this.golem.isUnreachable(be.getBlockPos()))
					.sorted(Comparator.comparingDouble(be -> this.golem.distanceToSqr(be.getBlockPos().getCenter())))
					.toList();
			// This accumulates across zones, so a shelf in any loaded zone suppresses the
			// "leaves_no_shelf" wait.
			this.shelfSeen |= weights.stream().anyMatch(DryingShelfBlockEntity.class::isInstance);
			// Collect finished goods only when there is room to carry them; otherwise feed the line.
			var visit = this.golem.hasRoom() ? this.collect(zone, weights) : null;
			// Loading runs when collecting found nothing, and also whenever the golem has no room
			// to carry more.
			if (visit == null) visit = this.load(zone, weights);
			if (visit != null) return visit;
		}
		// Only one wait reason is reported, in this priority: no shelf for held leaves, then no
		// fresh leaves, then bowl supplies.
		if (!this.shelfSeen && this.hasFreshLeaves()) this.golem.waitFor("leaves_no_shelf");
		else if (this.starved) this.golem.waitFor("no_fresh_leaves");
		else if (this.bowlStarved) this.golem.waitFor("bowl_no_supplies");
		return null;
	}

	/** What the tobacco line keeps out of the drop pile: fresh leaves, and mixing's own stock. */
	static Predicate<ItemStack> kept(ClayGolemEntity golem) {
		// This starts by matching nothing, so with no loaded zone holding a shelf or bowl, nothing
		// is kept.
		Predicate<ItemStack> held = s -> false;
		for (var zone : golem.marks(MarkType.ZONE)) {
			var box = ZoneBox.of(golem.level(), zone);
			if (!ZoneBox.loaded(golem.level(), box)) continue;
			var weights = ZoneBox.blockEntities(golem.level(), box);
			// A drying shelf takes fresh leaves.
			if (weights.stream().anyMatch(DryingShelfBlockEntity.class::isInstance))
				held = held.or(TobaccoAutomation::freshLeaf);
			// A soaking bowl takes what the mixing line keeps.
			if (weights.stream().anyMatch(SoakingBowlBlockEntity.class::isInstance))
				held = held.or(MixingChores::kept);
		}
		return held;
	}

	private boolean hasFreshLeaves() {
		// Fresh leaves count whether they are already in the cargo or sitting in any store the
		// golem can take from.
		return ClayStores.slotOf(this.golem.cargo(), TobaccoAutomation::freshLeaf) >= 0
				|| ClayStores.holding(this.golem, TobaccoAutomation::freshLeaf) != null;
	}

	private static boolean dried(ItemStack stack) {
		// Exactly stage 2 and unfermented: a fermented leaf at stage 2 never goes back into a
		// barrel.
		return TobaccoVarieties.isLeaf(stack) && !stack.has(ModDataComponents.FERMENTED.get())
				&& stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) == DRIED;
	}

	private static boolean takeOff(ItemStack stack) {
		// Any leaf at stage 2 or beyond comes off the shelf, fermented or not, so a shelf never
		// stays blocked.
		return TobaccoVarieties.isLeaf(stack) && stack.getOrDefault(ModDataComponents.DRYING_STAGE.get(), 0) >= DRIED;
	}

	private @Nullable Chore collect(BlockPos zone, List<BlockEntity> weights) {
		for (var weight : weights) {
			var rack = weight.getBlockPos();
			if (weight instanceof FermentationBarrelBlockEntity barrel && barrel.isReady()) {
				// The check runs again on arrival, because the barrel may have been emptied or
				// broken while the golem walked there.
				return Chore.at(zone, rack,
						() -> barrel.isReady() && !barrel.isRemoved(),
						() -> {
							var result = barrel.takeResult();
							if (!result.isEmpty()) this.golem.note("took_fermented", result.getCount(),
									result.getDescriptionId());
							this.golem.takeIn(List.of(result), rack);
							return true;
						});
			}
			if (weight instanceof DryingShelfBlockEntity shelf && takeOff(leaf(shelf))) {
				return Chore.at(zone, rack,
						() -> takeOff(leaf(shelf)) && !shelf.isRemoved(),
						() -> {
							// The shelf holds one leaf in slot 0, so one item is taken.
							var dried = shelf.getItemHandler().extractItem(0, 1, false);
							this.golem.note("took_dried", dried.getDescriptionId());
							this.golem.takeIn(List.of(dried), rack);
							return true;
						});
			}
			// Then whatever the mixing line has finished.
			var done = this.mixing.collect(zone, weight);
			if (done != null) return done;
		}
		return null;
	}

	private @Nullable Chore load(BlockPos zone, List<BlockEntity> weights) {
		var cargo = this.golem.cargo();
		var emptyShelves = 0;
		// Only the first bowl's missing supplies are fetched.
		Predicate<ItemStack> bowlNeeds = null;
		for (var weight : weights) {
			// Top up an idle barrel with dried leaves from the cargo.
			if (weight instanceof FermentationBarrelBlockEntity barrel && this.opens(barrel))
				return Chore.at(zone, weight.getBlockPos(),
						() -> this.opens(barrel) && !barrel.isRemoved(),
						() -> this.ferment(barrel));
			if (weight instanceof DryingShelfBlockEntity shelf && leaf(shelf).isEmpty()) {
				// A shelf is only filled from cargo on hand; otherwise it is counted so that many
				// leaves can be fetched below.
				if (ClayStores.slotOf(cargo, TobaccoAutomation::freshLeaf) >= 0)
					return Chore.at(zone, weight.getBlockPos(),
							() -> leaf(shelf).isEmpty() && !shelf.isRemoved(),
							() -> this.shelve(shelf));
				emptyShelves++;
			}
			// Let the mixing line take what it needs from the cargo.
			var topped = this.mixing.load(zone, weight);
			if (topped != null) return topped;
			// Only the first bowl reporting a need is remembered; later bowls wait for a later
			// scan.
			if (bowlNeeds == null) bowlNeeds = this.mixing.missing(weight);
		}
		// Fetching needs cargo room, so shelf and bowl shortages are not reported as starvation
		// here.
		if (!this.golem.hasRoom()) return null; // no room to fetch anything
		// Nothing on hand to shelve: go find some.
		var shelfLeaf = emptyShelves > 0
				? this.fetch(zone, TobaccoAutomation::freshLeaf, emptyShelves, "took_leaves")
				: null;
		this.starved |= emptyShelves > 0 && shelfLeaf == null;
		// Empty shelves take priority over bowls; a bowl fetch happens only when no shelf leaf was
		// found or wanted.
		if (shelfLeaf != null || bowlNeeds == null) return shelfLeaf;
		// Otherwise fetch one of whatever the bowl is missing.
		var bowlLeaf = this.fetch(zone, bowlNeeds, 1, "took_for_bowl");
		this.bowlStarved |= bowlLeaf == null;
		return bowlLeaf;
	}

	private static ItemStack leaf(DryingShelfBlockEntity shelf) {
		return shelf.getItemHandler().getStackInSlot(0);
	}

	/** Open for business: idle, with room, and a matching dried batch in the cargo to top it up with. */
	private boolean opens(FermentationBarrelBlockEntity barrel) {
		var slot = barrel.getItemHandler();
		var stack = slot.getStackInSlot(0);
		return !barrel.isFermenting() && !barrel.isReady()
				&& stack.getCount() < slot.getSlotLimit(0)
				&& ClayStores.slotOf(this.golem.cargo(), stack1 ->
						dried(stack1) && FermentationBarrelBlockEntity.sameBatch(stack, stack1)) >= 0;
	}

	/** Gather every matching, dried batch from the cargo and start the barrel. */
	private boolean ferment(FermentationBarrelBlockEntity barrel) {
		var cargo = this.golem.cargo();
		var slot = barrel.getItemHandler();
		// A copy, so the barrel's own stack is untouched until the merged stack is written back.
		var stack = slot.getStackInSlot(0).copy();
		for (var i = 0; i < cargo.getSlots() && stack.getCount() < slot.getSlotLimit(0); i++) {
			var stack1 = cargo.getStackInSlot(i);
			if (dried(stack1) && FermentationBarrelBlockEntity.sameBatch(stack, stack1)) {
				// Takes at most the room left: with a limit of 16 and 10 already inside, at most 6
				// come from this slot.
				var took = cargo.extractItem(i, slot.getSlotLimit(0) - stack.getCount(), false);
				// An empty barrel takes the extracted stack as it is; otherwise only the count
				// grows and the barrel's stack keeps its components.
				stack = stack.isEmpty() ? took : stack.copyWithCount(stack.getCount() + took.getCount());
			}
		}
		if (stack.isEmpty()) return true; // nothing to ferment -- just pass
		slot.setStackInSlot(0, stack);
		barrel.startFermentation();
		this.golem.note("barrel_started", stack.getCount(), stack.getDescriptionId());
		return true;
	}

	private boolean shelve(DryingShelfBlockEntity shelf) {
		var cargo = this.golem.cargo();
		var slot = ClayStores.slotOf(cargo, TobaccoAutomation::freshLeaf);
		if (slot < 0) return true; // no fresh leaf left -- just pass
		// One leaf per shelf.
		var leaf = cargo.extractItem(slot, 1, false);
		shelf.getItemHandler().setStackInSlot(0, leaf);
		this.golem.note("shelved", leaf.getDescriptionId());
		return true;
	}

	/** Fetch from a store; the chore stays valid only while the store still holds what is wanted. */
	private @Nullable Chore fetch(BlockPos zone, Predicate<ItemStack> wanted, int count, String event) {
		var store = ClayStores.holding(this.golem, wanted);
		if (store == null) return null;
		return Chore.at(zone, store,
				() -> ClayStores.holds(this.golem, store, wanted),
				() -> {
					// The chore counts as done even when the store held nothing by the time of
					// arrival.
					var took = ClayStores.take(this.golem, store, wanted, count);
					if (!took.isEmpty()) this.golem.note(event, took.getCount(), took.getDescriptionId());
					return true;
				});
	}
}
