package net.norralix.quasium.block.entity;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.component.DataComponentMap;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.draft.NoteNode;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * A single-note essence jar. It holds exactly one {@link NoteType} at a time, up to the configured
 * capacity; filling goes through {@link #pour}, and an empty jar holds no note at all.
 *
 * <p>Note jars never tick: a note jar only loses essence when something draws from it via {@link #take}.
 */
public class NoteJarBlockEntity extends BlockEntity implements NoteNode {
    private @Nullable NoteType note;
    private int amount;

    public NoteJarBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.NOTE_JAR_BE.get(), pos, state);
    }

    public @Nullable NoteType note() {
        return note;
    }

    public int amount() {
        return amount;
    }

    public static int capacity() {
        return Config.NOTE_JAR_CAPACITY.getAsInt();
    }

    /** Fill fraction, from 0 to 1. */
    public float fill() {
        return Math.min(1f, (float) amount / capacity());
    }

    /**
     * Pour up to {@code ml} of {@code incoming} in, capped at capacity; a different note than the one
     * already held is refused. Returns how much actually poured.
     */
    public int pour(NoteType incoming, int ml) {
        // A held note locks the jar. Only the same type can be added until take() drains it to
        // zero and clears it.
        if (note != null && note != incoming) return 0;
        // A full jar or a non-positive ml gives zero or less, and the guard below turns that into
        // a no-op with no update sent.
        int poured = Math.min(ml, capacity() - amount);
        if (poured <= 0) return 0;
        note = incoming;
        amount += poured;
        changed();
        return poured;
    }

    @Override
    public int acceptNote(NoteType incoming, int ml, boolean simulate) {
        if (note != null && note != incoming) return 0; // refuses a different note than the one held
        // Clamped at zero so a simulated offer never reports negative space. The real path pours
        // exactly what the simulation reports.
        int space = Math.max(0, Math.min(ml, capacity() - amount));
        return simulate ? space : pour(incoming, space);
    }

    @Override
    public Map<NoteType, Integer> noteSupply() {
        return note != null && amount > 0 ? Map.of(note, amount) : Map.of();
    }

    @Override
    public int takeNote(NoteType wanted, int ml) {
        return wanted == note ? take(ml) : 0;
    }

    @Override
    public boolean isStorage() {
        return true;
    }

    /** Draw up to {@code maxMl} out; returns how much was actually given. The jar empties of its type at zero. */
    public int take(int maxMl) {
        int taken = Math.min(maxMl, amount);
        if (taken <= 0) return 0;
        amount -= taken;
        // Clearing the note at zero is what lets a different type be poured in next.
        if (amount == 0) note = null;
        changed();
        return taken;
    }

    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            // Flag 3 also sends the change to clients, so the rendered fill and note follow every
            // pour and take.
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), 3);
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // An empty jar writes neither key, and loading it back leaves the amount at 0.
        if (note != null) {
            tag.putString("Note", note.id());
            tag.putInt("Amount", amount);
        }
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        note = NoteType.byId(tag.getString("Note"));
        // The amount is used only when the id resolves to a note, so a jar without a note always
        // holds zero.
        amount = note == null ? 0 : tag.getInt("Amount");
    }

    // --- pick-block / item placement ---

    @Override
    protected void applyImplicitComponents(DataComponentInput input) {
        super.applyImplicitComponents(input);
        note = NoteType.byId(input.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), ""));
        // Same rule as loading: no resolved note means an amount of 0, whatever the item carried.
        amount = note == null ? 0 : input.getOrDefault(ModDataComponents.ESSENCE_AMOUNT.get(), 0);
    }

    @Override
    protected void collectImplicitComponents(DataComponentMap.Builder components) {
        super.collectImplicitComponents(components);
        if (note != null && amount > 0) {
            components.set(ModDataComponents.ESSENCE_TYPE.get(), note.id());
            components.set(ModDataComponents.ESSENCE_AMOUNT.get(), amount);
        }
    }

    @Override
    public void removeComponentsFromTag(CompoundTag tag) {
        // These keys travel as item components instead, so they are dropped from the item's block
        // entity tag.
        tag.remove("Note");
        tag.remove("Amount");
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client gets the full saved state, including note and amount for rendering.
        return saveWithoutMetadata(registries);
    }

    @Override
    public @Nullable Packet<ClientGamePacketListener> getUpdatePacket() {
        return ClientboundBlockEntityDataPacket.create(this);
    }
}
