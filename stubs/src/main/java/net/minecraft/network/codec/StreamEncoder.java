// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.network.codec;

@FunctionalInterface
public interface StreamEncoder<O, T> {
    void encode(O buffer, T value);
}
