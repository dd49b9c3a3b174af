package net.norralix.quasium.magic.page;

import com.google.common.hash.Hashing;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.FocusUpgrade;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.magic.Spell;
import net.norralix.quasium.magic.SpellForm;
import net.norralix.quasium.magic.Spells;

import org.jetbrains.annotations.Nullable;

/**
 * Reads a {@link SpellPage} against a {@link PageCatalog} into a {@link CompiledPage}, either
 * composed from a form, hearts and tops, or built on a registered seal spell. Results are cached
 * in {@link PageSpells}.
 */
public final class PageCompiler {
    /** The param a page's power factor is kept under. */
    public static final String POWER = "page_power";

    /** The param a composed page's duration factor is kept under. */
    public static final String SECONDS = "seconds_scale";
    /** Scale paths that map onto the power and duration factors. */
    private static final String POWER_KEY = "power";
    private static final String SECONDS_KEY = "seconds";

    private PageCompiler() {}

    /**
     * Compile a page.
     *
     * @param overflowStep  overflow steps past the page's volume
     * @param focusUpgrade  the bowl's focus upgrade; adds a free top to composed pages
     */
    public static Optional<CompiledPage> compile(SpellPage page, int overflowStep, @Nullable FocusUpgrade focusUpgrade) {
        if (page.isEmpty()) return Optional.empty();

        // A seal's id ignores the focus upgrade.
        ResourceLocation id = idOf(page, overflowStep, page.isSeal() ? null : focusUpgrade);
        // The cache is keyed by id alone, which is why PageCatalog clears it on every change.
        var cached = PageSpells.get(id);
        if (cached != null) return Optional.of(cached);

        Optional<CompiledPage> compiled = page.isSeal()
            ? seal(id, page, overflowStep)
            : composed(id, page, overflowStep, focusUpgrade);
        // Only successful compiles are cached; a failing page is compiled again on every call.
        compiled.ifPresent(PageSpells::put);
        return compiled;
    }

    // ---- composed -------------------------------------------------------------------------

    private static Optional<CompiledPage> composed(ResourceLocation id, SpellPage page, int overflowStep, @Nullable FocusUpgrade focusUpgrade) {
        var catalog = PageCatalog.get();
        var form = catalog.form(page.form());
        if (form == null) return Optional.empty();

        var hearts = new ArrayList<PageEffect>();
        for (String heart : page.hearts()) {
            var effect = catalog.effect(heart);
            if (effect == null) return Optional.empty();
            hearts.add(effect);
        }
        // A composed page needs at least one heart unless its form is spirit-shaped.
        if (hearts.isEmpty() && form.shape() != SpellForm.SPIRIT) return Optional.empty();

        // The upgrade's free top joins the params but adds no volume or note cost.
        var paidTops = countTops(page.tops(), page.form(), catalog);
        // Any unknown, misfitting or over-max paid top fails the whole page.
        if (paidTops == null) return Optional.empty();
        // The free top reaches params only; volume and note cost below loop over paidTops.
        var tops = withFreeTop(paidTops, freeTop(focusUpgrade), page.form(), catalog);

        int volume = form.volume() + hearts.stream().mapToInt(PageEffect::volume).sum();
        int trinity = 0;
        for (var top : paidTops.entrySet()) {
            var def = catalog.top(top.getKey());
            // def is non-null here because countTops already looked up every id.
            volume += def.volume() * top.getValue();
            trinity += def.noteCost() * top.getValue();
        }

        Map<String, Float> params = new HashMap<>(form.params());
        applyTops(params, tops, catalog, false);
        // Overflow runs after the tops so its multiplier applies on top of the top-scaled values.
        applyOverflow(params, page.overflow(), tops, overflowStep, catalog, false);

        var heartNotes = hearts.stream().map(PageEffect::note).toList();
        // EnumSet.copyOf throws on an empty list; duplicate hearts collapse to one note here.
        var notes = heartNotes.isEmpty() ? Set.<NoteType>of() : EnumSet.copyOf(heartNotes);

        // The longest heart cooldown wins; no hearts gives 0.
        float cooldown = (float) hearts.stream().mapToDouble(PageEffect::cooldown).max().orElse(0.0);

        // The spell carries nominal grams for its volume, capped at 64.
        float grams = nominalGrams(volume);
        Spell spell = new Spell(
            form.shape(), List.of(), volume, grams, cooldown, 0, false,
            "page", Map.copyOf(params), colorOf(heartNotes)
        );
        return Optional.of(new CompiledPage(id, page, spell, page.hearts(), Map.copyOf(tops),
            accordsOf(notes, catalog), notes, PageMath.noteCost(heartNotes, trinity), volume, null));
    }

    // ---- seal -----------------------------------------------------------------------------

    private static Optional<CompiledPage> seal(ResourceLocation id, SpellPage page, int overflowStep) {
        // A malformed seal id parses to null and the page does not compile.
        var legacyId = ResourceLocation.tryParse(page.seal());
        var legacy = legacyId == null ? null : Spells.registered(legacyId);
        if (legacy == null) return Optional.empty();

        var catalog = PageCatalog.get();
        // Seal tops are checked against the form name "seal".
        var tops = countTops(page.tops(), "seal", catalog);
        if (tops == null) return Optional.empty();
        int volume = legacy.lungs();
        for (var top : tops.entrySet()) {
            volume += catalog.top(top.getKey()).volume() * top.getValue();
        }

        Map<String, Float> params = new HashMap<>(legacy.params());
        applyTops(params, tops, catalog, true);
        applyOverflow(params, page.overflow(), tops, overflowStep, catalog, true);

        Spell spell = new Spell(legacy.form(), legacy.inputs(), volume, legacy.grams(),
            legacy.cooldown(), legacy.kaif(), legacy.hidden(), legacy.action(),
            Map.copyOf(params), legacy.color());
        // A seal has no hearts, accords, notes or note cost; legacyId keeps its cooldown key.
        return Optional.of(new CompiledPage(id, page, spell, List.of(), Map.copyOf(tops), List.of(), Set.of(), Map.of(), volume, legacyId));
    }

    // ---- shared ---------------------------------------------------------------------------

    /**
     * Validate the top slots and count them. {@code null} means an unknown id, a top that does
     * not fit the form, or one worn past its max.
     */
    @Nullable
    static Map<String, Integer> countTops(List<String> paged, String form, PageCatalog catalog) {
        Map<String, Integer> counts = new LinkedHashMap<>();
        for (String id : paged) {
            var def = catalog.top(id);
            if (def == null || !def.fits(form)) return null;
            // merge returns the new count, so the slot past max fails the page.
            int n = counts.merge(id, 1, Integer::sum);
            if (n > def.max()) return null;
        }
        return counts;
    }

    /**
     * Add the upgrade's free top when it exists, fits the form and has room below its max;
     * otherwise return the paid tops unchanged.
     */
    private static Map<String, Integer> withFreeTop(Map<String, Integer> paid, @Nullable String free, String form, PageCatalog catalog) {
        if (free == null) return paid;
        var def = catalog.top(free);
        // The free top is dropped silently when paid copies already reach max, e.g. two paid of a
        // max-2 top.
        if (def == null || !def.fits(form) || paid.getOrDefault(free, 0) >= def.max()) return paid;
        var merged = new LinkedHashMap<>(paid);
        merged.merge(free, 1, Integer::sum);
        return merged;
    }

    /** The top a focus upgrade grants for free, as a top id. */
    @Nullable
    private static String freeTop(@Nullable FocusUpgrade upgrade) {
        if (upgrade == null) return null;
        return switch (upgrade) {
            case SPLITTER -> "fan";
            case RESONATOR -> "chain";
            case COLLIMATOR -> "reach";
            default -> null;
        };
    }

    private static void applyTops(Map<String, Float> params, Map<String, Integer> tops, PageCatalog catalog, boolean seal) {
        for (var top : tops.entrySet()) {
            var def = catalog.top(top.getKey());
            int worn = top.getValue();
            def.scale().forEach((path, factor) ->
                scale(params, path, PageMath.stackedScale(factor, worn), seal));
            def.add().forEach((path, delta) ->
                params.merge(path, delta * worn, Float::sum));
        }
    }

    /**
     * Apply the overflow multiplier: to the targeted top's scale paths when it is worn and has
     * any, otherwise to power.
     */
    private static void applyOverflow(Map<String, Float> params, String overflow, Map<String, Integer> tops, int step, PageCatalog catalog, boolean seal) {
        if (step <= 0) return;
        float factor = PageMath.overflowMultiplier(step, PageConfig.OVERFLOW_STEP_PCT.getAsInt());
        // The target counts only when worn; a worn top with no scale paths falls back to power.
        var target = tops.containsKey(overflow) ? catalog.top(overflow) : null;
        if (target != null && !target.scale().isEmpty()) {
            target.scale().keySet().forEach(path -> scale(params, path, factor, seal));
        } else {
            scale(params, POWER_KEY, factor, seal);
        }
    }

    /**
     * Multiply one param path. Power goes into the page power factor; seconds go into the
     * duration factor on a composed page, and into every {@code _seconds} param on a seal; any
     * other path is multiplied only if present.
     */
    private static void scale(Map<String, Float> params, String path, float factor, boolean seal) {
        if (POWER_KEY.equals(path)) {
            // Multiplies into any existing power factor; when absent the factor itself is stored.
            params.merge(POWER, factor, (a, b) -> a * b);
            return;
        }
        if (SECONDS_KEY.equals(path)) {
            if (!seal) {
                params.merge(SECONDS, factor, (a, b) -> a * b);
                return;
            }
            // A seal has no duration factor, so each _seconds param is scaled directly.
            params.replaceAll((key, value) -> key.endsWith("_seconds") ? value * factor : value);
            return;
        }
        // Unlike add in applyTops, a scale never creates a missing param.
        params.computeIfPresent(path, (key, value) -> value * factor);
    }

    private static List<String> accordsOf(Set<NoteType> notes, PageCatalog catalog) {
        // EnumSet order keeps the accord list in a fixed order; each unordered pair is tried once.
        var sorted = new ArrayList<>(notes);
        var found = new ArrayList<String>();
        for (int i = 0; i < sorted.size(); i++) {
            for (int j = i + 1; j < sorted.size(); j++) {
                var accord = catalog.accordOf(sorted.get(i), sorted.get(j));
                if (accord != null) found.add(accord);
            }
        }
        return List.copyOf(found);
    }

    private static float nominalGrams(int volume) {
        // For example, volume 500 at 0.2 grams per ml gives 100, capped to 64.
        return Math.min(64f, (float) (volume * PageConfig.GRAMS_PER_ML.get()));
    }

    private static int colorOf(List<NoteType> notes) {
        if (notes.isEmpty()) return 0xCCCCCC;
        int r = 0, g = 0, b = 0;
        for (var note : notes) {
            r += (note.color() >> 16) & 0xFF;
            g += (note.color() >> 8) & 0xFF;
            b += note.color() & 0xFF;
        }
        int n = notes.size();
        // Channel averages truncate, e.g. 0xFF0000 and 0x0000FF give 0x7F007F.
        return (r / n << 16) | (g / n << 8) | (b / n);
    }

    /**
     * A stable id: a hash of the page's canonical form and the upgrade, with the overflow step
     * as a suffix.
     */
    private static ResourceLocation idOf(SpellPage page, int overflowStep, @Nullable FocusUpgrade upgrade) {
        String pressed = page.canonical() + "|" + (upgrade == null ? "" : upgrade.id());
        // Only the first 64 bits of the 128-bit hash are kept; toHexString prints them unsigned,
        // without leading zeros.
        long fp = Hashing.murmur3_128().hashString(pressed, StandardCharsets.UTF_8).asLong();
        // Step 0 adds no suffix, so each overflow step gets its own id and cache entry, e.g.
        // "_o3".
        String step = overflowStep > 0 ? "_o" + overflowStep : "";
        return ResourceLocation.fromNamespaceAndPath("quasium", "page/" + Long.toHexString(fp) + step);
    }
}
