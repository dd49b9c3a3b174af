/*
 * A block entity block with a thin hoop shape and no ticker, so essence arrives only through
 * catchNight and leaves only through a bottle click. catchNight reads the share and radius from
 * RitualConfig once, then, for each sleeping player, finds the catcher blocks around them and adds
 * a share to each. The sum of what those catchers accepted decides the advancement. The bottle
 * path takes up to one bottle's capacity from the catcher and swaps one glass bottle for a filled
 * essence bottle.
 */
package net.norralix.quasium.ritual.artifact;

import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.mind.BlockFinder;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * Catches dream essence from the players sleeping near it, night by night. A glass bottle draws
 * the caught essence off.
 */
public class DreamCatcherBlock extends BaseEntityBlock {
	public static final MapCodec<DreamCatcherBlock> CODEC = simpleCodec(DreamCatcherBlock::new);

	/** A hoop hanging in the middle of the block. */
	private static final VoxelShape SHAPE = Block.box(3, 2, 7, 13, 16, 9);

	public DreamCatcherBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected MapCodec<? extends BaseEntityBlock> codec() {
		return CODEC;
	}

	@Override
	protected RenderShape getRenderShape(BlockState state) {
		return RenderShape.MODEL;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		return SHAPE;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new DreamCatcherBlockEntity(pos, state);
	}

	/**
	 * One night is over: every sleeping player gives each catcher within reach its share, up to
	 * the catcher's cap. Each sleeper whose dream was caught earns the advancement.
	 */
	public static void catchNight(ServerLevel level, List<? extends Player> players) {
		int share = RitualConfig.DREAM_CATCHER_ML_PER_NIGHT.getAsInt();
		int radius = RitualConfig.DREAM_CATCHER_RADIUS.getAsInt();
		// Players who are awake are skipped, so the list may hold every player in the level.
		for (Player sleeper : players) {
			if (!sleeper.isSleeping()) continue;
			// caught adds up what each catchDream call returns, so a sleeper whose catchers all
			// return 0 earns nothing.
			int caught = 0;
			// Each sleeper searches separately, so a catcher within reach of two sleepers receives
			// a share from each of them.
			for (BlockPos pos : BlockFinder.near(level, sleeper.blockPosition(), radius,
					state -> state.is(RitualRegistry.DREAM_CATCHER.get()), Integer.MAX_VALUE)) {
				// The block state can match while the block entity is missing; such positions are
				// skipped.
				if (level.getBlockEntity(pos) instanceof DreamCatcherBlockEntity catcher) {
					caught += catcher.catchDream(share);
				}
			}
			if (caught > 0 && sleeper instanceof ServerPlayer player) {
				SmokecraftTrigger.fire(player, "dream_caught");
			}
		}
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
			Player player, InteractionHand hand, BlockHitResult hit) {
		// A click with another item, with no catcher entity, or on an empty catcher falls through
		// to the default interaction.
		if (!stack.is(Items.GLASS_BOTTLE) || !(level.getBlockEntity(pos) instanceof DreamCatcherBlockEntity catcher)
				|| catcher.ml() <= 0) {
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// Only the server changes the catcher and the inventory; the client just reports success.
		if (!level.isClientSide()) {
			// taken is what take returns for the bottle capacity, and that amount goes into the
			// essence bottle.
			int taken = catcher.take(Config.NOTE_BOTTLE_CAPACITY.getAsInt());
			// createFilledResult uses up one bottle, except in creative, and either returns the
			// filled bottle or puts it in the inventory when bottles are left in the hand.
			player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
					EssenceBottleItem.of(DreamCatcherBlockEntity.ESSENCE, taken)));
			level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 1.0F);
		}
		// sidedSuccess gives SUCCESS on the client and CONSUME on the server.
		return ItemInteractionResult.sidedSuccess(level.isClientSide());
	}
}
