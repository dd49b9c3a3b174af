package net.norralix.quasium.golem;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.Tag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.capabilities.Capabilities;
import net.neoforged.neoforge.items.IItemHandler;
import net.neoforged.neoforge.items.ItemHandlerHelper;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.items.wrapper.RangedWrapper;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.draft.BottlePouring;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * A worker golem with a fixed cargo bag, upgrades charged by poured essence notes, and two
 * optional modules that drop back out when it dies.
 */
public class ClayGolemEntity extends WorkerGolem {

	private static final ResourceLocation MENTHOL_SPEED = ResourceLocation.fromNamespaceAndPath("quasium", "clay_menthol_speed");
	private static final ResourceLocation RESIN_HEALTH = ResourceLocation.fromNamespaceAndPath("quasium", "clay_resin_health");
	/**
	 * The backing handler always has this many slots. Only the configured front part is usable,
	 * but counting, unloading and death drops go through all of them.
	 */
	private static final int CARGO_SLOTS = 54;
	/** Follow range used for pathing. */
	private static final double PATH_RANGE = 48;
	/** Unreachable entries evaporate after a while, so a reshaped yard gets retried. */
	private static final int FORGET_UNREACHABLE_TICKS = 1200;

	/** Step, floor and ceiling of the herd limit. */
	private static final int HERD_STEP = 2;
	/**
	 * With a step of 2 and the default of 8, the limit stays even. From 8 it takes 12 steps to
	 * reach 32.
	 */
	private static final int HERD_MIN = 2;
	private static final int HERD_MAX = 32;

	private final ItemStackHandler cargo = new ItemStackHandler(CARGO_SLOTS);
	private final ClayUpgrades upgrades = new ClayUpgrades();
	/**
	 * Not saved, so a reload starts with every position reachable again.
	 */
	private final Set<BlockPos> unreachable = new HashSet<>();
	/** Remembered stump positions, saved with the golem. */
	private final Set<BlockPos> stumps = new HashSet<>();
	/** Game-time after which {@link #unreachable} empties. */
	private long forgetUnreachableAt;
	/** Whether the sommelier module is installed. */
	private boolean sommelier;
	/** Whether the toolkeeper module is installed; see {@link #savesTool()}. */
	private boolean toolkeeper;
	/**
	 * Set by a delivery and cleared by a harvest trip, so the owner is rewarded only
	 * for the first delivery after a harvest.
	 */
	private boolean deliveredThisCycle;
	/** Herd size limit, stepped by {@link #adjustHerd(boolean)}. */
	private int herdLimit = 8;

	public ClayGolemEntity(EntityType<? extends ClayGolemEntity> type, Level level) {
		super(type, level);
		applyConfigBase();
		// Runs after the configured base is set, so a new golem starts at the configured maximum
		// rather than the registered default.
		setHealth(getMaxHealth());
	}

	/**
	 * Registers the config defaults. Each golem's live config values are applied later by
	 * applyConfigBase.
	 */
	public static AttributeSupplier.Builder createAttributes() {
		return Mob.createMobAttributes()
				.add(Attributes.MAX_HEALTH, Config.CLAY_GOLEM_HEALTH.getDefault())
				.add(Attributes.MOVEMENT_SPEED, Config.CLAY_GOLEM_SPEED.getDefault())
				.add(Attributes.ATTACK_DAMAGE)
				.add(Attributes.FOLLOW_RANGE, PATH_RANGE)
				.add(Attributes.STEP_HEIGHT, 1.0);
	}

	/**
	 * Runs both on construction and on load, so a changed config also reaches existing golems.
	 */
	private void applyConfigBase() {
		getAttribute(Attributes.MAX_HEALTH).setBaseValue(Config.CLAY_GOLEM_HEALTH.getAsInt());
		getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(Config.CLAY_GOLEM_SPEED.getAsDouble());
		getAttribute(Attributes.FOLLOW_RANGE).setBaseValue(PATH_RANGE);
	}

	@Override
	protected void registerGoals() {
		// Lower numbers win. Floating and napping come before everything; chores at 3 yield to
		// fights, meals, programs, tool care and deliveries.
		goalSelector.addGoal(0, new FloatGoal(this));
		goalSelector.addGoal(0, new NapGoal(this));
		goalSelector.addGoal(1, new ClayFightGoal(this));
		goalSelector.addGoal(1, new GolemMealGoal(this));
		goalSelector.addGoal(2, new ProgramGoal(this));
		goalSelector.addGoal(2, new SmokeWithOwnerGoal(this));
		goalSelector.addGoal(2, new ToolkeeperGoal(this));
		goalSelector.addGoal(2, new ClayDeliverGoal(this));
		goalSelector.addGoal(3, new ClayHarvestGoal(this));
		goalSelector.addGoal(3, new CuringGoal(this));
		goalSelector.addGoal(3, new LumberjackGoal(this));
		goalSelector.addGoal(3, new HerderGoal(this));
		goalSelector.addGoal(3, new ShearerGoal(this));
		goalSelector.addGoal(3, new FisherGoal(this));
		goalSelector.addGoal(4, new ClayGuardGoal(this));
		goalSelector.addGoal(5, new LookAtPlayerGoal(this, Player.class, 6.0F));
		goalSelector.addGoal(6, new RandomLookAroundGoal(this));
		goalSelector.addGoal(7, new BleatGoal(this));
	}

	public boolean isSommelier() {
		return sommelier;
	}

	/**
	 * Returns false if the module is already installed; a second install changes nothing.
	 */
	public boolean becomeSommelier() {
		if (sommelier) {
			return false;
		}
		sommelier = true;
		return true;
	}

	public boolean becomeToolkeeper() {
		if (toolkeeper) {
			return false;
		}
		toolkeeper = true;
		return true;
	}

	boolean savesTool() {
		// A tobacco golem only spares its tool while a program is running.
		return toolkeeper && (job() != GolemJob.TOBACCO || GolemPrograms.running(this)) && GolemTools.worn(this);
	}

	/** Whether a chore or fishing goal is currently running. */
	boolean choring() {
		// Looks only at running goals; a goal that is merely registered does not count.
		return goalSelector.getAvailableGoals().stream().anyMatch(g -> g.isRunning()
				&& (g.getGoal() instanceof ClayChoreGoal || g.getGoal() instanceof FisherGoal));
	}

	Set<BlockPos> stumps() {
		return stumps;
	}

	/** The herd limit in force. */
	public int herdLimit() {
		return herdLimit;
	}

	/** Step the herd limit up or down. Returns whether anything changed. */
	public boolean adjustHerd(boolean more) {
		// At 32, stepping up clamps back to 32 and reports no change. The same happens at 2
		// stepping down.
		int next = Mth.clamp(herdLimit + (more ? HERD_STEP : -HERD_STEP), HERD_MIN, HERD_MAX);
		if (next == herdLimit) {
			return false;
		}
		herdLimit = next;
		note("herd_limit", herdLimit);
		return true;
	}

	/** The whole cargo handler, for outside access. */
	public IItemHandler cargo() {
		return cargo;
	}

	@Override
	protected List<Component> statusLines() {
		return upgrades.describe(sommelier, toolkeeper);
	}

	@Override
	boolean worksWith(MarkType type) {
		// Heat marks are not for clay golems.
		return type != MarkType.HEAT;
	}

	@Override
	protected net.minecraft.world.InteractionResult interactWith(Player player, InteractionHand hand, ItemStack held) {
		// A held item with no note type passes, so other interactions still get a chance.
		NoteType note = NoteType.byId(EssenceBottleItem.typeOf(held));
		if (note == null) {
			return net.minecraft.world.InteractionResult.PASS;
		}
		// Only the server pours; the client just reports success.
		if (!level().isClientSide) {
			pourNote(player, hand, held, note);
		}
		return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
	}

	/**
	 * Pours the held essence bottle into the golem's upgrades, or tells the player why
	 * it can't: a useless note, no free slot, or too little in the bottle for one charge.
	 */
	private void pourNote(Player player, InteractionHand hand, ItemStack bottle, NoteType note) {
		// The checks run in this order, so the player hears about a useless note before a full
		// slot set, and about a full set before a small bottle.
		int perCharge = Config.CLAY_UPGRADE_ML_PER_CHARGE.getAsInt();
		if (!ClayUpgrades.USEFUL.contains(note)) {
			player.displayClientMessage(Component.translatable("quasium.clay_golem.note_useless", note.displayName()), true);
		} else if (!upgrades.hasRoomFor(note)) {
			player.displayClientMessage(Component.translatable("quasium.clay_golem.slots_full"), true);
		} else if (EssenceBottleItem.amountOf(bottle) < perCharge) {
			player.displayClientMessage(Component.translatable("quasium.clay_golem.bottle_too_small", perCharge), true);
		} else {
			// The amount poured may be less than the bottle held; the message reports what was
			// actually taken.
			int poured = BottlePouring.pour(bottle, player, hand, ml -> upgrades.pour(note, ml));
			refreshUpgrades();
			level().playSound(null, blockPosition(), SoundEvents.BOTTLE_EMPTY, SoundSource.NEUTRAL, 0.8F, 1.1F);
			player.displayClientMessage(Component.translatable("quasium.clay_golem.poured", note.displayName(), poured), true);
		}
	}

	private void refreshUpgrades() {
		// The config value is a percent: 25 becomes 0.25 of base speed, so 0.3 base moves at
		// 0.375.
		toggle(Attributes.MOVEMENT_SPEED, new AttributeModifier(MENTHOL_SPEED, Config.CLAY_MENTHOL_SPEED_PCT.getAsInt() / 100.0, AttributeModifier.Operation.ADD_MULTIPLIED_BASE),
				upgrades.active(NoteType.MENTHOL));
		int resin = Config.CLAY_RESIN_EXTRA_HEALTH.getAsInt();
		// Heals only when the resin modifier is newly added, so repeated refreshes never refill
		// health.
		if (toggle(Attributes.MAX_HEALTH, new AttributeModifier(RESIN_HEALTH, resin, AttributeModifier.Operation.ADD_VALUE), upgrades.active(NoteType.RESIN))) {
			heal(resin); // the extra health is filled right away
		}
	}

	/** @return true exactly when the modifier was just applied by this call. */
	private boolean toggle(Holder<Attribute> attribute, AttributeModifier modifier, boolean on) {
		AttributeInstance instance = getAttribute(attribute);
		boolean added = on && !instance.hasModifier(modifier.id());
		if (on) {
			// Transient modifiers are not saved, which is why readAdditionalSaveData reapplies
			// them through refreshUpgrades.
			instance.addOrUpdateTransientModifier(modifier);
		} else {
			instance.removeModifier(modifier.id());
		}
		return added;
	}

	// ---------- Cargo view ----------

	private IItemHandler usableCargo() {
		// Example: 9 configured stacks plus 9 from nectar opens slots 0 to 17. The sum is capped
		// at the backing size.
		int stacks = Config.CLAY_GOLEM_STACKS.getAsInt()
				+ (upgrades.active(NoteType.NECTAR) ? Config.CLAY_NECTAR_EXTRA_STACKS.getAsInt() : 0);
		return new RangedWrapper(cargo, 0, Math.min(CARGO_SLOTS, stacks));
	}

	boolean hasCargo() {
		return cargoCount() > 0;
	}

	int cargoCount() {
		int count = 0;
		// Counts items, not stacks, across the whole backing bag, including slots beyond the
		// usable range.
		for (int slot = 0; slot < cargo.getSlots(); slot++) {
			count += cargo.getStackInSlot(slot).getCount();
		}
		return count;
	}

	/** An empty slot anywhere in the usable bag: a new item can join the load. */
	boolean hasRoom() {
		IItemHandler usable = usableCargo();
		for (int slot = 0; slot < usable.getSlots(); slot++) {
			if (usable.getStackInSlot(slot).isEmpty()) {
				return true;
			}
		}
		return false;
	}

	/** Will this golem pick up `stack` or burn it on sight? */
	boolean wants(ItemStack stack) {
		// A simulated insert leaving fewer items behind means at least part of the stack fits.
		return burnsJunk(stack) || stow(stack, true).getCount() < stack.getCount();
	}

	/**
	 * Stow `stack` into the usable bag and return what did NOT fit (empty = all taken).
	 */
	ItemStack stow(ItemStack stack, boolean simulate) {
		return ItemHandlerHelper.insertItemStacked(usableCargo(), stack, simulate);
	}

	/** Junk is burned instead of stored while the ash note is active. */
	private boolean burnsJunk(ItemStack stack) {
		return stack.is(ClayGolems.JUNK) && upgrades.active(NoteType.ASH);
	}

	// ---------- Pickup & delivery ----------

	/** Take in a nearby drop, as much as fits. The floor keeps the rest. */
	void pickUp(net.minecraft.world.entity.item.ItemEntity item) {
		ItemStack stack = item.getItem();
		// burn casts the level to ServerLevel, so this path must run server side.
		if (burnsJunk(stack)) {
			// Junk is snuffed on sight, not carried.
			burn(item.position());
			item.discard();
			return;
		}
		ItemStack rest = ItemHandlerHelper.insertItemStacked(usableCargo(), stack, false);
		// The amount taken is measured before the entity's stack is replaced with the remainder.
		take(item, stack.getCount() - rest.getCount());
		if (rest.isEmpty()) {
			item.discard();
		} else {
			item.setItem(rest);
		}
	}

	/** Drops go straight into the bag; the overflow pops out at `at`. */
	void takeIn(List<ItemStack> drops, BlockPos at) {
		for (ItemStack drop : drops) {
			if (drop.isEmpty()) {
				continue;
			}
			if (burnsJunk(drop)) {
				burn(Vec3.atCenterOf(at));
				continue;
			}
			ItemStack rest = ItemHandlerHelper.insertItemStacked(usableCargo(), drop, false);
			if (!rest.isEmpty()) {
				// What doesn't fit drops at the block rather than being lost.
				Block.popResource(level(), at, rest);
			}
		}
	}

	/** Snuffed kindling: a puff and a softened hiss, nothing saved. */
	private void burn(Vec3 at) {
		((ServerLevel) level()).sendParticles(ParticleTypes.SMOKE, at.x, at.y + 0.2, at.z, 8, 0.15, 0.1, 0.15, 0.01);
		level().playSound(null, at.x, at.y, at.z, SoundEvents.FIRE_EXTINGUISH, SoundSource.NEUTRAL, 0.4F, 1.4F);
	}

	/**
	 * Unload the unkept cargo into every container around `mark`.
	 * With `simulate`, only counts what would move.
	 */
	int unloadAt(BlockPos mark, boolean simulate) {
		int moved = 0;
		// Every neighbour of the mark is reached through the face pointing back toward the mark.
		for (Direction side : Direction.values()) {
			moved += unloadInto(mark.relative(side), side.getOpposite(), simulate);
		}
		return moved;
	}

	/** Shift the unkept cargo into this one container's face. */
	int unloadInto(BlockPos pos, @Nullable Direction side, boolean simulate) {
		// A position in an unloaded chunk counts as having no container.
		IItemHandler container = level().isLoaded(pos)
				? level().getCapability(Capabilities.ItemHandler.BLOCK, pos, side)
				: null;
		if (container == null) {
			return 0;
		}
		int moved = 0;
		Predicate<ItemStack> kept = ClayChoreGoal.kept(this);
		// Walks every backing slot, so items stranded beyond a shrunken usable range still get
		// unloaded.
		for (int slot = 0; slot < cargo.getSlots(); slot++) {
			ItemStack stack = cargo.getStackInSlot(slot);
			if (stack.isEmpty() || kept.test(stack)) {
				continue;
			}
			ItemStack rest = ItemHandlerHelper.insertItemStacked(container, stack, simulate);
			moved += stack.getCount() - rest.getCount();
			if (!simulate) {
				// In simulate mode the bag is left untouched.
				cargo.setStackInSlot(slot, rest);
			}
		}
		return moved;
	}

	// ---------- Trip milestones ----------

	/** A harvest trip closed: the upgrades spend a task charge. */
	void endHarvestTrip() {
		deliveredThisCycle = false;
		finishTask();
	}

	/** A delivery closed: the owner is rewarded for the first one after a harvest trip. */
	void endDelivery() {
		// Rewards only the first delivery since the last harvest trip, even though every delivery
		// spends a task charge.
		if (!deliveredThisCycle) {
			rewardOwner();
		}
		deliveredThisCycle = true;
		finishTask();
	}

	private void finishTask() {
		upgrades.spendTask();
		refreshUpgrades();
		jobDone();
	}

	private void rewardOwner() {
		ServerPlayer player = onlineOwner();
		if (player != null) {
			SmokecraftTrigger.fire(player, "golem_harvest");
		}
	}

	boolean isUnreachable(BlockPos pos) {
		// Expiry is checked lazily here, when someone asks, rather than on a tick.
		if (level().getGameTime() >= forgetUnreachableAt) {
			unreachable.clear();
		}
		return unreachable.contains(pos);
	}

	void markUnreachable(BlockPos pos) {
		note("unreachable", pos);
		// The timer starts with the first entry only. Later entries expire together with it,
		// possibly well under 1200 ticks after being added.
		if (unreachable.isEmpty()) {
			forgetUnreachableAt = level().getGameTime() + FORGET_UNREACHABLE_TICKS;
		}
		// Stored immutable so a mutable position changed by the caller cannot alter the set.
		unreachable.add(pos.immutable());
	}

	// ---------- Persistence ----------

	/** The first bound guard mark, or null. */
	@Nullable
	BlockPos boundGuardMark() {
		List<BlockPos> posts = marks(MarkType.GUARD);
		return posts.isEmpty() ? null : posts.get(0);
	}

	@Override
	protected void dropEquipment() {
		super.dropEquipment();
		// A felled golem gives back what it carried: bag contents and installed modules.
		for (int slot = 0; slot < cargo.getSlots(); slot++) {
			spawnAtLocation(cargo.getStackInSlot(slot));
		}
		if (sommelier) {
			spawnAtLocation(ClayGolems.SOMMELIER_MODULE.get());
		}
		if (toolkeeper) {
			spawnAtLocation(ClayGolems.TOOLKEEPER_MODULE.get());
		}
	}

	@Override
	public void addAdditionalSaveData(CompoundTag tag) {
		super.addAdditionalSaveData(tag);
		tag.put("Cargo", cargo.serializeNBT(registryAccess()));
		tag.put("Notes", upgrades.save());
		tag.putBoolean("Sommelier", sommelier);
		tag.putBoolean("Toolkeeper", toolkeeper);
		// Positions are stored packed as longs and unpacked with BlockPos.of on load.
		tag.putLongArray("Stumps", stumps.stream().mapToLong(BlockPos::asLong).toArray());
		tag.putInt("HerdLimit", herdLimit);
	}

	@Override
	public void readAdditionalSaveData(CompoundTag tag) {
		super.readAdditionalSaveData(tag);
		cargo.deserializeNBT(registryAccess(), tag.getCompound("Cargo"));
		upgrades.load(tag.getList("Notes", Tag.TAG_COMPOUND));
		sommelier = tag.getBoolean("Sommelier");
		toolkeeper = tag.getBoolean("Toolkeeper");
		stumps.clear();
		for (long stump : tag.getLongArray("Stumps")) {
			stumps.add(BlockPos.of(stump));
		}
		// A missing key keeps the default of 8. A saved value out of range is clamped into 2 to
		// 32.
		if (tag.contains("HerdLimit")) {
			herdLimit = Mth.clamp(tag.getInt("HerdLimit"), HERD_MIN, HERD_MAX);
		}
		// Reapply the configured base values and the upgrade modifiers.
		applyConfigBase();
		refreshUpgrades();
		// Restore the saved health once max health is final.
		if (tag.contains("Health")) {
			setHealth(tag.getFloat("Health"));
		}
	}

	// ---------- Rest means rest ----------

	@Override
	public void stopSleeping() {
		// A nap keeps the golem asleep unless it is dying.
		if (!GolemNap.holdsSleep(this) || isDeadOrDying()) {
			super.stopSleeping();
		}
	}

	// ---------- Sounds ----------

	@Override
	protected SoundEvent getHurtSound(DamageSource source) {
		return ModSoundEvents.GOLEM_CLAY_HURT.get();
	}

	@Override
	protected SoundEvent getDeathSound() {
		return SoundEvents.DECORATED_POT_SHATTER;
	}

}
