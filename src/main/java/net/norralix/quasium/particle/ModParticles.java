/*
 * Registers two particle types in a deferred register under the "quasium" namespace, and register
 * attaches that register to the mod event bus. The holders resolve only after registration, so get
 * calls such as the one in noteSmoke must come later. Note smoke carries a colour option and so
 * supplies its own codecs, while aphids carry no data.
 */
package net.norralix.quasium.particle;

import com.mojang.serialization.MapCodec;

import net.minecraft.core.particles.ColorParticleOption;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.particles.SimpleParticleType;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.RegistryFriendlyByteBuf;
import net.minecraft.network.codec.StreamCodec;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The mod's particle types: tinted note smoke and the aphids of a sick tobacco crop.
 */
public final class ModParticles {

    public static final DeferredRegister<ParticleType<?>> PARTICLE_TYPES =
            DeferredRegister.create(Registries.PARTICLE_TYPE, "quasium");

    /** Smoke puff tinted by its option's colour. */
    public static final DeferredHolder<ParticleType<?>, ParticleType<ColorParticleOption>> NOTE_SMOKE =
            PARTICLE_TYPES.register("note_smoke", () -> new ParticleType<ColorParticleOption>(false) {
                @Override
                public MapCodec<ColorParticleOption> codec() {
                    // Passing this binds each decoded colour option to this particle type.
                    return ColorParticleOption.codec(this);
                }

                @Override
                public StreamCodec<? super RegistryFriendlyByteBuf, ColorParticleOption> streamCodec() {
                    // The stream codec carries the colour over the network, and the map codec
                    // above reads it from text and data.
                    return ColorParticleOption.streamCodec(this);
                }
            });

    public static final DeferredHolder<ParticleType<?>, SimpleParticleType> APHID =
            PARTICLE_TYPES.register("aphid", () -> new SimpleParticleType(false));

    private ModParticles() {
    }

    /** Note smoke of the given 0xRRGGBB colour, always opaque. */
    public static ColorParticleOption noteSmoke(int rgb) {
        // The OR sets the top byte to full alpha whatever rgb holds there; for example, 0x3366CC
        // becomes 0xFF3366CC.
        return ColorParticleOption.create(NOTE_SMOKE.get(), 0xFF000000 | rgb);
    }

    public static void register(IEventBus eventBus) {
        // Must be attached before the registry events fire, or the holders above stay unbound.
        PARTICLE_TYPES.register(eventBus);
    }
}
