// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network;

import java.util.function.Supplier;
import net.minecraft.network.protocol.Packet;

public interface PacketSendListener {
    static PacketSendListener thenRun(Runnable runnable) {
        return new PacketSendListener() {
            @Override
            public void onSuccess() {
                runnable.run();
            }
        };
    }

    /**
     * The supplier is ignored, so onFailure gives null, while Minecraft's returns the supplied
     * packet.
     */
    static PacketSendListener exceptionallySend(Supplier<Packet<?>> packet) {
        return new PacketSendListener() {
        };
    }

    default void onSuccess() {
    }

    default Packet<?> onFailure() {
        return null;
    }
}
