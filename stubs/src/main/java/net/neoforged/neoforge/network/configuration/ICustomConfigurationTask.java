// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.network.configuration;

import java.util.function.Consumer;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.common.ClientboundCustomPayloadPacket;
import net.minecraft.network.protocol.common.custom.CustomPacketPayload;
import net.minecraft.server.network.ConfigurationTask;

/** A configuration task that sends custom payloads. */
public interface ICustomConfigurationTask extends ConfigurationTask {
    void run(Consumer<CustomPacketPayload> sender);

    default void start(Consumer<Packet<?>> sender) {
        run(payload -> sender.accept(new ClientboundCustomPayloadPacket(payload)));
    }
}
