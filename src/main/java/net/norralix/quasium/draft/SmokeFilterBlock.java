/*
 * A smoke pipe variant whose FILTER block-state property selects one NoteType or none, which
 * filterNote reports to the pipe logic. Players set it by right-click: an essence bottle picks its
 * own note, and an empty hand steps to the next value. Each change is written on the server only,
 * announced with a click and action-bar text, and followed by invalidating cached draft networks.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.EnumProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * A pipe that cares about substance. Set a filter by hand — empty hand steps
 * through the kinds, an essence bottle picks one directly.
 */
public class SmokeFilterBlock extends SmokePipeBlock {

    /**
     * Serialized under the state name "note"; new blocks start at NONE.
     */
    public static final EnumProperty<FilterNote> FILTER = EnumProperty.create("note", FilterNote.class);

    /**
     * Rebuilds the block from its pipe tier and block properties, the same two constructor
     * arguments.
     */
    public static final MapCodec<SmokeFilterBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            PipeTier.CODEC.fieldOf("tier").forGetter(SmokePipeBlock::tier),
            propertiesCodec()
    ).apply(instance, SmokeFilterBlock::new));

    public SmokeFilterBlock(PipeTier tier, BlockBehaviour.Properties properties) {
        // Core shape in sixteenths of a block: 7 wide, 3 tall, centred on the block.
        super(tier, box(4.5, 6.5, 4.5, 11.5, 9.5, 11.5), properties);
        registerDefaultState(defaultBlockState().setValue(FILTER, FilterNote.NONE));
    }

    @Override
    protected MapCodec<? extends SmokeFilterBlock> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        super.createBlockStateDefinition(builder);
        // The parent's properties are added first so the pipe's own state sits alongside FILTER.
        builder.add(FILTER);
    }

    @Override
    @Nullable
    public NoteType filterNote(BlockState state) {
        // Maps the stored FilterNote to a NoteType; the nullable contract lets a filter without a
        // note report null.
        return state.getValue(FILTER).note();
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // A null here covers any stack that is not a bottle with a known note type.
        NoteType note = NoteType.byId(EssenceBottleItem.typeOf(stack));
        if (note == null) {
            // Not an essence bottle: an empty hand falls through to cycling, anything else does nothing.
            return stack.isEmpty() ? ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION
                    : ItemInteractionResult.SKIP_DEFAULT_BLOCK_INTERACTION;
        }
        // The bottle is not used up. sidedSuccess gives SUCCESS on the client and CONSUME on the
        // server.
        setFilter(state, level, pos, player, FilterNote.of(note));
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    @Override
    protected InteractionResult useWithoutItem(BlockState state, Level level, BlockPos pos, Player player, BlockHitResult hit) {
        // The order of steps is whatever FilterNote.next defines.
        setFilter(state, level, pos, player, state.getValue(FILTER).next());
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

    private static void setFilter(BlockState state, Level level, BlockPos pos, Player player, FilterNote filter) {
        // The client call has no effect; the change reaches clients through the server's block
        // update.
        if (!(level instanceof ServerLevel serverLevel)) {
            return;
        }
        // UPDATE_ALL notifies neighbours as well as clients, so adjacent pipes react to the new
        // filter.
        level.setBlock(pos, state.setValue(FILTER, filter), Block.UPDATE_ALL);
        level.playSound(null, pos, SoundEvents.UI_BUTTON_CLICK.value(), SoundSource.BLOCKS, 0.4f, 1.4f);
        // Passing true shows the description on the action bar rather than in chat.
        player.displayClientMessage(filter.describe(), true);
        // Routing changed; drop the cached draft networks around this pipe.
        DraftNetworks.invalidate(serverLevel, pos);
    }
}
