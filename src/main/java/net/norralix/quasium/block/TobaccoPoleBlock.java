/*
 * Defines tiers of a pole block, each instance fixing a success chance and a mutation chance that
 * its getters expose. The pole's block entity is ticked on the server only; once it reports
 * matured, an empty-hand click takes its result seed, records the seed's lineage for the player
 * when the result is not a clone, and plays a pickup sound. Breaking or replacing the pole with
 * another block drops a matured seed instead of losing it.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.block.entity.ModBlockEntities;
import net.norralix.quasium.block.entity.TobaccoPoleBlockEntity;
import net.norralix.quasium.selection.genetics.HybridCollection;
import net.norralix.quasium.selection.genetics.Lineage;

import org.jetbrains.annotations.Nullable;

/**
 * A pole set between two ripe tobacco plants crosses them into a seed. Better poles succeed more
 * often and mutate more. An empty hand takes the finished seed.
 */
public class TobaccoPoleBlock extends BaseEntityBlock {
    /**
     * A thin post 4 by 4 sixteenths, centred, a full block tall.
     */
    private static final VoxelShape SHAPE = Block.box(6, 0, 6, 10, 16, 10);

    /**
     * Fixed per block instance, so each registered pole carries its own tier values.
     */
    private final float successChance;
    private final float mutationChance;

    public TobaccoPoleBlock(float successChance, float mutationChance, BlockBehaviour.Properties properties) {
        super(properties);
        this.successChance = successChance;
        this.mutationChance = mutationChance;
    }

    public float getSuccessChance() {
        return successChance;
    }

    public float getMutationChance() {
        return mutationChance;
    }

    /**
     * A new codec is built on each call, and its factory copies this instance's chances.
     */
    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        // The factory reuses this pole's chances, so a decoded block is the same tier.
        return simpleCodec(properties -> new TobaccoPoleBlock(successChance, mutationChance, properties));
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
        return new TobaccoPoleBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The pole's block entity ticks only on the server.
        if (level.isClientSide()) return null;
        // The ticker is returned only for the tobacco pole block entity type.
        return createTickerHelper(type, ModBlockEntities.TOBACCO_POLE_BE.get(), TobaccoPoleBlockEntity::tick);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        // Without a block entity, or before it has matured, the click passes on and nothing is
        // taken.
        if (!(level.getBlockEntity(pos) instanceof TobaccoPoleBlockEntity pole) || !pole.isMatured()) {
            return InteractionResult.PASS;
        }
        // The client only reports success; the seed is taken and recorded on the server.
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        // A cloned parent is no cross, so only a real cross teaches the breeder its lineage. The
        // flag is read before takeResult clears it.
        boolean bred = !pole.holdsClone();
        // takeResult hands over the seed; an empty result still ends the click with CONSUME.
        ItemStack seed = pole.takeResult();
        if (seed.isEmpty()) return InteractionResult.CONSUME;
        // Discovery needs a server player, and it is recorded from the lineage read off the seed
        // itself.
        if (bred && player instanceof ServerPlayer serverPlayer) {
            HybridCollection.discover(serverPlayer, Lineage.of(seed));
        }
        // The seed goes into the inventory, or drops at the player when that is full.
        if (!player.getInventory().add(seed)) player.drop(seed, false);
        // A null player lets everyone nearby hear the pickup, the clicking player included.
        level.playSound(null, pos, SoundEvents.ITEM_PICKUP, SoundSource.BLOCKS, 0.6F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // A finished seed is not lost with the pole.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof TobaccoPoleBlockEntity pole && pole.isMatured()) {
            // popResource spawns the seed as an item entity at the pole's position.
            Block.popResource(level, pos, pole.takeResult());
        }
        // super runs after the seed is taken, because it removes the block entity.
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
