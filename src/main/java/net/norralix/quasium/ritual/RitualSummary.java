/*
 * Turns a ritual recipe into an ordered list of translatable lines for its JEI display: rhythm,
 * network rate, kaif requirement and tier, plus a nirvana line only when the recipe needs it.
 */
package net.norralix.quasium.ritual;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;

public final class RitualSummary {

    private RitualSummary() {}

    public static List<Component> lines(RitualRecipe recipe) {
        List<Component> lines = new ArrayList<>();
        // The recipe stores the pulse in milliseconds, so RitualMath converts it to seconds first.
        lines.add(Component.translatable("quasium.jei.ritual.rhythm",
                RitualMath.seconds(recipe.pulseMs()), recipe.cleanHits()));
        lines.add(Component.translatable("quasium.jei.ritual.network", recipe.rate()));
        lines.add(kaif(recipe.kaif()));
        lines.add(Component.translatable("quasium.jei.ritual.tier", recipe.tier(), recipe.base()));
        if (recipe.needsNirvana()) {
            lines.add(Component.translatable("quasium.jei.ritual.nirvana"));
        }
        return lines;
    }

    /**
     * Picks one of three keys. With no bounds it uses kaif_any. An orBelow bound selects
     * kaif_or_clear, with min defaulting to 0, so an empty min and orBelow 5 give the arguments 0
     * and 5. Otherwise it shows only min.
     */
    private static Component kaif(RitualRecipe.KaifGate gate) {
        if (gate.min().isEmpty() && gate.orBelow().isEmpty()) {
            return Component.translatable("quasium.jei.ritual.kaif_any");
        }
        if (gate.orBelow().isPresent()) {
            return Component.translatable("quasium.jei.ritual.kaif_or_clear",
                    gate.min().orElse(0), gate.orBelow().get());
        }
        return Component.translatable("quasium.jei.ritual.kaif", gate.min().get());
    }
}
