/*
 * Models a tea bush that stands only on farmland, with an age of 0 to 3 that also picks its
 * hitbox. It grows one stage at a time on random ticks while the light above is 9 or more. At age
 * 3 it stops ticking. An empty-hand use on the server, or a direct call to pick, drops the
 * configured number of tea leaves, plays the berry-picking sound and resets the age to 1.
 */
package net.norralix.quasium.tea;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.ecology.EcologyConfig;

/**
 * A tea bush on farmland: grows through four stages, and a ripe bush is picked back to stage 1.
 */
public class TeaBushBlock extends BushBlock {
    public static final MapCodec<TeaBushBlock> CODEC = simpleCodec(TeaBushBlock::new);

    public static final int MAX_AGE = 3;
    public static final IntegerProperty AGE = IntegerProperty.create("age", 0, MAX_AGE);

    /**
     * Indexed by AGE, so it must hold MAX_AGE + 1 boxes: each stage is one pixel wider per side
     * and 3 taller (5, 8, 11, 14).
     */
    private static final VoxelShape[] SHAPES = {
            Block.box(5, 0, 5, 11, 5, 11),
            Block.box(4, 0, 4, 12, 8, 12),
            Block.box(3, 0, 3, 13, 11, 13),
            Block.box(2, 0, 2, 14, 14, 14)
    };

    public TeaBushBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // New bushes start at age 0.
        registerDefaultState(stateDefinition.any().setValue(AGE, 0));
    }

    @Override
    protected MapCodec<? extends BushBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(AGE);
    }

    @Override
    protected boolean mayPlaceOn(BlockState state, BlockGetter level, BlockPos pos) {
        return state.is(Blocks.FARMLAND);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(AGE)];
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Ripe bushes are left out of random ticking; only picking changes them again.
        return state.getValue(AGE) < MAX_AGE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // getRawBrightness with a darkening of 0 reads the cell above as if at full daylight. Then
        // 1 tick in 5 grows it, e.g. light 8 never grows.
        if (state.getValue(AGE) < MAX_AGE && level.getRawBrightness(pos.above(), 0) >= 9 && random.nextInt(5) == 0) {
            // UPDATE_CLIENTS sends the new state to clients without notifying neighbours.
            level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // An unripe bush passes, so the click falls through to other handling.
        if (state.getValue(AGE) < MAX_AGE) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide) {
            pick(level, pos, state, player);
        }
        // sidedSuccess gives SUCCESS on the client, which swings the arm, and CONSUME on the
        // server.
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Picks a ripe bush: drops the configured leaves and sets it back to stage 1. */
    public static void pick(Level level, BlockPos pos, BlockState state, Player player) {
        // pick is public and takes any state, so it checks ripeness again itself.
        if (state.getValue(AGE) < MAX_AGE) {
            return;
        }
        // The leaf count is read from EcologyConfig on every pick, so a reloaded value applies to
        // the next harvest.
        popResource(level, pos, new ItemStack(TeaBlocks.TEA_LEAF.get(), EcologyConfig.TEA_LEAVES_PER_HARVEST.getAsInt()));
        level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0f, 1.0f);
        // Going back to 1 rather than 0 means a picked bush needs two successful growth ticks to
        // ripen again.
        level.setBlock(pos, state.setValue(AGE, 1), Block.UPDATE_CLIENTS);
    }
}
