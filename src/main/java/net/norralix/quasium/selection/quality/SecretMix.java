package net.norralix.quasium.selection.quality;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.Set;
import java.util.stream.Collectors;

/**
 * The signature flavor: every world has a secret blend of exactly two of the
 * flavors, keyed to the world seed. A brew using exactly those two earns a kaif bonus.
 */
public final class SecretMix {
    /** The flavors a world's blend is drawn from. */
    public static final List<String> FLAVORS = List.of(
            "mint", "berry", "lemon", "lime", "orange",
            "grapefruit", "ice", "honey", "nether", "lavender",
            "cocoa", "apple", "watermelon", "grape", "cherry", "vanilla",
            "coffee", "cinnamon", "coconut", "rose", "anise");

    private static final int SIZE = 2;

    /** Mixed into the world seed for the shuffle. */
    private static final long SALT = 0x5ec7e7L;

    private SecretMix() {}

    /** This world's two flavors, alphabetical. */
    public static List<String> flavors(long worldSeed) {
        List<String> pool = new ArrayList<>(FLAVORS);
        // java.util.Random gives the same shuffle for the same seed, so a world always draws the
        // same pair.
        Collections.shuffle(pool, new Random(worldSeed ^ SALT));
        // Sorting makes the result independent of the shuffle order, and the returned list is
        // unmodifiable.
        return pool.subList(0, SIZE).stream().sorted().toList();
    }

    /** Exactly the world's two flavors, no more, no less. */
    public static boolean matches(long worldSeed, String essenceTypes) {
        // The split is on a literal '+'. Blank pieces are dropped, and duplicates collapse, so
        // "mint+mint+berry" counts as mint and berry. Matching is case-sensitive.
        Set<String> used = Arrays.stream(essenceTypes.split("\\+"))
                .filter(id -> !id.isBlank())
                .collect(Collectors.toSet());
        return used.equals(Set.copyOf(flavors(worldSeed)));
    }

    /** The bonus for this blend's output — only the exact brew earns it. */
    public static int kaifPct(long worldSeed, String essenceTypes, int kaifPct, int bonusPct) {
        // For example, 120 with a 25 percent bonus gives 150; integer division truncates.
        return matches(worldSeed, essenceTypes) ? kaifPct * (100 + bonusPct) / 100 : kaifPct;
    }
}
