/*
 * Draws the smoke described by a PacketSpawnSmoke on the client. It finds the smoking entity in
 * the current level and, for each requested particle, emits one campfire smoke and one colored
 * dust particle. These start from jittered points around the entity's eye position and move along
 * its look direction. A missing level or entity ends the work silently.
 */
package net.norralix.quasium.network;

import net.minecraft.client.Minecraft;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.network.handling.IPayloadContext;
import net.norralix.quasium.util.SmokeColorUtil;

import org.joml.Vector3f;

public class PacketSpawnSmokeClientHandler {

    public static void handle(PacketSpawnSmoke payload, IPayloadContext context) {
        context.enqueueWork(() -> {
            Minecraft client = Minecraft.getInstance();
            // No level means no world is loaded, and a null entity means the ID is not present in
            // this client's level; both drop the packet.
            if (client.level == null) return;
            Entity smoker = client.level.getEntity(payload.smokerEntityId());
            if (smoker == null) return;
            Vec3 look = payload.lookDirection();
            int rgb = payload.particleColor();
            // The packed color is turned into three floats, which become the dust color
            // components.
            float[] norm = SmokeColorUtil.toNormalizedRGB(rgb);
            Vector3f dustColor = new Vector3f(norm[0], norm[1], norm[2]);

            // Spawn multiple particles per packet for better visibility
            int count = Math.max(1, payload.particleCount());
            // The count is clamped to at least one, so a count of 0 or less still spawns one smoke
            // and dust pair.
            for (int i = 0; i < count; i++) {
                double x = smoker.getX();
                double y = smoker.getY() + smoker.getEyeHeight();
                double z = smoker.getZ();

                // Each offset lies in [-0.1, 0.1), which scatters spawn points inside a 0.2-block
                // cube.
                double offsetX = (smoker.getRandom().nextDouble() - 0.5) * 0.2;
                double offsetY = (smoker.getRandom().nextDouble() - 0.5) * 0.2;
                double offsetZ = (smoker.getRandom().nextDouble() - 0.5) * 0.2;

                double speedMultiplier = 0.2;
                // Velocity is the look vector times 0.2 plus half the offset. Looking along +z
                // with zero offset gives (0, 0, 0.2), and the jitter adds at most ±0.05 per axis.
                double dx = look.x * speedMultiplier + offsetX * 0.5;
                double dy = look.y * speedMultiplier + offsetY * 0.5;
                double dz = look.z * speedMultiplier + offsetZ * 0.5;

                // Thick smoke plus colored dust particles
                smoker.level().addParticle(ParticleTypes.CAMPFIRE_COSY_SMOKE, x + offsetX, y + offsetY, z + offsetZ, dx, dy, dz);
                // 0.6 is the dust particle scale.
                DustParticleOptions dust = new DustParticleOptions(dustColor, 0.6f);
                // Dust gets half the vertical speed of the smoke, so it rises or sinks more
                // slowly.
                smoker.level().addParticle(dust, x + offsetX, y + offsetY, z + offsetZ, dx, dy * 0.5, dz);
            }
        });
    }
}
