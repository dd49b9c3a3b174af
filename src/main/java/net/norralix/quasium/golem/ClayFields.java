package net.norralix.quasium.golem;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.CropBlock;
import net.minecraft.world.level.block.FarmBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.structure.BoundingBox;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.norralix.quasium.block.TobaccoCropBlock;

import org.jetbrains.annotations.Nullable;

/// Field work shared by golem goals: ripe crops and wanted loose items in the golem's harvest marks,
/// and in its zone marks too for a tobacco golem.
final class ClayFields {
    /// What to go to: a ripe crop or a loose item at a block, and [mark], the field the work lies in.
    record Work(BlockPos pos, @Nullable ItemEntity item, BlockPos mark) {
        Vec3 spot() {
            return this.item != null ? this.item.position() : Vec3.atBottomCenterOf(this.pos);
        }

        /// The loose item, or null for a crop.
        public @Nullable ItemEntity item() {
            return this.item;
        }
    }

    private ClayFields() {
    }

    /// The nearest work in the first field that has any, or nothing.
    static @Nullable Work findWork(ClayGolemEntity golem) {
        // Harvest marks come first, and the first field with any work wins even if a later field
        // has nearer work.
        for (BlockPos mark : fields(golem)) {
            Work work = nearestIn(golem, mark);
            if (work != null) {
                return work;
            }
        }
        return null;
    }

    /// The harvest marks, followed by the zone marks for a tobacco golem.
    static List<BlockPos> fields(ClayGolemEntity golem) {
        // Copied, so addAll never touches the list returned by marks().
        List<BlockPos> fields = new ArrayList<>(golem.marks(MarkType.HARVEST));
        if (golem.job() == GolemJob.TOBACCO) {
            fields.addAll(golem.marks(MarkType.ZONE));
        }
        return fields;
    }

    /// Whether the work is still worth going to: the item still there and wanted, or the crop still ripe
    /// with room to carry its yield.
    static boolean stillThere(ClayGolemEntity golem, Work work) {
        if (work.item() != null) {
            // A loose item is checked only for being alive and wanted, never for room.
            return work.item().isAlive() && golem.wants(work.item().getItem());
        }
        return golem.hasRoom() && isRipe(golem.level().getBlockState(work.pos()));
    }

    private static boolean isRipe(BlockState state) {
        return state.getBlock() instanceof CropBlock crop && crop.isMaxAge(state);
    }

    /// The nearest job in one field mark that this golem wants to work, or nothing.
    private static @Nullable Work nearestIn(ClayGolemEntity golem, BlockPos mark) {
        Level level = golem.level();
        BoundingBox box = ZoneBox.of(level, mark);
        // A field whose box is not loaded offers no work.
        if (!ZoneBox.loaded(level, box)) {
            return null;
        }
        List<Work> options = new ArrayList<>();
        // Crops are listed only when the golem has room; loose items are listed regardless.
        if (golem.hasRoom()) {
            for (BlockPos pos : ZoneBox.blocks(box)) {
                if (!isRipe(level.getBlockState(pos)) || golem.isUnreachable(pos)) {
                    continue;
                }
                options.add(new Work(pos.immutable(), null, mark));
            }
        }
        for (ItemEntity item : level.getEntitiesOfClass(ItemEntity.class, AABB.of(box), loose ->
                !loose.hasPickUpDelay()
                        && golem.wants(loose.getItem()) &&
                        !golem.isUnreachable(loose.blockPosition()))) {
            options.add(new Work(item.blockPosition(), item, mark));
        }
        Comparator<Work> order = Comparator.comparingDouble(work -> golem.distanceToSqr(work.spot()));
        if (golem.isSommelier()) {
            // Tobacco crops first, exactly mature ones before the rest; nearest decides within a tier.
            order = Comparator.comparing((Work work) -> !isTobaccoCrop(level, work))
                    .thenComparing(work -> !isExactMature(level, work)).thenComparing(order);
        }
        return options.stream().min(order).orElse(null);
    }

    private static boolean isTobaccoCrop(Level level, Work work) {
        // A loose item never counts as a tobacco crop, even if it lies on one.
        return work.item() == null && level.getBlockState(work.pos()).getBlock() instanceof TobaccoCropBlock;
    }

    private static boolean isExactMature(Level level, Work work) {
        return work.item() == null
                && level.getBlockState(work.pos()).getBlock() instanceof TobaccoCropBlock crop
                && crop.isExactMature(level, work.pos());
    }

    /// Harvests one crop. A tobacco crop only loses its leaves. Any other crop is broken and, on farmland,
    /// replanted at age 0 with one seed taken from its drops.
    static List<ItemStack> reap(ServerLevel level, BlockPos pos, ClayGolemEntity golem) {
        BlockState state = level.getBlockState(pos);
        if (state.getBlock() instanceof TobaccoCropBlock tobacco) {
            return tobacco.shearLeaves(state, level, pos);
        }
        // Callers must pass a position that holds a CropBlock; any other block fails this cast.
        CropBlock crop = (CropBlock) state.getBlock();
        // Drops are worked out before the block is destroyed, since destroyBlock with false drops
        // nothing. The copy makes the list mutable for takeOne.
        List<ItemStack> drops = new ArrayList<>(Block.getDrops(state, level, pos, level.getBlockEntity(pos), golem, ItemStack.EMPTY));
        // The seed item is read while the crop state is still in place.
        Item seed = crop.getCloneItemStack(level, pos, state).getItem();
        level.destroyBlock(pos, false, golem);
        // Replanting needs both farmland below and a seed among the drops. Otherwise the spot
        // stays empty and every drop is returned.
        if (level.getBlockState(pos.below()).getBlock() instanceof FarmBlock && takeOne(drops, seed)) {
            level.setBlockAndUpdate(pos, crop.getStateForAge(0));
        }
        return drops;
    }

    private static boolean takeOne(List<ItemStack> drops, Item item) {
        for (ItemStack drop : drops) {
            if (drop.is(item)) {
                // This can leave an empty stack in the list.
                drop.shrink(1);
                return true;
            }
        }
        return false;
    }
}
