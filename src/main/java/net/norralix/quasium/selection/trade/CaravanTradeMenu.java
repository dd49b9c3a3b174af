package net.norralix.quasium.selection.trade;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.inventory.MerchantMenu;
import net.minecraft.world.inventory.Slot;
import net.minecraft.world.item.trading.Merchant;

/**
 * The caravan's merchant screen: when a {@link SelfMixOffer} is selected and both payment slots are empty, the first
 * stack in the player's inventory that the offer accepts is moved into the first payment slot.
 */
public class CaravanTradeMenu extends MerchantMenu {

    // Slot range of the player's inventory and hotbar in this menu.
    private static final int INVENTORY_START = 3;
    /**
     * Indices 3 to 38 (end exclusive): 36 slots of inventory and hotbar, after the two payment
     * slots and the result slot.
     */
    private static final int INVENTORY_END = 39;

    public CaravanTradeMenu(int containerId, Inventory inventory, Merchant caravan) {
        super(containerId, inventory, caravan);
    }

    @Override
    public void tryMoveItems(int offerIndex) {
        // The vanilla move runs first, and it may fill the payment slots itself.
        super.tryMoveItems(offerIndex);
        if (offerIndex >= 0 && offerIndex < getOffers().size() && getOffers().get(offerIndex) instanceof SelfMixOffer) {
            Slot payment = getSlot(0);
            // Only when both payment slots are empty, so nothing already placed is overwritten.
            if (!payment.hasItem() && !getSlot(1).hasItem()) {
                // The first accepted stack in slot order is moved whole into the first payment
                // slot.
                slots.subList(INVENTORY_START, INVENTORY_END).stream()
                        .filter(slot -> SelfMixOffer.accepts(slot.getItem())).findFirst()
                        .ifPresent(slot -> payment.set(slot.remove(slot.getItem().getCount())));
            }
        }
    }
}
