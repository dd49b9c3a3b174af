// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;

public class ItemUtils {
    private ItemUtils() {
    }

    public static InteractionResultHolder<ItemStack> startUsingInstantly(Level level, Player player, InteractionHand hand) {
        player.startUsingItem(hand);
        return InteractionResultHolder.consume(player.getItemInHand(hand));
    }

    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled) {
        return createFilledResult(empty, player, filled, true);
    }

    /**
     * Uses up one of the held stack for the filled one: the filled stack replaces the hand when
     * it was the last one, else it goes to the inventory (or is dropped). A player with infinite
     * materials keeps the held stack and gets the filled one unless (with preventDuplicates) they
     * already have it.
     */
    public static ItemStack createFilledResult(ItemStack empty, Player player, ItemStack filled,
            boolean preventDuplicates) {
        if (player.hasInfiniteMaterials()) {
            if (!preventDuplicates || !player.getInventory().contains(filled)) {
                player.getInventory().add(filled);
            }
            return empty;
        }
        empty.shrink(1);
        if (empty.isEmpty()) {
            return filled;
        }
        if (!player.getInventory().add(filled)) {
            player.drop(filled, false);
        }
        return empty;
    }
}
