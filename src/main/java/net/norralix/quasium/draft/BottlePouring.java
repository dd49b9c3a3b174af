package net.norralix.quasium.draft;

import java.util.function.IntUnaryOperator;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.ItemUtils;
import net.minecraft.world.item.Items;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.item.EssenceBottleItem;

/**
 * Pours essence from a held bottle into a source, so every source pours the same way.
 *
 * <p>The caller's fill decides how much actually moved, so that amount comes out of
 * the transaction rather than being assumed.
 */
public final class BottlePouring {

    private BottlePouring() {
    }

    /**
     * Pours from the held bottle, whatever the source.
     *
     * @param bottle the held stack
     * @param fill   takes up to the given amount, reporting how much it took
     * @return the amount that moved out of the bottle
     */
    public static int pour(ItemStack bottle, Player player, InteractionHand hand,
            IntUnaryOperator fill) {
        int held = EssenceBottleItem.amountOf(bottle);
        // An untyped or empty bottle returns before fill is called, so the source is never asked
        // to take anything.
        if (EssenceBottleItem.typeOf(bottle).isBlank() || held <= 0) {
            return 0;
        }
        int moved = fill.applyAsInt(held);
        // If the source took nothing, the bottle is left as it was.
        if (moved <= 0) {
            return 0;
        }
        if (moved < held) {
            // What was not poured stays in the bottle.
            bottle.set(ModDataComponents.ESSENCE_AMOUNT.get(), held - moved);
        } else {
            // When everything poured, the bottle becomes an empty glass bottle. createFilledResult
            // handles stacked bottles and creative mode.
            player.setItemInHand(hand, ItemUtils.createFilledResult(
                    bottle, player, new ItemStack(Items.GLASS_BOTTLE)));
        }
        return moved;
    }
}
