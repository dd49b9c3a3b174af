// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure;

import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.resources.ResourceKey;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.LevelReader;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.StructureManager;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.Mirror;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.ChunkGenerator;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceSerializationContext;
import net.minecraft.world.level.levelgen.structure.pieces.StructurePieceType;
import net.minecraft.world.level.storage.loot.LootTable;

/**
 * A piece of a structure: a box and a facing. Pieces place blocks by local coordinates, which the
 * facing turns into world coordinates inside the box.
 */
public abstract class StructurePiece {
    protected static final BlockState CAVE_AIR = Blocks.CAVE_AIR.defaultBlockState();

    protected BoundingBox boundingBox;
    @Nullable
    private Direction orientation;
    private Mirror mirror = Mirror.NONE;
    private Rotation rotation = Rotation.NONE;
    protected int genDepth;
    private final StructurePieceType type;

    protected StructurePiece(StructurePieceType type, int genDepth, BoundingBox boundingBox) {
        this.type = type;
        this.genDepth = genDepth;
        this.boundingBox = boundingBox;
    }

    public StructurePiece(StructurePieceType type, CompoundTag tag) {
        this(type, tag.getInt("GD"), boxFromTag(tag.getIntArray("BB")));
        int orientation = tag.getInt("O");
        setOrientation(orientation == -1 ? null : Direction.from2DDataValue(orientation));
    }

    private static BoundingBox boxFromTag(int[] box) {
        return box.length == 6 ? new BoundingBox(box[0], box[1], box[2], box[3], box[4], box[5]) : new BoundingBox(0, 0, 0, 0, 0, 0);
    }

    protected static BoundingBox makeBoundingBox(int x, int y, int z, Direction direction, int offsetX, int offsetY, int offsetZ) {
        return direction.getAxis() == Direction.Axis.Z
                ? new BoundingBox(x, y, z, x + offsetX - 1, y + offsetY - 1, z + offsetZ - 1)
                : new BoundingBox(x, y, z, x + offsetZ - 1, y + offsetY - 1, z + offsetX - 1);
    }

    public final CompoundTag createTag(StructurePieceSerializationContext context) {
        CompoundTag tag = new CompoundTag();
        tag.putString("id", String.valueOf(registryName(type)));
        tag.putIntArray("BB", new int[] {boundingBox.minX(), boundingBox.minY(), boundingBox.minZ(),
                boundingBox.maxX(), boundingBox.maxY(), boundingBox.maxZ()});
        Direction direction = getOrientation();
        tag.putInt("O", direction == null ? -1 : direction.get2DDataValue());
        tag.putInt("GD", genDepth);
        addAdditionalSaveData(context, tag);
        return tag;
    }

    /** The registered name of the piece type; empty when it is not registered. */
    private static Object registryName(StructurePieceType type) {
        Object key = BuiltInRegistries.STRUCTURE_PIECE.getKey(type);
        return key != null ? key : "";
    }

    protected abstract void addAdditionalSaveData(StructurePieceSerializationContext context, CompoundTag tag);

    public abstract void postProcess(WorldGenLevel level, StructureManager structureManager, ChunkGenerator generator,
            RandomSource random, BoundingBox box, ChunkPos chunkPos, BlockPos pivot);

    public BoundingBox getBoundingBox() {
        return boundingBox;
    }

    public int getGenDepth() {
        return genDepth;
    }

    public StructurePieceType getType() {
        return type;
    }

    public void move(int x, int y, int z) {
        boundingBox.move(x, y, z);
    }

    public BlockPos getLocatorPosition() {
        return new BlockPos(boundingBox.getCenter());
    }

    @Nullable
    public Direction getOrientation() {
        return orientation;
    }

    public void setOrientation(@Nullable Direction orientation) {
        this.orientation = orientation;
        if (orientation == null) {
            this.rotation = Rotation.NONE;
            this.mirror = Mirror.NONE;
        } else {
            switch (orientation) {
                case SOUTH -> {
                    this.mirror = Mirror.LEFT_RIGHT;
                    this.rotation = Rotation.NONE;
                }
                case WEST -> {
                    this.mirror = Mirror.LEFT_RIGHT;
                    this.rotation = Rotation.CLOCKWISE_90;
                }
                case EAST -> {
                    this.mirror = Mirror.NONE;
                    this.rotation = Rotation.CLOCKWISE_90;
                }
                default -> {
                    this.mirror = Mirror.NONE;
                    this.rotation = Rotation.NONE;
                }
            }
        }
    }

    public Rotation getRotation() {
        return rotation;
    }

    public Mirror getMirror() {
        return mirror;
    }

    protected int getWorldX(int x, int z) {
        Direction direction = getOrientation();
        if (direction == null) return x;
        return switch (direction) {
            case NORTH, SOUTH -> boundingBox.minX() + x;
            case WEST -> boundingBox.maxX() - z;
            case EAST -> boundingBox.minX() + z;
            default -> x;
        };
    }

    protected int getWorldY(int y) {
        return getOrientation() == null ? y : y + boundingBox.minY();
    }

    protected int getWorldZ(int x, int z) {
        Direction direction = getOrientation();
        if (direction == null) return z;
        return switch (direction) {
            case NORTH -> boundingBox.maxZ() - z;
            case SOUTH -> boundingBox.minZ() + z;
            case WEST, EAST -> boundingBox.minZ() + x;
            default -> z;
        };
    }

    protected BlockPos.MutableBlockPos getWorldPos(int x, int y, int z) {
        return new BlockPos.MutableBlockPos(getWorldX(x, z), getWorldY(y), getWorldZ(x, z));
    }

    /** Places the block at the local position, turned by the facing, if it is inside the box. */
    protected void placeBlock(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos) || !canBeReplaced(level, x, y, z, box)) return;
        if (mirror != Mirror.NONE) state = state.mirror(mirror);
        if (rotation != Rotation.NONE) state = state.rotate(rotation);
        // Sets the block with flag 2 and nothing more; Minecraft's placeBlock also schedules a
        // tick when a fluid is at the position and marks some blocks for chunk post-processing,
        // which this stub does not do.
        level.setBlock(pos, state, Block.UPDATE_CLIENTS);
    }

    protected boolean canBeReplaced(LevelReader level, int x, int y, int z, BoundingBox box) {
        return true;
    }

    protected BlockState getBlock(net.minecraft.world.level.BlockGetter level, int x, int y, int z, BoundingBox box) {
        BlockPos pos = getWorldPos(x, y, z);
        return box.isInside(pos) ? level.getBlockState(pos) : Blocks.AIR.defaultBlockState();
    }

    /** Fills downwards from the local position with the block while the way is air or fluid. */
    protected void fillColumnDown(WorldGenLevel level, BlockState state, int x, int y, int z, BoundingBox box) {
        BlockPos.MutableBlockPos pos = getWorldPos(x, y, z);
        if (!box.isInside(pos)) return;
        while (isReplaceableByStructures(level.getBlockState(pos)) && pos.getY() > level.getMinBuildHeight() + 1) {
            level.setBlock(pos, state, Block.UPDATE_CLIENTS);
            pos.move(Direction.DOWN);
        }
    }

    protected boolean isReplaceableByStructures(BlockState state) {
        // Only air and liquids count as replaceable here, while Minecraft also lets structures
        // replace glow lichen, seagrass and tall seagrass.
        return state.isAir() || state.liquid();
    }

    protected void generateBox(WorldGenLevel level, BoundingBox box, int minX, int minY, int minZ, int maxX, int maxY, int maxZ,
            BlockState edge, BlockState inside, boolean keepAir) {
        for (int y = minY; y <= maxY; y++) {
            for (int x = minX; x <= maxX; x++) {
                for (int z = minZ; z <= maxZ; z++) {
                    if (keepAir && getBlock(level, x, y, z, box).isAir()) continue;
                    boolean border = y == minY || y == maxY || x == minX || x == maxX || z == minZ || z == maxZ;
                    placeBlock(level, border ? edge : inside, x, y, z, box);
                }
            }
        }
    }

    /** Places a chest holding the loot table at the local position, if it is inside the box and no chest is there. */
    protected boolean createChest(ServerLevelAccessor level, BoundingBox box, RandomSource random, int x, int y, int z,
            ResourceKey<LootTable> lootTable) {
        return createChest(level, box, random, getWorldPos(x, y, z), lootTable, null);
    }

    protected boolean createChest(ServerLevelAccessor level, BoundingBox box, RandomSource random, BlockPos pos,
            ResourceKey<LootTable> lootTable, @Nullable BlockState state) {
        if (!box.isInside(pos) || level.getBlockState(pos).is(Blocks.CHEST)) return false;
        // A null state gives the chest's default facing in this stub, whereas Minecraft turns such
        // a chest to face a side not blocked by solid blocks.
        level.setBlock(pos, state == null ? Blocks.CHEST.defaultBlockState() : state, Block.UPDATE_CLIENTS);
        RandomizableContainer.setBlockEntityLootTable(level, random, pos, lootTable);
        return true;
    }
}
