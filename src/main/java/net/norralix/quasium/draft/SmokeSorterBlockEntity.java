/*
 * Holds an essence tank plus a note credit that together pay for notes offered through acceptNote.
 * fill adds essence up to the configured capacity. Each accepted note draws first on credit, and
 * when credit runs short, whole ml of essence are burned, each worth the configured number of
 * notes. Both counters are saved under Essence and Credit.
 */
package net.norralix.quasium.draft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteType;

/**
 * Note sink fuelled by essence: fill the tank with essence, and each ml of it pays for a
 * configured number of notes accepted from the pipes.
 */
public class SmokeSorterBlockEntity extends BlockEntity implements NoteNode {

    private int essenceMl;
    /** Notes already paid for with burned essence but not yet accepted. */
    private int credit;

    public SmokeSorterBlockEntity(BlockPos pos, BlockState state) {
        super(DraftBlocks.SMOKE_SORTER_BE.get(), pos, state);
    }

    public int essenceMl() {
        return this.essenceMl;
    }

    public static int tankCapacity() {
        return Config.SORTER_TANK_ML.getAsInt();
    }

    /**
     * Loads essence, topping up to the tank's capacity.
     *
     * @return the ml accepted
     */
    public int fill(int ml) {
        // With capacity 1000, 900 ml stored and an offer of 250, 100 is accepted. A non-positive
        // offer, or a tank at or over capacity after the config is lowered, accepts 0.
        int accepted = Math.min(ml, tankCapacity() - this.essenceMl);
        if (accepted <= 0) {
            return 0;
        }
        this.essenceMl += accepted;
        setChanged();
        return accepted;
    }

    @Override
    public int acceptNote(NoteType type, int ml, boolean simulate) {
        int perMl = Config.SORTER_NOTES_PER_ESSENCE.getAsInt();
        // The note type is ignored. The limit is credit plus unburned essence times perMl; e.g.
        // credit 2, essence 3 and perMl 4 allow 14 notes.
        int burnable = Math.min(ml, this.credit + this.essenceMl * perMl);
        // A simulated offer reports the same count without changing any state.
        if (simulate || burnable <= 0) {
            return Math.max(0, burnable);
        }
        int needed = burnable - this.credit;
        if (needed > 0) {
            // Continuing the example with an offer of 9: needed is 7, so 2 ml are burned and
            // credit goes from 2 to 10. Subtracting 9 leaves credit 1 for later notes.
            int essenceToBurn = (needed + perMl - 1) / perMl; // ceil
            this.essenceMl -= essenceToBurn;
            this.credit += essenceToBurn * perMl;
        }
        this.credit -= burnable;
        setChanged();
        if (this.level instanceof ServerLevel server) {
            server.sendParticles(ParticleTypes.CAMPFIRE_COSY_SMOKE,
                    this.worldPosition.getX() + 0.5, this.worldPosition.getY() + 0.95,
                    this.worldPosition.getZ() + 0.5, 1, 0.05, 0.02, 0.05, 0.01);
        }
        return burnable;
    }

    @Override
    public int notePriority() {
        return 0;
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.putInt("Essence", this.essenceMl);
        tag.putInt("Credit", this.credit);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        // Tags without these keys load both counters as 0.
        this.essenceMl = tag.getInt("Essence");
        this.credit = tag.getInt("Credit");
    }
}
