// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

public class MapDecorationTypes {
    public static final Holder<MapDecorationType> RED_X = Holder.direct(
            new MapDecorationType(ResourceLocation.withDefaultNamespace("red_x"), true, -1, true, false));
}
