/*
 * Places a vanilla geode, then tries to put a chest rolling CHEST_LOOT inside its hollow. place
 * works out a point near the geode's middle, and chestSpot walks down from it to a free block over
 * a sturdy floor. When no spot turns up, the geode stays without a chest and placement still
 * reports success.
 */
package net.norralix.quasium.selection.geode;

import com.mojang.serialization.Codec;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.valueproviders.IntProvider;
import net.minecraft.world.RandomizableContainer;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.AmethystClusterBlock;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.GeodeFeature;
import net.minecraft.world.level.levelgen.feature.configurations.GeodeConfiguration;
import net.minecraft.world.level.storage.loot.LootTable;

/** A geode with a lootable chest in its hollow. */
public class QuasiumGeodeFeature extends GeodeFeature {
    /**
     * Resolves to the quasium:chests/quasium_geode loot table data file.
     */
    public static final ResourceKey<LootTable> CHEST_LOOT = ResourceKey.create(
            Registries.LOOT_TABLE, ResourceLocation.fromNamespaceAndPath("quasium", "chests/quasium_geode"));

    public QuasiumGeodeFeature(Codec<GeodeConfiguration> codec) {
        super(codec);
    }

    @Override
    public boolean place(FeaturePlaceContext<GeodeConfiguration> context) {
        // If the vanilla geode was not placed, no chest is tried.
        if (!super.place(context)) return false;
        GeodeConfiguration config = context.config();
        IntProvider wall = config.outerWallDistance;
        // Integer midpoint of the wall distance; for example, a range of 4 to 6 gives 5, and a
        // range of 4 to 5 gives 4.
        int middle = (wall.getMinValue() + wall.getMaxValue()) / 2;
        WorldGenLevel level = context.level();
        // The walk may go middle minus minGenOffset blocks down, so a negative minGenOffset
        // lengthens it, and a result of 0 or less finds no spot.
        chestSpot(level, context.origin().offset(middle, middle, middle), middle - config.minGenOffset).ifPresent(spot -> {
            Direction facing = Direction.Plane.HORIZONTAL.getRandomDirection(context.random());
            // Only clients are notified, without neighbor updates, during generation.
            level.setBlock(spot, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, facing), Block.UPDATE_CLIENTS);
            // The contents roll later from this table, seeded by the placement random.
            RandomizableContainer.setBlockEntityLootTable(level, context.random(), spot, CHEST_LOOT);
        });
        return true;
    }

    /** Walks down from the center to the first open spot resting on a sturdy floor. */
    private static Optional<BlockPos> chestSpot(WorldGenLevel level, BlockPos center, int depth) {
        BlockPos.MutableBlockPos spot = center.mutable();
        for (int i = 0; i < depth; i++) {
            BlockState here = level.getBlockState(spot);
            // Anything but air or a bud in the way means no chest.
            if (!here.isAir() && !(here.getBlock() instanceof AmethystClusterBlock)) return Optional.empty();
            BlockPos below = spot.below();
            // The first spot whose lower neighbor has a sturdy top face wins, and a bud standing
            // there is replaced by the chest.
            if (level.getBlockState(below).isFaceSturdy(level, below, Direction.UP)) {
                return Optional.of(spot.immutable());
            }
            spot.move(Direction.DOWN);
        }
        // The depth ran out without a sturdy floor.
        return Optional.empty();
    }
}
