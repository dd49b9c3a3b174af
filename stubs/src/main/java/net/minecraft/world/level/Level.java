// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.PriorityQueue;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;

/**
 * A plain world: block states live in chunks (maps keyed by position), block entities and entities in maps.
 * {@link #tick(BooleanSupplier)} runs scheduled and random block ticks, block-entity tickers and entity ticks.
 */
public class Level extends net.neoforged.neoforge.attachment.AttachmentHolder implements LevelAccessor, AutoCloseable {
    public static final ResourceKey<Level> OVERWORLD = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("overworld"));
    public static final ResourceKey<Level> NETHER = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_nether"));
    public static final ResourceKey<Level> END = ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace("the_end"));
    public static final int MAX_LEVEL_SIZE = 30000000;
    public static final int TICKS_PER_DAY = 24000;
    private static final int RANDOM_TICK_SPEED_DEFAULT = 3;

    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    @Nullable
    private final RegistryAccess registryAccess;
    private final Map<Long, LevelChunk> chunks = new HashMap<>();
    private final Map<BlockPos, BlockEntity> blockEntities = new HashMap<>();
    private final List<Entity> entities = new ArrayList<>();
    private final PriorityQueue<ScheduledTick> scheduledTicks = new PriorityQueue<>();
    private final GameRules gameRules = new GameRules();
    private long scheduledTickOrder;
    private final net.minecraft.world.level.storage.WritableLevelData levelData;
    protected float rainLevel;
    protected float thunderLevel;
    private Difficulty difficulty = Difficulty.NORMAL;
    @Nullable
    private DamageSources damageSources;
    private boolean tickingEntities;
    @Nullable
    private Holder<net.minecraft.world.level.dimension.DimensionType> dimensionType;
    @Nullable
    private net.minecraft.world.item.crafting.RecipeManager recipes;

    protected Level() {
        this(OVERWORLD, false, null);
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide) {
        this(dimension, isClientSide, null);
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide, @Nullable RegistryAccess registryAccess) {
        this(dimension, isClientSide, registryAccess, new net.minecraft.world.level.storage.PrimaryLevelData());
    }

    public Level(ResourceKey<Level> dimension, boolean isClientSide, @Nullable RegistryAccess registryAccess, net.minecraft.world.level.storage.WritableLevelData levelData) {
        this.levelData = levelData;
        this.dimension = dimension;
        this.isClientSide = isClientSide;
        this.registryAccess = registryAccess;
    }

    @Override
    public boolean isClientSide() {
        return this.isClientSide;
    }

    @Nullable
    @Override
    public MinecraftServer getServer() {
        // Always null in this stub, so registryAccess and getRecipeManager fall back to the
        // level's own; a server level of the game returns its server.
        return null;
    }

    public ResourceKey<Level> dimension() {
        return this.dimension;
    }

    /**
     * The dimension type of the same id as the dimension, from the registries; without one, the plain world's own:
     * the nether and the end as Minecraft makes them, anything else like the overworld.
     */
    @Override
    public net.minecraft.world.level.dimension.DimensionType dimensionType() {
        return this.dimensionTypeRegistration().value();
    }

    @Override
    public int getMinBuildHeight() {
        return this.dimensionType().minY();
    }

    @Override
    public int getHeight() {
        return this.dimensionType().height();
    }

    public Holder<net.minecraft.world.level.dimension.DimensionType> dimensionTypeRegistration() {
        if (this.dimensionType == null) {
            ResourceKey<net.minecraft.world.level.dimension.DimensionType> key = ResourceKey.create(Registries.DIMENSION_TYPE, this.dimension().location());
            RegistryAccess registries = this.registryAccess();
            java.util.Optional<? extends Holder<net.minecraft.world.level.dimension.DimensionType>> registered = registries == null ? java.util.Optional.empty()
                    : registries.<net.minecraft.world.level.dimension.DimensionType>registry(Registries.DIMENSION_TYPE).flatMap(registry -> registry.getHolder(key));
            if (registered.isPresent()) {
                this.dimensionType = registered.get();
            } else {
                String path = this.dimension().location().toString();
                this.dimensionType = Holder.direct(switch (path) {
                    case "minecraft:the_nether" -> new net.minecraft.world.level.dimension.DimensionType(false, true, true, false, 8.0, 0, 256, 128);
                    case "minecraft:the_end" -> new net.minecraft.world.level.dimension.DimensionType(false, false, false, false, 1.0, 0, 256, 256);
                    default -> new net.minecraft.world.level.dimension.DimensionType(true, false, false, true, 1.0, -64, 384, 384);
                });
            }
        }
        return this.dimensionType;
    }

    /** The registries this level was made with, else those of its server. */
    @Override
    public RegistryAccess registryAccess() {
        if (this.registryAccess == null && this.getServer() != null) return this.getServer().registryAccess();
        return this.registryAccess;
    }

    public DamageSources damageSources() {
        if (this.damageSources == null) this.damageSources = new DamageSources(this.registryAccess());
        return this.damageSources;
    }

    /** The recipes of the server this level runs on; a level with no server has an empty set. */
    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        MinecraftServer server = this.getServer();
        if (server != null) return server.getRecipeManager();
        if (this.recipes == null) this.recipes = new net.minecraft.world.item.crafting.RecipeManager();
        return this.recipes;
    }

    public GameRules getGameRules() {
        return this.gameRules;
    }

    @Override
    public RandomSource getRandom() {
        return this.random;
    }

    // ---- time and weather

    public net.minecraft.world.level.storage.LevelData getLevelData() {
        return this.levelData;
    }

    @Override
    public long getGameTime() {
        return this.levelData.getGameTime();
    }

    @Override
    public long getDayTime() {
        return this.levelData.getDayTime();
    }

    public void setDayTime(long time) {
        if (this.levelData instanceof net.minecraft.world.level.storage.ServerLevelData data) data.setDayTime(time);
    }

    public boolean isDay() {
        // A fixed window on the day clock decides here: time 24500 folds to 500 and counts as day.
        // Minecraft instead compares its sky darkening and reports no day in fixed-time
        // dimensions.
        long t = Math.floorMod(this.getDayTime(), (long) TICKS_PER_DAY);
        return t < 13000L || t >= 23000L;
    }

    public boolean isNight() {
        return !this.isDay();
    }

    public float getRainLevel(float partialTick) {
        // partialTick is ignored in this stub, while the game blends the previous and current rain
        // level by it.
        return this.rainLevel;
    }

    public void setRainLevel(float level) {
        this.rainLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    public float getThunderLevel(float partialTick) {
        return this.thunderLevel * this.rainLevel;
    }

    public void setThunderLevel(float level) {
        this.thunderLevel = Math.max(0.0F, Math.min(1.0F, level));
    }

    public boolean isRaining() {
        // Unlike the game, which looks only at the rain level, a raining flag in the level data
        // also counts here, even at rain level 0.
        return this.rainLevel > 0.2F || this.levelData.isRaining();
    }

    public boolean isThundering() {
        // The level data's flags count here too, and the dimension is not checked, whereas the
        // game reports no thunder where the dimension lacks sky light or has a ceiling.
        return this.getThunderLevel(1.0F) > 0.9F || this.levelData.isRaining() && this.levelData.isThundering();
    }

    public boolean isRainingAt(BlockPos pos) {
        return this.isRaining() && this.canSeeSky(pos) && this.getBiome(pos).value().getPrecipitationAt(pos) == Biome.Precipitation.RAIN;
    }

    @Override
    public Difficulty getDifficulty() {
        // Kept on the level itself from NORMAL, where the game reads it from the level data.
        return this.difficulty;
    }

    public void setDifficulty(Difficulty difficulty) {
        this.difficulty = difficulty;
    }

    @Override
    public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) {
        // Chunk inhabited time is taken as 0 and moon brightness as 1.0 here, so only difficulty
        // and day time shape the result.
        return new DifficultyInstance(this.getDifficulty(), this.getDayTime(), 0L, 1.0F);
    }

    // ---- chunks

    @Override
    public LevelChunk getChunk(int x, int z) {
        LevelChunk chunk = this.chunks.get(ChunkPos.asLong(x, z));
        if (chunk == null) {
            // a chunk made for the first time is generated, then loads as a new one, as in the game
            chunk = new LevelChunk(this, new ChunkPos(x, z));
            this.chunks.put(ChunkPos.asLong(x, z), chunk);
            if (this.generator() != null) this.generator().fillFromNoise(chunk);
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Load(chunk, this, true));
        }
        return chunk;
    }

    /** The generator that fills this level's new chunks; a plain level has none and starts empty. */
    @Nullable
    protected net.minecraft.world.level.chunk.ChunkGenerator generator() {
        return null;
    }

    /** The level closes: each of its chunks is dropped (ChunkEvent.Unload), as when the game stops. */
    public void dropChunks() {
        for (LevelChunk chunk : List.copyOf(this.chunks.values())) {
            this.chunks.remove(ChunkPos.asLong(chunk.getPos().x, chunk.getPos().z));
            net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.level.ChunkEvent.Unload(chunk, this));
        }
    }

    /** The chunks this level has made so far (every chunk a block was set in or read through {@link #getChunk}). */
    public java.util.Collection<LevelChunk> loadedChunks() {
        return java.util.Collections.unmodifiableCollection(this.chunks.values());
    }

    public LevelChunk getChunkAt(BlockPos pos) {
        return this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
    }

    @Override
    public boolean hasChunk(int x, int z) {
        // Every chunk counts as present in this stub, while the game answers true only for loaded
        // chunks.
        return true;
    }

    @Override
    public boolean isLoaded(BlockPos pos) {
        // Only the build height is checked here; Minecraft also requires the chunk to be loaded.
        return !this.isOutsideBuildHeight(pos);
    }

    // ---- blocks

    @Override
    public BlockState getBlockState(BlockPos pos) {
        if (this.isOutsideBuildHeight(pos)) return Blocks.VOID_AIR.defaultBlockState();
        LevelChunk chunk = this.chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        // a level with a generator makes the chunk it reads, as the game loads it
        if (chunk == null && this.generator() != null) chunk = this.getChunk(pos.getX() >> 4, pos.getZ() >> 4);
        // An unmade chunk in a level without a generator reads as air and is not created, where
        // the game would load or generate it.
        return chunk == null ? Blocks.AIR.defaultBlockState() : chunk.getBlockState(pos);
    }

    public boolean setBlockAndUpdate(BlockPos pos, BlockState state) {
        return this.setBlock(pos, state, Block.UPDATE_ALL);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        return this.setBlock(pos, state, flags, Block.UPDATE_LIMIT);
    }

    public boolean setBlock(BlockPos pos, BlockState state, int flags, int recursionLeft) {
        if (this.isOutsideBuildHeight(pos)) return false;
        pos = pos.immutable();
        LevelChunk chunk = this.getChunkAt(pos);
        BlockState old = chunk.setBlockState(pos, state);
        if (old == state) return false;
        boolean sameBlock = old.is(state.getBlock());
        if (!sameBlock || !state.hasBlockEntity()) {
            if (!this.isClientSide || (flags & Block.UPDATE_MOVE_BY_PISTON) == 0) {
                old.onRemove(this, pos, state, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
            }
        }
        if (!sameBlock && old.hasBlockEntity() && this.blockEntities.containsKey(pos)) {
            this.removeBlockEntity(pos);
        }
        if (!this.isClientSide) {
            state.onPlace(this, pos, old, (flags & Block.UPDATE_MOVE_BY_PISTON) != 0);
        }
        if (state.hasBlockEntity()) {
            BlockEntity existing = this.blockEntities.get(pos);
            if (existing == null || !existing.getType().isValid(state)) {
                BlockEntity created = ((EntityBlock) state.getBlock()).newBlockEntity(pos, state);
                if (created != null) this.setBlockEntity(created);
            } else {
                existing.setBlockState(state);
            }
        }
        if ((flags & Block.UPDATE_NEIGHBORS) != 0) {
            this.blockUpdated(pos, old.getBlock());
        }
        if ((flags & Block.UPDATE_KNOWN_SHAPE) == 0 && recursionLeft > 0) {
            int next = flags & ~(Block.UPDATE_NEIGHBORS | Block.UPDATE_SUPPRESS_DROPS);
            state.updateNeighbourShapes(this, pos, next, recursionLeft - 1);
        }
        this.onBlockStateChange(pos, old, state);
        return true;
    }

    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    /**
     * Does nothing, and setBlock never calls it; a server level of the game sends the change to
     * clients.
     */
    public void sendBlockUpdated(BlockPos pos, BlockState oldState, BlockState newState, int flags) {
    }

    public void setBlocksDirty(BlockPos pos, BlockState oldState, BlockState newState) {
    }

    @Override
    public boolean removeBlock(BlockPos pos, boolean movedByPiston) {
        BlockState fluid = this.getFluidState(pos).createLegacyBlock();
        return this.setBlock(pos, fluid, Block.UPDATE_ALL | (movedByPiston ? Block.UPDATE_MOVE_BY_PISTON : 0));
    }

    @Override
    public boolean destroyBlock(BlockPos pos, boolean dropBlock) {
        return this.destroyBlock(pos, dropBlock, null);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity) {
        return this.destroyBlock(pos, dropBlock, entity, Block.UPDATE_LIMIT);
    }

    public boolean destroyBlock(BlockPos pos, boolean dropBlock, @Nullable Entity entity, int recursionLeft) {
        BlockState state = this.getBlockState(pos);
        if (state.isAir()) return false;
        if (dropBlock) {
            BlockEntity blockEntity = state.hasBlockEntity() ? this.getBlockEntity(pos) : null;
            Block.dropResources(state, this, pos, blockEntity, entity, net.minecraft.world.item.ItemStack.EMPTY);
        }
        boolean changed = this.setBlock(pos, this.getFluidState(pos).createLegacyBlock(), Block.UPDATE_ALL, recursionLeft);
        if (changed) this.gameEvent(GameEvent.BLOCK_DESTROY, pos, new GameEvent.Context(entity, state));
        return changed;
    }

    @Override
    public void blockUpdated(BlockPos pos, Block block) {
        this.updateNeighborsAt(pos, block);
    }

    public void updateNeighborsAt(BlockPos pos, Block block) {
        // Neighbours are visited in Direction.values() order (down, up, north, south, west, east)
        // and updated at once, recursively. The game goes west, east, down, up, north, south
        // through a queued updater.
        for (Direction direction : Direction.values()) {
            this.neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void updateNeighborsAtExceptFromFacing(BlockPos pos, Block block, Direction skip) {
        for (Direction direction : Direction.values()) {
            if (direction != skip) this.neighborChanged(pos.relative(direction), block, pos);
        }
    }

    public void neighborChanged(BlockPos pos, Block neighborBlock, BlockPos neighborPos) {
        if (this.isClientSide) return;
        this.getBlockState(pos).handleNeighborChanged(this, pos, neighborBlock, neighborPos, false);
    }

    public void updateNeighbourForOutputSignal(BlockPos pos, Block block) {
        // Reaches all six neighbours here. The game notifies only the horizontal neighbours, and
        // the block beyond any that conduct redstone.
        this.updateNeighborsAt(pos, block);
    }

    @Override
    public void neighborShapeChanged(Direction direction, BlockState neighborState, BlockPos pos, BlockPos neighborPos, int flags, int recursionLeft) {
        BlockState current = this.getBlockState(pos);
        if (current.isAir()) return;
        BlockState updated = current.updateShape(direction, neighborState, this, pos, neighborPos);
        if (updated != current) {
            if (updated.isAir()) {
                this.destroyBlock(pos, (flags & Block.UPDATE_SUPPRESS_DROPS) == 0, null, recursionLeft);
            } else {
                this.setBlock(pos, updated, flags & ~Block.UPDATE_SUPPRESS_DROPS, recursionLeft);
            }
        }
    }

    @Override
    public void scheduleTick(BlockPos pos, Block block, int delay) {
        // Nothing is deduplicated: scheduling the same block at one position twice queues two
        // ticks, unlike the game, which keeps one per position and block.
        this.scheduledTicks.add(new ScheduledTick(pos.immutable(), block, this.getGameTime() + delay, this.scheduledTickOrder++));
    }

    public boolean hasScheduledTick(BlockPos pos, Block block) {
        for (ScheduledTick tick : this.scheduledTicks) {
            if (tick.pos.equals(pos) && tick.block == block) return true;
        }
        return false;
    }

    // ---- block entities

    @Nullable
    @Override
    public BlockEntity getBlockEntity(BlockPos pos) {
        BlockEntity blockEntity = this.blockEntities.get(pos);
        return blockEntity == null || blockEntity.isRemoved() ? null : blockEntity;
    }

    public void setBlockEntity(BlockEntity blockEntity) {
        BlockPos pos = blockEntity.getBlockPos();
        BlockState state = this.getBlockState(pos);
        if (!state.hasBlockEntity()) return;
        blockEntity.setLevel(this);
        blockEntity.setBlockState(state);
        blockEntity.clearRemoved();
        BlockEntity previous = this.blockEntities.put(pos, blockEntity);
        if (previous != null && previous != blockEntity) previous.setRemoved();
        blockEntity.onLoad();
    }

    public void removeBlockEntity(BlockPos pos) {
        BlockEntity removed = this.blockEntities.remove(pos);
        if (removed != null) removed.setRemoved();
    }

    public void blockEntityChanged(BlockPos pos) {
        this.getChunkAt(pos).setUnsaved(true);
    }

    public java.util.Collection<BlockEntity> blockEntities() {
        return java.util.Collections.unmodifiableCollection(this.blockEntities.values());
    }

    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, @Nullable C context) {
        return capability.getCapability(this, pos, this.getBlockState(pos), this.getBlockEntity(pos), context);
    }

    @Nullable
    public <T, C> T getCapability(net.neoforged.neoforge.capabilities.BlockCapability<T, C> capability, BlockPos pos, @Nullable BlockState state, @Nullable BlockEntity blockEntity, @Nullable C context) {
        return capability.getCapability(this, pos, state != null ? state : this.getBlockState(pos), blockEntity, context);
    }

    public boolean mayInteract(Player player, BlockPos pos) {
        return true;
    }

    public void invalidateCapabilities(BlockPos pos) {
    }

    public void invalidateCapabilities(ChunkPos pos) {
    }

    // ---- entities

    @Override
    public boolean addFreshEntity(Entity entity) {
        // Only the same instance is refused, not another entity with its UUID, and no
        // EntityJoinLevelEvent is posted, unlike a NeoForge server level.
        if (entity.isRemoved() || this.entities.contains(entity)) return false;
        this.entities.add(entity);
        return true;
    }

    public List<Entity> getAllEntities() {
        this.entities.removeIf(Entity::isRemoved);
        return List.copyOf(this.entities);
    }

    @Nullable
    public Entity getEntity(int id) {
        for (Entity entity : this.entities) {
            if (!entity.isRemoved() && entity.getId() == id) return entity;
        }
        return null;
    }

    @Nullable
    public Entity getEntity(UUID uuid) {
        for (Entity entity : this.entities) {
            if (!entity.isRemoved() && uuid.equals(entity.getUUID())) return entity;
        }
        return null;
    }

    @Override
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(this.entities)) {
            if (entity.isRemoved() || !type.isInstance(entity)) continue;
            T typed = type.cast(entity);
            if (entity.getBoundingBox().intersects(box) && filter.test(typed)) found.add(typed);
        }
        return found;
    }

    public <T extends Entity> List<T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test, AABB box, Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : List.copyOf(this.entities)) {
            if (entity.isRemoved()) continue;
            T typed = test.tryCast(entity);
            if (typed != null && entity.getBoundingBox().intersects(box) && filter.test(typed)) found.add(typed);
        }
        return found;
    }

    @Override
    public List<Entity> getEntities(@Nullable Entity except, AABB box, Predicate<? super Entity> filter) {
        List<Entity> found = new ArrayList<>();
        for (Entity entity : List.copyOf(this.entities)) {
            if (entity == except || entity.isRemoved()) continue;
            if (entity.getBoundingBox().intersects(box) && filter.test(entity)) found.add(entity);
        }
        return found;
    }

    @Override
    public List<? extends Player> players() {
        List<Player> players = new ArrayList<>();
        for (Entity entity : this.entities) {
            if (entity instanceof Player player && !entity.isRemoved()) players.add(player);
        }
        return players;
    }

    public boolean shouldTickDeath(Entity entity) {
        return true;
    }

    // ---- queries

    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        // One biome for every position, taken from the registries; the game reads the biome stored
        // in the chunk.
        return Biome.defaultHolder(this.registryAccess());
    }

    @Override
    public boolean canSeeSky(BlockPos pos) {
        LevelChunk chunk = this.chunks.get(ChunkPos.asLong(pos.getX() >> 4, pos.getZ() >> 4));
        if (chunk == null) return true;
        // Sky counts as hidden only under an occluding block in the same column of a made chunk.
        // The game goes by sky-light values, so blocks that dim light without occluding also hide
        // it there.
        for (Map.Entry<BlockPos, BlockState> entry : chunk.blocks().entrySet()) {
            BlockPos at = entry.getKey();
            if (at.getX() == pos.getX() && at.getZ() == pos.getZ() && at.getY() > pos.getY() && entry.getValue().canOcclude()) return false;
        }
        return true;
    }

    /**
     * Light of the plain world: full sky light where the sky is seen (darkened by {@code amount}), and block light
     * falling off by one a block (counted along the axes) from every light-giving block within reach.
     */
    @Override
    public int getRawBrightness(BlockPos pos, int amount) {
        int sky = this.canSeeSky(pos) ? 15 - amount : 0;
        return Math.max(sky, this.getBlockLight(pos));
    }

    @Override
    public int getMaxLocalRawBrightness(BlockPos pos) {
        return this.getRawBrightness(pos, this.getSkyDarken());
    }

    /** How much the sky light is dimmed now: not by day, most at night, somewhat more in rain and storms. */
    public int getSkyDarken() {
        // Step values here: a stormy day gives 5 and a rainy night 11+3, capped at 11. The game
        // derives darkening smoothly from the sun's angle and the weather levels.
        int darken = this.isDay() ? 0 : 11;
        if (this.isThundering()) darken += 5;
        else if (this.isRaining()) darken += 3;
        return Math.min(11, darken);
    }

    private int getBlockLight(BlockPos pos) {
        int best = 0;
        int cx = pos.getX() >> 4, cz = pos.getZ() >> 4;
        for (int x = cx - 1; x <= cx + 1; x++) {
            for (int z = cz - 1; z <= cz + 1; z++) {
                LevelChunk chunk = this.chunks.get(ChunkPos.asLong(x, z));
                if (chunk == null) continue;
                for (Map.Entry<BlockPos, BlockState> entry : chunk.blocks().entrySet()) {
                    BlockPos at = entry.getKey();
                    // Distance runs along the axes, with no walls in the way. A block emitting 14
                    // three blocks off gives 11, even through stone, where the game's light engine
                    // spreads light around obstacles.
                    int distance = Math.abs(at.getX() - pos.getX()) + Math.abs(at.getY() - pos.getY()) + Math.abs(at.getZ() - pos.getZ());
                    if (distance >= 15) continue;
                    int light = entry.getValue().getLightEmission(this, at) - distance;
                    if (light > best) best = light;
                }
            }
        }
        return best;
    }

    @Override
    public boolean containsAnyLiquid(AABB box) {
        int x0 = (int) Math.floor(box.minX), x1 = (int) Math.ceil(box.maxX);
        int y0 = (int) Math.floor(box.minY), y1 = (int) Math.ceil(box.maxY);
        int z0 = (int) Math.floor(box.minZ), z1 = (int) Math.ceil(box.maxZ);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    if (!this.getBlockState(new BlockPos(x, y, z)).getFluidState().isEmpty()) return true;
                }
            }
        }
        return false;
    }

    @Override
    public boolean noCollision(@Nullable Entity entity, AABB box) {
        // Only block shapes are tested, widened by one block to catch shapes reaching past their
        // cell. The game also tests the world border and entities that collide like blocks.
        int x0 = (int) Math.floor(box.minX) - 1, x1 = (int) Math.ceil(box.maxX) + 1;
        int y0 = (int) Math.floor(box.minY) - 1, y1 = (int) Math.ceil(box.maxY) + 1;
        int z0 = (int) Math.floor(box.minZ) - 1, z1 = (int) Math.ceil(box.maxZ) + 1;
        net.minecraft.world.phys.shapes.CollisionContext context = entity == null
                ? net.minecraft.world.phys.shapes.CollisionContext.empty() : net.minecraft.world.phys.shapes.CollisionContext.of(entity);
        for (int x = x0; x < x1; x++) {
            for (int y = y0; y < y1; y++) {
                for (int z = z0; z < z1; z++) {
                    BlockPos pos = new BlockPos(x, y, z);
                    BlockState state = this.getBlockState(pos);
                    if (state.isAir()) continue;
                    for (AABB part : state.getCollisionShape(this, pos, context).toAabbs()) {
                        if (part.move(pos).intersects(box)) return false;
                    }
                }
            }
        }
        return true;
    }

    public BlockHitResult clip(ClipContext context) {
        Vec3 from = context.getFrom();
        Vec3 to = context.getTo();
        Vec3 delta = to.subtract(from);
        if (delta.lengthSqr() < 1.0E-12) {
            return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
        }
        int x = (int) Math.floor(from.x), y = (int) Math.floor(from.y), z = (int) Math.floor(from.z);
        int stepX = (int) Math.signum(delta.x), stepY = (int) Math.signum(delta.y), stepZ = (int) Math.signum(delta.z);
        double tDeltaX = stepX == 0 ? Double.MAX_VALUE : stepX / delta.x;
        double tDeltaY = stepY == 0 ? Double.MAX_VALUE : stepY / delta.y;
        double tDeltaZ = stepZ == 0 ? Double.MAX_VALUE : stepZ / delta.z;
        double tMaxX = tDeltaX * (stepX > 0 ? 1.0 - frac(from.x) : frac(from.x));
        double tMaxY = tDeltaY * (stepY > 0 ? 1.0 - frac(from.y) : frac(from.y));
        double tMaxZ = tDeltaZ * (stepZ > 0 ? 1.0 - frac(from.z) : frac(from.z));
        for (int guard = 0; guard < 4096; guard++) {
            BlockPos pos = new BlockPos(x, y, z);
            BlockState state = this.getBlockState(pos);
            VoxelShape shape = context.getBlockShape(state, this, pos);
            BlockHitResult hit = shape.clip(from, to, pos);
            if (context.fluid().canPick(state.getFluidState()) && !state.getFluidState().isEmpty()) {
                // A fluid is hit as a full cube whatever its height, where the game uses the
                // fluid's own shape.
                BlockHitResult fluidHit = net.minecraft.world.phys.shapes.Shapes.block().clip(from, to, pos);
                if (fluidHit != null && (hit == null || from.distanceToSqr(fluidHit.getLocation()) < from.distanceToSqr(hit.getLocation()))) hit = fluidHit;
            }
            if (hit != null) return hit;
            if (tMaxX > 1.0 && tMaxY > 1.0 && tMaxZ > 1.0) break;
            if (tMaxX < tMaxY && tMaxX < tMaxZ) {
                x += stepX;
                tMaxX += tDeltaX;
            } else if (tMaxY < tMaxZ) {
                y += stepY;
                tMaxY += tDeltaY;
            } else {
                z += stepZ;
                tMaxZ += tDeltaZ;
            }
        }
        return BlockHitResult.miss(to, Direction.getNearest(delta.x, delta.y, delta.z), BlockPos.containing(to));
    }

    private static double frac(double v) {
        return v - Math.floor(v);
    }

    // ---- redstone

    public int getDirectSignal(BlockPos pos, Direction direction) {
        return this.getBlockState(pos).getDirectSignal(this, pos, direction);
    }

    public int getDirectSignalTo(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, this.getDirectSignal(pos.relative(direction), direction));
            if (best >= 15) return best;
        }
        return best;
    }

    public int getSignal(BlockPos pos, Direction direction) {
        BlockState state = this.getBlockState(pos);
        int signal = state.getSignal(this, pos, direction);
        return state.isRedstoneConductor(this, pos) ? Math.max(signal, this.getDirectSignalTo(pos)) : signal;
    }

    public boolean hasSignal(BlockPos pos, Direction direction) {
        return this.getSignal(pos, direction) > 0;
    }

    public boolean hasNeighborSignal(BlockPos pos) {
        for (Direction direction : Direction.values()) {
            if (this.getSignal(pos.relative(direction), direction) > 0) return true;
        }
        return false;
    }

    public int getBestNeighborSignal(BlockPos pos) {
        int best = 0;
        for (Direction direction : Direction.values()) {
            best = Math.max(best, this.getSignal(pos.relative(direction), direction));
            if (best >= 15) return best;
        }
        return best;
    }

    // ---- sound, particles, events: nothing to show in the stand-in

    @Override
    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, BlockPos pos, SoundEvent sound, SoundSource source) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Player player, Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSound(@Nullable Entity entity, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) {
    }

    public void playLocalSound(Entity entity, SoundEvent sound, SoundSource source, float volume, float pitch) {
    }

    public void playSeededSound(@Nullable Player player, double x, double y, double z, Holder<SoundEvent> sound, SoundSource source, float volume, float pitch, long seed) {
    }

    @Override
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) {
    }

    public void addAlwaysVisibleParticle(ParticleOptions particle, boolean force, double x, double y, double z, double dx, double dy, double dz) {
    }

    @Override
    public void levelEvent(@Nullable Player player, int type, BlockPos pos, int data) {
    }

    public void globalLevelEvent(int type, BlockPos pos, int data) {
    }

    public void blockEvent(BlockPos pos, Block block, int id, int param) {
        // Runs at once. A server level of the game queues block events, runs them later in its
        // tick and sends the ones that succeed to clients.
        this.getBlockState(pos).triggerEvent(this, pos, id, param);
    }

    /**
     * As NeoForge does: on the server VanillaGameEvent is posted, and cancelling it stops the event (the stand-in has no
     * vibration listeners to reach); a client level's game events go nowhere.
     */
    @Override
    public void gameEvent(Holder<GameEvent> event, Vec3 pos, GameEvent.Context context) {
        if (this.isClientSide) return;
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.VanillaGameEvent(this, event, pos, context));
    }

    public void broadcastEntityEvent(Entity entity, byte event) {
    }

    public void destroyBlockProgress(int breakerId, BlockPos pos, int progress) {
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, ExplosionInteraction interaction) {
        return this.explode(source, null, null, x, y, z, radius, false, interaction);
    }

    public Explosion explode(@Nullable Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        return this.explode(source, null, null, x, y, z, radius, fire, interaction);
    }

    public Explosion explode(@Nullable Entity source, @Nullable net.minecraft.world.damagesource.DamageSource damageSource, @Nullable ExplosionDamageCalculator calculator,
            double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        // Every interaction but NONE destroys blocks here. The game chooses between destroy,
        // destroy with decay and triggering blocks from the interaction and game rules, and
        // NeoForge posts ExplosionEvent.Start first.
        Explosion explosion = new Explosion(this, source, damageSource, x, y, z, radius, fire,
                interaction == ExplosionInteraction.NONE ? Explosion.BlockInteraction.KEEP : Explosion.BlockInteraction.DESTROY);
        explosion.explode();
        explosion.finalizeExplosion(true);
        return explosion;
    }

    // ---- ticking

    /** One game tick of this level: time, scheduled block ticks, random ticks, block-entity tickers, then entities. */
    public void tick(BooleanSupplier hasTimeLeft) {
        if (this.levelData instanceof net.minecraft.world.level.storage.ServerLevelData data) {
            data.setGameTime(data.getGameTime() + 1);
            if (this.gameRules.getBoolean(GameRules.RULE_DAYLIGHT)) data.setDayTime(data.getDayTime() + 1);
        }
        this.tickBlocks();
        // Block entities tick before entities here, while a server level of the game ticks
        // entities first.
        this.tickBlockEntities();
        this.tickEntities();
    }

    /** The block ticks of one game tick on the server: scheduled ticks that are due, then random ticks. */
    protected void tickBlocks() {
        if (this instanceof ServerLevel server) {
            this.runScheduledTicks(server);
            this.runRandomTicks(server);
        }
    }

    private void runScheduledTicks(ServerLevel server) {
        List<ScheduledTick> due = new ArrayList<>();
        // All due ticks are drained before any runs, so a tick scheduled with delay 0 while they
        // run waits for the next game tick.
        while (!this.scheduledTicks.isEmpty() && this.scheduledTicks.peek().dueTime <= this.getGameTime()) {
            due.add(this.scheduledTicks.poll());
        }
        for (ScheduledTick tick : due) {
            BlockState state = this.getBlockState(tick.pos);
            if (state.is(tick.block)) state.tick(server, tick.pos, this.random);
        }
    }

    private void runRandomTicks(ServerLevel server) {
        int speed = this.gameRules.getInt(GameRules.RULE_RANDOMTICKING);
        if (speed <= 0) return;
        List<Map.Entry<BlockPos, BlockState>> ticking = new ArrayList<>();
        // Every made chunk is scanned, however far from players; the game random-ticks only chunks
        // near them.
        for (LevelChunk chunk : List.copyOf(this.chunks.values())) {
            for (Map.Entry<BlockPos, BlockState> entry : chunk.blocks().entrySet()) {
                if (entry.getValue().isRandomlyTicking()) ticking.add(Map.entry(entry.getKey(), entry.getValue()));
            }
        }
        // each block of a section is picked with chance speed / 4096 a tick, as with Minecraft's random ticks
        for (Map.Entry<BlockPos, BlockState> entry : ticking) {
            // A block ticks at most once a game tick here. The game picks speed random positions
            // per section and can hit one block twice.
            for (int i = 0; i < speed; i++) {
                if (this.random.nextInt(4096) == 0) {
                    BlockState state = this.getBlockState(entry.getKey());
                    if (state.isRandomlyTicking()) state.randomTick(server, entry.getKey(), this.random);
                    break;
                }
            }
        }
    }

    protected void tickBlockEntities() {
        for (BlockEntity blockEntity : List.copyOf(this.blockEntities.values())) {
            if (blockEntity.isRemoved()) continue;
            BlockPos pos = blockEntity.getBlockPos();
            BlockState state = this.getBlockState(pos);
            if (!blockEntity.getType().isValid(state)) continue;
            this.tickBlockEntity(blockEntity, state);
        }
    }

    private <T extends BlockEntity> void tickBlockEntity(T blockEntity, BlockState state) {
        @SuppressWarnings("unchecked")
        net.minecraft.world.level.block.entity.BlockEntityType<T> type = (net.minecraft.world.level.block.entity.BlockEntityType<T>) blockEntity.getType();
        BlockEntityTicker<T> ticker = state.getTicker(this, type);
        if (ticker != null) ticker.tick(this, blockEntity.getBlockPos(), state, blockEntity);
    }

    protected void tickEntities() {
        this.tickingEntities = true;
        try {
            for (Entity entity : List.copyOf(this.entities)) {
                if (entity.isRemoved() || entity.isPassenger()) continue;
                this.guardEntityTick(entity);
            }
        } finally {
            this.tickingEntities = false;
        }
        this.entities.removeIf(Entity::isRemoved);
    }

    public void guardEntityTick(Entity entity) {
        entity.setOldPosAndRot();
        entity.tickCount++;
        entity.tick();
        // Only direct passengers are ticked. The game also ticks passengers of passengers and
        // wraps a failing tick in a crash report.
        for (Entity passenger : entity.getPassengers()) {
            if (!passenger.isRemoved() && passenger.getVehicle() == entity) {
                passenger.setOldPosAndRot();
                passenger.tickCount++;
                passenger.rideTick();
            }
        }
    }

    public boolean isTickingEntities() {
        return this.tickingEntities;
    }

    @Override
    public void close() {
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + this.dimension.location() + "]";
    }

    public enum ExplosionInteraction {
        NONE,
        BLOCK,
        MOB,
        TNT,
        BLOW;
    }

    private record ScheduledTick(BlockPos pos, Block block, long dueTime, long order) implements Comparable<ScheduledTick> {
        @Override
        public int compareTo(ScheduledTick other) {
            int byTime = Long.compare(this.dueTime, other.dueTime);
            // Equal due times fall back to scheduling order, so ticks due on the same game tick
            // run first-come first-served.
            return byTime != 0 ? byTime : Long.compare(this.order, other.order);
        }
    }
}
