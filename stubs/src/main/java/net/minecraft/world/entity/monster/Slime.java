// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.monster;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.entity.EntityDimensions;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.Pose;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.level.Level;

public class Slime extends Mob implements Enemy {
    private int size = 1;

    public Slime(EntityType<? extends Slime> type, Level level) {
        super(type, level);
    }

    /**
     * Uses the same 1 to 127 clamp and stats as the game, but the size is not synced and the
     * experience reward is left unchanged.
     */
    public void setSize(int size, boolean resetHealth) {
        this.size = Math.max(1, Math.min(size, 127));
        refreshDimensions();
        getAttribute(Attributes.MAX_HEALTH).setBaseValue(this.size * this.size);
        getAttribute(Attributes.MOVEMENT_SPEED).setBaseValue(0.2F + 0.1F * this.size);
        getAttribute(Attributes.ATTACK_DAMAGE).setBaseValue(this.size);
        if (resetHealth) setHealth(getMaxHealth());
    }

    /** A slime touching a player hurts it, unless it is a tiny one. */
    @Override
    public void playerTouch(net.minecraft.world.entity.player.Player player) {
        if (isDealsDamage()) dealDamage(player);
    }

    protected boolean isDealsDamage() {
        return !isTiny() && isEffectiveAi();
    }

    protected void dealDamage(net.minecraft.world.entity.LivingEntity target) {
        if (isAlive() && distanceToSqr(target) < 0.6 * 2.0 * this.size * 0.6 * 2.0 * this.size
                && hasLineOfSight(target)) {
            // No attack sound is played, unlike the game.
            target.hurt(damageSources().mobAttack(this), (float) getAttributeValue(Attributes.ATTACK_DAMAGE));
        }
    }

    /** The particles of its squish; particles do nothing in the stand-in. */
    protected net.minecraft.core.particles.ParticleOptions getParticleType() {
        // The game gives its own slime particle type instead of an item particle.
        return new net.minecraft.core.particles.ItemParticleOption(net.minecraft.core.particles.ParticleTypes.ITEM,
                new net.minecraft.world.item.ItemStack(net.minecraft.world.item.Items.SLIME_BALL));
    }

    public int getSize() {
        return this.size;
    }

    public boolean isTiny() {
        return this.size <= 1;
    }

    @Override
    public void refreshDimensions() {
        super.refreshDimensions();
        setDimensions(getType().getDimensions().scale(this.size));
    }

    @Override
    public EntityDimensions getDimensions(Pose pose) {
        return getType().getDimensions().scale(this.size);
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putInt("Size", this.size - 1);
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        setSize(tag.getInt("Size") + 1, false);
        super.readAdditionalSaveData(tag);
    }
}
