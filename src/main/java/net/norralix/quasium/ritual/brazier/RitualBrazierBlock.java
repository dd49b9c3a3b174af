/*
 * The block half of a hookah that also runs rituals: a LIT state, a three-box shape, and a block
 * entity that ticks on both sides. useItemOn sorts a click by the held item. Hookah tools handle
 * themselves, flint and steel starts a ritual through RitualStart.ignite, a filter upgrade fills
 * the filter seat, and any other item becomes the catalyst. No seat changes while run() is
 * non-null. useWithoutItem either opens the hookah menu or gives back the catalyst first, then the
 * filter. On removal, attached pipes come off and the hookah contents, catalyst and filter drop.
 */
package net.norralix.quasium.ritual.brazier;

import java.util.List;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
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
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.ritual.RitualRegistry;

import org.jetbrains.annotations.Nullable;

/**
 * The ritual brazier: a hookah that also holds a catalyst and a filter. Any item set on the cold
 * brazier becomes the catalyst, a filter upgrade goes in the filter seat, flint and steel lights
 * the ritual, and an empty hand takes the catalyst, then the filter, back while no ritual runs.
 * Any other click opens the hookah.
 */
public class RitualBrazierBlock extends BaseEntityBlock {
    public static final MapCodec<RitualBrazierBlock> CODEC = simpleCodec(RitualBrazierBlock::new);

    /** Set while a ritual runs. */
    public static final BooleanProperty LIT = BooleanProperty.create("lit");

    /** Foot, stem and basin. */
    private static final VoxelShape SHAPE = Shapes.or(
            Block.box(3, 0, 3, 13, 2, 13),
            Block.box(5, 2, 5, 11, 8, 11),
            Block.box(1, 8, 1, 15, 12, 15));

    public RitualBrazierBlock(BlockBehaviour.Properties properties) {
        super(properties);
        // The brazier starts unlit.
        registerDefaultState(stateDefinition.any().setValue(LIT, false));
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // LIT must be added here; setValue in the constructor fails for a property that the
        // definition lacks.
        builder.add(LIT);
    }

    @Override
    protected RenderShape getRenderShape(BlockState state) {
        // BaseEntityBlock renders nothing by default, so MODEL is needed for the block's model to
        // be drawn.
        return RenderShape.MODEL;
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // The same shape serves lit and unlit states.
        return SHAPE;
    }

    @Nullable
    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new RitualBrazierBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // The client only plays the pulse; the server runs the hookah and the ritual.
        if (level.isClientSide()) {
            return createTickerHelper(type, RitualRegistry.RITUAL_BRAZIER_BE.get(), RitualBrazierBlockEntity::clientTick);
        }
        // createTickerHelper returns a ticker only for the registered brazier type, and null
        // otherwise.
        return createTickerHelper(type, RitualRegistry.RITUAL_BRAZIER_BE.get(), RitualBrazierBlockEntity::serverTick);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // These items act on the hookah themselves.
        if (stack.is(ModItems.EMPTY_SMOKE_JAR.get()) || stack.is(ModItems.KAIFOMETER.get())
                || stack.is(ModItems.HOOKAH_PIPE.get())) {
            // SKIP keeps useWithoutItem from running, so the menu stays shut and the item's own
            // use goes ahead.
            return ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // An empty hand goes to useWithoutItem, which handles taking the seats back and opening
        // the menu.
        if (stack.isEmpty() || !(level.getBlockEntity(pos) instanceof RitualBrazierBlockEntity brazier)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Flint and steel always reports success, even when ignite fails, so it never falls
        // through to the menu.
        if (stack.is(Items.FLINT_AND_STEEL)) {
            // ignite is only tried with no run active, and the sound and durability cost follow
            // only a successful ignite.
            if (level instanceof ServerLevel serverLevel && player instanceof ServerPlayer serverPlayer
                    && brazier.run() == null && RitualStart.ignite(serverLevel, brazier, serverPlayer)) {
                level.playSound(null, pos, SoundEvents.FLINTANDSTEEL_USE, SoundSource.BLOCKS, 1.0F, 1.0F);
                // One point of durability per ignition; hurtAndBreak breaks the tool when it runs
                // out.
                stack.hurtAndBreak(1, player, LivingEntity.getSlotForHand(hand));
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // The seats are fixed while a ritual runs.
        if (brazier.run() != null) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (stack.is(ModItems.FOCUS_UPGRADE_FILTER.get())) {
            // A second filter passes to useWithoutItem, where a held main-hand item opens the menu
            // instead.
            if (brazier.hasFilter()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
            if (!level.isClientSide()) {
                // One item goes into the seat; the held stack shrinks by one except in creative.
                brazier.setFilter(stack.copyWithCount(1));
                if (!player.isCreative()) stack.shrink(1);
                level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.9F, 1.0F);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // With the catalyst seat full, the item passes to the default interaction just like a
        // second filter does.
        if (!brazier.catalyst().isEmpty()) return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        if (!level.isClientSide()) {
            brazier.setCatalyst(stack.copyWithCount(1));
            if (!player.isCreative()) stack.shrink(1);
            // The lower pitch sets the catalyst sound apart from the filter's.
            level.playSound(null, pos, SoundEvents.ITEM_FRAME_ADD_ITEM, SoundSource.BLOCKS, 0.9F, 0.8F);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player,
                                               BlockHitResult hit) {
        if (level.isClientSide()) return InteractionResult.SUCCESS;
        if (!(level.getBlockEntity(pos) instanceof RitualBrazierBlockEntity brazier)) return InteractionResult.PASS;
        // The menu opens while a ritual runs, while the main hand holds anything, or when both
        // seats are empty. Otherwise an empty main hand empties one seat per click. Example: with
        // both seats filled, the first click returns the catalyst, the second the filter, and the
        // third opens the menu.
        if (brazier.run() != null || !player.getMainHandItem().isEmpty()
                || brazier.catalyst().isEmpty() && !brazier.hasFilter()) {
            ((ServerPlayer) player).openMenu(brazier, pos);
            return InteractionResult.CONSUME;
        }
        ItemStack taken;
        if (!brazier.catalyst().isEmpty()) {
            // The stack is read before setCatalyst clears the seat.
            taken = brazier.catalyst();
            brazier.setCatalyst(ItemStack.EMPTY);
        } else {
            taken = brazier.filter();
            brazier.setFilter(ItemStack.EMPTY);
        }
        // When the inventory has no room, the item drops at the player instead.
        if (!player.getInventory().add(taken)) player.drop(taken, false);
        level.playSound(null, pos, SoundEvents.ITEM_FRAME_REMOVE_ITEM, SoundSource.BLOCKS, 0.9F, 1.0F);
        return InteractionResult.CONSUME;
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean movedByPiston) {
        // The same-block test keeps a change of state in place, such as LIT flipping, from
        // detaching pipes or dropping items.
        if (!level.isClientSide() && !state.is(newState.getBlock())
                && level.getBlockEntity(pos) instanceof RitualBrazierBlockEntity brazier) {
            // Pipes attached to the brazier come off, as on any hookah.
            List<HookahConnectionEntity> attached = level.getEntitiesOfClass(HookahConnectionEntity.class,
                    new AABB(pos).inflate(13.25),
                    c -> c.getHookahBlockPos() != null && c.getHookahBlockPos().equals(pos));
            for (HookahConnectionEntity c : attached) {
                // A connection whose player is not found in the level is still discarded, just
                // without the puff stop and message.
                Player p = level.getPlayerByUUID(c.getAttachedPlayerUUID());
                if (p != null) {
                    c.stopPuffing(brazier, p);
                    p.displayClientMessage(Component.translatable("quasium.message.pipe_detached_broken"), true);
                }
                c.discard();
            }
            // All drops happen before super, which removes the block entity these getters read.
            brazier.drops();
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), brazier.catalyst());
            Containers.dropItemStack(level, pos.getX(), pos.getY(), pos.getZ(), brazier.filter());
        }
        super.onRemove(state, level, pos, newState, movedByPiston);
    }
}
