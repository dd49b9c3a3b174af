// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.ArrayList;
import java.util.List;
import javax.annotation.Nullable;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.ServerLevelAccessor;
import net.minecraft.world.level.block.Rotation;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.Vec3;

/** A structure template read from its file: its size, its blocks (with their block entities' data) and its entities. */
public class StructureTemplate {
    private Vec3i size = Vec3i.ZERO;
    private final List<StructureBlockInfo> blocks = new ArrayList<>();
    private final List<StructureEntityInfo> entities = new ArrayList<>();

    /**
     * Reads size, palette, blocks and entities. The stand-in has no jigsaw block and joins no pieces by
     * jigsaws: a jigsaw is read as the block it leaves behind (its final_state).
     */
    public void load(CompoundTag tag) {
        ListTag size = tag.getList("size", Tag.TAG_INT);
        this.size = new Vec3i(size.getInt(0), size.getInt(1), size.getInt(2));
        ListTag palette = tag.getList("palette", Tag.TAG_COMPOUND);
        ListTag blocks = tag.getList("blocks", Tag.TAG_COMPOUND);
        for (int i = 0; i < blocks.size(); i++) {
            CompoundTag block = blocks.getCompound(i);
            CompoundTag state = palette.getCompound(block.getInt("state"));
            CompoundTag nbt = block.contains("nbt", Tag.TAG_COMPOUND) ? block.getCompound("nbt") : null;
            BlockState placed;
            if (state.getString("Name").equals("minecraft:jigsaw")) {
                placed = BuiltInRegistries.BLOCK.get(ResourceLocation.parse(nbt.getString("final_state"))).defaultBlockState();
                nbt = null;
            } else {
                placed = BlockState.CODEC.parse(NbtOps.INSTANCE, state).getOrThrow();
            }
            this.blocks.add(new StructureBlockInfo(blockPos(block.getList("pos", Tag.TAG_INT)), placed, nbt));
        }
        ListTag entities = tag.getList("entities", Tag.TAG_COMPOUND);
        for (int i = 0; i < entities.size(); i++) {
            CompoundTag entity = entities.getCompound(i);
            ListTag pos = entity.getList("pos", Tag.TAG_DOUBLE);
            this.entities.add(new StructureEntityInfo(new Vec3(pos.getDouble(0), pos.getDouble(1), pos.getDouble(2)),
                    blockPos(entity.getList("blockPos", Tag.TAG_INT)), entity.getCompound("nbt")));
        }
    }

    private static BlockPos blockPos(ListTag pos) {
        return new BlockPos(pos.getInt(0), pos.getInt(1), pos.getInt(2));
    }

    /** The box the template fills when placed at offset, turned about it. */
    public BoundingBox getBoundingBox(BlockPos offset, Rotation rotation) {
        return BoundingBox.fromCorners(offset.offset(transform(BlockPos.ZERO, rotation)),
                offset.offset(transform(new BlockPos(size.getX() - 1, size.getY() - 1, size.getZ() - 1), rotation)));
    }

    /** Places the blocks (loading their block entities' data) and the entities that fall inside the box, turned about offset. */
    public void placeInWorld(ServerLevelAccessor level, BlockPos offset, Rotation rotation, BoundingBox box, int flags) {
        for (StructureBlockInfo info : blocks) {
            BlockPos pos = offset.offset(transform(info.pos(), rotation));
            if (!box.isInside(pos)) continue;
            level.setBlock(pos, info.state().rotate(rotation), flags);
            BlockEntity blockEntity = info.nbt() == null ? null : level.getBlockEntity(pos);
            if (blockEntity != null) blockEntity.loadWithComponents(info.nbt(), level.registryAccess());
        }
        for (StructureEntityInfo info : entities) {
            if (!box.isInside(offset.offset(transform(info.blockPos(), rotation)))) continue;
            Vec3 pos = transform(info.pos(), rotation).add(offset.getX(), offset.getY(), offset.getZ());
            EntityType.create(info.nbt(), level.getLevel()).ifPresent(entity -> {
                entity.moveTo(pos.x, pos.y, pos.z);
                level.addFreshEntityWithPassengers(entity);
            });
        }
    }

    /** A block position turned about the template's origin. */
    private static BlockPos transform(BlockPos pos, Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> new BlockPos(-pos.getZ(), pos.getY(), pos.getX());
            case CLOCKWISE_180 -> new BlockPos(-pos.getX(), pos.getY(), -pos.getZ());
            case COUNTERCLOCKWISE_90 -> new BlockPos(pos.getZ(), pos.getY(), -pos.getX());
            default -> pos;
        };
    }

    /** A point turned so that it stays in the block its block position turns to. */
    private static Vec3 transform(Vec3 pos, Rotation rotation) {
        return switch (rotation) {
            case CLOCKWISE_90 -> new Vec3(1 - pos.z, pos.y, pos.x);
            case CLOCKWISE_180 -> new Vec3(1 - pos.x, pos.y, 1 - pos.z);
            case COUNTERCLOCKWISE_90 -> new Vec3(pos.z, pos.y, 1 - pos.x);
            default -> pos;
        };
    }

    public record StructureBlockInfo(BlockPos pos, BlockState state, @Nullable CompoundTag nbt) {
    }

    public record StructureEntityInfo(Vec3 pos, BlockPos blockPos, CompoundTag nbt) {
    }
}
