// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.List;

// The toast pop-ups: kept in a list, never drawn.
public class ToastComponent {
    private final List<Object> toasts = new ArrayList<>();

    public void addToast(Object toast) {
        this.toasts.add(toast);
    }

    public void clear() {
        this.toasts.clear();
    }

    public List<Object> toasts() {
        return this.toasts;
    }
}
