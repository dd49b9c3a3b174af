package net.norralix.quasium.client;

import java.util.Collection;
import java.util.Set;

/**
 * The hybrid product keys the server reports as known to this player.
 */
public final class ClientHybrids {

    private static volatile Set<String> known = Set.of();

    private ClientHybrids() {
    }

    public static Set<String> known() {
        return known;
    }

    public static void set(Collection<String> keys) {
        // Set.copyOf takes an immutable snapshot (null keys throw), and the volatile field
        // publishes it whole to readers.
        known = Set.copyOf(keys);
    }
}
