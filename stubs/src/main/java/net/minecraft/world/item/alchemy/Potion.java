// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.item.alchemy;

import java.util.List;

import net.minecraft.world.effect.MobEffectInstance;

/** A named potion kind with the effects it gives. */
public class Potion {
    private final String name;
    private final List<MobEffectInstance> effects;

    public Potion(String name, MobEffectInstance... effects) {
        this.name = name;
        this.effects = List.of(effects);
    }

    public String getName() {
        return this.name;
    }

    public List<MobEffectInstance> getEffects() {
        return this.effects;
    }

    @Override
    public String toString() {
        return "Potion[" + this.name + "]";
    }
}
