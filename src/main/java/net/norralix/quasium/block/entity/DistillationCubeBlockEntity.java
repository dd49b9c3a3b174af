/*
 * Runs a server-side machine that holds one input item and one fuel item, plus water, and turns
 * each input item into amounts added to six per-note buffers. Each tick, tick() works out the
 * input's yield through currentYield() and checks that there is enough water and that the yield
 * fits the buffers. MagicMath checks the fit using string-keyed maps built by bufferMap() and
 * idMap(). New fuel is lit only when that work is possible. A counter then advances, sped up by
 * any active boost, until finishItem() adds the yield, spends water and removes one input. The
 * ContainerData view mirrors this state, with config capacities, for the menu.
 */
package net.norralix.quasium.block.entity;

import java.util.HashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.inventory.ContainerData;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.crafting.RecipeType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.DistillationCubeBlock;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.SmokeAura;
import net.norralix.quasium.magic.MagicMath;
import net.norralix.quasium.magic.NoteProfile;
import net.norralix.quasium.magic.NoteProfiles;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.screen.DistillationCubeMenu;
import net.norralix.quasium.selection.quality.LeafQuality;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The distillation cube: put an item with a note profile in, add fuel and
 * water, and it distils the item's note yield into per-note buffers over time.
 */
public class DistillationCubeBlockEntity extends BlockEntity implements MenuProvider {

    /**
     * Slot indices into the two-slot handler below.
     */
    public static final int INPUT_SLOT = 0;
    public static final int FUEL_SLOT = 1;

    /**
     * Indices into the synced ContainerData; get() maps any index in the note range to notes[index
     * - DATA_NOTES], so index 8 reads the buffer of ordinal 2.
     */
    public static final int DATA_PROGRESS = 0;
    public static final int DATA_PROCESS_TICKS = 1;
    public static final int DATA_FUEL = 2;
    public static final int DATA_FUEL_MAX = 3;
    public static final int DATA_WATER = 4;
    public static final int DATA_WATER_CAPACITY = 5;
    public static final int DATA_NOTES = 6; // + NoteType.ordinal(): 6-11
    public static final int DATA_NOTE_CAPACITY = 12;
    public static final int DATA_COUNT = 13;

    /**
     * isItemValid is consulted by the handler's insertItem path, so inserted input must be
     * distillable and fuel must have a smelting burn time; setStackInSlot does not check it.
     */
    private final ItemStackHandler items = new ItemStackHandler(2) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            return slot == INPUT_SLOT
                    ? distillable(stack)
                    : stack.getBurnTime(RecipeType.SMELTING) > 0;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so inventory changes are saved.
            setChanged();
        }
    };

    /**
     * Note buffers in millilitres, indexed by NoteType ordinal and saved as one int array.
     */
    private final int[] notes = new int[NoteType.values().length];
    private int water;
    private int progress;
    private int fuel;
    private int fuelMax;

    // Temporary speed boost: multiplier and the game time it lasts until.
    private float boost = 1f;
    /**
     * -1 means no boost is active, since game time never falls that low; boostCarry keeps the
     * fractional progress steps between ticks.
     */
    private long boostUntil = -1;
    private float boostCarry;

    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int index) {
            if (index >= DATA_NOTES && index < DATA_NOTE_CAPACITY) {
                return notes[index - DATA_NOTES];
            }
            return switch (index) {
                case DATA_PROGRESS -> progress;
                // Limits are read live from Config on every sync rather than stored, so a config
                // change shows up at once.
                case DATA_PROCESS_TICKS -> Config.DISTILL_TICKS_PER_ITEM.getAsInt();
                case DATA_FUEL -> fuel;
                case DATA_FUEL_MAX -> fuelMax;
                case DATA_WATER -> water;
                case DATA_WATER_CAPACITY -> Config.DISTILL_WATER_CAPACITY.getAsInt();
                case DATA_NOTE_CAPACITY -> Config.NOTE_BUFFER_CAPACITY.getAsInt();
                default -> 0;
            };
        }

        @Override
        public void set(int index, int value) {
            // read-only synced view
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public DistillationCubeBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlockEntities.DISTILLATION_CUBE_BE.get(), pos, state);
    }

    /**
     * True when the stack has a note profile that is not an entity profile.
     */
    public static boolean distillable(ItemStack stack) {
        Map.Entry<ResourceLocation, NoteProfile> profile = NoteProfiles.forStack(stack);
        return profile != null && !profile.getValue().isEntity();
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public ContainerData getData() {
        return data;
    }

    public int noteAmount(NoteType type) {
        return notes[type.ordinal()];
    }

    public boolean hasRoomForWater(int amount) {
        // Only a check: addWater itself clamps, so a caller that skips this check loses the
        // overflow.
        return water + amount <= Config.DISTILL_WATER_CAPACITY.getAsInt();
    }

    public void addWater(int amount) {
        water = Math.min(Config.DISTILL_WATER_CAPACITY.getAsInt(), water + amount);
        setChanged();
    }

    /** Speeds up processing by {@code multiplier} until game time {@code until}. */
    public void boost(float multiplier, long until) {
        // Replaces any running boost outright; boostCarry is left as it is.
        this.boost = multiplier;
        this.boostUntil = until;
    }

    /** Takes up to {@code max} millilitres of one note type. */
    public int extractNote(NoteType type, int max) {
        // A zero or negative max, or an empty buffer, returns 0 without marking the entity dirty.
        int taken = Math.min(max, notes[type.ordinal()]);
        if (taken <= 0) {
            return 0;
        }
        notes[type.ordinal()] -= taken;
        setChanged();
        return taken;
    }

    public static void tick(Level level, BlockPos pos, BlockState state, DistillationCubeBlockEntity cube) {
        if (level.isClientSide) {
            return;
        }
        int cycleTicks = Config.DISTILL_TICKS_PER_ITEM.getAsInt();
        Map<NoteType, Integer> yield = cube.currentYield();
        // Work needs a distillable input, at least one item's worth of water, and room for the
        // whole yield in the buffers.
        boolean canWork = yield != null
                && cube.water >= Config.DISTILL_WATER_PER_ITEM.getAsInt()
                && MagicMath.fitsInBuffers(cube.bufferMap(), idMap(yield), Config.NOTE_BUFFER_CAPACITY.getAsInt());

        // Fuel is taken only when the current burn is spent and work is possible, so an idle cube
        // keeps its fuel item.
        if (canWork && cube.fuel <= 0) {
            cube.consumeFuel();
        }
        boolean burning = cube.fuel > 0;

        // Active boost: extra progress steps per tick, fractional part carried over.
        int rate = 1;
        // With multiplier 1.5 the carry goes 0.5, then 1.0, giving rates 1, 2, 1, 2 and an average
        // of 1.5 steps per tick.
        if (level.getGameTime() <= cube.boostUntil) {
            cube.boostCarry += cube.boost - 1f;
            rate += (int) cube.boostCarry;
            cube.boostCarry -= (int) cube.boostCarry;
        }

        // Fuel burn scales with the number of progress steps this tick.
        if (burning) {
            // The drain per tick is the MagicMath fuel figure times rate, clamped at zero. It runs
            // whenever fuel is burning, even while work is blocked.
            cube.fuel = Math.max(0, cube.fuel - MagicMath.fuelTicksNeeded(
                    cycleTicks, Config.DISTILL_FUEL_PER_ITEM.getAsInt()) * rate);
        }
        if (burning && canWork) {
            cube.progress += rate;
            // Any steps past the cycle length are dropped, because finishItem resets progress to
            // 0.
            if (cube.progress >= cycleTicks) {
                cube.finishItem(yield);
            }
            // Plays the bubble sound once every 20 game ticks while working, at a pitch between
            // 0.9 and 1.1.
            if (level.getGameTime() % 20 == 0) {
                level.playSound(null, pos, ModSoundEvents.CUBE_BUBBLE.get(), SoundSource.BLOCKS,
                        0.45f, 0.9f + level.random.nextFloat() * 0.2f);
            }
        } else if (cube.progress > 0) {
            cube.progress = Math.max(0, cube.progress - 2); // cool down fast when stalled
        }

        // The block state is only rewritten when LIT actually differs, using flag 3 to update
        // neighbours and clients.
        if (state.getValue(DistillationCubeBlock.LIT) != burning) {
            level.setBlock(pos, state.setValue(DistillationCubeBlock.LIT, burning), 3);
        }
        if (burning || canWork) {
            cube.setChanged();
        }
    }

    /** Current input's yield, or null when the slot holds nothing distillable. */
    @Nullable
    private Map<NoteType, Integer> currentYield() {
        // Applies the same test as distillable(), so items inserted through the handler and items
        // checked here agree.
        ItemStack input = items.getStackInSlot(INPUT_SLOT);
        Map.Entry<ResourceLocation, NoteProfile> profile = NoteProfiles.forStack(input);
        if (profile == null || profile.getValue().isEntity()) {
            return null;
        }
        return LeafQuality.noteYield(input, profile.getValue());
    }

    /**
     * fuelMax records the full burn time, so the menu can show fuel as a fraction of it.
     */
    private void consumeFuel() {
        ItemStack fuelStack = items.getStackInSlot(FUEL_SLOT);
        int burn = fuelStack.getBurnTime(RecipeType.SMELTING);
        // Nothing burnable leaves fuel at 0, so tick() sees the cube as not burning.
        if (burn <= 0) {
            return;
        }
        ItemStack remainder = fuelStack.getCraftingRemainingItem();
        fuelMax = burn;
        fuel = burn;
        // Only the last item is swapped for its crafting remainder (a lava bucket leaves a
        // bucket); a larger stack loses one item and the remainder is not produced.
        if (fuelStack.getCount() == 1 && !remainder.isEmpty()) {
            items.setStackInSlot(FUEL_SLOT, remainder);
        } else {
            items.extractItem(FUEL_SLOT, 1, false);
        }
    }

    private void finishItem(Map<NoteType, Integer> yield) {
        // Smoke Aura may boost the amount added to each buffer.
        yield.forEach((type, ml) -> notes[type.ordinal()] +=
                SmokeAura.boosted(level, worldPosition, ml, EcologyConfig.BONUS_CUBE_PCT));
        // canWork already required this much water this tick, so water does not go negative.
        water -= Config.DISTILL_WATER_PER_ITEM.getAsInt();
        items.extractItem(INPUT_SLOT, 1, false);
        progress = 0;
    }

    /**
     * Buffers keyed by note id string, the form MagicMath.fitsInBuffers compares against
     * idMap(yield).
     */
    private Map<String, Integer> bufferMap() {
        Map<String, Integer> map = new HashMap<>();
        for (NoteType type : NoteType.values()) {
            map.put(type.id(), notes[type.ordinal()]);
        }
        return map;
    }

    private static Map<String, Integer> idMap(Map<NoteType, Integer> yield) {
        Map<String, Integer> map = new HashMap<>();
        yield.forEach((type, ml) -> map.put(type.id(), ml));
        return map;
    }

    /**
     * Drops each slot's stack at the block position; the handler is not emptied here.
     */
    public void drops() {
        for (int slot = 0; slot < items.getSlots(); slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    items.getStackInSlot(slot));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", items.serializeNBT(registries));
        tag.putIntArray("Notes", notes);
        tag.putInt("Water", water);
        tag.putInt("Progress", progress);
        tag.putInt("Fuel", fuel);
        tag.putInt("FuelMax", fuelMax);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
        int[] saved = tag.getIntArray("Notes");
        // Copies only as many entries as both arrays hold, so a saved array of another length does
        // not throw. Boost state is not saved, so it lapses on reload.
        System.arraycopy(saved, 0, notes, 0, Math.min(saved.length, notes.length));
        water = tag.getInt("Water");
        progress = tag.getInt("Progress");
        fuel = tag.getInt("Fuel");
        fuelMax = tag.getInt("FuelMax");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.distillation_cube");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // The menu receives both this entity and the live data view it syncs from.
        return new DistillationCubeMenu(containerId, inventory, this, data);
    }
}
