// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.advancements.critereon;

public class ItemPredicate {
    public static class Builder {
    }
}
