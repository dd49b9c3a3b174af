// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui;

import net.minecraft.client.gui.components.BossHealthOverlay;
import net.minecraft.client.gui.components.ChatComponent;
import net.minecraft.network.chat.Component;

// The in-game HUD: the chat, the overlay message and the heights the status bars have taken.
public class Gui {
    public int leftHeight = 39;
    public int rightHeight = 39;

    private final ChatComponent chat = new ChatComponent();
    private final BossHealthOverlay bossOverlay = new BossHealthOverlay();
    private Component title;
    private Component subtitle;
    private int titleFadeInTime;
    private int titleStayTime;
    private int titleFadeOutTime;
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

    public BossHealthOverlay getBossOverlay() {
        return this.bossOverlay;
    }

    public void setTitle(Component title) {
        this.title = title;
    }

    public void setSubtitle(Component subtitle) {
        this.subtitle = subtitle;
    }

    public void setTimes(int fadeIn, int stay, int fadeOut) {
        this.titleFadeInTime = fadeIn;
        this.titleStayTime = stay;
        this.titleFadeOutTime = fadeOut;
    }

    public Component getTitle() {
        return this.title;
    }

    public Component getSubtitle() {
        return this.subtitle;
    }
}
