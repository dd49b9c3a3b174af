package net.norralix.quasium.mind;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.minecraft.core.BlockPos;
import net.minecraft.core.SectionPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.tags.TagKey;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.LevelChunkSection;
import net.minecraft.world.level.levelgen.structure.BoundingBox;

/** Searches the loaded world around a point for blocks, and reads block lists from the config. */
public final class BlockFinder {

    private BlockFinder() {}

    /**
     * The matching blocks within {@code radius} of {@code center}, nearest first, at most
     * {@code limit} of them. Only sections in loaded chunks that may hold a match are walked.
     */
    public static List<BlockPos> near(ServerLevel level, BlockPos center, int radius, Predicate<BlockState> match,
                                      int limit) {
        BoundingBox around = BoundingBox.fromCorners(center.offset(-radius, -radius, -radius),
                center.offset(radius, radius, radius));
        double reach = (double) radius * radius;
        return SectionPos.betweenClosedStream(SectionPos.blockToSectionCoord(around.minX()), SectionPos.blockToSectionCoord(around.minY()), SectionPos.blockToSectionCoord(around.minZ()),
                        SectionPos.blockToSectionCoord(around.maxX()), SectionPos.blockToSectionCoord(around.maxY()), SectionPos.blockToSectionCoord(around.maxZ()))
                .filter(section -> mayHold(level, section, match))
                .flatMap(section -> BlockPos.betweenClosedStream(overlap(around, section)))
                .filter(pos -> pos.distSqr(center) <= reach && match.test(level.getBlockState(pos)))
                .map(BlockPos::immutable)
                .sorted(Comparator.comparingDouble(pos -> pos.distSqr(center)))
                .limit(limit)
                .toList();
    }

    private static boolean mayHold(ServerLevel level, SectionPos section, Predicate<BlockState> match) {
        // getChunkNow never loads or generates a chunk.
        LevelChunk chunk = level.getChunkSource().getChunkNow(section.x(), section.z());
        if (chunk == null) {
            return false;
        }
        int index = chunk.getSectionIndexFromSectionY(section.y());
        if (index < 0 || index >= chunk.getSectionsCount()) {
            return false;
        }
        // The palette check only says a match may be there; each block is still tested.
        LevelChunkSection blocks = chunk.getSection(index);
        return !blocks.hasOnlyAir() && blocks.maybeHas(match);
    }

    /** The part of the search box inside one block section. */
    private static BoundingBox overlap(BoundingBox around, SectionPos section) {
        return new BoundingBox(Math.max(around.minX(), section.minBlockX()), Math.max(around.minY(), section.minBlockY()), Math.max(around.minZ(), section.minBlockZ()),
                Math.min(around.maxX(), section.maxBlockX()), Math.min(around.maxY(), section.maxBlockY()), Math.min(around.maxZ(), section.maxBlockZ()));
    }

    /**
     * A test for the blocks a config list names: block ids, or tags with a leading {@code #}.
     * Entries that name no block, or cannot be read, are skipped.
     */
    public static Predicate<BlockState> matching(List<? extends String> entries) {
        Set<Block> blocks = new HashSet<>();
        List<TagKey<Block>> tags = new ArrayList<>();
        for (String entry : entries) {
            String trimmed = entry.trim();
            if (trimmed.startsWith("#")) {
                ResourceLocation id = ResourceLocation.tryParse(trimmed.substring(1));
                if (id != null) tags.add(TagKey.create(Registries.BLOCK, id));
            } else if (!trimmed.isEmpty()) {
                ResourceLocation id = ResourceLocation.tryParse(trimmed);
                if (id != null) BuiltInRegistries.BLOCK.getOptional(id).ifPresent(blocks::add);
            }
        }
        return state -> {
            if (blocks.contains(state.getBlock())) return true;
            for (TagKey<Block> tag : tags) {
                if (state.is(tag)) return true;
            }
            return false;
        };
    }
}
