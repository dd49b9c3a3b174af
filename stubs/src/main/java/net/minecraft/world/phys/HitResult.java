// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.phys;

import net.minecraft.world.entity.Entity;

public abstract class HitResult {
    protected final Vec3 location;

    protected HitResult(Vec3 location) {
        this.location = location;
    }

    public double distanceTo(Entity entity) {
        return this.location.distanceToSqr(entity.getX(), entity.getY(), entity.getZ());
    }

    public abstract Type getType();

    public Vec3 getLocation() {
        return this.location;
    }

    public enum Type {
        MISS,
        BLOCK,
        ENTITY;
    }
}
