// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.food;

import net.minecraft.nbt.CompoundTag;

public class FoodData {
    private int foodLevel = 20;
    private float saturationLevel = 5.0F;
    private float exhaustionLevel;

    public void eat(int nutrition, float saturation) {
        this.foodLevel = Math.max(0, Math.min(nutrition + this.foodLevel, 20));
        this.saturationLevel = Math.max(0.0F, Math.min(this.saturationLevel + saturation, this.foodLevel));
    }

    public void eat(FoodProperties food) {
        eat(food.nutrition(), food.saturation());
    }

    public int getFoodLevel() {
        return this.foodLevel;
    }

    public void setFoodLevel(int level) {
        this.foodLevel = level;
    }

    public float getSaturationLevel() {
        return this.saturationLevel;
    }

    public void setSaturation(float saturation) {
        this.saturationLevel = saturation;
    }

    /**
     * Exhaustion only builds up to 40 here and never drains saturation or food, which Minecraft's
     * per-tick food update does.
     */
    public void addExhaustion(float exhaustion) {
        this.exhaustionLevel = Math.min(this.exhaustionLevel + exhaustion, 40.0F);
    }

    public boolean needsFood() {
        return this.foodLevel < 20;
    }

    public void addAdditionalSaveData(CompoundTag tag) {
        tag.putInt("foodLevel", this.foodLevel);
        tag.putFloat("foodSaturationLevel", this.saturationLevel);
        tag.putFloat("foodExhaustionLevel", this.exhaustionLevel);
    }

    public void readAdditionalSaveData(CompoundTag tag) {
        if (tag.contains("foodLevel")) {
            this.foodLevel = tag.getInt("foodLevel");
            this.saturationLevel = tag.getFloat("foodSaturationLevel");
            this.exhaustionLevel = tag.getFloat("foodExhaustionLevel");
        }
    }
}
