/*
 * Handles a small pot block whose tree state (type string, growth, output slot 0) lives in
 * BonsaiPotBlockEntity. Using a bonsai sapling item plants it. Sneak-use uproots the tree back to
 * its sapling. Using the pot once growth reaches 100 and the output holds an item takes one item.
 * A plain empty-hand use shows progress. Tree types are strings that getFruit and getSapling map
 * to items. Growth advances only in the block entity's server-side tick, and breaking a planted
 * pot drops its sapling and output.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.entity.BonsaiPotBlockEntity;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.item.BonsaiSaplingItem;
import net.norralix.quasium.item.ModItems;

import org.jetbrains.annotations.Nullable;

public class BonsaiPotBlock extends BaseEntityBlock {
	/**
	 * Pixel units: a 6x6 footprint centred in the block, 6 pixels tall.
	 */
	private static final VoxelShape SHAPE = box(5, 0, 5, 11, 6, 11);

	public BonsaiPotBlock(BlockBehaviour.Properties properties) {
		super(properties);
	}

	@Override
	protected ItemInteractionResult useItemOn(ItemStack heldItem, BlockState state, Level level, BlockPos pos, Player player, InteractionHand hand, BlockHitResult hitResult) {
		// The client only reports success so the hand swings; every state change happens on the
		// server.
		if (level.isClientSide) return ItemInteractionResult.sidedSuccess(true);

		if (level.getBlockEntity(pos) instanceof BonsaiPotBlockEntity pot) {
			// An empty tree type marks an unplanted pot, so a second sapling can't replace a
			// planted one.
			if (pot.getTreeType().isEmpty() && heldItem.getItem() instanceof BonsaiSaplingItem sapling) {
				pot.plant(sapling.treeType());
				// Creative players keep their sapling.
				if (!player.isCreative()) heldItem.shrink(1);

				return ItemInteractionResult.CONSUME;
			} else if (!pot.getTreeType().isEmpty() && player.isShiftKeyDown()) {
				// Sneaking is tested before harvesting, so a sneaking player always uproots and
				// never harvests; the sapling is rebuilt from the type string.
				ItemStack saplingStack = new ItemStack(getSapling(pot.getTreeType()));
				player.getInventory().placeItemBackInInventory(saplingStack);
				pot.clearTree();

				return ItemInteractionResult.CONSUME;
			} else if (!pot.getTreeType().isEmpty() && pot.getGrowth() >= 100 && !pot.getOutput().getStackInSlot(0).isEmpty()) {
				// Takes exactly one item for real (not simulated), then lets the pot react through
				// harvest.
				ItemStack harvested = pot.getOutput().extractItem(0, 1, false);
				player.getInventory().placeItemBackInInventory(harvested);
				pot.harvest();

				return ItemInteractionResult.CONSUME;
			}

			// Planted but not ready, or a sapling held over a planted pot, falls through to
			// useWithoutItem.
			return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
		}
		// No pot block entity at this position.
		return ItemInteractionResult.FAIL;
	}

	@Override
	protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hitResult) {
		if (level.isClientSide) return InteractionResult.SUCCESS;

		// Empty pots return PASS so other interactions can proceed.
		if (level.getBlockEntity(pos) instanceof BonsaiPotBlockEntity pot && !pot.getTreeType().isEmpty()) {
			if (player.isShiftKeyDown()) {
				player.getInventory().placeItemBackInInventory(new ItemStack(getSapling(pot.getTreeType())));
				pot.clearTree();
			} else {
				// Action-bar message with the raw type string and growth value.
				player.displayClientMessage(Component.translatable("quasium.message.bonsai.progress", pot.getTreeType(), pot.getGrowth()), true);
			}

			return InteractionResult.CONSUME;
		}
		return InteractionResult.PASS;
	}

	@Override
	protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
		// Skips drops when only this block's state changes.
		if (!state.is(newState.getBlock())) {
			if (level.getBlockEntity(pos) instanceof BonsaiPotBlockEntity pot) {
				if (!pot.getTreeType().isEmpty()) {
					Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), new ItemStack(getSapling(pot.getTreeType())));
					// Copied because the block entity is discarded next; an empty slot spawns
					// nothing. Output drops only while a tree is planted.
					Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), pot.getOutput().getStackInSlot(0).copy());
				}
			}
		}
		super.onRemove(state, level, pos, newState, movedByPiston);
	}

	/**
	 * Example: "cocoa" gives cocoa nibs; any unrecognised type gives a lemon.
	 */
	public static Item getFruit(String type) {
		return switch (type) {
			case "lemon" -> ModItems.LEMON.get();
			case "lime" -> ModItems.LIME.get();
			case "orange" -> ModItems.ORANGE.get();
			case "grapefruit" -> ModItems.GRAPEFRUIT.get();
			case "grape" -> ModItems.GRAPE.get();
			case "coconut" -> ModItems.COCONUT.get();
			case "cocoa" -> ModItems.COCOA_NIBS.get();
			case "lavender" -> ModItems.LAVENDER.get();
			default -> ModItems.LEMON.get();
		};
	}

	/**
	 * "cocoa" and "lavender" map to seeds, not saplings; an unrecognised type yields a lemon
	 * sapling, so uprooting or breaking such a pot returns a lemon sapling.
	 */
	public static Item getSapling(String type) {
		return switch (type) {
			case "lemon" -> ModItems.LEMON_SAPLING.get();
			case "lime" -> ModItems.LIME_SAPLING.get();
			case "orange" -> ModItems.ORANGE_SAPLING.get();
			case "grapefruit" -> ModItems.GRAPEFRUIT_SAPLING.get();
			case "grape" -> ModItems.GRAPE_SAPLING.get();
			case "coconut" -> ModItems.COCONUT_SAPLING.get();
			case "cocoa" -> ModItems.COCOA_CROP_SEEDS.get();
			case "lavender" -> ModItems.LAVENDER_SEEDS.get();
			default -> ModItems.LEMON_SAPLING.get();
		};
	}

	@Override
	public RenderShape getRenderShape(BlockState state) {
		// BaseEntityBlock renders invisible by default, so the block model must be requested
		// explicitly.
		return RenderShape.MODEL;
	}

	@Override
	protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
		// One fixed shape serves outline and collision for every state.
		return SHAPE;
	}

	@Nullable
	@Override
	public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
		return new BonsaiPotBlockEntity(pos, state);
	}

	@Nullable
	@Override
	public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
		// The server alone ticks the pot. createTickerHelper returns null unless type is
		// BONSAI_POT_BE.
		return level.isClientSide ? null : createTickerHelper(type, ModBlockEntities.BONSAI_POT_BE.get(), (tickLevel, tickPos, tickState, be) -> BonsaiPotBlockEntity.tick(tickLevel, tickPos, tickState, be));
	}

	@Override
	public MapCodec<? extends BaseEntityBlock> codec() {
		// The codec carries only block properties; the block has no other fields.
		return simpleCodec(BonsaiPotBlock::new);
	}
}
