package net.norralix.quasium.golem;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.ItemParticleOption;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.screen.HookahBowlMenu;

import org.jetbrains.annotations.Nullable;

/**
 * Fetches tobacco from the stores of fill marks and loads it into hookah bowls, taking burnt tobacco
 * out as ash.
 */
final class RefillBowlGoal extends GolemErrandGoal {
	/**
	 * A bowl counts as full at 15 filled slots, out of the 20 slot indices scanned when filling.
	 */
	private static final int FULL_GRAMS = 15;

	@Nullable private BlockPos hookah;
	@Nullable private BlockPos store;
	private boolean topUp;

	RefillBowlGoal(CalloudGolemEntity golem) {
		super(golem, 60, "refill");
	}

	@Override
	protected boolean wanted() {
		return !golem.refillPaused();
	}

	@Override
	@Nullable
	protected BlockPos find() {
		if (golem.takeRefillRequest())
			topUp = true; // a request fills bowls up, not only empty ones

		var target = HeatHookahGoal.nearestHookah(golem, hookah -> wantsTobacco(hookah, topUp));
		if (target == null) {
			// A request lasts until no hookah wants tobacco, then topping up ends.
			topUp = false;
			return null;
		}

		hookah = target.getBlockPos();

		// a store holding tobacco the bowl can take
		store = storeFor(BowlTobacco.contents(bowl(target)));
		if (store == null) {
			golem.waitFor("no_tobacco");
			return null;
		}
		// The store is visited first; the hookah comes after through then(hookah).
		return store;
	}

	@Override
	protected void arrive(BlockPos target) {
		if (target.equals(hookah))
			fill(target);
		else
			restock(target);
	}

	private void restock(BlockPos store) {
		var source = store(store);
		if (source == null)
			return;

		// ash carried in the satchel is left at the store
		int ash = golem.unloadSatchel(source);
		if (ash > 0)
			golem.note("ash_stored", ash, store);

		// The hookah may have been unloaded or replaced while the golem walked to the store.
		if (hookah == null || !golem.level().isLoaded(hookah)
				|| !(golem.level().getBlockEntity(hookah) instanceof HookahBlockEntity target))
			return;
		var bowl = bowl(target);
		if (bowl.isEmpty()) {
			return;
		}

		// only as much as the bowl has free slots for
		var contents = BowlTobacco.contents(bowl);
		// With 9 slots filled, at most 6 are asked for.
		var taken = BowlTobacco.take(golem, source, contents, FULL_GRAMS - contents.filledSlotCount());
		if (taken.isEmpty())
			return;

		golem.carry(taken);
		golem.note("took_tobacco", taken.getCount(), store);

		then(hookah);
	}

	private void fill(BlockPos pos) {
		// Cleared first so every return below ends this errand; the next find chooses the hookah
		// again.
		hookah = null;

		if (!(golem.level() instanceof ServerLevel level)
				|| !(level.getBlockEntity(pos) instanceof HookahBlockEntity target))
			return;

		var bowl = bowl(target);
		if (bowl.isEmpty())
			return;
		var held = BowlTobacco.contents(bowl);

		// the burnt slots are cleared; they come out as ash
		var contents = new ModDataComponents.HookahBowlContents(held.groups(), held.slotAssignments(), Set.of(),
				held.heated());

		var nugs = golem.tobacco();
		var group = HookahBowlMenu.groupOf(nugs);
		int loaded = 0;
		// A null group loads nothing. Filling stops when the carried count or a full bowl is
		// reached.
		for (int slot = 0; group != null && slot < 20; slot++) {
			if (loaded >= nugs.getCount() || contents.filledSlotCount() >= FULL_GRAMS)
				break;
			if (contents.slotAssignments().containsKey(slot))
				continue;

			var seated = contents.addSlot(slot, group);
			// The first group the bowl will not mix in stops the filling.
			if (!seated.isCompatible())
				break;
			contents = seated;
			loaded++;
		}

		// Ash is counted from the bowl as it was, before the burnt slots were cleared.
		int ash = held.burnedSlots().size();
		// Nothing to load and no ash leaves the bowl untouched.
		if (loaded == 0 && ash == 0)
			return;

		// the particles show the tobacco put in, or the ash taken out
		var shown = loaded > 0 ? nugs.copyWithCount(1) : new ItemStack(ModItems.BURNED_TOBACCO.get());
		nugs.shrink(loaded);
		golem.addAsh(ash);
		var refilled = bowl.copy();
		// fresh tobacco leaves the bowl unheated
		refilled.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), loaded > 0 ? contents.withHeated(false) : contents);
		// Slot 1 is the bowl slot, as read by bowl().
		target.getItemHandler().setStackInSlot(1, refilled);
		level.playSound(null, pos, SoundEvents.COMPOSTER_FILL, SoundSource.NEUTRAL, 0.8f, 1.1f);
		level.sendParticles(new ItemParticleOption(ParticleTypes.ITEM, shown),
				pos.getX() + 0.5, pos.getY() + 1.0, pos.getZ() + 0.5, 8, 0.2, 0.1, 0.2, 0.05);

		if (loaded > 0) {
			golem.note("refilled", loaded, pos);
			golem.jobDone();
		}

		// a satchel still carried goes back to the store
		if (golem.carriesSatchel() && store != null)
			then(store);
	}

	/**
	 * The first store of a fill mark that holds tobacco for {@code held}, or any store while the golem
	 * carries its satchel; null if there is none.
	 */
	@Nullable
	private BlockPos storeFor(ModDataComponents.HookahBowlContents held) {
		for (var mark : golem.marks(MarkType.FILL)) {
			for (var barrel : SmokeMarks.stores(golem.level(), mark)) {
				var handler = store(barrel);
				if (handler != null && (golem.carriesSatchel() || BowlTobacco.holds(handler, held)))
					return barrel;
			}
		}
		return null;
	}

	/** The bowl in the hookah's bowl slot, or empty if that slot holds anything else. */
	private static ItemStack bowl(HookahBlockEntity hookah) {
		var stored = hookah.getItemHandler().getStackInSlot(1);
		return stored.is(ModItems.HOOKAH_BOWL.get()) ? stored : ItemStack.EMPTY;
	}

	/** Whether the hookah has a bowl that is empty or, when topping up, not yet full. */
	private static boolean wantsTobacco(HookahBlockEntity hookah, boolean topUp) {
		var bowl = bowl(hookah);
		int grams = BowlTobacco.contents(bowl).filledSlotCount();
		return !bowl.isEmpty() && (grams == 0 || topUp && grams < FULL_GRAMS);
	}
}
