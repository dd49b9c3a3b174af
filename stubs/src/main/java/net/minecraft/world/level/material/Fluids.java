// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public class Fluids {
    public static final Fluid EMPTY = register("empty", new Fluid() {
        @Override
        protected boolean isEmpty() {
            return true;
        }

        @Override
        public int getAmount(FluidState state) {
            return 0;
        }
    });
    public static final FlowingFluid FLOWING_WATER = register("flowing_water", new Liquid(false, "water"));
    public static final FlowingFluid WATER = register("water", new Liquid(true, "water"));
    public static final FlowingFluid FLOWING_LAVA = register("flowing_lava", new Liquid(false, "lava"));
    public static final FlowingFluid LAVA = register("lava", new Liquid(true, "lava"));

    private static <T extends Fluid> T register(String name, T fluid) {
        return Registry.register(BuiltInRegistries.FLUID, ResourceLocation.withDefaultNamespace(name), fluid);
    }

    /** Water and lava: a source and a flowing form, each placing its liquid block. */
    private static final class Liquid extends FlowingFluid {
        private final boolean source;
        private final String kind;

        Liquid(boolean source, String kind) {
            this.source = source;
            this.kind = kind;
        }

        @Override
        public Fluid getFlowing() {
            return this.kind.equals("water") ? FLOWING_WATER : FLOWING_LAVA;
        }

        @Override
        public Fluid getSource() {
            return this.kind.equals("water") ? WATER : LAVA;
        }

        @Override
        public boolean isSource(FluidState state) {
            return this.source;
        }

        @Override
        public boolean isSame(Fluid fluid) {
            return fluid == this.getSource() || fluid == this.getFlowing();
        }

        /**
         * Gives the default water or lava block even for flowing forms, unlike Minecraft, which
         * sets the block's level from the fluid state.
         */
        @Override
        protected BlockState createLegacyBlock(FluidState state) {
            return this.kind.equals("water") ? Blocks.WATER.defaultBlockState() : Blocks.LAVA.defaultBlockState();
        }
    }
}
