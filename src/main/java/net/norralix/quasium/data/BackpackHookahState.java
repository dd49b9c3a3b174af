/*
 * Simulates a worn hookah on the server for one player: a five-slot item handler holds the
 * calloud, bowl and accessories, while fields track tobacco in burn units, warmup puffs and the
 * current puff. Each server tick, tick() cools idle charcoal, checks readiness and, while puffing,
 * calls tryPuff, which burns charcoal, burns tobacco through consume(), drains air and grants
 * kaif. Tobacco burned off is written back to the bowl item as burned slots, so the item,
 * cachedBowlContents and lastGramsCount stay in step. Instances live in a static UUID map reached
 * through getOrCreate and persist under one key in the player's persistent NBT. Mutations only set
 * needsSync, and tick() sends one packet per tick when the flag is set.
 */
package net.norralix.quasium.data;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nullable;

import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.hookah.BowlLayers;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.SmokeSource;
import net.norralix.quasium.network.PacketBackpackHookahPuffData;
import net.norralix.quasium.network.PacketSyncBackpackPipeConnection;
import net.norralix.quasium.util.HookahLogic;

import org.slf4j.Logger;

/**
 * Server-side state for a Backpack Hookah - containing all per-player hookah data.
 */
public class BackpackHookahState implements SmokeSource {

	private static final Logger LOGGER = LogUtils.getLogger();
	public static final int TICKS_PER_SECOND = 20;
	/**
	 * Tobacco weight is held in burn units, and grams are weight / 250 rounded down; for example,
	 * 3 filled slots give 750 units, and 749 units already reads as 2 grams.
	 */
	public static final int TOBACCO_TICKS_PER_GRAM = 250;
	public static final int MAX_TOBACCO_WEIGHT = 5000;
	/**
	 * Air taken per puff tick; tryPuff refuses to puff once the air supply is at or below this
	 * value.
	 */
	public static final int AIR_CONSUMPTION_PER_TICK_PUFF = 6;
	/**
	 * Divisor used by idle cooling: coolingPerTick = 100 / (maxTicks * 5), so a coal with 1000 max
	 * ticks loses 0.02 progress per tick before the perk multiplier.
	 */
	public static final int CALLOUD_IDLE_COOLING_FACTOR = 5;

	/**
	 * Key under the player's persistent data; saveToPlayer writes it, loadFromPlayer reads it and
	 * resetState removes it.
	 */
	private static final String NBT_KEY = "QuasiumBackpackHookah";

	/**
	 * Burn units, not grams; set from the bowl's filled slots when a bowl is read, and lowered
	 * only through consume or a reset.
	 */
	private int totalTobaccoWeight = 0;
	/**
	 * Null when no bowl is present or the bowl holds neither filled nor burned slots; otherwise
	 * mirrors the bowl item's component after each gram change.
	 */
	@Nullable private ModDataComponents.HookahBowlContents cachedBowlContents = null;
	/**
	 * Gram count last written to the bowl item; updateBowlItemDuringConsumption burns the
	 * difference between this and the current grams.
	 */
	private int lastGramsCount = 0;
	/**
	 * Carries the fractional part of the per-tick burn, so slow burns still consume whole units
	 * over several ticks.
	 */
	private float burnAccumulator = 0.0f;
	/** Warmup puffs left before the bowl reaches its peak - see {@link HookahLogic.SmokingStage}. */
	private int warmupPuffsRemaining = 10;
	/**
	 * Stays null until the first readiness check, so only a real false-to-true transition fires
	 * the ready signal, never the first check.
	 */
	@Nullable private Boolean wasReady;
	/**
	 * Remembers whether the last puff tick was overheated, so the overheat signal fires once per
	 * hot spell instead of every tick.
	 */
	private boolean overheatWarned;
	/**
	 * Counts ticks since the last puff tick; it starts at 600 so idle cooling applies at once, and
	 * tryPuff resets it to 0 so cooling waits 600 ticks after a puff.
	 */
	private int idleTicks = 600;

	private boolean isPuffing = false;
	/**
	 * Puff ticks counted in the current puff; stopPuffing divides the efficiency total by it to
	 * get the average.
	 */
	private int puffDurationTicks = 0;
	private int airConsumed = 0;
	private int kaifAccumulator = 0; // tracks ticks accumulated for smoking kaif effects
	private float puffEfficiencyAccumulator = 0.0f; // tracks total efficiency for averaging when the puff ends
	/**
	 * Set by any change the client HUD shows; tick() flushes it with a single packet.
	 */
	private boolean needsSync = false;
	/**
	 * Tracks which layer of the bowl is burning; readBowlContents resets it and consume reports
	 * burns to it.
	 */
	private final BowlLayers layers = new BowlLayers();

	/**
	 * Mutable because the same state can outlive a player entity; getOrCreate and setPlayer rebind
	 * it.
	 */
	private ServerPlayer player;

	/** The hookah's five slots: calloud, bowl, diffuser, cooler and ice chamber. */
	private final net.neoforged.neoforge.items.ItemStackHandler itemHandler = new net.neoforged.neoforge.items.ItemStackHandler(5) {
		// Slot 1 has its own rules: an empty stack clears all tobacco accounting, a bowl is stored
		// as a single copy and its contents are read into the weight, and any other item is
		// ignored; other slots store the stack unchanged.
		@Override
		public void setStackInSlot(int slot, @org.jetbrains.annotations.NotNull ItemStack stack) {
			if (slot == 1) {
				if (stack.isEmpty()) {
					super.setStackInSlot(slot, ItemStack.EMPTY);
					totalTobaccoWeight = 0;
					burnAccumulator = 0;
					cachedBowlContents = null;
					lastGramsCount = 0;
					needsSync = true;
				} else if (stack.is(ModItems.HOOKAH_BOWL.get())) {
					// readBowlContents reads and marks heated the stored single copy, not the
					// caller's stack.
					super.setStackInSlot(slot, stack.copyWithCount(1));
					readBowlContents(itemHandler.getStackInSlot(1));
					needsSync = true;
				}
			} else {
				super.setStackInSlot(slot, stack);
			}
		}

		// Only slot 0 keeps the default limit; the bowl and the three accessories each hold one
		// item.
		@Override
		public int getSlotLimit(int slot) {
			return slot == 0 ? super.getSlotLimit(slot) : 1;
		}

		@Override
		protected int getStackLimit(int slot, @org.jetbrains.annotations.NotNull ItemStack stack) {
			return slot == 0 ? super.getStackLimit(slot, stack) : 1;
		}

		// Only flags a sync; the packet itself goes out from tick(), which groups several changes
		// into one send.
		@Override
		protected void onContentsChanged(int slot) {
			// Sync to client on the next tick when running on the server
			if (player != null && !player.level().isClientSide()) {
				needsSync = true;
			}
		}

		@Override
		public boolean isItemValid(int slot, @org.jetbrains.annotations.NotNull ItemStack stack) {
			if (slot == 0) {
				return stack.getItem() instanceof net.norralix.quasium.item.CalloudItem;
			} else if (slot == 1) {
				return stack.is(net.norralix.quasium.item.ModItems.HOOKAH_BOWL.get());
			} else if (slot == 2) {
				return stack.is(net.norralix.quasium.item.ModItems.HOOKAH_DIFFUSER.get());
			} else if (slot == 3) {
				return stack.is(net.norralix.quasium.item.ModItems.HOOKAH_COOLER.get());
			} else if (slot == 4) {
				return stack.is(net.norralix.quasium.item.ModItems.HOOKAH_ICE_CHAMBER.get());
			}
			return false;
		}

		// A bowl goes only into an empty slot 1, and its contents are read only on a real insert,
		// so a simulated insert leaves the tobacco accounting untouched.
		@Override
		@org.jetbrains.annotations.NotNull
		public ItemStack insertItem(int slot, @org.jetbrains.annotations.NotNull ItemStack stack, boolean simulate) {
			if (slot == 1) {
				if (!isItemValid(slot, stack)) return stack;
				if (!getStackInSlot(slot).isEmpty()) return stack;
				if (!simulate) {
					super.setStackInSlot(slot, stack.copyWithCount(1));
					readBowlContents(itemHandler.getStackInSlot(1));
					needsSync = true;
				}
				return ItemStack.EMPTY;
			}
			return super.insertItem(slot, stack, simulate);
		}

		// Slot 1 hands back the whole bowl whatever amount is asked; a real extract clears the
		// tobacco accounting before emptying the slot. The bowl item already carries its burned
		// slots, written on each gram change.
		@Override
		@org.jetbrains.annotations.NotNull
		public ItemStack extractItem(int slot, int amount, boolean simulate) {
			if (slot == 1) {
				ItemStack current = getStackInSlot(slot);
				if (current.isEmpty()) return ItemStack.EMPTY;
				if (!simulate) {
					totalTobaccoWeight = 0;
					burnAccumulator = 0;
					cachedBowlContents = null;
					lastGramsCount = 0;
					super.setStackInSlot(slot, ItemStack.EMPTY);
					needsSync = true;
					return current.copy();
				}
				return current.copy();
			}
			return super.extractItem(slot, amount, simulate);
		}
	};

	/**
	 * Does not load saved data; getOrCreate calls loadFromPlayer right after construction.
	 */
	public BackpackHookahState(ServerPlayer player) {
		this.player = player;
	}

	public void setPlayer(ServerPlayer player) {
		this.player = player;
	}

	public ItemStackHandler getItemHandler() {
		return itemHandler;
	}

	public boolean hasDiffuser() {
		return !itemHandler.getStackInSlot(2).isEmpty();
	}

	public boolean hasCooler() {
		return !itemHandler.getStackInSlot(3).isEmpty();
	}

	public boolean hasIceChamber() {
		return !itemHandler.getStackInSlot(4).isEmpty();
	}

	// ── SmokeSource ──
	public boolean isHookahContent(ItemStack stack) { return itemHandler.isItemValid(1, stack); }

	@Override
	public ItemStack smokeBowl() {
		return itemHandler.getStackInSlot(1);

	}

	/**
	 * The burning layer depends on how much weight remains, so it moves as tobacco is consumed.
	 */
	@Override
	@Nullable
	public ModDataComponents.HookahBowlContents burningRow() {
		return layers.burning(totalTobaccoWeight);
	}

	@Override
	/** Whether the bowl is at its peak smoking stage. */
	public boolean atPeak() {
		// Stage is judged from warmup puffs left and whole grams remaining.
		return HookahLogic.getSmokingStage(warmupPuffsRemaining, totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM)
				== HookahLogic.SmokingStage.PEAK;
	}

	@Override
	/** Burns one puff worth of tobacco for a bound magic cast, keeping all hookah accounting coherent. */
	public boolean burnForCast(ServerPlayer caster, int units) {
		// The weight check comes before the units check, so an empty bowl with 0 units still
		// returns true without consuming.
		if (totalTobaccoWeight < units) {
			// Not enough tobacco left for this cast
			return false;
		}
		if (units <= 0) {
			return true;
		}
		consume(units, caster);
		return true;
	}

	/** Shared consumption path for normal puffs and bound magic casts. */
	private void consume(int units, ServerPlayer smoker) {
		// Grams are taken before the subtraction so the tail check below can detect crossing the
		// five-gram line.
		int gramsBefore = totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM;
		// Captured before the weight drops, so the overdose record credits the units to the row
		// that was burning when they were burned.
		var burning = burningRow();
		totalTobaccoWeight = Math.max(0, totalTobaccoWeight - units);
		net.norralix.quasium.data.PlayerOverdoseData.recordConsumption(smoker, units, burning);
		afterTobaccoConsumed();
		layers.burned(smoker, top(), totalTobaccoWeight);
		// Fires once when the bowl crosses from above 5 grams to 5 or below after warmup; for
		// example, 1500 units (6 g) minus 2 gives 1498 (5 g). It does not fire when the bowl
		// empties completely.
		if (warmupPuffsRemaining == 0 && totalTobaccoWeight > 0
				&& gramsBefore > 5 && totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM <= 5) {
			net.norralix.quasium.hookah.HookahSignals.tail(smoker);
		}
	}

	/**
	 * Point 1.2 blocks above the player's feet, where hookah signals and layer effects are placed.
	 */
	private net.minecraft.world.phys.Vec3 top() {
		return player.position().add(0, 1.2, 0);
	}

	public float getTotalHeat() {
		ItemStack calloudStack = itemHandler.getStackInSlot(0);
		if (!(calloudStack.getItem() instanceof CalloudItem)) return 0;
		// A calloud without the component counts as having no charcoal, so heat reads 0.
		ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
			ModDataComponents.CALLOUD_CONTENTS.get(),
			new ModDataComponents.CalloudData(List.of(), List.of())
		);
		return calloudData.totalHeat();
	}

	public int getCharcoalCount() {
		ItemStack calloudStack = itemHandler.getStackInSlot(0);
		if (!(calloudStack.getItem() instanceof CalloudItem)) return 0;
		ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
			ModDataComponents.CALLOUD_CONTENTS.get(),
			new ModDataComponents.CalloudData(List.of(), List.of())
		);
		return calloudData.charcoalCount();
	}

	/**
	 * With no cached contents the threshold comes from HookahLogic's handling of null.
	 */
	public float heatThreshold() { return HookahLogic.heatThreshold(cachedBowlContents); }
	public int warmupPuffsRemaining() { return warmupPuffsRemaining; }

	/** Read contents from bowl item into totalTobaccoWeight */
	private void readBowlContents(ItemStack bowlItem) {
		// A bowl without the component is treated as cleared and takes the empty branch below.
		ModDataComponents.HookahBowlContents contents = bowlItem.getOrDefault(
			ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
			ModDataComponents.HookahBowlContents.cleared()
		);

		// Check if contents are empty using slotAssignments + burnedSlots
		if (contents.slotAssignments().isEmpty() && contents.burnedSlots().isEmpty()) {
			// Warmup puffs are left alone here, so emptying a bowl keeps the warmup count until a
			// never-heated bowl is read.
			totalTobaccoWeight = 0;
			burnAccumulator = 0;
			cachedBowlContents = null;
			lastGramsCount = 0;
		} else {
			// Only reset warmup if bowl never lit before
			if (!contents.heated()) {
				warmupPuffsRemaining = 10;
			}
			// Mark bowl as heated
			contents = contents.withHeated(true);
			// Persist the heated state back to the item
			bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);

			// Calculate total weight from the filled slots
			totalTobaccoWeight = contents.filledSlotCount() * TOBACCO_TICKS_PER_GRAM;
			cachedBowlContents = contents;
			lastGramsCount = contents.filledSlotCount();
		}
		// Runs on both branches so the layer tracker never keeps a previous bowl's layers.
		layers.reset(cachedBowlContents);
	}

	/**
	 * Updates the bowl ITEM to match the current grams count.
	 * Calculates how many slots have been burned based on grams consumed.
	 * Each gram is one slot.
	 */
	private void updateBowlItemDuringConsumption() {
		ItemStack bowlItem = itemHandler.getStackInSlot(1);
		if (bowlItem.isEmpty() || !bowlItem.is(ModItems.HOOKAH_BOWL.get())) return;

		// Calculate grams consumed since last update
		int currentGrams = totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM;
		// Most ticks burn a fraction of a gram, so the item is rewritten only when the whole-gram
		// count changes.
		if (currentGrams == lastGramsCount) return; // No change

		// Calculate how many slots should be marked as burned
		int slotsToBurn = lastGramsCount - currentGrams;

		// Load current bowl contents
		ModDataComponents.HookahBowlContents contents = bowlItem.getOrDefault(
			ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
			new ModDataComponents.HookahBowlContents(List.of(), Map.of(), Set.of(), false)
		);
		// Burn highest-numbered slots first
		for (int i = 0; i < slotsToBurn; i++) {
			contents = contents.burnLastSlot();
		}

		// If the bowl is empty, reset it to cleared contents
		if (contents.slotAssignments().isEmpty() && contents.burnedSlots().isEmpty()) {
			contents = ModDataComponents.HookahBowlContents.cleared();
		}

		// Update the bowl item
		bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);

		// Update cached contents (null for empty bowls)
		if (contents.slotAssignments().isEmpty() && contents.burnedSlots().isEmpty()) {
			cachedBowlContents = null;
		} else {
			cachedBowlContents = contents;
		}
		lastGramsCount = currentGrams;
	}

	/** Called when player starts puffing. */
	public void startPuffing() {
		// Casting is told first, so a pull can begin even though lit state is checked only by
		// tryPuff.
		if (player != null) net.norralix.quasium.magic.SmokeCasting.pullStarted(player);
		// Per-puff counters restart here, and stopPuffing reads them back.
		isPuffing = true;
		puffDurationTicks = 0;
		airConsumed = 0;
		kaifAccumulator = 0;
		puffEfficiencyAccumulator = 0;
		needsSync = true;
	}

	/** Called when player stops puffing. Server-authoritative. */
	public void stopPuffing() {
		// tick() calls stopPuffing after tryPuff returns false, and tryPuff may already have
		// called it, so this guard stops a second endPull and exhale.
		if (!isPuffing) return;
		isPuffing = false;

		boolean counted = net.norralix.quasium.magic.SmokeCasting.endPull(player);
		// Calculate effective puff duration - shorter puffs are less efficient
		int effectivePuffDuration = 0;
		if (puffDurationTicks > 0) {
			// Use average efficiency (uses actual effs from tryPuff() calls)
			float avgPuffEfficiency = puffEfficiencyAccumulator / puffDurationTicks;
			// For example, 40 ticks with an efficiency total of 30 give an average of 0.75 and an
			// effective duration of 30.
			effectivePuffDuration = (int) (puffDurationTicks * avgPuffEfficiency);
		}

		if (counted) {
			net.norralix.quasium.mind.MindStats.puff(player);
		}

		// Apply puff effects and record the flavors tried
		if (counted && effectivePuffDuration > 0 && cachedBowlContents != null) {
			net.norralix.quasium.hookah.PuffEffects.apply(player, effectivePuffDuration, cachedBowlContents);
			for (var g : cachedBowlContents.groups()) {
				if (g.isRegular()) {
					net.norralix.quasium.data.PlayerTobaccoData.addTriedFlavors(player, java.util.Set.of(g.flavor()));
					net.norralix.quasium.data.PlayerTobaccoData.addFirstFlavorResult(player, g.flavor());
				} else {
					// Self-mixed groups are recorded as tried under their base with a prefix,
					// while first-result records use the flavor itself.
					net.norralix.quasium.data.PlayerTobaccoData.addTriedFlavors(player, java.util.Set.of("self_mixed_" + g.base()));
					net.norralix.quasium.data.PlayerTobaccoData.addFirstFlavorResult(player, g.flavor());
				}
			}
			net.norralix.quasium.advancements.triggers.PureTobaccoSmokedTrigger
					.fire(player, cachedBowlContents);
			layers.exhaled();
			// Only qualifying puffs advance warmup; the peak signal fires on the puff that brings
			// it to zero, and only if the stage is then PEAK.
			if (warmupPuffsRemaining > 0 && --warmupPuffsRemaining == 0) {
				if (atPeak()) net.norralix.quasium.hookah.HookahSignals.peak(player, top());
			}
		}

		if (counted) exhale(effectivePuffDuration);
		needsSync = true;
	}

	private void exhale(int effectivePuffDuration) {
		net.norralix.quasium.hookah.ExhaleSmoke.exhale(player, burningRow());
		var bowl = itemHandler.getStackInSlot(1);
		String essences = bowl.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
		// Because && binds tighter than ||, a mint-and-ice essence always freezes, while an ice
		// chamber freezes on a 25 percent roll.
		boolean freezing = essences.contains("mint") && essences.contains("ice")
				|| hasIceChamber() && player.level().random.nextFloat() < 0.25f;
		boolean toxic = cachedBowlContents != null && cachedBowlContents.groups().stream()
				.anyMatch(ModDataComponents.BowlTobaccoGroup::toxic);
		if (toxic || freezing) {
			// Mean strength over bowl groups; toxic smoke uses max(1, mean * 4), so mean 0.5 gives
			// 2, and freezing-only smoke gets 0.
			float strength = cachedBowlContents == null ? 0f : (float) cachedBowlContents.groups().stream()
					.mapToDouble(ModDataComponents.BowlTobaccoGroup::strength)
					.average().orElse(0);
			var look = player.getLookAngle();
			var smoke = new net.norralix.quasium.entity.ToxicSmokeEntity(player.level(), player,
					player.getEyePosition().add(look.scale(0.35)), look.scale(0.45),
					toxic ? Math.max(1f, strength * 4f) : 0f, freezing);
			player.level().addFreshEntity(smoke);
		}
		// The variety hook needs a non-zero effective puff, while the visible exhale above runs
		// for any counted pull.
		if (effectivePuffDuration > 0) net.norralix.quasium.selection.variety.VarietySmoke.onExhale(player, burningRow());
	}

	public boolean isPuffing() { return isPuffing; }

	/** Null when the hookah is lit; otherwise the reason it is cold. */
	@Nullable
	public String coldReason() {
		// Checks run in a fixed order, so a missing calloud is reported before a missing bowl and
		// that before low heat.
		if (!(itemHandler.getStackInSlot(0).getItem() instanceof CalloudItem)) return "needs_calloud";
		if (totalTobaccoWeight <= 0) return "needs_content";
		return HookahLogic.lit(getTotalHeat(), heatThreshold(), hasCooler()) ? null : "not_enough_heat";
	}

	private boolean unlit(String reason) {
		// Ends the puff first, then signals the reason; returning false lets tryPuff pass the
		// failure straight on.
		stopPuffing();
		net.norralix.quasium.hookah.HookahSignals.unlit(player, reason);
		return false;
	}

	/**
	 * Called every tick that a puff is happening. Returns false if puffing should stop
	 * (no air, a cold hookah, or a cough). Server-authoritative kaif.
	 */
	public boolean tryPuff() {
		// Check if player has enough air
		if (player.getAirSupply() <= AIR_CONSUMPTION_PER_TICK_PUFF) {
			// Apply 5-second cooldown to hookah pipe
			ItemStack pipeItem = player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get()) ? player.getMainHandItem() : player.getOffhandItem();
			// Main hand is preferred; the off hand is used only when the main hand lacks the pipe.
			if (pipeItem.is(ModItems.HOOKAH_PIPE.get())) {
				long cooldownEndTime = player.level().getGameTime() + 100; // 100 ticks = 5 seconds
				pipeItem.set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), cooldownEndTime);
			}
			// Stop puffing when out of breath
			stopPuffing();
			return false;
		}

		// Checked before any charcoal, tobacco or air is spent, so a cold hookah costs nothing.
		String cold = coldReason();
		if (cold != null) return unlit(cold);

		ItemStack calloudStack = itemHandler.getStackInSlot(0);
		ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
			ModDataComponents.CALLOUD_CONTENTS.get(),
			new ModDataComponents.CalloudData(List.of(), List.of())
		);
		float totalHeat = calloudData.totalHeat();
		float totalHeatThreshold = heatThreshold();
		// Any lit puff tick restarts the idle count, which holds off charcoal cooling in tick().
		idleTicks = 0;

		float maxPossibleHeat = calloudData.maxPossibleHeat();
		// Zero max heat gives a ratio of 0 rather than dividing by zero.
		float heatRatio = maxPossibleHeat > 0 ? totalHeat / maxPossibleHeat : 0f;
		HookahLogic.SmokingStage smokingStage = HookahLogic.getSmokingStage(warmupPuffsRemaining,
				totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM);
		float puffEfficiency = HookahLogic.getPuffEfficiency(heatRatio, smokingStage, hasDiffuser());
		// Magic casting sees the efficiency as if the bowl were at its peak
		var castResult = net.norralix.quasium.magic.SmokeCasting.onPuffTick(player, this,
				HookahLogic.getPuffEfficiency(heatRatio, HookahLogic.SmokingStage.PEAK, hasDiffuser()));
		// COUGH makes tick() stop the puff; HOLD keeps puffing but skips charcoal, tobacco, air
		// and kaif for this tick.
		if (castResult == net.norralix.quasium.magic.SmokeCasting.PuffResult.COUGH) return false;
		if (castResult == net.norralix.quasium.magic.SmokeCasting.PuffResult.HOLD) return true;

		// Charcoal burns down one tick per puff tick; a diffuser halves the rate,
		// and a calloud that burns forever never depletes.
		ItemStack dispStack = itemHandler.getStackInSlot(0);
		// coldReason already confirmed slot 0 holds a CalloudItem, so this cast matches.
		CalloudItem calloudItem = (CalloudItem) dispStack.getItem();
		// With a diffuser only odd game ticks deduct, so a coal with 100 ticks left lasts about
		// 200 puff ticks; a calloud that burns forever deducts 0.
		int dtt = !calloudItem.burnsForever() && (!hasDiffuser() || player.level().getGameTime() % 2 != 0) ? 1 : 0;

		List<ModDataComponents.CharcoalData> newCharcoals = new ArrayList<>();
		boolean anyRemoved = false;
		// Coals that reach zero are dropped, and survivors keep their size and heating progress.
		for (ModDataComponents.CharcoalData cd : calloudData.charcoals()) {
			int newRemaining = Math.max(0, cd.remainingTicks() - dtt);
			if (newRemaining > 0) {
				newCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), newRemaining, cd.heatingProgress()));
			} else {
				anyRemoved = true;
			}
		}

		List<ModDataComponents.CharcoalData> newStackedCharcoals = new ArrayList<>();
		for (ModDataComponents.CharcoalData cd : calloudData.stackedCharcoals()) {
			int newRemaining = Math.max(0, cd.remainingTicks() - dtt);
			if (newRemaining > 0) {
				newStackedCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), newRemaining, cd.heatingProgress()));
			} else {
				anyRemoved = true;
			}
		}

		// The component is rewritten only when charcoal changed, so a calloud that burns forever
		// is not rewritten every tick.
		if (anyRemoved || dtt > 0) {
			calloudStack.set(
				ModDataComponents.CALLOUD_CONTENTS.get(),
				new ModDataComponents.CalloudData(newCharcoals, newStackedCharcoals)
			);
			needsSync = true;
		}

		if (totalTobaccoWeight > 0) {
			boolean hot = totalHeat > HookahLogic.overheatLine(totalHeatThreshold);
			if (hot && player.level() instanceof net.minecraft.server.level.ServerLevel level
					&& player.tickCount % 10 == 0) {
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.FLAME,
						player.getX(), player.getY() + 1.3, player.getZ(), 4, 0.2, 0.15, 0.2, 0.02);
				level.sendParticles(net.minecraft.core.particles.ParticleTypes.LARGE_SMOKE,
						player.getX(), player.getY() + 1.4, player.getZ(), 2, 0.15, 0.1, 0.15, 0.01);
				player.level().playSound(null, player.blockPosition(),
						net.minecraft.sounds.SoundEvents.FIRE_EXTINGUISH,
						net.minecraft.sounds.SoundSource.PLAYERS, 0.2f, 0.7f);
			}
			if (hot && !overheatWarned) net.norralix.quasium.hookah.HookahSignals.overheat(player);
			overheatWarned = hot;
			int totalBurnedSlots = cachedBowlContents == null ? 0 : cachedBowlContents.burnedSlots().size();
			burnAccumulator += HookahLogic.burnPerTick(
					totalHeat, totalHeatThreshold, totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM + totalBurnedSlots);
			// For example, 0.4 per tick sums to 0.4, 0.8, 1.2, so the third tick consumes 1 unit
			// and keeps 0.2.
			int consumption = (int) burnAccumulator;
			burnAccumulator -= consumption;
			if (consumption > 0) consume(consumption, player);
		}

		puffDurationTicks++;
		airConsumed += AIR_CONSUMPTION_PER_TICK_PUFF;
		puffEfficiencyAccumulator += puffEfficiency;
		// Perk.air may change the drain, while airConsumed records the base 6 per tick.
		player.setAirSupply(Math.max(0, player.getAirSupply() - net.norralix.quasium.mind.research.Perk.air(player, AIR_CONSUMPTION_PER_TICK_PUFF)));

		if (puffDurationTicks % 20 == 0) {
			// Pitch rises with efficiency; 0.5 gives 1.1.
			float bubblePitch = 0.8f + puffEfficiency * 0.6f;
			player.level().playSound(null, player.blockPosition(),
					net.minecraft.sounds.SoundEvents.LAVA_POP,
					net.minecraft.sounds.SoundSource.PLAYERS, 0.35f, bubblePitch);
		}

		// Give kaif for smoking hookah
		boolean isCompatible = cachedBowlContents != null && cachedBowlContents.isCompatible();
		kaifAccumulator++;
		// Kaif is settled once per 20 puff ticks, and the counter restarts only after settling.
		if (kaifAccumulator >= TICKS_PER_SECOND) {
			int kaifPerSecond = Config.KAIF_PER_SECOND_SMOKING.getAsInt();
			// A config value of 0 or less turns off smoking kaif, including the incompatibility
			// penalty.
			if (kaifPerSecond > 0) {
				float strength = HookahLogic.strength(cachedBowlContents, 0.4, 0.3);
				int adjustedKaif = HookahLogic.calculateKaif(kaifPerSecond, puffEfficiency, strength);
				if (isCompatible) {
					String essences = itemHandler.getStackInSlot(1)
							.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
					// In the tail stage a 25 percent roll costs 1 kaif instead of the normal gain.
					if (smokingStage == HookahLogic.SmokingStage.TAIL && player.level().random.nextFloat() < 0.25f) {
						PlayerKaifData.subtractKaif(player, 1);
					} else {
					// Citrus with mint halves the gain, with a floor of 1; 5 becomes 2.
					int bowlAdjusted = net.norralix.quasium.hookah.PuffEffects.containsCitrus(essences) && essences.contains("mint") ? Math.max(1, adjustedKaif / 2) : Math.max(1, adjustedKaif);
					int finalKaif = net.norralix.quasium.data.PlayerFlavorPreferenceData.adjustKaif(player, burningRow(), bowlAdjusted, !layers.fresh());
					if (finalKaif > 0) {
						PlayerKaifData.addKaif(player, finalKaif);
					} else if (finalKaif < 0) {
						PlayerKaifData.subtractKaif(player, -finalKaif);
					}
					}
				} else {
					// An incompatible bowl costs the full configured rate each second and may
					// cause nausea.
					PlayerKaifData.subtractKaif(player, kaifPerSecond);
					net.norralix.quasium.hookah.PuffEffects.nauseaFromNegativeKaif(player);
				}
			}
			kaifAccumulator = 0;
		}

		return true;
	}

	/**
	 * After tobacco weight changes, update bowl contents slots (grams only).
	 * Tobacco is burned off the top when grams change.
	 */
	private void afterTobaccoConsumed() {
		// At zero weight every remaining slot is burned at once, even if the gram difference is
		// smaller.
		if (totalTobaccoWeight == 0) {
			lastGramsCount = 0;
			ItemStack bowlItem = itemHandler.getStackInSlot(1);
			if (!bowlItem.isEmpty() && bowlItem.is(ModItems.HOOKAH_BOWL.get())) {
				ModDataComponents.HookahBowlContents contents = bowlItem.getOrDefault(
					ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
					new ModDataComponents.HookahBowlContents(List.of(), Map.of(), Set.of(), false)
				);
				while (!contents.slotAssignments().isEmpty()) {
					contents = contents.burnLastSlot();
				}
				bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);
				// A fully burned bowl stays cached so its burned slots still show; only a bowl
				// with nothing burned becomes null.
				cachedBowlContents = contents.burnedSlots().isEmpty() ? null : contents;
			} else {
				cachedBowlContents = null;
			}
		} else {
			// Partial consumption rewrites the bowl only when whole grams change.
			updateBowlItemDuringConsumption();
		}
		needsSync = true;
	}

	public void tick() {
		// Calloud charcoal cooling (per-coal, server-side only), after a spell of idling.
		if (!isPuffing && idleTicks < 600) {
			idleTicks++;
		} else if (!isPuffing) {
		// Cooling runs only after 600 idle ticks, and never for a calloud that burns forever.
		ItemStack calloudStackCd = itemHandler.getStackInSlot(0);
		if (calloudStackCd.getItem() instanceof CalloudItem calloudCd && !calloudCd.burnsForever()) {
			ModDataComponents.CalloudData calloudDataCd = calloudStackCd.getOrDefault(
				ModDataComponents.CALLOUD_CONTENTS.get(),
				new ModDataComponents.CalloudData(List.of(), List.of())
			);
			if (!(calloudDataCd.charcoals().isEmpty() && calloudDataCd.stackedCharcoals().isEmpty())) {
				List<ModDataComponents.CharcoalData> newCharcoals = new ArrayList<>();
				List<ModDataComponents.CharcoalData> newStackedCharcoals = new ArrayList<>();
				boolean anyChanged = false;

				for (ModDataComponents.CharcoalData cd : calloudDataCd.charcoals()) {
					float newProgress = cd.heatingProgress();
					if (newProgress > 0) {
						// Coals with a larger max tick count cool more slowly, and perks scale the
						// rate.
						float coolingPerTick = 100f / (cd.size().getMaxTicks() * CALLOUD_IDLE_COOLING_FACTOR)
								* net.norralix.quasium.mind.research.Perk.coolingMultiplier(player);
						newProgress = Math.max(0, newProgress - coolingPerTick);
					}
					// A coal that is spent and fully cooled is removed; a spent coal that is still
					// warm stays until it cools.
					if (cd.remainingTicks() <= 0 && !(newProgress > 0)) {
						anyChanged = true;
						continue;
					}
					if (newProgress != cd.heatingProgress()) anyChanged = true;
					newCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), cd.remainingTicks(), newProgress));
				}

				for (ModDataComponents.CharcoalData cd : calloudDataCd.stackedCharcoals()) {
					float newProgress = cd.heatingProgress();
					if (newProgress > 0) {
						float coolingPerTick = 100f / (cd.size().getMaxTicks() * CALLOUD_IDLE_COOLING_FACTOR)
								* net.norralix.quasium.mind.research.Perk.coolingMultiplier(player);
						newProgress = Math.max(0, newProgress - coolingPerTick);
					}
					if (cd.remainingTicks() <= 0 && !(newProgress > 0)) {
						anyChanged = true;
						continue;
					}
					if (newProgress != cd.heatingProgress()) anyChanged = true;
					newStackedCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), cd.remainingTicks(), newProgress));
				}

				if (anyChanged) {
					calloudStackCd.set(
						ModDataComponents.CALLOUD_CONTENTS.get(),
						new ModDataComponents.CalloudData(newCharcoals, newStackedCharcoals)
					);
					// While cooling, a sync is requested only on every 20th player tick to limit
					// HUD packets.
					needsSync |= player != null && player.tickCount % 20 == 0;
				}
			}
		}
		}
		if (player != null && player.tickCount % 10 == 0) {
			// Checked every 10 ticks; the ready signal fires when the mood leaves COLD after
			// having been COLD.
			boolean ready = mood() != HookahLogic.Mood.COLD;
			if (ready && Boolean.FALSE.equals(wasReady)) {
				net.norralix.quasium.hookah.HookahSignals.ready(player.serverLevel(), top());
			}
			wasReady = ready;
		}

		if (isPuffing) {
			// Verify pipe is still held before consuming resources
			boolean holdingPipe = player.getMainHandItem().getItem() == ModItems.HOOKAH_PIPE.get()
					|| player.getOffhandItem().getItem() == ModItems.HOOKAH_PIPE.get();
			if (!holdingPipe) {
				player.displayClientMessage(Component.translatable("quasium.message.let_go"), true);
				stopPuffing();
				return;
			}
			// tryPuff may already have stopped the puff; the guard in stopPuffing makes this
			// second call a no-op.
			if (!tryPuff()) {
				stopPuffing();
				return;
			}
		}
		// Comes last so one packet carries every change made earlier in this tick.
		if (needsSync) {
			syncToClient();
			needsSync = false;
		}
	}

	/** Sends the current hookah state to the client for HUD rendering. */
	public void syncToClient() {
		// The packet carries the weight in burn units, not grams, together with heat, warmup and
		// bowl contents.
		PacketDistributor.sendToPlayer(player, new PacketBackpackHookahPuffData(
				getTotalHeat(),
				totalTobaccoWeight,
				warmupPuffsRemaining,
				cachedBowlContents
		));
	}

	public HookahLogic.Mood mood() {
		return HookahLogic.mood(getTotalHeat(), heatThreshold(), hasCooler(), warmupPuffsRemaining, totalTobaccoWeight);
	}

	/** Saves all state to the player's persistent NBT data. */
	public void saveToPlayer() {
		player.getPersistentData().put(NBT_KEY, save(player.registryAccess()));
	}

	/**
	 * Burn fraction, idle ticks and the readiness and overheat flags are not written.
	 */
	public CompoundTag save(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.put("inventory", itemHandler.serializeNBT(registries));
		tag.putInt("TotalTobaccoWeight", totalTobaccoWeight);
		tag.putInt("LastGramsCount", lastGramsCount);
		tag.putBoolean("IsPuffing", isPuffing);
		tag.putInt("PuffDurationTicks", puffDurationTicks);
		tag.putInt("AirConsumed", airConsumed);
		tag.putInt("WarmupPuffsRemaining", warmupPuffsRemaining);
		return tag;
	}

	/** Loads state from persistent NBT data. */
	public void loadFromPlayer() {
		CompoundTag root = player.getPersistentData();
		if (!root.contains(NBT_KEY)) return;

		CompoundTag tag = root.getCompound(NBT_KEY);
		load(tag, player.registryAccess());
	}

	public void load(CompoundTag tag, HolderLookup.Provider registries) {
		// The inventory is restored first because the bowl checks and the weight cap below read
		// slot 1.
		itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
		ItemStack slot1Item = itemHandler.getStackInSlot(1);
		if (!slot1Item.isEmpty() && slot1Item.is(ModItems.HOOKAH_BOWL.get())) {
			readBowlContents(slot1Item);
			// With 4 filled slots the saved weight is capped at 5 * 250 - 1 = 1249, the largest
			// value that still reads as 4 grams.
			if (tag.contains("TotalTobaccoWeight")) {
				// Saved weight is clamped to what the bowl's filled slots hold plus the partial gram
				// that rounding down leaves in the bowl.
				// readBowlContents runs first so the cap uses the bowl's own contents.
				totalTobaccoWeight = Math.max(0, Math.min(tag.getInt("TotalTobaccoWeight"),
						cachedBowlContents == null ? 0 : (cachedBowlContents.filledSlotCount() + 1) * TOBACCO_TICKS_PER_GRAM - 1));
			}
		} else if (!slot1Item.isEmpty()) {
			totalTobaccoWeight = tag.getInt("TotalTobaccoWeight");
			lastGramsCount = totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM;
			// The empty-stack path of setStackInSlot in slot 1 zeroes the weight, the burn
			// fraction, the cached contents and the gram count.
			itemHandler.setStackInSlot(1, ItemStack.EMPTY);
		}
		// A saved gram count replaces whatever readBowlContents or the branches above set.
		lastGramsCount = tag.contains("LastGramsCount") ? tag.getInt("LastGramsCount") : lastGramsCount;
		// A reload never resumes a puff; the saved puff counters are restored only for the record.
		isPuffing = false;
		puffDurationTicks = tag.getInt("PuffDurationTicks");
		airConsumed = tag.getInt("AirConsumed");
		// Older saves without the key start a full warmup of 10 puffs.
		warmupPuffsRemaining = tag.contains("WarmupPuffsRemaining")
				? tag.getInt("WarmupPuffsRemaining") : 10;
	}

	public int getTotalTobaccoWeight() { return totalTobaccoWeight; }
	@Nullable
	public ModDataComponents.HookahBowlContents getCachedBowlContents() { return cachedBowlContents; }

	/** Drops every installed hookah part and content at the player's position. */
	public void drops() {
		// The container holds the handler's own stacks, so the slots stay filled until resetState
		// empties them.
		var storage = new net.minecraft.world.SimpleContainer(itemHandler.getSlots());
		for (int i = 0; i < itemHandler.getSlots(); i++) storage.setItem(i, itemHandler.getStackInSlot(i));
		net.minecraft.world.Containers.dropContents(player.level(), player.blockPosition(), storage);
	}

	public void resetState() {
		// Going through setStackInSlot lets the slot-1 override clear the tobacco fields as well.
		for (int i = 0; i < itemHandler.getSlots(); i++) itemHandler.setStackInSlot(i, ItemStack.EMPTY);
		totalTobaccoWeight = 0;
		burnAccumulator = 0;
		cachedBowlContents = null;
		lastGramsCount = 0;
		isPuffing = false;
		puffDurationTicks = 0;
		airConsumed = 0;
		warmupPuffsRemaining = 10;
		// Removing the saved key means a later getOrCreate starts with an empty hookah instead of
		// reloading this one.
		player.getPersistentData().remove(NBT_KEY);
	}

	// ── Player State Management ──

	private static final Map<UUID, BackpackHookahState> STATES = new java.util.HashMap<>();

	/** Gets or creates a BackpackHookahState for the given player. */
	public static BackpackHookahState getOrCreate(ServerPlayer player) {
		// Saved data is loaded only when a state is first created; a rebound state keeps its
		// in-memory data.
		BackpackHookahState state = STATES.get(player.getUUID());
		if (state == null) {
			state = new BackpackHookahState(player);
			STATES.put(player.getUUID(), state);
			// Load saved state from NBT if exists
			state.loadFromPlayer();
		} else if (state.player != player) {
			// Same UUID but a new player entity while this state survived:
			// rebind it to the current player.
			state.player = player;
		}
		return state;
	}

	/** Gets the BackpackHookahState for a player, or null if not found. */
	@Nullable
	public static BackpackHookahState getState(UUID playerUUID) {
		return STATES.get(playerUUID);
	}

	/**
	 * Removes the BackpackHookahState for a player.
	 */
	public static void removeState(UUID playerUUID) {
		// Removes the entry without saving, dropping items or resetting it.
		STATES.remove(playerUUID);
	}

	/** Removes the live hookah, drops its contents, resets its simulation, and clears its pipe connection on the client. */
	public static void takenOff(ServerPlayer player) {
		// Removed from the map first, so a later getOrCreate for this player builds a fresh state.
		BackpackHookahState state = STATES.remove(player.getUUID());
		if (state == null) return;
		// Stopping first lets a counted pull finish its exhale and effects while the bowl is still
		// installed.
		state.stopPuffing();
		state.drops();
		state.resetState();
		PacketDistributor.sendToPlayer(player, new PacketSyncBackpackPipeConnection(false));
	}
}
