/*
 * Registers the single client-bound storm packet and keeps the last storm state it carried, for
 * client code to read through stormSeenByClient.
 */
package net.norralix.quasium.smokelands;

import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.network.event.RegisterPayloadHandlersEvent;
import net.neoforged.neoforge.network.registration.PayloadRegistrar;
import net.norralix.quasium.smokelands.storm.StormStatePacket;

@EventBusSubscriber(modid = "quasium")
public final class SmokelandsNetwork {

    /**
     * Written inside enqueueWork, which defers the update from the network thread to the client's
     * main thread, and volatile makes the new value visible to any thread that reads it.
     */
    private static volatile boolean storm;

    private SmokelandsNetwork() {}

    public static boolean stormSeenByClient() {
        return storm;
    }

    @SubscribeEvent
    public static void register(RegisterPayloadHandlersEvent event) {
        PayloadRegistrar registrar = event.registrar("1");
        registrar.playToClient(StormStatePacket.TYPE, StormStatePacket.STREAM_CODEC,
            (packet, context) -> context.enqueueWork(() -> storm = packet.raging()));
    }

}
