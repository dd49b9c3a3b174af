// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.protocol;

import net.minecraft.network.PacketListener;

public interface Packet<T extends PacketListener> {
    default void handle(T handler) {
    }

    default boolean isSkippable() {
        return false;
    }
}
