// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.material;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public abstract class Fluid {
    private FluidState defaultFluidState;
    private FluidState flowingState;

    protected Fluid() {
    }

    /**
     * Each fluid has just this state and the flowing one, unlike Minecraft's states with level and
     * falling properties.
     */
    public final FluidState defaultFluidState() {
        if (this.defaultFluidState == null) this.defaultFluidState = new FluidState(this, true);
        return this.defaultFluidState;
    }

    /** The state of this fluid when it is not a source. */
    public final FluidState flowingFluidState() {
        if (this.flowingState == null) this.flowingState = new FluidState(this, false);
        return this.flowingState;
    }

    public Item getBucket() {
        return Items.AIR;
    }

    protected void tick(Level level, BlockPos pos, FluidState state) {
    }

    public int getTickDelay(net.minecraft.world.level.LevelReader level) {
        return 5;
    }

    protected float getExplosionResistance() {
        return 100.0F;
    }

    protected BlockState createLegacyBlock(FluidState state) {
        return Blocks.AIR.defaultBlockState();
    }

    public boolean isSource(FluidState state) {
        return state.source;
    }

    /**
     * Flowing states always give 7 here, while Minecraft reads a flowing state's amount from its
     * level property.
     */
    public int getAmount(FluidState state) {
        return state.source ? 8 : 7;
    }

    public boolean isSame(Fluid fluid) {
        return fluid == this;
    }

    public boolean is(TagKey<Fluid> tag) {
        return BuiltInRegistries.FLUID.wrapAsHolder(this).is(tag);
    }

    protected boolean isEmpty() {
        return false;
    }

    protected boolean canBeReplacedWith(FluidState state, BlockGetter level, BlockPos pos, Fluid fluid, net.minecraft.core.Direction direction) {
        return false;
    }

    public net.neoforged.neoforge.fluids.FluidType getFluidType() {
        return null;
    }

    public Holder<Fluid> builtInRegistryHolder() {
        return BuiltInRegistries.FLUID.wrapAsHolder(this);
    }
}
