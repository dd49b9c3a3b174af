// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core;

public interface HolderOwner<T> {
    default boolean canSerializeIn(HolderOwner<T> owner) {
        return owner == this;
    }
}
