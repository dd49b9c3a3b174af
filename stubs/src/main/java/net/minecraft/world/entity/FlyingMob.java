// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class FlyingMob extends Mob {
    protected FlyingMob(EntityType<? extends FlyingMob> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, net.minecraft.world.damagesource.DamageSource source) {
        return false;
    }
}
