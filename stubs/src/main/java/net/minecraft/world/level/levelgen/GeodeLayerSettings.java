// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.levelgen;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

public class GeodeLayerSettings {
    /**
     * All four fields are required and unbounded here; Minecraft's codec gives each a default and
     * a range.
     */
    public static final Codec<GeodeLayerSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            Codec.DOUBLE.fieldOf("filling").forGetter(settings -> settings.filling),
            Codec.DOUBLE.fieldOf("inner_layer").forGetter(settings -> settings.innerLayer),
            Codec.DOUBLE.fieldOf("middle_layer").forGetter(settings -> settings.middleLayer),
            Codec.DOUBLE.fieldOf("outer_layer").forGetter(settings -> settings.outerLayer)
    ).apply(instance, GeodeLayerSettings::new));
    public final double filling;
    public final double innerLayer;
    public final double middleLayer;
    public final double outerLayer;

    public GeodeLayerSettings(double filling, double innerLayer, double middleLayer, double outerLayer) {
        this.filling = filling;
        this.innerLayer = innerLayer;
        this.middleLayer = middleLayer;
        this.outerLayer = outerLayer;
    }
}
