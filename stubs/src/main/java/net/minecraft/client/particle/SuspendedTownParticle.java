// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client.particle;

import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.core.particles.ParticleOptions;

// A small floating particle (spores, happy villager sparkles).
public class SuspendedTownParticle extends TextureSheetParticle {
    SuspendedTownParticle(ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
        super(level, x, y - 0.125, z, xSpeed, ySpeed, zSpeed);
        this.quadSize *= this.random.nextFloat() * 0.6F + 0.2F;
        this.xd = xSpeed * 0.0;
        this.yd = ySpeed * 0.0;
        this.zd = zSpeed * 0.0;
        this.lifetime = (int) (16.0 / (Math.random() * 0.8 + 0.2));
    }

    @Override
    public ParticleRenderType getRenderType() {
        return ParticleRenderType.PARTICLE_SHEET_OPAQUE;
    }

    public static class HappyVillagerProvider<T extends ParticleOptions> implements ParticleProvider<T> {
        private final SpriteSet sprite;

        public HappyVillagerProvider(SpriteSet sprites) {
            this.sprite = sprites;
        }

        @Override
        public Particle createParticle(T type, ClientLevel level, double x, double y, double z, double xSpeed, double ySpeed, double zSpeed) {
            SuspendedTownParticle particle = new SuspendedTownParticle(level, x, y, z, xSpeed, ySpeed, zSpeed);
            particle.pickSprite(this.sprite);
            particle.setColor(1.0F, 1.0F, 1.0F);
            return particle;
        }
    }
}
