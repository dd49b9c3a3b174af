// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.trading.Merchant;
import net.minecraft.world.item.trading.MerchantOffer;
import net.minecraft.world.item.trading.MerchantOffers;

public class MerchantMenu extends AbstractContainerMenu {
    protected static final int PAYMENT1_SLOT = 0;
    protected static final int PAYMENT2_SLOT = 1;
    protected static final int RESULT_SLOT = 2;
    private static final int INV_SLOT_START = 3;
    private static final int INV_SLOT_END = 30;
    private static final int USE_ROW_SLOT_START = 30;
    private static final int USE_ROW_SLOT_END = 39;
    private final Merchant trader;
    private final MerchantContainer tradeContainer;

    public MerchantMenu(int containerId, Inventory inventory, Merchant trader) {
        super(MenuType.MERCHANT, containerId);
        this.trader = trader;
        this.tradeContainer = new MerchantContainer();
        this.addSlot(new Slot(this.tradeContainer, PAYMENT1_SLOT, 136, 37));
        this.addSlot(new Slot(this.tradeContainer, PAYMENT2_SLOT, 162, 37));
        // In the game the result slot carries out the trade when taken, and its trade container
        // fills it from the matching offer; this stub's slot only refuses placed items, and
        // nothing here computes a result.
        this.addSlot(new Slot(this.tradeContainer, RESULT_SLOT, 220, 37) {
            @Override
            public boolean mayPlace(ItemStack stack) {
                return false;
            }
        });
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 9; col++) this.addSlot(new Slot(inventory, col + row * 9 + 9, 108 + col * 18, 84 + row * 18));
        }
        for (int col = 0; col < 9; col++) this.addSlot(new Slot(inventory, col, 108 + col * 18, 142));
    }

    /** The offer the trade screen shows as selected. */
    private int selectionHint;

    public void setSelectionHint(int selectionHint) {
        this.selectionHint = selectionHint;
    }

    public MerchantOffers getOffers() {
        return this.trader.getOffers();
    }

    @Override
    public boolean stillValid(Player player) {
        return this.trader.getTradingPlayer() == player;
    }

    /** Fills the empty payment slots with what the chosen offer costs, taken from the player's inventory. */
    public void tryMoveItems(int offerIndex) {
        if (offerIndex < 0 || offerIndex >= this.getOffers().size()) return;
        MerchantOffer offer = this.getOffers().get(offerIndex);
        this.fillPayment(PAYMENT1_SLOT, offer.getCostA());
        this.fillPayment(PAYMENT2_SLOT, offer.getCostB());
    }

    private void fillPayment(int slotIndex, ItemStack cost) {
        if (cost.isEmpty() || this.getSlot(slotIndex).hasItem()) return;
        // The game first moves unmatched payment items back to the inventory, then merges several
        // matching stacks up to the stack limit; this stub takes from the first matching stack
        // only and leaves a filled slot as it is.
        for (int i = INV_SLOT_START; i < USE_ROW_SLOT_END; i++) {
            ItemStack stack = this.slots.get(i).getItem();
            if (!stack.isEmpty() && ItemStack.isSameItemSameComponents(stack, cost)) {
                this.getSlot(slotIndex).set(stack.split(Math.min(stack.getCount(), cost.getMaxStackSize())));
                return;
            }
        }
    }

    @Override
    public ItemStack quickMoveStack(Player player, int index) {
        Slot slot = this.slots.get(index);
        if (!slot.hasItem()) return ItemStack.EMPTY;
        ItemStack stack = slot.getItem();
        ItemStack copy = stack.copy();
        if (index < INV_SLOT_START) {
            if (!this.moveItemStackTo(stack, INV_SLOT_START, USE_ROW_SLOT_END, true)) return ItemStack.EMPTY;
        } else if (index < INV_SLOT_END) {
            if (!this.moveItemStackTo(stack, USE_ROW_SLOT_START, USE_ROW_SLOT_END, false)) return ItemStack.EMPTY;
        } else if (!this.moveItemStackTo(stack, INV_SLOT_START, INV_SLOT_END, false)) {
            return ItemStack.EMPTY;
        }
        if (stack.isEmpty()) slot.setByPlayer(ItemStack.EMPTY); else slot.setChanged();
        if (stack.getCount() == copy.getCount()) return ItemStack.EMPTY;
        slot.onTake(player, stack);
        return copy;
    }

    @Override
    public void removed(Player player) {
        super.removed(player);
        this.trader.setTradingPlayer(null);
        this.clearContainer(player, this.tradeContainer);
    }
}
