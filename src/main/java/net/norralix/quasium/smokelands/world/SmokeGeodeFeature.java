package net.norralix.quasium.smokelands.world;

import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.feature.Feature;
import net.minecraft.world.level.levelgen.feature.FeaturePlaceContext;
import net.minecraft.world.level.levelgen.feature.configurations.NoneFeatureConfiguration;
import net.norralix.quasium.magic.NoteType;
import net.norralix.quasium.smokelands.block.SmokelandsBlocks;

/**
 * A hollow pocket carved into solid ground, walled in petrified smoke, with
 * ash and resin note clots scattered over its floor.
 */
public class SmokeGeodeFeature extends Feature<NoneFeatureConfiguration>
{
    private static final List<NoteType> DUNE_NOTES = List.of(NoteType.ASH, NoteType.RESIN);

    /** Probability that each floor cell of the geode holds a note clot. */
    private static final float CLOT_CHANCE = 0.3f;

    public SmokeGeodeFeature()
    {
        super(NoneFeatureConfiguration.CODEC);
    }

    @Override
    public boolean place(FeaturePlaceContext<NoneFeatureConfiguration> context)
    {
        final WorldGenLevel level = context.level();
        final RandomSource rand = context.random();
        final BlockPos centre = context.origin();
        // Mth.nextInt includes both bounds, so the radius is 3, 4 or 5.
        final int radius = Mth.nextInt(rand, 3, 5);
        final BlockState shell = SmokelandsBlocks.PETRIFIED_SMOKE.get().defaultBlockState();

        // Carve the pocket, keeping a rind of petrified smoke. Air and fluids are
        // left alone.
        for (BlockPos pos : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius),
            centre.offset(radius, radius, radius)))
        {
            // betweenClosed hands back one mutable position that is reused, so it is only read
            // inside the loop.
            double dist = Math.sqrt(pos.distSqr(centre));
            // Cells count out to radius + 0.3, for example 4.3 when the radius is 4.
            if (dist > radius + 0.3) continue;
            // Existing air and fluids are kept, so a cave or pool the geode crosses stays as it
            // was.
            if (level.getBlockState(pos).isAir()
                || !level.getFluidState(pos).isEmpty()) continue;

            // With radius 4, cells at distance 2.8 to 4.3 become shell and closer cells become
            // air. Flag 2 sends the change to clients without neighbour updates.
            level.setBlock(pos, dist > radius - 1.2 ? shell : Blocks.AIR.defaultBlockState(), 2);
        }

        // Scatter note clots over the floor of the lower half; each note is picked at random.
        for (BlockPos floor : BlockPos.betweenClosed(centre.offset(-radius, -radius, -radius),
                                                     centre.offset(radius, 0, radius)))
        {
            // The scan covers y up to the centre. A floor cell is air with shell directly below,
            // which includes air that was there before carving.
            if (!level.getBlockState(floor).isAir()
                || !level.getBlockState(floor.below()).is(shell.getBlock())) continue;
            // Each floor cell has a 30% chance of a clot.
            if (rand.nextFloat() >= CLOT_CHANCE) continue;

            // ASH and RESIN are equally likely.
            NoteType note = DUNE_NOTES.get(rand.nextInt(DUNE_NOTES.size()));
            level.setBlock(floor, SmokelandsBlocks.CLOTS.get(note).get().defaultBlockState(), 2);
        }
        // This always reports success, even when nothing was carved.
        return true;
    }
}
