// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

// The chat box: keeps the messages added to it.
public class ChatComponent {
    private final List<Component> messages = new ArrayList<>();

    public void addMessage(Component message) {
        this.messages.add(message);
    }

    public void clearMessages(boolean clearSentMsgHistory) {
        this.messages.clear();
    }

    public List<Component> getMessages() {
        return this.messages;
    }
}
