package net.norralix.quasium.draft;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.norralix.quasium.Config;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * One connected run of smoke pipes with the machines wired into it.
 *
 * <p>Every tick the draft produced by the endpoints fills a buffer, limited by
 * the weakest pipe tier, and consumers are supplied from it. Once a second
 * notes are pulled from suppliers into the cargo and delivered to sinks, up to
 * the bottleneck's note budget.</p>
 */
public final class DraftNetwork {
    /**
     * The search in build stops once this many positions are known. One pipe's six neighbours can
     * push the count slightly past it, and queued pipes that were never visited still count toward
     * capacity.
     */
    private static final int MAX_PIPES = 4096;

    /** A machine touching the pipe, with the side of it that faces the pipe. */
    public record Endpoint(BlockPos pos, Direction side, int distance, @Nullable NoteType filter, @Nullable BlockPos group) {}

    private final Set<BlockPos> pipes;
    private final List<BlockPos> glassPipes;
    private final PipeTier bottleneck;
    private final List<Endpoint> endpoints;

    private final EnumMap<NoteType, Integer> cargo = new EnumMap<>(NoteType.class);
    /** Draft banked but not yet drawn. */
    private float buffer;
    private boolean draftedThisSecond;

    // Readings from the last tick, kept for whatever wants to show them.
    private int lastProduction;
    private int lastDemand;
    private float lastEfficiency;

    // What the glass is currently showing.
    private int flowColor = 0xDDDDDD;
    private float flowLoad;

    private DraftNetwork(Set<BlockPos> pipes, List<BlockPos> glassPipes, PipeTier bottleneck, List<Endpoint> endpoints) {
        this.pipes = pipes;
        this.glassPipes = glassPipes;
        this.bottleneck = bottleneck;
        this.endpoints = endpoints;
    }

    /**
     * Breadth-first from the seed, so each pipe's distance is its fewest hops from the seed. A
     * seed that is not a pipe yields a network holding only that position.
     */
    static DraftNetwork build(ServerLevel level, BlockPos seed) {
        Map<BlockPos, Integer> distance = new HashMap<>();
        ArrayDeque<BlockPos> queue = new ArrayDeque<>();
        List<BlockPos> glass = new ArrayList<>();
        List<Endpoint> endpoints = new ArrayList<>();
        // Starts at QUASIUM and is only ever lowered, by each visited pipe, through
        // PipeTier.weaker.
        PipeTier bottleneck = PipeTier.QUASIUM;

        distance.put(seed.immutable(), 0);
        queue.add(seed.immutable());

        while (!queue.isEmpty() && distance.size() <= MAX_PIPES) {
            BlockPos pos = queue.poll();
            BlockState state = level.getBlockState(pos);
            if (!(state.getBlock() instanceof SmokePipeBlock pipe)) {
                continue;
            }
            bottleneck = PipeTier.weaker(bottleneck, pipe.tier());
            if (pipe.tier() == PipeTier.GLASS) {
                glass.add(pos);
            }
            int depth = distance.get(pos);

            for (Direction direction : Direction.values()) {
                // Only sides that the pipe's connection property marks as open are followed.
                if (!state.getValue(PipeBlock.PROPERTY_BY_DIRECTION.get(direction))) {
                    continue;
                }
                BlockPos next = pos.relative(direction);
                // Neighbours in unloaded chunks are neither joined nor recorded as endpoints.
                if (!level.isLoaded(next)) {
                    continue;
                }
                BlockState nextState = level.getBlockState(next);
                if (nextState.getBlock() instanceof SmokePipeBlock nextPipe) {
                    // Non-conducting pipes are neither joined nor taken as endpoints. putIfAbsent
                    // keeps each pipe's first, and so shortest, distance and queues the pipe only
                    // once.
                    if (nextPipe.conducts(nextState) && distance.putIfAbsent(next, depth + 1) == null) {
                        queue.add(next);
                    }
                    continue;
                }
                BlockEntity entity = level.getBlockEntity(next);
                if (entity instanceof DraftNode || entity instanceof NoteNode) {
                    // One entry per pipe face touching a machine, so a machine beside two pipes
                    // appears twice. Distance is the touching pipe's depth, and group is that pipe
                    // when it splits.
                    endpoints.add(new Endpoint(next, direction.getOpposite(), depth, pipe.filterNote(state), pipe.splits() ? pos : null));
                }
            }
        }
        // Nearest first, so in tick the closest entry for a machine is the one that claims it in
        // served, and it also wins delivery ties.
        endpoints.sort(Comparator.comparingInt(Endpoint::distance));
        return new DraftNetwork(new HashSet<>(distance.keySet()), glass, bottleneck, endpoints);
    }

    public Set<BlockPos> pipes() {
        return pipes;
    }

    List<BlockPos> glassPipes() {
        return glassPipes;
    }

    public PipeTier bottleneck() {
        return bottleneck;
    }

    public List<Endpoint> endpoints() {
        return endpoints;
    }

    public int lastProduction() {
        return lastProduction;
    }

    public int lastDemand() {
        return lastDemand;
    }

    public float lastEfficiency() {
        return lastEfficiency;
    }

    /** Draft this network is holding in its buffer. */
    public float buffer() {
        return buffer;
    }

    public Map<NoteType, Integer> cargo() {
        return cargo;
    }

    int flowColor() {
        return flowColor;
    }

    float flowLoad() {
        return flowLoad;
    }

    public int capacity() {
        return Config.DRAFT_BUFFER_PER_PIPE.getAsInt() * pipes.size();
    }

    public int cargoCapacity() {
        return Config.CARGO_ML_PER_PIPE.getAsInt() * pipes.size();
    }

    public int cargoTotal() {
        return cargo.values().stream().mapToInt(Integer::intValue).sum();
    }

    /** Snapshot of the buffered draft and cargo, handed on when the network dissolves. */
    Carry carry() {
        // The cargo map is copied, so later changes to this network do not alter the snapshot.
        return new Carry(buffer, new EnumMap<>(cargo));
    }

    record Carry(float buffer, Map<NoteType, Integer> cargo) {
    }

    /** Takes over a dissolved network's buffer, up to capacity, and its cargo. */
    void absorb(Carry carry) {
        // Only the buffer is capped. Merged cargo can exceed cargoCapacity, which leaves room
        // negative and stops pulls until the cargo drains.
        buffer = Math.min(capacity(), buffer + carry.buffer());
        carry.cargo().forEach((note, ml) -> cargo.merge(note, ml, Integer::sum));
    }

    /**
     * Runs once per server tick: gathers production and demand from the
     * endpoints and tells consumers how well they were supplied.
     */
    void tick(ServerLevel level, Set<BlockPos> served) {
        List<Live> live = new ArrayList<>();
        int produced = 0;
        int demanded = 0;

        for (Endpoint endpoint : endpoints) {
            // served is shared by all networks in this level tick, so a machine reachable from
            // several endpoints or networks is handled only by the first to reach it.
            if (!level.isLoaded(endpoint.pos()) || !served.add(endpoint.pos())) {
                continue;
            }
            BlockEntity entity = level.getBlockEntity(endpoint.pos());
            if (entity == null || entity.isRemoved()) {
                continue;
            }
            int demand = 0;
            if (entity instanceof DraftNode node) {
                produced += Math.max(0, node.draftOutput(endpoint.side()));
                demand = Math.max(0, node.draftDemand(endpoint.side()));
                demanded += demand;
            }
            // Note-only nodes are kept with zero demand for the cargo step.
            live.add(new Live(endpoint, entity, demand));
        }

        // Fill the buffer with what the bottleneck lets through, then supply consumers.
        int cap = bottleneck.draftPerSecond();
        // Rates are per second, and a second is 20 ticks: producing 300 against a cap of 200 adds
        // 10 per tick.
        float inflow = Math.min(produced, cap) / 20f;
        buffer = Math.min(buffer + inflow, capacity());

        float want = demanded / 20f;
        float drawable = Math.min(buffer, cap / 20f);
        // Example: a demand of 300 gives want 15, and with 10 drawable every consumer gets 0.667.
        // No demand gives 0, not 1.
        float efficiency = want <= 0 ? 0 : Math.min(1f, drawable / want);
        for (Live entry : live) {
            if (entry.demand() > 0 && entry.entity() instanceof DraftNode node) {
                node.draftSupplied(entry.endpoint().side(), efficiency);
            }
        }

        // Spend what was supplied.
        buffer = Math.max(0, buffer - want * efficiency);

        lastProduction = produced;
        lastDemand = demanded;
        lastEfficiency = efficiency;
        // Any inflow during the second allows notes to be pulled into cargo at the next 20-tick
        // boundary.
        if (inflow > 0) {
            draftedThisSecond = true;
        }

        // The flag is cleared after cargo moves, so each second is judged on its own draft.
        if (level.getGameTime() % 20 == 0) {
            moveCargo(live);
            draftedThisSecond = false;
        }
    }

    /**
     * Moves notes, up to the bottleneck's budget per second. Without draft in
     * the last second only storage feeds consumers.
     */
    private void moveCargo(List<Live> live) {
        // Reset first so that a second with nothing moved reports zero load and sends no flow
        // update.
        flowLoad = 0;
        int budget = bottleneck.notesPerSecond();
        // Without draft nothing is pulled or delivered, and the cargo stays where it is.
        if (!draftedThisSecond) {
            feedFromStorage(live, budget);
            return;
        }

        // Pull notes from non-storage suppliers into the cargo.
        int room = cargoCapacity() - cargoTotal();
        int pulled = 0;
        for (Live entry : live) {
            if (!(entry.entity() instanceof NoteNode node) || node.isStorage()) {
                continue;
            }
            // Loops over a copy, so the loop is unaffected if takeNote changes the supply map.
            for (var offer : List.copyOf(node.noteSupply().entrySet())) {
                // Each pull is limited by the offer, the free cargo room and the unspent budget. A
                // zero offer also ends the scan of that node's remaining offers.
                int wanted = Math.min(offer.getValue(), Math.min(room, budget - pulled));
                if (wanted <= 0) {
                    break;
                }
                int taken = node.takeNote(offer.getKey(), wanted);
                if (taken > 0) {
                    cargo.merge(offer.getKey(), taken, Integer::sum);
                    room -= taken;
                    pulled += taken;
                }
            }
        }

        // Deliver the cargo to sinks, mixing the flow color from what was sent.
        int delivered = 0;
        long red = 0;
        long green = 0;
        long blue = 0;
        // Note types are served in declaration order, so earlier types use up the budget first.
        // Pulling and delivering each get the full budget.
        for (NoteType note : NoteType.values()) {
            int amount = cargo.getOrDefault(note, 0);
            if (amount <= 0 || delivered >= budget) {
                continue;
            }
            int sent = deliver(note, Math.min(amount, budget - delivered), live);
            if (sent <= 0) {
                continue;
            }
            if (sent >= amount) {
                cargo.remove(note);
            } else {
                cargo.put(note, amount - sent);
            }
            delivered += sent;
            // Channels are weighted by the amount sent: 30 of 0xFF0000 and 10 of 0x0000FF average
            // to 0xBF003F.
            red += (long) (note.color() >> 16 & 0xFF) * sent;
            green += (long) (note.color() >> 8 & 0xFF) * sent;
            blue += (long) (note.color() & 0xFF) * sent;
        }

        // Spend the rest of the budget feeding consumers from storage.
        int fed = feedFromStorage(live, budget - delivered);

        int moved = delivered + fed;
        // The color changes only when cargo was delivered. Feeding from storage alone keeps the
        // previous color.
        if (moved > 0 && delivered > 0) {
            flowColor = ((int) (red / delivered) << 16) | ((int) (green / delivered) << 8) | (int) (blue / delivered);
        }
        // Math.max(1, budget) avoids dividing by zero when the budget is zero.
        flowLoad = Math.min(1f, (float) Math.max(pulled, moved) / Math.max(1, budget));
    }

    /**
     * Tops up non-storage consumers with a note priority of at least one from
     * connected storage. Returns the amount moved.
     */
    private int feedFromStorage(List<Live> live, int budget) {
        int fed = 0;
        // The budget is checked per consumer, so within one consumer each note asks only for what
        // remains of the budget.
        for (Live consumer : live) {
            if (fed >= budget || !(consumer.entity() instanceof NoteNode sink)
                    || sink.isStorage() || sink.notePriority() < 1) {
                continue;
            }
            for (NoteType note : NoteType.values()) {
                NoteType filter = consumer.endpoint().filter();
                if (filter != null && filter != note) {
                    continue;
                }
                // A simulated accept: how much of this note the sink can take within the remaining
                // budget.
                int need = sink.acceptNote(note, budget - fed, true);
                for (Live store : live) {
                    if (need <= 0) {
                        break;
                    }
                    if (!(store.entity() instanceof NoteNode storage) || !storage.isStorage()) {
                        continue;
                    }
                    int taken = storage.takeNote(note, need);
                    if (taken <= 0) {
                        continue;
                    }
                    int accepted = sink.acceptNote(note, taken, false);
                    if (accepted < taken) {
                        // Whatever the sink refuses goes back into the storage it came from.
                        storage.acceptNote(note, taken - accepted, false);
                    }
                    need -= accepted;
                    fed += accepted;
                }
            }
        }
        return fed;
    }

    /**
     * Delivers to sinks by priority, then distance. Sinks hanging off the same
     * splitting pipe form a group and share evenly before any leftover goes to
     * them in order.
     */
    private int deliver(NoteType note, int amount, List<Live> live) {
        List<Live> sinks = new ArrayList<>();
        for (Live entry : live) {
            NoteType filter = entry.endpoint().filter();
            if (entry.entity() instanceof NoteNode && (filter == null || filter == note)) {
                sinks.add(entry);
            }
        }
        // Highest priority first, then nearest. Sorting by group position places sinks of one
        // splitter next to each other, with ungrouped sinks first, but only among sinks tied on
        // priority and distance.
        sinks.sort(Comparator.<Live>comparingInt(entry -> -priority(entry, note))
                .thenComparingInt(entry -> entry.endpoint().distance())
                .thenComparingLong(entry -> entry.endpoint().group() == null ? Long.MIN_VALUE : entry.endpoint().group().asLong()));

        int left = amount;
        for (int index = 0; index < sinks.size() && left > 0; ) {
            // Collect the run of sinks sharing this splitter.
            BlockPos group = sinks.get(index).endpoint().group();
            int end = index + 1;
            // A null group makes a run of one.
            while (group != null && end < sinks.size() && group.equals(sinks.get(end).endpoint().group())) {
                end++;
            }
            List<Live> members = sinks.subList(index, end);
            // Example: 10 left over 3 members gives 3 each, and the second pass hands the last 1
            // to the first member with room. With fewer left than members, each gets 1 until the
            // amount runs out.
            int share = Math.max(1, left / members.size());
            for (Live member : members) {
                if (left <= 0) {
                    break;
                }
                left -= ((NoteNode) member.entity()).acceptNote(note, Math.min(share, left), false);
            }
            for (Live member : members) {
                if (left <= 0) {
                    break;
                }
                left -= ((NoteNode) member.entity()).acceptNote(note, left, false);
            }
            index = end;
        }
        return amount - left;
    }

    private static int priority(Live entry, NoteType note) {
        // An endpoint whose filter matches the note ranks 2, ahead of the node's own priority.
        if (entry.endpoint().filter() == note) {
            return 2;
        }
        return ((NoteNode) entry.entity()).notePriority();
    }

    private record Live(Endpoint endpoint, BlockEntity entity, int demand) {
    }
}
