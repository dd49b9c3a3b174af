// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
    ParticleType<?> getType();
}
