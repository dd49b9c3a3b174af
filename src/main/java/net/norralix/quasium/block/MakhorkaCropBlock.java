/*
 * Crop block whose seed and leaf items come from suppliers given at construction, each resolved by
 * calling get() whenever the parent class asks for it.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import java.util.function.Supplier;

import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.state.BlockBehaviour;

public class MakhorkaCropBlock extends TobaccoCropBlock {
    private final Supplier<Item> seedsItem;
    private final Supplier<Item> leavesItem;

    public MakhorkaCropBlock(Supplier<Item> seedsItem, Supplier<Item> leavesItem, BlockBehaviour.Properties properties) {
        super(properties);

        this.seedsItem = seedsItem;
        this.leavesItem = leavesItem;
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
    public MapCodec<? extends MakhorkaCropBlock> codec() {
        // simpleCodec decodes only the block properties, so the lambda reuses this block's
        // suppliers and every decoded block yields the same seed and leaf items.
        return simpleCodec(props -> new MakhorkaCropBlock(this.seedsItem, this.leavesItem, props));
    }
}
