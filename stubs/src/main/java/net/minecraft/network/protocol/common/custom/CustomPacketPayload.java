// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.protocol.common.custom;

public interface CustomPacketPayload {
    public static class Type<T> {
    }
}
