/*
 * Models a drainable block whose note is fixed per block instance rather than stored in the block
 * state, so each note type needs its own registered block while the state carries only the
 * remaining charges. A glass bottle used on it goes through useItemOn to bottle on the server.
 * bottle hands the player an essence bottle, steps the charge count down or breaks the block,
 * plays a fill sound and fires an advancement trigger.
 */
package net.norralix.quasium.smokelands.block;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.ItemInteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.IntegerProperty;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.shapes.CollisionContext;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.advancements.triggers.SmokecraftTrigger;
import net.norralix.quasium.item.EssenceBottleItem;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.smokelands.SmokelandsConfig;

/**
 * A clot bound to a single {@link NoteType}, with four charges. Using a glass bottle on it draws
 * one charge as an essence bottle ({@link SmokelandsConfig#CLOT_ML} split evenly across the
 * charges); the last charge consumes the block.
 */
public class NoteClotBlock extends Block {
    /**
     * FULL is both the upper bound of CHARGES and the divisor in mlPerBottle. CHARGES has no zero
     * value because draining the last charge removes the block.
     */
    public static final int FULL = 4;
    public static final IntegerProperty CHARGES = IntegerProperty.create("charges", 1, FULL);
    /**
     * The codec carries the note alongside the block properties so the block can be rebuilt from
     * data, and note() supplies that field when encoding.
     */
    public static final MapCodec<NoteClotBlock> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            NoteType.CODEC.fieldOf("note").forGetter(NoteClotBlock::note),
            propertiesCodec()
    ).apply(instance, NoteClotBlock::new));

    /** Shrinks with each charge spent, indexed by charges - 1. */
    private static final VoxelShape[] SHAPES = {
            box(5, 0, 5, 11, 6, 11),
            box(4, 0, 4, 12, 8, 12),
            box(3, 0, 3, 13, 10, 13),
            box(2, 0, 2, 14, 12, 14),
    };

    private final NoteType note;

    /**
     * New clots start full; the charge count is the only block state property.
     */
    public NoteClotBlock(NoteType note, BlockBehaviour.Properties properties) {
        super(properties);
        this.note = note;
        registerDefaultState(stateDefinition.any().setValue(CHARGES, FULL));
    }

    public NoteType note() {
        return note;
    }

    /** Millilitres one bottled charge yields. */
    public static int mlPerBottle() {
        // Integer division drops any remainder: with CLOT_ML at 1000 each bottle holds 250, and at
        // 1001 it is still 250, so the extra millilitre is never handed out.
        return SmokelandsConfig.CLOT_ML.get() / FULL;
    }

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        builder.add(CHARGES);
    }

    @Override
    protected VoxelShape getShape(BlockState state, BlockGetter level, BlockPos pos, CollisionContext context) {
        // CHARGES ranges from 1 to 4, so the index runs from 0 to 3 and always hits one of the
        // four shapes.
        return SHAPES[state.getValue(CHARGES) - 1];
    }

    @Override
    protected ItemInteractionResult useItemOn(ItemStack stack, BlockState state, Level level, BlockPos pos,
                                              Player player, InteractionHand hand, BlockHitResult hit) {
        // Any other item falls through to the block's plain interaction instead of consuming the
        // use.
        if (!stack.is(Items.GLASS_BOTTLE)) {
            return ItemInteractionResult.PASS_TO_DEFAULT_BLOCK_INTERACTION;
        }
        // Only the server changes the inventory and the world; the client just reports success so
        // the hand swings.
        if (!level.isClientSide) {
            bottle(state, level, pos, player, stack);
        }
        return ItemInteractionResult.sidedSuccess(level.isClientSide);
    }

    /** Draws one charge into an essence bottle and removes the block when drained. */
    public void bottle(BlockState state, Level level, BlockPos pos, Player player, ItemStack emptyBottle) {
        // The empty bottle is taken before the essence is given; consume leaves the stack
        // untouched for players with infinite materials, such as creative mode.
        emptyBottle.consume(1, player);
        ItemStack essence = EssenceBottleItem.of(note.id(), mlPerBottle());
        // If the inventory has no room, the essence drops at the player instead of being lost.
        if (!player.getInventory().add(essence)) {
            player.drop(essence, false);
        }

        // left is the charge count after this draw. With one charge it reaches 0, and the block is
        // broken without drops rather than being set to a CHARGES value outside 1 to 4.
        int left = state.getValue(CHARGES) - 1;
        if (left == 0) {
            level.destroyBlock(pos, false);
        } else {
            level.setBlockAndUpdate(pos, state.setValue(CHARGES, left));
        }
        // Pitch rises with what remains: 1.1 with three charges left, 0.9 with one, and 0.8 when
        // the block has just been emptied.
        level.playSound(null, pos, SoundEvents.BOTTLE_FILL, SoundSource.BLOCKS, 1.0F, 0.8F + left * 0.1F);
        // The advancement trigger needs a server player; other Player instances skip it.
        if (player instanceof ServerPlayer sp) {
            SmokecraftTrigger.fire(sp, "clot_bottled");
        }
    }
}
