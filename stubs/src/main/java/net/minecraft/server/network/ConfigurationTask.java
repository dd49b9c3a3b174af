// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.network;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;

public interface ConfigurationTask {
    void start(Consumer<Packet<?>> send);

    Type type();

    record Type(String id) {
        public Type(net.minecraft.resources.ResourceLocation id) {
            this(id.toString());
        }
    }
}
