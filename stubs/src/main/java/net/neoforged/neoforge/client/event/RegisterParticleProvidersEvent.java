// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.client.event;

public class RegisterParticleProvidersEvent extends net.neoforged.bus.api.Event implements net.neoforged.fml.event.IModBusEvent {
    private final java.util.Map<net.minecraft.core.particles.ParticleType<?>, Object> providers = new java.util.LinkedHashMap<>();

    public RegisterParticleProvidersEvent() {
    }

    /**
     * Only stored here; NeoForge's event registers providers with the game's ParticleEngine.
     */
    public <T extends net.minecraft.core.particles.ParticleOptions> void registerSpriteSet(net.minecraft.core.particles.ParticleType<T> type, net.minecraft.client.particle.ParticleEngine.SpriteParticleRegistration<T> registration) {
        providers.put(type, registration);
    }

    public <T extends net.minecraft.core.particles.ParticleOptions> void registerSpecial(net.minecraft.core.particles.ParticleType<T> type, net.minecraft.client.particle.ParticleProvider<T> provider) {
        providers.put(type, provider);
    }

    public java.util.Map<net.minecraft.core.particles.ParticleType<?>, Object> getProviders() {
        return java.util.Collections.unmodifiableMap(providers);
    }
}
