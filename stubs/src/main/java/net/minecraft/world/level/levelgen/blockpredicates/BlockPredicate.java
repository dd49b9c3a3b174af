// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.blockpredicates;

import com.mojang.datafixers.util.Either;
import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import java.util.List;
import java.util.function.BiPredicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Vec3i;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

/** A test on a position of the level being generated; written with its "type". */
public interface BlockPredicate extends BiPredicate<WorldGenLevel, BlockPos> {
    Codec<BlockPredicate> CODEC = Codec.STRING.dispatch("type", BlockPredicate::type, BlockPredicate::codecOf);
    BlockPredicate ONLY_IN_AIR_PREDICATE = new MatchingBlocks(Vec3i.ZERO, List.of(Blocks.AIR));

    String type();

    static BlockPredicate matchesBlocks(Vec3i offset, Block... blocks) {
        return new MatchingBlocks(offset, List.of(blocks));
    }

    static BlockPredicate matchesTag(Vec3i offset, TagKey<Block> tag) {
        return new MatchingBlockTag(offset, tag);
    }

    static BlockPredicate allOf(BlockPredicate... predicates) {
        return new AllOf(List.of(predicates));
    }

    /**
     * Only these three types are known here, and any other type gives a null codec; vanilla looks
     * the type up in its block predicate type registry, which holds many more.
     */
    private static MapCodec<? extends BlockPredicate> codecOf(String type) {
        return switch (type) {
            case "minecraft:matching_block_tag" -> MatchingBlockTag.CODEC;
            case "minecraft:all_of" -> AllOf.CODEC;
            case "minecraft:matching_blocks" -> MatchingBlocks.CODEC;
            default -> null;
        };
    }

    /** Any of the blocks at the offset; one block is written by its id, more as a list. */
    record MatchingBlocks(Vec3i offset, List<Block> blocks) implements BlockPredicate {
        /**
         * Only a single block id or a list of ids is read here; vanilla's blocks field is a holder
         * set, which also takes a block tag written with a leading #.
         */
        private static final Codec<List<Block>> BLOCKS = Codec.either(BuiltInRegistries.BLOCK.byNameCodec(), BuiltInRegistries.BLOCK.byNameCodec().listOf())
                .xmap(either -> either.map(List::of, list -> list), list -> list.size() == 1 ? Either.left(list.get(0)) : Either.right(list));
        static final MapCodec<MatchingBlocks> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Vec3i.CODEC.optionalFieldOf("offset", Vec3i.ZERO).forGetter(MatchingBlocks::offset),
                BLOCKS.fieldOf("blocks").forGetter(MatchingBlocks::blocks)
        ).apply(instance, MatchingBlocks::new));

        @Override
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return blocks.stream().anyMatch(level.getBlockState(pos.offset(offset))::is);
        }

        @Override
        public String type() {
            return "minecraft:matching_blocks";
        }
    }

    record MatchingBlockTag(Vec3i offset, TagKey<Block> tag) implements BlockPredicate {
        static final MapCodec<MatchingBlockTag> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
                Vec3i.CODEC.optionalFieldOf("offset", Vec3i.ZERO).forGetter(MatchingBlockTag::offset),
                TagKey.codec(Registries.BLOCK).fieldOf("tag").forGetter(MatchingBlockTag::tag)
        ).apply(instance, MatchingBlockTag::new));

        @Override
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return level.getBlockState(pos.offset(offset)).is(tag);
        }

        @Override
        public String type() {
            return "minecraft:matching_block_tag";
        }
    }

    record AllOf(List<BlockPredicate> predicates) implements BlockPredicate {
        static final MapCodec<AllOf> CODEC = Codec.lazyInitialized(() -> BlockPredicate.CODEC).listOf().fieldOf("predicates")
                .xmap(AllOf::new, AllOf::predicates);

        @Override
        public boolean test(WorldGenLevel level, BlockPos pos) {
            return predicates.stream().allMatch(predicate -> predicate.test(level, pos));
        }

        @Override
        public String type() {
            return "minecraft:all_of";
        }
    }
}
