/*
 * Builds a concrete tobacco crop for one named variety, taking its seed and leaf items as
 * suppliers and adding the variety name to sheared leaves on top of the parent's stamping.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;

public class VarietyTobaccoCropBlock extends TobaccoCropBlock {

	private final Supplier<Item> seedsItem;
	private final Supplier<Item> leavesItem;
	private final String variety;

	public VarietyTobaccoCropBlock(Supplier<Item> seedsItem, Supplier<Item> leavesItem, String variety, Properties properties) {
		super(properties);
		this.seedsItem = seedsItem;
		this.leavesItem = leavesItem;
		this.variety = variety;
		// APHIDS is not set here, so it stays at the parent's default of false.
		this.registerDefaultState(this.defaultBlockState().setValue(AGE, 0).setValue(WATERED, false).setValue(MUTATION, 0));
	}

	@Override
	public String getVariety() {
		return this.variety;
	}

	@Override
	protected Item getSeedsItem() {
		// The supplier is read on every call rather than in the constructor.
		return this.seedsItem.get();
	}

	@Override
	protected Item getLeavesItem() {
		return this.leavesItem.get();
	}

	@Override
	protected void applyLeafData(ItemStack leaves, BlockState state, Level level, BlockPos pos) {
		super.applyLeafData(leaves, state, level, pos);
		leaves.set(net.norralix.quasium.component.ModDataComponents.TOBACCO_VARIETY.get(), this.variety);
	}

	@Override
	public MapCodec<? extends VarietyTobaccoCropBlock> codec() {
		// The codec rebuilds the block with this instance's suppliers and variety, changing only
		// the properties.
		return simpleCodec(properties -> new VarietyTobaccoCropBlock(this.seedsItem, this.leavesItem, this.variety, properties));
	}
}
