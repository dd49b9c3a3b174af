// Stand-in for net.minecraft (not served by any registry): only what quasium calls.
package net.minecraft.world.level.saveddata.maps;

import net.minecraft.resources.ResourceLocation;

/** A kind of map marker: its sprite and whether it shows on the item frame and when far. */
public record MapDecorationType(ResourceLocation assetId, boolean showOnItemFrame, int mapColor, boolean explorationMapElement, boolean trackCount) {
}
