/*
 * Maps the string stored in a bowl's upgrade component to one of six upgrades; of reads the
 * component, byId resolves it, and on checks a bowl against one constant.
 */
package net.norralix.quasium.magic;

import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;

import org.jetbrains.annotations.Nullable;

/** Bowl upgrades, stored on the bowl as
 *  {@link net.norralix.quasium.component.ModDataComponents#BOWL_UPGRADE}. */
public enum FocusUpgrade {
    RESONATOR("resonator"),
    COLLIMATOR("collimator"),
    COOLER("cooler"),
    SPLITTER("splitter"),
    CONDENSER("condenser"),
    FILTER("filter");

    private final String id;

    FocusUpgrade(String id) {
        this.id = id;
    }

    public String id() {
        return id;
    }

    @Nullable
    public static FocusUpgrade byId(String id) {
        // Linear scan by exact, case-sensitive id.
        for (FocusUpgrade upgrade : values()) {
            if (upgrade.id.equals(id)) {
                return upgrade;
            }
        }
        // Also reached for an unknown id.
        return null;
    }

    /** The bowl's upgrade, or null when none is set. */
    @Nullable
    public static FocusUpgrade of(ItemStack bowl) {
        // A bowl without the component reads as an empty string, which matches no id and so gives
        // null.
        return byId(bowl.getOrDefault(ModDataComponents.BOWL_UPGRADE.get(), ""));
    }

    public boolean on(ItemStack bowl) {
        return of(bowl) == this;
    }
}
