/*
 * Holds the loaded variety definitions in one shared map and answers per-variety rules from it.
 * load and replace swap the whole map at once, and every lookup reads the current map. The rule
 * methods fall back to fixed values when a variety has no definition. getVariety resolves a
 * stack's variety from its component or, failing that, from its item id.
 */
package net.norralix.quasium.item;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.selection.genetics.VarietyDefinition;

import org.jetbrains.annotations.Nullable;

/** Tobacco variety rules, looked up from the loaded {@link VarietyDefinition}s. */
public final class TobaccoVarieties {
    /**
     * These are variety ids used as keys into the definition map. In getVariety, DIKAR is the
     * fallback and HYBRID is what the hybrid_tobacco prefix resolves to.
     */
    public static final String DIKAR = "dikar";
    public static final String PESCHANIK = "peschanik";
    public static final String BOLOTNIK = "bolotnik";
    public static final String LEDYANOY = "ledyanoy";
    public static final String HYBRID = "hybrid";
    public static final String ECHO = "echo";
    public static final String ASHEN = "ashen";
    public static final String CHORUS = "chorus";
    public static final String PRIMORDIAL = "primordial";

    /**
     * The map is volatile and replaced as a whole, never mutated, so a reader sees either the old
     * map or the new one. It is empty until the first load.
     */
    private static volatile Map<String, VarietyDefinition> definitions = Map.of();

    private TobaccoVarieties() {
    }

    public static void load(Map<ResourceLocation, VarietyDefinition> loaded) {
        // Keys are id paths only, so ids that differ only by namespace collapse to one key, and
        // the later one in iteration order wins.
        Map<String, VarietyDefinition> byVariety = new TreeMap<>();
        loaded.forEach((id, definition) -> byVariety.put(id.getPath(), definition));
        replace(byVariety);
    }

    public static void replace(Map<String, VarietyDefinition> loaded) {
        // Map.copyOf returns an unmodifiable map and throws on null keys or values. Its iteration
        // order is unspecified, which is why wild sorts.
        definitions = Map.copyOf(loaded);
    }

    public static Map<String, VarietyDefinition> all() { return definitions; }

    @Nullable
    public static VarietyDefinition definition(String variety) {
        return definitions.get(variety);
    }

    /**
     * Returns the ids of definitions flagged wild as an unmodifiable list in alphabetical order.
     */
    public static List<String> wild() {
        return definitions.entrySet().stream()
                .filter(entry -> entry.getValue().wild())
                .map(Map.Entry::getKey)
                .sorted()
                .toList();
    }

    public static boolean isLeaf(ItemStack stack) {
        return stack.getItem() instanceof LeavesItem;
    }

    /** Variety of a stack; without the component it is derived from the item id. */
    public static String getVariety(ItemStack stack) {
        // A stored component wins. Otherwise, hybrid_tobacco_leaves resolves to HYBRID, x_seeds to
        // x, and an id with neither suffix to DIKAR.
        String stored = stack.get(ModDataComponents.TOBACCO_VARIETY.get());
        if (stored != null) return stored;
        String path = BuiltInRegistries.ITEM.getKey(stack.getItem()).getPath();
        for (String suffix : List.of("_leaves", "_seeds")) {
            if (path.endsWith(suffix)) {
                String variety = path.substring(0, path.length() - suffix.length());
                return variety.equals("hybrid_tobacco") ? HYBRID : variety;
            }
        }
        return DIKAR;
    }

    /**
     * A variety with no loaded definition gets fixed fallbacks: strength 3, yield 2, quality 3,
     * DEFAULT_SOIL and growth 100.
     */
    public static int strength(String variety) {
        VarietyDefinition definition = definition(variety);
        return definition == null ? 3 : definition.strength();
    }

    public static int yield(String variety) {
        VarietyDefinition definition = definition(variety);
        return definition == null ? 2 : definition.yield();
    }

    public static int quality(String variety) {
        VarietyDefinition definition = definition(variety);
        return definition == null ? 3 : definition.quality();
    }

    public static TagKey<Block> soil(String variety) {
        VarietyDefinition definition = definition(variety);
        return definition == null ? VarietyDefinition.DEFAULT_SOIL : definition.soil();
    }

    /** Growth speed in % (100 = normal). */
    public static int growthPct(String variety, Level level) {
        VarietyDefinition definition = definition(variety);
        return definition == null ? 100 : definition.growthPct(level);
    }
}
