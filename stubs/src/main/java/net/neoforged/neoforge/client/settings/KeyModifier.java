// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.settings;

import net.minecraft.client.gui.screens.Screen;

/** The modifier key a mapping needs held besides its own key. */
public enum KeyModifier {
    CONTROL,
    SHIFT,
    ALT,
    NONE;

    /** Whether this modifier is held, in a context where the mapping is live. */
    public boolean isActive(IKeyConflictContext context) {
        return switch (this) {
            case CONTROL -> Screen.hasControlDown();
            case SHIFT -> Screen.hasShiftDown();
            case ALT -> Screen.hasAltDown();
            case NONE -> true;
        };
    }
}
