/*
 * Defines how the smoke fluid treats entities, split by whether SmokeSea.holds says the sea holds
 * the player. Non-players can swim and never drown. A held player can swim, does not drown and
 * moves as the default fluid handling decides. Any other player cannot swim, can drown, and goes
 * through a custom move that slows sideways motion and forces a steady sink.
 */
package net.norralix.quasium.smokelands.fluid;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.fluids.FluidType;

public class SmokeFluidType extends FluidType {
    /**
     * The slowest downward speed, in blocks per tick, that an unheld player can have in smoke.
     * Upward speed is never allowed.
     */
    private static final double SINK_SPEED = -0.04;

    public SmokeFluidType(FluidType.Properties properties) {
        super(properties);
    }

    @Override
    public boolean canSwim(Entity entity) {
        // Players the sea doesn't hold can't swim in it.
        return !(entity instanceof Player player) || SmokeSea.holds(player);
    }

    @Override
    public boolean canDrownIn(LivingEntity entity) {
        // Only players the sea doesn't hold can drown in it.
        return entity instanceof Player player && !SmokeSea.holds(player);
    }

    @Override
    public boolean move(FluidState state, LivingEntity entity, Vec3 movementVector, double gravity) {
        // Returning false hands non-players and held players back to the default fluid movement.
        if (!(entity instanceof Player player) || SmokeSea.holds(player)) {
            return false;
        }

        // The small 0.01 factor turns player input into very little push.
        entity.moveRelative(0.01f, movementVector);
        entity.move(MoverType.SELF, entity.getDeltaMovement());

        Vec3 motion = entity.getDeltaMovement();
        // Horizontal motion is cut to 60% each tick. For example, with vertical motion 0 and
        // gravity 0.08, 0 × 0.8 − 0.02 = −0.02, and min with −0.04 gives −0.04. A jump at +0.5
        // gives 0.38 and is also clamped to −0.04, so the player cannot rise.
        entity.setDeltaMovement(motion.x * 0.6, Math.min(motion.y * 0.8 - gravity / 4.0, SINK_SPEED), motion.z * 0.6);
        return true;
    }
}
