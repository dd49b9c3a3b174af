// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.protocol.game;

import it.unimi.dsi.fastutil.ints.Int2ObjectMap;
import it.unimi.dsi.fastutil.ints.Int2ObjectMaps;
import net.minecraft.network.PacketListener;
import net.minecraft.network.protocol.Packet;
import net.minecraft.world.inventory.ClickType;
import net.minecraft.world.item.ItemStack;

/**
 * This stub does not override handle, so it keeps the empty default and the server's
 * container-click handler is never called. In Minecraft, handle passes the packet on to the game
 * listener.
 */
public class ServerboundContainerClickPacket implements Packet<PacketListener> {
    private final int containerId;
    private final int stateId;
    private final int slotNum;
    private final int buttonNum;
    private final ClickType clickType;
    private final ItemStack carriedItem;
    private final Int2ObjectMap<ItemStack> changedSlots;

    public ServerboundContainerClickPacket(int containerId, int stateId, int slotNum, int buttonNum, ClickType clickType,
                                           ItemStack carriedItem, Int2ObjectMap<ItemStack> changedSlots) {
        this.containerId = containerId;
        this.stateId = stateId;
        this.slotNum = slotNum;
        this.buttonNum = buttonNum;
        this.clickType = clickType;
        this.carriedItem = carriedItem;
        this.changedSlots = Int2ObjectMaps.unmodifiable(changedSlots);
    }

    public int getContainerId() {
        return containerId;
    }

    public int getSlotNum() {
        return slotNum;
    }

    public int getButtonNum() {
        return buttonNum;
    }

    public ItemStack getCarriedItem() {
        return carriedItem;
    }

    public Int2ObjectMap<ItemStack> getChangedSlots() {
        return changedSlots;
    }

    public ClickType getClickType() {
        return clickType;
    }

    public int getStateId() {
        return stateId;
    }
}
