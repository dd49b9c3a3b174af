// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

public class InventoryChangeTrigger {
    public static class TriggerInstance {
    }
}
