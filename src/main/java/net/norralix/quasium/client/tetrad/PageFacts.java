/*
 * Builds one translatable line per compiled page. Sealed pages get a short line naming the spell
 * and its bottles. Other pages collect facts from hearts, known top notes, page power and accords,
 * then join them after the form fact with ": " and ", ". Every fact is a translation key per kind
 * and id, with arguments read in PageFactArgs order and rounded by number.
 */
package net.norralix.quasium.client.tetrad;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.ToDoubleFunction;

import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.page.Accord;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageCatalog;
import net.norralix.quasium.magic.page.PageEffect;

/**
 * Turns a compiled spell page into its tetradex line, listing the parameters
 * of its form, hearts, top notes and accords.
 */
final class PageFacts {

    private static final String SECONDS = "_seconds";

    private PageFacts() {}

    /** The line for a page. */
    static Component describe(CompiledPage page) {
        if (page.isSeal()) return seal(page);
        PageCatalog catalog = PageCatalog.get();
        String form = page.page().form();
        List<Component> facts = new ArrayList<>();
        // Defaults to 1 and is applied only to heart values whose key ends in _seconds. For
        // example, slow_seconds 4 at scale 1.5 shows as 6.
        float secondsScale = page.param("seconds_scale", 1.0F);
        for (String heart : page.hearts()) {
            PageEffect effect = catalog.effect(heart);
            // Hearts the catalog does not know are skipped.
            if (effect == null) continue;
            facts.add(fact("effect", heart, PageFactArgs.EFFECTS,
                    key -> scaled(key, effect.param(key, 0.0F), secondsScale)));
        }
        // Only the note ids are used; their arguments are read from the page's own params.
        for (String top : page.tops().keySet()) {
            if (PageFactArgs.TOPS.containsKey(top)) {
                facts.add(fact("top", top, PageFactArgs.TOPS, key -> page.param(key, 0.0F)));
            }
        }
        float power = page.param("page_power", 1.0F);
        // Shown only when power differs from 1 by more than 0.01. For example, 1.005 is hidden,
        // while 1.25 shows as 1.3.
        if (Math.abs(power - 1.0F) > 0.01F) {
            facts.add(Component.translatable("quasium.tetrad.fact.power", number(power)));
        }
        for (String accordId : page.accords()) {
            Accord accord = catalog.accords().get(accordId);
            if (accord != null) {
                facts.add(fact("accord", accordId, PageFactArgs.ACCORDS,
                        key -> scaled(key, accord.param(key, 0.0F), 1.0F)));
            }
        }
        MutableComponent line = fact("form", form, PageFactArgs.FORMS, key -> page.param(key, 0.0F));
        // With no facts, the form fact stands alone without a colon.
        if (facts.isEmpty()) return line;
        line.append(": ");
        for (int i = 0; i < facts.size(); i++) {
            if (i > 0) line.append(", ");
            line.append(facts.get(i));
        }
        return line;
    }

    /** One fractional digit, integers without one. */
    static String number(float value) {
        // Rounds to tenths: 2.96 becomes 30 / 10 = 3 and prints "3", while 0.25 becomes 3 / 10 and
        // prints "0.3". Locale.ROOT keeps the decimal point a dot.
        float rounded = Math.round(value * 10.0F) / 10.0F;
        if (rounded == Math.round(rounded)) return Integer.toString(Math.round(rounded));
        return String.format(Locale.ROOT, "%.1f", rounded);
    }

    /** Display name of an essence token. */
    static Component essence(String essence) {
        // Known notes use their own name; anything else falls back to the essence bottle item key.
        NoteType note = NoteType.byId(essence);
        return note != null
                ? note.displayName()
                : Component.translatable("item.quasium.essence_bottle." + essence);
    }

    /** The line of a sealed spell, with the bottles of its first recipe in alphabetical order. */
    private static Component seal(CompiledPage page) {
        Spell spell = page.spell();
        MutableComponent bottles = Component.empty();
        // A spell with no recipes leaves the bottle list empty.
        if (!spell.inputs().isEmpty()) {
            List<Map.Entry<String, Integer>> needed =
                    new ArrayList<>(spell.inputs().getFirst().entrySet());
            // Sorting by key fixes the order regardless of map iteration; the counts are not
            // shown.
            needed.sort(Map.Entry.comparingByKey());
            for (int i = 0; i < needed.size(); i++) {
                if (i > 0) bottles.append(", ");
                bottles.append(essence(needed.get(i).getKey()));
            }
        }
        return Component.translatable("quasium.tetrad.fact.seal", Spell.displayName(page.legacyId()), bottles);
    }

    private static MutableComponent fact(String kind, String id,
                                         Map<String, List<String>> table, ToDoubleFunction<String> source) {
        // An id absent from the table yields no arguments, and source is never called.
        List<String> keys = table.getOrDefault(id, List.of());
        Object[] args = new Object[keys.size()];
        for (int i = 0; i < keys.size(); i++) args[i] = number((float) source.applyAsDouble(keys.get(i)));
        return Component.translatable("quasium.tetrad.fact." + kind + "." + id, args);
    }

    /** Chances become percentages; seconds are scaled by the page's seconds scale. */
    private static float scaled(String key, float value, float secondsScale) {
        // Checked before the seconds rule, so crop_chance 0.25 becomes 25 and is never scaled.
        if (PageFactArgs.percent(key)) return value * 100.0F;
        return key.endsWith(SECONDS) ? value * secondsScale : value;
    }
}
