// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;

public class AbstractArrow extends Projectile {
    private double baseDamage = 2.0;
    public Pickup pickup = Pickup.DISALLOWED;

    protected AbstractArrow(EntityType<? extends AbstractArrow> type, Level level) {
        super(type, level);
    }

    public double getBaseDamage() {
        return this.baseDamage;
    }

    public void setBaseDamage(double damage) {
        this.baseDamage = damage;
    }

    @Override
    protected double getDefaultGravity() {
        return 0.05;
    }

    /**
     * Moves, slows and falls without any block or entity hit checks, unlike Minecraft's arrow,
     * which sticks in blocks and damages entities.
     */
    @Override
    public void tick() {
        super.tick();
        var motion = getDeltaMovement();
        setPos(getX() + motion.x, getY() + motion.y, getZ() + motion.z);
        setDeltaMovement(motion.scale(0.99));
        applyGravity();
    }

    public enum Pickup {
        DISALLOWED,
        ALLOWED,
        CREATIVE_ONLY
    }
}
