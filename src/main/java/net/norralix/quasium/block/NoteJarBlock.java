/*
 * Handles clicks on a small jar block whose block entity holds one note type and an amount. An
 * item whose essence type resolves to a known note is poured in through BottlePouring, which calls
 * back into the jar's pour with each amount. A glass bottle draws up to one configured bottle
 * capacity back out as a new essence bottle of the stored note. All state changes and the clink
 * sound happen only on the server; the client just reports success so the hand swings.
 */
package net.norralix.quasium.block;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.BlockPos;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseEntityBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.RenderShape;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.NoteJarBlockEntity;
import net.norralix.quasium.draft.BottlePouring;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.Nullable;

/**
 * A glass jar holding one essence note. An essence bottle pours into it; a glass bottle draws a
 * bottleful back out.
 */
public class NoteJarBlock extends BaseEntityBlock {
    /**
     * The codec carries only the block properties, so every decoded jar is a plain NoteJarBlock.
     */
    public static final MapCodec<NoteJarBlock> CODEC = simpleCodec(NoteJarBlock::new);

    /**
     * Measured in sixteenths of a block: an 8 by 8 footprint centred on the block, 14 high, used
     * for both outline and collision.
     */
    private static final VoxelShape SHAPE = Block.box(4, 0, 4, 12, 14, 12);

    public NoteJarBlock(BlockBehaviour.Properties properties) {
        super(properties);
    }

    @Override
    protected MapCodec<? extends BaseEntityBlock> codec() {
        return CODEC;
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
        return new NoteJarBlockEntity(pos, state);
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Without the jar's block entity there is nothing to pour into or draw from, so the click
        // goes on to the default handling.
        if (!(level.getBlockEntity(pos) instanceof NoteJarBlockEntity jar)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // A null result means the held stack has no known note type, so it is not poured and falls
        // through to the glass bottle check.
        NoteType poured = NoteType.byId(EssenceBottleItem.typeOf(stack));
        if (poured != null) {
            // Pouring runs only on the server, and the jar's pour receives each amount the helper
            // hands over; the clink plays only when the helper reports a positive result, so a
            // refused pour stays silent.
            if (!level.isClientSide()
                    && BottlePouring.pour(stack, player, hand, ml -> jar.pour(poured, ml)) > 0) {
                clink(level, pos);
            }
            // Success is returned even when nothing was poured, so an essence bottle never reaches
            // the default block interaction; sidedSuccess gives SUCCESS on the client and CONSUME
            // on the server.
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        // An empty jar, or one with no note, lets a glass bottle fall through to the default
        // interaction instead.
        if (stack.is(Items.GLASS_BOTTLE) && jar.note() != null && jar.amount() > 0) {
            if (!level.isClientSide()) {
                // The note is read before take, which forgets it once the jar runs dry.
                NoteType note = jar.note();
                // One bottle's capacity is asked for, and the count that take returns is what the
                // new bottle holds, so a nearly empty jar yields a partly filled bottle.
                int taken = jar.take(Config.NOTE_BOTTLE_CAPACITY.getAsInt());
                // createFilledResult uses up one glass bottle and hands over the filled one,
                // keeping the rest of a stacked hand in place.
                player.setItemInHand(hand, ItemUtils.createFilledResult(stack, player,
                        EssenceBottleItem.of(note.id(), taken)));
                clink(level, pos);
            }
            return ItemInteractionResult.sidedSuccess(level.isClientSide());
        }
        return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
    }

    private static void clink(Level level, BlockPos pos) {
        // A null player means the sound goes to everyone nearby, the clicking player included.
        level.playSound(null, pos, ModSoundEvents.NOTE_JAR_CLINK.get(), SoundSource.BLOCKS, 0.7F, 1.0F);
    }
}
