/*
 * Grows a bush crop through four ages on random ticks and lets a player pick it once ripe. Age
 * selects both the outline shape and whether random ticks keep arriving, so a ripe plant stops
 * ticking until harvest resets it. useWithoutItem lets a pick through only when the plant is ripe
 * and the leaf item is registered, then runs harvest on the server. harvest drops leaves, rewinds
 * the age, plays the picking sound and fires an advancement trigger.
 */
package net.norralix.quasium.smokelands.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.BushBlock;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/**
 * Primordial Tobacco. Fully grown it can be harvested like a berry bush: right-click drops
 * {@link SmokelandsConfig#PRIMORDIAL_LEAVES_PER_HARVEST} leaves and sets it back to age 1.
 */
public class PrimordialTobaccoBlock extends BushBlock {
    public static final MapCodec<PrimordialTobaccoBlock> CODEC = simpleCodec(PrimordialTobaccoBlock::new);
    /**
     * AGE_3 spans 0 to 3, which matches the four SHAPES entries and makes RIPE its top value.
     */
    public static final IntegerProperty AGE = BlockStateProperties.AGE_3;
    public static final int RIPE = 3;

    /** Item ids looked up in the item registry at harvest time. */
    public static final ResourceLocation LEAVES = ResourceLocation.fromNamespaceAndPath("quasium", "primordial_leaves");
    public static final ResourceLocation SEEDS = ResourceLocation.fromNamespaceAndPath("quasium", "primordial_seeds");

    /**
     * Indexed directly by AGE from 0 to 3, growing from a small sprout box to nearly a full block.
     */
    private static final VoxelShape[] SHAPES = {
            box(4, 0, 4, 12, 5, 12),
            box(3, 0, 3, 13, 9, 13),
            box(2, 0, 2, 14, 12, 14),
            box(1, 0, 1, 15, 15, 15),
    };

    public PrimordialTobaccoBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // Placed plants start at age 0.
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
        // Accepts the two Smokelands soils or any block tagged as dirt. BushBlock checks this
        // against the block below, both for placement and for whether the plant survives neighbour
        // changes.
        return state.is(SmokelandsBlocks.NICOTINE_MOSS.get())
                || state.is(SmokelandsBlocks.SOOT_MUD.get())
                || state.is(BlockTags.DIRT);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        return SHAPES[state.getValue(AGE)];
    }

    @Override
    protected boolean isRandomlyTicking(BlockState state) {
        // Ripe plants stop receiving random ticks, which is why randomTick never has to guard
        // against going past age 3.
        return state.getValue(AGE) < RIPE;
    }

    @Override
    protected void randomTick(BlockState state, ServerLevel level, BlockPos pos, RandomSource random) {
        // Each random tick has a one-in-five chance to advance one age. UPDATE_CLIENTS syncs the
        // new shape to clients without sending neighbour updates.
        if (random.nextInt(5) == 0) {
            level.setBlock(pos, state.setValue(AGE, state.getValue(AGE) + 1), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // If the plant is unripe, or the leaf item is absent from the registry, the method returns
        // PASS so the click falls through to other handling.
        if (state.getValue(AGE) < RIPE || BuiltInRegistries.ITEM.getOptional(LEAVES).isEmpty()) {
            return InteractionResult.PASS;
        }
        // Harvest runs on the server only; the client just reports success.
        if (!level.isClientSide) {
            harvest(state, level, pos, player);
        }
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Drops the leaf yield and sets the plant back to age 1. */
    public static void harvest(BlockState state, Level level, BlockPos pos, Player player) {
        // The leaf id is looked up again here, so if it is missing nothing drops, but the plant
        // still resets.
        BuiltInRegistries.ITEM.getOptional(LEAVES).ifPresent(leaf -> popResource(level, pos,
                new ItemStack(leaf, SmokelandsConfig.PRIMORDIAL_LEAVES_PER_HARVEST.get())));
        // RIPE - 2 is age 1, so a picked plant needs two more growth steps to ripen again. At the
        // one-in-five chance that averages about ten random ticks.
        level.setBlock(pos, state.setValue(AGE, RIPE - 2), Block.UPDATE_CLIENTS);
        level.playSound(null, pos, SoundEvents.SWEET_BERRY_BUSH_PICK_BERRIES, SoundSource.BLOCKS, 1.0F, 0.7F);
        if (player instanceof ServerPlayer sp) {
            SmokecraftTrigger.fire(sp, "primordial_harvest");
        }
    }
}
