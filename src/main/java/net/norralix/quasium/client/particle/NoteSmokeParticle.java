/*
 * Draws a tinted, translucent smoke puff on the client. The Provider copies the red, green and
 * blue of a ColorParticleOption into each new particle and passes along the sprite set. Every tick
 * the particle advances its sprite frame by age, lowers its alpha in a straight line from 0.8
 * towards zero across its lifetime, and grows by one percent.
 */
package net.norralix.quasium.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.particle.Particle;
import net.minecraft.client.particle.ParticleProvider;
import net.minecraft.client.particle.ParticleRenderType;
import net.minecraft.client.particle.SpriteSet;
import net.minecraft.client.particle.TextureSheetParticle;
import net.minecraft.core.particles.ColorParticleOption;

/**
 * A puff of smoke tinted with a note's colour. It drifts up, slows, grows a little and fades out.
 */
public class NoteSmokeParticle extends TextureSheetParticle {

    /**
     * Kept so tick can pick the frame that matches the particle's current age.
     */
    private final SpriteSet sprites;

    protected NoteSmokeParticle(ClientLevel level, double x, double y, double z, double xd, double yd, double zd,
                                float red, float green, float blue, SpriteSet sprites) {
        super(level, x, y, z, xd, yd, zd);
        this.sprites = sprites;
        // The base Particle constructor scatters the given velocity at random, so the caller's
        // exact motion is set again here.
        this.xd = xd;
        this.yd = yd;
        this.zd = zd;
        // Velocity is multiplied by this each tick, so the puff slowly loses speed.
        this.friction = 0.96F;
        // Negative gravity pushes the puff slightly upward each tick instead of pulling it down.
        this.gravity = -0.01F;
        this.rCol = red;
        this.gCol = green;
        this.bCol = blue;
        this.alpha = 0.8F;
        this.quadSize *= 1.5F;
        // Lives 30 to 49 ticks, so puffs from one burst fade at different times.
        this.lifetime = 30 + this.random.nextInt(20);
        this.setSpriteFromAge(sprites);
    }

    @Override
    public void tick() {
        super.tick();
        if (!this.removed) {
            this.setSpriteFromAge(this.sprites);
            // Linear fade: with a 40 tick lifetime, alpha is 0.8 at age 0, 0.4 at age 20 and near
            // 0 at the end.
            this.alpha = 0.8F * (1.0F - (float) this.age / this.lifetime);
            // One percent growth per tick compounds: after 40 ticks the puff is about 1.49 times
            // its starting size.
            this.quadSize *= 1.01F;
        }
    }

    @Override
    public ParticleRenderType getRenderType() {
        // The translucent sheet is needed for the falling alpha to show as fading.
        return ParticleRenderType.PARTICLE_SHEET_TRANSLUCENT;
    }

    /**
     * Only the red, green and blue of the option are used; the alpha always starts at 0.8.
     */
    public static class Provider implements ParticleProvider<ColorParticleOption> {
        private final SpriteSet sprites;

        public Provider(SpriteSet sprites) {
            this.sprites = sprites;
        }

        @Override
        public Particle createParticle(ColorParticleOption option, ClientLevel level, double x, double y, double z,
                                       double xd, double yd, double zd) {
            return new NoteSmokeParticle(level, x, y, z, xd, yd, zd,
                    option.getRed(), option.getGreen(), option.getBlue(), this.sprites);
        }
    }
}
