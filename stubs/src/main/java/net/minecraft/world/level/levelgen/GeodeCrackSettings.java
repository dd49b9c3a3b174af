// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class GeodeCrackSettings {
    /**
     * All three fields are required and unbounded here; Minecraft's codec gives each a default and
     * a range.
     */
    public static final Codec<GeodeCrackSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("generate_crack_chance").forGetter(settings -> settings.generateCrackChance),
            Codec.DOUBLE.fieldOf("base_crack_size").forGetter(settings -> settings.baseCrackSize),
            Codec.INT.fieldOf("crack_point_offset").forGetter(settings -> settings.crackPointOffset)
    ).apply(instance, GeodeCrackSettings::new));
    public final double generateCrackChance;
    public final double baseCrackSize;
    public final int crackPointOffset;

    public GeodeCrackSettings(double generateCrackChance, double baseCrackSize, int crackPointOffset) {
        this.generateCrackChance = generateCrackChance;
        this.baseCrackSize = baseCrackSize;
        this.crackPointOffset = crackPointOffset;
    }
}
