package net.norralix.quasium.magic;

import com.mojang.serialization.Codec;

import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.magic.page.CompiledPage;
import net.norralix.quasium.magic.page.PageSpells;

import org.jetbrains.annotations.Nullable;

/**
 * The in-memory registry of loaded spells.
 */
public final class Spells {

    public static final Codec<Map<ResourceLocation, Spell>> MAP_CODEC =
            Codec.unboundedMap(ResourceLocation.CODEC, Spell.CODEC);

    /**
     * The map is replaced whole, never mutated, so readers always see one complete set.
     */
    private static volatile Map<ResourceLocation, Spell> spells = Map.of();

    private Spells() {}

    public static void set(Map<ResourceLocation, Spell> loaded) {
        // The TreeMap copy orders entries by id, which makes match deterministic. It also detaches
        // the registry from the caller's map.
        spells = Collections.unmodifiableMap(new TreeMap<>(loaded));
    }

    public static Map<ResourceLocation, Spell> all() {
        return spells;
    }

    /**
     * A spell's effective definition: its loaded one, or a compiled page's spell
     * when {@code id} names a page. Pages never enter the spell map.
     */
    @Nullable
    public static Spell get(@Nullable ResourceLocation id) {
        if (id == null) return null;
        Spell spell = spells.get(id);
        // A loaded spell wins over a page with the same id.
        if (spell != null) return spell;
        CompiledPage page = PageSpells.get(id);
        return page == null ? null : page.spell();
    }

    /** The exact id, without falling back to pages. For callers that must not conflate the two. */
    @Nullable
    public static Spell registered(@Nullable ResourceLocation id) {
        return id == null ? null : spells.get(id);
    }

    /**
     * Finds the first spell whose inputs match the essences. Returns null when nothing matches.
     */
    @Nullable
    public static ResourceLocation match(List<String> essences) {
        return match(essences, Set.of());
    }

    /** As {@link #match(List)}, but hidden spells only count if the caster has found them. */
    @Nullable
    public static ResourceLocation match(List<String> essences, Set<ResourceLocation> knownHidden) {
        for (Map.Entry<ResourceLocation, Spell> entry : spells.entrySet()) {
            // Hidden spells are skipped unless the caster has found them, even if their inputs
            // match.
            if (entry.getValue().hidden() && !knownHidden.contains(entry.getKey())) continue;
            // A negative result means no alternative matched. The first match in id order wins.
            if (MagicMath.matchAlternative(entry.getValue().inputs(), essences) >= 0)
                return entry.getKey();
        }
        return null;
    }

    /** The focus list stored on a bowl, or empty. */
    public static List<FocusEssence> focusOf(ItemStack bowl) {
        return bowl.getOrDefault(ModDataComponents.BOWL_FOCUS.get(), List.of());
    }

    /** The spell currently loaded into [bowl], or {@code null}. */
    @Nullable
    public static ResourceLocation forBowl(ItemStack bowl, Set<ResourceLocation> knownHidden) {
        // An empty bowl short-circuits to null without matching anything.
        if (bowl.isEmpty()) return null;
        return match(FocusEssence.activeEssences(focusOf(bowl)), knownHidden);
    }
}
