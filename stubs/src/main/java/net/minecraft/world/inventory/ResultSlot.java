// Stand-in for net.minecraft (not served by any registry): the crafting result slot, for quasium's crafted items.
package net.minecraft.world.inventory;

import net.minecraft.world.Container;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.player.PlayerEvent;

/** Shows what the grid makes; taking it posts ItemCraftedEvent and uses up one of each grid stack. */
public class ResultSlot extends Slot {
    private final Container craftSlots;

    public ResultSlot(Container craftSlots, Container container, int slot, int x, int y) {
        super(container, slot, x, y);
        this.craftSlots = craftSlots;
    }

    @Override
    public boolean mayPlace(ItemStack stack) {
        return false;
    }

    @Override
    public void onTake(Player player, ItemStack stack) {
        NeoForge.EVENT_BUS.post(new PlayerEvent.ItemCraftedEvent(player, stack, this.craftSlots));
        for (int i = 0; i < this.craftSlots.getContainerSize(); i++) this.craftSlots.removeItem(i, 1);
    }
}
