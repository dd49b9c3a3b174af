/*
 * Holds a block's captured dream amount in ml, limited by a configured cap when filling and
 * drained by take. The amount is saved under the "Dream" tag and carried to and from item form
 * through the ESSENCE_AMOUNT component.
 */
package net.norralix.quasium.ritual.artifact;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;

public class DreamCatcherBlockEntity extends BlockEntity {
	public static final String ESSENCE = "dream";

	/**
	 * Captured millilitres.
	 */
	private int ml;

	public DreamCatcherBlockEntity(BlockPos pos, BlockState state) {
		super(RitualRegistry.DREAM_CATCHER_BE.get(), pos, state);
	}

	public int ml() {
		return ml;
	}

	public int catchDream(int amount) {
		// Fills only up to the cap. With a cap of 1000, 900 held and 300 offered, 100 is caught.
		// If the held amount already meets or exceeds the cap, nothing is caught. Returns the
		// amount caught.
		int caught = Math.max(0, Math.min(amount, RitualConfig.DREAM_CATCHER_CAP_ML.getAsInt() - ml));
		if (caught > 0) {
			ml += caught;
			setChanged();
		}
		return caught;
	}

	/**
	 * Drains up to {@code wanted} ml and returns the amount taken.
	 */
	public int take(int wanted) {
		int taken = Math.min(wanted, ml);
		if (taken > 0) {
			ml -= taken;
			setChanged();
		}
		return taken;
	}

	@Override
	protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.saveAdditional(tag, registries);
		tag.putInt("Dream", ml);
	}

	@Override
	protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
		super.loadAdditional(tag, registries);
		ml = tag.getInt("Dream");
	}

	@Override
	protected void applyImplicitComponents(DataComponentInput input) {
		super.applyImplicitComponents(input);
		// A catcher placed from an item without the component starts empty.
		ml = input.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0);
	}

	@Override
	protected void collectImplicitComponents(DataComponentMap.Builder components) {
		super.collectImplicitComponents(components);
		// An empty catcher yields an item with no amount component.
		if (ml > 0) components.set(ModDataComponents.ESSENCE_AMOUNT.get(), ml);
	}

	@Override
	public void removeComponentsFromTag(CompoundTag tag) {
		// Keeps the amount from being stored in the item's block entity data as well as in the
		// component.
		tag.remove("Dream");
	}
}
