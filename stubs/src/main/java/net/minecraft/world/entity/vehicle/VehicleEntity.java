// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.vehicle;

import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public abstract class VehicleEntity extends Entity {
    private float damage;

    public VehicleEntity(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide() || isRemoved()) return true;
        if (isInvulnerableTo(source)) return false;
        // A creative player's hit doesn't remove the vehicle at once here, unlike Minecraft, where
        // it does.
        this.damage += amount * 10.0F;
        markHurt();
        if (this.damage > 40.0F) destroy(source);
        return true;
    }

    protected void destroy(DamageSource source) {
        destroy(getDropItem());
    }

    protected void destroy(Item item) {
        kill();
        ItemStack stack = new ItemStack(item);
        spawnAtLocation(stack);
    }

    protected abstract Item getDropItem();

    public float getDamage() {
        return this.damage;
    }

    public void setDamage(float damage) {
        this.damage = damage;
    }
}
