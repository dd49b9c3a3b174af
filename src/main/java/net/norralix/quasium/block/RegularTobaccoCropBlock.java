/*
 * Crop block with supplied seed and leaf items plus a third supplied item and a fixed chance, both
 * exposed through protected getters; each supplier is resolved by get() on every getter call.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class RegularTobaccoCropBlock extends TobaccoCropBlock {
    private final Supplier<Item> seedsItem, leavesItem, shearSeedDropItem;

    /**
     * 0.05 means a 5% chance.
     */
    private static final float MAKHORKA_SHEAR_SEED_DROP_CHANCE = 0.05F;

    public RegularTobaccoCropBlock(Supplier<Item> seedsItem, Supplier<Item> leavesItem, Supplier<Item> shearSeedDropItem, BlockBehaviour.Properties properties) {
        super(properties);

        this.seedsItem = seedsItem;
        this.leavesItem = leavesItem;
        this.shearSeedDropItem = shearSeedDropItem;
    }

    protected float getShearSeedDropChance() {
        return MAKHORKA_SHEAR_SEED_DROP_CHANCE;
    }

    protected Item getShearSeedDropItem() {
        return this.shearSeedDropItem.get();
    }

    @Override
    protected Item getSeedsItem() {
        return this.seedsItem.get();
    }

    @Override
    protected Item getLeavesItem() {
        return this.leavesItem.get();
    }

    @Override
    public MapCodec<? extends RegularTobaccoCropBlock> codec() {
        // The codec reads only the properties, so all three suppliers are captured from this block
        // and carried into every decoded copy.
        return simpleCodec(props -> new RegularTobaccoCropBlock(this.seedsItem, this.leavesItem, this.shearSeedDropItem, props));
    }
}
