/*
 * Runs a timed cross between two mature tobacco crops on opposite sides of a pole. Every 20 server
 * ticks, tick polls for a flanking pair with differing lineages. When one is found, the outcome is
 * decided at once (nothing, a clone seed of one parent, or a hybrid seed), the parents are set to
 * age 3, and a timer of 1200 to 2400 ticks starts. When the timer ends, a non-empty result sets
 * matured and waits for takeResult. An empty result resets the timer so polling resumes. The
 * client update tag doubles as the saved data.
 */
package net.norralix.quasium.block.entity;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.block.TobaccoCropBlock;
import net.norralix.quasium.block.TobaccoPoleBlock;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.selection.SelectionConfig;
import net.norralix.quasium.selection.genetics.Genetics;
import net.norralix.quasium.selection.genetics.Lineage;

import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class TobaccoPoleBlockEntity extends BlockEntity {

	private static final Logger LOGGER = LogUtils.getLogger();

	/**
	 * Counts ticks toward totalTime while crossing is true.
	 */
	private int progress;
	private int totalTime;
	/**
	 * Chosen when the cross starts, not when it finishes. It can be EMPTY for a failed cross.
	 */
	private ItemStack result = ItemStack.EMPTY;
	private boolean crossing;
	private boolean matured;
	/**
	 * True when the pending result is a copy of one parent rather than a hybrid.
	 */
	private boolean cloned;

	public TobaccoPoleBlockEntity(BlockPos pos, BlockState blockState) {
		super(ModBlockEntities.TOBACCO_POLE_BE.get(), pos, blockState);
	}

	public ItemStack getResult() {
		return this.result;
	}

	public int getProgress() {
		return this.progress;
	}

	public int getTotalTime() {
		return this.totalTime;
	}

	public boolean isCrossing() {
		return this.crossing;
	}

	public boolean isMatured() {
		return this.matured;
	}

	public boolean holdsClone() {
		return this.cloned;
	}

	private void tryStartCrossing() {
		// Skips while a timer is running or a finished seed is waiting. level is null before the
		// entity is placed in a world.
		if (this.level == null || this.crossing || this.matured)
			return;

		BlockPos[] parents = findParents();
		if (parents == null)
			return;

		TobaccoPoleBlock pole = (TobaccoPoleBlock) getBlockState().getBlock();
		// A roll above the pole's success chance yields nothing. For example, with a chance of 0.6
		// a roll of 0.7 fails, yet the parents are still set to age 3 and the timer still runs.
		ItemStack child = this.level.random.nextFloat() > pole.getSuccessChance()
			? ItemStack.EMPTY
			: offspring(parents, pole);

		for (BlockPos parent : parents) {
			BlockState parentState = this.level.getBlockState(parent);
			this.level.setBlock(parent, parentState.setValue(TobaccoCropBlock.AGE, 3), Block.UPDATE_ALL);
		}

		this.progress = 0;
		// nextInt(1201) gives 0 to 1200, so a cross lasts 1200 to 2400 ticks.
		this.totalTime = 1200 + this.level.random.nextInt(1201);
		this.crossing = true;
		this.result = child;
		sync();
	}

	/** Marks the pole changed and sends a block update to clients. */
	private void sync() {
		setChanged();
		// Only the server sends block updates, so clients receive state via getUpdatePacket.
		if (this.level != null && !this.level.isClientSide)
			this.level.sendBlockUpdated(this.worldPosition, getBlockState(), getBlockState(), Block.UPDATE_ALL);
	}

	private ItemStack offspring(BlockPos[] parents, TobaccoPoleBlock pole) {
		// parents[0] is the crop next to the pole and acts as mother; parents[1] is the far crop.
		TobaccoCropBlockEntity motherData = crop(parents[0]);
		TobaccoCropBlockEntity fatherData = crop(parents[1]);
		// The mean quality of the two parents, for example 3 and 4 give 3.5, raises the hybrid
		// chance through Genetics.hybridChance.
		double mateQuality = (motherData.getQualityStars() + fatherData.getQualityStars()) / 2.0;
		double successChance = Genetics.hybridChance(pole.getMutationChance(), mateQuality, SelectionConfig.MUTATION_QUALITY_BONUS_PCT.get());
		LOGGER.debug("Tobacco pole at {}: hybrid chance {} for {} x {}", this.worldPosition, successChance, Lineage.key(motherData.lineage()), Lineage.key(fatherData.lineage()));

		// A roll at or above the hybrid chance makes a clone. With a chance of 0.4, a roll of 0.55
		// copies one parent, chosen evenly, as a single seed with its genes.
		this.cloned = this.level.random.nextDouble() >= successChance;
		if (this.cloned) {
			BlockPos parent = parents[this.level.random.nextInt(2)];
			BlockState state = this.level.getBlockState(parent);
			return ((TobaccoCropBlock) state.getBlock()).seedsWithGenes(state, crop(parent), 1);
		}
		return hybridSeed(motherData, fatherData, this.level.getBlockState(parents[0]), this.level.getBlockState(parents[1]), pole.getMutationChance());
	}

	private ItemStack hybridSeed(TobaccoCropBlockEntity motherData, TobaccoCropBlockEntity fatherData, BlockState motherState, BlockState fatherState, float mutationChance) {
		boolean motherHybrid = Lineage.isHybrid(motherData.lineage());
		boolean fatherHybrid = Lineage.isHybrid(fatherData.lineage());
		// Each trait is rolled independently, so a child can take strength from one parent and
		// yield from the other.
		int strength = cross(motherData.getStrengthStars(), motherHybrid, fatherData.getStrengthStars(), fatherHybrid);
		int yield = cross(motherData.getYieldStars(), motherHybrid, fatherData.getYieldStars(), fatherHybrid);
		int quality = cross(motherData.getQualityStars(), motherHybrid, fatherData.getQualityStars(), fatherHybrid);
		String mutation = inheritMutation(mutationOf(motherState), mutationOf(fatherState), mutationChance);
		// Each mutation raises one trait by a star, capped at 5.
		if ("double_yield".equals(mutation))
			yield = Math.min(5, yield + 1);
		if ("concentrated".equals(mutation))
			strength = Math.min(5, strength + 1);
		if ("premium_quality".equals(mutation))
			quality = Math.min(5, quality + 1);

		ItemStack seed = ModItems.HYBRID_TOBACCO_SEEDS.get().getDefaultInstance();
		seed.set(ModDataComponents.TOBACCO_VARIETY.get(), "hybrid");
		seed.set(ModDataComponents.TOBACCO_STRENGTH_STARS.get(), strength);
		seed.set(ModDataComponents.TOBACCO_YIELD_STARS.get(), yield);
		seed.set(ModDataComponents.TOBACCO_QUALITY_STARS.get(), quality);
		if (!mutation.isEmpty())
			seed.set(ModDataComponents.TOBACCO_MUTATION.get(), mutation);
		// The seed carries the merged lineage, so a later cross between this hybrid and either
		// parent still counts as differing parents.
		Lineage.apply(seed, Lineage.merge(motherData.lineage(), fatherData.lineage()));
		return seed;
	}

	/** Inherits one star trait; when only one parent is a hybrid, it is passed first to recombine. */
	private int cross(int mother, boolean motherHybrid, int father, boolean fatherHybrid) {
		// Parents of the same kind, both hybrid or both not, use inherit. Otherwise the hybrid
		// parent goes first into recombine.
		int roll = Genetics.roll(this.level.random);
		if (motherHybrid == fatherHybrid)
			return Genetics.inherit(mother, father, roll);
		return motherHybrid ? Genetics.recombine(mother, father, roll) : Genetics.recombine(father, mother, roll);
	}

	/** Picks the child's mutation gene from its two parents, with rare random new mutations. */
	private String inheritMutation(String motherMutation, String fatherMutation, float mutationChance) {
		String mutation = "";
		// A toxic parent passes toxicity half the time. Without one, a new toxic gene appears with
		// 3% chance.
		boolean toxic = "toxic".equals(motherMutation) || "toxic".equals(fatherMutation);
		if (toxic)
			mutation = this.level.random.nextFloat() < 0.5F ? "toxic" : "";
		else if (this.level.random.nextFloat() < 0.03F)
			mutation = "toxic";

		// When the child is not toxic and both parents carry a gene, 75% of children take one of
		// the two, picked evenly.
		if (mutation.isEmpty() && !motherMutation.isEmpty() && !fatherMutation.isEmpty())
			mutation = this.level.random.nextFloat() < 0.75F ? (this.level.random.nextBoolean() ? motherMutation : fatherMutation) : "";
		else if (mutation.isEmpty() && !motherMutation.isEmpty() && !"toxic".equals(motherMutation) && this.level.random.nextFloat() < 0.35F)
			mutation = motherMutation;
		else if (mutation.isEmpty() && !fatherMutation.isEmpty() && !"toxic".equals(fatherMutation) && this.level.random.nextFloat() < 0.35F)
			mutation = fatherMutation;

		// A child still without a gene gets a new one at the pole's mutation chance, each of the
		// five equally likely.
		if (mutation.isEmpty() && this.level.random.nextFloat() < mutationChance)
			mutation = switch (this.level.random.nextInt(5)) {
				case 0 -> "double_yield";
				case 1 -> "fast_growth";
				case 2 -> "hardy";
				case 3 -> "concentrated";
				default -> "premium_quality";
			};

		return mutation;
	}

	private static String mutationOf(BlockState state) {
		// Converts the crop's MUTATION property to its name. Callers treat an empty name as no
		// mutation.
		return TobaccoCropBlock.mutationName(state.getValue(TobaccoCropBlock.MUTATION));
	}

	/** True when every mature flanking pair shares a lineage; otherwise they can cross. */
	public boolean sameParentsOnly() {
		// With no mature pairs this is false, not true.
		List<BlockPos[]> pairs = maturePairs();
		return !pairs.isEmpty() && pairs.stream().noneMatch(this::differ);
	}

	@Nullable
	private BlockPos[] findParents() {
		// Returns the first differing pair in the order of Direction.Plane.HORIZONTAL, or null if
		// there is none.
		return maturePairs().stream().filter(this::differ).findFirst().orElse(null);
	}

	private boolean differ(BlockPos[] pair) {
		// Parents count as the same when their lineage keys match, even if their stars differ.
		return !Lineage.key(crop(pair[0]).lineage()).equals(Lineage.key(crop(pair[1]).lineage()));
	}

	/** Pairs of mature crops on opposite sides of the pole: one adjacent, the other one or two blocks away. */
	private List<BlockPos[]> maturePairs() {
		List<BlockPos[]> pairs = new ArrayList<>();
		if (this.level == null)
			return pairs;
		// When crops sit right next to the pole on both sides, the pair is found twice with near
		// and far swapped, so whichever comes first decides which crop is the mother.
		for (Direction facing : Direction.Plane.HORIZONTAL) {
			BlockPos near = this.worldPosition.relative(facing);
			if (!isMatureCrop(near))
				continue;
			for (int gap = 1; gap <= 2; gap++) {
				// The nearer mature crop on the far side wins, and a gap of 2 is only checked when
				// gap 1 is not a mature crop.
				BlockPos far = this.worldPosition.relative(facing.getOpposite(), gap);
				if (isMatureCrop(far)) {
					pairs.add(new BlockPos[] { near, far });
					break;
				}
			}
		}
		return pairs;
	}

	private TobaccoCropBlockEntity crop(BlockPos pos) {
		// The cast relies on callers having passed the position through isMatureCrop first.
		return (TobaccoCropBlockEntity) this.level.getBlockEntity(pos);
	}

	private boolean isMatureCrop(BlockPos pos) {
		BlockState state = this.level.getBlockState(pos);
		return state.getBlock() instanceof TobaccoCropBlock crop
			&& crop.isMaxAge(state)
			&& this.level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity;
	}

	public static void tick(Level level, BlockPos pos, BlockState state, TobaccoPoleBlockEntity entity) {
		// All crossing logic runs on the server. Clients only receive synced state.
		if (level.isClientSide)
			return;

		if (entity.matured)
			return;

		if (!entity.crossing) {
			// Polling runs on game ticks divisible by 20, once a second at normal speed.
			if (level.getGameTime() % 20L == 0L)
				entity.tryStartCrossing();
			return;
		}

		if (entity.progress < entity.totalTime) {
			entity.progress++;

			// Particles every 60 ticks and a buzz every 100 ticks. A full client sync happens
			// every 20 ticks; other ticks only mark the entity for saving.
			if (level instanceof ServerLevel serverLevel && entity.progress % 60 == 0)
				serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5D, pos.getY() + 0.8D, pos.getZ() + 0.5D, 2, 0.2D, 0.1D, 0.2D, 0.01D);
			if (entity.progress % 100 == 0)
				level.playSound(null, pos, SoundEvents.BEE_LOOP, SoundSource.BLOCKS, 0.18F, 1.4F);
			if (entity.progress % 20 == 0)
				entity.sync();
			else
				entity.setChanged();
			return;
		}

		// A failed cross resets progress and timer so the next poll can start a new cross. A
		// successful one stays matured until takeResult.
		entity.crossing = false;
		if (entity.result.isEmpty()) {
			entity.progress = 0;
			entity.totalTime = 0;
		} else {
			entity.matured = true;
			if (level instanceof ServerLevel serverLevel)
				serverLevel.sendParticles(ParticleTypes.HAPPY_VILLAGER, pos.getX() + 0.5D, pos.getY() + 1.0D, pos.getZ() + 0.5D, 8, 0.25D, 0.1D, 0.25D, 0.02D);
		}
		entity.sync();
	}

	public ItemStack takeResult() {
		// Gives nothing until the timer has finished with a non-empty result.
		if (!this.matured || this.result.isEmpty())
			return ItemStack.EMPTY;

		ItemStack stack = this.result;
		// Clears every flag so the pole returns to polling on the next tick.
		this.result = ItemStack.EMPTY;
		this.matured = false;
		this.cloned = false;
		this.crossing = false;
		this.progress = 0;
		this.totalTime = 0;
		sync();
		return stack;
	}

	/** Snapshot of state the client needs to render progress and the result. */
	public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
		CompoundTag tag = new CompoundTag();
		tag.putInt("progress", this.progress);
		tag.putInt("totalTime", this.totalTime);
		tag.putBoolean("crossing", this.crossing);
		tag.putBoolean("matured", this.matured);
		tag.putBoolean("cloned", this.cloned);
		if (!this.result.isEmpty())
			tag.put("result", this.result.saveOptional(registries));
		return tag;
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		// The same fields the client receives are written to disk, so the two cannot drift apart.
		tag.merge(getUpdateTag(registries));
		super.saveAdditional(tag, registries);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		this.progress = tag.getInt("progress");
		this.totalTime = tag.getInt("totalTime");
		this.crossing = tag.getBoolean("crossing");
		this.matured = tag.getBoolean("matured");
		this.cloned = tag.getBoolean("cloned");
		this.result = ItemStack.parseOptional(registries, tag.getCompound("result"));
	}

	@Override
	@Nullable
	public Packet<ClientGamePacketListener> getUpdatePacket() {
		// The packet is built from getUpdateTag, carrying progress, flags and result to clients.
		return ClientboundBlockEntityDataPacket.create(this);
	}
}
