// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen.structure.placement;

import com.mojang.serialization.Codec;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.codecs.RecordCodecBuilder;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.ChunkPos;

/** One candidate chunk per square region of spacing chunks, at least separation chunks from the region's far edges. */
public class RandomSpreadStructurePlacement extends StructurePlacement {
    /**
     * Reads no spread_type, so offsets are always uniform like Minecraft's linear spread, and does
     * not reject a spacing no larger than separation as Minecraft does; nextInt then throws.
     */
    static final MapCodec<RandomSpreadStructurePlacement> CODEC = RecordCodecBuilder.mapCodec(instance -> instance.group(
            Codec.INT.fieldOf("spacing").forGetter(RandomSpreadStructurePlacement::spacing),
            Codec.INT.fieldOf("separation").forGetter(RandomSpreadStructurePlacement::separation),
            Codec.INT.fieldOf("salt").forGetter(RandomSpreadStructurePlacement::salt)
    ).apply(instance, RandomSpreadStructurePlacement::new));

    private final int spacing;
    private final int separation;

    public RandomSpreadStructurePlacement(int spacing, int separation, int salt) {
        super(salt);
        this.spacing = spacing;
        this.separation = separation;
    }

    public int spacing() {
        return spacing;
    }

    public int separation() {
        return separation;
    }

    @Override
    protected String type() {
        return "minecraft:random_spread";
    }

    public ChunkPos getPotentialStructureChunk(long seed, int chunkX, int chunkZ) {
        int regionX = Math.floorDiv(chunkX, spacing);
        int regionZ = Math.floorDiv(chunkZ, spacing);
        RandomSource random = RandomSource.create(regionX * 341873128712L + regionZ * 132897987541L + seed + salt());
        int range = spacing - separation;
        int x = random.nextInt(range);
        int z = random.nextInt(range);
        return new ChunkPos(regionX * spacing + x, regionZ * spacing + z);
    }
}
