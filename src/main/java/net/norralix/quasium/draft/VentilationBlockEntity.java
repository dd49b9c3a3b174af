package net.norralix.quasium.draft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmogCleansing;
import net.norralix.quasium.ecology.SmokeDensity;

/**
 * The smog-ecology vent: a draft sink that lowers local {@link SmokeDensity smoke density} and
 * periodically cleanses smog around it, both scaled by the efficiency it is supplied at. The
 * {@code RUNNING} state is set while it has been supplied recently.
 */
public class VentilationBlockEntity extends BlockEntity implements DraftNode {

    private static final int RUNNING_TICKS = 20;
    /**
     * 60 seconds at 20 ticks per second, 1200 ticks.
     */
    private static final float TICKS_PER_MINUTE = 60.0F * 20.0F;

    private float cleared;
    private float smogWork;
    private int runTicks; // > 0 while pulling — drives the RUNNING state

    public VentilationBlockEntity(BlockPos pos, BlockState state) {
        super(MachineBlocks.VENTILATION_BE.get(), pos, state);
    }

    @Override
    public int draftDemand(Direction side) {
        return Config.VENT_DEMAND.getAsInt();
    }

    @Override
    public void draftSupplied(Direction side, float efficiency) {
        // An unsupplied call does not refresh runTicks, so RUNNING drops after the countdown.
        if (this.level == null || efficiency <= 0F) {
            return;
        }
        // Each supply restarts the 20-tick countdown. RUNNING stays set until 20 ticks pass with
        // no supply.
        this.runTicks = RUNNING_TICKS;
        // Assuming one supply per tick, 60 density per minute at efficiency 1 adds 0.05 per call,
        // giving one whole unit every 20 calls.
        this.cleared += Config.VENT_DENSITY_PER_MINUTE.getAsInt() * efficiency / TICKS_PER_MINUTE;
        // Only whole units are applied; the fraction carries over to later calls.
        int whole = (int) this.cleared;
        if (whole > 0) {
            this.cleared -= whole;
            SmokeDensity.addAround(this.level, this.worldPosition, 1, -whole);
        }
        // Smog work scales with the efficiency of this beat, so a starved vent cleanses slower.
        this.smogWork += efficiency / (EcologyConfig.VENT_SMOG_MINUTES.getAsInt() * TICKS_PER_MINUTE);
        if (this.smogWork >= 1.0F && this.level instanceof ServerLevel server) {
            this.smogWork -= 1.0F;
            SmogCleansing.cleanse(server, this.worldPosition, 1);
        }
        setChanged();
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, VentilationBlockEntity vent) {
        if (vent.runTicks > 0) {
            vent.runTicks--;
        }
        boolean running = vent.runTicks > 0;
        // The block is set only on a flip, and only clients are updated, with no neighbour
        // notification.
        if (running != state.getValue(VentilationBlock.RUNNING)) {
            level.setBlock(pos, state.setValue(VentilationBlock.RUNNING, running), Block.UPDATE_CLIENTS);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // Fractional progress is saved so partial clearing and cleansing are not lost on reload.
        tag.putFloat("Cleared", this.cleared);
        tag.putFloat("SmogWork", this.smogWork);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        this.cleared = tag.getFloat("Cleared");
        this.smogWork = tag.getFloat("SmogWork");
    }
}
