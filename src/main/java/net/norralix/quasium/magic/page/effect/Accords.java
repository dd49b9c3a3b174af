/*
 * Maps each builtin Accord id to an AccordBehavior that wraps the strike's context, page, Accord
 * and strength in an AccordHit and passes it, with the target, to the matching Cold, Fire, Mist or
 * Binding method. Hooks outside a strike read Accord parameters straight from the catalogue
 * through the param lookup.
 */
package net.norralix.quasium.magic.page.effect;

import java.util.Map;
import java.util.function.BiConsumer;

import net.minecraft.world.entity.LivingEntity;
import net.norralix.quasium.magic.page.Accord;
import net.norralix.quasium.magic.page.AccordBehavior;
import net.norralix.quasium.magic.page.PageCatalog;

/**
 * The builtin Accord behaviours, keyed by Accord id.
 */
public final class Accords {

    private Accords() {}

    /**
     * Builds a new immutable map of fifteen entries on each call; Map.ofEntries throws if two
     * entries share an id.
     */
    public static Map<String, AccordBehavior> all() {
        return Map.ofEntries(
                Map.entry("spark", sounding(ColdAccords::spark)),
                Map.entry("lightness", sounding(ColdAccords::lightness)),
                Map.entry("rime", sounding(ColdAccords::rime)),
                Map.entry("glaze", sounding(ColdAccords::glaze)),
                Map.entry("oblivion", sounding(ColdAccords::oblivion)),
                Map.entry("caramel", sounding(FireAccords::caramel)),
                Map.entry("steam", sounding(FireAccords::steam)),
                Map.entry("magma", sounding(FireAccords::magma)),
                Map.entry("smolder", sounding(FireAccords::smolder)),
                Map.entry("balm", sounding(MistAccords::balm)),
                Map.entry("ferment", sounding(MistAccords::ferment)),
                Map.entry("fog", sounding(MistAccords::fog)),
                Map.entry("amber", sounding(BindingAccords::amber)),
                Map.entry("quagmire", sounding(BindingAccords::quagmire)),
                Map.entry("collapse", sounding(BindingAccords::collapse)));
    }

    /**
     * Each sounding gets its own AccordHit, so every effect sees that strike's strength and the
     * power it scales.
     */
    private static AccordBehavior sounding(BiConsumer<AccordHit, LivingEntity> effect) {
        return (ctx, page, accord, target, strength) -> effect.accept(
                new AccordHit(ctx, page, accord, strength), target);
    }

    /**
     * A raw Accord parameter from the catalogue, for hooks outside any one strike
     * (e.g. {@link HeartEvents} reading {@code collapse}'s {@code fall_multiplier}).
     * Unlike {@link AccordHit#param}, {@code seconds_scale} never applies here.
     */
    static float param(String accord, String key, float fallback) {
        // An id missing from the catalogue yields the fallback, e.g. fall_multiplier stays 1.5
        // without a collapse definition.
        Accord definition = PageCatalog.get().accords().get(accord);
        return definition == null ? fallback : definition.param(key, fallback);
    }
}
