// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractChestedHorse extends AbstractHorse {
    private boolean chest;

    protected AbstractChestedHorse(EntityType<? extends AbstractChestedHorse> type, Level level) {
        super(type, level);
    }

    public boolean hasChest() {
        return this.chest;
    }

    public void setChest(boolean chest) {
        this.chest = chest;
    }
}
