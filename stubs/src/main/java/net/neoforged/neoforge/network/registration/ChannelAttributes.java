// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.registration;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import net.minecraft.network.Connection;
import net.minecraft.resources.ResourceLocation;

/** Per-connection channel data: the ad hoc payload ids a connection accepts. */
public class ChannelAttributes {
    private static final Map<Connection, Set<ResourceLocation>> AD_HOC = new WeakHashMap<>();

    public static synchronized Set<ResourceLocation> getOrCreateAdHocChannels(Connection connection) {
        return AD_HOC.computeIfAbsent(connection, c -> new HashSet<>());
    }
}
