package net.norralix.quasium.magic.page;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.Collections;
import java.util.EnumSet;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * The five datapack lists a page is compiled against: forms, effects, tops, accords and
 * essences, each keyed by id path.
 */
public record PageCatalog(
    Map<String, PageForm> forms,
    Map<String, PageEffect> effects,
    Map<String, PageTop> tops,
    Map<String, Accord> accords,
    Map<String, EssenceNotes> essences
) {
    /** An empty catalog: every lookup misses. */
    public static final PageCatalog EMPTY = new PageCatalog(Map.of(), Map.of(), Map.of(), Map.of(), Map.of());

    /**
     * All five fields are required when decoding.
     */
    public static final Codec<PageCatalog> CODEC = RecordCodecBuilder.create(instance -> instance.group(
        Codec.unboundedMap(Codec.STRING, PageForm.CODEC).fieldOf("forms").forGetter(PageCatalog::forms),
        Codec.unboundedMap(Codec.STRING, PageEffect.CODEC).fieldOf("effects").forGetter(PageCatalog::effects),
        Codec.unboundedMap(Codec.STRING, PageTop.CODEC).fieldOf("tops").forGetter(PageCatalog::tops),
        Codec.unboundedMap(Codec.STRING, Accord.CODEC).fieldOf("accords").forGetter(PageCatalog::accords),
        Codec.unboundedMap(Codec.STRING, EssenceNotes.CODEC).fieldOf("essences").forGetter(PageCatalog::essences)
    ).apply(instance, PageCatalog::new));

    /**
     * Volatile so a swapped catalog is seen whole by other threads; the maps themselves are never
     * mutated.
     */
    private static volatile PageCatalog current = EMPTY;

    public static PageCatalog get() {
        return current;
    }

    /** Replace the catalog wholesale and drop every compiled page interned against the old one. */
    public static void set(PageCatalog catalog) {
        current = catalog;
        // Compiled-page ids hash only the page and upgrade, not the catalog, so cached pages must
        // go whenever the catalog changes.
        PageSpells.clear();
    }

    /** Replace one of the five lists, keeping the other four. */
    public static void setForms(Map<ResourceLocation, PageForm> loaded) {
        // Reads current once so the four kept lists come from one catalog.
        var old = current;
        set(new PageCatalog(byPath(loaded), old.effects, old.tops, old.accords, old.essences));
    }

    public static void setEffects(Map<ResourceLocation, PageEffect> loaded) {
        var old = current;
        set(new PageCatalog(old.forms, byPath(loaded), old.tops, old.accords, old.essences));
    }

    public static void setTops(Map<ResourceLocation, PageTop> loaded) {
        var old = current;
        set(new PageCatalog(old.forms, old.effects, byPath(loaded), old.accords, old.essences));
    }

    public static void setAccords(Map<ResourceLocation, Accord> loaded) {
        var old = current;
        set(new PageCatalog(old.forms, old.effects, old.tops, byPath(loaded), old.essences));
    }

    public static void setEssences(Map<ResourceLocation, EssenceNotes> loaded) {
        var old = current;
        set(new PageCatalog(old.forms, old.effects, old.tops, old.accords, byPath(loaded)));
    }

    /** Key by id path, sorted, as an immutable copy. */
    private static <T> Map<String, T> byPath(Map<ResourceLocation, T> loaded) {
        Map<String, T> byPath = new TreeMap<>();
        // Ids that differ only in namespace share a path; the one iterated last wins.
        loaded.forEach((id, value) -> byPath.put(id.getPath(), value));
        return Collections.unmodifiableMap(byPath);
    }

    @Nullable
    public PageForm form(String id) {
        return forms.get(id);
    }

    @Nullable
    public PageEffect effect(String id) {
        return effects.get(id);
    }

    @Nullable
    public PageTop top(String id) {
        return tops.get(id);
    }

    /**
     * The accord joining two notes, or {@code null}. A note never forms an accord with itself.
     */
    @Nullable
    public String accordOf(NoteType first, NoteType second) {
        // Returns before scanning, whatever the accord list holds.
        if (first == second) return null;
        for (var entry : accords.entrySet()) {
            // The first accord whose joins matches is returned.
            if (entry.getValue().joins(first, second)) return entry.getKey();
        }
        return null;
    }

    /**
     * The notes an essence carries: a note id is its own note, a compound essence its listed
     * notes, anything else none.
     */
    public Set<NoteType> notesOf(String essence) {
        var note = NoteType.byId(essence);
        // A note id wins over a compound essence of the same id.
        if (note != null) return EnumSet.of(note);
        var compound = essences.get(essence);
        // EnumSet.copyOf throws on an empty plain collection, hence the isEmpty guard.
        return compound == null || compound.notes().isEmpty() ? Set.of() : EnumSet.copyOf(compound.notes());
    }
}
