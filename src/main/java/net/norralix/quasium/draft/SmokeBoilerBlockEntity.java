/*
 * Runs a fuel-fired boiler on the server. serverTick loads a smelting-fuel item from the one-slot
 * handler into a burn counter, and while fuel and water both remain, boil() spends one count per
 * tick, removes water and adds smoke density, with integer carries keeping the fractional
 * remainders. The LIT block state mirrors that condition and is what draftOutput reads, so draft
 * output and the loop sound follow it. Water enters only through addWater, and the menu sees
 * water, capacity, fuel and fuelMax through a read-only ContainerData. All counters and carries
 * persist in NBT.
 */
package net.norralix.quasium.draft;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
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
import net.norralix.quasium.Config;
import net.norralix.quasium.ecology.SmokeDensity;
import net.norralix.quasium.screen.SmokeBoilerMenu;
import net.norralix.quasium.sound.ModSoundEvents;

import org.jetbrains.annotations.NotNull;

/**
 * The boiler's heart. While it has both fuel and water it burns one fuel count
 * per tick: every second that fuel boils {@code BOILER_WATER_ML_PER_SECOND}
 * millilitres of water off into steam and adds {@code BOILER_DENSITY_PER_MINUTE}
 * units of smoke density a minute at its position. Without fuel or water
 * everything stands still — no draft is emitted ({@link #draftOutput} gates on LIT).
 */
public class SmokeBoilerBlockEntity extends BlockEntity implements DraftNode, MenuProvider {

    /**
     * Index of the handler's only slot, used for fuel intake, drops and the menu.
     */
    public static final int FUEL_SLOT = 0;

    /**
     * Indices into the ContainerData the menu reads; DATA_COUNT is the number of entries.
     */
    public static final int DATA_WATER = 0;
    public static final int DATA_WATER_CAPACITY = 1;
    public static final int DATA_FUEL = 2;
    public static final int DATA_FUEL_MAX = 3;
    public static final int DATA_COUNT = 4;

    /**
     * Divisors that turn the per-second and per-minute config rates into per-tick steps in boil.
     */
    private static final int TICKS_PER_SECOND = 20;
    private static final int TICKS_PER_MINUTE = 1200;
    /**
     * While lit, the loop sound replays when game time is a multiple of this, every two seconds at
     * 20 ticks per second.
     */
    private static final int LOOP_TICKS = 40;

    /**
     * Millilitres stored, capped by addWater and floored at zero by boil.
     */
    private int water;
    /**
     * Ticks of burn left; fuelMax keeps the burn time of the last item consumed so the menu can
     * show fuel as a fraction of it.
     */
    private int fuel;
    private int fuelMax;
    /**
     * Remainders of rates that don't split evenly into whole ticks, carried between ticks so no
     * fraction is lost.
     */
    private int steamCarry;
    private int smokeCarry;

    private final ItemStackHandler items = new ItemStackHandler(1) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // The same positive smelting burn-time test decides in consumeFuel whether an item is
            // burned.
            return stack.getBurnTime(RecipeType.SMELTING) > 0;
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Marks the block entity dirty so slot changes get saved.
            setChanged();
        }
    };

    private final ContainerData data = new ContainerData() {

        @Override
        public int get(int index) {
            return switch (index) {
                case DATA_WATER -> water;
                case DATA_WATER_CAPACITY -> waterCapacity();
                case DATA_FUEL -> fuel;
                case DATA_FUEL_MAX -> fuelMax;
                // Unknown indices read as 0.
                default -> 0;
            };
        }

        // Writes from the menu side are ignored; the block entity owns all four values.
        @Override
        public void set(int index, int value) {
        }

        @Override
        public int getCount() {
            return DATA_COUNT;
        }
    };

    public SmokeBoilerBlockEntity(BlockPos pos, BlockState state) {
        super(GeneratorBlocks.SMOKE_BOILER_BE.get(), pos, state);
    }

    public ItemStackHandler getItems() {
        return items;
    }

    public int water() {
        return water;
    }

    /**
     * Read from config on each call. Lowering the capacity below the stored water leaves the
     * excess in place; addWater then refuses every amount.
     */
    public static int waterCapacity() {
        return Config.BOILER_WATER_CAPACITY.getAsInt();
    }

    /**
     * Adds {@code ml} of water. Returns false, adding nothing, when it would
     * overflow the capacity.
     */
    public boolean addWater(int ml) {
        // Example: capacity 4000 with 3500 stored, addWater(600) returns false and leaves 3500,
        // while addWater(500) fills it exactly.
        if (water + ml > waterCapacity()) {
            return false;
        }
        water += ml;
        setChanged();
        return true;
    }

    @Override
    public int draftOutput(Direction side) {
        // The side argument is ignored, so every face gives the same output.
        return getBlockState().getValue(SmokeBoilerBlock.LIT) ? Config.BOILER_DRAFT.getAsInt() : 0;
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, SmokeBoilerBlockEntity boiler) {
        // A new item is taken only once the burn counter is spent and there is water, so fuel
        // isn't used while the tank is dry. A non-fuel item leaves fuel at 0 and the boiler unlit.
        if (boiler.fuel <= 0 && boiler.water > 0) {
            boiler.consumeFuel();
        }

        boolean lit = boiler.fuel > 0 && boiler.water > 0;
        if (lit) {
            boiler.boil(level, pos);
        }

        // The state is written only when LIT actually changes, avoiding a block update every tick;
        // UPDATE_CLIENTS sends the change to clients.
        if (lit != state.getValue(SmokeBoilerBlock.LIT)) {
            level.setBlock(pos, state.setValue(SmokeBoilerBlock.LIT, lit), Block.UPDATE_CLIENTS);
        }

        if (lit && level.getGameTime() % LOOP_TICKS == 0) {
            level.playSound(null, pos, ModSoundEvents.BOILER_LOOP.get(), SoundSource.BLOCKS, 0.7f, 1f);
        }
    }

    private void boil(Level level, BlockPos pos) {
        fuel--;

        // Example at 30 ml/s: the first tick carries 30, boils 1 ml and keeps 10; the second
        // carries 40, boils 2 ml and keeps 0, giving 30 ml over 20 ticks. The max stops the last
        // step from going below zero.
        steamCarry += Config.BOILER_WATER_ML_PER_SECOND.getAsInt();
        water = Math.max(0, water - steamCarry / TICKS_PER_SECOND);
        steamCarry %= TICKS_PER_SECOND;

        smokeCarry += Config.BOILER_DENSITY_PER_MINUTE.getAsInt();
        // At most one unit is added per tick. With 60 per minute the carry crosses 1200 every 20
        // ticks, so 60 units land each minute.
        if (smokeCarry >= TICKS_PER_MINUTE) {
            smokeCarry -= TICKS_PER_MINUTE;
            SmokeDensity.add(level, pos, 1);
        }

        setChanged();
    }

    private void consumeFuel() {
        ItemStack stack = items.getStackInSlot(FUEL_SLOT);
        int burnTime = stack.getBurnTime(RecipeType.SMELTING);
        if (burnTime <= 0) {
            return;
        }
        // The remainder is read before the stack changes. When the last item leaves a crafting
        // remainder, such as a lava bucket leaving a bucket, it takes the slot; otherwise one item
        // is removed.
        ItemStack remainder = stack.getCraftingRemainingItem();
        fuelMax = burnTime;
        fuel = burnTime;
        if (stack.getCount() == 1 && !remainder.isEmpty()) {
            items.setStackInSlot(FUEL_SLOT, remainder);
        } else {
            items.extractItem(FUEL_SLOT, 1, false);
        }
    }

    /**
     * Drops only the fuel slot's contents; stored water and burn progress are lost with the block.
     */
    public void drops() {
        Containers.dropItemStack(this.level,
                this.worldPosition.getX(), this.worldPosition.getY(), this.worldPosition.getZ(),
                this.items.getStackInSlot(FUEL_SLOT));
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        tag.put("inventory", items.serializeNBT(registries));
        tag.putInt("Water", water);
        tag.putInt("Fuel", fuel);
        tag.putInt("FuelMax", fuelMax);
        // Saving the carries keeps partial steam and smoke progress across reloads.
        tag.putInt("SteamCarry", steamCarry);
        tag.putInt("SmokeCarry", smokeCarry);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        items.deserializeNBT(registries, tag.getCompound("inventory"));
        // Missing keys read as 0, so an empty tag gives an empty, unlit boiler.
        water = tag.getInt("Water");
        fuel = tag.getInt("Fuel");
        fuelMax = tag.getInt("FuelMax");
        steamCarry = tag.getInt("SteamCarry");
        smokeCarry = tag.getInt("SmokeCarry");
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.smoke_boiler");
    }

    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory inventory, Player player) {
        return new SmokeBoilerMenu(containerId, inventory, this, this.data);
    }
}
