// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

import net.minecraft.advancements.critereon.ImpossibleTrigger;
import net.minecraft.advancements.critereon.InventoryChangeTrigger;
import net.minecraft.advancements.critereon.PlayerTrigger;
import net.minecraft.advancements.critereon.RecipeUnlockedTrigger;

public class CriteriaTriggers {
    public static final ImpossibleTrigger IMPOSSIBLE = new ImpossibleTrigger();
    public static final InventoryChangeTrigger INVENTORY_CHANGED = new InventoryChangeTrigger();
    public static final PlayerTrigger TICK = new PlayerTrigger();
    public static final RecipeUnlockedTrigger RECIPE_UNLOCKED = new RecipeUnlockedTrigger();

    private CriteriaTriggers() {
    }
}
