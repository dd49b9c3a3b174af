/*
 * Defines a farmable tobacco crop that keeps growth stage, watering, a mutation code and an aphid
 * flag in block state, while per-plant gene stars, lineage and ripening time live in a
 * TobaccoCropBlockEntity created alongside it. Random ticks first let the block entity and the
 * aphid roll update the plant, then grow it at a percentage chance built from variety and aphids,
 * and record the game time when it first reaches full age. Shears at full age cut it back and pop
 * stamped leaves; breaking it drops seeds, carrying genes only for hybrids. Subclasses supply the
 * seed and leaf items and may override the variety.
 */
package net.norralix.quasium.block;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.CommonHooks;
import net.neoforged.neoforge.common.util.TriState;
import net.norralix.quasium.block.entity.TobaccoCropBlockEntity;
import net.norralix.quasium.item.TobaccoVarieties;
import net.norralix.quasium.selection.SelectionConfig;

public abstract class TobaccoCropBlock extends CropBlock implements EntityBlock {

	/**
	 * Five stages, 0 to 4; getMaxAge and SHAPE_BY_AGE (one box per stage) must change together
	 * with this range.
	 */
	public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 4);
	/**
	 * Set by a water bucket; while true each successful growth roll has a 20% chance of an extra
	 * step, and each random tick has a 20% chance to clear it.
	 */
	public static final BooleanProperty WATERED = BooleanProperty.create("watered");
	/**
	 * Holds a code from mutationCode, 0 meaning no mutation; the range must cover every code that
	 * method returns.
	 */
	public static final IntegerProperty MUTATION = IntegerProperty.create("mutation", 0, 6);
	public static final BooleanProperty APHIDS = BooleanProperty.create("aphids");

	/**
	 * Unknown names, including the empty string, map to 0; mutationName maps 0 and out-of-range
	 * codes back to "", so callers test for no mutation with isEmpty().
	 */
	public static int mutationCode(String mutation) {
		return switch (mutation) {
			case "double_yield" -> 1;
			case "fast_growth" -> 2;
			case "hardy" -> 3;
			case "concentrated" -> 4;
			case "premium_quality" -> 5;
			case "toxic" -> 6;
			default -> 0;
		};
	}

	public static String mutationName(int code) {
		return switch (code) {
			case 1 -> "double_yield";
			case 2 -> "fast_growth";
			case 3 -> "hardy";
			case 4 -> "concentrated";
			case 5 -> "premium_quality";
			case 6 -> "toxic";
			default -> "";
		};
	}

	/**
	 * Shearing resets to this age, so a cut plant needs one more stage before it can be sheared
	 * again.
	 */
	private static final int SHEARED_AGE = 3;
	/**
	 * Indexed directly by age, giving heights of 3, 5, 8, 11 and 14 pixels.
	 */
	private static final VoxelShape[] SHAPE_BY_AGE = new VoxelShape[]{
			Block.box(0.0, 0.0, 0.0, 16.0, 3.0, 16.0),
			Block.box(0.0, 0.0, 0.0, 16.0, 5.0, 16.0),
			Block.box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0),
			Block.box(0.0, 0.0, 0.0, 16.0, 11.0, 16.0),
			Block.box(0.0, 0.0, 0.0, 16.0, 14.0, 16.0)
	};

	public TobaccoCropBlock(Properties properties) {
		super(properties);
		this.registerDefaultState(this.defaultBlockState().setValue(AGE, 0).setValue(WATERED, false).setValue(MUTATION, 0).setValue(APHIDS, false));
	}

	@Override
	public IntegerProperty getAgeProperty() {
		return AGE;
	}

	@Override
	public int getMaxAge() {
		return 4;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE_BY_AGE[this.getAge(state)];
	}

	@Override
	protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
		builder.add(AGE, WATERED, MUTATION, APHIDS);
	}

	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new TobaccoCropBlockEntity(pos, state);
	}

	@Override
	protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
		return state.is(BlockTags.DIRT) || state.is(BlockTags.SAND) || state.getBlock() instanceof FarmBlock || state.is(TobaccoVarieties.soil(this.getVariety()));
	}

	@Override
	protected boolean canSurvive(BlockState state, LevelReader level, BlockPos pos) {
		BlockPos below = pos.below();
		BlockState ground = level.getBlockState(below);
		// A non-default answer from the ground's plant-sustain hook overrides mayPlaceOn; only a
		// default answer falls back to it.
		TriState soilOverride = ground.canSustainPlant(level, below, Direction.UP, state);
		if (!soilOverride.isDefault()) {
			return soilOverride.isTrue();
		}
		return this.mayPlaceOn(ground, level, below);
	}

	@Override
	protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		// Skips the whole tick unless the area within one block is loaded.
		if (!level.isAreaLoaded(pos, 1)) {
			return;
		}

		// The block entity gets its per-tick chance to set itself up, then the aphid roll may
		// return a changed state that every later step uses.
		if (level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity cropBE) {
			cropBE.initWild(random);
			state = net.norralix.quasium.selection.quality.Aphids.dailyRoll(
					level, pos, state, cropBE, random);
		}

		// Snapshot taken so noteRipening can detect reaching full age across all steps of this
		// tick.
		BlockState before = state;
		// With growthPct 60, nextInt(100) succeeds on 0..59, a 60% chance.
		if (random.nextInt(100) < growthPct(state, level)) {
			// fast_growth gives two steps and watering may add one, so at most three; the loop
			// stops at full age and each step is still gated by growStep.
			int steps = state.getValue(MUTATION) == mutationCode("fast_growth") ? 2 : 1;
			if (state.getValue(WATERED) && random.nextFloat() < 0.2F) {
				steps++;
			}
			for (int i = 0; i < steps && !this.isMaxAge(state); i++) {
				state = this.growStep(state, level, pos, random);
			}
		}
		this.noteRipening(level, pos, before, state);

		// Uses the post-growth state so clearing the flag does not undo the new age.
		if (state.getValue(WATERED) && random.nextFloat() < 0.2F) {
			level.setBlock(pos, state.setValue(WATERED, false), Block.UPDATE_CLIENTS);
		}
	}

	/**
	 * One growth step gated by light, growth speed and the crop-grow hooks, like the base crop.
	 */
	private BlockState growStep(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
		if (level.getRawBrightness(pos, 0) < 9) {
			return state;
		}
		float speed = getGrowthSpeed(state, level, pos);
		// Example: a speed of 5 gives nextInt(6) == 0, a 1-in-6 default chance that the crop-grow
		// hook may override.
		if (!CommonHooks.canCropGrow(level, pos, state, random.nextInt((int) (25.0F / speed) + 1) == 0)) {
			return state;
		}
		BlockState next = state.setValue(AGE, this.getAge(state) + 1);
		level.setBlock(pos, next, Block.UPDATE_CLIENTS);
		// The post hook receives the state from before the step.
		CommonHooks.fireCropGrowPost(level, pos, state);
		return next;
	}

	@Override
	public void growCrops(Level level, BlockPos pos, BlockState state) {
		// Bonemeal is gated by the same growth chance; on failure nothing changes, and on success
		// the age is capped at 4.
		if (level.random.nextInt(100) >= growthPct(state, level)) {
			return;
		}
		BlockState next = state.setValue(AGE, Math.min(this.getMaxAge(), this.getAge(state) + this.getBonemealAgeIncrease(level)));
		level.setBlock(pos, next, Block.UPDATE_CLIENTS);
		noteRipening(level, pos, state, next);
	}

	/**
	 * Advances exactly one stage with no roll or cap, so callers must check the age is below 4.
	 */
	public void growStage(Level level, BlockPos pos, BlockState state) {
		BlockState next = state.setValue(AGE, this.getAge(state) + 1);
		level.setBlockAndUpdate(pos, next);
		noteRipening(level, pos, state, next);
	}

	/**
	 * Growth chance after aphids and variety efficiency.
	 */
	public int growthPct(BlockState state, Level level) {
		// Combines the variety's base percentage for this level with the aphid flag.
		return net.norralix.quasium.selection.quality.Aphids.growthPct(
				state.getValue(APHIDS),
				net.norralix.quasium.item.TobaccoVarieties.growthPct(getVariety(), level));
	}

	private void noteRipening(Level level, BlockPos pos, BlockState before, BlockState after) {
		// Fires only on the transition into full age, so later ticks at full age do not reset the
		// recorded time.
		if (this.isMaxAge(before) || !this.isMaxAge(after)) {
			return;
		}
		if (level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity cropBE) {
			cropBE.markMature(level.getGameTime());
		}
	}

	/**
	 * True only while still max age and inside {@link SelectionConfig#EXACT_MATURE_WINDOW_SECONDS}.
	 */
	public boolean isExactMature(Level level, BlockPos pos) {
		// The configured window is in seconds and multiplied by 20 ticks; for example 30 seconds
		// becomes 600 ticks, checked against the time markMature stored.
		BlockState state = level.getBlockState(pos);
		return this.isMaxAge(state)
				&& level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity cropBE
				&& cropBE.ripeWithin(level.getGameTime(), SelectionConfig.EXACT_MATURE_WINDOW_SECONDS.get() * 20L);
	}

	@Override
	public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
		// About one animate tick in three while aphids are present, spawning within the middle 0.6
		// of the block and drifting slowly upward.
		if (state.getValue(APHIDS) && random.nextInt(3) == 0) {
			level.addParticle(net.norralix.quasium.particle.ModParticles.APHID.get(),
					pos.getX() + 0.2 + random.nextDouble() * 0.6,
					pos.getY() + 0.15 + random.nextDouble() * 0.5,
					pos.getZ() + 0.2 + random.nextDouble() * 0.6, 0.0, 0.01, 0.0);
		}
	}

	/**
	 * Default variety; it also picks the soil tag, growth chance and fallback stars.
	 */
	public String getVariety() {
		return "dikar";
	}

	protected abstract Item getSeedsItem();

	protected abstract Item getLeavesItem();

	@Override
	protected ItemLike getBaseSeedId() {
		return this.getSeedsItem();
	}

	protected int getShearYield(BlockState state, Level level, BlockPos pos) {
		// The plant's own yield stars are preferred, with the variety default when no block entity
		// exists; for example 3 stars with double_yield becomes 6.
		int yield = level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity be
				? be.getYieldStars() : net.norralix.quasium.item.TobaccoVarieties.yield(this.getVariety());
		if (state.getValue(MUTATION) == mutationCode("double_yield")) {
			yield *= 2;
		}
		return yield;
	}

	/** Stamp a harvested leaf with this plant's gene stars, lineage, leaf quality and mutation. */
	protected void applyLeafData(ItemStack leaves, BlockState state, Level level, BlockPos pos) {
		// Without a block entity the stars fall back to variety defaults and no lineage is
		// written.
		if (level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity be) {
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_STRENGTH_STARS.get(), be.getStrengthStars());
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_YIELD_STARS.get(), be.getYieldStars());
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_QUALITY_STARS.get(), be.getQualityStars());
			net.norralix.quasium.selection.genetics.Lineage.apply(leaves, be.lineage());
		} else {
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_STRENGTH_STARS.get(), net.norralix.quasium.item.TobaccoVarieties.strength(this.getVariety()));
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_YIELD_STARS.get(), net.norralix.quasium.item.TobaccoVarieties.yield(this.getVariety()));
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_QUALITY_STARS.get(), net.norralix.quasium.item.TobaccoVarieties.quality(this.getVariety()));
		}
		leaves.set(net.norralix.quasium.selection.SelectionRegistry.LEAF_QUALITY.get(),
				net.norralix.quasium.selection.quality.LeafQuality.atHarvest(level, pos, state));
		String mutation = mutationName(state.getValue(MUTATION));
		if (!mutation.isEmpty()) {
			leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_MUTATION.get(), mutation);
		}
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		if (heldItem.is(Items.WATER_BUCKET)) {
			// Only the server changes state, and only before full age; at full age the bucket is
			// kept but the use still reports success, so it never reaches the shear or base
			// handling.
			if (!level.isClientSide && this.getAge(state) < this.getMaxAge()) {
				level.setBlock(pos, state.setValue(WATERED, true), Block.UPDATE_CLIENTS);
				if (!player.isCreative()) {
					heldItem.shrink(1);
					// Replaces the held water bucket with an empty one.
					player.setItemInHand(hand, new ItemStack(Items.BUCKET));
				}
				level.playSound(null, pos, SoundEvents.GENERIC_SPLASH, SoundSource.BLOCKS, 0.7F, 1.1F);
			}
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}

		// Fumigation gets the next chance; if it handles the item, nothing else runs.
		if (net.norralix.quasium.selection.quality.Aphids.fumigate(heldItem, state, level, pos, player, hand)) {
			return ItemInteractionResult.sidedSuccess(level.isClientSide);
		}

		// Anything other than shears on a fully grown plant goes to the base crop behaviour.
		if (this.getAge(state) != this.getMaxAge() || !heldItem.is(Items.SHEARS)) {
			return super.useItemOn(heldItem, state, level, pos, player, hand, hitResult);
		}

		if (!level.isClientSide) {
			this.shearLeaves(state, level, pos).forEach(stack ->
					Block.popResourceFromFace(level, pos, hitResult.getDirection(), stack)
			);
			// Damages the tool in the slot matching the hand that was used.
			heldItem.hurtAndBreak(1, player, hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND);
		}

		return ItemInteractionResult.sidedSuccess(level.isClientSide);
	}

	public List<ItemStack> shearLeaves(BlockState state, Level level, BlockPos pos) {
		int count = this.getShearYield(state, level, pos);
		// A 10% chance of one extra leaf.
		if (level.random.nextFloat() < 0.1F) {
			count++;
		}
		ItemStack leaves = new ItemStack(this.getLeavesItem(), count);
		// Leaves are stamped before the age reset below, so leaf quality and stars are read from
		// the ripe plant.
		this.applyLeafData(leaves, state, level, pos);

		level.playSound(null, pos, SoundEvents.SHEEP_SHEAR, SoundSource.BLOCKS, 1.0F, 1.0F);
		level.setBlockAndUpdate(pos, state.setValue(AGE, SHEARED_AGE));
		if (level.getBlockEntity(pos) instanceof TobaccoCropBlockEntity cropBE) {
			// Clearing maturity lets noteRipening record a fresh time when the plant regrows to
			// full age.
			cropBE.forgetMaturity();
		}
		return List.of(leaves);
	}

	/** A seed item stamped with the plant's variety, gene stars, mutation and lineage. */
	public ItemStack seedsWithGenes(BlockState state, TobaccoCropBlockEntity cropBE, int count) {
		// The block entity must be non-null, since every gene star is read from it.
		ItemStack seeds = new ItemStack(this.getSeedsItem(), count);
		seeds.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_VARIETY.get(), this.getVariety());
		seeds.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_STRENGTH_STARS.get(), cropBE.getStrengthStars());
		seeds.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_YIELD_STARS.get(), cropBE.getYieldStars());
		seeds.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_QUALITY_STARS.get(), cropBE.getQualityStars());
		String mutation = mutationName(state.getValue(MUTATION));
		if (!mutation.isEmpty()) {
			seeds.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_MUTATION.get(), mutation);
		}
		net.norralix.quasium.selection.genetics.Lineage.apply(seeds, cropBE.lineage());
		return seeds;
	}

	@Override
	public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
		// Two seeds at full age, one otherwise; only a hybrid lineage keeps its genes on the
		// dropped seeds, and breaking never drops leaves.
		int count = this.getAge(state) == this.getMaxAge() ? 2 : 1;
		if (builder.getOptionalParameter(LootContextParams.BLOCK_ENTITY) instanceof TobaccoCropBlockEntity cropBE
				&& net.norralix.quasium.selection.genetics.Lineage.isHybrid(cropBE.lineage())) {
			return List.of(this.seedsWithGenes(state, cropBE, count));
		}
		return List.of(new ItemStack(this.getSeedsItem(), count));
	}

}
