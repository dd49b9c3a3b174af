/*
 * Keeps six boolean side flags that record whether each neighbour is a pipe of this family or a
 * block carrying the connectable tag. It refreshes the server's draft network bookkeeping through
 * DraftNetworks.invalidate when a side flag flips, when the block is placed, when it is swapped
 * for a different block, or when DraftNetworks.endpointChanged reports a neighbour change.
 * Subclasses can add a centre body to every shape and override conducts, filterNote and splits to
 * describe their part of the flow. The static report method turns the network at a position into
 * scan hovertext, ending with counts of its loaded endpoints by role.
 */
package net.norralix.quasium.draft;

import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.ComponentUtils;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.BlockTags;
import net.minecraft.tags.TagKey;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.PipeBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.Property;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.norralix.quasium.magic.NoteType;

import org.jetbrains.annotations.Nullable;

/**
 * A smoke conduit that connects to neighbouring pipes and to blocks tagged as connectable.
 * The shape is a centre core plus one arm per connected side.
 */
public class SmokePipeBlock extends PipeBlock {

    /** Blocks that connect to a pipe without being pipes themselves. */
    public static final TagKey<Block> CONNECTABLE = BlockTags.create(
            ResourceLocation.fromNamespaceAndPath("quasium", "draft_connectable"));

    /**
     * Decoding goes through the public two-argument constructor, so a decoded block always gets an
     * empty extra body, and a subclass with a body needs its own codec.
     */
    public static final MapCodec<SmokePipeBlock> CODEC = RecordCodecBuilder.mapCodec(i -> i.group(
            PipeTier.CODEC.fieldOf("tier").forGetter(SmokePipeBlock::tier),
            propertiesCodec()).apply(i, SmokePipeBlock::new));

    private final PipeTier tier;

    public SmokePipeBlock(PipeTier tier, BlockBehaviour.Properties properties) {
        this(tier, Shapes.empty(), properties);
    }

    /**
     * PipeBlock fills shapeByIndex inside super, so the overlay loop below must run after it; an
     * apothem of 0.1875 puts the core at 5/16 to 11/16 of the block on each axis.
     */
    protected SmokePipeBlock(PipeTier tier, VoxelShape bodyShape, BlockBehaviour.Properties properties) {
        // Arms and core with a 3/16-block apothem.
        super(0.1875F, properties);
        this.tier = tier;
        // An extra body (e.g. the splitter) overlays every shape so it sits on the core.
        for (int i = 0; i < shapeByIndex.length; i++) {
            // With the default Shapes.empty() body the union leaves each arm shape unchanged.
            shapeByIndex[i] = Shapes.or(shapeByIndex[i], bodyShape);
        }
        // Default state: no connections on any side.
        BlockState state = this.stateDefinition.any();
        for (Direction direction : Direction.values()) {
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), false);
        }
        this.registerDefaultState(state);
    }

    @Override
    protected MapCodec<? extends SmokePipeBlock> codec() {
        return CODEC;
    }

    public PipeTier tier() {
        return this.tier;
    }

    /** Whether this part of the pipe carries flow. */
    public boolean conducts(BlockState state) {
        // A plain pipe always conducts, filters nothing and never splits; subclasses override
        // these three to change that.
        return true;
    }

    /** The note family this part carries, or {@code null} if it filters none. */
    public @Nullable NoteType filterNote(BlockState state) {
        return null;
    }

    /** Whether this part splits the flow across its branches. */
    public boolean splits() {
        return false;
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
        // The per-direction connection flags PipeBlock itself uses, so our shape indexes the right part.
        builder.add(NORTH, EAST, SOUTH, WEST, UP, DOWN);
    }

    /** Whether a neighbour there takes part in the network: a pipe, or a block tagged as connectable. */
    public static boolean connectsTo(BlockGetter level, BlockPos pos, Direction side) {
        BlockState neighbor = level.getBlockState(pos.relative(side));
        // The test only looks at the neighbour's block type or tag, so any two adjacent
        // pipe-family blocks connect to each other regardless of tier or of what either part
        // conducts.
        return neighbor.getBlock() instanceof SmokePipeBlock || neighbor.is(CONNECTABLE);
    }

    /** The default state with connections set to match the neighbours at {@code pos}. */
    public BlockState connectedState(BlockGetter level, BlockPos pos) {
        // Gives the same result as placement, for callers that need the connected state of this
        // block at a position.
        return withConnections(level, pos, defaultBlockState());
    }

    /**
     * All six flags are overwritten from the current neighbours, while any other properties of the
     * given state are kept.
     */
    protected BlockState withConnections(BlockGetter level, BlockPos pos, BlockState state) {
        for (Direction direction : Direction.values()) {
            state = state.setValue(PROPERTY_BY_DIRECTION.get(direction), connectsTo(level, pos, direction));
        }
        return state;
    }

    @Override
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return withConnections(context.getLevel(), context.getClickedPos(), this.defaultBlockState());
    }

    @Override
    protected BlockState updateShape(BlockState state, Direction direction, BlockState neighborState,
            LevelAccessor level, BlockPos pos, BlockPos neighborPos) {
        // Only the side whose neighbour changed is re-checked. For example, if the pipe to the
        // north is broken, the north flag goes from true to false, so the network is invalidated
        // and north=false is returned. On the client, the flag still updates but nothing is
        // invalidated.
        boolean connected = connectsTo(level, pos, direction);
        if (connected != state.getValue(PROPERTY_BY_DIRECTION.get(direction))
                && level instanceof ServerLevel server) {
            DraftNetworks.invalidate(server, pos);
        }
        return state.setValue(PROPERTY_BY_DIRECTION.get(direction), connected);
    }

    /** Hide the faces between two adjacent pipes so they render as one continuous tube. */
    @Override
    protected boolean skipRendering(BlockState state, BlockState adjacentBlockState, Direction side) {
        // Any pipe-family neighbour hides the shared face, whether or not its shape reaches that
        // face.
        return adjacentBlockState.getBlock() instanceof SmokePipeBlock
                || super.skipRendering(state, adjacentBlockState, side);
    }

    @Override
    protected void neighborChanged(BlockState state, Level level, BlockPos pos, Block block,
            BlockPos fromPos, boolean isMoving) {
        super.neighborChanged(state, level, pos, block, fromPos, isMoving);
        // Network state lives only on the server, so the client stops after the vanilla handling.
        if (!(level instanceof ServerLevel server)) {
            return;
        }
        // Only rebuild the network when the neighbouring endpoint actually changed.
        if (DraftNetworks.endpointChanged(server, pos, fromPos)) {
            DraftNetworks.invalidate(server, pos);
        }
    }

    @Override
    protected void onPlace(BlockState state, Level level, BlockPos pos, BlockState oldState, boolean isMoving) {
        super.onPlace(state, level, pos, oldState, isMoving);
        if (level instanceof ServerLevel server) {
            DraftNetworks.invalidate(server, pos);
        }
    }

    @Override
    protected void onRemove(BlockState state, Level level, BlockPos pos, BlockState newState, boolean isMoving) {
        // Changing only this block's properties, such as its side flags, keeps the same block and
        // skips invalidation here, since updateShape already handles flag flips. Invalidation runs
        // before super.onRemove.
        if (level instanceof ServerLevel server && !state.is(newState.getBlock())) {
            DraftNetworks.invalidate(server, pos);
        }
        super.onRemove(state, level, pos, newState, isMoving);
    }

    /**
     * The per-pipe scan readout.
     *
     * @return hovertext lines describing the pipe's network
     */
    public static List<Component> report(ServerLevel level, BlockPos pos) {
        DraftNetwork network = DraftNetworks.networkAt(level, pos);
        // With no network at the position, the readout is a single closed line.
        if (network == null) {
            return List.of(Component.translatable("quasium.draft.pipe.closed"));
        }
        // The bottleneck tier supplies the pipe name and both rates shown in the first line.
        PipeTier tier = network.bottleneck();
        int production = network.lastProduction();
        List<Component> lines = new ArrayList<>();
        lines.add(Component.translatable("quasium.draft.scan.network", network.pipes().size(),
                Component.translatable("block.quasium." + tier.getSerializedName() + "_pipe"),
                tier.draftPerSecond(), tier.notesPerSecond()));
        // Zero demand gives the idle line with production only. Otherwise efficiency is shown as a
        // rounded percent, e.g. 0.834 becomes 83.
        lines.add(network.lastDemand() == 0
                ? Component.translatable("quasium.draft.scan.idle", production)
                : Component.translatable("quasium.draft.scan.flow", production, network.lastDemand(),
                        Math.round(network.lastEfficiency() * 100.0F)));
        // Point out the pipe limit when production exceeds the bottleneck tier's rate.
        if (production > tier.draftPerSecond()) {
            // For example, with production 120 and a tier rate of 100, this line reports the cap
            // of 100.
            lines.add(Component.translatable("quasium.draft.scan.capped", tier.draftPerSecond()));
        }
        lines.add(Component.translatable("quasium.draft.scan.store",
                Math.round(network.buffer()), network.capacity(),
                network.cargoTotal(), network.cargoCapacity()));
        // Each cargo entry is shown as the note's display name followed by its amount in ml, and
        // the line is omitted when there is no cargo.
        if (!network.cargo().isEmpty()) {
            lines.add(Component.translatable("quasium.draft.scan.cargo",
                    ComponentUtils.formatList(network.cargo().entrySet(), note -> Component.empty()
                            .append(note.getKey().displayName()).append(" ")
                            .append(Component.translatable("gui.quasium.ml", note.getValue())))));
        }
        lines.add(nodes(level, network));
        // The filter line is added only when the scanned block itself is a SmokeFilterBlock.
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof SmokeFilterBlock) {
            lines.add(state.getValue(SmokeFilterBlock.FILTER).describe());
        }
        return lines;
    }

    /**
     * Counts the network's endpoints as storage jars, producers (and how many currently output)
     * and sinks (and how many currently demand), for the final scan line.
     */
    private static Component nodes(ServerLevel level, DraftNetwork network) {
        Set<BlockPos> seen = new HashSet<>();
        int producers = 0, producersLive = 0, sinks = 0, sinksNeedy = 0, jars = 0;
        for (DraftNetwork.Endpoint endpoint : network.endpoints()) {
            // Unloaded endpoints are skipped, and a position reached through several sides is
            // counted once, using the first endpoint seen for it.
            if (!level.isLoaded(endpoint.pos()) || !seen.add(endpoint.pos())) {
                continue;
            }
            BlockEntity be = level.getBlockEntity(endpoint.pos());
            // Storage note nodes are counted as jars before the draft check, so such a block is
            // never also counted as a producer or sink.
            if (be instanceof NoteNode jar && jar.isStorage()) {
                jars++;
            } else if (be instanceof DraftNode node) {
                // Any draft node whose catalog role is not PRODUCER is counted as a sink; its
                // output or demand is read on the side of the endpoint that was kept.
                if (DraftCatalog.roleOf(be.getBlockState().getBlock()) == DraftCatalog.Role.PRODUCER) {
                    producers++;
                    if (node.draftOutput(endpoint.side()) > 0) producersLive++;
                } else {
                    sinks++;
                    if (node.draftDemand(endpoint.side()) > 0) sinksNeedy++;
                }
            }
        }
        return Component.translatable("quasium.draft.scan.nodes",
                producers, producersLive, sinks, sinksNeedy, jars);
    }
}
