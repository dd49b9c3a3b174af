// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.multiplayer;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.ClickType;

// The client's side of inventory clicks: each is handed to the host's handler (which forwards it to the server's menu).
public class MultiPlayerGameMode {
    private Handler handler = new Handler() {
    };

    public void setHandler(Handler handler) {
        this.handler = handler;
    }

    public void handleInventoryButtonClick(int containerId, int buttonId) {
        this.handler.buttonClick(containerId, buttonId);
    }

    public void handleInventoryMouseClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        this.handler.slotClick(containerId, slotId, mouseButton, clickType, player);
    }

    public interface Handler {
        default void buttonClick(int containerId, int buttonId) {
        }

        default void slotClick(int containerId, int slotId, int mouseButton, ClickType clickType, Player player) {
        }
    }
}
