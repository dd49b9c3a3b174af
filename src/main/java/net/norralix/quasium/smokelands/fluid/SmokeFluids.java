/*
 * Registers the smoke fluid: its FluidType, its source and flowing fluids, and the liquid block
 * that places it in the world. Every entry is a deferred supplier, and they point at each other
 * through the holders, for example the fluid properties name TYPE, SOURCE, FLOWING and BLOCK.
 * Those lookups only resolve once the suppliers run during registration. Calling load forces this
 * class to initialize, which runs the register calls.
 */
package net.norralix.quasium.smokelands.fluid;

import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.Fluid;
import net.minecraft.world.level.material.MapColor;
import net.minecraft.world.level.material.PushReaction;
import net.neoforged.neoforge.fluids.BaseFlowingFluid;
import net.neoforged.neoforge.fluids.FluidType;
import net.neoforged.neoforge.registries.DeferredBlock;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.norralix.quasium.smokelands.SmokelandsRegistry;

public final class SmokeFluids {
    /**
     * The swim and drown flags are only defaults. SmokeFluidType overrides both per entity, so
     * canSwim(false) ends up applying only to players the sea does not hold.
     */
    public static final DeferredHolder<FluidType, SmokeFluidType> TYPE = SmokelandsRegistry.FLUID_TYPES.register(
            "smoke", () -> new SmokeFluidType(FluidType.Properties.create()
                    .descriptionId("block.quasium.smoke")
                    .canSwim(false)
                    .canDrown(true) // SmokeFluidType narrows drowning to players the sea doesn't hold
                    .canPushEntity(false)
                    .canExtinguish(false)
                    .canConvertToSource(false)
                    .canHydrate(false)
                    .supportsBoating(false)
                    .motionScale(0.007)
                    .fallDistanceModifier(0.0f)
                    .density(-200)
                    .viscosity(1500)
                    .temperature(330)));

    /**
     * Source and flowing each call properties(), so each gets its own Properties object with the
     * same settings.
     */
    public static final DeferredHolder<Fluid, BaseFlowingFluid.Source> SOURCE =
            SmokelandsRegistry.FLUIDS.register("smoke", () -> new BaseFlowingFluid.Source(properties()));

    public static final DeferredHolder<Fluid, BaseFlowingFluid.Flowing> FLOWING =
            SmokelandsRegistry.FLUIDS.register("flowing_smoke", () -> new BaseFlowingFluid.Flowing(properties()));

    /**
     * The block wraps the source fluid. Its noCollission is narrowed per player by
     * SmokeBlock.getCollisionShape, and noLootTable means breaking it drops nothing.
     */
    public static final DeferredBlock<SmokeBlock> BLOCK = SmokelandsRegistry.BLOCKS.register(
            "smoke", () -> new SmokeBlock(SOURCE.get(), BlockBehaviour.Properties.of()
                    .mapColor(MapColor.COLOR_GRAY)
                    .replaceable()
                    .noCollission()
                    .destroyTime(0.0f)
                    .explosionResistance(100.0f)
                    .pushReaction(PushReaction.DESTROY)
                    .noLootTable()
                    .liquid()));

    private SmokeFluids() {
    }

    /**
     * Empty on purpose: calling any static method starts this class's static initialization, which
     * registers the fields above.
     */
    public static void load() {
    }

    private static BaseFlowingFluid.Properties properties() {
        // Each block of flow lowers the level by 2. From a source at level 8 the flowing fluid
        // goes 6, 4, 2 and then stops, so it spreads three blocks, with a new step every 15 ticks.
        return new BaseFlowingFluid.Properties(TYPE, SOURCE, FLOWING)
                .block(BLOCK)
                .slopeFindDistance(2)
                .levelDecreasePerBlock(2)
                .tickRate(15)
                .explosionResistance(100.0f);
    }
}
