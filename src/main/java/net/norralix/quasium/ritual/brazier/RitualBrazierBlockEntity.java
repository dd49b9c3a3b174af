package net.norralix.quasium.ritual.brazier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.HolderLookup;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.norralix.quasium.Config;
import net.norralix.quasium.block.entity.HookahBlockEntity;
import net.norralix.quasium.draft.DraftNode;
import net.norralix.quasium.entity.HookahConnectionEntity;
import net.norralix.quasium.item.HookahPipeItem;
import net.norralix.quasium.magic.SmokeCasting;
import net.norralix.quasium.ritual.RitualConfig;
import net.norralix.quasium.ritual.RitualRegistry;
import net.norralix.quasium.ritual.artifact.QuasiumHarness;

import org.jetbrains.annotations.Nullable;

/**
 * The ritual brazier. It holds a catalyst and a filter, runs a {@link RitualRun} fed by draft
 * from the network, and syncs the beat schedule and the idle preview to clients.
 *
 * <p>While a ritual runs, the block is lit and it demands the recipe's draft rate.
 */
public class RitualBrazierBlockEntity extends HookahBlockEntity implements DraftNode {
    /** Ticks per second. */
    private static final int SECOND = 20;
    /** Flame particles in the ring shown on each beat. */
    private static final int FLARE_SPARKS = 6;
    /** {@link RitualPreview} is checked this often while idle. */
    private static final int PREVIEW_TICKS = 10;
    /** Sentinel: no beat heard yet. */
    private static final long UNHEARD = -1L;

    private ItemStack catalyst = ItemStack.EMPTY;
    private ItemStack filter = ItemStack.EMPTY;
    @Nullable private RitualRun run;
    /** Draft gathered from the cables this tick, spent when the run ticks. */
    private float networkDraft;
    /** Last origin pushed to clients, so {@link #keepBeat} resends only when the origin
     *  moved rather than every second. */
    private long syncedOrigin = Long.MIN_VALUE;

    /** Beat schedule received from the server. */
    @Nullable private RitualPulse pulse;
    /** Last beat already heard, so {@link #clientTick} plays each beat exactly once. */
    private long heardPulse = UNHEARD;

    /** Read-back while nothing is running. Sent to clients, never saved. */
    private RitualPreview preview = RitualPreview.NONE;

    public RitualBrazierBlockEntity(BlockPos pos, BlockState state) {
        super(RitualRegistry.RITUAL_BRAZIER_BE.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, RitualBrazierBlockEntity be) {
        HookahBlockEntity.tick(level, pos, state, be);
        if (level instanceof ServerLevel serverLevel) be.tickRitual(serverLevel);
    }

    /** Client side: plays the pulse sound and a flame ring once for each new beat. */
    public static void clientTick(Level level, BlockPos pos, BlockState state, RitualBrazierBlockEntity be) {
        RitualPulse pulse = be.pulse;
        if (pulse == null) return;
        // The schedule is sampled at game time plus half a tick.
        long due = pulse.lastPulse(level.getGameTime() + 0.5);
        long heard = be.heardPulse;
        // The heard beat is updated before the early return, so a beat that was skipped is never
        // replayed on a later tick.
        be.heardPulse = due;
        // "due < 1" means no beat has fallen yet. An UNHEARD previous value means the schedule was
        // just received, so the beat already due only primes the counter and plays nothing.
        if (due < 1 || due == heard || heard == UNHEARD) return;

        level.playLocalSound(pos, RitualRegistry.RITUAL_PULSE.get(), SoundSource.BLOCKS, 0.8f, 1.0f, false);
        for (int i = 0; i < FLARE_SPARKS; i++) {
            double angle = 2 * Math.PI * i / FLARE_SPARKS;
            level.addParticle(ParticleTypes.FLAME,
                    pos.getX() + 0.5 + Math.cos(angle) * 0.25, pos.getY() + 0.75,
                    pos.getZ() + 0.5 + Math.sin(angle) * 0.25, 0, 0.03, 0);
        }
        level.addParticle(ParticleTypes.LAVA, pos.getX() + 0.5, pos.getY() + 0.75, pos.getZ() + 0.5, 0, 0, 0);
    }

    public void tickRitual(ServerLevel level) {
        if (run == null) {
            // Drops draft left over from the tick a run ended, so it never carries into the next
            // run.
            networkDraft = 0f;
            if (getBlockState().getValue(RitualBrazierBlock.LIT)) setLit(false);
            // Read-back that needs nothing from a player: is it assembled, what does it want.
            if (level.getGameTime() % PREVIEW_TICKS == 0) show(RitualPreview.of(level, this));
            return;
        }

        // Each tick's gathered draft is spent exactly once. Draft supplied after this point counts
        // toward the next tick.
        float breath = networkDraft;
        networkDraft = 0f;
        switch (run.tick(level, this, breath)) {
            case DONE -> finish(level, true);
            case BROKEN -> finish(level, false);
            case RUNNING -> keepBeat(level);
            // Any other state needs no action this tick.
            default -> {}
        }
    }

    /** Once a second while running: marks the entity dirty, and resends the beat sync only if
     *  the origin moved. */
    private void keepBeat(ServerLevel level) {
        // The origin is game time minus run ticks. With game time 1000 and 200 run ticks, the
        // origin is 800. It stays fixed while run ticks advance in step with game time, and any
        // drift triggers a resync.
        if (run.ticks() % SECOND != 0) return;
        setChanged();
        if (level.getGameTime() - run.ticks() != syncedOrigin) changed();
    }

    /** Sends the preview to clients only when it changed. */
    private void show(RitualPreview next) {
        if (next.equals(preview)) return;
        preview = next;
        changed();
    }

    void begin(RitualRun started) {
        run = started;
        // Clears the idle read-back, so the next update tag omits it and clients fall back to
        // NONE.
        preview = RitualPreview.NONE;
        setLit(true);
        changed();
    }

    private void finish(ServerLevel level, boolean success) {
        RitualRun ended = run;
        // The run is cleared and its bars hidden before the outcome runs. While the outcome runs,
        // the brazier already reads as idle: not smoldering, with no draft demand.
        run = null;
        ended.hideBars();
        if (success) RitualOutcome.complete(level, this, ended);
        else RitualOutcome.fail(level, this, ended);
        setLit(false);
        changed();
    }

    private void setLit(boolean lit) {
        // Skips the block write when the state already matches, so the idle tick doesn't push an
        // update every tick. The level is null before the entity is placed.
        if (level == null || getBlockState().getValue(RitualBrazierBlock.LIT) == lit) return;
        level.setBlock(worldPosition, getBlockState().setValue(RitualBrazierBlock.LIT, lit), Block.UPDATE_ALL);
    }

    @Nullable
    public RitualRun run() {
        return run;
    }

    /** Beat schedule as last received from the server; only set on clients. */
    @Nullable
    public RitualPulse pulse() {
        return pulse;
    }

    /** Empty while a run is active. */
    public RitualPreview preview() {
        return preview;
    }

    public ItemStack catalyst() {
        return catalyst;
    }

    public void setCatalyst(ItemStack stack) {
        // Stored as a copy, so later changes to the caller's stack don't alter the slot.
        this.catalyst = stack.copy();
        changed();
    }

    public ItemStack filter() {
        return filter;
    }

    public boolean hasFilter() {
        return !filter.isEmpty();
    }

    public void setFilter(ItemStack stack) {
        // Stored as a copy, for the same reason as the catalyst.
        this.filter = stack.copy();
        changed();
    }

    /** Marks the entity dirty and, on the server, pushes a block update to clients. */
    private void changed() {
        setChanged();
        if (level != null && !level.isClientSide) {
            level.sendBlockUpdated(worldPosition, getBlockState(), getBlockState(), Block.UPDATE_CLIENTS);
        }
    }

    /**
     * Whether a brazier within reach of the pedestal is running a ritual that reserves it.
     */
    public static boolean reservedNear(Level level, BlockPos pedestal) {
        // Scans a (2·reach+1)² area over two layers. A reach of 4 gives 9·9·2 = 162 positions.
        int reach = RitualConfig.PEDESTAL_MAX_DISTANCE.getAsInt();
        // Braziers are searched at the pedestal's height and one block above.
        for (BlockPos brazierPos : BlockPos.betweenClosed(pedestal.offset(-reach, 0, -reach),
                pedestal.offset(reach, 1, reach))) {
            if (level.getBlockEntity(brazierPos) instanceof RitualBrazierBlockEntity brazier
                    && brazier.run != null && brazier.run.reserves(pedestal)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Whether {@code player} is rhythming this brazier — holding a pipe while piped to it, or
     * wearing the harness within the link radius of the brazier.
     */
    public boolean beatsWith(ServerPlayer player) {
        if (run == null || level == null) return false;
        // A pipe must be held even on the harness path.
        if (!HookahPipeItem.holdsPipe(player)) return false;
        if (pipedTo(player)) return true;
        // Compared squared to avoid a square root. A radius of 6 allows a squared distance of up
        // to 36.
        double radius = RitualConfig.HARNESS_LINK_RADIUS.getAsInt();
        return QuasiumHarness.worn(player)
                && player.distanceToSqr(worldPosition.getCenter()) <= radius * radius;
    }

    /** Lands a beat given in game time, converted to time within the run. */
    public void pressAt(ServerPlayer player, double gameTime) {
        if (run == null || level == null) return;
        // Converts to run time by subtracting the origin. With origin 800, a beat at 1012.5
        // becomes run tick 212.5.
        press(player, gameTime - (level.getGameTime() - run.ticks()));
    }

    /**
     * Grades a beat against the run. {@code runTick} is the sender's time referenced to the run's
     * start. The result is cued back to the player.
     */
    public RitualRhythm.Beat press(ServerPlayer player, double runTick) {
        if (run == null) return RitualRhythm.Beat.PAUSED;
        RitualRhythm.Beat beat = run.press(player, runTick);
        RitualCues.beat(player, beat);
        return beat;
    }

    private boolean pipedTo(Player player) {
        // Only connections inside the brazier's block box, grown by one block on each side, count.
        return !level.getEntitiesOfClass(HookahConnectionEntity.class, new AABB(worldPosition).inflate(1.0),
                connection -> player.getUUID().equals(connection.getAttachedPlayerUUID())).isEmpty();
    }

    /**
     * Server side only. With no ritual running, the player's puffing connections are released and
     * the player is told why; otherwise the puff is noted in the zone.
     */
    @Override
    public boolean tryPuff(Player player) {
        if (level == null || level.isClientSide) return false;
        if (run == null) {
            release(player, "quasium.ritual.pipe_idle");
            return false;
        }
        zone().notePuff(player.getUUID(), level.getGameTime());
        if (player instanceof ServerPlayer puller) SmokeCasting.drew(puller);
        return true;
    }

    /** Detaches the connections involved and says what happened. */
    private void release(Player player, String reason) {
        for (HookahConnectionEntity connection : level.getEntitiesOfClass(HookahConnectionEntity.class,
                new AABB(worldPosition).inflate(1.0),
                connection -> player.getUUID().equals(connection.getAttachedPlayerUUID())
                        && connection.isPuffing())) {
            // Only connections that are currently puffing are released.
            connection.stopPuffing(this, player);
        }
        player.displayClientMessage(Component.translatable(reason), true);
    }

    /** Smoldering only while a ritual runs. */
    @Override
    public boolean isSmoldering() {
        return run != null;
    }

    @Nullable
    @Override
    public String coldReason() {
        return null;
    }

    /** Always reports a full flask; this block draws from no flask ({@link #useFlaskCharge}). */
    @Override
    public int flaskCharges() {
        return Config.FLASK_MAX_CHARGES.getAsInt();
    }

    /** This block never accepts flask charges. */
    @Override
    public boolean addFlaskCharge() {
        return false;
    }

    @Override
    public boolean useFlaskCharge() {
        return false;
    }

    @Override
    public int draftDemand(Direction side) {
        // Demand is nonzero only while a run is active.
        return run == null ? 0 : run.recipe().rate();
    }

    @Override
    public void draftSupplied(Direction side, float efficiency) {
        // The rate is spread over 20 ticks. A rate of 40 at efficiency 0.5 adds 1.0 per tick.
        if (run != null) networkDraft += run.recipe().rate() * efficiency / SECOND;
    }

    @Override
    public void setRemoved() {
        // Hides the bars so participants don't keep seeing them after the block entity goes away.
        if (run != null) run.hideBars();
        super.setRemoved();
    }

    @Override
    protected void saveAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.saveAdditional(tag, registries);
        writeItems(tag, registries);
        // Only the items and the run are saved. The pulse and the preview travel in the update tag
        // alone.
        if (run != null) tag.put("Run", run.save());
    }

    @Override
    protected void loadAdditional(CompoundTag tag, HolderLookup.Provider registries) {
        super.loadAdditional(tag, registries);
        catalyst = tag.contains("Catalyst") ? ItemStack.parseOptional(registries, tag.getCompound("Catalyst")) : ItemStack.EMPTY;
        filter = tag.contains("Filter") ? ItemStack.parseOptional(registries, tag.getCompound("Filter")) : ItemStack.EMPTY;
        if (tag.contains("Run")) run = RitualRun.load(tag.getCompound("Run"));
        RitualPulse received = tag.contains("Pulse") ? RitualPulse.load(tag.getCompound("Pulse")) : null;
        // A new or missing origin resets the heard beat, so the resync itself plays nothing.
        if (received == null || pulse == null || received.origin() != pulse.origin()) heardPulse = UNHEARD;
        // Assigned after the comparison above, which needs the previous origin.
        pulse = received;
        preview = tag.contains("Preview") ? RitualPreview.load(tag.getCompound("Preview")) : RitualPreview.NONE;
    }

    @Override
    public CompoundTag getUpdateTag(HolderLookup.Provider registries) {
        CompoundTag tag = super.getUpdateTag(registries);
        writeItems(tag, registries);
        // The origin is recomputed from the current game time on every sync.
        if (run != null && level != null) {
            // Recorded so that keepBeat resends only when the origin moves.
            syncedOrigin = level.getGameTime() - run.ticks();
            tag.put("Pulse", new RitualPulse(syncedOrigin, run.recipe().pulseMs(), run.recipe().windowMs()).save());
        }
        // An empty preview is omitted, and loading treats its absence as NONE.
        if (!preview.isEmpty()) tag.put("Preview", preview.save());
        return tag;
    }

    private void writeItems(CompoundTag tag, HolderLookup.Provider registries) {
        // Empty slots are omitted, and loading treats a missing key as EMPTY.
        if (!catalyst.isEmpty()) tag.put("Catalyst", catalyst.save(registries));
        if (!filter.isEmpty()) tag.put("Filter", filter.save(registries));
    }
}
