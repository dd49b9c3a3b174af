// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.material;

import net.minecraft.core.Holder;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.state.BlockState;

public final class FluidState {
    private final Fluid fluid;
    final boolean source;

    FluidState(Fluid fluid, boolean source) {
        this.fluid = fluid;
        this.source = source;
    }

    public Fluid getType() {
        return this.fluid;
    }

    public boolean isSource() {
        return this.fluid.isSource(this);
    }

    public boolean isSourceOfType(Fluid fluid) {
        return this.fluid == fluid && this.isSource();
    }

    public boolean isEmpty() {
        return this.fluid.isEmpty();
    }

    public int getAmount() {
        return this.fluid.getAmount(this);
    }

    public float getOwnHeight() {
        return this.getAmount() / 9.0F;
    }

    /**
     * Ignores the level, unlike Minecraft, which gives full height when the same fluid lies above.
     */
    public float getHeight(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        return this.isEmpty() ? 0.0F : this.getOwnHeight();
    }

    /** Still fluid in the plain world: sources and their flows do not push. */
    public net.minecraft.world.phys.Vec3 getFlow(net.minecraft.world.level.BlockGetter level, net.minecraft.core.BlockPos pos) {
        // Minecraft works out a push from neighbouring fluid heights, but this stub always returns
        // zero.
        return net.minecraft.world.phys.Vec3.ZERO;
    }

    public BlockState createLegacyBlock() {
        return this.fluid.createLegacyBlock(this);
    }

    public boolean is(Fluid fluid) {
        return this.fluid == fluid;
    }

    public boolean is(TagKey<Fluid> tag) {
        return this.fluid.is(tag);
    }

    public boolean is(Holder<Fluid> fluid) {
        return fluid.value() == this.fluid;
    }

    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        return this.fluid.getFluidType();
    }

    @Override
    public String toString() {
        return "FluidState{" + this.fluid + (this.source ? ", source" : ", flowing") + "}";
    }
}
