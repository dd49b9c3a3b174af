/*
 * The block entity of a hookah. It keeps a five-slot inventory (coal calloud, bowl, diffuser,
 * cooler, ice chamber), turns the bowl's filled slots into a tobacco weight in burn units, and
 * runs smoking one tick at a time. The static tick walks the active pipe connections and calls
 * tryPuff for each one still puffing. tryPuff burns coals, then tobacco through burnTobacco,
 * consume and afterTobaccoConsumed, and adds to per-player counters that stopPuffing drains to
 * apply effects and exhale. The bowl, weight and warmup state is shared across these paths; any
 * change sets needsSync or moves a watched value, which makes tick send PacketHookahPuffData to
 * tracking clients. Saving stores the inventory, weight, warmup and flask charges, and loading
 * re-reads the bowl before restoring the saved weight.
 */
package net.norralix.quasium.block.entity;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.Packet;
import net.minecraft.network.protocol.game.ClientGamePacketListener;
import net.minecraft.network.protocol.game.ClientboundBlockEntityDataPacket;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.Containers;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.SimpleContainer;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.items.ItemStackHandler;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.Config;
import net.norralix.quasium.advancements.triggers.PureTobaccoSmokedTrigger;
import net.norralix.quasium.component.ModDataComponents;
import net.norralix.quasium.data.PlayerFlavorPreferenceData;
import net.norralix.quasium.data.PlayerKaifData;
import net.norralix.quasium.data.PlayerOverdoseData;
import net.norralix.quasium.data.PlayerTobaccoData;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.entity.ToxicSmokeEntity;
import net.norralix.quasium.hookah.BowlLayers;
import net.norralix.quasium.hookah.ExhaleSmoke;
import net.norralix.quasium.hookah.HookahSignals;
import net.norralix.quasium.hookah.PuffEffects;
import net.norralix.quasium.item.CalloudItem;
import net.norralix.quasium.item.ModItems;
import net.norralix.quasium.magic.HookahZone;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.magic.SmokeSource;
import net.norralix.quasium.mind.MindStats;
import net.norralix.quasium.mind.research.Perk;
import net.norralix.quasium.network.ModPackets;
import net.norralix.quasium.network.PacketHookahPuffData;
import net.norralix.quasium.screen.HookahMenu;
import net.norralix.quasium.selection.variety.VarietySmoke;
import net.norralix.quasium.util.HookahLogic;
import net.norralix.quasium.util.SmokeColorUtil;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.slf4j.Logger;

public class HookahBlockEntity extends BlockEntity implements MenuProvider, SmokeSource {

    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Sets the bubble-sound interval and the kaif interval: both fire once every 20 ticks of a
     * pull.
     */
    public static final int TICKS_PER_SECOND = 20;
    /**
     * One gram of tobacco equals 250 burn units, so a bowl with 4 filled slots starts at 1000 and
     * whole grams are always weight / 250.
     */
    public static final int TOBACCO_TICKS_PER_GRAM = 250;
    public static final int MAX_TOBACCO_WEIGHT = 5000;
    /**
     * Air taken per puff tick before Perk.air scales it; a player with this much air or less is
     * refused the puff and cut off.
     */
    public static final int AIR_CONSUMPTION_PER_TICK_PUFF = 6;
    /**
     * getMaxPuffsPerPotion returns this value unchanged.
     */
    public static final int MAX_PUFFS_PER_POTION = 1200;
    private static final int NAUSEA_PER_10_NEGATIVE_KAIF = 1;
    /**
     * Divisor in idle cooling: a coal cools by 100 / (maxTicks * 5) heating-progress points per
     * idle tick, before the smoker's perk multiplier.
     */
    public static final int CALLOUD_IDLE_COOLING_FACTOR = 5;

    // Remaining tobacco, in burn units (TOBACCO_TICKS_PER_GRAM per gram)
    private int totalTobaccoWeight = 0;

    // Accumulate partial burn between ticks
    private float burnAccumulator = 0;

    // Cached bowl contents for consistent processing per shisha
    @Nullable
    private ModDataComponents.HookahBowlContents cachedBowlContents = null;

    // Gram count last written to the bowl item, for detecting changes during consumption
    private int lastGramsCount = 0;

    // Warmup window after lighting the hookah: the first puffs run before the peak;
    // an unheated bowl restarts it.
    private int warmupPuffsRemaining = 10;

    // Flask refill charges; persists with the block.
    private int flaskCharges;

    // Edge detector for the ready-to-smoke chime (server-side, per block entity).
    @Nullable
    private Boolean wasReady;
    // Last overheat reading — warns once per overheat episode, not every tick.
    private boolean overheatWarned;
    // Last game time a golem puffed this hookah; idle coal decay is skipped on that tick.
    private long golemPuffedAt = Long.MIN_VALUE;

    /**
     * Slot 0 holds the calloud, 1 the bowl, 2 the diffuser, 3 the cooler and 4 the ice chamber.
     * The bowl slot overrides set, insert and extract, so every way a bowl enters or leaves also
     * reloads or clears the derived tobacco state.
     */
    private final ItemStackHandler itemHandler = new ItemStackHandler(5) {
        @Override
        public boolean isItemValid(int slot, @NotNull ItemStack stack) {
            // Each slot accepts exactly one item kind; slot 0 takes any CalloudItem subclass, and
            // any index outside 0 to 4 is rejected.
            if (slot == 0) {
                return stack.getItem() instanceof CalloudItem;
            }
            if (slot == 1) {
                return stack.is(ModItems.HOOKAH_BOWL.get());
            }
            if (slot == 2) {
                return stack.is(ModItems.HOOKAH_DIFFUSER.get());
            }
            if (slot == 3) {
                return stack.is(ModItems.HOOKAH_COOLER.get());
            }
            if (slot == 4) {
                return stack.is(ModItems.HOOKAH_ICE_CHAMBER.get());
            }
            return false;
        }

        @Override
        public int getSlotLimit(int slot) {
            // Only the calloud slot keeps the default limit; the four equipment slots hold one
            // item each.
            return slot == 0 ? super.getSlotLimit(slot) : 1;
        }

        @Override
        protected int getStackLimit(int slot, @NotNull ItemStack stack) {
            return slot == 0 ? super.getStackLimit(slot, stack) : 1;
        }

        @Override
        public void setStackInSlot(int slot, @NotNull ItemStack stack) {
            // A direct set of the bowl slot bypasses super's change callback. It therefore clears
            // or reloads the bowl state itself and sets needsSync. A non-empty stack that is not a
            // bowl leaves the slot as it was.
            if (slot == 1) {
                if (stack.isEmpty()) {
                    super.setStackInSlot(slot, ItemStack.EMPTY);
                    clearBowlState();
                    needsSync = true;
                } else if (stack.is(ModItems.HOOKAH_BOWL.get())) {
                    // Stores a one-count copy and then reads back the stored stack, so the heated
                    // flag that readBowlContents writes lands on the item in the slot and not on
                    // the caller's stack.
                    super.setStackInSlot(slot, stack.copyWithCount(1));
                    readBowlContents(itemHandler.getStackInSlot(1));
                    needsSync = true;
                }
                return;
            }

            super.setStackInSlot(slot, stack);
        }

        @Override
        public @NotNull ItemStack insertItem(int slot, @NotNull ItemStack stack, boolean simulate) {
            // Inserting into the bowl slot succeeds only when the slot is empty and the item is a
            // bowl; otherwise the whole stack is handed back untouched.
            if (slot == 1) {
                if (!isItemValid(slot, stack)) {
                    return stack;
                }
                if (!getStackInSlot(slot).isEmpty()) {
                    return stack;
                }
                // A simulated insert reports success but leaves the slot and the tobacco state
                // unchanged.
                if (!simulate) {
                    super.setStackInSlot(slot, stack.copyWithCount(1));
                    readBowlContents(itemHandler.getStackInSlot(1));
                    needsSync = true;
                }
                return ItemStack.EMPTY;
            }
            return super.insertItem(slot, stack, simulate);
        }

        @Override
        public @NotNull ItemStack extractItem(int slot, int amount, boolean simulate) {
            // Extracting the bowl ignores the requested amount and always returns the whole single
            // bowl, as a copy. Only a real extract empties the slot and drops the tobacco state.
            if (slot == 1) {
                ItemStack current = getStackInSlot(slot);
                if (current.isEmpty()) {
                    return ItemStack.EMPTY;
                }
                if (!simulate) {
                    super.setStackInSlot(slot, ItemStack.EMPTY);
                    clearBowlState();
                    needsSync = true;
                    return current.copy();
                }
                return current.copy();
            }
            return super.extractItem(slot, amount, simulate);
        }

        @Override
        protected void onContentsChanged(int slot) {
            // Runs only on the server, because only the server sends sync packets; on the client a
            // change here does nothing.
            if (level != null && !level.isClientSide()) {
                setChanged();
                needsSync = true;
            }
        }
    };

    public HookahBlockEntity(BlockPos pPos, BlockState pBlockState) {
        // Uses the registered hookah block entity type; the protected constructor below lets a
        // subclass pass its own type.
        super(ModBlockEntities.HOOKAH_BE.get(), pPos, pBlockState);
    }

    protected HookahBlockEntity(BlockEntityType<?> type, BlockPos pPos, BlockState pBlockState) {
        super(type, pPos, pBlockState);
    }

    // Puff-quality multiplier. Always 1.0 for the plain Hookah; subclasses may override it.
    protected float getPuffQualityMultiplier() {
        return 1.0F;
    }

    // Get the inventory handler
    public ItemStackHandler getItemHandler() {
        return itemHandler;
    }

    // Get the total remaining tobacco weight
    public int getTotalTobaccoWeight() {
        return totalTobaccoWeight;
    }

    @Nullable
    public ModDataComponents.HookahBowlContents getCachedBowlContents() {
        return cachedBowlContents;
    }

    public int getMaxPuffsPerPotion() {
        return MAX_PUFFS_PER_POTION;
    }

    /**
     * True from startPuffing until stopPuffing or the stale-connection cleanup in tick removes the
     * player's entry.
     */
    public boolean isPlayerPuffing(UUID playerUUID) {
        return playerPuffDurations.containsKey(playerUUID);
    }

    public boolean hasDiffuser() {
        return !itemHandler.getStackInSlot(2).isEmpty();
    }

    public boolean hasCooler() {
        return !itemHandler.getStackInSlot(3).isEmpty();
    }

    public boolean hasIceChamber() {
        return !itemHandler.getStackInSlot(4).isEmpty();
    }

    // --- SmokeSource ---

    @Override
    public ItemStack smokeBowl() {
        // Returns the live stack in slot 1, so whatever a caller changes on it changes the bowl in
        // the hookah.
        return itemHandler.getStackInSlot(1);
    }

    @Nullable
    @Override
    public ModDataComponents.HookahBowlContents burningRow() {
        // BowlLayers picks the burning row from the current weight, so the answer changes as
        // tobacco burns down.
        return layers.burning(totalTobaccoWeight);
    }

    @Override
    public boolean atPeak() {
        // Peak needs the warmup finished; HookahLogic also sees the whole grams left, so a nearly
        // empty bowl can leave peak again.
        return HookahLogic.getSmokingStage(warmupPuffsRemaining,
                totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM) == HookahLogic.SmokingStage.PEAK;
    }

    public int flaskCharges() { return flaskCharges; }

    /** @return false when the flask is already full. */
    public boolean addFlaskCharge() {
        // The cap comes from config; once the flask holds that many charges, adding fails and
        // nothing is marked changed.
        if (flaskCharges >= Config.FLASK_MAX_CHARGES.getAsInt()) {
            return false;
        }
        flaskCharges++;
        setChanged();
        return true;
    }

    @Override
    public boolean useFlaskCharge() {
        // Fails with zero charges, so the count never goes negative.
        if (flaskCharges <= 0) {
            return false;
        }
        flaskCharges--;
        setChanged();
        return true;
    }

    public int warmupPuffsRemaining() { return warmupPuffsRemaining; }

    public float heatThreshold() {
        // The threshold depends on the bowl contents and is computed from null when no bowl is
        // loaded.
        return HookahLogic.heatThreshold(cachedBowlContents);
    }

    public HookahLogic.Mood mood() {
        // Combines coal heat, the bowl's threshold, the cooler, the warmup count and the remaining
        // weight into one mood.
        return HookahLogic.mood(getTotalHeat(), heatThreshold(), hasCooler(),
                warmupPuffsRemaining, totalTobaccoWeight);
    }

    public boolean isSmoldering() {
        // Any mood other than COLD counts; golemPuff, the zone update and the ready chime all key
        // off this.
        return mood() != HookahLogic.Mood.COLD;
    }

    // --- Shared hookah zone ---

    private final HookahZone zone = new HookahZone();

    // Tracks which row of the bowl is burning.
    private final BowlLayers layers = new BowlLayers();

    public HookahZone zone() { return zone; }

    public boolean canBottleSmoke() {
        // Bottling needs a smoldering hookah at peak and a puff logged within the last 100 ticks,
        // which is 5 seconds at 20 ticks per second.
        return level != null && isSmoldering() && atPeak()
                && zone.puffedWithin(level.getGameTime(), 100);
    }

    public String zoneFlavor() {
        return BowlLayers.flavor(burningRow());
    }

    @Override
    public boolean burnForCast(ServerPlayer player, int units) {
        // Refuses without burning anything when too little tobacco is left; zero or negative units
        // succeed with no burn. With 300 units left and a cast of 250, consume leaves 50.
        if (totalTobaccoWeight < units) return false;
        if (units <= 0) return true;
        consume(units, player);
        setChanged();
        return true;
    }

    // Burn tobacco units, update the bowl and burned layers, and signal the tail of the bowl.
    private void consume(int units, @Nullable Player player) {
        // Grams are taken before the burn so the tail check below can see the step across the
        // 5-gram line.
        int gramsBefore = totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM;
        // Read the burning row before the burn advances it
        ModDataComponents.HookahBowlContents burning = burningRow();
        // Clamped at zero, so a burn larger than the rest empties the bowl but never goes
        // negative.
        totalTobaccoWeight = Math.max(0, totalTobaccoWeight - units);
        if (player instanceof ServerPlayer smoker) {
            PlayerOverdoseData.recordConsumption(smoker, units, burning);
        }
        // Rewrites the bowl item's slots to match the new weight before layer tracking reads them.
        afterTobaccoConsumed(itemHandler.getStackInSlot(1));
        // Burned layers are only recorded for a player smoker; golem burns pass a null player and
        // skip this step.
        if (player instanceof ServerPlayer smoker2) {
            layers.burned(smoker2, top(), totalTobaccoWeight);
        }
        // Fires once when the bowl crosses into its last 5 grams after warmup. From 1600 units (6
        // g), burning 200 leaves 1400 (5 g), so the tail signal fires; later burns start at 5 g
        // and do not fire again.
        boolean tail = warmupPuffsRemaining == 0
                && totalTobaccoWeight > 0
                && gramsBefore > 5
                && totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM <= 5;
        // A golem burn has no player, so the tail warning goes to the last recorded smoker if that
        // player is online.
        Player told = player != null ? player
                : (lastSmoker != null ? level.getPlayerByUUID(lastSmoker) : null);
        if (tail && told instanceof ServerPlayer smoker2) {
            HookahSignals.tail(smoker2);
        }
    }

    // Point just above the bowl where signals appear
    private Vec3 top() {
        // Bottom center of the block raised by 1.05, which puts signals just above the block's top
        // face.
        return Vec3.atBottomCenterOf(worldPosition).add(0, 1.05, 0);
    }

    /** null = good to go; otherwise the reason the hookah is cold. */
    @Nullable
    public String coldReason() {
        // Checks run in a fixed order (calloud, then bowl with tobacco, then heat), so the
        // returned key names the first missing requirement.
        if (!(itemHandler.getStackInSlot(0).getItem() instanceof CalloudItem)) {
            return "needs_calloud";
        }
        ItemStack bowl = itemHandler.getStackInSlot(1);
        if (!bowl.is(ModItems.HOOKAH_BOWL.get()) || totalTobaccoWeight <= 0) {
            return "needs_content";
        }
        return HookahLogic.lit(getTotalHeat(), heatThreshold(), hasCooler()) ? null : "not_enough_heat";
    }

    private boolean unlit(Player player, String reason) {
        // Ends the player's pull before telling them why. It always returns false so tryPuff can
        // return its result directly.
        stopPlayerConnection(player);
        if (player instanceof ServerPlayer smoker) {
            HookahSignals.unlit(smoker, reason);
        }
        return false;
    }

    private void stopPlayerConnection(Player player) {
        // Iterates a copy because stopPuffing removes the connection from activeConnections; only
        // the first connection matching the player is stopped.
        for (HookahConnectionEntity connection : new ArrayList<>(activeConnections)) {
            if (player.getUUID().equals(connection.getAttachedPlayerUUID())) {
                connection.stopPuffing(this, player);
                return;
            }
        }
    }

    // Get the total heat from coals
    public float getTotalHeat() {
        // Zero without a calloud. A calloud without the contents component counts as having no
        // coals.
        ItemStack calloudStack = itemHandler.getStackInSlot(0);
        if (!(calloudStack.getItem() instanceof CalloudItem)) {
            return 0.0f;
        }

        ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
                ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(), List.of()));
        return calloudData.totalHeat();
    }

    // Get the total count of charcoal items (both stacked and unstacked)
    public int getCharcoalCount() {
        ItemStack calloudStack = itemHandler.getStackInSlot(0);
        if (!(calloudStack.getItem() instanceof CalloudItem)) {
            return 0;
        }

        ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
                ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(), List.of()));
        return calloudData.charcoalCount();
    }

    // Update total tobacco weight from bowl contents
    private void readBowlContents(ItemStack bowlItem) {
        // A bowl with no contents component is treated as empty and unheated.
        ModDataComponents.HookahBowlContents contents = bowlItem.getOrDefault(
                ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                new ModDataComponents.HookahBowlContents(List.of(), java.util.Map.of(), java.util.Set.of(), false));

        // Neither filled nor burned slots means nothing to smoke, so all derived state is reset.
        if (contents.slotAssignments().isEmpty() && contents.burnedSlots().isEmpty()) {
            totalTobaccoWeight = 0;
            burnAccumulator = 0.0f;
            cachedBowlContents = null;
            lastGramsCount = 0;
        } else {
            // An unheated bowl restarts the warmup; a heated one keeps it
            if (!contents.heated()) {
                warmupPuffsRemaining = 10;
            }
            contents = contents.withHeated(true);
            // Writes the heated flag onto the item in place, so the flag is saved with the bowl.
            bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);
            // Only filled slots count toward weight: 4 filled and 2 burned slots give 4 * 250 =
            // 1000 units.
            totalTobaccoWeight = contents.filledSlotCount() * TOBACCO_TICKS_PER_GRAM;
            cachedBowlContents = contents;
            lastGramsCount = contents.filledSlotCount();
            // Keeps warmup in 0 to 10 even when a saved or synced value lies outside that range.
            warmupPuffsRemaining = Math.clamp(warmupPuffsRemaining, 0, 10);
        }
        // Layer tracking restarts from this bowl; a null cache (an empty bowl) resets it with
        // nothing.
        layers.reset(cachedBowlContents);
    }

    /**
     * Warmup is left alone here, so only a new unheated bowl in readBowlContents restarts it.
     */
    private void clearBowlState() {
        totalTobaccoWeight = 0;
        burnAccumulator = 0.0f;
        cachedBowlContents = null;
        lastGramsCount = 0;
    }

    // Update bowl item's slot assignments during consumption
    // This mutates the item in-place
    private void updateBowlItemDuringConsumption() {
        // Marks burned bowl slots on the item, one for each whole gram lost since the last write.
        // Burning part of a gram changes nothing on the item.
        ItemStack bowlItem = itemHandler.getStackInSlot(1);

        if (bowlItem.isEmpty() || !bowlItem.is(ModItems.HOOKAH_BOWL.get())) {
            return;
        }

        // lastGramsCount is the gram count last written to the item, so the difference is how many
        // slots to burn. With 4 recorded and 740 units left (2 g), two slots burn.
        int currentGrams = totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM;

        if (currentGrams == lastGramsCount) {
            return;
        }

        int gramsToRemove = lastGramsCount - currentGrams;

        // Get current contents from item
        ModDataComponents.HookahBowlContents contents = bowlItem.getOrDefault(
                ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                new ModDataComponents.HookahBowlContents(List.of(), java.util.Map.of(), java.util.Set.of(), false));

        // Burn one slot per gram consumed
        for (int i = 0; i < gramsToRemove; i++) {
            contents = contents.burnLastSlot();
        }

        // Mutate the existing item instead of creating new one
        if (contents.slotAssignments().isEmpty() && contents.burnedSlots().isEmpty()) {
            bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), ModDataComponents.HookahBowlContents.cleared());
            cachedBowlContents = null;
        } else {
            bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), contents);
            cachedBowlContents = contents;
        }
        // Recorded after writing so the next call compares against what the item now shows.
        lastGramsCount = currentGrams;
    }

    /**
     * Pipe connections attached to this hookah. lastSmoker is the last player who started or
     * ticked a puff and receives tail warnings and sets the cooling perk.
     */
    private final Set<HookahConnectionEntity> activeConnections = new HashSet<>();
    private UUID lastSmoker;

    /**
     * Per-pull counters keyed by player: ticks puffed, air taken, ticks toward the next kaif tick,
     * and the summed puff efficiency. stopPuffing and the stale cleanup in tick remove them.
     */
    private final Map<UUID, Integer> playerPuffDurations = new HashMap<>();
    private final Map<UUID, Integer> playerAirConsumed = new HashMap<>();
    private final Map<UUID, Integer> playerKaifAccumulators = new HashMap<>();
    private final Map<UUID, Float> playerPuffEfficiencyAccumulators = new HashMap<>();

    public void startPuffing(HookahConnectionEntity connectionEntity) {
        // Restarts the duration count at 0; the other counters are created on the first puff tick.
        activeConnections.add(connectionEntity);
        if (connectionEntity.getAttachedPlayerUUID() != null) {
            playerPuffDurations.put(connectionEntity.getAttachedPlayerUUID(), 0);
            lastSmoker = connectionEntity.getAttachedPlayerUUID();
            if (level != null && level.getPlayerByUUID(lastSmoker) instanceof ServerPlayer smoker) {
                // Tells SmokeCasting that a pull began, so the endPull call in stopPuffing can
                // decide whether the pull counts.
                SmokeCasting.pullStarted(smoker);
            }
        }
        // The puffing state changed; resync clients.
        needsSync = true;
    }

    public void stopPuffing(HookahConnectionEntity connectionEntity, Player player) {
        // Server only, since the counters and effects exist only there.
        if (level == null || level.isClientSide()) {
            return;
        }

        UUID playerUUID = connectionEntity.getAttachedPlayerUUID();
        // The player's counters are taken out of the maps first, so a later pull starts from zero
        // whatever happens below.
        Integer totalPuffDurationTicks = playerUUID != null ? playerPuffDurations.remove(playerUUID) : null;
        Float puffEfficiencySum = playerUUID != null ? playerPuffEfficiencyAccumulators.remove(playerUUID) : null;

        if (playerUUID != null) {
            playerAirConsumed.remove(playerUUID);
            playerKaifAccumulators.remove(playerUUID);
        }

        // Calculate average puff efficiency for this puff session
        float avgPuffEfficiency = 1.0f;
        int effectivePuffDuration = totalPuffDurationTicks != null ? totalPuffDurationTicks : 0;

        if (puffEfficiencySum != null && totalPuffDurationTicks != null && totalPuffDurationTicks > 0) {
            // Duration is scaled by the mean efficiency: 40 ticks with an efficiency sum of 30
            // average 0.75 and give an effective 30 ticks.
            avgPuffEfficiency = puffEfficiencySum / totalPuffDurationTicks;
            // Scale the puff duration by efficiency - lower efficiency means less kaif/effect
            effectivePuffDuration = (int) (totalPuffDurationTicks * avgPuffEfficiency);
        }

        ServerPlayer serverPlayer = player instanceof ServerPlayer smoker ? smoker : null;
        // Only a server player's pull can count, and only when SmokeCasting says so; an uncounted
        // pull gets no stats, effects, warmup progress or exhale.
        boolean counted = serverPlayer != null && SmokeCasting.endPull(serverPlayer);

        // Stats and effects only apply to pulls that SmokeCasting counts
        if (counted) {
            MindStats.puff(serverPlayer);

            if (effectivePuffDuration > 0) {
                ItemStack bowlItem = itemHandler.getStackInSlot(1);
                ModDataComponents.HookahBowlContents effectContents = null;

                // Effects prefer the bowl item's current contents. When the item has no filled
                // slots left, for example because the last gram burned during this pull, they use
                // the cached contents.
                if (!bowlItem.isEmpty() && bowlItem.is(ModItems.HOOKAH_BOWL.get())) {
                    effectContents = bowlItem.getOrDefault(
                            ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                            new ModDataComponents.HookahBowlContents(List.of(), java.util.Map.of(), java.util.Set.of(), false));
                    if (effectContents.slotAssignments().isEmpty()) {
                        effectContents = null;
                    }
                }

                if (effectContents == null && cachedBowlContents != null) {
                    effectContents = cachedBowlContents;
                }

                if (effectContents != null) {
                    PuffEffects.apply(serverPlayer, effectivePuffDuration, effectContents);
                    // Regular groups are recorded under their flavor; other groups are recorded as
                    // tried under self_mixed_ plus their base, and every group records its flavor
                    // as a first result.
                    for (ModDataComponents.BowlTobaccoGroup group : effectContents.groups()) {
                        if (group.isRegular()) {
                            PlayerTobaccoData.addTriedFlavors(serverPlayer, java.util.Set.of(group.flavor()));
                            PlayerTobaccoData.addFirstFlavorResult(serverPlayer, group.flavor());
                        } else {
                            PlayerTobaccoData.addTriedFlavors(serverPlayer, java.util.Set.of("self_mixed_" + group.base()));
                            PlayerTobaccoData.addFirstFlavorResult(serverPlayer, group.flavor());
                        }
                    }
                    PureTobaccoSmokedTrigger.fire(serverPlayer, effectContents);
                }

                layers.exhaled();

                // Warmup counts down only on counted pulls with a positive effective duration. The
                // peak signal fires on the pull that brings it to zero, and only if atPeak agrees.
                if (warmupPuffsRemaining > 0 && --warmupPuffsRemaining == 0 && atPeak()) {
                    HookahSignals.peak(serverPlayer, top());
                }
            }
        }

        // An empty bowl drops its cached state so later effect and sync checks see nothing loaded.
        if (totalTobaccoWeight <= 0) {
            clearBowlState();
        }

        connectionEntity.setPuffing(false);
        activeConnections.remove(connectionEntity);

        // Exhale runs after the connection is released, and only for a counted pull.
        if (counted) {
            exhale(serverPlayer, effectivePuffDuration);
        }

        needsSync = true;
    }

    private void exhale(ServerPlayer smoker, int effectivePuffDuration) {
        // Visible exhale smoke uses the row burning now, after this pull's burns.
        ExhaleSmoke.exhale(smoker, burningRow());

        ItemStack bowl = itemHandler.getStackInSlot(1);
        // Essences are read from the bowl as one string; a bowl without them gives an empty
        // string, so neither check below can match.
        String essences = bowl.getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
        // Freezing smoke comes from a mint-and-ice essence every time, or 25% of the time with an
        // ice chamber fitted.
        boolean freezing = (essences.contains("mint") && essences.contains("ice"))
                || (hasIceChamber() && level.random.nextFloat() < 0.25F);
        boolean toxic = cachedBowlContents != null
                && cachedBowlContents.groups().stream().anyMatch(ModDataComponents.BowlTobaccoGroup::toxic);
        if (toxic || freezing) {
            // Strength is the mean of the group strengths: groups of 0.5 and 1.0 average 0.75,
            // giving toxic power max(1, 3.0) = 3.0. A freezing but non-toxic exhale gets power 0.
            float strength = cachedBowlContents == null ? 0.0F : (float) cachedBowlContents.groups().stream()
                    .mapToDouble(ModDataComponents.BowlTobaccoGroup::strength).average()
                    .orElse(Config.TOBACCO_STRENGTH_MIN.get());
            Vec3 look = smoker.getLookAngle();
            // The smoke spawns 0.35 blocks ahead of the eyes and moves 0.45 along the look
            // direction.
            ToxicSmokeEntity smoke = new ToxicSmokeEntity(
                    level,
                    smoker,
                    smoker.getEyePosition().add(look.scale(0.35)),
                    look.scale(0.45),
                    toxic ? Math.max(1.0F, strength * 4.0F) : 0.0F,
                    freezing);
            level.addFreshEntity(smoke);
        }
        // Variety effects need a pull with some effective duration, even when the exhale itself
        // happened.
        if (effectivePuffDuration > 0) {
            VarietySmoke.onExhale(smoker, burningRow());
        }
    }

    /**
     * Runs one tick of a player's pull; tick calls it each server tick for each connection flagged
     * as puffing. It returns true while the pull goes on.
     */
    public boolean tryPuff(Player player) {
        if (level == null || level.isClientSide()) {
            return false;
        }

        // Out of air: with 6 air or less the pull ends and the pipe in hand gets a 100-tick
        // cooldown.
        if (player.getAirSupply() <= AIR_CONSUMPTION_PER_TICK_PUFF) {
            List<HookahConnectionEntity> connectionsToRemove = new ArrayList<>();
            for (HookahConnectionEntity connection : activeConnections) {
                if (connection.getAttachedPlayerUUID() != null
                        && connection.getAttachedPlayerUUID().equals(player.getUUID())) {
                    connectionsToRemove.add(connection);
                    // Prefers the main hand when it holds the pipe, else checks the offhand; a
                    // pipe in neither hand gets no cooldown.
                    ItemStack pipeItem = player.getMainHandItem().is(ModItems.HOOKAH_PIPE.get()) ?
                            player.getMainHandItem() : player.getOffhandItem();
                    if (pipeItem.is(ModItems.HOOKAH_PIPE.get())) {
                        long cooldownEndTime = level.getGameTime() + 100;
                        pipeItem.set(ModDataComponents.HOOKAH_PIPE_COOLDOWN_END.get(), cooldownEndTime);
                    }
                    if (connection.isPuffing()) {
                        connection.stopPuffing(this, player);
                    }
                    // Only the first connection for this player is handled.
                    break;
                }
            }
            return false;
        }

        // A cold hookah refuses the puff and tells the player why.
        String cold = coldReason();
        // Refused puffs end the pull and signal the reason.
        if (cold != null) {
            return unlit(player, cold);
        }

        ItemStack calloudStack = itemHandler.getStackInSlot(0);
        ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
                ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(), List.of()));
        float totalHeat = calloudData.totalHeat();
        float physicalHeatThreshold = heatThreshold();

        // Record the puff for the shared zone
        zone.notePuff(player.getUUID(), level.getGameTime());
        // The zone and the last smoker are updated before casting, so even a coughing or held puff
        // counts as activity.
        lastSmoker = player.getUUID();
        float maxPossibleHeat = calloudData.maxPossibleHeat();
        // Heat ratio is current over maximum possible heat: 30 of 40 gives 0.75, and a calloud
        // with no possible heat gives 0.
        float heatRatio = maxPossibleHeat > 0 ? totalHeat / maxPossibleHeat : 0.0f;
        int remainingGrams = totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM;
        HookahLogic.SmokingStage smokingStage = HookahLogic.getSmokingStage(warmupPuffsRemaining, remainingGrams);
        // This efficiency uses the real stage, so warmup and tail reduce it; it drives kaif, the
        // bubble pitch and the effect scaling in stopPuffing.
        float puffEfficiency = HookahLogic.getPuffEfficiency(heatRatio, smokingStage, hasDiffuser())
                * getPuffQualityMultiplier();
        if (player instanceof ServerPlayer caster) {
            // Casting tunes against coal heat at the peak stage, not the bowl's warm-up stage.
            float heatEfficiency = HookahLogic.getPuffEfficiency(heatRatio, HookahLogic.SmokingStage.PEAK, hasDiffuser())
                    * getPuffQualityMultiplier();
            SmokeCasting.PuffResult castResult = SmokeCasting.onPuffTick(caster, this, heatEfficiency);
            // A cough ends the pull at once, before any coal or tobacco burns this tick.
            if (castResult == SmokeCasting.PuffResult.COUGH) {
                stopPlayerConnection(player);
                return false;
            }
            if (castResult == SmokeCasting.PuffResult.HOLD) {
                // A held cast returns before burning or counting, so holding uses no coal, tobacco
                // or air.
                return true; // a held cast locks the pull
            }
        }
        // Coals burn first, but tobacco burns against the heat read before that, so both use the
        // same reading this tick.
        burnCoals(calloudStack, calloudData);
        burnTobacco(totalHeat, physicalHeatThreshold, player);

        playerPuffDurations.compute(player.getUUID(), (uuid, duration) -> duration == null ? 1 : duration + 1);
        playerAirConsumed.compute(player.getUUID(), (uuid, consumed) -> consumed == null ? AIR_CONSUMPTION_PER_TICK_PUFF : consumed + AIR_CONSUMPTION_PER_TICK_PUFF);
        playerPuffEfficiencyAccumulators.compute(player.getUUID(), (uuid, acc) -> acc == null ? puffEfficiency : acc + puffEfficiency);

        // Air drops by the Perk-scaled cost and stops at zero; the next tick's air check ends the
        // pull once air falls to 6 or less.
        player.setAirSupply(Math.max(0, player.getAirSupply() - Perk.air(player, AIR_CONSUMPTION_PER_TICK_PUFF)));

        // Bubbling sounds every ~1 second (20 ticks)
        Integer durationSoFar = playerPuffDurations.get(player.getUUID());
        // Fires on every 20th tick of the pull. The pitch rises with efficiency: 0.5 gives 0.8 +
        // 0.3 = 1.1. A diffuser lowers the volume from 0.35 to 0.15.
        if (durationSoFar != null && durationSoFar % TICKS_PER_SECOND == 0 && level != null && !level.isClientSide()) {
            float bubblePitch = 0.8f + (puffEfficiency * 0.6f);
            level.playSound(null, worldPosition, SoundEvents.LAVA_POP, SoundSource.BLOCKS, hasDiffuser() ? 0.15f : 0.35f, bubblePitch);
        }

        ModDataComponents.HookahBowlContents currentContents = cachedBowlContents;
        // Without cached contents the mix counts as incompatible, which takes the subtracting
        // branch below.
        boolean isCompatible = currentContents != null && currentContents.isCompatible();

        // Kaif is applied once per second of puffing
        playerKaifAccumulators.compute(player.getUUID(), (uuid, acc) -> acc == null ? 1 : acc + 1);

        // Counts puff ticks; at 20 a kaif step runs and the counter goes back to 0, whether or not
        // any kaif was given.
        if (playerKaifAccumulators.get(player.getUUID()) >= TICKS_PER_SECOND) {
            int kaifPerSecond = Config.KAIF_PER_SECOND_SMOKING.getAsInt();
            // A configured rate of zero or less turns kaif off; non-server players never get it.
            if (kaifPerSecond > 0 && player instanceof ServerPlayer) {
                float strength = HookahLogic.strength(currentContents,
                        Config.TOBACCO_STRENGTH_MULTIPLIER.get(),
                        Config.TOBACCO_STRENGTH_BASE.get());
                int adjustedKaif = HookahLogic.calculateKaif(kaifPerSecond, puffEfficiency, strength);

                if (isCompatible) {
                    String essences = itemHandler.getStackInSlot(1).getOrDefault(ModDataComponents.ESSENCE_TYPE.get(), "");
                    // The tail of the bowl sometimes costs a point of kaif.
                    if (smokingStage == HookahLogic.SmokingStage.TAIL && level.random.nextFloat() < 0.25f) {
                        PlayerKaifData.subtractKaif(player, 1);
                    } else {
                        // Citrus together with mint halves the kaif
                        int flavorBaseKaif = (PuffEffects.containsCitrus(essences) && essences.contains("mint"))
                                ? Math.max(1, adjustedKaif / 2)
                                : Math.max(1, adjustedKaif);
                        // The player's flavor preference can raise, lower or flip the amount; zero
                        // applies nothing.
                        int flavorAdjustedKaif = PlayerFlavorPreferenceData.adjustKaif(player, burningRow(), flavorBaseKaif, !layers.fresh());
                        if (flavorAdjustedKaif > 0) {
                            PlayerKaifData.addKaif(player, flavorAdjustedKaif);
                        } else if (flavorAdjustedKaif < 0) {
                            PlayerKaifData.subtractKaif(player, -flavorAdjustedKaif);
                        }
                    }
                } else {
                    // An incompatible mix takes the full configured rate and applies nausea.
                    PlayerKaifData.subtractKaif(player, kaifPerSecond);
                    PuffEffects.nauseaFromNegativeKaif((ServerPlayer) player);
                }
            }
            playerKaifAccumulators.put(player.getUUID(), 0);
        }

        return true;
    }

    // === Golem puffs ===

    /**
     * One golem puff: burns coals and tobacco like a player puff, but only while the
     * hookah is smoldering and has a calloud.
     */
    public boolean golemPuff(UUID golem) {
        // Needs a server level, a smoldering hookah and a calloud; a golem puff does no air, cast,
        // counter or kaif work.
        ItemStack calloudStack = itemHandler.getStackInSlot(0);
        if (level == null || level.isClientSide() || !isSmoldering() || !(calloudStack.getItem() instanceof CalloudItem)) {
            return false;
        }

        ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
                ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(), List.of()));
        zone.noteGolemPuff(golem, level.getGameTime());
        // Recording the tick stops idle coal decay from running on the same tick as this puff.
        golemPuffedAt = level.getGameTime();
        burnCoals(calloudStack, calloudData);
        // A null player means no overheat warning, no overdose record and no layer burn; the tail
        // warning falls back to the last smoker.
        burnTobacco(calloudData.totalHeat(), heatThreshold(), null);
        return true;
    }

    // Each golem exhale counts down one warmup puff and signals the peak when reached.
    public void golemExhaled(@Nullable ServerPlayer owner) {
        // Does nothing once warmup is finished, so extra golem exhales past peak change nothing.
        if (level == null || warmupPuffsRemaining <= 0) {
            return;
        }
        warmupPuffsRemaining--;
        needsSync = true;
        setChanged();
        if (warmupPuffsRemaining <= 0 && atPeak()) {
            if (owner != null) {
                HookahSignals.peak(owner, top());
            } else {
                // With no owner to tell, the peak signal goes to the level at the bowl's top.
                HookahSignals.peak((ServerLevel) level, top());
            }
        }
    }

    // Burn down charcoal pieces by one tick per puff; a diffuser skips every other tick.
    private void burnCoals(ItemStack calloudStack, ModDataComponents.CalloudData calloudData) {
        // Burn is 1 per puff tick, 0 for a calloud that burns forever, and 0 on even game ticks
        // with a diffuser fitted, which halves coal use.
        int coalBurn = (((CalloudItem) calloudStack.getItem()).burnsForever()
                || (hasDiffuser() && level.getGameTime() % 2 == 0)) ? 0 : 1;

        List<ModDataComponents.CharcoalData> newCharcoals = new ArrayList<>();
        boolean anyRemoved = false;
        for (ModDataComponents.CharcoalData cd : calloudData.charcoals()) {
            // A coal that reaches zero ticks is dropped from its list and marks the calloud as
            // changed; loose and stacked coals follow the same rule.
            int newRemaining = Math.max(0, cd.remainingTicks() - coalBurn);
            if (newRemaining > 0) {
                newCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), newRemaining, cd.heatingProgress()));
            } else {
                anyRemoved = true;
            }
        }
        List<ModDataComponents.CharcoalData> newStackedCharcoals = new ArrayList<>();
        for (ModDataComponents.CharcoalData cd : calloudData.stackedCharcoals()) {
            int newRemaining = Math.max(0, cd.remainingTicks() - coalBurn);
            if (newRemaining > 0) {
                newStackedCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), newRemaining, cd.heatingProgress()));
            } else {
                anyRemoved = true;
            }
        }
        // With no burn and no coal removed the item is left alone, so no sync is triggered.
        if (anyRemoved || coalBurn > 0) {
            calloudStack.set(ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(newCharcoals, newStackedCharcoals));
            needsSync = true;
        }
    }

    private void burnTobacco(float totalHeat, float threshold, @Nullable Player player) {
        // An empty bowl burns nothing and gives no overheat effects.
        if (totalTobaccoWeight <= 0) return;
        boolean overheat = totalHeat > HookahLogic.overheatLine(threshold);
        // Overheat: ember burst above the overheat line, which scales with the heat threshold.
        if (overheat && level instanceof ServerLevel serverLevel && level.getGameTime() % 10 == 0) {
            // Ember burst: flame + small smoke puff over bowl to signal overheat
            serverLevel.sendParticles(ParticleTypes.FLAME,
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.0,
                    worldPosition.getZ() + 0.5,
                    4, 0.2, 0.15, 0.2, 0.02);
            serverLevel.sendParticles(ParticleTypes.LARGE_SMOKE,
                    worldPosition.getX() + 0.5,
                    worldPosition.getY() + 1.1,
                    worldPosition.getZ() + 0.5,
                    2, 0.15, 0.1, 0.15, 0.01);
            level.playSound(null, worldPosition, SoundEvents.FIRE_EXTINGUISH, SoundSource.BLOCKS, 0.2f, 0.7f);
        }
        if (player instanceof ServerPlayer smoker) {
            // Only player puffs update the warning flag, so the player is warned once per overheat
            // and again only after cooling below the line.
            if (overheat && !overheatWarned) {
                HookahSignals.overheat(smoker);
            }
            overheatWarned = overheat;
        }
        // Burned slots are added to the remaining grams so the burn rate is based on the bowl's
        // full slot count and not just what is left.
        int burnedSlots = cachedBowlContents != null ? cachedBowlContents.burnedSlots().size() : 0;
        burnAccumulator += HookahLogic.burnPerTick(totalHeat, threshold,
                totalTobaccoWeight / TOBACCO_TICKS_PER_GRAM + burnedSlots);
        // Fractional burn carries over: at 0.4 per tick the accumulator reads 0.4, 0.8, then 1.2,
        // consumes 1 unit and keeps 0.2.
        int consumption = (int) burnAccumulator;
        burnAccumulator -= consumption;

        if (consumption > 0) {
            consume(consumption, player);
        }
    }

    // Sync the bowl item/cached bowl state once tobacco has been burned for this puff.
    private void afterTobaccoConsumed(ItemStack bowlItem) {
        // When the weight reaches zero, every filled slot left is burned at once, because the
        // per-gram diff in updateBowlItemDuringConsumption would miss a partial last gram.
        if (totalTobaccoWeight == 0) {
            if (!bowlItem.isEmpty() && bowlItem.is(ModItems.HOOKAH_BOWL.get())) {
                ModDataComponents.HookahBowlContents currentContents = bowlItem.getOrDefault(
                        ModDataComponents.HOOKAH_BOWL_CONTENTS.get(),
                        new ModDataComponents.HookahBowlContents(List.of(), java.util.Map.of(), java.util.Set.of(), false));
                if (currentContents.slotAssignments().isEmpty() && currentContents.burnedSlots().isEmpty()) {
                    bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), ModDataComponents.HookahBowlContents.cleared());
                    cachedBowlContents = null;
                } else {
                    while (!currentContents.slotAssignments().isEmpty()) {
                        currentContents = currentContents.burnLastSlot();
                    }
                    // A bowl with no burned slots left after that is written back as cleared;
                    // otherwise its burned layout is kept.
                    if (currentContents.burnedSlots().isEmpty()) {
                        bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), ModDataComponents.HookahBowlContents.cleared());
                        cachedBowlContents = null;
                    } else {
                        bowlItem.set(ModDataComponents.HOOKAH_BOWL_CONTENTS.get(), currentContents);
                        cachedBowlContents = currentContents;
                    }
                }
            }
            lastGramsCount = 0;
        } else {
            updateBowlItemDuringConsumption();
        }
        // Set even when the item did not change, so the next tick syncs the new weight.
        needsSync = true;
    }

    // Server-only: each tick, (re)try one puff for every connected pipe still flagged puffing.
    public static void tick(Level level, BlockPos pos, BlockState state, HookahBlockEntity blockEntity) {
        // Server only; clients get state from sync packets.
        if (level.isClientSide()) return;

        // Track whether any player is currently inhaling so idle coal decay can be skipped
        boolean isAnyPuffing = false;

        // Remove stale connections
        Set<HookahConnectionEntity> connectionsToRemove = new HashSet<>();
        // Walks a copy because tryPuff can end a pull, and that removes the connection from the
        // set.
        for (HookahConnectionEntity connection : new ArrayList<>(blockEntity.activeConnections)) {
            // A connection that was removed or moved to another level is dropped without any
            // stopPuffing effects.
            if (connection.isRemoved() || connection.level() != level) {
                connectionsToRemove.add(connection);
                continue;
            }
            if (!connection.isPuffing()) continue;
            isAnyPuffing = true;
            UUID connUUID = connection.getAttachedPlayerUUID();
            Player player = connUUID != null ? level.getPlayerByUUID(connUUID) : null;
            // A puffing connection whose player is not online as a server player is dropped.
            if (player instanceof ServerPlayer) {
                blockEntity.tryPuff(player);
            } else {
                connectionsToRemove.add(connection);
            }
        }

        // Clean up data for removed connections
        for (HookahConnectionEntity removed : connectionsToRemove) {
            UUID uuid = removed.getAttachedPlayerUUID();
            if (uuid != null) {
                blockEntity.playerPuffDurations.remove(uuid);
                blockEntity.playerAirConsumed.remove(uuid);
                blockEntity.playerKaifAccumulators.remove(uuid);
                blockEntity.playerPuffEfficiencyAccumulators.remove(uuid);
            }
        }

        blockEntity.activeConnections.removeAll(connectionsToRemove);

        // Idle coal cooling once neither a player nor a golem has puffed recently
        if (!isAnyPuffing && blockEntity.golemPuffedAt != level.getGameTime()
                && !blockEntity.zone.puffedWithin(level.getGameTime(), 600)) {
            blockEntity.idleCoalDecay();
        }

        // Every 10 ticks: update the smoke zone and the ready chime
        if (level.getGameTime() % 10 == 0 && level instanceof ServerLevel serverLevel) {
            boolean smoldering = blockEntity.isSmoldering();
            blockEntity.zone.tick(serverLevel, pos, smoldering,
                    blockEntity instanceof ModularHookahBlockEntity,
                    blockEntity.zoneFlavor(),
                    SmokeColorUtil.colorForContents(blockEntity.burningRow()));
            // The just-filled chime: Cold -> smoldering, once
            if (smoldering && Boolean.FALSE.equals(blockEntity.wasReady)) {
                HookahSignals.ready(serverLevel, blockEntity.top());
            }
            blockEntity.wasReady = smoldering;
        }

        // Sync clients only when the rendered data changed.
        if (!blockEntity.isHookahPuffDataDirty()) return;
        blockEntity.syncHookahPuffDataToTrackingClients();
    }

    // The last smoker's cooling perk scales idle coal cooling.
    private float smokerCooling() {
        // With no recorded smoker or no level the multiplier is 1.0; otherwise Perk gets whatever
        // player lookup returns for that UUID.
        return lastSmoker != null && level != null
                ? Perk.coolingMultiplier(level.getPlayerByUUID(lastSmoker))
                : 1.0f;
    }

    // Passive coal cooling while idle; spent coals that have cooled down are removed.
    // Coals that burn forever never cool down.
    private void idleCoalDecay() {
        ItemStack calloudStack = itemHandler.getStackInSlot(0);
        // Forever-burning calloud coals never cool, and a calloud with no coals is left untouched.
        if (!(calloudStack.getItem() instanceof CalloudItem calloud) || calloud.burnsForever()) return;

        ModDataComponents.CalloudData calloudData = calloudStack.getOrDefault(
                ModDataComponents.CALLOUD_CONTENTS.get(), new ModDataComponents.CalloudData(List.of(), List.of()));
        if (calloudData.charcoals().isEmpty() && calloudData.stackedCharcoals().isEmpty()) return;

        List<ModDataComponents.CharcoalData> newCharcoals = new ArrayList<>();
        List<ModDataComponents.CharcoalData> newStackedCharcoals = new ArrayList<>();
        boolean anyChanged = false;

        for (ModDataComponents.CharcoalData cd : calloudData.charcoals()) {
            float newProgress = cd.heatingProgress();
            if (newProgress > 0.0f) {
                // A coal with a max of 1200 ticks and a multiplier of 1.0 loses 100 / 6000 =
                // 0.0167 progress per idle tick, and never drops below 0.
                float coolingPerTick = 100.0f / (cd.size().getMaxTicks() * CALLOUD_IDLE_COOLING_FACTOR)
                        * smokerCooling();
                newProgress = Math.max(0.0f, newProgress - coolingPerTick);
            }
            // A spent coal is removed only once it has fully cooled, so it keeps giving heat while
            // it cools.
            if (cd.remainingTicks() <= 0 && !(newProgress > 0.0f)) {
                anyChanged = true;
                continue;
            }
            if (newProgress != cd.heatingProgress()) anyChanged = true;
            newCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), cd.remainingTicks(), newProgress));
        }

        for (ModDataComponents.CharcoalData cd : calloudData.stackedCharcoals()) {
            float newProgress = cd.heatingProgress();
            if (newProgress > 0.0f) {
                float coolingPerTick = 100.0f / (cd.size().getMaxTicks() * CALLOUD_IDLE_COOLING_FACTOR)
                        * smokerCooling();
                newProgress = Math.max(0.0f, newProgress - coolingPerTick);
            }
            if (cd.remainingTicks() <= 0 && !(newProgress > 0.0f)) {
                anyChanged = true;
                continue;
            }
            if (newProgress != cd.heatingProgress()) anyChanged = true;
            newStackedCharcoals.add(new ModDataComponents.CharcoalData(cd.size(), cd.remainingTicks(), newProgress));
        }

        // The calloud is rewritten only when a coal cooled or was removed.
        if (anyChanged) {
            calloudStack.set(ModDataComponents.CALLOUD_CONTENTS.get(),
                    new ModDataComponents.CalloudData(newCharcoals, newStackedCharcoals));
            setChanged();
        }
    }

    // Set true on any state change so the next tick ships a sync packet even with heat unchanged.
    private boolean needsSync = false;

    // True when the values that feed rendering changed since the last sync, or a
    // change callback fired.
    private boolean isHookahPuffDataDirty() {
        // Heat counts as changed only past 0.01, so tiny float drift does not trigger a sync each
        // tick.
        float currentHeat = getTotalHeat();
        int currentCharcoalCount = getCharcoalCount();
        return needsSync
                || Math.abs(lastSyncedTotalHeat - currentHeat) > 0.01f
                || lastSyncedCharcoalCount != currentCharcoalCount
                || lastSyncedTotalTobaccoWeight != totalTobaccoWeight
                || !Objects.equals(lastSyncedBowlContents, cachedBowlContents);
    }

    // Last synced / known value for comparison
    private float lastSyncedTotalHeat = -1.0f;
    private int lastSyncedCharcoalCount = -1;
    private int lastSyncedTotalTobaccoWeight = Integer.MIN_VALUE;
    @Nullable
    private ModDataComponents.HookahBowlContents lastSyncedBowlContents = null;

    private PacketHookahPuffData createHookahPuffDataPacket() {
        // The charcoal count is watched for changes but not sent; clients get heat, weight, warmup
        // and bowl contents.
        return new PacketHookahPuffData(
                worldPosition,
                getTotalHeat(),
                totalTobaccoWeight,
                warmupPuffsRemaining,
                cachedBowlContents
        );
    }

    private void markHookahPuffDataSynced() {
        // Records what was just sent and clears needsSync, so a change must happen again before
        // the next send.
        lastSyncedTotalHeat = getTotalHeat();
        lastSyncedCharcoalCount = getCharcoalCount();
        lastSyncedTotalTobaccoWeight = totalTobaccoWeight;
        lastSyncedBowlContents = cachedBowlContents;
        needsSync = false;
    }

    private void syncHookahPuffDataToTrackingClients() {
        // setChanged runs before the send so the changed state is also saved.
        setChanged();
        ModPackets.sendToClientsTrackingBlock(createHookahPuffDataPacket(), this);
        markHookahPuffDataSynced();
    }

    public void syncHookahPuffDataToPlayer(ServerPlayer player) {
        // Sends only to one player and does not count as a sync, so the dirty tracking for all
        // clients is left as it was.
        PacketDistributor.sendToPlayer(player, createHookahPuffDataPacket());
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);

        // The derived tobacco state is not saved apart from the weight, because loading rebuilds
        // it from the bowl item.
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("TotalTobaccoWeight", totalTobaccoWeight);
        tag.putInt("WarmupPuffsRemaining", warmupPuffsRemaining);
        tag.putInt("FlaskCharges", flaskCharges);
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);

        // The bowl slot is checked and read explicitly below, so the tobacco state is rebuilt from
        // the loaded bowl.
        itemHandler.deserializeNBT(registries, tag.getCompound("inventory"));
        // Data without the key starts a full 10-puff warmup; flask charges read 0 when missing.
        warmupPuffsRemaining = tag.contains("WarmupPuffsRemaining") ? tag.getInt("WarmupPuffsRemaining") : 10;
        flaskCharges = tag.getInt("FlaskCharges");

        ItemStack slot1Item = itemHandler.getStackInSlot(1);
        if (!slot1Item.isEmpty() && slot1Item.is(ModItems.HOOKAH_BOWL.get())) {
            readBowlContents(slot1Item);
            // readBowlContents has just set the weight to a full bowl. A saved weight replaces it
            // so that a partly smoked bowl resumes where it was. With 4 filled slots the cap is
            // 1249, so a saved 1400 loads as 1249 and a saved 1130 stays 1130.
            if (tag.contains("TotalTobaccoWeight")) {
                // Clamp to the bowl's filled-slot count plus the partial gram that rounding down leaves in the bowl.
                totalTobaccoWeight = Math.max(0, Math.min(tag.getInt("TotalTobaccoWeight"),
                        cachedBowlContents == null ? 0 : (cachedBowlContents.filledSlotCount() + 1) * TOBACCO_TICKS_PER_GRAM - 1));
            }
        } else if (!slot1Item.isEmpty()) {
            // A non-bowl item in the bowl slot is logged and removed; setting the slot empty also
            // clears the bowl state through the handler override.
            LOGGER.warn("Legacy non-bowl item in slot 1 at {}, clearing", worldPosition);
            itemHandler.setStackInSlot(1, ItemStack.EMPTY);
            clearBowlState();
        }
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        // The client tag carries the inventory, weight and warmup, but not flask charges.
        CompoundTag tag = new CompoundTag();
        // Include inventory for client rendering (slot 1 contains bowl item with contents)
        tag.put("inventory", itemHandler.serializeNBT(registries));
        tag.putInt("TotalTobaccoWeight", totalTobaccoWeight);
        tag.putInt("WarmupPuffsRemaining", warmupPuffsRemaining);
        return tag;
    }

    @Nullable
    @Override
    public Packet<ClientGamePacketListener> getUpdatePacket() {
        // The packet takes its data from getUpdateTag.
        return ClientboundBlockEntityDataPacket.create(this);
    }

    public void drops() {
        // The stacks are placed into a SimpleContainer only so Containers.dropContents can spawn
        // them at this position.
        SimpleContainer inventory = new SimpleContainer(itemHandler.getSlots());
        for (int i = 0; i < itemHandler.getSlots(); i++) {
            inventory.setItem(i, itemHandler.getStackInSlot(i));
        }
        Containers.dropContents(this.level, this.worldPosition, inventory);
    }

    @Override
    public Component getDisplayName() {
        return Component.translatable("container.quasium.hookah");
    }

    @Nullable
    @Override
    public AbstractContainerMenu createMenu(int containerId, Inventory playerInventory, Player player) {
        // The menu gets this block entity, so it works on the live item handler.
        return new HookahMenu(containerId, playerInventory, this);
    }


}
