package net.norralix.quasium.golem;

import java.util.EnumSet;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;

import org.jetbrains.annotations.Nullable;

/** Golem goal: carries a worn job tool to a store and swaps it there for a fresh tool of the same job, or just stores it when no fresh one is left. */
final class ToolkeeperGoal extends Goal {

	/** Reach for a swap at a store. */
	private static final double REACH = 2.8D;

	/** Ticks between scans for a store, scaled by the golem's pace. */
	private static final int RESCAN_TICKS = 40;

	private final ClayGolemEntity golem;
	private final ClayTrek trek;
	/** The store of this trip: one holding a fresh tool, or else one with room for the worn tool - picked by {@link #pickStore}. */
	@Nullable
	private BlockPos store;
	/** {@code golem.tickCount} of the next look for work. */
	private int nextScan;
	/** Whether the owner has already been told during this stretch that there is no store. */
	private boolean warned;

	ToolkeeperGoal(ClayGolemEntity golem) {
		this.golem = golem;
		this.trek = new ClayTrek(golem);
		this.setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
	}

	@Override
	public boolean canUse() {
		// The throttle is checked first. nextScan only moves when there is a tool to save, so a
		// newly worn tool is noticed on the next check.
		if (GolemPrograms.running(this.golem) || this.golem.tickCount < this.nextScan)
			return false;
		if (!this.golem.savesTool()) { // nothing to swap: a later shortage may warn again
			this.warned = false;
			return false;
		}
		// Set before picking, so a failed pick waits a full rescan.
		this.nextScan = this.golem.tickCount + this.golem.paced(RESCAN_TICKS);
		this.store = this.pickStore();
		if (this.store == null)
			this.warnNowhere();
		return this.store != null;
	}

	/** No store to swap at: waits with {@code tool_nowhere} and tells the owner, if in this level, once per stretch. */
	private void warnNowhere() {
		this.golem.waitFor("tool_nowhere");
		// getPlayerByUUID only searches this level. An owner elsewhere gets no message, and warned
		// stays false.
		Player owner = this.golem.ownerId() == null ? null : this.golem.level().getPlayerByUUID(this.golem.ownerId());
		if (this.warned || owner == null)
			return;
		this.warned = true; // one notice per stretch
		owner.displayClientMessage(Component.translatable(
			"quasium.golem.tool_nowhere", this.golem.getDisplayName(), this.golem.tool().getHoverName()
		), false);
	}

	@Override
	public boolean canContinueToUse() {
		// Also ends when tick() clears the store after a swap or when stuck.
		return this.store != null && this.golem.savesTool();
	}

	@Override
	public boolean requiresUpdateEveryTick() {
		return true;
	}

	@Override
	public void start() {
		this.golem.note("tool_trip", this.golem.tool().getDescriptionId(), this.store);
		this.trek.to(Vec3.atCenterOf(this.store));
	}

	@Override
	public void stop() {
		this.store = null;
		this.golem.getNavigation().stop();
	}

	@Override
	public void tick() {
		if (this.store == null)
			return;
		this.golem.getLookControl().setLookAt(Vec3.atCenterOf(this.store));
		if (this.trek.arrived(REACH)) {
			this.swap(this.store);
			this.store = null;
		} else if (this.trek.stuck()) {
			this.golem.markUnreachable(this.store);
			this.store = null;
		}
	}

	/** A tool worth taking: a damageable tool of the golem's job that isn't worn ({@link GolemTools#worn}). */
	private boolean fresh(ItemStack stack) {
		// Only damageable tools of the golem's own job that are not yet worn qualify.
		return stack.isDamageableItem() && GolemJob.isTool(stack) && GolemJob.of(stack) == this.golem.job() && !GolemTools.worn(stack);
	}

	/** The first reachable store holding a fresh tool; failing that, the first one with room for the worn tool; {@code null} if there is neither. */
	@Nullable
	private BlockPos pickStore() {
		BlockPos roomy = null;
		for (BlockPos pos : ClayStores.of(this.golem)) {
			IItemHandler items = ClayStores.handler(this.golem.level(), pos);
			if (items == null || this.golem.isUnreachable(pos))
				continue;
			if (ClayStores.slotOf(items, this::fresh) >= 0)
				return pos; // a store with a fresh tool wins outright
			// Simulated insert: nothing moves. An empty remainder means the whole worn tool fits.
			// Only the first such store is kept.
			if (roomy == null && ItemHandlerHelper.insertItemStacked(items, this.golem.tool(), true).isEmpty())
				roomy = pos;
		}
		return roomy;
	}

	/** Swaps at a store: the worn tool goes in ({@code tool_stored}) and a fresh one, if any, comes out ({@code tool_taken}, else {@code no_fresh_tool});
	 *  if the worn tool doesn't fit, the fresh one is put back. */
	private void swap(BlockPos pos) {
		IItemHandler items = ClayStores.handler(this.golem.level(), pos);
		if (items == null)
			return;
		// Copied before any item moves, so the insert and the note use the worn tool as it was.
		ItemStack worn = this.golem.tool().copy();
		int slot = ClayStores.slotOf(items, this::fresh);
		// Extracted before the worn tool goes in, so the slot it frees can take the worn tool.
		ItemStack fresh = slot < 0 ? ItemStack.EMPTY : items.extractItem(slot, 1, false);
		if (!ItemHandlerHelper.insertItemStacked(items, worn, false).isEmpty()) {
			// Returning here leaves the golem holding its worn tool. An empty fresh stack inserts
			// nothing.
			ItemHandlerHelper.insertItemStacked(items, fresh, false); // the store is full: the fresh tool goes back instead
			return;
		}
		// The hand is replaced even when fresh is empty, leaving the golem empty-handed once the
		// worn tool is stored.
		this.golem.setItemSlot(EquipmentSlot.MAINHAND, fresh);
		this.golem.note("tool_stored", worn.getDescriptionId(), pos);
		if (fresh.isEmpty())
			this.golem.note("no_fresh_tool");
		else
			this.golem.note("tool_taken", fresh.getDescriptionId());
	}
}
