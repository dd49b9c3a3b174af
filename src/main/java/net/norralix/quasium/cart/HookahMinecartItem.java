/*
 * Places a hookah minecart when the item is used on a block in the rails tag. On the server it
 * creates the entity and centres it on the rail, raised on slopes. It then applies the stack's
 * name and entity data, spawns the cart and emits a placement game event. A non-rail click fails
 * with no effect. A successful use shrinks the stack on both sides.
 */
package net.norralix.quasium.cart;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.BaseRailBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;

/** Right-click a rail to set a hookah minecart down. */
public class HookahMinecartItem extends Item {

    /**
     * The cart sits 1/16 block above the rail's base, and ascending rails add half a block: a
     * sloped rail at y=64 gives y=64.5625.
     */
    private static final double RAIL_HEIGHT = 0.0625;
    private static final double SLOPE_LIFT = 0.5;

    public HookahMinecartItem(Properties properties) {
        super(properties);
    }

    @Override
    public InteractionResult useOn(UseOnContext context) {
        Level level = context.getLevel();
        BlockPos pos = context.getClickedPos();
        BlockState state = level.getBlockState(pos);

        if (!state.is(BlockTags.RAILS))
            return InteractionResult.FAIL;

        ItemStack stack = context.getItemInHand();
        if (level instanceof ServerLevel serverLevel) {
            HookahMinecart cart = HookahCarts.HOOKAH_MINECART.get().create(serverLevel);
            // If the entity cannot be created, the method fails before the item is consumed.
            if (cart == null)
                return InteractionResult.FAIL;

            // Only a BaseRailBlock reports a direction; any other block in the rails tag is
            // treated as flat. No cart is passed when asking for the direction.
            boolean ascending = state.getBlock() instanceof BaseRailBlock rail
                    && rail.getRailDirection(state, level, pos, null).isAscending();

            cart.moveTo(
                    pos.getX() + 0.5,
                    pos.getY() + RAIL_HEIGHT + (ascending ? SLOPE_LIFT : 0.0),
                    pos.getZ() + 0.5
            );

            // Applies the stack's custom name and stored entity data to the cart before it spawns.
            EntityType.createDefaultStackConfig(serverLevel, stack, context.getPlayer()).accept(cart);
            serverLevel.addFreshEntity(cart);
            // The placement event carries the player and the state of the block under the rail.
            serverLevel.gameEvent(GameEvent.ENTITY_PLACE, pos, GameEvent.Context.of(
                    context.getPlayer(), serverLevel.getBlockState(pos.below())));
        }

        // Runs on the client too, so the held stack shrinks at once.
        stack.shrink(1);
        return InteractionResult.sidedSuccess(level.isClientSide);
    }

}
