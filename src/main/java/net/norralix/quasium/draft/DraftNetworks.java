/*
 * Keeps, per dimension, a map from each pipe position to its DraftNetwork, and rebuilds networks
 * lazily. Block changes and chunk loads only add positions to a pending set; the next networkAt
 * call or level tick floods networks from them. Dissolving a network unmaps its pipes, queues them
 * again and parks its buffer and cargo as an orphan, which a rebuilt network covering any of the
 * same pipes absorbs. Each server level tick rebuilds first, then ticks every network with one
 * shared served set, and every 20 ticks sends glass flow to nearby players.
 */
package net.norralix.quasium.draft;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.SectionPos;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.level.ChunkEvent;
import net.neoforged.neoforge.event.level.LevelEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.network.PacketDistributor;
import net.norralix.quasium.network.PipeFlowPacket;

import org.jetbrains.annotations.Nullable;

/**
 * Per-dimension registry of {@link DraftNetwork}s.
 *
 * <p>Networks are rebuilt lazily from pending pipe positions before the next
 * lookup or level tick, and every network is ticked once per level tick.</p>
 */
@EventBusSubscriber(modid = "quasium")
public final class DraftNetworks {
    /**
     * Same 20-tick period as the cargo move in DraftNetwork.tick, and the sync runs after each
     * network's tick, so the packet carries that tick's flowLoad and flowColor.
     */
    private static final int FLOW_SYNC_TICKS = 20;
    /**
     * Compared squared against the first glass pipe: 48 * 48 = 2304.
     */
    private static final double FLOW_VIEW_DISTANCE = 48.0;

    /**
     * Pipes of a dissolved network with its carry; sharing even one pipe with a new network is
     * enough to hand the carry over.
     */
    private record Orphan(Set<BlockPos> pipes, DraftNetwork.Carry carry) {
    }

    private static final class LevelNetworks {
        final Map<BlockPos, DraftNetwork> byPipe = new HashMap<>();
        /**
         * Insertion order fixes tick order, so when networks share an endpoint, the served set
         * gives it to the earliest-built one.
         */
        final Set<DraftNetwork> networks = new LinkedHashSet<>();
        /** Positions to rebuild from before the next lookup or tick. */
        final Set<BlockPos> pending = new HashSet<>();
        /** Buffer and cargo of dissolved networks, absorbed by overlapping rebuilds. */
        final List<Orphan> orphans = new ArrayList<>();
    }

    private static final Map<ResourceKey<Level>, LevelNetworks> LEVELS = new HashMap<>();

    private DraftNetworks() {
    }

    private static LevelNetworks of(ServerLevel level) {
        // Only invalidate and chunk loading create state; networkAt, ticking and endpointChanged
        // use get and return early when it is absent.
        return LEVELS.computeIfAbsent(level.dimension(), key -> new LevelNetworks());
    }

    /**
     * Dissolves the networks at and around a position and queues it and its
     * neighbors for rebuild.
     */
    public static void invalidate(ServerLevel level, BlockPos pos) {
        LevelNetworks state = of(level);
        BlockPos origin = pos.immutable();
        // The origin and all six neighbors are queued and their networks dissolved, since one
        // change can join or split several runs.
        state.pending.add(origin);
        dissolve(state, state.byPipe.get(origin));
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = origin.relative(direction);
            state.pending.add(neighbor);
            dissolve(state, state.byPipe.get(neighbor));
        }
    }

    /**
     * Whether the neighbor's being a node differs from what the pipe's network
     * knows. True when the pipe has no network; false when the neighbor is a pipe.
     */
    static boolean endpointChanged(ServerLevel level, BlockPos pipe, BlockPos neighbor) {
        LevelNetworks state = LEVELS.get(level.dimension());
        DraftNetwork network = state == null ? null : state.byPipe.get(pipe);
        if (network == null) {
            return true;
        }
        // Neighboring pipes join the flood rather than the endpoint list, so they never count as a
        // changed endpoint.
        if (level.getBlockState(neighbor).getBlock() instanceof SmokePipeBlock) {
            return false;
        }
        BlockEntity entity = level.getBlockEntity(neighbor);
        boolean node = entity instanceof DraftNode || entity instanceof NoteNode;
        boolean known = network.endpoints().stream().anyMatch(endpoint -> endpoint.pos().equals(neighbor));
        // For example, a node placed beside a pipe gives node true and known false, so true: the
        // network is out of date.
        return node != known;
    }

    @Nullable
    public static DraftNetwork networkAt(ServerLevel level, BlockPos pos) {
        LevelNetworks state = LEVELS.get(level.dimension());
        if (state == null) {
            return null;
        }
        // Ensures a lookup right after invalidate sees the rebuilt network, not a missing entry.
        if (!state.pending.isEmpty()) {
            rebuild(level, state);
        }
        return state.byPipe.get(pos);
    }

    private static void dissolve(LevelNetworks state, @Nullable DraftNetwork network) {
        // Set removal fails for a network already dissolved, so repeated calls add no second
        // orphan.
        if (network != null && state.networks.remove(network)) {
            for (BlockPos pipe : network.pipes()) {
                state.byPipe.remove(pipe);
                // Queued again so pipes still standing get a network on the next rebuild.
                state.pending.add(pipe);
            }
            // Keep the buffer and cargo for a network rebuilt over these pipes.
            if (network.buffer() > 0f || !network.cargo().isEmpty()) {
                state.orphans.add(new Orphan(network.pipes(), network.carry()));
            }
        }
    }

    /**
     * Builds a network from every pending, loaded, conducting pipe not yet
     * covered, handing orphaned carry to overlapping networks. Orphans left
     * over afterwards are dropped.
     */
    private static void rebuild(ServerLevel level, LevelNetworks state) {
        // Copied then cleared because dissolve inside the loop adds to pending; those positions
        // wait for the next rebuild.
        List<BlockPos> seeds = new ArrayList<>(state.pending);
        state.pending.clear();
        for (BlockPos seed : seeds) {
            // A seed reached by an earlier flood in this loop is skipped, so each connected run is
            // built once.
            if (state.byPipe.containsKey(seed) || !level.isLoaded(seed)) {
                continue;
            }
            BlockState block = level.getBlockState(seed);
            // Neighbors queued by invalidate that are not conducting pipes drop out here.
            if (!(block.getBlock() instanceof SmokePipeBlock pipe) || !pipe.conducts(block)) {
                continue;
            }
            DraftNetwork network = DraftNetwork.build(level, seed);
            // Networks already covering any of these pipes are replaced; their carry is absorbed below.
            for (BlockPos pipePos : network.pipes()) {
                // Dissolving before mapping turns the replaced networks' carry into orphans that
                // the loop below gives to this network.
                dissolve(state, state.byPipe.get(pipePos));
            }
            for (BlockPos pipePos : network.pipes()) {
                state.byPipe.put(pipePos, network);
            }
            Iterator<Orphan> it = state.orphans.iterator();
            while (it.hasNext()) {
                Orphan orphan = it.next();
                // Each overlapping orphan is absorbed once and removed; absorb caps the buffer at
                // capacity but merges cargo without a limit.
                if (orphan.pipes().stream().anyMatch(network.pipes()::contains)) {
                    network.absorb(orphan.carry());
                    it.remove();
                }
            }
            state.networks.add(network);
        }
        // Carry whose pipes no new network covers, such as removed or unloaded ones, is lost here.
        state.orphans.clear();
    }

    @SubscribeEvent
    public static void onLevelTick(LevelTickEvent.Post event) {
        // Client-side levels have no networks.
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LevelNetworks state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        if (!state.pending.isEmpty()) {
            rebuild(level, state);
        }
        // Shared across all networks this tick so an endpoint touching two networks is served only
        // once.
        Set<BlockPos> served = new HashSet<>();
        boolean syncFlow = level.getGameTime() % FLOW_SYNC_TICKS == 0;
        for (DraftNetwork network : state.networks) {
            network.tick(level, served);
            // flowLoad is reset and set in moveCargo, so only networks that moved or pulled notes
            // and have glass send a packet.
            if (syncFlow && network.flowLoad() > 0f && !network.glassPipes().isEmpty()) {
                sendFlow(level, network);
            }
        }
    }

    private static void sendFlow(ServerLevel level, DraftNetwork network) {
        // First glass pipe in flood order stands in for the whole network's position.
        BlockPos anchor = network.glassPipes().get(0);
        PipeFlowPacket packet = new PipeFlowPacket(network.glassPipes(), network.flowColor(), network.flowLoad());
        for (ServerPlayer player : level.players()) {
            if (player.distanceToSqr(anchor.getX(), anchor.getY(), anchor.getZ()) <= FLOW_VIEW_DISTANCE * FLOW_VIEW_DISTANCE) {
                PacketDistributor.sendToPlayer(player, packet);
            }
        }
    }

    @SubscribeEvent
    public static void onChunkUnload(ChunkEvent.Unload event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        LevelNetworks state = LEVELS.get(level.dimension());
        if (state == null) {
            return;
        }
        ChunkPos chunk = event.getChunk().getPos();
        List<DraftNetwork> touched = new ArrayList<>();
        for (DraftNetwork network : state.networks) {
            // Checks every pipe of every network, so cost grows with total pipe count per unload.
            if (network.pipes().stream().anyMatch(pipe -> chunk.equals(new ChunkPos(pipe)))) {
                touched.add(network);
            }
        }
        // Collected first because dissolve removes from state.networks, which the loop above
        // iterates.
        touched.forEach(stale -> dissolve(state, stale));
    }

    /**
     * Queues every pipe in a loading chunk for rebuild. Sections that hold
     * only air or whose palette has no pipe are skipped.
     */
    @SubscribeEvent
    public static void onChunkLoad(ChunkEvent.Load event) {
        if (!(event.getLevel() instanceof ServerLevel level)) {
            return;
        }
        if (!(event.getChunk() instanceof LevelChunk chunk)) {
            return;
        }
        // Creating state here means a dimension's networks start ticking once a chunk has loaded.
        LevelNetworks state = of(level);
        LevelChunkSection[] sections = chunk.getSections();
        for (int index = 0; index < sections.length; index++) {
            LevelChunkSection section = sections[index];
            // maybeHas checks the palette, which can report a pipe that is no longer present, so
            // the scan below still checks each block.
            if (section.hasOnlyAir() || !section.maybeHas(block -> block.getBlock() instanceof SmokePipeBlock)) {
                continue;
            }
            // Converts the section index into the world Y of the section's lowest block.
            int baseY = SectionPos.sectionToBlockCoord(chunk.getSectionYFromSectionIndex(index));
            for (int y = 0; y < 16; y++) {
                for (int z = 0; z < 16; z++) {
                    for (int x = 0; x < 16; x++) {
                        if (section.getBlockState(x, y, z).getBlock() instanceof SmokePipeBlock) {
                            // Only queued; the flood runs at the next lookup or tick, once
                            // neighboring chunks may also be loaded.
                            state.pending.add(new BlockPos(
                                    chunk.getPos().getMinBlockX() + x, baseY + y, chunk.getPos().getMinBlockZ() + z));
                        }
                    }
                }
            }
        }
    }

    /** Drops the unloading level's networks. */
    @SubscribeEvent
    public static void onLevelUnload(LevelEvent.Unload event) {
        if (event.getLevel() instanceof ServerLevel level) {
            // Discards all networks, pending positions and orphans of that dimension, so unsaved
            // buffer and cargo are lost.
            LEVELS.remove(level.dimension());
        }
    }
}
