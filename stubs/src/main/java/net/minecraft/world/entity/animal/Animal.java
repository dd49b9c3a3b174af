// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class Animal extends AgeableMob {
    private int inLove;
    private java.util.UUID loveCause;

    protected Animal(EntityType<? extends Animal> type, Level level) {
        super(type, level);
    }

    /**
     * Returns false for every stack, where the game leaves this abstract for each animal kind to
     * define.
     */
    public boolean isFood(ItemStack stack) {
        return false;
    }

    public boolean canFallInLove() {
        return this.inLove <= 0;
    }

    public void setInLove(Player player) {
        this.inLove = 600;
        this.loveCause = player != null ? player.getUUID() : null;
    }

    public void setInLoveTime(int ticks) {
        this.inLove = ticks;
    }

    public int getInLoveTime() {
        return this.inLove;
    }

    public boolean isInLove() {
        return this.inLove > 0;
    }

    public void resetLove() {
        this.inLove = 0;
    }

    @Override
    public void aiStep() {
        super.aiStep();
        if (getAge() != 0) this.inLove = 0;
        if (this.inLove > 0) this.inLove--;
    }
}
