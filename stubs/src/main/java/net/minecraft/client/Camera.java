// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.client;

import net.minecraft.world.phys.Vec3;

// The view point: follows the client player's eyes, or a position the host sets.
public class Camera {
    private Vec3 position;

    public Vec3 getPosition() {
        if (this.position != null) return this.position;
        Minecraft minecraft = Minecraft.getInstance();
        return minecraft.player != null ? minecraft.player.getEyePosition() : Vec3.ZERO;
    }

    public void setPosition(Vec3 position) {
        this.position = position;
    }
}
