// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.alchemy;

import net.minecraft.core.Holder;

public class Potions {
    public static final Holder<Potion> WATER = Holder.direct(new Potion("water"));
    public static final Holder<Potion> MUNDANE = Holder.direct(new Potion("mundane"));
    public static final Holder<Potion> THICK = Holder.direct(new Potion("thick"));
    public static final Holder<Potion> AWKWARD = Holder.direct(new Potion("awkward"));

    private Potions() {
    }
}
