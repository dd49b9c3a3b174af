package net.norralix.quasium.golem.program;

import net.minecraft.core.GlobalPos;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

/**
 * Remembers one place: a click on a block stores the block, the face struck and its world. A
 * sneaking click in the air clears it. The program table is where markers go, so it is never
 * stored.
 */
public class PlaceMarkerItem extends Item {
    public PlaceMarkerItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        if (level.getBlockState(context.getClickedPos()).is(ProgramBlocks.PROGRAM_TABLE.get())) {
            return InteractionResult.PASS;
        }
        if (!level.isClientSide()) {
            context.getItemInHand().set(ProgramBlocks.MARKED_PLACE.get(), new MarkedPlace(
                    GlobalPos.of(level.dimension(), context.getClickedPos().immutable()), context.getClickedFace()));
        }
        return InteractionResult.sidedSuccess(level.isClientSide());
    }

    @Override
    public InteractionResultHolder<ItemStack> use(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.getItemInHand(hand);
        // Only a sneaking click in the air clears the place; a plain one keeps it.
        if (!player.isShiftKeyDown() || !stack.has(ProgramBlocks.MARKED_PLACE.get())) {
            return InteractionResultHolder.pass(stack);
        }
        if (!level.isClientSide()) {
            stack.remove(ProgramBlocks.MARKED_PLACE.get());
        }
        return InteractionResultHolder.sidedSuccess(stack, level.isClientSide());
    }
}
