// Stand-in for net.neoforged (not served by any registry): only what quasium calls.
package net.neoforged.neoforge.fluids;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.material.FluidState;
import net.minecraft.world.phys.Vec3;

/** How entities and the world treat a fluid; the mod overrides the entity hooks. */
public class FluidType {
    /**
     * Keeps the Properties object itself instead of copying its values as NeoForge does, so
     * builder calls made after construction still change what this type reports.
     */
    private final Properties properties;

    public FluidType(Properties properties) {
        this.properties = properties;
    }

    /**
     * Returns the id set on Properties as it stands, while NeoForge derives one from the
     * registered name when none was set.
     */
    public String getDescriptionId() {
        return properties.descriptionId;
    }

    public boolean canSwim(Entity entity) {
        return properties.canSwim;
    }

    public boolean canDrownIn(LivingEntity entity) {
        return properties.canDrown;
    }

    public boolean canPushEntity(Entity entity) {
        return properties.canPushEntity;
    }

    public boolean canExtinguish(Entity entity) {
        return properties.canExtinguish;
    }

    public boolean canConvertToSource(FluidState state, LevelReader reader, BlockPos pos) {
        return properties.canConvertToSource;
    }

    public boolean canHydrate(Entity entity) {
        return properties.canHydrate;
    }

    public boolean supportsBoating(Entity boat) {
        return properties.supportsBoating;
    }

    public double motionScale(Entity entity) {
        return properties.motionScale;
    }

    public float getFallDistanceModifier(Entity entity) {
        return properties.fallDistanceModifier;
    }

    public int getDensity() {
        return properties.density;
    }

    public int getViscosity() {
        return properties.viscosity;
    }

    public int getTemperature() {
        return properties.temperature;
    }

    /** Moves the entity itself; false leaves the default fluid movement. */
    public boolean move(FluidState state, LivingEntity entity, Vec3 movementVector, double gravity) {
        return false;
    }

    @Override
    public String toString() {
        // NeoForge prints the registered name here instead.
        return "FluidType[" + properties.descriptionId + "]";
    }

    public static final class Properties {
        private String descriptionId = "";
        private boolean canSwim = true;
        private boolean canDrown = true;
        private boolean canPushEntity = true;
        private boolean canExtinguish = false;
        private boolean canConvertToSource = false;
        private boolean canHydrate = false;
        private boolean supportsBoating = false;
        private double motionScale = 0.014;
        private float fallDistanceModifier = 0.5F;
        private int density = 1000;
        private int viscosity = 1000;
        private int temperature = 300;

        private Properties() {
        }

        public static Properties create() {
            return new Properties();
        }

        public Properties descriptionId(String descriptionId) {
            this.descriptionId = descriptionId;
            return this;
        }

        public Properties canSwim(boolean canSwim) {
            this.canSwim = canSwim;
            return this;
        }

        public Properties canDrown(boolean canDrown) {
            this.canDrown = canDrown;
            return this;
        }

        public Properties canPushEntity(boolean canPushEntity) {
            this.canPushEntity = canPushEntity;
            return this;
        }

        public Properties canExtinguish(boolean canExtinguish) {
            this.canExtinguish = canExtinguish;
            return this;
        }

        public Properties canConvertToSource(boolean canConvertToSource) {
            this.canConvertToSource = canConvertToSource;
            return this;
        }

        public Properties canHydrate(boolean canHydrate) {
            this.canHydrate = canHydrate;
            return this;
        }

        public Properties supportsBoating(boolean supportsBoating) {
            this.supportsBoating = supportsBoating;
            return this;
        }

        public Properties motionScale(double motionScale) {
            this.motionScale = motionScale;
            return this;
        }

        public Properties fallDistanceModifier(float fallDistanceModifier) {
            this.fallDistanceModifier = fallDistanceModifier;
            return this;
        }

        public Properties density(int density) {
            this.density = density;
            return this;
        }

        public Properties viscosity(int viscosity) {
            this.viscosity = viscosity;
            return this;
        }

        public Properties temperature(int temperature) {
            this.temperature = temperature;
            return this;
        }
    }
}
