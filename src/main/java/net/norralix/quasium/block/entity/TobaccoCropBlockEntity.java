/*
 * Keeps one tobacco crop's genetics and timers: strength, yield and quality star ratings from 1 to
 * 5, a lineage of variety names, the game time it matured and the last day its aphid check ran.
 * setStars or initWild fixes the stars once. Until then, the getters derive strength and yield
 * from the block's variety through TobaccoVarieties and give quality 1. Every mutator calls
 * setChanged, and all of the state round-trips through saveAdditional and loadAdditional.
 */
package net.norralix.quasium.block.entity;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.nbt.Tag;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.item.TobaccoVarieties;

/**
 * Genetic identity and maturity tracking for one tobacco crop.
 */
public class TobaccoCropBlockEntity extends BlockEntity {

	/**
	 * Sentinel for matureSince and lastAphidDay meaning nothing has been recorded yet.
	 */
	private static final long UNKNOWN = -1L;

	private int strengthStars;
	private int yieldStars;
	private int qualityStars;
	private boolean initialized;
	private long matureSince = UNKNOWN;
	private long lastAphidDay = UNKNOWN;
	/**
	 * Empty means no recorded ancestry; lineage() then reports the block's own variety alone.
	 */
	private List<String> lineage = List.of();

	public TobaccoCropBlockEntity(BlockPos pos, BlockState state) {
		super(ModBlockEntities.TOBACCO_CROP_BE.get(), pos, state);
	}

	public boolean isInitialized() {
		return this.initialized;
	}

	public void setStars(int strength, int yield, int quality) {
		// Out-of-range values are pinned, so setStars(0, 7, 3) stores 1, 5 and 3.
		this.strengthStars = clamp(strength);
		this.yieldStars = clamp(yield);
		this.qualityStars = clamp(quality);
		this.initialized = true;
		setChanged();
	}

	/** Initializes the stars of a plant without set genes from its variety. */
	public void initWild(RandomSource random) {
		// Stars already set by setStars or an earlier call are kept, so wild initialisation
		// happens at most once.
		if (this.initialized)
			return;
		String variety = varietyOf();
		this.strengthStars = TobaccoVarieties.strength(variety);
		this.yieldStars = TobaccoVarieties.yield(variety);
		// About 15% of wild plants get quality 2 and the rest get 1. Strength and yield come
		// straight from the variety tables without clamping.
		this.qualityStars = random.nextFloat() < 0.15F ? 2 : 1;
		this.initialized = true;
		setChanged();
	}

	public int getStrengthStars() {
		return this.initialized ? this.strengthStars : TobaccoVarieties.strength(varietyOf());
	}

	public int getYieldStars() {
		return this.initialized ? this.yieldStars : TobaccoVarieties.yield(varietyOf());
	}

	public int getQualityStars() {
		return this.initialized ? this.qualityStars : 1;
	}

	public List<String> lineage() {
		return this.lineage.isEmpty() ? List.of(varietyOf()) : this.lineage;
	}

	public void setLineage(List<String> lineage) {
		// Stores an unmodifiable copy, so later edits to the caller's list do not reach this crop.
		this.lineage = List.copyOf(lineage);
		setChanged();
	}

	/** Records when this crop reached maturity. */
	public void markMature(long gameTime) {
		this.matureSince = gameTime;
		setChanged();
	}

	/** Forgets when this crop reached maturity. */
	public void forgetMaturity() {
		this.matureSince = UNKNOWN;
		setChanged();
	}

	/** True while fewer than windowTicks have passed since the crop matured. */
	public boolean ripeWithin(long gameTime, long windowTicks) {
		// If the crop matured at tick 1000 with a window of 200, this is true from tick 1000
		// through 1199 and false from 1200 on.
		return this.matureSince != UNKNOWN && gameTime - this.matureSince < windowTicks;
	}

	/** Claims the aphid check for the given day; false if already claimed. */
	public boolean startAphidDay(long day) {
		// Returns true only the first time a given day is passed, so the check runs once per day
		// even if it is asked for repeatedly.
		if (day == this.lastAphidDay)
			return false;
		this.lastAphidDay = day;
		setChanged();
		return true;
	}

	private String varietyOf() {
		// Any block other than a TobaccoCropBlock falls back to the "dikar" variety.
		return getBlockState().getBlock() instanceof TobaccoCropBlock crop ? crop.getVariety() : "dikar";
	}

	private static int clamp(int value) {
		return Math.max(1, Math.min(5, value));
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider provider) {
		super.saveAdditional(tag, provider);
		tag.putInt("strength", this.strengthStars);
		tag.putInt("yield", this.yieldStars);
		tag.putInt("quality", this.qualityStars);
		tag.putBoolean("initialized", this.initialized);
		tag.putLong("matureSince", this.matureSince);
		tag.putLong("lastAphidDay", this.lastAphidDay);

		ListTag names = new ListTag();
		this.lineage.forEach(variety -> names.add(StringTag.valueOf(variety)));
		tag.put("lineage", names);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider provider) {
		super.loadAdditional(tag, provider);
		this.strengthStars = tag.getInt("strength");
		this.yieldStars = tag.getInt("yield");
		this.qualityStars = tag.getInt("quality");
		this.initialized = tag.getBoolean("initialized");
		// Missing keys restore the sentinel rather than 0, which would read as a real tick. The
		// star values above are not clamped on load.
		this.matureSince = tag.contains("matureSince") ? tag.getLong("matureSince") : UNKNOWN;
		this.lastAphidDay = tag.contains("lastAphidDay") ? tag.getLong("lastAphidDay") : UNKNOWN;

		List<String> names = new ArrayList<>();
		// Reads string entries only. An absent lineage gives an empty list, and lineage() then
		// falls back to the variety.
		ListTag stored = tag.getList("lineage", Tag.TAG_STRING);
		for (int i = 0; i < stored.size(); i++)
			names.add(stored.getString(i));
		this.lineage = List.copyOf(names);
	}
}
