/*
 * Defines a crop that grows through five ages under the vanilla CropBlock growth rules, with its
 * seed and herb items given as suppliers when the block is constructed. The suppliers are read
 * only when an item is needed, for the base seed and the drops, so the items need not exist when
 * the block is built. getDrops builds the drop list in code rather than from a loot table.
 */
package net.norralix.quasium.block;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain five-stage crop for essence herbs such as mint and anise: no genetics, no block entity.
 * A ripe plant gives its herb and a seed back; an unripe one only the seed.
 */
public class EssenceCropBlock extends CropBlock {
    /** Ages 0..4, one per model stage. */
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, 4);

    /**
     * Indexed by age: heights of 3, 5, 8, 11 and 14 pixels for ages 0 to 4, so the array length
     * must match AGE's range.
     */
    private static final VoxelShape[] SHAPE_BY_AGE = new VoxelShape[]{
            Block.box(0.0, 0.0, 0.0, 16.0, 3.0, 16.0),
            Block.box(0.0, 0.0, 0.0, 16.0, 5.0, 16.0),
            Block.box(0.0, 0.0, 0.0, 16.0, 8.0, 16.0),
            Block.box(0.0, 0.0, 0.0, 16.0, 11.0, 16.0),
            Block.box(0.0, 0.0, 0.0, 16.0, 14.0, 16.0)
    };

    private final Supplier<Item> seedsItem;
    private final Supplier<Item> outputItem;

    public EssenceCropBlock(Supplier<Item> seedsItem, Supplier<Item> outputItem, BlockBehaviour.Properties properties) {
        super(properties);
        this.seedsItem = seedsItem;
        this.outputItem = outputItem;
        // Each new crop starts at age 0.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    public MapCodec<? extends EssenceCropBlock> codec() {
        // The factory reuses this block's suppliers, so decoded blocks yield the same items.
        return simpleCodec(props -> new EssenceCropBlock(this.seedsItem, this.outputItem, props));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    public IntegerProperty getAgeProperty() {
        return AGE;
    }

    @Override
    public int getMaxAge() {
        // Must equal AGE's upper bound of 4: a larger value could never be reached, and getShape
        // indexes the array by age.
        return 4;
    }

    @Override
    protected ItemLike getBaseSeedId() {
        return this.seedsItem.get();
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // getAge reads AGE, which keeps the index within 0..4.
        return SHAPE_BY_AGE[this.getAge(state)];
    }

    @Override
    public List<ItemStack> getDrops(BlockState state, LootParams.Builder builder) {
        List<ItemStack> drops = new ArrayList<>();
        // At age 4 only, two herbs are added ahead of the seed that every harvest gives, so a ripe
        // plant drops 2 herbs and 1 seed and an unripe one drops 1 seed.
        if (this.isMaxAge(state)) {
            drops.add(new ItemStack(this.outputItem.get(), 2));
        }
        drops.add(new ItemStack(this.seedsItem.get()));
        return drops;
    }
}
