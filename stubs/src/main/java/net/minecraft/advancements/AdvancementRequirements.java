// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements;

public class AdvancementRequirements {
    public static class Strategy {
    }
}
