// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.server.level;

import com.mojang.datafixers.util.Pair;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.village.poi.PoiManager;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.templatesystem.StructureTemplateManager;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.minecraft.world.level.storage.ServerLevelData;

/** A level on the server: its players, saved data, chunk source and tick. */
public class ServerLevel extends Level implements WorldGenLevel, ServerLevelAccessor {
    private final MinecraftServer server;
    private final ResourceKey<Level> dimensionKey;
    private final List<ServerPlayer> players = new ArrayList<>();
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource;
    private StructureManager structureManager;
    private PoiManager poiManager;
    private long seed;

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension) {
        this.server = server;
        this.dimensionKey = dimension;
        this.chunkSource = new ServerChunkCache(this);
    }

    public MinecraftServer getServer() {
        return server;
    }

    public ServerLevel getLevel() {
        return this;
    }

    public List<ServerPlayer> players() {
        return players;
    }

    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test) {
        List<ServerPlayer> found = new ArrayList<>();
        for (ServerPlayer player : players) {
            if (test.test(player)) {
                found.add(player);
            }
        }
        return found;
    }

    public ServerPlayer getRandomPlayer() {
        return players.isEmpty() ? null : players.get(getRandom().nextInt(players.size()));
    }

    /** The player joins this level: it is listed and added as an entity. */
    public void addNewPlayer(ServerPlayer player) {
        if (!players.contains(player)) {
            players.add(player);
        }
        if (getEntity(player.getUUID()) == null) {
            addFreshEntity(player);
        }
    }

    public void removePlayerImmediately(ServerPlayer player) {
        removePlayerImmediately(player, Entity.RemovalReason.CHANGED_DIMENSION);
    }

    public void removePlayerImmediately(ServerPlayer player, Entity.RemovalReason reason) {
        players.remove(player);
        player.remove(reason);
    }

    /** Every live entity of the level the test accepts and the filter passes. */
    public <T extends Entity> List<? extends T> getEntities(net.minecraft.world.level.entity.EntityTypeTest<Entity, T> test,
            Predicate<? super T> filter) {
        List<T> found = new ArrayList<>();
        for (Entity entity : getAllEntities()) {
            if (entity.isRemoved()) continue;
            T typed = test.tryCast(entity);
            if (typed != null && filter.test(typed)) found.add(typed);
        }
        return found;
    }

    public Entity getEntity(UUID id) {
        for (Entity entity : getAllEntities()) {
            if (entity.getUUID().equals(id)) {
                return entity;
            }
        }
        return null;
    }

    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count,
            double xDist, double yDist, double zDist, double speed) {
        return count;
    }

    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer player, T particle, boolean longDistance,
            double x, double y, double z, int count, double xDist, double yDist, double zDist, double speed) {
        return true;
    }

    public DimensionDataStorage getDataStorage() {
        return dataStorage;
    }

    public ServerChunkCache getChunkSource() {
        return chunkSource;
    }

    @Override
    protected ChunkGenerator generator() {
        return chunkSource.getGenerator();
    }

    public StructureManager structureManager() {
        if (structureManager == null) {
            structureManager = new StructureManager(this);
        }
        return structureManager;
    }

    public void setStructureManager(StructureManager structureManager) {
        this.structureManager = structureManager;
    }

    public StructureTemplateManager getStructureManager() {
        return server.getStructureManager();
    }

    public PoiManager getPoiManager() {
        if (poiManager == null) {
            poiManager = new PoiManager();
        }
        return poiManager;
    }

    /** A changed block updates the level's points of interest. */
    @Override
    public void onBlockStateChange(BlockPos pos, BlockState oldState, BlockState newState) {
        getPoiManager().onBlockStateChange(pos, oldState, newState);
    }

    public void setPoiManager(PoiManager poiManager) {
        this.poiManager = poiManager;
    }

    private final it.unimi.dsi.fastutil.longs.LongSet forcedChunks = new it.unimi.dsi.fastutil.longs.LongOpenHashSet();
    private final java.util.Map<Long, Holder<Biome>> biomeCells = new java.util.HashMap<>();
    private BlockPos sharedSpawnPos = BlockPos.ZERO;
    private float sharedSpawnAngle;

    public long getSeed() {
        return seed;
    }

    public void setSeed(long seed) {
        this.seed = seed;
    }

    /** Where players without a spawn of their own appear; set by the host, by default the origin. */
    public BlockPos getSharedSpawnPos() {
        return sharedSpawnPos;
    }

    public float getSharedSpawnAngle() {
        return sharedSpawnAngle;
    }

    public void setDefaultSpawnPos(BlockPos pos, float angle) {
        this.sharedSpawnPos = pos.immutable();
        this.sharedSpawnAngle = angle;
    }

    public net.minecraft.world.item.crafting.RecipeManager getRecipeManager() {
        return server.getRecipeManager();
    }

    /** The biome at the position: one set by /fillbiome for its 4x4x4 cell, else the level's default. */
    @Override
    public Holder<Biome> getBiome(BlockPos pos) {
        Holder<Biome> set = biomeCells.get(BlockPos.asLong(net.minecraft.core.QuartPos.fromBlock(pos.getX()),
                net.minecraft.core.QuartPos.fromBlock(pos.getY()), net.minecraft.core.QuartPos.fromBlock(pos.getZ())));
        return set != null ? set : super.getBiome(pos);
    }

    /** Sets the biome of one 4x4x4 cell, by cell coordinates. */
    public void setBiomeCell(int quartX, int quartY, int quartZ, Holder<Biome> biome) {
        biomeCells.put(BlockPos.asLong(quartX, quartY, quartZ), biome);
    }

    /** The level's scheduled block ticks. */
    public BlockTicks getBlockTicks() {
        return new BlockTicks();
    }

    /** A view of the level's scheduled block ticks. */
    public final class BlockTicks {
        public boolean hasScheduledTick(BlockPos pos, net.minecraft.world.level.block.Block block) {
            return ServerLevel.this.hasScheduledTick(pos, block);
        }

        public void schedule(BlockPos pos, net.minecraft.world.level.block.Block block, int delay) {
            ServerLevel.this.scheduleTick(pos, block, delay);
        }
    }

    /** The stand-in's level holds every chunk's entities at all times. */
    public boolean areEntitiesLoaded(long chunkPos) {
        return true;
    }

    /** Marks a chunk as kept loaded or not; true when that changed anything. */
    public boolean setChunkForced(int chunkX, int chunkZ, boolean forced) {
        long key = net.minecraft.world.level.ChunkPos.asLong(chunkX, chunkZ);
        return forced ? forcedChunks.add(key) : forcedChunks.remove(key);
    }

    public it.unimi.dsi.fastutil.longs.LongSet getForcedChunks() {
        return it.unimi.dsi.fastutil.longs.LongSets.unmodifiable(forcedChunks);
    }

    /** The height portals and teleports may use; the stand-in's dimensions use their whole height. */
    public int getLogicalHeight() {
        return getHeight();
    }

    public void setDayTime(long time) {
        ((ServerLevelData) getLevelData()).setDayTime(time);
    }

    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) {
        ServerLevelData data = (ServerLevelData) getLevelData();
        data.setClearWeatherTime(clearTime);
        data.setRainTime(weatherTime);
        data.setThunderTime(weatherTime);
        data.setRaining(raining);
        data.setThundering(thundering);
    }

    /** The nearest spot (on a grid of the given steps) whose biome passes the test, or null. */
    public Pair<BlockPos, Holder<Biome>> findClosestBiome3d(Predicate<Holder<Biome>> test, BlockPos origin,
            int radius, int horizontalStep, int verticalStep) {
        for (int r = 0; r <= radius; r += horizontalStep) {
            for (int dx = -r; dx <= r; dx += horizontalStep) {
                for (int dz = -r; dz <= r; dz += horizontalStep) {
                    if (Math.max(Math.abs(dx), Math.abs(dz)) != r) {
                        continue;
                    }
                    BlockPos pos = origin.offset(dx, 0, dz);
                    Holder<Biome> biome = getBiome(pos);
                    if (biome != null && test.test(biome)) {
                        return Pair.of(pos, biome);
                    }
                }
            }
            if (r == 0 && horizontalStep <= 0) {
                break;
            }
        }
        return null;
    }

    /** One tick of this level (the level's own tick runs the block entities and entities). */
    public void tick(BooleanSupplier hasTimeLeft) {
        ServerLevelData data = (ServerLevelData) getLevelData();
        data.setGameTime(data.getGameTime() + 1);
        data.setDayTime(data.getDayTime() + 1);
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Pre(this));
        for (Entity entity : List.copyOf(getAllEntities())) {
            if (!entity.isRemoved() && !entity.isPassenger()) {
                // As NeoForge does: an entity tick between EntityTickEvent.Pre (which may cancel it) and Post.
                if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(entity)).isCanceled()) {
                    entity.tick();
                    net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(entity));
                }
                tickPassengers(entity);
            }
        }
        tickBlocks();
        tickBlockEntities();
        net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.LevelTickEvent.Post(this));
        skipNightIfAllSlept();
    }

    /** When every player here who can sleep has slept long enough, the night ends (SleepFinishedTimeEvent sets the morning) and they wake. */
    private void skipNightIfAllSlept() {
        List<ServerPlayer> sleepers = getPlayers(player -> !player.isSpectator() && player.isAlive());
        if (sleepers.isEmpty() || !sleepers.stream().allMatch(ServerPlayer::isSleepingLongEnough)) {
            return;
        }
        long morning = (getDayTime() / 24000L + 1) * 24000L;
        setDayTime(net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(
                new net.neoforged.neoforge.event.level.SleepFinishedTimeEvent(this, morning, getDayTime())).getTimeAddition());
        sleepers.forEach(player -> player.stopSleepInBed(false, false));
    }

    /** As the game does after a vehicle's tick: each passenger rides a tick, between the same tick events. */
    private void tickPassengers(Entity vehicle) {
        for (Entity passenger : List.copyOf(vehicle.getPassengers())) {
            if (passenger.isRemoved() || passenger.getVehicle() != vehicle) {
                passenger.stopRiding();
                continue;
            }
            if (!net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Pre(passenger)).isCanceled()) {
                passenger.rideTick();
                net.neoforged.neoforge.common.NeoForge.EVENT_BUS.post(new net.neoforged.neoforge.event.tick.EntityTickEvent.Post(passenger));
            }
            tickPassengers(passenger);
        }
    }

    @Override
    public ResourceKey<Level> dimension() {
        return dimensionKey;
    }
}
