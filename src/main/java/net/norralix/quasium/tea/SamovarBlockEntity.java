/*
 * Keeps a samovar's three item slots together with counters for water, fuel and brew progress.
 * serverTick advances these once per tick: it lights new fuel only when a brew can start, counts
 * progress while burning, fills the teapot when the configured brew time is reached, and keeps the
 * block's LIT state in step. The menu reads the same values through a read-only ContainerData,
 * which includes a Lack code giving the reason nothing is brewing. Tea party state is also stored
 * here and handed to TeaParty.tick while ticks remain, and every counter persists in the block
 * entity's NBT.
 */
package net.norralix.quasium.tea;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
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
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.ecology.EcologyRegistry;

import org.jetbrains.annotations.NotNull;

/**
 * Samovar block entity: burns fuel to brew dried tea leaves and water into an
 * empty teapot, and keeps the state of a hosted tea party.
 */
public class SamovarBlockEntity extends BlockEntity implements MenuProvider {

    public static final int LEAVES_SLOT = 0;
    public static final int FUEL_SLOT = 1;
    public static final int TEAPOT_SLOT = 2;
    /**
     * This is the size of the item handler and the loop bound in drops().
     */
    public static final int SLOTS = 3;

    /**
     * These are indices into the ContainerData the menu reads. DATA_COUNT must stay one past the
     * last index.
     */
    public static final int DATA_WATER = 0;
    public static final int DATA_WATER_CAPACITY = 1;
    public static final int DATA_FUEL = 2;
    public static final int DATA_FUEL_MAX = 3;
    public static final int DATA_PROGRESS = 4;
    public static final int DATA_PROGRESS_MAX = 5;
    public static final int DATA_PARTY_SECONDS = 6;
    public static final int DATA_LACK = 7;
    public static final int DATA_COUNT = 8;

    /** Ticks between boiling sounds. */
    private static final int BOIL_SOUND_TICKS = 60;

    /**
     * The ordinal travels as DATA_LACK, so reordering the constants changes what a reader of that
     * value decodes.
     */
    public enum Lack {
        NOTHING, TEAPOT, FULL_TEAPOT, LEAVES, WATER, FUEL;

        /**
         * Any index out of range falls back to NOTHING, for example 6 or -1.
         */
        public static Lack byIndex(int index) {
            return index >= 0 && index < values().length ? values()[index] : NOTHING;
        }
    }

    private final ItemStackHandler items = new ItemStackHandler(SLOTS) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // The default branch covers TEAPOT_SLOT, which accepts only teapots. The fuel slot
            // accepts anything with a smelting burn time.
            return switch (slot) {
                case LEAVES_SLOT -> stack.is(TeaBlocks.DRIED_TEA.get());
                case FUEL_SLOT -> stack.getBurnTime(RecipeType.SMELTING) > 0;
                default -> stack.is(TeaBlocks.TEAPOT.get());
            };
        }

        @Override
        public int getSlotLimit(int slot) {
            return slot == TEAPOT_SLOT ? 1 : super.getSlotLimit(slot);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so inventory changes are saved.
            SamovarBlockEntity.this.setChanged();
        }
    };

    private int water;
    private int fuel;
    private int fuelMax;
    private int progress;

    // Hosted tea party state:
    /** Ticks of tea party left; 0 = no party. */
    private int partyTicks;
    /** Whether the village thanks were already given for this party. */
    private boolean villageThanked;

    /**
     * Each value is computed live from the fields and config, and set ignores writes because there
     * is nothing to store them in. Party seconds truncate, so 59 ticks reads as 2.
     */
    private final ContainerData data = new ContainerData() {
        @Override
        public int get(int slot) {
            return switch (slot) {
                case DATA_WATER -> water;
                case DATA_WATER_CAPACITY -> waterCapacity();
                case DATA_FUEL -> fuel;
                case DATA_FUEL_MAX -> fuelMax;
                case DATA_PROGRESS -> progress;
                case DATA_PROGRESS_MAX -> brewTicks();
                case DATA_PARTY_SECONDS -> partyTicks / 20;
                case DATA_LACK -> lack().ordinal();
                default -> 0;
            };
        }

        @Override
        public void set(int slot, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public SamovarBlockEntity(BlockPos pos, BlockState state) {
        super(TeaBlocks.SAMOVAR_BE.get(), pos, state);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int water() {
        return water;
    }

    /**
     * Config is read on every call, so a changed value takes effect on the next tick.
     */
    public static int waterCapacity() {
        return EcologyConfig.SAMOVAR_WATER_CAPACITY.getAsInt();
    }

    public static int brewTicks() {
        return EcologyConfig.SAMOVAR_BREW_SECONDS.getAsInt() * 20;
    }

    /** Adds water if it fits in the tank; returns whether it was added. */
    public boolean addWater(int ml) {
        // All or nothing: with 800 ml stored and a capacity of 1000, adding 250 is refused and
        // leaves the tank at 800.
        if (water + ml > waterCapacity()) {
            return false;
        }
        water += ml;
        setChanged();
        return true;
    }

    /** Ticks left of the hosted tea party; 0 when there is none. */
    public int partyTicks() {
        return partyTicks;
    }

    void setPartyTicks(int ticks) {
        // Negative values are clamped to 0, which means no party.
        partyTicks = Math.max(0, ticks);
        setChanged();
    }

    boolean villageThanked() {
        return villageThanked;
    }

    void setVillageThanked(boolean thanked) {
        villageThanked = thanked;
        setChanged();
    }

    public boolean canBrew() {
        return missingIngredient() == Lack.NOTHING;
    }

    /**
     * Fuel is reported missing only when both the burn counter is empty and the fuel slot holds
     * nothing burnable.
     */
    public Lack lack() {
        Lack ingredient = missingIngredient();
        if (ingredient != Lack.NOTHING) {
            return ingredient;
        }
        return fuel > 0 || items.getStackInSlot(FUEL_SLOT).getBurnTime(RecipeType.SMELTING) > 0
                ? Lack.NOTHING : Lack.FUEL;
    }

    /**
     * Checks run in order and the first failure wins. A teapot that still holds cups blocks
     * brewing.
     */
    private Lack missingIngredient() {
        ItemStack teapot = items.getStackInSlot(TEAPOT_SLOT);
        if (!teapot.is(TeaBlocks.TEAPOT.get())) {
            return Lack.TEAPOT;
        }
        if (TeapotItem.cups(teapot) > 0) {
            return Lack.FULL_TEAPOT;
        }
        if (items.getStackInSlot(LEAVES_SLOT).getCount() < EcologyConfig.SAMOVAR_LEAVES_PER_POT.getAsInt()) {
            return Lack.LEAVES;
        }
        return water < EcologyConfig.SAMOVAR_WATER_ML.getAsInt() ? Lack.WATER : Lack.NOTHING;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SamovarBlockEntity samovar) {
        // This is computed once per tick. New fuel is lit only when the counter is empty and a
        // brew can start, but the decrement runs regardless, so a lit fire keeps burning down
        // while brewing is blocked.
        boolean ready = samovar.canBrew();
        if (samovar.fuel <= 0 && ready) {
            samovar.consumeFuel();
        }
        if (samovar.fuel > 0) {
            samovar.fuel--;
        }

        if (samovar.fuel > 0 && ready) {
            // Uses a pre-increment: with brewTicks 200, the teapot fills on the 200th burning
            // tick, and finish resets progress.
            if (++samovar.progress >= brewTicks()) {
                samovar.finish(level, pos);
            }
            // Keyed to game time, so the sound plays on multiples of 60 ticks rather than counting
            // from when this samovar lit.
            if (level.getGameTime() % BOIL_SOUND_TICKS == 0) {
                level.playSound(null, pos, EcologyRegistry.SAMOVAR_BOIL.get(), SoundSource.BLOCKS, 0.6F, 1.0F);
            }
        } else if (!ready) {
            samovar.progress = 0; // an interrupted brew starts the kettle over
        }

        boolean lit = samovar.fuel > 0;
        // The block state is written only when it changes, sending a client update rather than one
        // every tick.
        if (lit != state.getValue(SamovarBlock.LIT)) {
            level.setBlock(pos, state.setValue(SamovarBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }

        if (samovar.partyTicks > 0 && level instanceof ServerLevel serverLevel) {
            TeaParty.tick(serverLevel, samovar);
        }
        // Marked dirty every tick because the counters above may have moved.
        samovar.setChanged();
    }

    private void consumeFuel() {
        ItemStack stack = items.getStackInSlot(FUEL_SLOT);
        int burnTime = stack.getBurnTime(RecipeType.SMELTING);
        if (burnTime <= 0) {
            return;
        }
        ItemStack remainder = stack.getCraftingRemainingItem(); // e.g. a lava bucket leaves an empty bucket
        // The full burn time of this item is kept so the menu can read it as DATA_FUEL_MAX
        // alongside the falling fuel counter.
        fuelMax = burnTime;
        fuel = burnTime;
        if (stack.getCount() == 1 && !remainder.isEmpty()) {
            items.setStackInSlot(FUEL_SLOT, remainder);
        } else {
            items.extractItem(FUEL_SLOT, 1, false);
        }
    }

    /** Uses up water and leaves to fill the teapot with cups of tea. */
    private void finish(Level level, BlockPos pos) {
        // Runs only from a tick where missingIngredient was NOTHING, so enough water and leaves
        // are present.
        water -= EcologyConfig.SAMOVAR_WATER_ML.getAsInt();
        items.extractItem(LEAVES_SLOT, EcologyConfig.SAMOVAR_LEAVES_PER_POT.getAsInt(), false);
        // Works on a copy and sets it back, so the handler's setStackInSlot fires
        // onContentsChanged.
        ItemStack teapot = items.getStackInSlot(TEAPOT_SLOT).copy();
        TeapotItem.setCups(teapot, EcologyConfig.TEAPOT_CUPS.getAsInt());
        items.setStackInSlot(TEAPOT_SLOT, teapot);
        progress = 0;
        level.playSound(null, pos, EcologyRegistry.TEA_POUR.get(), SoundSource.BLOCKS, 1.0F, 1.0F);
    }

    /**
     * Only the item slots drop; water, fuel and party state are lost with the block. Empty slots
     * drop nothing.
     */
    public void drops() {
        if (level == null) {
            return;
        }
        for (int slot = 0; slot < SLOTS; slot++) {
            Containers.dropItemStack(level, worldPosition.getX(), worldPosition.getY(), worldPosition.getZ(),
                    items.getStackInSlot(slot));
        }
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        // These keys must match the ones read in loadAdditional.
        tag.put("inventory", items.serializeNBT(registries));
        tag.putInt("Water", water);
        tag.putInt("Fuel", fuel);
        tag.putInt("FuelMax", fuelMax);
        tag.putInt("Progress", progress);
        tag.putInt("PartyTicks", partyTicks);
        tag.putBoolean("VillageThanked", villageThanked);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
        // A tag without these keys loads as 0 and false: an empty tank, no fire and no party.
        water = tag.getInt("Water");
        fuel = tag.getInt("Fuel");
        fuelMax = tag.getInt("FuelMax");
        progress = tag.getInt("Progress");
        partyTicks = tag.getInt("PartyTicks");
        villageThanked = tag.getBoolean("VillageThanked");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.samovar");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        // Passes the live data object, so the menu sees current values rather than a snapshot.
        return new SamovarMenu(containerId, inventory, this, data);
    }
}
