// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.blockpredicates;

import java.util.List;
import java.util.function.BiPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;

/** A test on a position of the level being generated. */
public interface BlockPredicate extends BiPredicate<WorldGenLevel, BlockPos> {
    BlockPredicate ONLY_IN_AIR_PREDICATE = (level, pos) -> level.getBlockState(pos).isAir();

    static BlockPredicate matchesTag(Vec3i offset, TagKey<Block> tag) {
        return (level, pos) -> level.getBlockState(pos.offset(offset)).is(tag);
    }

    static BlockPredicate allOf(BlockPredicate... predicates) {
        List<BlockPredicate> all = List.of(predicates);
        return (level, pos) -> all.stream().allMatch(predicate -> predicate.test(level, pos));
    }
}
