// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.block;

import com.mojang.serialization.MapCodec;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.context.BlockPlaceContext;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Explosion;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.storage.loot.LootParams;
import net.minecraft.world.level.storage.loot.parameters.LootContextParams;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.BooleanOp;
import net.minecraft.world.phys.shapes.Shapes;
import net.minecraft.world.phys.shapes.VoxelShape;

public class Block extends BlockBehaviour implements ItemLike {
    public static final MapCodec<Block> CODEC = simpleCodec(Block::new);
    public static final int UPDATE_NEIGHBORS = 1;
    public static final int UPDATE_CLIENTS = 2;
    public static final int UPDATE_INVISIBLE = 4;
    public static final int UPDATE_IMMEDIATE = 8;
    public static final int UPDATE_KNOWN_SHAPE = 16;
    public static final int UPDATE_SUPPRESS_DROPS = 32;
    public static final int UPDATE_MOVE_BY_PISTON = 64;
    public static final int UPDATE_SKIP_SHAPE_UPDATE_ON_WIRE = 128;
    public static final int UPDATE_NONE = 4;
    public static final int UPDATE_ALL = 3;
    public static final int UPDATE_ALL_IMMEDIATE = 11;
    public static final float INDESTRUCTIBLE = -1.0F;
    public static final float INSTANT = 0.0F;
    public static final int UPDATE_LIMIT = 512;
    private static final List<BlockState> STATE_IDS = new ArrayList<>();

    protected final StateDefinition<Block, BlockState> stateDefinition;
    private BlockState defaultBlockState;
    @Nullable
    private Item item;
    @Nullable
    private String descriptionId;

    @Override
    protected MapCodec<? extends Block> codec() {
        return CODEC;
    }

    public static int getId(@Nullable BlockState state) {
        if (state == null) return 0;
        int id = STATE_IDS.indexOf(state);
        return id < 0 ? 0 : id;
    }

    public static BlockState stateById(int id) {
        return id >= 0 && id < STATE_IDS.size() ? STATE_IDS.get(id) : Blocks.AIR.defaultBlockState();
    }

    public static Block byItem(@Nullable Item item) {
        return item instanceof BlockItem blockItem ? blockItem.getBlock() : Blocks.AIR;
    }

    public static VoxelShape box(double x1, double y1, double z1, double x2, double y2, double z2) {
        return Shapes.box(x1 / 16.0, y1 / 16.0, z1 / 16.0, x2 / 16.0, y2 / 16.0, z2 / 16.0);
    }

    public static BlockState updateFromNeighbourShapes(BlockState state, LevelAccessor level, BlockPos pos) {
        BlockState result = state;
        for (Direction direction : Direction.values()) {
            BlockPos neighbor = pos.relative(direction);
            result = result.updateShape(direction, level.getBlockState(neighbor), level, pos, neighbor);
        }
        return result;
    }

    public static boolean shouldRenderFace(BlockState state, BlockGetter level, BlockPos pos, Direction face, BlockPos neighborPos) {
        BlockState neighbor = level.getBlockState(neighborPos);
        if (state.skipRendering(neighbor, face)) return false;
        if (!neighbor.canOcclude()) return true;
        VoxelShape own = state.getFaceOcclusionShape(level, pos, face);
        if (own.isEmpty()) return true;
        VoxelShape other = neighbor.getFaceOcclusionShape(level, neighborPos, face.getOpposite());
        return !isShapeFullBlock(other) || !isShapeFullBlock(own) && !Shapes.join(own, other, BooleanOp.ONLY_FIRST).isEmpty();
    }

    public static boolean canSupportRigidBlock(BlockGetter level, BlockPos pos) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, Direction.UP);
    }

    public static boolean canSupportCenter(LevelReader level, BlockPos pos, Direction direction) {
        return level.getBlockState(pos).isFaceSturdy(level, pos, direction);
    }

    /**
     * This stub judges a face by the shape's bounding box and requires the shape to fill that box.
     * Vanilla tests only the face slice, so a stair's full bottom face counts as full there but
     * gives false here.
     */
    public static boolean isFaceFull(VoxelShape shape, Direction face) {
        if (shape.isEmpty()) return false;
        net.minecraft.world.phys.AABB b = shape.bounds();
        boolean atFace = switch (face) {
            case DOWN -> b.minY <= 0;
            case UP -> b.maxY >= 1;
            case NORTH -> b.minZ <= 0;
            case SOUTH -> b.maxZ >= 1;
            case WEST -> b.minX <= 0;
            case EAST -> b.maxX >= 1;
        };
        if (!atFace) return false;
        return switch (face.getAxis()) {
            case X -> b.minY <= 0 && b.maxY >= 1 && b.minZ <= 0 && b.maxZ >= 1;
            case Y -> b.minX <= 0 && b.maxX >= 1 && b.minZ <= 0 && b.maxZ >= 1;
            case Z -> b.minX <= 0 && b.maxX >= 1 && b.minY <= 0 && b.maxY >= 1;
        } && Shapes.join(Shapes.create(b), shape, BooleanOp.ONLY_FIRST).isEmpty();
    }

    public static boolean isShapeFullBlock(VoxelShape shape) {
        return !shape.isEmpty() && Shapes.join(Shapes.block(), shape, BooleanOp.NOT_SAME).isEmpty();
    }

    public Block(BlockBehaviour.Properties properties) {
        super(properties);
        StateDefinition.Builder<Block, BlockState> builder = new StateDefinition.Builder<>(this);
        this.createBlockStateDefinition(builder);
        this.stateDefinition = builder.create(Block::defaultBlockState, BlockState::new);
        this.registerDefaultState(this.stateDefinition.any());
        // State ids follow the order in which blocks are constructed, and every constructed block
        // gets them whether registered or not, whereas vanilla numbers states by walking the block
        // registry.
        STATE_IDS.addAll(this.stateDefinition.getPossibleStates());
    }

    public Holder<Block> builtInRegistryHolder() {
        return BuiltInRegistries.BLOCK.wrapAsHolder(this);
    }

    public boolean hasDynamicShape() {
        return this.dynamicShape;
    }

    public void animateTick(BlockState state, Level level, BlockPos pos, RandomSource random) {
    }

    public void destroy(LevelAccessor level, BlockPos pos, BlockState state) {
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, ItemStack.EMPTY)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(params);
    }

    public static List<ItemStack> getDrops(BlockState state, ServerLevel level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        LootParams.Builder params = new LootParams.Builder(level)
                .withParameter(LootContextParams.ORIGIN, Vec3.atCenterOf(pos))
                .withParameter(LootContextParams.TOOL, tool)
                .withOptionalParameter(LootContextParams.THIS_ENTITY, entity)
                .withOptionalParameter(LootContextParams.BLOCK_ENTITY, blockEntity);
        return state.getDrops(params);
    }

    public static void dropResources(BlockState state, Level level, BlockPos pos) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, null).forEach(stack -> popResource(level, pos, stack));
            state.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
        }
    }

    public static void dropResources(BlockState state, LevelAccessor level, BlockPos pos, @Nullable BlockEntity blockEntity) {
        if (level instanceof ServerLevel server) {
            getDrops(state, server, pos, blockEntity).forEach(stack -> popResource(server, pos, stack));
            state.spawnAfterBreak(server, pos, ItemStack.EMPTY, true);
        }
    }

    /** As NeoForge does: the drops of a block broken by an entity pass through BlockDropsEvent before they land. */
    public static void dropResources(BlockState state, Level level, BlockPos pos, @Nullable BlockEntity blockEntity, @Nullable Entity entity, ItemStack tool) {
        if (level instanceof ServerLevel server) {
            java.util.List<net.minecraft.world.entity.item.ItemEntity> drops = new java.util.ArrayList<>();
            for (ItemStack stack : getDrops(state, server, pos, blockEntity, entity, tool)) {
                if (!stack.isEmpty()) {
                    // These items start at the exact centre of the block with no pickup delay, and
                    // the doTileDrops rule is not checked, unlike the items popResource makes in
                    // vanilla and NeoForge.
                    drops.add(new net.minecraft.world.entity.item.ItemEntity(level, pos.getX() + 0.5, pos.getY() + 0.5, pos.getZ() + 0.5, stack));
                }
            }
            net.neoforged.neoforge.event.level.BlockDropsEvent event = net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                    new net.neoforged.neoforge.event.level.BlockDropsEvent(server, pos, state, blockEntity, drops, entity, tool));
            if (!event.isCanceled()) {
                event.getDrops().forEach(level::addFreshEntity);
                state.spawnAfterBreak(server, pos, tool, true);
            }
        }
    }

    public static void popResource(Level level, BlockPos pos, ItemStack stack) {
        double half = 0.25;
        // The random spread here is ±0.125 on each axis, half of vanilla's ±0.25.
        double x = pos.getX() + 0.5 + (level.random.nextDouble() - 0.5) * half;
        double y = pos.getY() + 0.5 + (level.random.nextDouble() - 0.5) * half - 0.125;
        double z = pos.getZ() + 0.5 + (level.random.nextDouble() - 0.5) * half;
        popResource(level, () -> new ItemEntity(level, x, y, z, stack), stack);
    }

    public static void popResourceFromFace(Level level, BlockPos pos, Direction direction, ItemStack stack) {
        double x = pos.getX() + 0.5 + direction.getStepX() * 0.5;
        double y = pos.getY() + 0.5 + direction.getStepY() * 0.5 - 0.125;
        double z = pos.getZ() + 0.5 + direction.getStepZ() * 0.5;
        popResource(level, () -> new ItemEntity(level, x, y, z, stack), stack);
    }

    private static void popResource(Level level, Supplier<ItemEntity> factory, ItemStack stack) {
        if (!level.isClientSide && !stack.isEmpty() && level.getGameRules().getBoolean(net.minecraft.world.level.GameRules.RULE_DOBLOCKDROPS)) {
            ItemEntity entity = factory.get();
            entity.setDefaultPickUpDelay();
            level.addFreshEntity(entity);
        }
    }

    /**
     * This stub drops no experience at all, unlike vanilla, which drops the amount as orbs while
     * block drops are on.
     */
    protected void popExperience(ServerLevel level, BlockPos pos, int amount) {
    }

    public float getExplosionResistance() {
        return this.explosionResistance;
    }

    public void wasExploded(Level level, BlockPos pos, Explosion explosion) {
    }

    public void stepOn(Level level, BlockPos pos, BlockState state, Entity entity) {
    }

    @Nullable
    public BlockState getStateForPlacement(BlockPlaceContext context) {
        return this.defaultBlockState();
    }

    public void playerDestroy(Level level, Player player, BlockPos pos, BlockState state, @Nullable BlockEntity blockEntity, ItemStack tool) {
        // This stub only drops items; vanilla also awards the mined-block stat and adds food
        // exhaustion to the player.
        dropResources(state, level, pos, blockEntity, player, tool);
    }

    public void setPlacedBy(Level level, BlockPos pos, BlockState state, @Nullable LivingEntity placer, ItemStack stack) {
    }

    public boolean isPossibleToRespawnInThis(BlockState state) {
        return !state.isSolid() && !state.liquid();
    }

    public net.minecraft.network.chat.MutableComponent getName() {
        return Component.translatable(this.getDescriptionId());
    }

    public String getDescriptionId() {
        if (this.descriptionId == null) {
            ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            this.descriptionId = "block." + id.getNamespace() + "." + id.getPath().replace('/', '.');
        }
        return this.descriptionId;
    }

    public void fallOn(Level level, BlockState state, BlockPos pos, Entity entity, float fallDistance) {
        entity.causeFallDamage(fallDistance, 1.0F, entity.damageSources().fall());
    }

    public void updateEntityAfterFallOn(BlockGetter level, Entity entity) {
        entity.setDeltaMovement(entity.getDeltaMovement().multiply(1.0, 0.0, 1.0));
    }

    public ItemStack getCloneItemStack(LevelReader level, BlockPos pos, BlockState state) {
        return new ItemStack(this);
    }

    public float getFriction() {
        return this.friction;
    }

    public float getSpeedFactor() {
        return this.speedFactor;
    }

    public float getJumpFactor() {
        return this.jumpFactor;
    }

    public BlockState playerWillDestroy(Level level, BlockPos pos, BlockState state, Player player) {
        return state;
    }

    public void handlePrecipitation(BlockState state, Level level, BlockPos pos, net.minecraft.world.level.biome.Biome.Precipitation precipitation) {
    }

    public boolean dropFromExplosion(Explosion explosion) {
        return true;
    }

    protected void createBlockStateDefinition(StateDefinition.Builder<Block, BlockState> builder) {
    }

    public StateDefinition<Block, BlockState> getStateDefinition() {
        return this.stateDefinition;
    }

    protected final void registerDefaultState(BlockState state) {
        this.defaultBlockState = state;
    }

    public final BlockState defaultBlockState() {
        return this.defaultBlockState;
    }

    public final BlockState withPropertiesOf(BlockState source) {
        BlockState state = this.defaultBlockState();
        for (var property : source.getBlock().getStateDefinition().getProperties()) {
            if (state.hasProperty(property)) state = copyProperty(source, state, property);
        }
        return state;
    }

    private static <T extends Comparable<T>> BlockState copyProperty(BlockState from, BlockState to, net.minecraft.world.level.block.state.properties.Property<T> property) {
        return to.setValue(property, from.getValue(property));
    }

    public SoundType getSoundType(BlockState state) {
        return this.soundType;
    }

    public SoundType getSoundType(BlockState state, LevelReader level, BlockPos pos, @Nullable Entity entity) {
        return this.getSoundType(state);
    }

    public int getLightEmission(BlockState state, BlockGetter level, BlockPos pos) {
        return state.getLightEmission();
    }

    @Override
    public Item asItem() {
        if (this.item == null) {
            // This stub scans the whole item registry, and a miss is not cached, so a block with
            // no item rescans on every call. Vanilla looks the item up in a block-to-item map.
            for (Item candidate : BuiltInRegistries.ITEM) {
                if (candidate instanceof BlockItem blockItem && blockItem.getBlock() == this) {
                    this.item = candidate;
                    break;
                }
            }
            // The stand-in's vanilla block items are plain items under the block's own id.
            net.minecraft.resources.ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
            if (this.item == null && id != null && id.getNamespace().equals("minecraft") && BuiltInRegistries.ITEM.containsKey(id)) {
                this.item = BuiltInRegistries.ITEM.get(id);
            }
            if (this.item == null) return Items.AIR;
        }
        return this.item;
    }

    /** NeoForge: whether this soil holds the plant; DEFAULT leaves it to the plant's own rule. */
    public net.neoforged.neoforge.common.util.TriState canSustainPlant(BlockState state, BlockGetter level, BlockPos soilPos, Direction facing, BlockState plant) {
        return net.neoforged.neoforge.common.util.TriState.DEFAULT;
    }

    public boolean isFlammable(BlockState state, BlockGetter level, BlockPos pos, Direction face) {
        return state.ignitedByLava();
    }

    public boolean hasDynamicLightEmission(BlockState state) {
        return false;
    }

    @Override
    protected Block asBlock() {
        return this;
    }

    @Override
    public String toString() {
        ResourceLocation id = BuiltInRegistries.BLOCK.getKey(this);
        return "Block{" + (id == null ? getClass().getSimpleName() : id) + "}";
    }
}
