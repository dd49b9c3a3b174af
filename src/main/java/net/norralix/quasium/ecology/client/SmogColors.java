package net.norralix.quasium.ecology.client;

import net.minecraft.client.renderer.BiomeColors;
import net.minecraft.core.BlockPos;
import net.minecraft.util.FastColor;
import net.minecraft.world.level.FoliageColor;
import net.minecraft.world.level.GrassColor;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterColorHandlersEvent;
import net.norralix.quasium.ecology.EcologyConfig;
import net.norralix.quasium.progression.ConfigArgs;

/**
 * Grass, leaves and ferns sink into grey as the smog of their chunk rises, by replacing
 * their vanilla block colour handlers with smog-aware ones.
 */
@EventBusSubscriber(modid = "quasium", value = Dist.CLIENT)
public final class SmogColors {

    /** Grass and leaves going grey with it. */
    private static final int ASHEN = 0xFF7C7873;
    /** Vegetation dying rather than dirtying, at smog level four. */
    private static final int DEAD = 0xFF7E6E57;
    /** Vegetation worn to grey, at the highest smog level. */
    private static final int GRAY = 0xFF6F6D6B;
    /**
     * How far towards the target colour the vegetation has gone, by smog level. Levels
     * zero and one leave the plants untouched.
     */
    private static final float[] AMOUNT = {0.0F, 0.0F, 0.30F, 0.45F, 0.60F, 0.80F};

    private SmogColors() {
    }

    /**
     * {@code color} pulled towards ash by how much smog there is. The amount is the
     * level's own share scaled by {@link EcologyConfig#SMOG_TINT_PCT}.
     */
    public static int tint(int color, int smog) {
        // Levels above 5 use the level-5 entry. Zero or negative smog falls below 2 and returns
        // the colour untouched, so AMOUNT is never indexed out of range.
        int level = Math.min(smog, AMOUNT.length - 1);
        if (level < 2) {
            return color;
        }

        // Levels 2 and 3 fade toward ASHEN, level 4 toward DEAD and level 5 toward GRAY.
        int target = level == 4 ? DEAD : level == 5 ? GRAY : ASHEN;
        // Worked example: level 3 with SMOG_TINT_PCT at 50 gives 0.45 * 50 / 100 = 0.225 of the
        // way to the target.
        float amount = AMOUNT[level] * ConfigArgs.synced(EcologyConfig.SMOG_TINT_PCT) / 100f;
        // The input is forced opaque so the alpha is not blended from zero. The result is masked
        // back to the plain 0xRRGGBB form it came in.
        return FastColor.ARGB32.lerp(amount, 0xFF000000 | color, target) & 0xFFFFFF;
    }

    private static int smoggy(int color, BlockPos pos) {
        return tint(color, ClientSmog.smog(pos));
    }

    @SubscribeEvent
    public static void onBlockColors(RegisterColorHandlersEvent.Block event) {
        // Without a level or position there is no world to read, so the default grass colour is
        // used with no smog applied.
        event.register((state, level, pos, layer) -> {
            if (level == null || pos == null) {
                return GrassColor.getDefaultColor();
            }

            // The upper half takes its biome colour from the lower block so both halves match.
            // Only double plants are registered here, so the HALF property is always present.
            BlockPos column = state.getValue(DoublePlantBlock.HALF) == DoubleBlockHalf.UPPER
                    ? pos.below() : pos;
            return smoggy(BiomeColors.getAverageGrassColor(level, column), pos);
        }, Blocks.LARGE_FERN, Blocks.TALL_GRASS);

        event.register((state, level, pos, layer) -> {
            if (level == null || pos == null) {
                return GrassColor.getDefaultColor();
            }
            return smoggy(BiomeColors.getAverageGrassColor(level, pos), pos);
        }, Blocks.GRASS_BLOCK, Blocks.FERN, Blocks.SHORT_GRASS, Blocks.POTTED_FERN);

        // Spruce and birch leaves have fixed colours with no biome lookup, so only the position is
        // needed to read the smog.
        event.register((state, level, pos, layer) -> pos == null
                ? FoliageColor.getEvergreenColor() : smoggy(FoliageColor.getEvergreenColor(), pos),
                Blocks.SPRUCE_LEAVES);
        event.register((state, level, pos, layer) -> pos == null
                ? FoliageColor.getBirchColor() : smoggy(FoliageColor.getBirchColor(), pos),
                Blocks.BIRCH_LEAVES);
        // Vines share the biome foliage colour, so they fade along with the leaves.
        event.register((state, level, pos, layer) -> {
            if (level == null || pos == null) {
                return FoliageColor.getDefaultColor();
            }
            return smoggy(BiomeColors.getAverageFoliageColor(level, pos), pos);
        }, Blocks.OAK_LEAVES, Blocks.JUNGLE_LEAVES, Blocks.ACACIA_LEAVES, Blocks.DARK_OAK_LEAVES,
                Blocks.VINE, Blocks.MANGROVE_LEAVES);
    }
}
