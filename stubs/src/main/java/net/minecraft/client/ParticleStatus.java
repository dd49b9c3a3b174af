// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

public enum ParticleStatus {
    ALL,
    DECREASED,
    MINIMAL
}
