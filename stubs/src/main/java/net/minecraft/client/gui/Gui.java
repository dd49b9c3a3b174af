// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

// The in-game HUD: the chat, the overlay message and the heights the status bars have taken.
public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    private final ChatComponent chat = new ChatComponent();
    private Component overlayMessage;
    private boolean animateOverlayMessageColor;

    public ChatComponent getChat() {
        return this.chat;
    }

    public void setOverlayMessage(Component message, boolean animateColor) {
        this.overlayMessage = message;
        this.animateOverlayMessageColor = animateColor;
    }

    public Component getOverlayMessage() {
        return this.overlayMessage;
    }
}
